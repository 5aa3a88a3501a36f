/*
 * Exposes the Bluetooth operations as one process-wide object that implements IBluetooch and hands
 * every call straight to the object returned by BluetoochImpl.getInstance. Callers such as
 * OrderFactory reach the device through getInstance(context) and then wirteDevOrder. Scan results,
 * connection status and incoming data come back through the listener objects passed in. No state
 * is kept here besides the delegate, so call order and threading follow whatever the delegate
 * requires.
 */
package com.lannoria.bluetoochlib;

import android.content.Context;

import com.lannoria.bluetoochlib.linstener.BleConnectListener;
import com.lannoria.bluetoochlib.linstener.DevDataListener;
import com.lannoria.bluetoochlib.linstener.IBluetooch;
import com.lannoria.bluetoochlib.linstener.IDevSearchRequest;
import com.lannoria.bluetoochlib.subject.BluetoochImpl;

public class BluetoothEntry implements IBluetooch{

    /**
     * Volatile, so a thread that sees a non-null value also sees the fully constructed object in
     * the double-checked locking below.
     */
    private static volatile BluetoothEntry instance;

    private IBluetooch mBluetooch;

    /**
     * The unsynchronized check keeps later calls cheap. The second check inside the lock stops two
     * threads that both saw null from creating two instances. Only the context from the first call
     * is used; later arguments are ignored.
     */
    public static BluetoothEntry getInstance(Context context){
        if(instance == null){
            synchronized (BluetoothEntry.class){
                if(instance == null){
                    instance = new BluetoothEntry(context);
                }
            }
        }
        return instance;
    }

    /**
     * The delegate is fetched once here and kept for the life of this singleton.
     */
    private BluetoothEntry(Context context){
        mBluetooch= BluetoochImpl.getInstance(context);
    }

    @Override
    public void initBle() {
        mBluetooch.initBle();
    }

    @Override
    public void scanDevices(IDevSearchRequest iDevSearchRequest) {
        mBluetooch.scanDevices(iDevSearchRequest);
    }

    @Override
    public void scanTargetDevice(String macId, int time, IDevSearchRequest iDevSearchRequest ) {
        mBluetooch.scanTargetDevice(macId, time, iDevSearchRequest);
    }

    @Override
    public void stopScanDevice() {
        mBluetooch.stopScanDevice();
    }

    @Override
    public void connectDevice(String macId) {
        mBluetooch.connectDevice(macId);
    }

    @Override
    public void disconnectDevice() {
        mBluetooch.disconnectDevice();
    }

    @Override
    public void closeBle() {
        mBluetooch.closeBle();
    }

    @Override
    public void registerConnectStatusListener(BleConnectListener connectStatusListener) {
        mBluetooch.registerConnectStatusListener(connectStatusListener);
    }

    @Override
    public void unregisterConnectStatusListener(BleConnectListener connectStatusListener) {
        mBluetooch.unregisterConnectStatusListener(connectStatusListener);
    }

    @Override
    public void wirteDevOrder(byte[] content) {
        mBluetooch.wirteDevOrder(content);
    }

    @Override
    public void registerDataListener(String className, DevDataListener devDataListener) {
        mBluetooch.registerDataListener(className, devDataListener);
    }

    @Override
    public void unregisterDataListener(String className) {
        mBluetooch.unregisterDataListener(className);
    }

    @Override
    public String getDeviceMac() {
        return mBluetooch.getDeviceMac();
    }

}
