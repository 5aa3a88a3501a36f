/*
 * Three sleep ratings, each carried as the string code its getValue returns.
 */
package com.talviren.sleepdetector.httplib.net;

public enum SleepLaw {
    GOOD("0"),
    NORMAL("1"),
    BAD("2");

    private final String value;

    SleepLaw(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }


}
