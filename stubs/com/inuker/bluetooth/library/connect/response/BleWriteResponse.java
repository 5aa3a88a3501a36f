// Stands in for BluetoothKit (com.inuker.bluetooth.library), which is not served: written from the
// calls the app makes, over android.bluetooth.
package com.inuker.bluetooth.library.connect.response;

/**
 * Result of a characteristic write: Constants.REQUEST_SUCCESS or Constants.REQUEST_FAILED.
 */
public interface BleWriteResponse {

    void onResponse(int code);
}
