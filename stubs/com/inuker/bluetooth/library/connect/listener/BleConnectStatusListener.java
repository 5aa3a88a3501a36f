// Stands in for BluetoothKit (com.inuker.bluetooth.library), which is not served: written from the
// calls the app makes, over android.bluetooth.
package com.inuker.bluetooth.library.connect.listener;

/**
 * Told when the link to a device becomes ready (Constants.STATUS_CONNECTED) or is lost
 * (Constants.STATUS_DISCONNECTED).
 */
public interface BleConnectStatusListener {

    void onConnectStatusChanged(String mac, int status);
}
