/*
 * Maps a yes/no choice to the string code sent in form fields.
 */
package com.talviren.sleepdetector.httplib.net;

public enum MYBOOL {
    YES("0"),
    NO("1");

    private final String value;

    MYBOOL(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }


}
