/*
 * Third-party login kinds, each sent to the server as its string code.
 */
package com.talviren.sleepdetector.httplib.net;

public enum ThirdLoginType {
    TENCENT("0"),
    WEIBO("1");

    private final String value;

    ThirdLoginType(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }


}
