// Stands in for BluetoothKit (com.inuker.bluetooth.library), which is not served: written from the
// calls the app makes, over android.bluetooth.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

/**
 * One device seen by a scan. Two results are equal when they come from the same device address.
 */
public class SearchResult {

    private final BluetoothDevice device;

    public SearchResult(BluetoothDevice device) {
        this.device = device;
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchResult && getAddress().equals(((SearchResult) o).getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }
}
