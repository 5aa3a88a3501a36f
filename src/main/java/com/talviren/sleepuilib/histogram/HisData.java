package com.talviren.sleepuilib.histogram;

/**
 * One row of the Histogram: the day and week labels drawn on the left, the bar value (a score,
 * 0..100) and a tag handed back on a row click.
 */
public class HisData {

    /**
     * Colour of the day and week labels.
     */
    private int color = 0xffcccccc;
    private int value;
    private String day;
    private String week;
    private Object tag;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
