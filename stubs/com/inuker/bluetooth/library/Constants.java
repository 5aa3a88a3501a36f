// Stands in for BluetoothKit (com.inuker.bluetooth.library), which is not served: written from the
// calls the app makes, over android.bluetooth.
package com.inuker.bluetooth.library;

/**
 * Result and status codes handed to the responses and listeners.
 */
public class Constants {

    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
}
