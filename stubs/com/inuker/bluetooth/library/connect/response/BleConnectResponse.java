// Stands in for BluetoothKit (com.inuker.bluetooth.library), which is not served: written from the
// calls the app makes, over android.bluetooth.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

/**
 * Result of a connect: Constants.REQUEST_SUCCESS with the discovered services, or
 * Constants.REQUEST_FAILED with null.
 */
public interface BleConnectResponse {

    void onResponse(int code, BleGattProfile data);
}
