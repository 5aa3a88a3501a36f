/*
 * Singleton wrapper around a Bluetooth LE client that scans for devices, connects to one device at
 * a time, subscribes to its notifications and writes commands to it. initBle builds the library
 * client, a DevSearchManager and a BleNotifyDataResponse. Scans pass results through
 * DevSearchManager for filtering. A successful connect subscribes mDataResponse to one fixed
 * service and characteristic, and writes go to that same characteristic. The last connection
 * status is cached and fanned out to registered BleConnectListeners. Per-MAC data listeners live
 * in a map that is pushed to mDataResponse after every change.
 */
package com.lannoria.bluetoochlib.subject;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.lannoria.bluetoochlib.bean.AppConfig;
import com.lannoria.bluetoochlib.linstener.BleConnectListener;
import com.lannoria.bluetoochlib.linstener.DevDataListener;
import com.lannoria.bluetoochlib.linstener.IBluetooch;
import com.lannoria.bluetoochlib.linstener.IDevSearchRequest;
import com.lannoria.bluetoochlib.reciver.BleNotifyDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BluetoochImpl implements IBluetooch {
    public static final String TAG = BluetoochImpl.class.getCanonicalName();



    //------ init ---------------------------
    private static volatile BluetoochImpl instance = null;
    /**
     * Only the Context from the first getInstance call is kept, and initBle hands it to the
     * library and to the notify response.
     */
    private Context mContext;
    private BluetoothClient mClient;
    private DevSearchManager mDevSearchManager;
    /**
     * Dispatches incoming notification data, and receives the whole per-MAC listener map again
     * after every register or unregister.
     */
    private BleNotifyDataResponse mDataResponse;
    //--- 多设备监听的数据集合
    HashMap<String,DevDataListener> mDevDataListeners = new HashMap<>();
    //-------设备mac地址---------------
    private String deviceId = "";


    /**
     * Becomes true only after notifications are subscribed following a successful connect. It is
     * reset before each connect attempt and by any status other than connected.
     */
    private boolean isConnect = false;
    // 32: 已断开, 16: 已连接
    private int connect_status = 32;
    /**
     * Each listener appears at most once, and they are called in list order whenever the status
     * changes.
     */
    private List<BleConnectListener> mStatusListeners = new ArrayList<>();
    /**
     * A single instance serves every MAC, so connectDevice can unregister it from the previous MAC
     * before registering it for the new one.
     */
    private BleConnectStatusListener mStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {

            // Caching the raw status lets a listener registered later be told the current state at
            // once.
            connect_status = status;
            // Clearing isConnect here lets the next successful connect response subscribe to
            // notifications again.
            if (status != 16) {
                isConnect = false;
            }
            if (mStatusListeners.size() > 0) {
                for (int i = 0; i < mStatusListeners.size(); i++)
                    mStatusListeners.get(i).onConnectStatusChanged(status);
            }
        }
    };


    private BluetoochImpl(Context mContext) {
        this.mContext = mContext;


    }

    /**
     * Double-checked locking on the volatile field creates a single instance, and Context
     * arguments passed after the first call are ignored.
     */
    public static BluetoochImpl getInstance(Context mContext) {
        if (instance == null) {
            synchronized (BluetoochImpl.class) {
                if (instance == null) {
                    instance = new BluetoochImpl(mContext);
                }
            }
        }
        return instance;
    }


    /***************************
     * 功能：初始化蓝牙
     */
    @Override
    public void initBle() {
        // initBle must run before the other methods, because each instance method except
        // getDeviceMac returns silently while mClient is null.
        BluetoothContext.set(mContext);
        mClient = new BluetoothClient(mContext);
        mDevSearchManager = new DevSearchManager();
        mDataResponse = new BleNotifyDataResponse(mContext);

    }

    /**
     * 搜索所有的蓝牙设备
     *
     * @param iRequest
     */
    @Override
    public void scanDevices( IDevSearchRequest iRequest) {
        // An empty MAC means no target filter, and the scan lasts 5000 ms.
        scanDevice("",5000,iRequest);
    }

    /**
     * 搜索指定的蓝牙设备
     *
     * @param iRequest
     */
    @Override
    public void scanTargetDevice(String devMac, int searchTimeout,IDevSearchRequest iRequest) {
        scanDevice(devMac,searchTimeout,iRequest);
    }

    private void scanDevice(String devMac,int searchTimeout, IDevSearchRequest iRequest){

        if (mClient == null)
            return;
        // Requests one LE scan round lasting searchTimeout milliseconds.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(searchTimeout, 1)
                .build();
        mDevSearchManager.setDevMac(devMac);
        mDevSearchManager.setiRequest(iRequest);
        // Clearing before searching lets devices reported in an earlier scan be reported again.
        mDevSearchManager.clearDevices();
        mClient.search(request, mDevSearchManager);

    }

    /**
     * 停止搜索蓝牙设备
     */
    @Override
    public void stopScanDevice() {
        if (mClient == null)
            return;
        mClient.stopSearch();
        mDevSearchManager.clearDevices();
    }

    /**
     * 连接指定设备
     */
    @Override
    public void connectDevice(String mac) {
        if (mClient == null)
            return;
        // The shared status listener moves only when the MAC changes, so reconnecting to the same
        // MAC does not register it twice.
        if (!TextUtils.equals(mac, this.deviceId)) {
            if (!TextUtils.isEmpty(this.deviceId))
                mClient.unregisterConnectStatusListener(this.deviceId, mStatusListener);
            this.deviceId = mac;
            registerConnectStatusListener(mac);
        }

        // Cleared before connecting so that the success response below is allowed to subscribe.
        isConnect = false;
        mClient.connect(deviceId, getBleOptions(), new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == 0) {
                    // 连接成功了, 判断服务码.
                    BleGattService serviceUUID = data.getService(AppConfig.BLE_DEVICE_SERVICE_UUID);

                    // If the expected service is missing, no subscription is made and isConnect
                    // stays false.
                    if (serviceUUID == null)
                        return;

                    List<BleGattCharacter> characterUUIDs = serviceUUID.getCharacters();

                    if ((characterUUIDs != null) && (characterUUIDs.size() > 0)) {
                        // If a success response arrives while the device is already flagged
                        // connected, the notify subscription is not repeated.
                        if (isConnect)
                            return;

                        isConnect = true;
                        // Data arriving on this characteristic goes to mDataResponse, which
                        // dispatches it through the per-MAC listener map.
                        mClient.notify(deviceId, AppConfig.BLE_DEVICE_SERVICE_UUID
                                , AppConfig.HEART_RATE_MEASUREMENT, mDataResponse);

                    }
                }

            }
        });
    }


    private BleConnectOptions getBleOptions() {
        // Allows up to 3 connect retries with a 20000 ms timeout, and 3 service-discovery retries
        // with a 10000 ms timeout.
        return new BleConnectOptions.Builder().setConnectRetry(3).setConnectTimeout(20000).setServiceDiscoverRetry(3).setServiceDiscoverTimeout(10000).build();
    }


    /**
     * 断开当前设备
     */
    @Override
    public void disconnectDevice() {
        if (mClient == null)
            return;

        if (deviceId.isEmpty())
            return;

        mClient.disconnect(deviceId);
    }

    /**
     * 关闭蓝牙
     */
    @Override
    public void closeBle() {
        if (mClient == null)
            return;
        mClient.closeBluetooth();
    }


    /**
     * 注册gatt的连接状态监听
     */
    private void registerConnectStatusListener(String mac) {
        if (mClient == null)
            return;
        // BleConnectStatusListener监听蓝牙连接状态
        mClient.registerConnectStatusListener(mac, mStatusListener);
    }

    /**
     * 注册连接状态改变监听， 同步数据界面
     */
    @Override
    public void registerConnectStatusListener(BleConnectListener m) {

        if (mClient == null)
            return;
        // Removing before adding keeps each listener once and moves a re-registered one to the
        // end, and the new listener is then called immediately with the cached status.
        if (mStatusListeners.contains(m)) {
            mStatusListeners.remove(m);
        }
        mStatusListeners.add(m);
        //同步连接状态
        m.onConnectStatusChanged(connect_status);
    }

    /**
     * 注销连接状态改变监听
     */
    @Override
    public void unregisterConnectStatusListener(BleConnectListener m) {
        if (mClient == null)
            return;
        if (mStatusListeners.contains(m)) {
            mStatusListeners.remove(m);
        }
    }


    /**
     * 功能：向蓝牙设备发送数据
     *
     * @param mCMD 十六进制命令byte数组
     */
    @Override
    public void wirteDevOrder(byte[] mCMD) {
        if (mClient == null)
            return;

        // bytesToHexString returns null for a null or empty command, so the log then shows null.
        Log.i(TAG, "wirteDevOrder: 发送的命令数据是: " + bytesToHexString(mCMD));

        // Writes to the same service and characteristic that connectDevice subscribes to,
        // addressed to the current deviceId, and the result code is only logged.
        mClient.write(deviceId, AppConfig.BLE_DEVICE_SERVICE_UUID, AppConfig.HEART_RATE_MEASUREMENT, mCMD, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                Log.i(TAG, "onResponse: 命令数据发送结果: code=" + code);
            }
        });
    }


    @Override
    public void registerDataListener(String mac, DevDataListener mListener) {
        if (mClient == null) {
            return;
        }
        if (mDevDataListeners.containsKey(mac)) {
            mDevDataListeners.remove(mac);
        }
        // Each MAC keeps at most one listener, and the full map is handed to mDataResponse after
        // every change so dispatch matches it.
        mDevDataListeners.put(mac, mListener);
        mDataResponse.updataDevDataListeners(mDevDataListeners);
    }

    @Override
    public void unregisterDataListener(String mac) {
        if (mClient == null) {
            return;
        }
        if (mDevDataListeners.containsKey(mac)) {
            mDevDataListeners.remove(mac);
        }
        // The map is pushed even when the MAC was not present.
        mDataResponse.updataDevDataListeners(mDevDataListeners);
    }

    @Override
    public String getDeviceMac() {
        return deviceId;
    }

    /**
     * bytes转换为十六进制字符串
     *
     * @param data byte[]
     * @return String
     */
    public static String bytesToHexString(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input returns null, not an empty string.
        if (data == null || data.length <= 0) {
            return null;
        }
        int temp = 0;
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns a negative byte into the range 0 to 255, so (byte)-1 becomes
            // 255 and prints as ff, while single digits get a leading 0. For example, {0x0A,
            // (byte)0xFF} gives 0aff.
            temp = data[i] & 0xFF;
            String hexString = Integer.toHexString(temp);
            if (hexString.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hexString);
        }
        return stringBuilder.toString();
    }

}
