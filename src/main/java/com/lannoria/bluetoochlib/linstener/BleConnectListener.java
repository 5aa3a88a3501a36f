/*
 * Callback that receives an integer connection status code.
 */
package com.lannoria.bluetoochlib.linstener;

public interface BleConnectListener {
    void onConnectStatusChanged(int status);
}
