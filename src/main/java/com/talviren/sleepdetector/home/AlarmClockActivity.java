/*
 * Lets the user pick an alarm time on hour and minute wheels, choose how many minutes earlier the
 * start time falls, pick a ringtone, and start or stop the alarm. onCreate binds the views, loads
 * ringtones and saved settings from the Settings.xml preferences, and registers two broadcast
 * receivers. The start button goes through a brand and permission check, then a device and
 * connection check, before startAlarm schedules an AlarmReceiver broadcast and starts
 * AlarmAlertService. The advance time lives in the static AlarmConfig.advanceMinutes, which the
 * seek bar and the time-range label share. The saved status key (1 running, 0 stopped) decides in
 * onResume whether the wheels or the stop button are shown.
 */
package com.talviren.sleepdetector.home;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import antistatic.spinnerwheel.q;
import antistatic.spinnerwheel.a.c;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.httplib.manager.UserManager;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.talviren.sleepdetector.util.LogUtil;
import com.talviren.sleepdetector.util.PermissionUtil;
import com.talviren.sleepdetector.util.PreferenceUtil;
import com.talviren.sleepdetector.view.DialogType;
import com.talviren.sleepdetector.view.MessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmClockActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener{
	@Bind(R.id.iv_music) ImageView iv_music;
	@Bind(R.id.alarmclock_minwheel_verticalview) q minsWheelVerticalView;
	@Bind(R.id.alarmclock_hourwheel_verticalview) q hourWheelVerticalView;
	@Bind(R.id.alarmclock_back) ImageButton backButton;
	@Bind(R.id.alarmclock_wheel_hour) TextView wheelHourTv;
	@Bind(R.id.alarmclock_wheel_min) TextView wheelMinTv;
	@Bind(R.id.alarmclock_label) TextView mTimeRangeTv;
	@Bind(R.id.alarmclock_start) Button startButton;
	@Bind(R.id.alarmclock_stop) Button stopButton;
	private final String logTag = "AlarmStartActivity";
	private android.app.AlarmManager alarmManager = null;
	private ResetAlarmReceiver resetReceiver = null;
	/**
	 * Package-private. updateTimeRange reads them as the alarm hour and minute before subtracting
	 * the advance minutes.
	 */
	int startHour = 0;
	int startMin = 0;
	String selectedRingtone = null;
	/**
	 * Holds at most one player, because playRingtone releases the previous one through
	 * stopRingtone before it creates the next.
	 */
	private MediaPlayer ringtonePlayer;
	/**
	 * The stored ringtone path, read once in onCreate. loadRingtones only checks it for emptiness
	 * and does not update it after writing a default.
	 */
	private String ringtonePath = "";
	/**
	 * The latest dialog from createRingtoneDialog, kept so onDestroy can dismiss it if it is still
	 * showing.
	 */
	private Dialog ringtoneDialog = null;
	/**
	 * Rows of the ringtone picker, each a map with "name" and "path" keys. loadRingtones fills it
	 * once in onCreate, and RingtoneAdapter receives the same list.
	 */
	List<Map<String, Object>> ringtoneList;
	RingtoneAdapter ringtoneAdapter;
	private SeekBar durationBar;
	private ConnectionStateReceiver connectionReceiver = null;
	private final int initialHour = 0;
	private final int timeoutMillis = 10000;
	/**
	 * UiMessageCallback handles the messages. checkDeviceAndStart sends 0 while no connection is
	 * up, and onResume removes any pending 1.
	 */
	Handler uiHandler = new Handler(new UiMessageCallback(this));
	private android.support.v7.app.q alertDialog = null;
	private String lastRingtone = null;
	
	/**
	 * Must run after setContentView, since ButterKnife.bind and findViewById look up views in the
	 * activity's layout.
	 */
	private void initViews() {
		ButterKnife.bind(this);
		durationBar = (SeekBar) findViewById(R.id.alarm_advanced_duration);
		// The advance range is 0 to 60 minutes. The single borrow in updateTimeRange relies on
		// this upper limit, since subtracting at most 60 never needs a second borrow.
		durationBar.setMax(60);
		durationBar.setOnSeekBarChangeListener(this);
		ringtoneList = new ArrayList<Map<String, Object>>();
		// 小时
		c hourAdapter = new c(this, 0, 23,
				"%02d");
		hourAdapter.b(40);
		hourAdapter.a(getResources().getColor(
				R.color.white_color));
		hourWheelVerticalView.setViewAdapter(hourAdapter);
		hourWheelVerticalView.setCyclic(true);
		// 分钟
		c minsAdapter = new c(this, 0, 59,
				"%02d");
		minsAdapter.b(40);
		minsAdapter.a(getResources().getColor(
				R.color.white_color));
		minsWheelVerticalView.setViewAdapter(minsAdapter);
		minsWheelVerticalView.setCyclic(true);
		minsWheelVerticalView.setSelectorPaintCoeff(0);
		// Both wheels share one value listener and one scroll listener, and each listener holds
		// this activity.
		WheelValueListener valueListener = new WheelValueListener(this);
		hourWheelVerticalView.a(valueListener);
		minsWheelVerticalView.a(valueListener);
		WheelScrollListener scrollListener = new WheelScrollListener(this);
		hourWheelVerticalView.a(scrollListener);
		minsWheelVerticalView.a(scrollListener);
	}
	/**
	 * Writes only the status flag that onResume reads: 1 shows the running layout, 0 the editable
	 * one. commit writes synchronously, so the value is stored before the method returns.
	 */
	private void saveAlarmStatus(int status) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"Settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();					
		editor.putInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", status);
		editor.commit();
	}
	// 保存闹钟设置
	private void saveAlarmSettings(int hour, int min, long lengthOfTime,int during) {
		// lengthOfTime is the scheduled start in epoch milliseconds, taken after the advance was
		// subtracted. The status is set to 1 here, so saving also marks the alarm running. during
		// goes under the key "during", which loadSettings reads back into
		// AlarmConfig.advanceMinutes.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"Settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("com.talviren.sleepdetector.KEY_ALARM_HOUR", hour);
		editor.putInt("com.talviren.sleepdetector.KEY_ALARM_MIN", min);
		editor.putInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 1);
		editor.putLong("com.talviren.sleepdetector.KEY_ALARM_LAST_MILLIS", lengthOfTime);
		editor.putInt("during", during);
		editor.commit();
	}
	/**
	 * Stopping first keeps two previews from overlapping. MediaPlayer.create returns null when the
	 * path cannot be opened; then nothing plays and ringtonePlayer stays null. The sound plays
	 * once, without looping.
	 */
	final void playRingtone(String ringtonePath, Context context) {
		stopRingtone();
		ringtonePlayer = MediaPlayer.create(context, Uri.parse(ringtonePath));
		if (ringtonePlayer == null) {
			return;
		}
		ringtonePlayer.setLooping(false);
		ringtonePlayer.start();
	}
	/**
	 * Each row of the internal audio table becomes one picker entry, built from its title and
	 * _data columns. A null cursor leaves the list empty.
	 */
	private void loadRingtones() {
		ContentResolver alertResolver = getContentResolver();
		Cursor alertCursor = alertResolver.query(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);
		if (alertCursor != null) {
			while (alertCursor.moveToNext()) {

				Map<String, Object> ringtoneItem = new HashMap<String, Object>();

				String name = alertCursor.getString(alertCursor
						.getColumnIndex("title"));
				String path = alertCursor.getString(alertCursor
						.getColumnIndex("_data"));

				ringtoneItem.put("name", name);
				ringtoneItem.put("path", path);

				ringtoneList.add(ringtoneItem);
			}
			alertCursor.close();
		}
		// When no ringtone has been stored yet and at least one entry exists, the first entry's
		// path is saved, so the picker has a stored path to highlight.
		if (TextUtils.isEmpty(ringtonePath) && ringtoneList.size() > 0) {
			PreferenceUtil.putString(this,
					"com.talviren.sleepdetector.KEY_ALARM_RINGTONE",ringtoneList.get(0).get("path").toString());
		}
	}
	/**
	 * Builds the label "start - end". The end comes from the wheel text views; the start is
	 * startHour:startMin minus the advance. Example: 07:10 with a 30 minute advance gives 10 - 30
	 * = -20, which borrows to minute 40 and hour 6, so the start is 06:40. At 00:10 the hour
	 * becomes -1 and wraps to 23.
	 */
	final void updateTimeRange(){
		// 开始时间为闹钟时间减去提前的分钟数
		int startHour = this.startHour;
		int startMin = this.startMin - AlarmConfig.advanceMinutes;
		
		if (startMin < 0){
			startMin = 60 + startMin;
			startHour--;
			if (startHour < 0) 
				startHour = 24 + startHour;
		}
		
		// Pads single digits to two places, so 6 becomes "06".
		String startHourDesc = (startHour < 10 ? "0" + startHour : startHour + "");
		String startMinDesc = (startMin < 10 ? "0" + startMin : startMin + "");
		
		String hourDesc =  wheelHourTv.getText().toString();
		String min = wheelMinTv.getText().toString();
		// Empty wheel text is shown as "00".
		hourDesc = (TextUtils.isEmpty(hourDesc) ? "00" : hourDesc);
		min = (TextUtils.isEmpty(min) ? "00" : min);
		
		mTimeRangeTv.setText(startHourDesc + ":" + startMinDesc + " - " + hourDesc + ":" + min);
	}
	/**
	 * A logged-in user with no device id gets a dialog, and nothing is scheduled. A user who is
	 * not logged in skips that check. A connection state of 1 or more starts the alarm at once.
	 * Below 1, the Bluetooth adapter is switched on if it is off and message 0 is posted to
	 * uiHandler, whose callback decides what follows.
	 */
	private void checkDeviceAndStart() {
		if (UserManager.getInstance(
				getApplicationContext())
				.isLoggedIn()
				&& TextUtils
						.isEmpty(UserManager
								.getInstance(getApplicationContext()).getUser()
								.getDeviceId())) {
			showNoDeviceIdDialog();
		} else {
			int c = getBleManager().getConnectionState();
			if(c >= 1){
				startAlarm();
			} else {
				Log.d(logTag, "未连接设备，等待连接");
				if (getBleManager().getBluetoothManager() != null && !getBleManager().getBluetoothAdapter().isEnabled()) {
					getBleManager().getBluetoothAdapter().enable();
				}
				uiHandler.sendEmptyMessage(0);
			}
		}
	}
	/**
	 * Turns the wheel selection into its next future occurrence, then moves it earlier by the
	 * advance minutes. Example: at 23:00 with 07:30 selected and a 30 minute advance, 07:30 today
	 * is already past, so it becomes 07:30 tomorrow and then 07:00 tomorrow. That start time is
	 * saved and passed to AlarmAlertService as clock_start_time. The UI then stays locked until
	 * stopButton runs.
	 */
	final void startAlarm() {
		int hour = hourWheelVerticalView.getCurrentItem();
		int min = minsWheelVerticalView.getCurrentItem();
		Calendar calendar = Calendar.getInstance();
		long nowMillis = calendar.getTimeInMillis();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// 时间已过则顺延到明天
		if(calendar.getTimeInMillis() <= nowMillis){
			calendar.add(Calendar.DATE, 1);
		}
		calendar.add(Calendar.MINUTE, (0 - AlarmConfig.advanceMinutes));
		Intent intent = new Intent(this, AlarmReceiver.class);
		// Uses request code 0 with an explicit AlarmReceiver intent. stopButton builds the same
		// pair, so AlarmManager.cancel matches this PendingIntent.
		PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		saveAlarmSettings(hour, min, calendar.getTimeInMillis(),AlarmConfig.advanceMinutes);
		Intent serviceIntent = new Intent(this,AlarmAlertService.class);
		serviceIntent.putExtra("clock_start_time", calendar.getTimeInMillis());
		this.startService(serviceIntent);
		// Subtracting the advance can land in the past. For example, at 07:10 with 07:30 selected
		// and a 30 minute advance, the start is 07:00 today. In that case only the log line runs
		// and no repeating broadcast is registered; the service has already been started above.
		if(calendar.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis()){
			Log.i(logTag, "the time is up,start the alarm...");
		}else{			
			// The broadcast repeats daily with inexact timing, so each one may arrive somewhat
			// after the set time.
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY, pIntent);
		}
		hourWheelVerticalView.setVisibility(View.INVISIBLE);
		minsWheelVerticalView.setVisibility(View.INVISIBLE);
		hourWheelVerticalView.setEnabled(false);
		minsWheelVerticalView.setEnabled(false);
		startButton.setVisibility(View.INVISIBLE);
		stopButton.setVisibility(View.VISIBLE);
		durationBar.setEnabled(false);
		
		showAlarmStartedDialog();
	}
	/**
	 * Restores the wheels, the advance bar and the wheel labels from Settings.xml; the defaults
	 * are 00:00 and a 30 minute advance. As a side effect it sets the static
	 * AlarmConfig.advanceMinutes, replacing whatever value it held. It needs the views bound by
	 * initViews.
	 */
	private void loadSettings() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"Settings.xml", Context.MODE_PRIVATE);

		int hour = sharedPreferences
				.getInt("com.talviren.sleepdetector.KEY_ALARM_HOUR", initialHour);
		int min = sharedPreferences.getInt("com.talviren.sleepdetector.KEY_ALARM_MIN",
				0);
		AlarmConfig.advanceMinutes = sharedPreferences.getInt("during",30);
		hourWheelVerticalView.setCurrentItem(hour);
		minsWheelVerticalView.setCurrentItem(min);
		durationBar.setProgress(AlarmConfig.advanceMinutes);
		wheelMinTv.setText(min < 10 ? "0" + min : min + "");
		wheelHourTv.setText(hour < 10 ? "0" + hour : hour + "");
	}
	/**
	 * Nulling after release makes repeated calls do nothing, which lets playRingtone call this
	 * unconditionally.
	 */
	final void stopRingtone() {
		if (ringtonePlayer != null) {
			ringtonePlayer.stop();
			ringtonePlayer.release();
			ringtonePlayer = null;
		}
	}
	/**
	 * Pairs with unregisterConnectionReceiver in onDestroy. The null check there keeps a second
	 * call from unregistering twice.
	 */
	private void registerConnectionReceiver() {
		connectionReceiver = new ConnectionStateReceiver(this);
		this.registerReceiver(connectionReceiver, new IntentFilter(
				"com.talviren.sleepdetector.ACTION_CONNECTION_STATE"));
	}	
	private void unregisterConnectionReceiver() {
		if (connectionReceiver != null) {
			this.unregisterReceiver(connectionReceiver);
			connectionReceiver = null;
		}
	}
	/**
	 * This dialog and the two below each call dismissAlertDialog first, then show a one-button
	 * MessageDialog whose listener receives this activity. Only the no-device-id version is made
	 * non-cancelable.
	 */
	final void showDisconnectDialog() {
		dismissAlertDialog();
		new MessageDialog(getString(android.R.string.dialog_alert_title), getString(R.string.hint_alarm_disconnect), null,
				new String[] { getString(R.string.label_i_know) }, null, this, 
				DialogType.Alert, new ConnectionAlertListener
				(this)).show();
	}
	private void showAlarmStartedDialog() {
		dismissAlertDialog();
		new MessageDialog(getString(android.R.string.dialog_alert_title), getString(R.string.hint_alarm_started), null,
				new String[] { getString(R.string.label_i_know) }, null, this, 
				DialogType.Alert, new AlarmStartedListener
				(this)).show();
	}
	private void showNoDeviceIdDialog() {
		dismissAlertDialog();
		new MessageDialog(getString(android.R.string.dialog_alert_title),
						getString(R.string.hint_no_device_id_text),
						getString(R.string.prompt_click_screen_to_close),
						new String[] { getString(R.string.label_i_know) }, null, this,
						DialogType.Alert, new NoDeviceIdListener(this)).setCancelable(false)
				.show();
	}
	/**
	 * Clearing the field after dismissing makes a second call do nothing.
	 */
	private void dismissAlertDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
	/**
	 * Builds a new picker dialog on each call and replaces ringtoneDialog. The dialog fills the
	 * width and takes the screen height divided by 1.2, truncated; a 1920 pixel screen gives 1600.
	 * Back presses and outside touches are turned off, so it closes only through its confirm or
	 * cancel buttons. The list highlights the stored ringtone path. Item clicks, confirm and
	 * cancel go to listener classes that receive this activity and, for the buttons, the dialog.
	 */
	public Dialog createRingtoneDialog(Context context) {
		
		ringtoneDialog = new Dialog(context, R.style.SelectRingtoneDialog);
		
		View ringtoneDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_music_list, null);
		ListView ringtoneListView = (ListView) ringtoneDialogView.findViewById(R.id.alarm_ringtone_select);
		Button ringtoneDialogConfirm = (Button) ringtoneDialogView.findViewById(R.id.ringtone_confirm_btn);
		Button ringtoneDialogCancel = (Button) ringtoneDialogView.findViewById(R.id.ringtone_cancel_btn);
		
		Window dialogWindow = ringtoneDialog.getWindow();
		WindowManager.LayoutParams dialogWindowParams = dialogWindow.getAttributes(); 
		dialogWindow.setGravity(Gravity.CENTER);  
		dialogWindow.setAttributes(dialogWindowParams); 
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		
		// Must come before setContentView, because the platform only accepts window features
		// before content is added.
		ringtoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ringtoneDialog.setCanceledOnTouchOutside(false);
		ringtoneDialog.setCancelable(false);
		ringtoneDialog.setContentView(ringtoneDialogView, new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.FILL_PARENT, (int)(screenHeight/1.2)));
		
		String chosedRingtone = PreferenceUtil.getString(this,
				"com.talviren.sleepdetector.KEY_ALARM_RINGTONE");
		ringtoneAdapter = new RingtoneAdapter(this, ringtoneList, this);
		if (ringtoneAdapter != null) {
			ringtoneListView.setAdapter(ringtoneAdapter);
			ringtoneAdapter.setSelectedPath(chosedRingtone);					
		}
		ringtoneListView.setOnItemClickListener(new RingtoneItemClickListener(this, context));
		ringtoneDialogConfirm.setOnClickListener(new RingtoneConfirmListener(this, ringtoneDialog, context));
		ringtoneDialogCancel.setOnClickListener(new RingtoneCancelListener(this, ringtoneDialog));
		
		return ringtoneDialog;
	}
	/**
	 * Order matters here. The alarm manager is fetched before any start can happen. initViews
	 * binds the views that loadSettings writes to. ringtonePath is read before loadRingtones
	 * checks it. The second receiver listens for the app's reset-alarm action.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.register(this);
		setContentView(R.layout.activity_alarmclock);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		initViews();
		ringtonePath = PreferenceUtil.getString(this,
				"com.talviren.sleepdetector.KEY_ALARM_RINGTONE");
		loadRingtones();
		loadSettings();
		registerConnectionReceiver();
		resetReceiver = new ResetAlarmReceiver(this);
		this.registerReceiver(
				resetReceiver, new IntentFilter("com.talviren.sleepdetector.ACTION_RESET_ALARM"));
	}
	/**
	 * Unregisters both receivers registered in onCreate and dismisses any dialog still showing, so
	 * none stays attached to a finished activity.
	 */
	@Override
    protected void onDestroy() {
		super.onDestroy();
		unregisterConnectionReceiver();
		if (resetReceiver != null) {
			this.unregisterReceiver(resetReceiver);
			resetReceiver = null;
		}
		if (ringtoneDialog != null && ringtoneDialog.isShowing()) {
			ringtoneDialog.dismiss();
		}
		dismissAlertDialog();
	}
	
	/**
	 * Every change updates the shared advance and the label at once, whether or not it came from
	 * the user. The value is only persisted when startAlarm saves the settings.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		AlarmConfig.advanceMinutes = progress;
		updateTimeRange();
	}
	/**
	 * Rebuilds the wheel and button state from the stored status each time the activity comes
	 * back, so the layout follows the saved value rather than what the views showed before. Any
	 * pending message 1 is dropped first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		uiHandler.removeMessages(1);
		SharedPreferences sharedPreferences = getSharedPreferences(
				"Settings.xml", Context.MODE_PRIVATE);
		int statue = sharedPreferences.getInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 0);
		if(statue == 1){
			durationBar.setEnabled(false);
			hourWheelVerticalView.setVisibility(View.INVISIBLE);
			minsWheelVerticalView.setVisibility(View.INVISIBLE);
			hourWheelVerticalView.setEnabled(false);
			minsWheelVerticalView.setEnabled(false);
			startButton.setVisibility(View.INVISIBLE);
			stopButton.setVisibility(View.VISIBLE);
		}else{
			hourWheelVerticalView.setVisibility(View.VISIBLE);
			minsWheelVerticalView.setVisibility(View.VISIBLE);
			hourWheelVerticalView.setEnabled(true);
			minsWheelVerticalView.setEnabled(true);
			durationBar.setEnabled(true);
			startButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		if (UserManager.getInstance(getApplicationContext()).getUser() == null){
		}
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	/**
	 * Each click builds and shows a fresh picker from the ringtoneList loaded in onCreate.
	 */
	@OnClick(R.id.iv_music) void setRingstone(){
		createRingtoneDialog(this).show();
	}
	@OnClick(R.id.alarmclock_back) void backButton (){
		super.goBack();
	}
	/**
	 * For one device brand, a missing permission (as PermissionUtil reports it) ends the flow with
	 * a non-cancelable dialog. Every other brand goes straight to checkDeviceAndStart.
	 */
	@OnClick(R.id.alarmclock_start) void startButton (){
		String str_DEVICE = Build.BRAND;
		LogUtil.log("#######", str_DEVICE);
		 if("Xiaomi".equals(str_DEVICE)) {
		        if (PermissionUtil.hasPermission(this)) {
		        	LogUtil.log("#########","已经有了权限");
		            checkDeviceAndStart();
		        } else {
		        	new MessageDialog(getString(android.R.string.dialog_alert_title),
							getString(R.string.hint_no_phone_permission), getString(R.string.prompt_click_screen_to_close),
							new String[] { getString(R.string.label_i_know) }, null, this,
							DialogType.Alert, new PermissionDialogListener(this)).setCancelable(false)
					.show();
		        }
		    }else {
		    	checkDeviceAndStart();
		    }
	}
	/**
	 * Reverses startAlarm. It cancels the scheduled broadcast through a PendingIntent equal to the
	 * one startAlarm registered, shows the editable wheels and start button again, and stores
	 * status 0 so onResume keeps this layout. It then broadcasts the close-alarm action.
	 */
	@OnClick(R.id.alarmclock_stop) void stopButton(){
		durationBar.setEnabled(true);
		dismissAlertDialog();
		Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        android.app.AlarmManager am;
        am = (android.app.AlarmManager)getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        hourWheelVerticalView.setVisibility(View.VISIBLE);
        minsWheelVerticalView.setVisibility(View.VISIBLE);
        hourWheelVerticalView.setEnabled(true);
        minsWheelVerticalView.setEnabled(true);
        startButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.INVISIBLE);
		saveAlarmStatus(0);	
		//发送关闭闹钟广播
        sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_CLOSE_ALARM"));
	}
}
