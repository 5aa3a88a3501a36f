package com.talviren.sleepuilib.calendar;

/**
 * A day of the CalendarCard. The month is 1-based (1 = January).
 */
public class CustomDate {
    private final int year;
    private final int month;
    private final int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
