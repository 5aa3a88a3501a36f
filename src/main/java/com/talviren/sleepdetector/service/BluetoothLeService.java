/*
 * Bound service that scans for Bluetooth LE devices, keeps one GATT connection and relays its
 * events as broadcasts and through three optional listeners. A client binds, gets the service from
 * LocalBinder, calls initialize() to fetch the adapter, then connect(address). The connection
 * callback starts service discovery. Discovery enables notifications on one characteristic and
 * stores it in the shared characteristic field, and sendBytes writes to that field. Each scanned
 * device is broadcast once per scan, and unbinding disconnects and stops the scan.
 */
package com.talviren.sleepdetector.service;

import android.app.Service;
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
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elrorel.fitsleepble.util.LogUtil;
import com.elrorel.fitsleepble.utils.SampleGattAttributes;
import com.lannoria.bluetoochlib.BluetoothEntry;
import com.lannoria.bluetoochlib.reciver.BleNotifyDataResponse;
import com.talviren.sleepdetector.bleservice.listener.onBLEConnectChangeListener;
import com.talviren.sleepdetector.bleservice.listener.onBLEDataChangeListener;
import com.talviren.sleepdetector.bleservice.listener.onBLEServicesDiscoveredListener;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {

    /**
     * The current GATT connection: connect() closes and replaces it, and close() closes it and
     * sets it to null.
     */
    public BluetoothGatt bluetoothGatt;
    /**
     * Set only after discovery has enabled notifications; cleared on disconnect and by close().
     * While it is null, sendBytes returns false.
     */
    BluetoothGattCharacteristic characteristic;
    /**
     * Devices seen by the running scan, kept so that each one is broadcast once. The list is
     * cleared when a scan starts and when closeConnection runs.
     */
    ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    final static String logTag = BluetoothLeService.class.getSimpleName();

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Address given to the last connect(), sent with every connection and discovery broadcast; a
     * disconnect does not clear it.
     */
    private String deviceAddress;

    /**
     * The GATT callback, binder and scan callback are static nested classes that hold this
     * service, which gives them its package-private fields and broadcast helpers.
     */
    private final BluetoothGattCallback gattCallback = new GattCallbackImpl(this);

    private final IBinder binder = new LocalBinder(this);
    private BluetoothAdapter.LeScanCallback leScanCallback = new LeScanCallbackImpl(this);

    private onBLEConnectChangeListener connectChangeListener;
    private onBLEDataChangeListener dataChangeListener;
    private onBLEServicesDiscoveredListener servicesDiscoveredListener;

    /**
     * The device goes out as the parcelable "device" extra for screens that list scan results.
     */
    private void broadcastScannedDevice(final BluetoothDevice device) {
		Intent intent = new Intent("com.elrorel.fitsleepble.ACTION_SCAN_DEVICE");
        intent.putExtra("device", device);
        sendBroadcast(intent);
    }

    /**
     * The GATT callback uses this to send each notification, as hex text, in the "data" extra.
     */
    final void broadcastData(final String action, final String data) {
        final Intent intent = new Intent(action);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }

    final void broadcastAddress(final String action) {
        final Intent intent = new Intent(action);
        intent.putExtra("address", deviceAddress);
        sendBroadcast(intent);
    }

	/**
	 * true clears the found-device list and starts a scan; false stops it. Nothing happens before
	 * initialize() has found an adapter. Both branches pass the same callback instance, and
	 * stopLeScan needs that instance to match the scan it stops.
	 */
	public void scanLeDevice(boolean operation) {
		if (bluetoothAdapter != null) {
			if (operation) {
				devices.clear();
				bluetoothAdapter.startLeScan(leScanCallback);
			} else {
				bluetoothAdapter.stopLeScan(leScanCallback);
			}
		}
	}

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is set to null only when it held devices; an empty list stays in place.
        if(devices!=null && devices.size()>0){
            devices.clear();
            devices = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding tears down the link and any scan before the default handling runs.
        disconnectAndStopScan();
        return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // The manager is fetched once and reused, but the adapter is read again on every call.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LogUtil.error(logTag, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            LogUtil.error(logTag, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Returns true once a connection attempt has started, not once it has succeeded; the outcome
     * arrives later in GattCallbackImpl.onConnectionStateChange. It returns false if initialize()
     * has not found an adapter, if the address is null, or if no device object is returned.
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            LogUtil.warn(logTag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtil.warn(logTag, "Device not found.  Unable to connect.");
            return false;
        }

        // The previous GATT object is closed before the field is overwritten, so its resources are
        // not left open.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }

        // autoConnect false asks for a direct connection attempt to this device.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        LogUtil.debug(logTag, "Trying to create a new connection.");
        // Stored after the attempt starts, so broadcastAddress reports this device in the
        // callbacks that follow.
        this.deviceAddress = address;
        return true;
    }

    /**
     * Writes vals to the characteristic stored during discovery. Returns false when there is no
     * adapter, no GATT object or no stored characteristic; otherwise it returns
     * writeCharacteristic's result, which only says whether the write was started.
     */
    public boolean sendBytes(byte[] vals) {
        boolean success = true;
        if (bluetoothAdapter == null || bluetoothGatt == null
                || characteristic == null) {
            success = false;
            LogUtil.warn(logTag, "BluetoothAdapter not initialized");
        } else {
            characteristic.setValue(vals);
            success = bluetoothGatt.writeCharacteristic(characteristic);
        }

        return success;
    }

    /**
     * Clears the cached GATT table with refreshGattCache, empties the scan list and asks for a
     * disconnect. The GATT object is not closed or nulled here; close() does that.
     */
    public void closeConnection() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            LogUtil.warn(logTag, "BluetoothAdapter not initialized");
        } else {
            refreshGattCache();
            if(devices!=null && devices.size() > 0){
                devices.clear();
            }
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Disconnects an existing connection or cancels a pending connection.
     */
    public void disconnect() {
        // Only asks for the disconnect; the callback's DISCONNECTED branch then clears the
        // characteristic and notifies the listener.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            LogUtil.warn(logTag, "BluetoothAdapter not initialized");
            return;
        } else {
            LogUtil.error(logTag, "disconnect device");
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Disconnect and stop scan
     */
    public void disconnectAndStopScan() {
        // Tears down the connection first and then stops the scan. Each step checks its own
        // preconditions, so with nothing connected this only logs a warning.
        closeConnection();
        scanLeDevice(false);
    }

    /*
     * Clears the device cache through the hidden BluetoothGatt.refresh() method.
	 */
    public boolean refreshGattCache() {
        // refresh is found by reflection. Any failure (no such method, no access, or an error
        // inside the call) is printed and gives false, and so does a null GATT object.
        if (bluetoothGatt != null) {
            try {
                BluetoothGatt localBluetoothGatt = bluetoothGatt;
                Method localMethod = localBluetoothGatt.getClass()
                        .getMethod("refresh");
                if (localMethod != null) {
                    boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt))
                            .booleanValue();
                    return bool;
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return false;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * Listeners told of connection changes (1 connected, 0 not), of discovery (1 when the
     * device's characteristic was found and its notifications switched on, else 0) and of each
     * notification (as lowercase hex).
     */
    public void initListener(onBLEConnectChangeListener connectChangeListener,
                             onBLEDataChangeListener dataChangeListener,
                             onBLEServicesDiscoveredListener servicesDiscoveredListener) {
        // Any of the three may be null; every use checks for null before calling.
        this.connectChangeListener = connectChangeListener;
        this.dataChangeListener = dataChangeListener;
        this.servicesDiscoveredListener = servicesDiscoveredListener;
    }

    /**
     * Writes through the app's one link to the device (BluetoothEntry, connected by the main
     * screen); this service's own GATT is the older screens' link.
     */
    public boolean wirteCharacteristic(byte[] vals) {
        // Returns true without looking at what happened to the write.
        BluetoothEntry.getInstance(this).wirteDevOrder(vals);
        return true;
    }

    public void disconnectDevice() {
        disconnect();
    }

    /**
     * Releases the GATT object and forgets the characteristic, so sendBytes returns false until a
     * new connect and discovery succeed.
     */
    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        characteristic = null;
    }

    static class GattCallbackImpl extends BluetoothGattCallback {
        private final BluetoothLeService service;

        GattCallbackImpl(BluetoothLeService service) {
            this.service = service;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // On connect: broadcast the address, report 1, then start discovery, whose result
            // arrives in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                service.broadcastAddress(SampleGattAttributes.ACTION_GATT_CONNECTED);
                if (service.connectChangeListener != null) {
                    service.connectChangeListener.onConnectStatus(1);
                }
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing the characteristic first makes sendBytes return false on a dropped
                // link.
                service.characteristic = null;
                service.broadcastAddress(SampleGattAttributes.ACTION_GATT_DISCONNECTED);
                if (service.connectChangeListener != null) {
                    service.connectChangeListener.onConnectStatus(0);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // ok becomes true only if discovery succeeded, the service and characteristic exist,
            // local notifications were turned on, the descriptor exists, its value was set and its
            // write was started. Each && stops at the first failure, so a missing service skips
            // every later call.
            BluetoothGattService gattService = gatt.getService(SampleGattAttributes.BLE_DEVICE_SERVICE_UUID);
            BluetoothGattCharacteristic found = gattService == null ? null
                    : gattService.getCharacteristic(SampleGattAttributes.HEART_RATE_MEASUREMENT);
            boolean ok = status == BluetoothGatt.GATT_SUCCESS && found != null
                    && gatt.setCharacteristicNotification(found, true);
            if (ok) {
                BluetoothGattDescriptor descriptor = found.getDescriptor(SampleGattAttributes.UUID_HEART_RATE_MEASUREMENT);
                ok = descriptor != null && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        && gatt.writeDescriptor(descriptor);
            }
            if (ok) {
                // Only a characteristic whose notifications are fully enabled is stored, so
                // sendBytes can work only after this branch.
                service.characteristic = found;
                service.broadcastAddress(SampleGattAttributes.ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                LogUtil.warn(logTag, "onServicesDiscovered: no usable characteristic, status " + status);
            }
            // The listener gets every result as 1 or 0, while the broadcast goes out only on
            // success.
            if (service.servicesDiscoveredListener != null) {
                service.servicesDiscoveredListener.onServicesDiscoveredStatus(ok ? 1 : 0);
            }
        }

        /**
         * The older callback reads the value from the characteristic, and the newer overload
         * receives the bytes directly; both feed onData.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onData(characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onData(value);
        }

        private void onData(byte[] value) {
            // The bytes become hex text; a null result returns here, so neither the broadcast nor
            // the listener fires.
            String data = BleNotifyDataResponse.bytesToHexString(value);
            if (data == null) {
                return;
            }
            service.broadcastData(SampleGattAttributes.ACTION_BLE_REAL_DATA, data);
            if (service.dataChangeListener != null) {
                service.dataChangeListener.dataValue(data);
            }
        }
    }

    /**
     * onBind returns this, so a client in the same process can call the service's methods
     * directly.
     */
    public static class LocalBinder extends Binder {
        private final BluetoothLeService service;

        LocalBinder(BluetoothLeService service) {
            this.service = service;
        }

        public BluetoothLeService getService() {
            return service;
        }
    }

    static class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback {
        private final BluetoothLeService service;

        LeScanCallbackImpl(BluetoothLeService service) {
            this.service = service;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // BluetoothDevice.equals compares addresses, so repeated advertisements from one
            // device are broadcast once until the list is cleared.
            if (!service.devices.contains(device)) {
                service.devices.add(device);
                service.broadcastScannedDevice(device);
            }
        }
    }
}
