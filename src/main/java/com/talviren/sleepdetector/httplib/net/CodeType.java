package com.talviren.sleepdetector.httplib.net;

/**
 * 验证码类型
 */
public enum CodeType {
    REGIST("0"),
    FORGET_PWD("1");

    private final String value;

    CodeType(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }
}
