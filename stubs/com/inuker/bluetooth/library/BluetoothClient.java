// Stands in for BluetoothKit (com.inuker.bluetooth.library), which is not served: written from the
// calls the app makes, over android.bluetooth.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * LE scan, GATT connect with service discovery, notifications and writes, one device address at a
 * time each. All state lives on the main thread: calls from other threads are posted to it, and
 * every GATT callback is posted to it, so responses and listeners are always called there.
 * GATT operations of one connection (notify, write) run one after another, each waiting for its
 * callback. Like BluetoothKit, every BluetoothClient of the process shares one state (links,
 * status listeners, search): a client made later sees what an earlier one set up.
 */
public class BluetoothClient {

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static Context mContext;
    private static Handler mHandler;

    private static final HashMap<String, Connection> mConnections = new HashMap<>();
    private static final HashMap<String, List<BleConnectStatusListener>> mStatusListeners = new HashMap<>();

    private static BluetoothAdapter.LeScanCallback mScanCallback;
    private static SearchResponse mSearchResponse;
    private static final Runnable mNextScanRound = new Runnable() {
        @Override
        public void run() {
            nextScanRound();
        }
    };
    private static List<Integer> mScanRounds;

    public BluetoothClient(Context context) {
        Context app = context.getApplicationContext();
        // A new application object is a new process: nothing of the former one is kept.
        if (app != mContext) {
            mContext = app;
            mHandler = new Handler(Looper.getMainLooper());
            mConnections.clear();
            mStatusListeners.clear();
            mScanCallback = null;
            mSearchResponse = null;
        }
    }

    private static BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    // ----------------------------------------------------------------- search

    /**
     * Runs the request's LE scan rounds one after another, then reports onSearchStopped. A search
     * still running is canceled first.
     */
    public void search(final SearchRequest request, final SearchResponse response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                cancelSearch();
                mSearchResponse = response;
                mScanRounds = new ArrayList<>(request.getLeScanDurations());
                response.onSearchStarted();
                nextScanRound();
            }
        });
    }

    public void stopSearch() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                cancelSearch();
            }
        });
    }

    private static void nextScanRound() {
        stopLeScan();
        BluetoothAdapter adapter = getAdapter();
        if (mScanRounds.isEmpty() || adapter == null) {
            SearchResponse response = mSearchResponse;
            mSearchResponse = null;
            response.onSearchStopped();
            return;
        }
        int duration = mScanRounds.remove(0);
        final SearchResponse response = mSearchResponse;
        mScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                final BluetoothAdapter.LeScanCallback callback = this;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results that come in after this round ended are dropped.
                        if (mScanCallback == callback) {
                            response.onDeviceFounded(new SearchResult(device));
                        }
                    }
                });
            }
        };
        adapter.startLeScan(mScanCallback);
        mHandler.postDelayed(mNextScanRound, duration);
    }

    private static void stopLeScan() {
        mHandler.removeCallbacks(mNextScanRound);
        if (mScanCallback != null) {
            BluetoothAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.stopLeScan(mScanCallback);
            }
            mScanCallback = null;
        }
    }

    private static void cancelSearch() {
        if (mSearchResponse == null) {
            return;
        }
        stopLeScan();
        SearchResponse response = mSearchResponse;
        mSearchResponse = null;
        response.onSearchCanceled();
    }

    // ----------------------------------------------------------------- connection

    /**
     * Connects to the device and discovers its services. A device already connected answers at
     * once; a connect already under way gets this response added to it.
     */
    public void connect(final String mac, final BleConnectOptions options, final BleConnectResponse response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Connection connection = mConnections.get(mac);
                if (connection == null) {
                    connection = new Connection(mac);
                    mConnections.put(mac, connection);
                }
                connection.connect(options, response);
            }
        });
    }

    public void disconnect(final String mac) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Connection connection = mConnections.get(mac);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    public void registerConnectStatusListener(final String mac, final BleConnectStatusListener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                List<BleConnectStatusListener> listeners = mStatusListeners.get(mac);
                if (listeners == null) {
                    listeners = new ArrayList<>();
                    mStatusListeners.put(mac, listeners);
                }
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        });
    }

    public void unregisterConnectStatusListener(final String mac, final BleConnectStatusListener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                List<BleConnectStatusListener> listeners = mStatusListeners.get(mac);
                if (listeners != null) {
                    listeners.remove(listener);
                }
            }
        });
    }

    private static void dispatchConnectStatus(String mac, int status) {
        List<BleConnectStatusListener> listeners = mStatusListeners.get(mac);
        if (listeners == null) {
            return;
        }
        for (BleConnectStatusListener listener : new ArrayList<>(listeners)) {
            listener.onConnectStatusChanged(mac, status);
        }
    }

    /**
     * Switches on notifications of the characteristic (and writes its 0x2902 descriptor); the
     * response then gets every value the device sends on it until the link is lost.
     */
    public void notify(final String mac, final UUID service, final UUID character, final BleNotifyResponse response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Connection connection = mConnections.get(mac);
                if (connection == null) {
                    response.onResponse(Constants.REQUEST_FAILED);
                    return;
                }
                connection.enqueue(connection.new NotifyOperation(service, character, response));
            }
        });
    }

    public void write(final String mac, final UUID service, final UUID character, final byte[] value,
                      final BleWriteResponse response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Connection connection = mConnections.get(mac);
                if (connection == null) {
                    response.onResponse(Constants.REQUEST_FAILED);
                    return;
                }
                connection.enqueue(connection.new WriteOperation(service, character, value, response));
            }
        });
    }

    /**
     * Turns the Bluetooth adapter off.
     */
    public void closeBluetooth() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.disable();
        }
    }

    private static String key(UUID service, UUID character) {
        return service + "/" + character;
    }

    /**
     * The GATT link to one device address.
     */
    private class Connection extends BluetoothGattCallback {

        private static final int IDLE = 0;
        private static final int CONNECTING = 1;
        private static final int DISCOVERING = 2;
        private static final int READY = 3;

        private final String mac;
        private BluetoothGatt gatt;
        private int state = IDLE;
        private BleConnectOptions options;
        private int connectTries;
        private int discoverTries;
        private BleGattProfile profile;
        private final List<BleConnectResponse> connectResponses = new ArrayList<>();

        private final List<Operation> operations = new ArrayList<>();
        private Operation current;
        private final HashMap<String, BleNotifyResponse> notifyResponses = new HashMap<>();

        private final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                if (state == CONNECTING) {
                    retryConnect();
                }
            }
        };

        private final Runnable discoverTimeout = new Runnable() {
            @Override
            public void run() {
                if (state == DISCOVERING) {
                    retryDiscover();
                }
            }
        };

        Connection(String mac) {
            this.mac = mac;
        }

        void connect(BleConnectOptions options, BleConnectResponse response) {
            if (state == READY) {
                response.onResponse(Constants.REQUEST_SUCCESS, profile);
                return;
            }
            connectResponses.add(response);
            if (state == IDLE) {
                this.options = options;
                connectTries = 0;
                openGatt();
            }
        }

        private void openGatt() {
            BluetoothAdapter adapter = getAdapter();
            if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
                finishConnect(Constants.REQUEST_FAILED);
                return;
            }
            state = CONNECTING;
            mHandler.postDelayed(connectTimeout, options.getConnectTimeout());
            gatt = adapter.getRemoteDevice(mac).connectGatt(mContext, false, this);
        }

        private void retryConnect() {
            mHandler.removeCallbacks(connectTimeout);
            mHandler.removeCallbacks(discoverTimeout);
            closeGatt();
            if (connectTries < options.getConnectRetry()) {
                connectTries++;
                openGatt();
            } else {
                state = IDLE;
                finishConnect(Constants.REQUEST_FAILED);
            }
        }

        private void discover() {
            state = DISCOVERING;
            mHandler.postDelayed(discoverTimeout, options.getServiceDiscoverTimeout());
            if (!gatt.discoverServices()) {
                retryDiscover();
            }
        }

        private void retryDiscover() {
            mHandler.removeCallbacks(discoverTimeout);
            if (discoverTries < options.getServiceDiscoverRetry()) {
                discoverTries++;
                discover();
            } else {
                closeGatt();
                state = IDLE;
                finishConnect(Constants.REQUEST_FAILED);
            }
        }

        private void finishConnect(int code) {
            List<BleConnectResponse> responses = new ArrayList<>(connectResponses);
            connectResponses.clear();
            for (BleConnectResponse response : responses) {
                response.onResponse(code, code == Constants.REQUEST_SUCCESS ? profile : null);
            }
        }

        private void closeGatt() {
            if (gatt != null) {
                BluetoothGatt old = gatt;
                gatt = null;
                old.disconnect();
                old.close();
            }
        }

        void disconnect() {
            mHandler.removeCallbacks(connectTimeout);
            mHandler.removeCallbacks(discoverTimeout);
            boolean wasReady = state == READY;
            closeGatt();
            state = IDLE;
            failOperations();
            finishConnect(Constants.REQUEST_FAILED);
            if (wasReady) {
                dispatchConnectStatus(mac, Constants.STATUS_DISCONNECTED);
            }
        }

        private void onLinkLost() {
            closeGatt();
            state = IDLE;
            failOperations();
            dispatchConnectStatus(mac, Constants.STATUS_DISCONNECTED);
        }

        // ------------------------------------------------------------- operations

        void enqueue(Operation operation) {
            operations.add(operation);
            next();
        }

        private void next() {
            while (current == null && !operations.isEmpty()) {
                Operation operation = operations.remove(0);
                if (state == READY && operation.start()) {
                    current = operation;
                } else {
                    operation.done(Constants.REQUEST_FAILED);
                }
            }
        }

        private void completeCurrent(int status) {
            Operation operation = current;
            if (operation == null) {
                return;
            }
            current = null;
            operation.done(status == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
            next();
        }

        private void failOperations() {
            notifyResponses.clear();
            Operation operation = current;
            current = null;
            if (operation != null) {
                operation.done(Constants.REQUEST_FAILED);
            }
            List<Operation> pending = new ArrayList<>(operations);
            operations.clear();
            for (Operation op : pending) {
                op.done(Constants.REQUEST_FAILED);
            }
        }

        private BluetoothGattCharacteristic findCharacteristic(UUID service, UUID character) {
            BluetoothGattService gattService = gatt.getService(service);
            return gattService == null ? null : gattService.getCharacteristic(character);
        }

        abstract class Operation {
            /**
             * Starts the GATT call; false when it could not be started.
             */
            abstract boolean start();

            abstract void done(int code);
        }

        class NotifyOperation extends Operation {
            private final UUID service;
            private final UUID character;
            private final BleNotifyResponse response;

            NotifyOperation(UUID service, UUID character, BleNotifyResponse response) {
                this.service = service;
                this.character = character;
                this.response = response;
            }

            @Override
            boolean start() {
                BluetoothGattCharacteristic characteristic = findCharacteristic(service, character);
                if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor == null) {
                    return false;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }

            @Override
            void done(int code) {
                if (code == Constants.REQUEST_SUCCESS) {
                    notifyResponses.put(key(service, character), response);
                }
                response.onResponse(code);
            }
        }

        class WriteOperation extends Operation {
            private final UUID service;
            private final UUID character;
            private final byte[] value;
            private final BleWriteResponse response;

            WriteOperation(UUID service, UUID character, byte[] value, BleWriteResponse response) {
                this.service = service;
                this.character = character;
                this.value = value;
                this.response = response;
            }

            @Override
            boolean start() {
                BluetoothGattCharacteristic characteristic = findCharacteristic(service, character);
                if (characteristic == null) {
                    return false;
                }
                characteristic.setValue(value);
                return gatt.writeCharacteristic(characteristic);
            }

            @Override
            void done(int code) {
                response.onResponse(code);
            }
        }

        // ------------------------------------------------------------- GATT callbacks
        // Called on a binder thread (or, under test, inside the GATT call itself): each is posted
        // to the main thread, and callbacks of a closed gatt are dropped there.

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    boolean connected = status == BluetoothGatt.GATT_SUCCESS
                            && newState == BluetoothProfile.STATE_CONNECTED;
                    if (state == CONNECTING) {
                        if (connected) {
                            mHandler.removeCallbacks(connectTimeout);
                            discoverTries = 0;
                            discover();
                        } else {
                            retryConnect();
                        }
                    } else if (state == DISCOVERING && !connected) {
                        retryConnect();
                    } else if (state == READY && !connected) {
                        onLinkLost();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || state != DISCOVERING) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        retryDiscover();
                        return;
                    }
                    mHandler.removeCallbacks(discoverTimeout);
                    profile = new BleGattProfile(g.getServices());
                    state = READY;
                    // Responses first, so that a notify they ask for is queued before anything a
                    // status listener writes.
                    finishConnect(Constants.REQUEST_SUCCESS);
                    dispatchConnectStatus(mac, Constants.STATUS_CONNECTED);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        completeCurrent(status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        completeCurrent(status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            onNotify(g, characteristic, value == null ? null : value.clone());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            onNotify(g, characteristic, value);
        }

        private void onNotify(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final byte[] value) {
            final UUID service = characteristic.getService().getUuid();
            final UUID character = characteristic.getUuid();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    BleNotifyResponse response = notifyResponses.get(key(service, character));
                    if (response != null) {
                        response.onNotify(service, character, value);
                    }
                }
            });
        }
    }
}
