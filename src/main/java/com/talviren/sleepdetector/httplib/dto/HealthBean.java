/*
 * Pairs a suggestion string with two int values, all supplied through the constructor and
 * changeable afterward with setters.
 */
package com.talviren.sleepdetector.httplib.dto;

public class HealthBean {

    private String suggest;
    private int titles;
    private int icons;

    /**
     * The only constructor, so there is no no-arg form; every instance needs all three values up
     * front.
     */
    public HealthBean(String suggest,int titles,int icons) {
        this.suggest = suggest;
        this.titles = titles;
        this.icons = icons;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public int getTitles() {
        return titles;
    }

    public void setTitles(int titles) {
        this.titles = titles;
    }

    public int getIcons() {
        return icons;
    }

    public void setIcons(int icons) {
        this.icons = icons;
    }
}
