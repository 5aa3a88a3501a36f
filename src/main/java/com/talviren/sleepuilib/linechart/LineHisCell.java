package com.talviren.sleepuilib.linechart;

/**
 * One five-minute cell of an hour in the LineChart: time is the slot in the hour (0..11) and value
 * the sleep stage (0 awake, 1 falling asleep, 2 light, 3 deep).
 */
public class LineHisCell {
    private int time;
    private int value;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "LineHisCell [time=" + time + ", value=" + value + "]";
    }
}
