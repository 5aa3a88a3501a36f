/*
 * Callback interface reporting an integer BLE connection status value.
 */
package com.talviren.sleepdetector.bleservice.listener;

public interface onBLEConnectChangeListener {
    /*
    接口，获取BLE链接状态变化的回调
     */
    public void onConnectStatus(int values);
}
