/*
 * Lets the user pick a wake-up time on two wheels and an advance window on a seek bar, then
 * schedules an exact broadcast to AlarmReceiver at the window's start and starts AlarmAlertService
 * with that start time. Shared preferences in "Settings.xml" carry the chosen hour, minute,
 * advance minutes, start millis and an on/off status, which onResume reads to show either the
 * start or the stop controls. Starting needs a connected device: if none is connected, Bluetooth
 * is enabled, a flag is set, and a later connection-state broadcast calls setStart, while a
 * disconnect during an active alarm runs the stop path. A dialog lists internal audio files to
 * preview and to store the ringtone path.
 */
package com.talviren.sleepdetector.module.home.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.module.settings.EquipmentSearchActivity;
import com.talviren.sleepdetector.utils.AppAutoInstall;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.talviren.sleepdetector.view.AlertView;
import com.talviren.sleepdetector.view.OnItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 闹钟设置
 */
public class AlarmClockActivity extends ActivityBase implements SeekBar.OnSeekBarChangeListener{

    private final String TAG = "AlarmStartActivity";

    /**
     * Obtained in onCreate before any start is possible; setStart schedules on it.
     */
    private AlarmManager alarmManager = null;
    /**
     * Registered in onCreate for the reset action and unregistered in onDestroy; on receive it
     * only re-runs onResume to resync the controls with the stored status.
     */
    private ResetAlarmBroadcastReceiver mResetAlarmBroadcastReceiver = null;

    @BindView(R.id.backButton)
    ImageButton backButton;
    @BindView(R.id.startButton)
    Button startButton;
    @BindView(R.id.stopButton)
    Button stopButton;
    @BindView(R.id.hourWheelVerticalView)
    WheelVerticalView hourWheelVerticalView;
    @BindView(R.id.minsWheelVerticalView)
    WheelVerticalView minsWheelVerticalView;
    @BindView(R.id.wheelHourTv)
    TextView wheelHourTv;
    @BindView(R.id.wheelMinTv)
    TextView wheelMinTv;
    @BindView(R.id.iv_music)
    ImageView iv_music;
    @BindView(R.id.timeRangeTv)
    TextView mTimeRangeTv;

    /**
     * Latest wheel values written by the wheel change listener; setShowTime reads them to build
     * the displayed range, while setStart reads the wheels directly.
     */
    private int hour = 0, mins = 0;
    /**
     * Path tapped last in the ringtone dialog; it stays set across dialog openings, and null means
     * nothing has been tapped since the activity was created.
     */
    private String path = null;
    /**
     * Stored ringtone path read once in onCreate; initBellsList uses it to decide whether to store
     * a default.
     */
    private String ringUri = "";

    private Dialog mWeekDialog = null;
    private StateBroadcastReceiver mStateBroadcastReceiver = null;
    /**
     * Message code for the connection failure alert; any message other than ButtonAlarm takes the
     * alert branch of mHandler.
     */
    private final int SHOW_CONNECTION_FAILED = 0;
    private final int WAITING_CONNECTION_PERIOD = 10000;
    /**
     * What equal to ButtonAlarm disconnects the BLE link; any other value shows the connection
     * failure alert.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == ButtonAlarm) {
                getApp().getIBle().disconnect();
            }else {
                showConnectionAlert();
            }
            return false;
        }
    });
    private AlertDialog mAlertDialog = null;
    private String mDeviceAddress = null;
    private SeekBar sb_seek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.activity_home_alarm_clock);

        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Order matters: initWidget binds the views and creates the bells list, which
        // initBellsList and restore both need.
        initWidget();

        //获取闹钟铃声音乐存储路径，如果没有设置就直接为空
        ringUri = UtilSharedPreference.getStringValue(this, "com.talviren.sleepdetector.KEY_ALARM_RINGTONE");
        // Fills the ringtone list and stores the first entry when no ringtone has been stored yet.
        initBellsList();
        //恢复上次闹钟时设定的时间
        restore();
        // Both receivers stay registered until onDestroy, so broadcasts arrive even while the
        // activity is stopped.
        registerStateReceiver();
        mResetAlarmBroadcastReceiver = new ResetAlarmBroadcastReceiver();
        registerReceiver(mResetAlarmBroadcastReceiver, new IntentFilter("com.talviren.sleepdetector.ACTION_RESET_ALARM"));
    }

    //初始化控件
    private void initWidget(){
        ButterKnife.bind(this);
        sb_seek = (SeekBar) findViewById(R.id.sb_seek);
        // The seek bar progress is the advance in minutes, 0 to 60; this cap keeps setShowTime's
        // single hour borrow sufficient.
        sb_seek.setMax(60);
        sb_seek.setOnSeekBarChangeListener(this);

        bells = new ArrayList<Map<String, Object>>();

        // The hour wheel shows 0..23 and the minute wheel 0..59 as two-digit text, so an item
        // index equals the hour or minute value, which setStart relies on.
        NumericWheelAdapter adapterHour = new NumericWheelAdapter(this, 0, 23, "%02d");
        adapterHour.setTextSize(40);
        adapterHour.setTextColor(getResources().getColor(R.color.White));
        hourWheelVerticalView.setViewAdapter(adapterHour);
        hourWheelVerticalView.setCyclic(true);

        NumericWheelAdapter adapterMins = new NumericWheelAdapter(this, 0, 59, "%02d");
        adapterMins.setTextSize(40);
        adapterMins.setTextColor(getResources().getColor(R.color.White));
        minsWheelVerticalView.setViewAdapter(adapterMins);
        minsWheelVerticalView.setCyclic(true);
        minsWheelVerticalView.setSelectorPaintCoeff(0);

        // Tapping an item scrolls that wheel to it with animation.
        OnWheelClickedListener clicklistener = new OnWheelClickedListener() {
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        hourWheelVerticalView.addClickingListener(clicklistener);
        minsWheelVerticalView.addClickingListener(clicklistener);

        // Both wheels share one listener: it reads both current items into the fields, updates
        // only the text of the wheel that moved, then refreshes the range text.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

                hour = hourWheelVerticalView.getCurrentItem();
                mins = minsWheelVerticalView.getCurrentItem();
                if(wheel == minsWheelVerticalView)
                    wheelMinTv.setText(mins < 10 ? "0" + mins : mins + "");
                else
                    wheelHourTv.setText(hour < 10 ? "0" + hour : hour + "");
                setShowTime();
            }
        };
        hourWheelVerticalView.addChangingListener(listener);
        minsWheelVerticalView.addChangingListener(listener);



    }


    //初始化铃声的集合
    private void initBellsList(){
        // Queries every row of the internal audio store, keeping each row's title as "name" and
        // file path as "path"; with a null cursor the list stays empty.
        Cursor query = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null,
                null);
        if (query != null) {
            while (query.moveToNext()) {
                @SuppressLint("Range") String title = query.getString(query
                        .getColumnIndex(MediaStore.Audio.Media.TITLE));
                @SuppressLint("Range") String data = query.getString(query
                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", title);
                map.put("path", data);
                bells.add(map);
            }
            query.close();
        }
        // With no stored ringtone, the first sound found is stored, so a ringtone exists before
        // the user ever opens the dialog.
        if(TextUtils.isEmpty(ringUri) && bells.size() > 0){
            UtilSharedPreference.saveString(this, "com.talviren.sleepdetector.KEY_ALARM_RINGTONE", bells.get(0).get("path").toString());
        }
    }

    /**
     * 显示提前时间到设定时间之间的闹钟时间
     */
    private void setShowTime(){
        // Builds the text "start - end", where start is the wheel time minus the advance. Example:
        // wheels 00:10 with a 30 minute advance give mins -20, so hour becomes -1 then 23 and mins
        // 40, showing "23:40 - 00:10". One borrow is enough because the advance is at most 60.
        int hour = this.hour;
        int mins = this.mins - Alarm.VALUE_ADVANCE_TIME_IN_MINUTES;
        if(mins < 0){
            hour -= 1;
            if(hour < 0)
                hour += 24;
            mins += 60;
        }

        String setHour = hour < 10 ? "0" + hour : hour + "";
        String setMin = mins < 10 ? "0" + mins : mins + "";

        // The end part comes from the wheel text views rather than the fields, falling back to
        // "00" when a view is empty.
        mTimeRangeTv.setText(new StringBuilder().append(setHour).append(":").append(setMin)
                .append(" - ")
                .append(TextUtils.isEmpty(wheelHourTv.getText()) ? "00" : wheelHourTv.getText())
                .append(":")
                .append(TextUtils.isEmpty(wheelMinTv.getText()) ? "00" : wheelMinTv.getText()).toString());
    }

    @OnClick(R.id.backButton)
    void backButton(){
        finishActivity();
    }

    @OnClick(R.id.startButton)
    void startButton(){

        String deviceBrand = Build.BRAND;//手机厂商
        Logger.e("#######", deviceBrand);
        // Only for one device brand, a floating-window permission is checked first; without it a
        // dialog offers the permission screen and the alarm is not started on this tap.
        if("Xiaomi".equals(deviceBrand))
            if (AppAutoInstall.isMiuiFloatWindowOpAllowed(this)) {
                Logger.e("#########", "已经有了权限");
                checkStatus();
            } else {
                //弹窗让用户授权
                new AlertView(getString(android.R.string.dialog_alert_title), getString(R.string.miui_permission), getString(R.string.cancel_img), new String[]{getString(R.string.confirm)}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 opens the permission screen; any other choice just closes the
                        // dialog.
                        if(position == 0){
                            AppAutoInstall.openMiuiPermissionActivity(AlarmClockActivity.this);
                        }
                    }
                }).setCancelable(false).show();
            }
        else
            checkStatus();

    }

    private void checkStatus(){
        // A logged-in user without a bound device id gets the bind prompt and nothing is
        // scheduled; users who are not logged in skip this check.
        if (UserManager.getInstance(getApplicationContext()).isLogined()) {
            if (TextUtils.isEmpty(UserManager.getInstance(getApplicationContext()).getUserDto().getDeviceId())) {
                showUnbindAlert();
                return;
            }
        }

        // Connection state 1 or higher counts as connected, matching the check in
        // StateBroadcastReceiver.
        if (getApp().getConnectionState() >= 1){
            setStart();
        }else {
            Log.d(TAG, "未连接设备，等待连接");
            // Turns Bluetooth on if it is off, then flags the wait so the next connected broadcast
            // calls setStart; the failure alert message is queued at once, and a connection
            // removes it only if it is still queued.
            if(getApp().getIBle() != null && !getApp().getBluetoothAdapter().isEnabled()) {
                getApp().getBluetoothAdapter().enable();
            }
            waitingForConnection = true;
            mHandler.sendEmptyMessage(SHOW_CONNECTION_FAILED);
        }
    }

    /** Set when start is pressed while the device is not connected; the next connection starts the alarm. */
    private boolean waitingForConnection;


    //闹钟设置
    private void setStart(){
        // Reads the wheels directly rather than the fields, so it works when called from the
        // receiver without any wheel change.
        int hour = hourWheelVerticalView.getCurrentItem();
        int mins = minsWheelVerticalView.getCurrentItem();

        Calendar calendar = Calendar.getInstance();
        long currentCalendarTime = calendar.getTimeInMillis();

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, mins);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // A target at or before now moves to the next day, then the advance is subtracted to get
        // the window start. Example: at 22:00 with 07:30 and a 30 minute advance, the start is
        // 07:00 tomorrow; at 07:10 with the same settings it is 07:00 today, already past.
        if(calendar.getTimeInMillis() <= currentCalendarTime){
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.add(Calendar.MINUTE, - Alarm.VALUE_ADVANCE_TIME_IN_MINUTES);
        //启动闹钟
        Intent intent = new Intent(this, AlarmReceiver.class);
        // Request code 0 with an AlarmReceiver intent and no extras; stopButton builds an
        // identical PendingIntent so AlarmManager.cancel matches this one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        // Stores the wheel time, the computed start millis and the advance, and sets status 1 so
        // onResume and the receivers treat the alarm as on.
        save(hour, mins, calendar.getTimeInMillis(), Alarm.VALUE_ADVANCE_TIME_IN_MINUTES);

        Intent clockIntent = new Intent(this, AlarmAlertService.class);
        // The service gets the start millis as an extra and is started whether or not the start is
        // already past.
        clockIntent.putExtra("clock_start_time", calendar.getTimeInMillis());
        startService(clockIntent);
        // When the start is already past, only the service is started and nothing is queued with
        // AlarmManager. Otherwise the alarm goes off exactly at the start time.
        if(calendar.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis()){
            Log.i(TAG, "the time is up,start the alarm...");
        }else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        // Mirrors onResume's status 1 branch: wheels and seek bar are locked and the stop button
        // replaces start.
        hourWheelVerticalView.setVisibility(View.INVISIBLE);
        minsWheelVerticalView.setVisibility(View.INVISIBLE);
        hourWheelVerticalView.setEnabled(false);
        minsWheelVerticalView.setEnabled(false);
        startButton.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        sb_seek.setEnabled(false);

        showSetStartAlert();
    }

    /**
     * Writes the full alarm record; the "during" key holds the advance minutes, which restore
     * reads back with 30 as the default.
     */
    private void save(int hour, int mins, long clockTime, int time) {
        SharedPreferences shared = getSharedPreferences("Settings.xml", MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putInt("com.talviren.sleepdetector.KEY_ALARM_HOUR", hour);
        editor.putInt("com.talviren.sleepdetector.KEY_ALARM_MIN", mins);
        editor.putInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 1);
        editor.putLong("com.talviren.sleepdetector.KEY_ALARM_LAST_MILLIS", clockTime);
        editor.putInt("during",time);
        // The alarm repeats every day: every day of the week is stored for the service, which
        // sets the next day's alarm after each ring.
        editor.putString("com.talviren.sleepdetector.KEY_ALARM_WEEK", "1,2,3,4,5,6,7");
        // commit writes synchronously, so the new status is stored before the method returns.
        editor.commit();
    }
    /**
     * Changes only the status flag; stopButton passes 0 and leaves the stored time and advance for
     * restore.
     */
    private void save(int flag) {
        SharedPreferences shared = getSharedPreferences("Settings.xml", MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", flag);
        editor.commit();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Drops any pending disconnect message when the screen comes back.
        mHandler.removeMessages(ButtonAlarm);
        SharedPreferences shared = getSharedPreferences("Settings.xml", MODE_PRIVATE);
        // Status 1 means an alarm is set; 0 or a missing key shows the editable controls. The
        // receivers also call this method to resync the views.
        int statue = shared.getInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 0);
        if (statue == 1) {
            sb_seek.setEnabled(false);
            hourWheelVerticalView.setVisibility(View.INVISIBLE);
            minsWheelVerticalView.setVisibility(View.INVISIBLE);
            hourWheelVerticalView.setEnabled(false);
            minsWheelVerticalView.setEnabled(false);
            startButton.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.VISIBLE);
        } else {
            hourWheelVerticalView.setVisibility(View.VISIBLE);
            minsWheelVerticalView.setVisibility(View.VISIBLE);
            hourWheelVerticalView.setEnabled(true);
            minsWheelVerticalView.setEnabled(true);
            sb_seek.setEnabled(true);
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.INVISIBLE);
        }
    }

    //恢复上次设定的闹钟时间
    private void restore() {
        SharedPreferences shared = getSharedPreferences("Settings.xml", MODE_PRIVATE);
        // Missing keys give 00:00 and a 30 minute advance. The advance is written to the static
        // field before the seek bar is set, so the shared value is right even if setProgress fires
        // no change.
        int hour = shared.getInt("com.talviren.sleepdetector.KEY_ALARM_HOUR", 0);
        int min = shared.getInt("com.talviren.sleepdetector.KEY_ALARM_MIN", 0);
        int advanceTime = shared.getInt("during",30);
        Alarm.VALUE_ADVANCE_TIME_IN_MINUTES = advanceTime;
        hourWheelVerticalView.setCurrentItem(hour);
        minsWheelVerticalView.setCurrentItem(min);
        sb_seek.setProgress(Alarm.VALUE_ADVANCE_TIME_IN_MINUTES);
        wheelMinTv.setText(min < 10 ? "0" + min : min + "");
        wheelHourTv.setText(hour < 10 ? "0" + hour : hour + "");
    }

    @OnClick(R.id.stopButton)
    void stopButton(){
        // Cancels the scheduled broadcast, unlocks the controls, clears the stored status and
        // broadcasts the close action; it also runs when the device disconnects while the alarm is
        // on.
        sb_seek.setEnabled(true);
        dismissAlert();
        Intent intent= new Intent(this,AlarmReceiver.class);
        PendingIntent pi=PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am=(AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pi);
        hourWheelVerticalView.setVisibility(View.VISIBLE);
        minsWheelVerticalView.setVisibility(View.VISIBLE);
        hourWheelVerticalView.setEnabled(true);
        minsWheelVerticalView.setEnabled(true);
        startButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.INVISIBLE);
        save(0);
        // Sent as an implicit broadcast with the close action, reaching any receiver registered
        // for it.
        Intent it = new Intent("com.talviren.sleepdetector.ACTION_CLOSE_ALARM");
        sendBroadcast(it);
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers registered in onCreate, then closes the day dialog and any
        // held alert.
        super.onDestroy();
        unregisterStateReceiver();
        if(mResetAlarmBroadcastReceiver != null) {
            unregisterReceiver(mResetAlarmBroadcastReceiver);
            mResetAlarmBroadcastReceiver = null;
        }
        if(null != mWeekDialog && mWeekDialog.isShowing()) {
            mWeekDialog.dismiss();
        }
        dismissAlert();
    }


    /**
     * ringstone
     */
    private MusicAdapter bellAdapter;
    /**
     * Entries from initBellsList, each a map with "name" and "path"; the adapter and the dialog
     * index into it by list position.
     */
    private List<Map<String, Object>> bells;
    /**
     * At most one preview player exists; resetPlayer stops and releases it before another starts
     * or the dialog closes.
     */
    private MediaPlayer player;
    @OnClick(R.id.iv_music)
    void setRingstone(){
        //弹出pop提示框
        selectBell(this).show();
    }

    /**
     * Builds a fresh dialog and adapter on every call; the list area's height is the display
     * height divided by 1.2, e.g. 1600 pixels on a 1920 pixel display.
     */
    public Dialog selectBell(Context ctx) {
        final Dialog dialog = new Dialog(ctx, R.style.noBackgroundDialog);
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_select_bell, null);

        ListView ll_bell = (ListView) view.findViewById(R.id.ll_bell);
        Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
        Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);

        //参数设置
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        int height = getWindowManager().getDefaultDisplay().getHeight();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (height / 1.2)));

        //获取之前设置的
        String url = UtilSharedPreference.getStringValue(this, "com.talviren.sleepdetector.KEY_ALARM_RINGTONE");
        bellAdapter = new MusicAdapter(bells, this);
        if (bellAdapter != null) {
            ll_bell.setAdapter(bellAdapter);
            bellAdapter.selectUrl(url);
        }

        //点击试听并选中铃声
        ll_bell.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //播放为选中得到铃声
                playMusic(bells.get(position).get("path").toString(), ctx);
                //选中状态
                path = bells.get(position).get("path").toString();
                bellAdapter.selectUrl(path);

            }
        });
        //确定
        bt_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the preview before closing either way. If a row was tapped, in this or an
                // earlier opening, its path is stored.
                resetPlayer();
                dialog.dismiss();
                // With nothing picked and nothing stored, confirm stores the first sound. Cancel
                // leaves the stored ringtone as it is.
                if (path != null) {
                    UtilSharedPreference.saveString(ctx, "com.talviren.sleepdetector.KEY_ALARM_RINGTONE", path);
                } else {
                    if (TextUtils.isEmpty(url) && bells.size() > 0) {
                        UtilSharedPreference.saveString(ctx, "com.talviren.sleepdetector.KEY_ALARM_RINGTONE", bells.get(0).get("path").toString());
                    }
                }

            }
        });
        //取消
        bt_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetPlayer();
                dialog.dismiss();
            }
        });
        //返回
        return dialog;
    }

    //adapter
    class MusicAdapter extends BaseAdapter {
        /**
         * Holds the same list as bells, so rows follow its order.
         */
        private List<Map<String, Object>> lists;
        private Context mContext;
        /**
         * Path of the checked row; selectUrl sets it and redraws, and getView checks each row
         * whose path equals it.
         */
        private String url;

        MusicAdapter(List<Map<String, Object>> lists, Context mContext) {
            this.lists = lists;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // A null or empty list both give zero rows.
            if (lists != null && lists.size() > 0)
                return lists.size();
            else
                return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        public void selectUrl(String url) {
            this.url = url;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Reuses recycled rows through the Holder tag, inflating only when no view is passed
            // in; the check state is set on every bind so a recycled row never keeps a stale mark.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.bell_item, null);
                holder = new Holder();
                convertView.setTag(holder);
                holder.tv_music = convertView.findViewById(R.id.tv_music);
                holder.rb_check = convertView.findViewById(R.id.rb_check);
                holder.ll_item = convertView.findViewById(R.id.ll_item);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_music.setText(lists.get(position).get("name").toString());
            if (lists.get(position).get("path").toString().equals(url)) {
                holder.rb_check.setChecked(true);
            } else {
                holder.rb_check.setChecked(false);
            }
            return convertView;
        }

        class Holder {
            TextView tv_music;
            CheckBox rb_check;
            RelativeLayout ll_item;
        }
    }

    /**
     * 播放音乐
     */
    private void playMusic(String path, Context context) {
        resetPlayer();
        // Any previous player is released first; create returns null when the source can't be
        // prepared, and then nothing plays.
        player = MediaPlayer.create(context, Uri.parse(path));
        if (player == null) {
            return;
        }
        player.setLooping(false);
        player.start();
    }

    /**
     * 重置音乐播放器
     */
    private void resetPlayer() {
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * 注册设备的连接状态
     */
    private void registerStateReceiver() {
        mStateBroadcastReceiver = new StateBroadcastReceiver();
        // Listens for the app's connection-state action; each broadcast carries the state as an
        // int extra.
        registerReceiver(mStateBroadcastReceiver, new IntentFilter("com.talviren.sleepdetector.ACTION_CONNECTION_STATE"));

    }

    /**
     * 取消注册设备的连接状态
     */
    private void unregisterStateReceiver(){
        if(mStateBroadcastReceiver != null){
            unregisterReceiver(mStateBroadcastReceiver);
            mStateBroadcastReceiver = null;
        }
    }


    /**
     * 蓝牙连接状态
     */
    private class StateBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.talviren.sleepdetector.ACTION_CONNECTION_STATE".equals(action)){
                // A missing extra reads as 0, which is treated as disconnected.
                int state = intent.getIntExtra("com.talviren.sleepdetector.EXTRAS_CONNECTION_STATE", 0);
                Log.i(TAG, "current state=" + state);

                // A connected broadcast schedules the alarm from the current wheel values only
                // while start is waiting for a connection.
                if(state >= 1) {
                    mHandler.removeMessages(SHOW_CONNECTION_FAILED);
                    if (waitingForConnection) {
                        waitingForConnection = false;
                        setStart();
                    }
                } else {
                    // On disconnect, an alarm that is on (status 1) is stopped through stopButton,
                    // which cancels it and clears the status.
                    SharedPreferences shared = getSharedPreferences("Settings.xml", MODE_PRIVATE);
                    int statue = shared.getInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 0);
                    if (statue == 1) {
                        stopButton();
                    }
                }
                // Runs for every state change so the controls match the stored status.
                onResume();
            }
        }

    }

    /**
     * 连接未成功,提示对话框
     */
    private void showConnectionAlert(){
        // Clears any held alert dialog first; the single confirm button only closes the alert.
        dismissAlert();
        new AlertView(getString(android.R.string.dialog_alert_title), getString(R.string.try_clock), null, new String[]{getString(R.string.confirm)}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
            }
        }).show();
    }

    /**
     * 注意事项提示
     */
    private void showSetStartAlert(){
        // Shown after each successful setStart, with a single confirm button that only closes it.
        dismissAlert();
        new AlertView(getString(android.R.string.dialog_alert_title),  getString(R.string.clock_tips), null, new String[]{getString(R.string.confirm)}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o,int position) {

            }
        }).show();
    }

    /**
     * 未绑定设备,提示对话框
     */
    private void showUnbindAlert(){
        dismissAlert();
        // Position 0 opens device search with no transition animation; setCancelable(false) keeps
        // the alert from being dismissed by cancel.
        new AlertView(getString(android.R.string.dialog_alert_title), getString(R.string.device_bind_tip), getString(R.string.cancel_img), new String[]{getString(R.string.confirm)}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o,int position) {
                if(position == 0){
                    startActivity(new Intent(AlarmClockActivity.this, EquipmentSearchActivity.class));
                    overridePendingTransition(0, 0);
                }
            }
        }).setCancelable(false).show();
    }

    private void dismissAlert(){
        // Dismisses and drops the held alert dialog if one exists; a second call then does
        // nothing.
        if(mAlertDialog != null){
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Message code that mHandler turns into a BLE disconnect; onResume removes any pending ones.
     */
    public static final int ButtonAlarm = 1;
    @Override
    protected void onStop() {
        super.onStop();
        if(UserManager.getInstance(getApplicationContext()).getUserDto() == null) {

        }
    }

    private class ResetAlarmBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only re-runs onResume so the controls follow the stored status when the reset action
            // arrives.
            if("com.talviren.sleepdetector.ACTION_RESET_ALARM".equals(action)){
                onResume();
            }
        }
    }
    /**
     * 进度改变时触发
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek bar progress is the advance in minutes and goes straight into the static field that
        // setStart and setShowTime read, including when restore sets the progress.
        Alarm.VALUE_ADVANCE_TIME_IN_MINUTES = progress;
        setShowTime();
    }

    /**
     * 开始拖动时触发
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 停止拖动时触发
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
