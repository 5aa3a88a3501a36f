/*
 * Scan callback, invoked with a BleDevice for each device a scan reports.
 */
package com.lannoria.bluetoochlib.linstener;

import com.lannoria.bluetoochlib.bean.BleDevice;

public interface IDevSearchRequest {
    void onSearched(BleDevice device);
}
