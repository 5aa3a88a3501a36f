/*
 * Arms and rings a sleep alarm from a service started with a clock start time. onStartCommand sets
 * the ring time to that start plus AlarmConfig.advanceMinutes, starts BleOrderService, and calls
 * scheduleAlarm. scheduleAlarm either sends handler message 0 at once or sets a Timer for the ring
 * time, and can also post a detection task at the start time. startAlarm takes a wake lock, loops
 * the ringtone and shows a dialog. scheduleRepeatingAlarm books the next weekday through
 * AlarmManager, reading the "Settings.xml" preferences. onDestroy undoes the shared player, timer,
 * dialog, wake lock and receivers.
 */
package com.talviren.sleepdetector.home;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.BleOrderService;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.manager.UserManager;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.util.PreferenceUtil;

import java.util.Calendar;
import java.util.Timer;

public class AlarmAlertService extends Service {

	private final String TAG = "AlarmAlert";
	int alarmState = 0;// 闹钟状态 0为 关闭 1为 开启
	/**
	 * Set by scheduleAlarm and cleared only by scheduleRepeatingAlarm, so the next weekday is
	 * booked at most once per arming, whether from startAlarm or onDestroy.
	 */
	boolean alarmPending = false; // 闹钟开启后、响闹钟前为true
	long clockStartTime = 0; // 闹钟检测开始时刻
	/**
	 * Derived as clockStartTime + advanceMinutes * 60000; with 30 minutes the alarm rings
	 * 1,800,000 ms after the start time.
	 */
	private long alarmTimeMillis = 0; // 闹钟响起的时刻
	MediaPlayer mediaPlayer;
	boolean reserved = false;
	private final int STATUS_OFF = 0; // 闹钟状态：关闭或未设置
	private final int STATUS_ON = 1; // 闹钟状态：开启
	SharedPreferences prefs;
	/**
	 * Built with the service object, so its messages and posted tasks run on the thread that
	 * created the service.
	 */
	Handler handler = new Handler(new HandlerCallback(this));
	private Timer timer = null;
	private AlarmManager alarmManager;
	private AlertDialog alertDialog = null;
	private PowerManager.WakeLock wakeLock = null;
	private String ringtoneUri;
	private CloseAlarmReceiver closeAlarmReceiver;
	private DetectDataReceiver detectDataReceiver;

	String deviceId = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		prefs = getSharedPreferences("Settings.xml",
				Context.MODE_PRIVATE);
		ringtoneUri = PreferenceUtil.getString(this,
				"com.talviren.sleepdetector.KEY_ALARM_RINGTONE");
		System.out.println("##path:qu"+ringtoneUri);
		detectDataReceiver = new DetectDataReceiver(this);
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(detectDataReceiver,
						new IntentFilter("com.talviren.sleepdetector.ACTION_DETECT_DATA"));
		closeAlarmReceiver = new CloseAlarmReceiver(this);
		registerReceiver(closeAlarmReceiver, new IntentFilter("com.talviren.sleepdetector.ACTION_CLOSE_ALARM"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver references are nulled after unregistering, so a second call, as from
		// stopAlarm, skips them, and the other helpers already check for null.
		cancelTimer();
		handler.removeCallbacksAndMessages(null);
		stopRingtone();
		dismissAlertDialog();
		releaseWakeLock();
		if(detectDataReceiver!=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(detectDataReceiver);
			detectDataReceiver = null;
		}
		if(closeAlarmReceiver!=null){
			unregisterReceiver(closeAlarmReceiver);
			closeAlarmReceiver = null;
		}
		if (alarmPending) {
			// 服务因故被停但闹钟没有正常响起时
			scheduleRepeatingAlarm();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// A null intent carries no start time, so the service stops instead of arming against time
		// 0.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		clockStartTime = intent.getLongExtra("clock_start_time", 0);
		alarmTimeMillis = clockStartTime + AlarmConfig.advanceMinutes * 60
				* 1000;
		startService(new Intent(this, BleOrderService.class));
		scheduleAlarm();
		sendBroadcast(new Intent(
				"com.talviren.sleepdetector.ACTION_DETECT_SWITCH"));
		return super.onStartCommand(intent, flags, startId);
	}

	private void scheduleAlarm() {
		prefs.getInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", STATUS_OFF);
		this.getBleApplication().setAlarmRunning(true);
		alarmPending = true;
		Log.i(TAG,
				"闹钟时间:hour="
						+ prefs.getInt("com.talviren.sleepdetector.KEY_ALARM_HOUR", 0)
						+ ", min="
						+ prefs.getInt("com.talviren.sleepdetector.KEY_ALARM_MIN", 0));
		long currentTimeMills = Calendar.getInstance().getTimeInMillis();
		// A zero or negative gap means the ring time has passed, so message 0 is sent at once and
		// no timer or detection task is set up.
		long timerPeriod = this.alarmTimeMillis - currentTimeMills;
		if (timerPeriod <= 0) {
			Log.i(TAG, "##############闹钟马上响起");
			handler.sendEmptyMessage(0);
			return;
		} else {
			Log.i(TAG, "##############闹钟延迟响起，延迟时间：" + timerPeriod);
			// Any earlier timer is cancelled first, so a repeated start command leaves only one
			// pending ring.
			cancelTimer();
			timer = new Timer();
			timer.schedule(new AlarmTimerTask(this), timerPeriod);
			UserDto dto = UserManager.getInstance(this.getApplicationContext()).getUser();
			if (dto != null) {
				deviceId = dto.getDeviceId();
				// A 12-character id is split into six colon-separated pairs, e.g. "AABBCCDDEEFF"
				// becomes "AA:BB:CC:DD:EE:FF"; other lengths are kept as they are.
				if(!TextUtils.isEmpty(deviceId)&& deviceId.length() == 12){
					deviceId = deviceId.substring(0, 2) + ":"
							+ deviceId.substring(2, 4) + ":"
							+ deviceId.substring(4, 6) + ":"
							+ deviceId.substring(6, 8) + ":"
							+ deviceId.substring(8, 10) + ":"
							+ deviceId.substring(10, 12);
					System.out.println("deviceid:" + deviceId);
				}
				// A negative delay, when the start time has already passed, makes the handler run
				// the task as soon as possible.
				long delay = clockStartTime - Calendar.getInstance().getTimeInMillis();
				handler.postDelayed(new DetectStartTask(this), delay);
			}
		}
	}
	
	final BleApplication getBleApplication(){
		return (BleApplication) this.getApplication();
	}

	private void startAlarm(boolean full) {
		acquireWakeLock();
		// Dropping queued messages 0 and 1 keeps an earlier queued trigger from ringing a second
		// time.
		handler.removeMessages(0);
		handler.removeMessages(1);
		// Re-read on each ring so a ringtone changed after onCreate is used; with an empty value,
		// only the dialog is shown.
		ringtoneUri = PreferenceUtil.getString(this,
				"com.talviren.sleepdetector.KEY_ALARM_RINGTONE");
		if (!TextUtils.isEmpty(ringtoneUri)) {
			stopRingtone();
			try {
				mediaPlayer = MediaPlayer.create(this, Uri.parse(ringtoneUri));
				if (mediaPlayer != null) {
					mediaPlayer.setLooping(true);
					mediaPlayer.start();
					// The ringtone loops, so this 30 s task is posted only when a player was
					// created.
					handler.postDelayed(new RingtoneTimeoutTask(AlarmAlertService.this), 30000);
				}
			} catch (IllegalArgumentException | SecurityException
					| IllegalStateException e) {
				e.printStackTrace();
			}
			if (mediaPlayer != null) {
				mediaPlayer.setOnErrorListener(new RingtoneErrorListener(AlarmAlertService.this));
			}
		}
		showAlertDialog();
		// Only a full ring books the next weekday and clears the running flag; otherwise both stay
		// as they are.
		if (full) {
			if (alarmPending) {
				scheduleRepeatingAlarm();
			}
			BleApplication context = getBleApplication();
			context.setAlarmRunning(false);
		}
	}
	
	private void cancelTimer(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}

	final void stopAlarm() {
		cancelTimer();
		// onDestroy is called directly so cleanup and rescheduling happen at once.
		stopSelf();
		BleApplication context = getBleApplication();
		context.setAlarmRunning(false);
		this.onDestroy();
	}

	private void showAlertDialog() {
		dismissAlertDialog();
		alertDialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.alert))
				.setMessage(getResources().getString(R.string.daybreak))
				.setPositiveButton(
						getResources().getString(R.string.confirm),
						new DismissDialogListener(this))
				.create();
		// Back presses and outside touches cannot close the dialog, leaving the confirm button's
		// listener as the only way.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		// A Service has no activity window, so a window type is needed to show the dialog. From
		// API 26 that is TYPE_APPLICATION_OVERLAY; older versions use TYPE_TOAST.
		if (Build.VERSION.SDK_INT >= 26) {
			window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			window.setType(WindowManager.LayoutParams.TYPE_TOAST);
		}
		alertDialog.show();
	}

	private void dismissAlertDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	private void scheduleRepeatingAlarm() {
		alarmPending = false;
		int state = prefs.getInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 0);
		String week = prefs.getString("com.talviren.sleepdetector.KEY_ALARM_WEEK", null);
		String[] days = null;
		if (!TextUtils.isEmpty(week)) {
			// The week value is a comma-separated list of Calendar.DAY_OF_WEEK numbers, 1 for
			// Sunday to 7 for Saturday.
			days = week.split(",");
		}
		if (state == 1 && null != days && days.length > 0) {
			int hour = prefs.getInt("com.talviren.sleepdetector.KEY_ALARM_HOUR", 0);
			int minute = prefs.getInt("com.talviren.sleepdetector.KEY_ALARM_MIN", 0);
			Calendar calendar = Calendar.getInstance();
			int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			boolean flag = false; // 设置闹钟日期是不是已经到当前之后的日期
			// Takes the first listed day later than today; today itself never matches here. Today
			// Wednesday (4) with "2,6": 6 > 4, so 2 days are added, giving Friday.
			for (int i = 0; i < days.length; i++) {
				try {
					// A malformed entry throws, is logged and skipped, and the loop moves to the
					// next entry.
					int day = Integer.valueOf(days[i]);
					if (day > currentDay) {
						calendar.add(Calendar.DAY_OF_MONTH, day - currentDay);
						flag = true;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// No later day in the list: wrap to the first listed day next week. Today Wednesday
			// (4) with "2,3": 7 - 4 + 2 = 5 days, giving Monday.
			if (!flag) {
				try {
					calendar.add(Calendar.DAY_OF_MONTH,
							7 - currentDay + Integer.valueOf(days[0]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The wake-up fires advanceMinutes before the set time, matching how onStartCommand
			// adds the same lead back to get the ring time.
			calendar.add(Calendar.MINUTE, -AlarmConfig.advanceMinutes);
			alarmManager = (AlarmManager) this
					.getSystemService(Context.ALARM_SERVICE);
			Intent reminderIntent = new Intent(this, AlarmReceiver.class);
			// The same component, request code and flags yield an equal PendingIntent, so setExact
			// replaces any earlier alarm for AlarmReceiver.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
					reminderIntent, 0);
			alarmManager.setExact(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(), pendingIntent);
			this.saveAlarmLastMillis(calendar.getTimeInMillis());
		} else if (null == days || week.length() == 0) {
			this.saveAlarmStatus(0);
			this.sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_RESET_ALARM"));
		}
	}

	private void acquireWakeLock() {
		// Creating the lock only when none exists stops repeated rings from stacking acquisitions;
		// it has no timeout and is released in onDestroy.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.ON_AFTER_RELEASE, getClass()
							.getCanonicalName());
			if (wakeLock != null) {
				Log.i(TAG, "call acquireWakeLock");
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			Log.i(TAG, "call releaseWakeLock");
			// The field is nulled only after a held lock is released, so the next ring builds a
			// fresh one.
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	/**
	 * 保存闹钟状态 0 关闭 1 开启
	 * @param status 
	 */
	private void saveAlarmStatus(int status){
		SharedPreferences preferences = getSharedPreferences("Settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", status);
		// commit writes synchronously, so the value is stored before the broadcast sent right
		// after it.
		editor.commit();
	}
	
	/**
	 * 保存下次闹钟唤醒的时间点
	 * @param millis
	 */
	private void saveAlarmLastMillis(long millis){
		SharedPreferences preferences = getSharedPreferences("Settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("com.talviren.sleepdetector.KEY_ALARM_LAST_MILLIS", millis);
		editor.commit();
	}

	public void stopRingtone() {
		// stop, reset and release free the player, and nulling it lets startAlarm and onDestroy
		// call this again without effect.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
