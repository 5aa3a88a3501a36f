/*
 * Callback interface handing a found BluetoothDevice to its listener.
 */
package com.talviren.sleepdetector.bleservice.listener;

import android.bluetooth.BluetoothDevice;

public interface onDeviceFindListener {
    /**
     *
     * 返回发现设备
     */
    void onDeviceFind(BluetoothDevice device);
}
