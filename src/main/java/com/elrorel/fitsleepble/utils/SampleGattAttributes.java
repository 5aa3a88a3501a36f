/*
 * Collects the string and UUID constants shared by the BLE code: broadcast action names, other
 * string keys, two UUIDs, int connection and sync states, and a scan duration.
 * makeGattUpdateIntentFilter turns a subset of the action strings into an IntentFilter for a
 * broadcast receiver, so a sender and a receiver agree on an action only by using the same
 * constant. Action strings carry either the com.elrorel.fitsleepble prefix, the
 * com.talviren.sleepdetector prefix, or none at all.
 */
package com.elrorel.fitsleepble.utils;

import android.content.IntentFilter;

import java.util.UUID;

public class SampleGattAttributes {
	/**
	 * A sender must broadcast exactly one of these strings for the receiver to match it;
	 * makeGattUpdateIntentFilter registers these three along with others further down.
	 */
	public static final String ACTION_GATT_CONNECTED = "com.elrorel.fitsleepble.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.elrorel.fitsleepble.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.elrorel.fitsleepble.ACTION_GATT_SERVICES_DISCOVERED";

	public static final String ACTION_SCAN_DEVICE = "com.elrorel.fitsleepble.ACTION_SCAN_DEVICE";
	public static final String ACTION_BLE_REAL_DATA = "com.elrorel.fitsleepble.ACTION_BLE_REAL_DATA";

	public static final String EXTRAS_DETECT_DATA_A = "com.elrorel.fitsleepble.EXTRAS_DETECT_DATA_A";
	public static final String EXTRAS_DETECT_DATA_TYPE = "com.elrorel.fitsleepble.EXTRAS_DETECT_DATA_TYPE";
	/**
	 * Both UUIDs place a 16-bit value into the Bluetooth base UUID form
	 * 0000xxxx-0000-1000-8000-00805f9b34fb.
	 */
	public static UUID HEART_RATE_MEASUREMENT = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public static UUID BLE_DEVICE_SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final String BLE_CHARACTERISTIC_CHECKVERSION="com.elrorel.fitsleepble.BLE_CHARACTERISTIC_CHECKVERSION";
	public static final String BLE_CHARACTERISTIC_AISOFT="com.elrorel.fitsleepble.BLE_CHARACTERISTIC_AISOFT";
	public static final String CHARGING="com.elrorel.fitsleepble.CHARGING";
	public static final String CLEN_DATA="com.elrorel.fitsleepble.CLEN_DATA";

	public static final String ACTION_REFRESH_DAY_DATA = "com.talviren.sleepdetector.ACTION_REFRESH_DAY_DATA";

	public static final String ACTION_POWER_DATA = "com.talviren.sleepdetector.ACTION_POWER_DATA";
	public static final String ACTION_GET_LINGXING = "com.talviren.sleepdetector.ACTION_GET_LINGXING";

	public static final String ACTION_CONNECTION_STATE = "com.talviren.sleepdetector.ACTION_CONNECTION_STATE";
	public static final String EXTRAS_CONNECTION_STATE = "com.talviren.sleepdetector.EXTRAS_CONNECTION_STATE";

	public static final String ACTION_SYNC_DATA_STATE = "com.talviren.sleepdetector.ACTION_SYNC_DATA_STATE";
	public static final String EXTRAS_SYNC_DATA_STATE = "com.talviren.sleepdetector.EXTRAS_SYNC_DATA_STATE";
	public static final String EXTRAS_BATTERY_STATUS = "com.talviren.sleepdetector.EXTRAS_BATTERY_STATUS";

	public static final String EXTRAS_SYNC_DATA_PERCENT = "com.talviren.sleepdetector.EXTRAS_SYNC_DATA_PERCENT";
	public static final String EXTRAS_SYNC_DATA_OVER = "com.talviren.sleepdetector.EXTRAS_SYNC_DATA_OVER";

	public static final String SEND_START_SUCC="send_start_succ";
	public static final String SEND_START_FAIL="send_start_fail";

	/**
	 * Each state adds one to the previous, so DISCONNECTED, CONNECTING and LOADING come out as 0,
	 * 1 and 2.
	 */
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = STATE_DISCONNECTED + 1;
	public static final int STATE_LOADING = STATE_CONNECTING + 1;
	public static final int STATE_CONNECTED = STATE_CONNECTING;

	/**
	 * The sync states use the same scheme: IDLE is 0, LOADING is 1 and COMPLETED is 2.
	 */
	public static final int STATE_SYNC_DATA_IDLE = 0;
	public static final int STATE_SYNC_DATA_LOADING = STATE_SYNC_DATA_IDLE + 1;
	public static final int STATE_SYNC_DATA_COMPLETED = STATE_SYNC_DATA_LOADING + 1;

	/**
	 * 5 * 1000 is folded to the long constant 5000 at compile time.
	 */
	public static final long SCAN_DEVICE_TIME = 5 * 1000;

	public static final String ACTION_DETECT_DATA =
			"com.elrorel.fitsleepble.ACTION_DETECT_DATA";
	public static final String CLEAR_FLASH_SUCC="clear_flash_succ";
	public static final String CLEAR_FLASH_FAIL="clear_flash_fail";
	public final static String UPDATE_OK="update_ok";
	public final static String UPDATE_COMPLETE="com.elrorel.fitsleepble.UPDATE_COMPLETE";
	public final static String UPDATE_PROGRESS="com.elrorel.fitsleepble.UPDATE_PROGRESS";
	public final static String UPDATE_ERROR="update_error";
	public final static String UPDATE_ALL_ERROR="update_all_error";

	/**
	 * Only the actions added below reach a receiver registered with this filter.
	 * ACTION_DETECT_DATA and the com.talviren.sleepdetector actions are not included and need their
	 * own filter. Matching is on the exact string, so the short unprefixed ones like "update_ok"
	 * must be sent verbatim.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		// A new IntentFilter is built on each call, so a caller may add further actions to the
		// returned filter without affecting filters handed to other receivers.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GATT_CONNECTED);
		intentFilter.addAction(ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(ACTION_SCAN_DEVICE);
		intentFilter.addAction(ACTION_BLE_REAL_DATA);
		intentFilter.addAction(CLEAR_FLASH_SUCC);
		intentFilter.addAction(CLEAR_FLASH_FAIL);
		intentFilter.addAction(SEND_START_SUCC);
		intentFilter.addAction(SEND_START_FAIL);
		intentFilter.addAction(UPDATE_OK);
		intentFilter.addAction(UPDATE_ERROR);
		intentFilter.addAction(UPDATE_ALL_ERROR);
		intentFilter.addAction(UPDATE_COMPLETE);
		intentFilter.addAction(UPDATE_PROGRESS);
		intentFilter.addAction(CHARGING);
		intentFilter.addAction(CLEN_DATA);
		// BLE_CHARACTERISTIC_AISOFT is not added, so broadcasts with that action do not reach a
		// receiver using only this filter.
		intentFilter.addAction(BLE_CHARACTERISTIC_CHECKVERSION);
		return intentFilter;
	}
	/**
	 * The value 0x2902 on the Bluetooth base UUID is the standard Client Characteristic
	 * Configuration descriptor, which is written to switch notifications on for a characteristic.
	 */
	public static final UUID UUID_HEART_RATE_MEASUREMENT =
			UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
