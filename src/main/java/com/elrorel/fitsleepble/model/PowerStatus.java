/*
 * Power state codes reported by the device: normal, charging and fully charged.
 */
package com.elrorel.fitsleepble.model;

public enum PowerStatus {

    NORMAL(1),
    CHARGING(3),
    FULLY(7),
    ;

    private int value;

    private PowerStatus(int status) {
        this.value = status;
    }

    public int getValue() {
        return value;
    }

}
