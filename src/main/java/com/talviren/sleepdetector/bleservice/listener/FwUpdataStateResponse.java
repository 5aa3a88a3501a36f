package com.talviren.sleepdetector.bleservice.listener;

/**
 * 固件升级状态
 */

public interface FwUpdataStateResponse {
    /**
     * @param values 升级状态
     */
    void onStateChange(int values);
}
