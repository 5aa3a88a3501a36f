package com.talviren.sleepdetector.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elrorel.fitsleepble.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {

    public BluetoothGatt bluetoothGatt;
    BluetoothGattCharacteristic characteristic;
    ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    final static String logTag = BluetoothLeService.class.getSimpleName();

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private String deviceAddress;

    private final BluetoothGattCallback gattCallback = new GattCallbackImpl(this);

    private final IBinder binder = new LocalBinder(this);
    private BluetoothAdapter.LeScanCallback leScanCallback = new LeScanCallbackImpl(this);

    private void broadcastScannedDevice(final BluetoothDevice device) {
		Intent intent = new Intent("com.elrorel.fitsleepble.ACTION_SCAN_DEVICE");
        intent.putExtra("device", device);
        sendBroadcast(intent);
    }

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
        if(devices!=null && devices.size()>0){
            devices.clear();
            devices = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        disconnectAndStopScan();
        return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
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

        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }

        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        LogUtil.debug(logTag, "Trying to create a new connection.");
        this.deviceAddress = address;
        return true;
    }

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
        closeConnection();
        scanLeDevice(false);
    }

    /*
     * Clears the device cache through the hidden BluetoothGatt.refresh() method.
	 */
    public boolean refreshGattCache() {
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
}
