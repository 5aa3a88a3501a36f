package com.talviren.sleepuilib.linechart;

/**
 * One point of LineChart2: the value plotted (0..100) and the name written under the axis.
 */
public class LineData {
    private int value;
    private String name;
    private int color;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
