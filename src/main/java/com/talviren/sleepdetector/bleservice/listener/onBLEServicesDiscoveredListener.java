/*
 * Callback interface reporting an integer service discovery status value.
 */
package com.talviren.sleepdetector.bleservice.listener;

public interface onBLEServicesDiscoveredListener {
    /*
     接口，获取服务发现回调
     */
    public void onServicesDiscoveredStatus(int values);
}
