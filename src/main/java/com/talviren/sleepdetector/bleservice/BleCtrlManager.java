/*
 * Singleton between the app and the BLE device: on creation it sets up BleScanManager and
 * registers connect, discovery and data listeners on BleApplication's BluetoothLeService. The
 * connection state lives in BleApplication and is broadcast on each change; discovery with status
 * 1 starts battery polling, marks the service ready and raises state 1 to 2. Each hex string from
 * the device is routed by prefix to a broadcast or to the callback last passed to a public request
 * method. Request methods return at once while the state is below 1, and isGetReportData decides
 * what a time reply leads to next.
 */
package com.talviren.sleepdetector.bleservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.bleservice.listener.FwUpdataStateResponse;
import com.talviren.sleepdetector.bleservice.listener.RealDataResponse;
import com.talviren.sleepdetector.bleservice.listener.ReportDataResponse;
import com.talviren.sleepdetector.bleservice.listener.onBLEConnectChangeListener;
import com.talviren.sleepdetector.bleservice.listener.onBLEDataChangeListener;
import com.talviren.sleepdetector.bleservice.listener.onBLEServicesDiscoveredListener;
import com.talviren.sleepdetector.bleservice.listener.onDeviceFindListener;
import com.talviren.sleepdetector.service.BluetoothLeService;
import com.talviren.sleepdetector.utils.Logger;

public class BleCtrlManager {
	private boolean mScanning;
	/**
	 * Broadcast once services are discovered with status 1.
	 */
	public static final String ACTION_CONNECTION_SERVICEFIND =              "com.talviren.sleepdetector.ACTION_CONNECTION_SERVICEFIND";
	private static BleCtrlManager instance;
	private Context mContext;


	/**
	 * Only the first call's context is used; later arguments are ignored. Creation is not
	 * synchronized, so the first call should come from one thread.
	 */
	public static BleCtrlManager getInstance(Context context) {
		if (instance == null) {
			instance = new BleCtrlManager(context);
		}
		return instance;
	}
	
	/**
	 * 说明：private 防止重复创建，这个类来管理蓝牙的访问
	 * @param context
	 */
	private BleCtrlManager(Context context) {
		// Keeps the application context, so the singleton does not hold the caller's activity.
		mContext = context.getApplicationContext();
		initMListener();
		BleScanManager.getInstance(mContext).initScanManager(BleApplication.getApplication().getBluetoothAdapter());
		// The constructor runs once, so if the service is null at that moment these listeners are
		// never registered by this class.
		if(BleApplication.getApplication().getIBle()!= null) {
			BleApplication.getApplication().getIBle().initListener(mConnectChangeListener,mDataChangeListener,mDiscoveredListener);
		}
		
	}

	private onBLEConnectChangeListener mConnectChangeListener = new onBLEConnectChangeListener() {
		@Override
		public void onConnectStatus(int status) {
			/*"蓝牙状态0:连接失败，1:连接成功" */
			Logger.e("aaaa", "mConnectChangeListener: "+status);
			// Stores the status in BleApplication and broadcasts it.
			updateState(status);
		}
	};
	
	private onBLEServicesDiscoveredListener mDiscoveredListener = new onBLEServicesDiscoveredListener() {
		@Override
		public void onServicesDiscoveredStatus(int status) {
			Logger.e("aaaa", "onServicesDiscoveredStatus: "+status);
			// A status of 1 starts battery polling, marks the service ready and announces it;
			// state 1 is then raised to 2. Any other status marks the service not ready.
			if(status == 1) {
				inquireBattery();
				BleApplication.getApplication().setBleServiceState(true);
				mContext.sendBroadcast(new Intent(ACTION_CONNECTION_SERVICEFIND));
				if (BleApplication.getApplication().getConnectionState()==1)
					updateState(2);
			} else {
				BleApplication.getApplication().setBleServiceState(false);
			}
		}
	};

	private onBLEDataChangeListener mDataChangeListener = new onBLEDataChangeListener() {
		@Override
		public void dataValue(String value) {
		    parseDeviceMethod(value);
		}
	};

	
	private RealDataResponse mRealDataResponse;
	private ReportDataResponse mReportDataResponse;
	private FwUpdataStateResponse mFwUpdataStateResponse;
	private boolean isGetReportData = false;
	
	private void initMListener() {
		// mFwUpdataStateResponse is left as it is.
		mRealDataResponse = null;
		mReportDataResponse = null;
	}
	
	private void updateState(int state) {
		// The state is stored before the broadcast, so receivers that read getConnectionState see
		// the new value.
		BleApplication.getApplication().setConnectionState(state);
        mContext.sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_CONNECTION_STATE").putExtra("com.talviren.sleepdetector.EXTRAS_CONNECTION_STATE", state));
	}
	/**
	 * Volatile so each polling thread sees the replacement thread written by inquireBattery on
	 * another thread.
	 */
	private volatile Thread mBatteryThread;
	//连上之后就查询电池电量
	protected void inquireBattery() {
		final Thread previous = mBatteryThread;
		final Thread poller = new Thread(new Runnable() {
			@Override
			public void run() {
			// Polls every 30 s while the state is above 0. The state is checked only after each
			// sleep. An interrupt cuts a sleep short, and the loop goes on only while this is still
			// the current polling thread. Polling is skipped while BleApplication.isSync is set.
			// Each discovery with status 1 starts another thread like this one and the earlier
			// one stops.
			while (Thread.currentThread() == mBatteryThread
					&& BleApplication.getApplication().getConnectionState()>0){
				try {
					if (!BleApplication.isSync) {
						BleMethodToDevice.getInstance().getDevicePower();
					}
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					// An interrupt only ends the sleep early; the loop condition then decides
					// whether to go on.
					e.printStackTrace();
				}
			}
			}
		});
		// The new thread is recorded before the old one is interrupted, so the old thread wakes,
		// fails the identity check and exits.
		mBatteryThread = poller;
		if (previous != null) {
			previous.interrupt();
		}
		poller.start();
	}

	
	/**
	 * 对返回的数据进行解析
	 * @param data
	 */
	private void parseDeviceMethod(String data) {
		// Prefixes are tested in order and the first match wins; a string matching none is
		// dropped. The firmware replies map to onStateChange codes 0 to 7, and each returns early
		// when no firmware callback is set.
		if (data.startsWith("1f70e3a8")) {
			broadcastUpdate("com.elrorel.fitsleepble.BLE_CHARACTERISTIC_CHECKVERSION", data);
		} else if (data.startsWith("fc1f0d0a")) {	//版本信息清除消息成功
			broadcastUpdate("clear_flash_succ");
			if(mFwUpdataStateResponse == null) return;
			mFwUpdataStateResponse.onStateChange(0);
		} else if (data.startsWith("fcef0d0a")) {	//版本信息清除指令失败
			broadcastUpdate("clear_flash_fail");
			if(mFwUpdataStateResponse == null) return;
			mFwUpdataStateResponse.onStateChange(1);
		} else if (data.startsWith("fc1b0d0a")) {     //准备包缓存
			if(mFwUpdataStateResponse == null) return;
			mFwUpdataStateResponse.onStateChange(2);
		}
		else if (data.startsWith("fceb0d0a")) {    //数据包缓存
			if(mFwUpdataStateResponse == null) return;
			mFwUpdataStateResponse.onStateChange(3);
		}else if (data.startsWith("fcec0d0a")) {    //数据包传输
			if(mFwUpdataStateResponse == null) return;
			mFwUpdataStateResponse.onStateChange(4);
		}
		else if (data.startsWith("fc2c0d0a")) {	//数据包校验成功
			if(mFwUpdataStateResponse == null) return;
			mFwUpdataStateResponse.onStateChange(5);
		}else if (data.startsWith("fcee0d0a")) {    //更新固件失败
			if(mFwUpdataStateResponse == null) return;
			mFwUpdataStateResponse.onStateChange(6);
		}else if (data.startsWith("fc0c0d0a")) {	//更新固件成功
			if(mFwUpdataStateResponse == null) return;
			// The update flag is cleared just before code 7 is reported, after the null check
			// above.
			BleApplication.setIsUpdateDevice(false);
			mFwUpdataStateResponse.onStateChange(7);

		}  else if (data.startsWith("0f60e3a8")) {	//获取AI开关
            broadcastUpdate("com.elrorel.fitsleepble.BLE_CHARACTERISTIC_AISOFT", data);
		}else if (data.startsWith("0e60e3a8")) {	    //获取充电状态
            broadcastUpdate("com.elrorel.fitsleepble.CHARGING", data);
		}else if (data.startsWith("0a10")) {	//清除固件数据成功
			broadcastUpdate("com.elrorel.fitsleepble.CLEN_DATA", data);
		}else if (data.startsWith("0c30")) {
			if(mReportDataResponse == null) return;
			if(isGetReportData) {
				
			}
			
		} else if (data.startsWith("1c30")) {	//连续实时数据
			// Real data is passed on only while a callback is set; state 1 is raised to 2 first,
			// so receiving data also counts as fully connected.
			if(mRealDataResponse == null) return;
			if (BleApplication.getApplication().getConnectionState()==1) {
				updateState(2);
			}
			mRealDataResponse.onData(BleDataParseManager.
					getInstance().parseRealData(data,mContext));
		} else if (data.startsWith("1a10")) {	//返回的是时间信息
			// If the time check passes, report mode asks for the data address and otherwise starts
			// the real-time stream. If it fails, report mode broadcasts "check_rtc" and otherwise
			// sends the set-time command.
			if (BleDataParseManager.getInstance().parseTimeData(data,mContext,isGetReportData)){
				if (isGetReportData) {
					BleMethodToDevice.getInstance().getDataAddress(mContext);
				}else{
					BleMethodToDevice.getInstance().getStartRealData(mContext);
				}
			}else {
				if(isGetReportData) {
					mContext.sendBroadcast(new Intent("check_rtc"));
				}else {
					BleMethodToDevice.getInstance().getSetTime(mContext);
				}
			}
		} else if (data.startsWith("0b20")) {	//关于数据地址信息
			BleDataParseManager.getInstance().parseDataAddress(data,mContext);
		}
	}

    private void broadcastUpdate(String action, String data) {
        final Intent intent = new Intent(action);
        // The raw string goes under the "data" extra.
        intent.putExtra("data", data);
        mContext.sendBroadcast(intent);
    }

    private void broadcastUpdate(String action) {
        final Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }
    
	/**
	 * 说明：扫描设备
	 * @param enable
	 * @param listener
	 */
	@SuppressWarnings("deprecation")
	public void scanLeDevice(final boolean enable, onDeviceFindListener listener) {
		if (getIBle() == null) {
			Log.e("TAG", "getIBle() == null");
			return;
		}
		if (enable) {
			if(mScanning) {
				if(getIBle() != null) {
					BleScanManager.getInstance(mContext).startScanDevice(false,null);
				}
			}
			mScanning = true;
			if(getIBle() != null && listener != null) {
				BleScanManager.getInstance(mContext).startScanDevice(true,listener);
			}
		} else {
			mScanning = false;
			BleScanManager.getInstance(mContext).startScanDevice(false,null);
		}
	}

	public BluetoothLeService getIBle() {
		return BleApplication.getApplication().getIBle();
	}
	
	/**
	 * Empty until a connect call succeeds, and kept in upper case.
	 */
	private String deviceMac = "";

	/**
	 * 说明：连接蓝牙
	 * @param address
	 */
	public void connectDevice(String address) {
		if (BleApplication.getApplication().getIBle() == null) return;
		// The address is upper-cased before connecting; a null address throws NullPointerException
		// here.
		boolean res = BleApplication.getApplication().getIBle().connect(address.toUpperCase());
		if(res) {
			deviceMac = address.toUpperCase();
		}
	}


	/**
	 * 获取实时数据
	 * @param realDataResponse
	 */
	public void getRealData(RealDataResponse realDataResponse) {
		if (BleApplication.getApplication().getConnectionState() < 1)
			return;
		// Clearing report mode makes a later time reply start the real-time stream, not the
		// data-address request.
		this.mRealDataResponse = realDataResponse;
		isGetReportData = false;
		BleMethodToDevice.getInstance().getRealData(mContext);
	}

	public void setGetReportData(boolean isGetReportData){
		this.isGetReportData=isGetReportData;
	}

	/**
	 * 获取算法的实时数据
	 * @param realDataResponse
	 */
	public void getStartRealData(RealDataResponse realDataResponse) {
		if (BleApplication.getApplication().getConnectionState() < 1)
			return;
		this.mRealDataResponse = realDataResponse;
		isGetReportData = false;
		BleMethodToDevice.getInstance().getStartRealData(mContext);
	}

	/**
	 * 停止获取算法的实时数据
	 */
	public void stopRealData() {
		if (BleApplication.getApplication().getConnectionState() < 1)
			return;
		// With the callback cleared, later "1c30" strings are dropped.
		mRealDataResponse = null;
		isGetReportData = false;
		BleMethodToDevice.getInstance().stopRealData(mContext);
	}

	/**
	 * 获取历史数据
	 * @param mReportDataResponse
	 */
	public void getReportData(ReportDataResponse mReportDataResponse,Handler mHandler) {
		if (BleApplication.getApplication().getConnectionState() < 1)
			return;
		this.mReportDataResponse = mReportDataResponse;
		isGetReportData = true;
		// The real-time stream is stopped first, and the report request goes out 200 ms later on
		// the given Handler, which must not be null.
		BleMethodToDevice.getInstance().stopRealData(mContext);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BleMethodToDevice.getInstance().getReportData(mContext);
			}
		}, 200);
	}

	public void getReportRealData(ReportDataResponse mReportDataResponse,Handler mHandler) {
		if (BleApplication.getApplication().getConnectionState() < 1)
			return;
		this.mReportDataResponse = mReportDataResponse;
		isGetReportData = true;
		// Same order as getReportData: stop, wait 200 ms, then request.
		BleMethodToDevice.getInstance().stopRealData(mContext);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BleMethodToDevice.getInstance().getReportRealData(mContext);
			}
		}, 200);
	}

	/**
	 * 是否打开算法
	 * @param id
	 */
	public void getAISoft(int id) {
		Log.i("PickerView", "getAISoft: 蓝牙连接状态: state="+ BleApplication.getApplication().getConnectionState());
		if (BleApplication.getApplication().getConnectionState() < 1)
			return;

		// Only 0 opens the algorithm; any other id closes it.
		if (id == 0){
			BleMethodToDevice.getInstance().openAiSoft();
		}else{
			BleMethodToDevice.getInstance().closeAiSoft();
		}
			

	}

	/**
	 * 获取固件版本
	 */
	public void getFwVersion() {
		if (BleApplication.getApplication().getConnectionState() < 1)
			return;
		BleMethodToDevice.getInstance().getFwVersion();
	}
	/**
	 * 删除固件污流程开始
	 */
	public void startFwUpdata(FwUpdataStateResponse fwUpdataStateResponse) {
		if (BleApplication.getApplication().getConnectionState() < 1)
			return;
		// The callback is kept so the replies handled in parseDeviceMethod can report their state
		// codes.
		this.mFwUpdataStateResponse = fwUpdataStateResponse;
		BleMethodToDevice.getInstance().sendClearFlash();
	}
	/**
	 * 擦除数据
	 */
	public void cleanData() {
		if (BleApplication.getApplication().getConnectionState() < 1)
			return;
		// A reply starting with "0a10" is broadcast as the CLEN_DATA action.
		BleMethodToDevice.getInstance().sendCleardata(mContext);
	}



	public String getDeviceMac() {
		return deviceMac;
	}

	/**
	 * Replaces the stored address without connecting.
	 */
	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

}
