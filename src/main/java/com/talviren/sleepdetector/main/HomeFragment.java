/*
 * Runs the home screen: device connection and detection status, the battery icon, today's sleep
 * count, the date, the alarm time and a pull-down suggestion dialog. Receivers, API callbacks and
 * a handler are each built with a reference to this fragment, and many fields and methods are left
 * package-private, so those same-package classes can reach them. updateDeviceState picks a status
 * layout from deviceState, errorCount, retryCount, mode and firstRun, and showStatusLayout swaps
 * it into contentLayout. The suggestion bean is cached in preferences together with a date and a
 * user id, and fetchLingxing requests it again when the date, user or language differ. onCreate
 * seeds device and battery values, onCreateView builds the views, onActivityCreated registers
 * receivers, onDestroy unregisters them, and onResume refreshes the screen.
 */
package com.talviren.sleepdetector.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.PushReceiver;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.base.BaseFragment;
import com.talviren.sleepdetector.home.AlarmClockActivity;
import com.talviren.sleepdetector.home.DateActivity;
import com.talviren.sleepdetector.httplib.core.ApiClient;
import com.talviren.sleepdetector.httplib.core.UserManager;
import com.talviren.sleepdetector.httplib.util.ToastUtil;
import com.talviren.sleepdetector.httplib.dto.LingxingBean;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.response.DataDayResponse;
import com.talviren.sleepdetector.httplib.response.LingxingResponse;
import com.talviren.sleepdetector.util.DialogUtils;
import com.talviren.sleepdetector.util.LanguageUtils;
import com.talviren.sleepdetector.util.PreferenceUtil;
import com.elrorel.fitsleepble.state.BatteryState;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	final String tag = getClass().getCanonicalName();

	/**
	 * Shown in the alarm text when the alarm is off; it uses the same full-width colon that
	 * showAlarmTime puts in a formatted time.
	 */
	private static final String defaultTime = "00：00";

	/**
	 * Resource id of the status layout now in contentLayout; showStatusLayout compares against it
	 * to skip re-inflating, and 0 means nothing is shown yet.
	 */
	private int layoutId = 0;

	// 睡眠次数
	int sleepCount;
	/**
	 * Set from the logged-in user in refreshUserData and sent with every API request here; it
	 * stays 0 until a user is found.
	 */
	int userId;

	// 电量
	int deviceState = -1;
	/**
	 * Drawable id last put on batteryIcon, or 0 if none. updateBattery redraws only when this
	 * changes, and showBatteryTip picks its toast from it.
	 */
	private int batteryIconRes = 0;
	/**
	 * Battery level and charge state read from BleApplication in onCreate; refreshUserData passes
	 * them to updateBattery.
	 */
	int savedBattery = 0;
	int chargeState = BatteryState.NORMAL.getValue();
	/**
	 * Last level passed to updateBattery.
	 */
	int batteryLevel = 100;
	private ConnectionReceiver connectionReceiver = null;

	/**
	 * The detecting card is inflated once and reused, so scoreText, hoursText and the two icons
	 * keep pointing at live views.
	 */
	private View cardView;
	private TextView scoreText, hoursText;
	private ImageView leftIcon, rightIcon;

	/**
	 * Built once in onCreate and restarted on the heart and lung icons each time the detecting
	 * card is shown.
	 */
	private ScaleAnimation leftAnimation, rightAnimation;

	/**
	 * Raw Y of ACTION_DOWN; onTouch measures the drag from it.
	 */
	private float touchStartY = 0;
	/**
	 * Base top padding of the pull icon. onTouch adds the drag offset to it and restores it on
	 * release.
	 */
	int paddingTop;
	/**
	 * True only while the last move was at least 40 px down; ACTION_UP opens the dialog only in
	 * that case.
	 */
	private boolean pulled = false;

	/**
	 * Created on the first pull and reused afterwards.
	 */
	Dialog dialog = null;

	// Layout
	RelativeLayout rootLayout;
	private RelativeLayout contentLayout;
	ImageView icon;
	ImageView dragIcon;
	private ImageView syncIcon;
	Handler handler = new RefreshHandler(this);

	/**
	 * Both are cancelled and nulled together by cancelTimers.
	 */
	Timer timer;
	TimerTask timerTask;
	float offsetY = 0;

	/**
	 * Passed as currentDeviceStatus by onResume; false picks the offline branches of
	 * updateDeviceState.
	 */
	boolean ready;
	/**
	 * Restored from the preference cache in initViews. Null makes checkSuggestReminder always
	 * shake the icon and makes applySuggestion return null.
	 */
	LingxingBean.HealthSuggestBean healthSuggest = null;

	private StateReceiver stateReceiver = null;
	private RefreshReceiver refreshReceiver;
	private DataReceiver dataReceiver;

	private TextView statusText;
	TextView countText;
	private TextView dateText;
	ImageView batteryIcon;
	private TextView alarmText;
	private LayoutInflater inflater;

	private int language;

	BitmapDrawable bitmapDrawable;
	Bitmap bitmap;
	/**
	 * Packed colour ints for the status text. setStatusText uses textColor. updateStatusText uses
	 * defaultColor for abnormal readings, and updateDeviceState uses alertColor for an offline
	 * device, warnColor for detection errors and errorColor when no device is bound.
	 */
	private int alertColor = -9946149;
	private int defaultColor = -1353897;
	private int warnColor = -3627673;
	private int errorColor = -12885282;
	private int textColor = -1;

	/**
	 * languageCode comes from LanguageUtils. savedLanguage is the code that onResume stored under
	 * "yuyan", and initViews compares the two to decide whether to refetch.
	 */
	private String languageCode = null;
	private String savedLanguage = null;

	boolean syncing = false;

	/**
	 * Today as yyyy-MM-dd, set once in initViews; it is the date part of both the "lingxing" and
	 * "lashengshijian" preference values.
	 */
	String currentDate;
	/**
	 * Parsed from the "lingxing" cache; both stay null when there is no cache.
	 */
	private String savedDate = null;
	private String savedUserId = null;

	/**
	 * Start values passed to updateDeviceState by onResume: the int casts give 60..69 for
	 * heartRate and 13..17 for breathRate.
	 */
	int heartRate = (int) (60 + 10 * Math.random());
	int breathRate = (int) (13 + 5 * Math.random());
	/**
	 * In deviceState 2, errorCount above 1 shows the error layout and retryCount above 1 shows the
	 * signal-search layout. Both are reset to 0 in the offline, unbound and proximity branches.
	 */
	int errorCount = 0;
	int retryCount = 0;
	/**
	 * While true, deviceState 2 shows the detecting layout instead of readings; the error and
	 * search branches clear it.
	 */
	boolean firstRun = true;
	/**
	 * Cleared when the proximity check starts and whenever an error or search layout is shown.
	 */
	List<Integer> heartRates = new ArrayList<Integer>();
	List<Integer> breathRates = new ArrayList<Integer>();
	boolean doneFlag = false;

	int counterA = 0;
	int counterB = 0;
	int counterC = 0;
	/**
	 * lastScore holds the last value updateStatusText showed. setScoreText zeroes scoreSteps and
	 * sets scoreShown, the detecting branch clears scoreShown, and the proximity branch zeroes
	 * lastSampleCount.
	 */
	int lastScore = 0;
	int scoreSteps = 0;
	int lastSampleCount = 0;
	boolean scoreShown = false;

	int lastCount = 0;
	/**
	 * Gates the search layout in updateDeviceState: mode 0 shows it as soon as retryCount exceeds
	 * 1, mode 1 needs retryCount >= 2, and mode 2 needs retryCount >= 4.
	 */
	int mode = 0; // 0 - 1 - 2
	/**
	 * Set to 1 when the proximity check starts and to 3 when detecting starts.
	 */
	int phase = -1;

	/**
	 * Returns the name of the suggestion window that contains ctime (minutes since midnight), or
	 * null if none does. Each time string is read as "HH:MM-HH:MM", and a window is [start, end)
	 * with start = hours*60 + minutes. A string without the '-' or ':' parts throws, as does a
	 * non-number. The only caller compares two keys for equality, so the returned text is used
	 * only as a label.
	 */
	private String getSuggestKey(int ctime, LingxingBean.HealthSuggestBean healthSuggest) {

		String key = null;

		String rc = healthSuggest.getRctime();
		String rctimeHour = rc.split("-")[0].split(":")[0];
		String rctimeMinute = rc.split("-")[0].split(":")[1];
		int rcStartHour = Integer.parseInt(rctimeHour);
		int rcStartMinute = Integer.parseInt(rctimeMinute);
		String rcendHour = rc.split("-")[1].split(":")[0];
		String rcendMinute = rc.split("-")[1].split(":")[1];
		int rcEndHour = Integer.parseInt(rcendHour);
		int rcEndMinute = Integer.parseInt(rcendMinute);

		String wj = healthSuggest.getWjtime();
		String wjtimeHour = wj.split("-")[0].split(":")[0];
		String wjtimeMinute = wj.split("-")[0].split(":")[1];
		int wjStartHour = Integer.parseInt(wjtimeHour);
		int wjStartMinute = Integer.parseInt(wjtimeMinute);
		String wjendHour = wj.split("-")[1].split(":")[0];
		String wjendMinute = wj.split("-")[1].split(":")[1];
		int wjEndHour = Integer.parseInt(wjendHour);
		int wjEndMinute = Integer.parseInt(wjendMinute);

		String hd = healthSuggest.getHdtime();
		String hdtimeHour = hd.split("-")[0].split(":")[0];
		String hdtimeMinute = hd.split("-")[0].split(":")[1];
		int hdStartHour = Integer.parseInt(hdtimeHour);
		int hdStartMinute = Integer.parseInt(hdtimeMinute);
		String hdendHour = hd.split("-")[1].split(":")[0];
		String hdendMinute = hd.split("-")[1].split(":")[1];
		int hdEndHour = Integer.parseInt(hdendHour);
		int hdEndMinute = Integer.parseInt(hdendMinute);

		String wc = healthSuggest.getWctime();
		String wctimeHour = wc.split("-")[0].split(":")[0];
		String wctimeMinute = wc.split("-")[0].split(":")[1];
		int wcStartHour = Integer.parseInt(wctimeHour);
		int wcStartMinute = Integer.parseInt(wctimeMinute);
		String wcendHour = wc.split("-")[1].split(":")[0];
		String wcendMinute = wc.split("-")[1].split(":")[1];
		int wcEndHour = Integer.parseInt(wcendHour);
		int wcEndMinute = Integer.parseInt(wcendMinute);

		String sq = healthSuggest.getSqtime();
		String sqtimeHour = sq.split("-")[0].split(":")[0];
		String sqtimeMinute = sq.split("-")[0].split(":")[1];
		int sqStartHour = Integer.parseInt(sqtimeHour);
		int sqStartMinute = Integer.parseInt(sqtimeMinute);
		String sqendHour = sq.split("-")[1].split(":")[0];
		String sqendMinute = sq.split("-")[1].split(":")[1];
		int sqEndHour = Integer.parseInt(sqendHour);
		int sqEndMinute = Integer.parseInt(sqendMinute);

		String sm = healthSuggest.getSmtime();
		String smtimeHour = sm.split("-")[0].split(":")[0];
		String smtimeMinute = sm.split("-")[0].split(":")[1];
		int smStartHour = Integer.parseInt(smtimeHour);
		int smStartMinute = Integer.parseInt(smtimeMinute);
		String smendHour = sm.split("-")[1].split(":")[0];
		String smendMinute = sm.split("-")[1].split(":")[1];
		int smEndHour = Integer.parseInt(smendHour);
		int smEndMinute = Integer.parseInt(smendMinute);

		// Windows are tried in this order and the first match wins, so overlapping windows resolve
		// to the earlier one.
		if (ctime >= rcStartHour * 60 + rcStartMinute && ctime < rcEndMinute + rcEndHour * 60) {
			key = "Rcdescr";
		} else if (ctime >= wjStartHour * 60 + wjStartMinute && ctime < wjEndHour * 60 + wjEndMinute) {
			key = "Wjdescr";
		} else if (ctime >= hdStartHour * 60 + hdStartMinute && ctime < hdEndHour * 60 + hdEndMinute) {
			key = "Hddescr";
		} else if (ctime >= wcStartHour * 60 + wcStartMinute && ctime < wcEndHour * 60 + wcEndMinute) {
			key = "Wcdescr";
		} else if (ctime >= sqStartHour * 60 + sqStartMinute && ctime < sqEndHour * 60 + sqEndMinute) {
			key = "Sqdescr";
		} else if (ctime >= smStartHour * 60 + smStartMinute || ctime < smEndHour * 60 + smEndMinute) {
			key = "Smdescr";
		}
		return key;

	}

	/**
	 * Chooses the suggestion text for the current time and restyles the dialog to match: each
	 * matching window sets its own background bitmap and text colour. Returns null when
	 * healthSuggest is null or no window matches; the background and colour are then left
	 * untouched. Each match decodes a new bitmap through loadBackground.
	 */
	private String applySuggestion(final LingxingBean.HealthSuggestBean healthSuggest, final RelativeLayout containerLayout, final TextView dialogText) {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// Minutes since midnight, for example 21:15 gives 1275.
		int recent = hour * 60 + minute;

		String newContent = null;

		if (healthSuggest != null) {
			String rc = healthSuggest.getRctime();
			String rctimeHour = rc.split("-")[0].split(":")[0];
			String rctimeMinute = rc.split("-")[0].split(":")[1];
			int rcStartHour = Integer.parseInt(rctimeHour);
			int rcStartMinute = Integer.parseInt(rctimeMinute);
			String rcendHour = rc.split("-")[1].split(":")[0];
			String rcendMinute = rc.split("-")[1].split(":")[1];
			int rcEndHour = Integer.parseInt(rcendHour);
			int rcEndMinute = Integer.parseInt(rcendMinute);

			String wj = healthSuggest.getWjtime();
			String wjtimeHour = wj.split("-")[0].split(":")[0];
			String wjtimeMinute = wj.split("-")[0].split(":")[1];
			int wjStartHour = Integer.parseInt(wjtimeHour);
			int wjStartMinute = Integer.parseInt(wjtimeMinute);
			String wjendHour = wj.split("-")[1].split(":")[0];
			String wjendMinute = wj.split("-")[1].split(":")[1];
			int wjEndHour = Integer.parseInt(wjendHour);
			int wjEndMinute = Integer.parseInt(wjendMinute);

			String hd = healthSuggest.getHdtime();
			String hdtimeHour = hd.split("-")[0].split(":")[0];
			String hdtimeMinute = hd.split("-")[0].split(":")[1];
			int hdStartHour = Integer.parseInt(hdtimeHour);
			int hdStartMinute = Integer.parseInt(hdtimeMinute);
			String hdendHour = hd.split("-")[1].split(":")[0];
			String hdendMinute = hd.split("-")[1].split(":")[1];
			int hdEndHour = Integer.parseInt(hdendHour);
			int hdEndMinute = Integer.parseInt(hdendMinute);

			String wc = healthSuggest.getWctime();
			String wctimeHour = wc.split("-")[0].split(":")[0];
			String wctimeMinute = wc.split("-")[0].split(":")[1];
			int wcStartHour = Integer.parseInt(wctimeHour);
			int wcStartMinute = Integer.parseInt(wctimeMinute);
			String wcendHour = wc.split("-")[1].split(":")[0];
			String wcendMinute = wc.split("-")[1].split(":")[1];
			int wcEndHour = Integer.parseInt(wcendHour);
			int wcEndMinute = Integer.parseInt(wcendMinute);

			String sq = healthSuggest.getSqtime();
			String sqtimeHour = sq.split("-")[0].split(":")[0];
			String sqtimeMinute = sq.split("-")[0].split(":")[1];
			int sqStartHour = Integer.parseInt(sqtimeHour);
			int sqStartMinute = Integer.parseInt(sqtimeMinute);
			String sqendHour = sq.split("-")[1].split(":")[0];
			String sqendMinute = sq.split("-")[1].split(":")[1];
			int sqEndHour = Integer.parseInt(sqendHour);
			int sqEndMinute = Integer.parseInt(sqendMinute);

			String sm = healthSuggest.getSmtime();
			String smtimeHour = sm.split("-")[0].split(":")[0];
			String smtimeMinute = sm.split("-")[0].split(":")[1];
			int smStartHour = Integer.parseInt(smtimeHour);
			int smStartMinute = Integer.parseInt(smtimeMinute);
			String smendHour = sm.split("-")[1].split(":")[0];
			String smendMinute = sm.split("-")[1].split(":")[1];
			int smEndHour = Integer.parseInt(smendHour);
			int smEndMinute = Integer.parseInt(smendMinute);

			// The sleep window is checked only when its start hour is greater than its end hour,
			// that is when it crosses midnight.
			if (smStartHour > smEndHour) {
				if (recent >= smStartHour * 60 + smStartMinute || recent < smEndMinute + smEndHour * 60) {
					newContent = healthSuggest.getSmdescr();
					containerLayout.setBackground(loadBackground(R.drawable.alarm_sleep_bg));
					dialogText.setTextColor(Color.rgb(181, 216, 241));
				}
			}

			// This chain runs after the sleep check, so a window that also matches replaces the
			// sleep text, background and colour.
			if (recent >= rcStartHour * 60 + rcStartMinute && recent < rcEndMinute + rcEndHour * 60) {
				newContent = healthSuggest.getRcdescr();
				containerLayout.setBackground(loadBackground(R.drawable.alarm_remind_bg));
				dialogText.setTextColor(Color.rgb(134, 119, 166));
			} else if (recent >= wjStartHour * 60 + wjStartMinute && recent < wjEndHour * 60 + wjEndMinute) {
				newContent = healthSuggest.getWjdescr();
				containerLayout.setBackground(loadBackground(R.drawable.alarm_meal_bg));
				dialogText.setTextColor(Color.rgb(93, 72, 62));
			} else if (recent >= hdStartHour * 60 + hdStartMinute && recent < hdEndHour * 60 + hdEndMinute) {
				newContent = healthSuggest.getHddescr();
				containerLayout.setBackground(loadBackground(R.drawable.alarm_rest_bg));
				dialogText.setTextColor(Color.rgb(119, 119, 119));
			} else if (recent >= wcStartHour * 60 + wcStartMinute && recent < wcEndHour * 60 + wcEndMinute) {
				newContent = healthSuggest.getWcdescr();
				containerLayout.setBackground(loadBackground(R.drawable.alarm_toilet_bg));
				dialogText.setTextColor(Color.rgb(243, 124, 112));
			} else if (recent >= sqStartHour * 60 + sqStartMinute && recent < sqEndHour * 60 + sqEndMinute) {
				newContent = healthSuggest.getSqdescr();
				containerLayout.setBackground(loadBackground(R.drawable.alarm_shower_bg));
				dialogText.setTextColor(Color.rgb(198, 181, 229));
			}
		}
		return newContent;
	}

	private void showAlarmTime() {
		Activity activity = getActivity();
		// Mode 0 is private mode. The alarm status key must hold 1 for the stored hour and minute
		// to be shown; any other value shows defaultTime.
		SharedPreferences setting = activity.getSharedPreferences("Settings.xml", 0);
		if (setting != null) {
			int alarmSate = setting.getInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 0);
			if (alarmSate == 1) {
				int hour = setting.getInt("com.talviren.sleepdetector.KEY_ALARM_HOUR", 0);
				int min = setting.getInt("com.talviren.sleepdetector.KEY_ALARM_MIN", 0);
				// Pads to two digits, so hour 7 and minute 5 become "07：05".
				String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
				String minStr = min < 10 ? "0" + min : String.valueOf(min);
				alarmText.setText(hourStr + "：" + minStr);
			} else {
				alarmText.setText(defaultTime);
			}
		}
	}

	/**
	 * @param batteryLevel
	 */
	private void reportBatteryLevel(int batteryLevel) {
		// Stores "level&seconds" under the bound device id, for example level 45 gives "45&"
		// followed by the epoch seconds. Nothing is stored when no user is logged in or no device
		// is bound.
		UserManager userM = UserManager.getInstance(getActivity().getApplicationContext());
		if (userM.isLogin()) {
			if (!TextUtils.isEmpty(userM.getUser().getDeviceId())) {
				PreferenceUtil.putString(getActivity(), userM.getUser().getDeviceId(), batteryLevel + "&" + System.currentTimeMillis() / 1000);
			}
		}

		// The shared flag is cleared before the broadcast, so only the first reading below 20
		// sends the low-battery push until other code sets the flag again.
		if (batteryLevel < 20 && BleApplication.lowBatteryPushEnabled) {
			BleApplication.lowBatteryPushEnabled = false;
			Intent intent = new Intent(getActivity(), PushReceiver.class);
			intent.setAction("action_push_battery");
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * 更新电池状态
	 * 
	 * @param batteryLevel
	 * @param state
	 */
	private void updateBattery(int batteryLevel, int state) {
		// Chooses the battery icon. Offline (deviceState 0) hides it and returns without touching
		// batteryIconRes. Full or charging shows the matching icon and also calls
		// updateDeviceState(0, 0, true), which moves a bound device to the connecting layout. A
		// level below 20 shows the red warning, and any other level hides the icon. For example,
		// NORMAL state with level 15 shows the warning icon.
		this.batteryLevel = batteryLevel;

		int iconRes = 0;
		if (deviceState == 0) { // 如果设备离线
			batteryIcon.setVisibility(View.GONE);
			return;
		}

		if (state == BatteryState.FULLY.getValue()) { // 如果电池充满
			batteryIcon.setVisibility(View.VISIBLE);
			iconRes = R.drawable.ic_battery_charged;
			updateDeviceState(0, 0, true);

		} else if (state == BatteryState.CHARGING.getValue()) { // 如果电池充电中
			batteryIcon.setVisibility(View.VISIBLE);
			iconRes = R.drawable.ic_battery_charging;
			updateDeviceState(0, 0, true);

		} else if (batteryLevel < 20) { // 如果电池电量小于20%
			batteryIcon.setVisibility(View.VISIBLE);
			iconRes = R.drawable.ic_battery_warning_red;

		} else { // 否则
			batteryIcon.setVisibility(View.GONE);
			// Reusing the current id makes the check below skip a redraw; the old id stays for
			// showBatteryTip even though the icon is hidden.
			iconRes = batteryIconRes;
		}

		// The image is reloaded only when the drawable changes.
		if (iconRes != batteryIconRes) {
			batteryIconRes = iconRes;
			batteryIcon.setImageResource(iconRes);
		}
	}

	/**
	 * @param view
	 */
	private void initViews(View view) {
		// Must run on the freshly inflated view before onResume, because the status and battery
		// methods use the views looked up here.
		view.findViewById(R.id.btn_date).setOnClickListener(this);
		view.findViewById(R.id.btn_alarm).setOnClickListener(this);
		contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
		statusText = (TextView) view.findViewById(R.id.status_tv);
		countText = (TextView) view.findViewById(R.id.sleep_count_tv);
		dateText = (TextView) view.findViewById(R.id.date_tv);
		batteryIcon = (ImageView) view.findViewById(R.id.battery_iv);
		alarmText = (TextView) view.findViewById(R.id.alarm_tv);

		syncIcon = (ImageView) view.findViewById(R.id.sync_tv);
		rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
		icon = (ImageView) view.findViewById(R.id.background_iv);
		dragIcon = (ImageView) view.findViewById(R.id.pull_tv);

		// 获取当前语言及已保存的语言
		language = LanguageUtils.getLanguage(getActivity());
		languageCode = LanguageUtils.getLanguageCode(getActivity());
		savedLanguage = PreferenceUtil.getString(getActivity(), "yuyan");

		// 获取今天日期
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = c.getTime();
		// This date string is compared with the cached dates in this method and in
		// checkSuggestReminder.
		currentDate = sdf.format(curDate);
		System.out.println("currentDateStr" + currentDate);

		Gson gson = new Gson();
		String lingxingSave = PreferenceUtil.getString(getActivity(), "lingxing");
		// A non-empty cache restores savedDate, savedUserId and healthSuggest.
		if (lingxingSave.length() != 0 && lingxingSave != null) {
			// The cache holds "date++userId++json". The regex "\\++" splits on one or more '+'.
			// Fewer than three parts throws, and the limit of three keeps any '+' inside the JSON.
			String[] lingxingInfo = lingxingSave.split("\\++", 3);
			savedDate = lingxingInfo[0];
			savedUserId = lingxingInfo[1];
			LingxingBean lingxing = gson.fromJson(lingxingInfo[2], LingxingBean.class);
			this.healthSuggest = lingxing.getHealthSuggest();
		}

		// Runs before the refetch check because it sets userId, which the check compares with
		// savedUserId; without a user, userId stays 0.
		refreshUserData();

		// 缓存的日期、用户或语言不一致时重新获取
		if (savedDate == null || !savedDate.equals(currentDate) || !savedUserId.equals(String.valueOf(userId))
				|| TextUtils.isEmpty(savedLanguage) || !savedLanguage.equals(languageCode)) {
			// Refetch when there is no cache, the date or user differs, or the language changed
			// since onResume last saved it. savedUserId is non-null whenever savedDate is, since
			// both come from the same split.
			fetchLingxing();
		}

		// 拉线提示层
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
		// onTouch turns a downward drag on this icon into opening the suggestion dialog.
		dragIcon.setOnTouchListener(this);

		// 如果已经登录且已经绑定过设备，则进行一次请求
		UserManager userM = UserManager.getInstance(getActivity());
		// The summary request is made only for a logged-in user with a bound device.
		if (userM.isLogin()) {
			UserDto user = userM.getUser();
			if (!TextUtils.isEmpty(user.getDeviceId())) {
				loadUserSummary(user.getId());
			}
		}
	}

	/**
	 * @param suggest
	 */
	private void checkSuggestReminder(LingxingBean.HealthSuggestBean suggest) {
		// Shakes the pull icon unless the dialog was last opened today in the same suggestion
		// window as now. The record is "date++minutes", written by showSuggestDialog. For example,
		// opened at 21:10 (1270) and checked at 21:40 (1300) on the same date, with both times in
		// one window, there is no shake. A null suggestion, no record or an older date always
		// shakes. A record without the minutes part throws.
		String lasheng = PreferenceUtil.getString(getActivity(), "lashengshijian");
		if (null != lasheng && lasheng.length() != 0) {
			String[] lashengInfo = lasheng.split("\\++");
			String oldDate = lashengInfo[0];
			String oldclock = lashengInfo[1];
			int oldminutes = Integer.parseInt(oldclock);

			Calendar calendar = Calendar.getInstance();
			int curHour = calendar.get(Calendar.HOUR_OF_DAY);
			int curMinites = calendar.get(Calendar.MINUTE);
			int curTime = 60 * curHour + curMinites;

			if (suggest == null) { // 延星没保存
				shakeDragIcon();
			} else {
				// 有保存
				if (oldDate.equals(currentDate)) { // 当日
					// TextUtils.equals treats two nulls as equal, so two times that fall outside
					// every window count as the same window.
					if (TextUtils.equals(getSuggestKey(oldminutes, suggest), getSuggestKey(curTime, suggest))) { // 同一时间段
						System.out.println("buyonglasheng");
					} else {
						System.out.println("lasheng");
						shakeDragIcon();
					}
				} else {
					shakeDragIcon(); // 非当日，直接拉
				}
			}
		} else { // 没有保存过时间
			shakeDragIcon();
		}
	}

	/**
	 * @param userId
	 */
	private void loadUserSummary(final Integer userId) {
		// UserSummaryCallback handles the reply, parsed as BaseResponse.
		ApiClient.getInstance().getUserSummary(userId, new UserSummaryCallback(this, this.getActivity(), BaseResponse.class));
	}

	private void setStatusText(String text) {
		// Uses textColor and clears any compound drawable and its padding, so an icon set by an
		// earlier status does not stay.
		statusText.setText(text);
		statusText.setTextColor(textColor);
		statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		statusText.setCompoundDrawablePadding(0);
	}

	/**
	 * @param text
	 * @param color
	 */
	private void setStatusTextWithColor(String text, int color) {
		// Same as setStatusText, but with the caller's colour.
		statusText.setText(text);
		statusText.setTextColor(color);
		statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		statusText.setCompoundDrawablePadding(0);
	}

	private void loadDayData(final boolean forced, final boolean finish) {
		// Requests today's data (yyyy-MM-dd). The finish flag is handed on to
		// DayDataRefreshCallback.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = c.getTime();
		String dateStr = sdf.format(date);

		ApiClient.getInstance().getDayData(userId, dateStr, new DayDataRefreshCallback(this, this.getActivity(), DataDayResponse.class, finish));
	}

	private Dialog showSuggestDialog() {
		// Builds the suggestion dialog, fills in its text, and records the open time that
		// checkSuggestReminder reads later. The caller also assigns the result to dialog.
		dialog = new Dialog(getActivity(), R.style.ActivityDialogTheme);
		RelativeLayout containerLayout = new RelativeLayout(getActivity());
		View view = inflater.inflate(R.layout.main_suggest_layout, containerLayout, true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		view.setOnTouchListener(new DialogTouchListener(this));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.DialogAnimation);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		// The window's y offset is set to minus 30 dp, converted with DialogUtils.dp2px.
		lp.y = -DialogUtils.dp2px(getActivity(), 30);
		dialog.onWindowAttributesChanged(lp);
		dialog.setContentView(view);

		final TextView dialogText = (TextView) view.findViewById(R.id.dialog_tv);
		// Language 0 gets 18 sp text; the others get 16 sp.
		if (language == 0) {
			dialogText.setTextSize(18);
		} else {
			dialogText.setTextSize(16);
		}

		// The fixed text is used when there is no suggestion or no window matches the current
		// time.
		String newContent = applySuggestion(healthSuggest, containerLayout, dialogText);
		if (newContent != null) {
			dialogText.setText(newContent);
		} else {
			dialogText.setText("默认内容");
		}

		Calendar c = Calendar.getInstance();

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int recent = hour * 60 + minute;

		// Stored as date plus "++" plus minutes, for example 21:15 gives "...++1275";
		// checkSuggestReminder splits it on the plus signs.
		PreferenceUtil.putString(getActivity(), "lashengshijian", currentDate + "++" + recent);

		dialog.setOnDismissListener(new DialogDismissListener(this, containerLayout));
		return dialog;
	}

	/**
	 * @param heartRate
	 */
	private String setScoreText(int heartRate) {
		// Shows the heart rate in scoreText, zeroes scoreSteps and sets scoreShown. It returns a
		// message for 60 or below and for above 100, and null for 61..100; for example, 55 returns
		// the distraction text. scoreText comes from cardView, so the detecting card must have
		// been inflated first.
		scoreText.setText(String.valueOf(heartRate));

		// 1. 重置calculating
		scoreSteps = 0;
		scoreShown = true;
		// 设置文字
		String hString = null;
		if (heartRate <= 60) {
			hString = getResources().getString(R.string.str_dialog_need_distraction);
		} else if (heartRate > 100) {
			hString = getResources().getString(R.string.str_dialog_need_relax);
		}

		return hString;
	}

	/**
	 * @param resId
	 * @param type
	 */
	private void showStatusLayout(int resId, int type) {

		// Inflates only when the layout id changes. Layout 3 sets child 0's text from type (0
		// falling, 1 connecting, 2 detecting, 3 proximity; other types keep the layout's own text)
		// and starts child 1's frame animation. Layout 2 animates child 0. These casts depend on
		// the child order in those layouts.
		if (resId != layoutId) {
			layoutId = resId;

			contentLayout.removeAllViews();
			// The cached card keeps its field references. Its animations are restarted because
			// removeAllViews detached the card.
			if (resId == R.layout.main_activity_status_layout_5) { // 检测中,使用缓存
				if (cardView == null) {
					cardView = inflater.inflate(resId, contentLayout, false);
					scoreText = (TextView) cardView.findViewById(R.id.score_tv);
					hoursText = (TextView) cardView.findViewById(R.id.hours_tv);
					leftIcon = (ImageView) cardView.findViewById(R.id.heart_iv);
					rightIcon = (ImageView) cardView.findViewById(R.id.lung_iv);
				}
				contentLayout.addView(cardView);
				leftIcon.startAnimation(leftAnimation);
				rightIcon.startAnimation(rightAnimation);

			} else if (resId == R.layout.main_activity_status_layout_3) {
				ViewGroup layout = (ViewGroup) inflater.inflate(resId, contentLayout, false);
				if (type == 0) { // 松开设备
					((TextView) layout.getChildAt(0)).setText(getResources().getString(R.string.str_slogan_detecting_falling));
				} else if (type == 1) { // 连接中,检测中
					((TextView) layout.getChildAt(0)).setText(getResources().getString(R.string.str_slogan_connecting));
				} else if (type == 2) { // 信号寻找
					((TextView) layout.getChildAt(0)).setText(getResources().getString(R.string.str_slogan_detecting));
				} else if (type == 3) { // 接近度检测
					((TextView) layout.getChildAt(0)).setText(getResources().getString(R.string.str_slogan_detecting_proximity));
				}

				((AnimationDrawable) ((ImageView) layout.getChildAt(1)).getDrawable()).start();
				contentLayout.addView(layout);

			} else if (resId == R.layout.main_activity_status_layout_2) {
				ViewGroup layout = (ViewGroup) inflater.inflate(resId, contentLayout, false);
				((AnimationDrawable) ((ImageView) layout.getChildAt(0)).getDrawable()).start();
				contentLayout.addView(layout);
			} else {
				contentLayout.addView(inflater.inflate(resId, contentLayout, false));
			}
		} else {
			// With the same layout id, only layout 3 in deviceState 2 is rebuilt, so its text can
			// switch between connecting and detecting.
			if (resId == R.layout.main_activity_status_layout_3 && deviceState == 2) {
				contentLayout.removeAllViews();
				ViewGroup layout = (ViewGroup) inflater.inflate(resId, contentLayout, false);
				// Type 1 shows connecting; any other type shows detecting.
				if (type == 1) {
					((TextView) layout.getChildAt(0)).setText(getResources().getString(R.string.str_slogan_connecting));
				} else {
					if (!doneFlag) {
						((TextView) layout.getChildAt(0)).setText(getResources().getString(R.string.str_slogan_detecting));
					} else {
						((TextView) layout.getChildAt(0)).setText(getResources().getString(R.string.str_slogan_detecting));
					}
				}

				((AnimationDrawable) ((ImageView) layout.getChildAt(1)).getDrawable()).start();
				contentLayout.addView(layout);
			}

		}
	}

	/**
	 * @param message
	 */
	private void showToast(String message) {
		ToastUtil.show(getActivity().getApplicationContext(), message);
	}

	/**
	 * @param breathRate
	 */
	private String setHoursText(int breathRate) {
		// Shows the breath rate in hoursText and returns a message for 12 or below and for above
		// 24, and null for 13..24; for example, 30 returns the stressful text.
		hoursText.setText(String.valueOf(breathRate));
		// 设置文字
		String hString = null;
		if (breathRate <= 12) {
			hString = getResources().getString(R.string.str_dialog_is_surprised);
		} else if (breathRate > 24) {
			hString = getResources().getString(R.string.str_dialog_is_stressful);
		}

		return hString;
	}

	private void shakeDragIcon() {
		// Moves the icon 50 dp down and back. Each pass lasts 500 ms, and 3 repeats in reverse
		// mode give four passes (down, up, down, up), so the icon ends where it began after 2 s.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, DialogUtils.dp2px(getActivity(), 50));
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setRepeatCount(3);
		animation.setRepeatMode(Animation.REVERSE);
		dragIcon.startAnimation(animation);
	}

	/**
	 * @param score
	 * @param breath
	 */
	private void updateStatusText(int score, int breath) {
		// If both readings are abnormal it shows the calculating slogan, if one is it shows that
		// message, and both use defaultColor. With normal readings it shows the time-of-day slogan
		// in the plain colour. For example, heart 110 and breath 16 shows the relax text.
		String messageOne = null, messageTwo = null;

		messageOne = setScoreText(score);
		lastScore = score;
		messageTwo = setHoursText(breath);

		String showString;
		if (messageOne != null && messageTwo != null) {
			showString = getResources().getString(R.string.str_slogan_calculating);
		} else if (messageOne != null) {
			showString = messageOne;
		} else if (messageTwo != null) {
			showString = messageTwo;
		} else { // 无异常时显示标语
			setStatusText(getTimeSlogan());
			return;
		}
		setStatusTextWithColor(showString, defaultColor);
	}

	/**
	 * @param bgRes
	 */
	private BitmapDrawable loadBackground(int bgRes) {
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4. The result overwrites the
		// bitmap and bitmapDrawable fields. The stream is closed in finally, and any close error
		// is ignored.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream is = getResources().openRawResource(bgRes);
		try {
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
		return bitmapDrawable;
	}

	private void refreshUserData() {
		// Does nothing without a user. It sets userId first, because the day-data request here and
		// later API calls use it.
		UserManager userM = UserManager.getInstance(getActivity().getApplicationContext());
		UserDto user = userM.getUser();

		// 用户信息
		if (user != null) {

			userId = user.getId();
			countText.setText(getString(R.string.str_today_sleep_n, sleepCount));

			// 更新今日睡眠次数
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = c.getTime();
			String dateStr = sdf.format(date);
			// DayDataCallback handles today's data, parsed as DataDayResponse.
			ApiClient.getInstance().getDayData(userId, dateStr, new DayDataCallback(this, this.getActivity(), DataDayResponse.class));

			// 更新时间
			SimpleDateFormat df = null;

			// Language 0 and 1 use the month-day pattern with Chinese and Japanese locales; any
			// other value uses English, for example "March 05".
			if (language == 0) {
				df = new SimpleDateFormat("MM月dd日", Locale.CHINA);
			} else if (language == 1) {
				df = new SimpleDateFormat("MM月dd日", Locale.JAPANESE);
			} else {
				df = new SimpleDateFormat("MMMM dd", Locale.ENGLISH);
			}
			dateText.setText(df.format(c.getTime()));

			// 已检测次数
			sleepCount = Integer.valueOf(BleApplication.getInstance().getSleepCount());
			// The count label is set again once the count has been read from BleApplication.
			countText.setText(getString(R.string.str_today_sleep_n, sleepCount));
			((AnimationDrawable) syncIcon.getDrawable()).start();

			// 电池
			updateBattery(savedBattery, chargeState);
		}
	}

	final void fetchLingxing() {
		// Maps language 0, 1 and 2 to "C", "J" and "E"; any other value sends null.
		// LingxingCallback handles the reply, and userId must already be set.
		System.out.println("huoqulingxing");

		String language2 = null;
		switch (language) {
		case 0:
			language2 = "C";
			break;
		case 1:
			language2 = "J";
			break;
		case 2:

			language2 = "E";
			break;
		default:
			break;
		}

		ApiClient.getInstance().getLingxing(userId, language2, new LingxingCallback(this, this.getActivity(), LingxingResponse.class));
	}

	private void showBatteryTip() {
		// The toast follows the last drawn icon, not whether the icon is visible; with 0 or
		// another id no toast is shown.
		if (batteryIconRes == R.drawable.ic_battery_warning_red) {
			showToast(getResources().getString(R.string.str_battery));
		} else if (batteryIconRes == R.drawable.ic_battery_charging) {
			showToast(getResources().getString(R.string.str_battery_charging));
		} else if (batteryIconRes == R.drawable.ic_battery_charged) {
			showToast(getResources().getString(R.string.str_battery_charged));
		}
	}

	private String getTimeSlogan() {
		// Picks a slogan by minutes since midnight: [360,510), [510,630), [630,750), [750,840),
		// [840,1110), [1110,1290), and 1290 or later or before 360. The double bounds are whole
		// minutes, so the ranges cover all 1440 minutes and the result is never null. For example,
		// 13:00 (780) gives the 12:30 to 2 pm slogan.
		String timeSlogan = null;
		Calendar c = Calendar.getInstance();

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int recent = hour * 60 + minute;

		if (recent >= 360 && recent < 8 * 60 + 30) {
			timeSlogan = getResources().getString(R.string.str_slogan_5am_7am30);
		} else if (recent >= 8 * 60 + 30 && recent < 10 * 60 + 30) {
			timeSlogan = getResources().getString(R.string.str_slogan_8am30_10am30);
		} else if (recent >= 10 * 60 + 30 && recent < 12.5 * 60) {
			timeSlogan = getResources().getString(R.string.str_slogan_10am30_12pm30);
		} else if (recent >= 12.5 * 60 && recent < 14 * 60) {
			timeSlogan = getResources().getString(R.string.str_slogan_12pm30_2pm);
		} else if (recent >= 14 * 60 && recent < 18.5 * 60) {
			timeSlogan = getResources().getString(R.string.str_slogan_2pm_6pm30);
		} else if (recent >= 18.5 * 60 && recent < 21.5 * 60) {
			timeSlogan = getResources().getString(R.string.str_slogan_6pm30_9pm30);
		} else if (recent >= 21.5 * 60 || recent < 6 * 60) {
			timeSlogan = getResources().getString(R.string.str_slogan_after_9pm3);
		}
		return timeSlogan;
	}

	private void registerConnectionReceiver() {
		// Registered with the activity, not the local broadcast manager, and undone by
		// unregisterConnectionReceiver.
		connectionReceiver = new ConnectionReceiver(this);
		getActivity().registerReceiver(connectionReceiver, new IntentFilter("com.talviren.sleepdetector.ACTION_CONNECTION_STATE"));
	}

	private void unregisterConnectionReceiver() {
		// Nulling the field makes a second call do nothing.
		if (connectionReceiver != null) {
			getActivity().unregisterReceiver(connectionReceiver);
			connectionReceiver = null;
		}
	}

	final void cancelTimers() {
		// Nulls both fields, so repeated calls do nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	private void registerRefreshReceiver() {
		// 注册刷新广播接收器
		refreshReceiver = new RefreshReceiver(this);
		IntentFilter filter = new IntentFilter("com.talviren.sleepdetector.ACTION_REFRESH_DAY_DATA");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
	}

	private void unregisterRefreshReceiver() {
		if (refreshReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
	}

	/**
	 * @param heartRate
	 * @param breathRate
	 * @param currentDeviceStatus
	 */
	void updateDeviceState(int heartRate, int breathRate, boolean currentDeviceStatus) {
		// Runs only while attached and logged in. A true status moves a bound device to connecting
		// and leaves an unbound user unchanged. A false status shows the bind prompt for an
		// unbound user. For a bound device it branches on deviceState: 0 offline, 1 proximity
		// check, 2 error, search, detecting or readings. Any other deviceState, such as the
		// initial -1, changes nothing.
		if (getActivity() != null) {

			if (UserManager.getInstance(getActivity()).isLogin()) { // 登录
				if (currentDeviceStatus == true) { // 连接
					if (!TextUtils.isEmpty(UserManager.getInstance(getActivity()).getUser().getDeviceId())) { // 绑定设备
						showStatusLayout(R.layout.main_activity_status_layout_3, 1);
						setStatusText(getResources().getString(R.string.str_slogan_connecting));
					}
				} else { // 离线
					if (TextUtils.isEmpty(UserManager.getInstance(getActivity()).getUser().getDeviceId())) { // 未绑定设备
						showStatusLayout(R.layout.main_activity_status_layout_1, -1);
						setStatusTextWithColor(getResources().getString(R.string.str_slogan_bind_device), errorColor);
						retryCount = 0;
						errorCount = 0;
						cancelTimers();

					} else { // 绑定设备
						if (deviceState == 0) { // 离线
							showStatusLayout(R.layout.main_activity_status_layout_4, -1);
							setStatusTextWithColor(getResources().getString(R.string.str_slogan_connect_device_2), alertColor);
							retryCount = 0;
							errorCount = 0;
							cancelTimers();
						} else if (deviceState == 1) { // 在线
							showStatusLayout(R.layout.main_activity_status_layout_3, 3);
							setStatusText(getResources().getString(R.string.str_slogan_detecting_proximity));
							phase = 1;

							retryCount = 0;
							errorCount = 0;
							heartRates.clear();
							breathRates.clear();

							lastSampleCount = 0;

						} else if (deviceState == 2) {

							// 4. 最后一个阶段：信号寻找
							if (errorCount > 1) { // 对应监测异常的提示

								// Errors win over retries: errorCount 2 with retryCount 5 still
								// shows the error layout.
								showStatusLayout(R.layout.main_activity_status_layout_6, -1);
								setStatusTextWithColor(getResources().getString(R.string.str_slogan_calculating_error_2), warnColor);

								firstRun = false;
								heartRates.clear();
								breathRates.clear();

							} else if (retryCount > 1) { // 对应信号寻找的提示
								// firstRun is cleared even when the mode gate below keeps the
								// screen unchanged, for example mode 2 with retryCount 3.
								firstRun = false;

								// && binds tighter than ||, so this reads (mode 1 and retryCount
								// >= 2) or (mode 2 and retryCount >= 4) or mode 0. Here retryCount
								// is already above 1, so the mode 1 part always holds.
								if (mode == 1 && retryCount >= 2 || mode == 2 && retryCount >= 4 || mode == 0) {

									showStatusLayout(R.layout.main_activity_status_layout_2, -1);
									setStatusTextWithColor(getResources().getString(R.string.str_slogan_calculating_error_1), warnColor);

									heartRates.clear();
									breathRates.clear();

								}
							} else {
								// Until an error or search has happened, readings are not shown;
								// the detecting layout appears instead.
								if (firstRun) {
									showStatusLayout(R.layout.main_activity_status_layout_3, 2);
									phase = 3;
									setStatusText(getResources().getString(R.string.str_slogan_detecting));

									scoreShown = false;
								} else { // 正常情况
									// Shows the card first so setScoreText and setHoursText find
									// their views.
									showStatusLayout(R.layout.main_activity_status_layout_5, -1);
									updateStatusText(heartRate, breathRate);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Bound by the ViewBinder, which wraps it in a debouncing listener.
	 */
	@OnClick(R.id.battery_iv)
	void onBatteryIvClick() {
		showBatteryTip();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The data receiver listens for four actions through local broadcasts; the connection
		// receiver is registered with the activity, and the state receiver registers itself.
		// onDestroy undoes all four.
		super.onActivityCreated(savedInstanceState);
		// 注册广播接收器
		dataReceiver = new DataReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talviren.sleepdetector.ACTION_DETECT_DATA");
		filter.addAction("com.talviren.sleepdetector.ACTION_POWER_DATA");
		filter.addAction("back_home");
		filter.addAction("com.talviren.sleepdetector.ACTION_GET_LINGXING");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReceiver, filter);

		registerConnectionReceiver();

		stateReceiver = new StateReceiver(this);
		stateReceiver.register(getActivity(), stateReceiver);

		registerRefreshReceiver();
	}

	@Override
	public void onClick(View v) {
		// The date button requests today's data before opening DateActivity; both buttons use the
		// same scale-up transition.
		switch (v.getId()) {
		case R.id.btn_alarm: {
			Intent i = new Intent(getActivity(), AlarmClockActivity.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.screen_scale_up, R.anim.screen_alpha_stop);
			break;
		}

		case R.id.btn_date: {
			loadDayData(false, false);
			Intent i = new Intent(getActivity(), DateActivity.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.screen_scale_up, R.anim.screen_alpha_stop);
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both animations shrink to 80% around the centre in 300 ms and restart forever; the heart
		// starts after 800 ms and the lungs after 1200 ms.
		super.onCreate(savedInstanceState);

		// 加载动画
		leftAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		leftAnimation.setRepeatMode(Animation.RESTART);
		leftAnimation.setRepeatCount(Animation.INFINITE);
		leftAnimation.setDuration(300);
		leftAnimation.setStartOffset(800);
		leftAnimation.setFillAfter(true);

		rightAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rightAnimation.setRepeatMode(Animation.RESTART);
		rightAnimation.setRepeatCount(Animation.INFINITE);
		rightAnimation.setDuration(300);
		rightAnimation.setStartOffset(1200);
		rightAnimation.setFillAfter(true);

		// 初始电量显示
		deviceState = BleApplication.getInstance().getDeviceState();
		// These values, together with deviceState read just before, seed the battery and status
		// display before any receiver reports.
		savedBattery = BleApplication.getInstance().getBatteryLevel();
		chargeState = BleApplication.getInstance().getChargeState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 布局
		this.inflater = inflater;
		// The inflater is kept for showStatusLayout and the dialog. Inflating with attach true
		// returns the wrapper layout, and initViews searches inside it.
		RelativeLayout layout = new RelativeLayout(getActivity());
		container.setBackgroundResource(R.drawable.home_bk);
		View view = inflater.inflate(R.layout.main_activity_main_layout, layout, true);

		// 初始化组件
		initViews(view);
		return view;
	}

	@Override
	public void onDestroy() {
		// Undoes each registration from onActivityCreated; the null checks and nulling stop a
		// receiver from being unregistered twice.
		super.onDestroy();
		// 取消注册
		if (dataReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
			dataReceiver = null;
		}
		if (stateReceiver != null) {
			getActivity().unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
		unregisterConnectionReceiver();
		unregisterRefreshReceiver();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the MobclickAgent page that onResume started.
		MobclickAgent.onPageEnd("HomeFragment");
	}

	@Override
	public void onResume() {
		// Refreshes the reminder, alarm, status and user data, then saves the current language, so
		// the next initViews refetches only if the language changes.
		super.onResume();
		checkSuggestReminder(healthSuggest);
		showAlarmTime();
		updateDeviceState(heartRate, breathRate, ready);
		MobclickAgent.onPageStart("HomeFragment");

		refreshUserData();

		PreferenceUtil.putString(getActivity(), "yuyan", languageCode);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true so the view keeps receiving the move and up events. For example, down at
		// raw Y 300 and a move to 360 gives offset 60, so the padding becomes paddingTop + 60 and
		// pulled is true. A move under 40 px leaves the padding as it was but clears pulled.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = event.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			int offset = (int) (event.getRawY() - touchStartY);
			if (offset >= 40) {
				dragIcon.setPadding(0, paddingTop + offset, 0, 0);
				pulled = true;
			} else {
				pulled = false;
			}
			break;

		case MotionEvent.ACTION_UP:
			dragIcon.setPadding(0, paddingTop, 0, 0);
			if (pulled) {
				// The first pull builds the dialog; later pulls reshow it only if it is not
				// already showing.
				if (dialog == null) {
					dialog = showSuggestDialog();
					dialog.show();
				} else {
					if (dialog != null) {
						if (!dialog.isShowing()) {
							dialog.show();
						}

					}
				}
			}
			break;
		}
		return true;
	}
}
