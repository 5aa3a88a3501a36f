// Stands in for BluetoothKit (com.inuker.bluetooth.library), which is not served: written from the
// calls the app makes, over android.bluetooth.
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.List;

/**
 * A search made of LE scan rounds, run one after another; each entry is the length of one round
 * in milliseconds.
 */
public class SearchRequest {

    private final List<Integer> leScanDurations;

    private SearchRequest(Builder builder) {
        leScanDurations = new ArrayList<>(builder.leScanDurations);
    }

    public List<Integer> getLeScanDurations() {
        return leScanDurations;
    }

    public static class Builder {
        private final List<Integer> leScanDurations = new ArrayList<>();

        /**
         * Adds `times` LE scan rounds of `duration` ms each.
         */
        public Builder searchBluetoothLeDevice(int duration, int times) {
            for (int i = 0; i < times; i++) {
                leScanDurations.add(duration);
            }
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(this);
        }
    }
}
