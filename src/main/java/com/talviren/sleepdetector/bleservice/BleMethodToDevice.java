/*
 * Sends commands to the connected detector through the BluetoothLeService held by BleApplication.
 * The helper methods each build an order or byte array and pass it to write or write2. Each write
 * makes one attempt plus up to ten retries, stopping at the first success. The order-based write2
 * also refuses to send while not connected, and cuts the connection after every attempt fails.
 */
package com.talviren.sleepdetector.bleservice;

import android.content.Context;
import android.util.Log;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.service.BluetoothLeService;
import com.elrorel.fitsleepble.model.GetTimeTxOrder;
import com.elrorel.fitsleepble.model.Order;
import com.elrorel.fitsleepble.model.SetTimeTxOrder;
import com.elrorel.fitsleepble.model.StopRealTxOrder;
import com.elrorel.fitsleepble.model.TxOrder;
import com.elrorel.fitsleepble.utils.HexStringUtils;

/**
 * 发送 设备操作指令！
 * 
 */
public class BleMethodToDevice {
	private static BleMethodToDevice instance;
	private static final String TAG = BleMethodToDevice.class.getName();

	public static BleMethodToDevice getInstance() {
		if (instance == null) {
			instance = new BleMethodToDevice();
		}
		return instance;
	}

	private BleMethodToDevice() {

	}

	/**
	 * Sends raw bytes, making at most 11 attempts. It does nothing if no service is available or
	 * while a device update is running.
	 */
	public void write(final byte[] bytes) {
		Log.i(TAG, "" + getIBle());
		if (getIBle() == null) {
			return;
		}

		// 软硬件更新时不发送
		if (BleApplication.isUpdateDevice()) {
			Log.e("", "isUpdateDevice");
			return;
		}

		boolean status = getIBle().wirteCharacteristic(bytes);
		Log.i(TAG, "write: 指令发送是否成功: status=" + status);
		if (status) {
			return;
		}

		int count = 0;
		while (count < 10) {
			count++;
			status = getIBle().wirteCharacteristic(bytes);
			Log.i(TAG, "write: 指令发送是否成功: status="
					+ status + ", 失败后指令重发次数 count="
					+ count);
			if (status) {
				return;
			}
		}
	}

	/**
	 * Same retry loop as write, but without the update check.
	 */
	public void write2(final byte[] bytes) {
		if (getIBle() == null) {
			return;
		}
		boolean status = getIBle().wirteCharacteristic(bytes);

		if (status) {
			return;
		}

		int count = 0;

		while (count < 10) {
			count++;
			status = getIBle().wirteCharacteristic(bytes);
			if (status) {
				return;
			}
		}
	}

	/**
	 * Encodes the order once as a hex string and sends its bytes with the same 11-attempt loop.
	 */
	public void write2(TxOrder order, Context context) {
		// A connection state below 1 shows a disconnected toast and sends nothing.
		if(BleApplication.getApplication().getConnectionState() < 1){
			ToastUtil.showMessage(context, R.string.discon);
			return;
		}
		String orderString = order.generateString();
		if (getIBle() == null) {
			return;
		}
		boolean status = getIBle().wirteCharacteristic(
				HexStringUtils.hexStringToBytes(orderString));
		if (status) {
			return;
		}

		int count = 0;
		while (count < 10) {
			count++;
			status = getIBle().wirteCharacteristic(
					HexStringUtils.hexStringToBytes(orderString));

			if (status) {
				return;
			}
		}

		// 重发失败后断开连接
		if (count > 9) {
			// count is 10 here only when all attempts failed; successful sends return earlier.
			getIBle().disconnectDevice();
		}
	}

	/****
	 * 获取设备电量
	 */
	public void getDevicePower() {
		write(new byte[] {});
	}

	/****
	 * 获取实时数据
	 */
	public void getRealData(Context c) {
		GetTimeTxOrder getTimeTxOrder = new GetTimeTxOrder();
		// Sends a get-time order; the reply is handled as GET_TIME by
		// BleDataParseManager.parseTimeData.
		this.write2(getTimeTxOrder,c);
	}

	/****
	 * 对时
	 */
	public void getSetTime(Context c) {
		SetTimeTxOrder order = new SetTimeTxOrder(Order.TYPE.SET_TIME);
		this.write2(order,c);
	}

	/****
	 * 下发启动AI指令
	 */
	public void getStartRealData(Context c) {
		TxOrder txOrderStartReal = new TxOrder(Order.TYPE.START_REAL);
		this.write2(txOrderStartReal,c);
	}

	/****
	 * 获取全天数据 分针
	 */
	public void getReportData(Context c) {
		GetTimeTxOrder getTimeTxOrder = new GetTimeTxOrder();
		this.write2(getTimeTxOrder,c);
	}

	/****
	 * 获取实时分针数据
	 */
	public void getReportRealData(Context c) {
		// Starts a history read by asking for the day's address range, which parseDataAddress then
		// handles.
		this.getDataAddress(c);
	}
	
	/****
	 * 停止实时数据获取
	 */
	public void stopRealData(Context c) {
		StopRealTxOrder stopRealTxOrder = new StopRealTxOrder();
		this.write2(stopRealTxOrder,c);
	}

	/****
	 * 获取数据地址
	 */
	public void getDataAddress(Context c) {
		TxOrder getDataAddress = new TxOrder(Order.TYPE.ADDRESS);
		this.write2(getDataAddress,c);
	}

	/****
	 * 开启ai软件
	 */
	public void openAiSoft() {
		byte[] command = new byte[] {0x0f, 0x60, 0x01, 0, 0, 0, 0, 0, 0, 0, 0x70, 0};
		this.write(command);
	}

	/****
	 * 关闭ai软件
	 */
	public void closeAiSoft() {
		byte[] command = new byte[] {0x0f, 0x60, 0x1f, 0, 0, 0, 0, 0, 0, 0, (byte) 0x8e, 0};

		this.write(command);
	}

	/****
	 * 获取ai软件 版本号
	 */
	public void getFwVersion() {

		byte[] command = new byte[] {};

		this.write(command);
	}

	/****
	 * 清除ai软件 flash 空间
	 */
	public void sendClearFlash() {
		byte[] command = new byte[] {};
		this.write(command);
	}

	/****
	 * 清除心率数据
	 */
	public void sendCleardata(Context c) {
		// Sends the same SET_TIME order as getSetTime.
		SetTimeTxOrder order = new SetTimeTxOrder(Order.TYPE.SET_TIME);
		this.write2(order,c);
	}

	/**
	 * 开始升级
	 */
	public void startUpdate() {
		byte[] bytes = new byte[] {};
		this.write(bytes);
	}

	/**
	 * Looked up again on every call, so a service replaced in BleApplication is picked up by the
	 * next write.
	 */
	public BluetoothLeService getIBle() {
		return BleApplication.getApplication().getIBle();
	}
}
