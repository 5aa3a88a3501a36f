/*
 * Contract for the Bluetooth layer: init and close, scanning for all devices or one MAC for a
 * given time, connecting by address, writing raw command bytes, and registering listeners. Data
 * listeners are keyed by a string so one can later be removed by that key.
 */
package com.lannoria.bluetoochlib.linstener;

public interface IBluetooch {

    void initBle();
    void scanDevices(IDevSearchRequest iDevSearchRequest);
    void scanTargetDevice(String macId, int time, IDevSearchRequest iDevSearchRequest );
    void stopScanDevice();
    void connectDevice(String address);
    void disconnectDevice();
    void closeBle();
    void registerConnectStatusListener(BleConnectListener connectStatusListener);
    void unregisterConnectStatusListener(BleConnectListener connectStatusListener);
    void wirteDevOrder(final byte[] content);
    void registerDataListener(String key, DevDataListener devDataListener);
    void unregisterDataListener(String key);
    String getDeviceMac();
}
