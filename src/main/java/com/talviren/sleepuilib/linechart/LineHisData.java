/*
 * Holds a named series of LineHisCell entries through plain getters and setters; the setter keeps
 * the list reference it is given, and toString prints the name and the list's own text.
 */
package com.talviren.sleepuilib.linechart;

import java.util.List;

public class LineHisData {
    private String name;
    private List<LineHisCell> hisCells;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LineHisCell> getHisCells() {
        return hisCells;
    }

    public void setHisCells(List<LineHisCell> hisCells) {
        this.hisCells = hisCells;
    }

    @Override
    public String toString() {
        return "LineHisData [name=" + name + ", hisCells=" + hisCells + "]";
    }
}
