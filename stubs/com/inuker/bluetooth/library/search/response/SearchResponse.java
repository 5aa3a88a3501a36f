// Stands in for BluetoothKit (com.inuker.bluetooth.library), which is not served: written from the
// calls the app makes, over android.bluetooth.
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

/**
 * Search progress, delivered on the main thread. onDeviceFounded comes for every advertisement
 * seen, so one device may be reported many times.
 */
public interface SearchResponse {

    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
