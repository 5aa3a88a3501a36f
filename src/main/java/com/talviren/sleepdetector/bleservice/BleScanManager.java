/*
 * Runs a Bluetooth LE scan through the adapter handed to initScanManager. The scan callback keeps
 * only devices whose name contains a fixed filter string, records each one once, and passes new
 * ones to the current listener. Starting a scan clears the record so every device is reported
 * again; stopping uses the same callback instance.
 */
package com.talviren.sleepdetector.bleservice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talviren.sleepdetector.bleservice.listener.onDeviceFindListener;

import java.util.ArrayList;

public class BleScanManager {
    private static BleScanManager instance;
    private onDeviceFindListener mOnDeviceFindListener;
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    
    /**
     * Devices already reported during the current scan; the check relies on BluetoothDevice
     * equality.
     */
    private ArrayList<BluetoothDevice> deviArrayList = new ArrayList<BluetoothDevice>();

    /**
     * One callback instance is kept so stopLeScan can cancel the scan that startLeScan began.
     */
    @SuppressWarnings("deprecation")
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @SuppressLint("NewApi")
        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
        byte[] scanRecord) {
            if (device != null) {
                // Devices with an empty or missing name are dropped before the name filter.
                if (!TextUtils.isEmpty(device.getName())) { // 如果名字为空，直接过滤掉
                    Log.e("TAG","NAME = " + device.getName());
                	if (device.getName().contains("HMSoft")) {
                		// Repeated advertisements from the same device do not notify the listener
                		// again.
                		if (!deviArrayList.contains(device)) { //避免蓝牙设备重复搜索
							deviArrayList.add(device);
                    		
                    		if (mOnDeviceFindListener != null) {
								mOnDeviceFindListener.onDeviceFind(device);
							}
                		}
					}
                   
                }
            }
        }
    };
    
    private BleScanManager(Context context){
    	// Holds the application context so the singleton does not keep an Activity alive; only the
    	// first caller's context is used.
    	this.mContext = context.getApplicationContext();
    }
    
    public static BleScanManager getInstance(Context context){
    	if(instance == null){
    		instance = new BleScanManager(context);
    	}
    	return instance;
    }
    
    public void initScanManager(BluetoothAdapter bluetoothAdapter){
    	this.mBluetoothAdapter = bluetoothAdapter;
    }

    /**
     * 扫描蓝牙设备
     */
    public void startScanDevice(boolean enable,onDeviceFindListener listener) {
    	if(mBluetoothAdapter == null){
    		Log.e("TAG", "mBluetoothAdapter == null");
    		return;
    	}
    	// The listener is replaced even when stopping, and a null listener silences reports.
    	this.mOnDeviceFindListener = listener;
        if (enable) {
        	// Clearing first lets devices found in an earlier scan be reported again.
        	deviArrayList.clear();
            this.mBluetoothAdapter.startLeScan(leScanCallback);
        } else {
            // Stopping does not clear the found list; the next start does.
            this.mBluetoothAdapter.stopLeScan(leScanCallback);
        }
    }
    
}
