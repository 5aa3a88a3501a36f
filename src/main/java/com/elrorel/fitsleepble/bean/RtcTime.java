package com.elrorel.fitsleepble.bean;

import java.util.Locale;

/**
 * A device clock reading. Month is 1-12.
 */
public class RtcTime {

    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int second;

    public RtcTime(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    /**
     * To the minute, as "yyyy-MM-dd HH:mm".
     */
    public String getFormatString() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
    }

    @Override
    public String toString() {
        return getFormatString() + String.format(Locale.US, ":%02d", second);
    }

}
