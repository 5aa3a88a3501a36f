/*
 * Runs one wake-up window for the smart alarm. Each start reads the window start, sets the end
 * "during" minutes later, and queues a ring at the end plus a Bluetooth connect at the start. Live
 * device frames become local broadcasts, and three Type4D readings in a row inside the window ring
 * early instead. A ring plays the stored ringtone for up to 30 seconds and shows an overlay dialog
 * whose close button stops the service. Timers, the player and the dialog all go through mHandler,
 * and the next weekly alarm is scheduled once per window, by the scheduled ring or by onDestroy.
 */
package com.talviren.sleepdetector.module.home.alarm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.module.home.detail.DateActivity;
import com.talviren.sleepdetector.utils.NetworkDetector;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.elrorel.fitsleepble.model.DataType;
import com.lannoria.bluetoochlib.BluetoothEntry;
import com.lannoria.bluetoochlib.bean.DevDataBean;
import com.lannoria.bluetoochlib.linstener.DevDataListener;
import com.lannoria.bluetoochlib.reciver.DataHeadType;
import com.talviren.sleepdetector.bleservice.BleDataParseManager;

import java.util.Calendar;

public class AlarmAlertService extends Service {
    private final String TAG = "AlarmAlert";

    /**
     * Settings.xml store shared with the alarm settings; the status is read again when each
     * message is delivered, so an alarm switched off meanwhile does not ring.
     */
    SharedPreferences preferences;

    private MediaPlayer mMediaPlayer;

    private AlarmManager alarmManager;

    private String ringUri;

    private StopAlarmBroadcastReceiver mStopAlarmBroadcastReceiver;

    private DataBroadcasReceiver mDataBroadcasReceiver;
    /**
     * Length of the current run of Type4D readings; DataBroadcasReceiver sets it back to 0 on any
     * other reading.
     */
    private int sleepCount = 0;
    /**需要重置闹钟**/
    private boolean needResetAlarm = false;

    /**
     * Window bounds in epoch millis; with the default 30 minutes, a start S gives an end of S +
     * 1,800,000.
     */
    private long clock_start_time = 0; //开始时间
    private long clock_end_time = 0; //截至时间

    /**
     * Set when the readings trigger a ring, so a longer run cannot ring a second time; only the
     * dialog's close button clears it.
     */
    private boolean is_tidong_ring = false;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        preferences = this.getSharedPreferences(Alarm.KEY_FILE_NAME, Context.MODE_PRIVATE);
        ringUri = UtilSharedPreference.getStringValue(this, Alarm.KEY_ALARM_RINGTONE);
        System.out.println("##path:qu" + ringUri);

        // Receivers are registered once per service instance and removed in onDestroy, while
        // onStartCommand may run many times in between.
        mDataBroadcasReceiver = new DataBroadcasReceiver();
        LocalBroadcastManager.getInstance(AlarmAlertService.this).registerReceiver(
                mDataBroadcasReceiver,
                new IntentFilter("com.elrorel.fitsleepble.ACTION_DETECT_DATA"));
        // The device's live frames come through BluetoothEntry; BleDataParseManager decodes them
        // into the ACTION_DETECT_DATA broadcast above.
        BluetoothEntry.getInstance(this).registerDataListener(TAG, new DevDataListener() {
            @Override
            public void onDataChange(DevDataBean devDataBean) {
                if (devDataBean.getHeadType() == DataHeadType.DATA_REAL) {
                    BleDataParseManager.getInstance().parseRealData(devDataBean.getDataStr(), AlarmAlertService.this);
                }
            }
        });

        // A global receiver, unlike the data one, so a plain sendBroadcast of ACTION_CLOSE_ALARM
        // reaches it.
        mStopAlarmBroadcastReceiver = new StopAlarmBroadcastReceiver();
        registerReceiver(mStopAlarmBroadcastReceiver, new IntentFilter(ACTION_CLOSE_ALARM));

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        try {
            // Restarted with no intent after its process was killed, the service takes the start
            // saved with the alarm, as AlarmReceiver does.
            clock_start_time = intent != null ? intent.getLongExtra("clock_start_time", 0)
                    : preferences.getLong(Alarm.KEY_ALARM_LAST_MILLIS, 0);
            // Overwrites the shared static advance time with the stored "during" value, so
            // resetAlarm later subtracts the same number of minutes. For example, a value of 20
            // gives an end 1,200,000 ms after the start.
            Alarm.VALUE_ADVANCE_TIME_IN_MINUTES = preferences.getInt("during", 30);
            clock_end_time = clock_start_time + Alarm.VALUE_ADVANCE_TIME_IN_MINUTES * 60 * 1000;
        }catch (Exception e){
        }
        restore();

        sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_DETECT_SWITCH"));

        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * commit is synchronous, so the OFF status is stored before resetAlarm broadcasts
     * ACTION_RESET_ALARM.
     */
    private void save(int alarmstatue) {
        SharedPreferences.Editor preferencesEditor = this.getSharedPreferences(Alarm.KEY_FILE_NAME, Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(Alarm.KEY_ALARM_STATUE, alarmstatue);
        preferencesEditor.commit();
    }

    /**
     * 保存最后闹钟启动时间
     * @param millis
     */
    private void saveLast(long millis){
        // Stores the start of the next window, the time the AlarmManager alarm in resetAlarm
        // fires.
        SharedPreferences.Editor preferencesEditor = this
                .getSharedPreferences(Alarm.KEY_FILE_NAME, Context.MODE_PRIVATE).edit();
        preferencesEditor.putLong(Alarm.KEY_ALARM_LAST_MILLIS, millis);
        preferencesEditor.commit();
    }


    /**
     * Schedules this window from the bounds set in onStartCommand. For example, an end 10 minutes
     * ahead posts SHOW_ALERT with a 600,000 ms delay, while an end already past rings at once and
     * schedules no connect.
     */
    private void restore() {
        int alarm_statue= preferences.getInt(Alarm.KEY_ALARM_STATUE, 0);
        // Marks an alarm in progress before anything is posted; alert, the close button and the
        // stop receiver clear the mark.
        getBleApplication().setOnAlarmStatus(true);
        // Any start commits this window to scheduling the next alarm once, either from alert or
        // from onDestroy.
        needResetAlarm = true;
        int hour = preferences.getInt(Alarm.KEY_ALARM_HOUR, 0);
        int min = preferences.getInt(Alarm.KEY_ALARM_MIN, 0);
        Log.i(TAG, "闹钟时间:hour=" + hour + ", min=" + min);

        long delayTime =  clock_end_time - Calendar.getInstance().getTimeInMillis();
        if (delayTime <= 0) {
            Log.i(TAG, "##############闹钟马上响起");
            mHandler.sendEmptyMessage(SHOW_ALERT);
        }else{
            Log.i(TAG, "##############闹钟延迟响起，延迟时间：" + delayTime);
            // Posted to mHandler, which owns the dialog and the player; cancelTimer removes it, also
            // the one of an earlier start of this service.
            mHandler.sendEmptyMessageDelayed(SHOW_ALERT, delayTime);
            final UserManager userManager = UserManager.getInstance(getApplicationContext());
            UserDto userDto = userManager.getUserDto();
            if (userDto != null) {
                mDeviceAddress = userDto.getDeviceId();
                // A 12-character id is split into colon-separated pairs, so 0123456789AB becomes
                // 01:23:45:67:89:AB; ids of any other length are used as stored.
                if(!TextUtils.isEmpty(mDeviceAddress) && mDeviceAddress.length() == 12){
                    mDeviceAddress = mDeviceAddress.substring(0,2)+":"+mDeviceAddress.substring(2,4)+":"+mDeviceAddress.substring(4,6)+":"+mDeviceAddress.substring(6,8)+":"+
                            mDeviceAddress.substring(8,10)+":"+mDeviceAddress.substring(10,12);
                    System.out.println("deviceid:" + mDeviceAddress);
                }
                // Runs at the window start, or at once when the start has passed, because a
                // negative delay counts as none. It connects only while the application reports a
                // connection state below 1.
                mHandler.postDelayed(mConnectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("##############闹钟快到了，去连接蓝牙");
                        if (getBleApplication().getConnectionState() < 1) {
                            System.out.println("shijiandaole");
                            BluetoothEntry.getInstance(AlarmAlertService.this).connectDevice(mDeviceAddress);
                        }
                    }
                }, clock_start_time - Calendar.getInstance().getTimeInMillis());
            }
        }
    }

    /**
     * what codes for mHandler: SHOW_ALERT is the end-of-window ring and TI_DONG the early ring
     * from the readings.
     */
    private final int SHOW_ALERT = 0;

    private final int TI_DONG = 1;

    private Runnable mConnectRunnable;

    private BleApplication getBleApplication(){
        return (BleApplication) getApplication();
    }

    /**
     * Built on the thread that creates the service, so the dialog and the MediaPlayer are used on
     * that thread only. Returning false passes the message on to the Handler's own empty
     * handleMessage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case SHOW_ALERT:
                    if (preferences.getInt(Alarm.KEY_ALARM_STATUE, 0) == Alarm.VALUE_ON) {
                        alert(true);
                    }
                    break;
                case TI_DONG:
                    if (preferences.getInt(Alarm.KEY_ALARM_STATUE, 0) == Alarm.VALUE_ON) {
                        is_tidong_ring = true;
                        alert(false);

                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Removes only the end-of-window ring and the connect task; a queued TI_DONG and the 30-second
     * stop task stay pending.
     */
    private void cancelTimer() {
        mHandler.removeMessages(SHOW_ALERT);
        if (mConnectRunnable != null) mHandler.removeCallbacks(mConnectRunnable);
    }

    private void finish(){
        cancelTimer();
        stopSelf();
        getBleApplication().setOnAlarmStatus(false);

        onDestroy();

    }

    /**
     * Does nothing when there is no player; after release the field is nulled, so later calls and
     * alert's restart find no player.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private AlertDialog mAlertDialog = null;
    /**
     * owns is true for the scheduled ring and false for the early one. Removing both message codes
     * first keeps one ring per window, because an early ring cancels the pending end-of-window
     * ring.
     */
    private void alert(boolean owns) {
        acquireWakeLock();
        mHandler.removeMessages(SHOW_ALERT);
        mHandler.removeMessages(TI_DONG);
        // The ringtone is read fresh, so a change made after onCreate is used; with none stored,
        // only the dialog appears.
        ringUri = UtilSharedPreference.getStringValue(this, Alarm.KEY_ALARM_RINGTONE);
        if(!TextUtils.isEmpty(ringUri)) {
            // Releases any earlier player first, so two players never loop at once.
            stop();
            try {
                // MediaPlayer.create returns null when the URI cannot be opened; the next call
                // then throws NullPointerException, which is caught below and leaves mMediaPlayer
                // null.
                mMediaPlayer = MediaPlayer.create(this, Uri.parse(ringUri));
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
                // Caps the looping sound at 30 seconds; the dialog stays open until it is closed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stop();
                    }
                }, 30 * 1000);
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | NullPointerException e) {
                e.printStackTrace();
            }
            // On a playback error the player is released and the field cleared, so stop() does not
            // touch it again.
            if (mMediaPlayer != null) mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mMediaPlayer = null;
                    return true;
                }
            });
        }
        showClockAlert();
        // Only the scheduled ring reschedules here. After an early ring needResetAlarm stays true,
        // and onDestroy schedules the next alarm instead.
        if(owns){
            if (needResetAlarm) {
                resetAlarm();
            }
            getBleApplication().setOnAlarmStatus(false);
        }


    }


    /**
     * Replaces any open dialog. The overlay type needs overlay permission on API 26 and above, and
     * TYPE_TOAST is used below that. If show throws, the exception is swallowed and the ringtone
     * plays with no dialog.
     */
    private void showClockAlert() {
        try {
            dismissAlert();
            mAlertDialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.clock_ring))
                    .setMessage(getResources().getString(R.string.to_wake_up))
                    .setPositiveButton(getResources().getString(R.string.close_clock),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears is_tidong_ring so the next window can ring early
                                    // again, then stops the service through finish.
                                    stop();
                                    is_tidong_ring = false;
                                    getBleApplication().setOnAlarmStatus(false);
                                    finish();

                                }
                            }).create();
            // Neither back nor a tap outside closes the dialog, so its button is the only way for
            // the user to dismiss it.
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setCancelable(false);
            if (Build.VERSION.SDK_INT >= 26) {
                mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            }
            mAlertDialog.show();
        }catch (Exception e){

        }
    }

    private void dismissAlert() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Opens DateActivity in a new task when a network is detected; otherwise netAlertDialog asks
     * first.
     */
    private void gotoDate() {
        if (NetworkDetector.detect(this)) {
            Intent intent = new Intent(this, DateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            netAlertDialog(this);
        }
    }

    private void netAlertDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Yes opens DateActivity anyway, and No only closes the dialog.
        builder.setMessage("当前没有可用的网络，请打开网络以查看日报告！是否继续？")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(AlarmAlertService.this, DateActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, null);


        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Schedules the next weekly window from the stored days, which are compared as
     * Calendar.DAY_OF_WEEK numbers (Sunday 1 to Saturday 7). For example, days 2,4,6 at 07:00 on
     * day 4 pick 6, add 2 days and set 06:30 with 30 advance minutes. On day 6 no entry is
     * greater, so the date moves 7 - 6 + 2 = 3 days ahead.
     */
    private void resetAlarm() {
        // Cleared first, so onDestroy does not schedule again after alert has already done so.
        needResetAlarm = false;
        int alarm_statue= preferences.getInt(Alarm.KEY_ALARM_STATUE, 0);
        String weeks_string = preferences.getString(Alarm.KEY_ALARM_WEEK, null);
        String[] swss = null;
        if (weeks_string != null && !TextUtils.isEmpty(weeks_string)) {
            swss = weeks_string.split(",");
        }
        if (alarm_statue == Alarm.VALUE_ON && swss != null && swss.length > 0 ) {
            int hour = preferences.getInt(Alarm.KEY_ALARM_HOUR, 0);
            int min = preferences.getInt(Alarm.KEY_ALARM_MIN, 0);
            Calendar calendar = Calendar.getInstance();
            int week_cur = calendar.get(Calendar.DAY_OF_WEEK);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            boolean isOk = false;
            // Takes the first entry, in stored order, strictly after today, so today's own day is
            // never chosen; entries that fail to parse are skipped.
            for(String sw : swss){
                try {
                    int week = Integer.valueOf(sw);
                    if(week > week_cur){
                        calendar.add(Calendar.DATE, week - week_cur);
                        isOk = true;
                        break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (!isOk) {
                try {
                    // Wraps to the first stored entry in the following week; if that entry fails
                    // to parse, the date stays today.
                    calendar.add(Calendar.DATE, 7 - week_cur + Integer.valueOf(swss[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The alarm fires at the window start, which is the advance minutes before the set
            // time, and saveLast stores that same start.
            calendar.add(Calendar.MINUTE, -Alarm.VALUE_ADVANCE_TIME_IN_MINUTES);
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(this, AlarmReceiver.class);
            // Request code 0 and the same intent match any earlier pending alarm, so setExact
            // replaces that alarm instead of adding another.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
            saveLast(calendar.getTimeInMillis());
        }else{
            // With no stored days the alarm is one-off, so it is switched off and
            // ACTION_RESET_ALARM is announced. With days stored but the status off, nothing
            // changes.
            if(swss == null || weeks_string.length() == 0){
                save(Alarm.VALUE_OFF);
                sendBroadcast(new Intent(ACTION_RESET_ALARM));
            }
        }
    }



    /**
     * Stops everything at once; needResetAlarm is cleared first, so the onDestroy that follows
     * schedules no next alarm.
     */
    private class StopAlarmBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CLOSE_ALARM.equals(intent.getAction())) {
                Log.w(TAG, "连接断开，闹钟已停止");
                needResetAlarm = false;
                getBleApplication().setOnAlarmStatus(false);
                mHandler.removeMessages(SHOW_ALERT);
                stop();
                dismissAlert();
                finish();
            }
        }
    }

    /**
     * Registered with LocalBroadcastManager, so it receives only broadcasts sent within this
     * process.
     */
    private class DataBroadcasReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.elrorel.fitsleepble.ACTION_DETECT_DATA".equals(intent.getAction())){
                DataType type = (DataType)intent.getSerializableExtra("com.elrorel.fitsleepble.EXTRAS_DETECT_DATA_TYPE");
                int a = intent.getIntExtra("com.elrorel.fitsleepble.EXTRAS_DETECT_DATA_A", 0);
                // Counts consecutive Type4D readings from clock_start_time on; any other reading
                // resets the run. The early
                // ring fires only when the count reaches exactly 3, and not again while
                // is_tidong_ring is set.
                if(type == DataType.Type4D && clock_start_time <= Calendar.getInstance().getTimeInMillis()){
                    sleepCount ++;
                    if(sleepCount == 3) {
                        if (clock_start_time <= Calendar.getInstance().getTimeInMillis() && !is_tidong_ring) {
                            mHandler.sendEmptyMessage(TI_DONG);
                        }
                    }
                }else{
                    sleepCount = 0;
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
        releaseWakeLock();
        if(mDataBroadcasReceiver != null){
            LocalBroadcastManager.getInstance(AlarmAlertService.this).unregisterReceiver(mDataBroadcasReceiver);
            BluetoothEntry.getInstance(this).unregisterDataListener(TAG);
            mDataBroadcasReceiver = null;
        }
        if (mStopAlarmBroadcastReceiver != null) {
            unregisterReceiver(mStopAlarmBroadcastReceiver);
            mStopAlarmBroadcastReceiver = null;
        }
        if(needResetAlarm) {
            resetAlarm();
        }
    }

    /**
     * Wakes the screen with a bright wake lock that is not reference-counted and disables the
     * keyguard; it replaces the wakeLock field that releaseWakeLock frees.
     */
    synchronized private void wakeAndUnlock() {
        long start = System.currentTimeMillis();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard();
    }
    /**** 屏幕亮屏 *****/
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Handled by StopAlarmBroadcastReceiver, which stops the ring and the service.
     */
    public static final String ACTION_CLOSE_ALARM = "com.talviren.sleepdetector.ACTION_CLOSE_ALARM";
    /**
     * Broadcast by resetAlarm after it switches off a one-off alarm.
     */
    public static final String ACTION_RESET_ALARM = "com.talviren.sleepdetector.ACTION_RESET_ALARM";

    /**
     * Set in restore from the user's stored device id and read by the connect task.
     */
    private String mDeviceAddress = null;
    /**
     * Creates and acquires the lock only while none exists. With no timeout it is held until
     * releaseWakeLock in onDestroy, and ON_AFTER_RELEASE keeps the screen on briefly after
     * release.
     */
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
            if (null != wakeLock) {
                Log.i(TAG, "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    /**
     * Nulls the field only when the lock was held, so a later alert then creates a fresh lock.
     */
    private void releaseWakeLock() {
        if (null != wakeLock && wakeLock.isHeld()) {
            Log.i(TAG, "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

}
