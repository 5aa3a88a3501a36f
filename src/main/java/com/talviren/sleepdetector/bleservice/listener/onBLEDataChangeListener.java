/*
 * Callback interface passing changed BLE data as a string value.
 */
package com.talviren.sleepdetector.bleservice.listener;

public interface onBLEDataChangeListener {
    /*
    接口，获取 BLE 数据变化的回调
     */
    public void dataValue(String values);
}
