/*
 * Drives the home screen of a Bluetooth bed sensor: the status panel, the live heart and breath
 * rates, the battery icon, today's score and a pull-rope card of time-slot content called
 * lingxing. Connection callbacks set state and call statusConnect or statusDisConnect. Device
 * frames arrive in mDevDataListener, and real-time ones are smoothed in parseRealData. Every path
 * ends in statusView, which picks a layout through setStatusView and a caption through
 * setStatementsTextView. After connecting, a one-second Timer posts to mhandler and generates
 * rates when no heart value has been shown for 25 seconds or no frame has come for 65. The
 * lingxing reply is cached in SharedPreferences as date++userId++json and reused until the day,
 * user or language changes.
 */
package com.talviren.sleepdetector.module.home;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.DataDayDto;
import com.talviren.sleepdetector.httplib.dto.LingxingBean;
import com.talviren.sleepdetector.httplib.dto.LingxingBean.HealthSuggestBean;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.DataHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.response.DataDayResponse;
import com.talviren.sleepdetector.httplib.response.LingxingResponse;
import com.talviren.sleepdetector.httplib.utils.ConditionsUtils;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.FragmentBase;
import com.talviren.sleepdetector.module.home.alarm.AlarmClockActivity;
import com.talviren.sleepdetector.module.home.detail.DateActivity;
import com.talviren.sleepdetector.module.pushshare.PushReceiver;
import com.talviren.sleepdetector.module.settings.EquipmentSearchActivity;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.TimeUtils;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.elrorel.fitsleepble.bean.DataBean;
import com.elrorel.fitsleepble.exception.CheckCodeException;
import com.elrorel.fitsleepble.exception.EvenLengthException;
import com.elrorel.fitsleepble.exception.InvalidLengthException;
import com.elrorel.fitsleepble.exception.InvalidTypeException;
import com.elrorel.fitsleepble.model.DataType;
import com.elrorel.fitsleepble.model.PowerStatus;
import com.elrorel.fitsleepble.model.ResolveData;
import com.elrorel.fitsleepble.model.RxOrder;
import com.elrorel.fitsleepble.utils.GlobalUtils;
import com.elrorel.fitsleepble.utils.HexStringUtils;
import com.google.gson.Gson;
import com.lannoria.bluetoochlib.BluetoothEntry;
import com.lannoria.bluetoochlib.bean.DevDataBean;
import com.lannoria.bluetoochlib.linstener.BleConnectListener;
import com.lannoria.bluetoochlib.linstener.DevDataListener;
import com.lannoria.bluetoochlib.order.OrderFactory;
import com.lannoria.bluetoochlib.reciver.DataHeadType;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lifecycle order: onCreate reads the app-wide connection and battery values and queues device
 * commands, onCreateView builds the widgets, and onActivityCreated registers the BLE listeners and
 * receivers that onDestroy releases. The fragment is its own touch listener for the rope image and
 * its own click listener for the two bottom tiles.
 */
public class HomeFragment extends FragmentBase implements OnTouchListener, OnClickListener {
    public static final int REQUEST_CODE = 111;
    private final String TAG = getClass().getCanonicalName();
    private RelativeLayout mStatusView;
    private TextView mStatements;
    private TextView dateTitle;
    private ImageView homeBatteryIv;
    /**
     * Connecting watchdog started by startConnectingMethod. It ticks once a second on the Timer
     * thread, and at the tenth tick, or when the adapter is off, it stops itself and lets
     * stopConnectingMethod show the disconnect panel.
     */
    TimerTask connectingTask;
    Timer connectingTimer;
    int connectingCount = 0;
    /**
     * Raw Y of the finger when it went down on the lingxing dialog. DialogIsDismiss becomes true
     * once the finger is at least 80 px above that point, and releasing then dismisses the dialog.
     */
    float dialogStartY = 0f;
    BitmapDrawable bitmapDrawable;
    boolean DialogIsDismiss = false;
    private LayoutInflater mInflater;
    private ScaleAnimation mScaleAnimation;
    private ScaleAnimation mScaleAnimation2;
    /**
     * Working values of the heart smoothing in parseRealData. heartTemp is the mean of the closest
     * pair among the first three samples, heartTemp1 keeps that mean when it is 100 or more, and
     * temp is the mean of the last three samples after three outliers in a row.
     */
    int heartTemp = 0;
    int heartTemp1 = 0;
    int temp = 0;
    private ImageView mCircleHaloIv;

    private ImageView ivRope;
    private TextView mHeartRateTv;
    private TextView mBreathRateTv;
    private ImageView mHeartRateIv;
    private ImageView mBreathRateIv;
    private ImageView iv_ai;

    int statue = -1;

    /**
     * Rope drag state for onTouch: startY is the raw Y at ACTION_DOWN, and isShow records whether
     * the latest move was at least 40 px down.
     */
    private float startY = 0;
    private int score;
    private boolean isShow = false;

    private Timer timer;
    private TimerTask timerTask;
    private boolean isHeartRateOutInsex = false;

    private Dialog solutionDialog;
    private Dialog lingxingDialog = null;
    private Dialog questionDialog = null;
    private SyncDataStateBroadcastReceiver mSyncDataStateReceiver;
    private DeviceIdBroadcastReceiver mDeviceIdBroadcastReceiver = null;
    private DataBroadcasReceiver mDataBroadcasReceiver;

    /**
     * Layout resource currently shown in mStatusView, or 0 before the first call. setStatusView
     * skips rebuilding when the same layout is asked for again.
     */
    private int currentStatusViewResId = 0;
    /**
     * Text sizes for the rate numbers: 48 normally, and 46 for both numbers once the heart rate
     * has three digits.
     */
    private float InmHeartRateTvsize = 48;
    private float OutmBreathRateTvsize = 46;
    private boolean isinCharging = false;
    private int language;
    private LingxingBean.HealthSuggestBean healthSuggestInfo = null;
    private String lingxingDate = null;
    private String lingxingUseid = null;
    private String currentDateStr;
    private int userId;
    /**
     * Connection state as this fragment sees it: 1 for listener status 22, 2 for status 16, and 0
     * for any other status. Live rates are shown only in state 2. onCreate seeds it with 2 or 0
     * from the application's connection state.
     */
    private int state = -1;
    /**
     * Icon chosen by the last power frame: low, charging, full or 0. Only showBatteryToast reads
     * it, when the battery icon is tapped.
     */
    private int batteryIconResId = 0x0;
    private int powerValue = 0;
    private int powerStatus = PowerStatus.NORMAL.getValue();
    private int rlStatusHeight = 0;
    /**
     * True while the connecting animation is up. While it is set, statusView in state 0 leaves the
     * panel alone instead of replacing it with the disconnect layout.
     */
    private boolean isWaitConnectingStatus = false;
    /**
     * Starting values before any frame arrives: heart 60 to 69 and breath 13 to 17, since
     * Math.random() lies in [0, 1) and the cast truncates.
     */
    private int heartRate = (int) (Math.random() * 10 + 60);
    private int breathRate = (int) (Math.random() * 5 + 13);
    private View useingLayout;
    /**
     * Counts of consecutive leave-bed (Type4A) and movement (Type4D) frames. Heart or breath
     * frames reset both, and statusView reacts once either count exceeds 1.
     */
    private int type4A = 0;
    private int type4D = 0;
    /**
     * While true, statusView shows the sensing panel instead of numbers. It is set true on connect
     * and by a breath frame that follows leave-bed or movement frames.
     */
    private boolean isSensing = true;
    /**
     * Heart samples since the last reset; their count chooses the smoothing rule in parseRealData.
     * breathRates holds at most three samples for a moving mean.
     */
    private List<Integer> heartRates = new ArrayList<>();
    private List<Integer> breathRates = new ArrayList<>();
    private boolean isLoad = false;
    /**
     * Heart value last written to the screen by useStatements. Message 3 jitters around it, and
     * parseRealData measures new samples against it.
     */
    private int showHeartValue = 0;

    /**
     * Watchdog counters in seconds. timeDigit25 counts only after a heart value has been shown,
     * and it restarts each time one is shown; timeDigit65 counts from the last decoded frame.
     * isHasShowHeart gates the first counter.
     */
    private int timeDigit25 = 0;
    private int timeDigit65 = 0;
    private boolean isHasShowHeart = false;
    /**
     * Number of consecutive heart samples more than 10 bpm away from showHeartValue. At 3,
     * parseRealData may jump to the recent mean.
     */
    private int flag = 0;
    /**
     * Sets how many consecutive Type4D frames statusView needs before showing the movement panel.
     * After connect or disconnect it is 0 (two frames), after leave-bed frames it is 1 (two
     * frames), and after heart frames it is 2 (four frames).
     */
    private int tidongStuta = 0;


    /**
     * Carries status-panel changes from the connecting Timer thread to the thread that created
     * this fragment. Message 1 shows the disconnect panel and message 2 shows the connecting
     * panel.
     */
    private Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    setStatusView(R.layout.home_status_disconnect, 0);
                    break;


                case 2:
                    setStatusView(R.layout.home_status_connecting, 0);

                    break;

            }
        }
    };

    /**
     * ARGB caption colors: exceptionColor for abnormal rates, leaveColor for leave-bed and
     * movement, and defaultColor (white) for every other caption.
     */
    private int exceptionColor = 0xffeb5757;
    private int leaveColor = 0xffc8a567;
    private int unbindColor = 0xff3b62de;
    private int ununitedColor = 0xff683bdb;
    private int defaultColor = 0xffffffff;

    /**
     * Fallback and jitter handler on the main thread. Message 1 (no heart shown for 25 s) moves
     * heartRate by -2 to +2 and clears timeDigit25. Message 2 (no frame for 65 s) sets heartRate
     * to 70 to 79 and clears timeDigit65. Both clear isSensing so that the numbers panel appears.
     * Message 3 is queued 5 s after each heart sample from the second one on.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Random r = new Random();

            switch (msg.what) {
                case 1:

                    isSensing = false;
                    heartRate += r.nextInt(5) - 2;
                    statusView(heartRate, breathRate, isinCharging);
                    timeDigit25 = 0;
                    break;
                case 2:
                    heartRate = (int) ((int) (Math.random() * 10) + 70);
                    isSensing = false;
                    statusView(heartRate, breathRate, isinCharging);
                    timeDigit65 = 0;
                    break;
                case 3:
                    // A zero offset is turned into 1, so the shown value always moves. With
                    // showHeartValue 72 and an offset of -1, the screen shows 71.
                    int x = ToolsUtils.getRandom(0, 5) - 2;
                    if (x == 0) {
                        x = 1;
                    }

                    heartRate = showHeartValue + x;

                    statusView(heartRate, breathRate, isinCharging);
                    break;
                case 5:
                    Bundle bundle = (Bundle) msg.obj;
                    String img = bundle.getString("img");
                    String tmp = bundle.getString("tmp");
                    Logger.d("20170922", "0x05: " + tmp + "   " + img);
                    break;
            }

        }

    };

    /**
     * Routes each device frame by its head type. Real-time frames go to parseRealData, power
     * frames to setPowerUiMethod and DATA_AISOFT frames to setAiUiMethod; RTC frames are only
     * logged.
     */
    DevDataListener mDevDataListener = bean -> {
        if (bean.getHeadType().equals(DataHeadType.DATA_REAL)) {
            Log.i(TAG, "onDataChange: 获取到设备实时数据: " + bean.getDataStr());
            parseRealData(bean);
        } else if (bean.getHeadType().equals(DataHeadType.DATA_POWER)) {
            Log.i(TAG, "onDataChange: 获取到设备电量数据: " + bean.getDataStr());
            setPowerUiMethod(bean.getDataStr());
        } else if (bean.getHeadType().equals(DataHeadType.DATA_AISOFT)) {
            setAiUiMethod(bean.getDataStr());
        } else if (bean.getHeadType().equals(DataHeadType.DATA_RTCTIME)) {
            Log.i(TAG, "onDataChange: 获取到设备RTC数据: " + bean.getDataStr());
        }
    };


    /**
     * Decodes a hex power frame. Only 16-byte frames count: the level is in byte 8 and the charge
     * mode in byte 10 (3 charging, 7 full, anything else idle). Frames starting with 0e609786 are
     * dropped before decoding. In idle mode, levels under 10, 10-24, 25-49, 50-89 and 90 or more
     * pick power icons 1 to 5; for example, level 30 shows icon_power_3.
     */
    private void setPowerUiMethod(String device) {
        if (device.startsWith("0e609786")) {
            return;
        }
        byte[] bytes = HexStringUtils.hexStringToBytes(device);
        if (bytes.length == 16) {
            homeBatteryIv.setVisibility(View.VISIBLE);
            // Below 20, the tap toast warns of low battery unless the charging or full branch
            // overwrites the choice. Level 15 in idle mode keeps icon_battery_low and shows
            // icon_power_2.
            batteryIconResId = bytes[8] < 20 ? R.drawable.icon_battery_low : 0;
            if (bytes[10] == 0x3) {//正在充电
                isinCharging = true;
                batteryIconResId = R.drawable.icon_battery_charging;
                // The charging image is an AnimationDrawable, so it has to be started after it is
                // set to play.
                homeBatteryIv.setImageResource(R.drawable.charging_anim);
                AnimationDrawable animationDrawable = (AnimationDrawable) homeBatteryIv.getDrawable();
                animationDrawable.start();
            } else if (bytes[10] == 0x7) {//充满
                isinCharging = true;
                batteryIconResId = R.drawable.icon_battery_fully;
                homeBatteryIv.setImageResource(R.drawable.icon_power_5);
            } else {//空闲模式
                isinCharging = false;
                if (bytes[8] < 10) {
                    homeBatteryIv.setImageResource(R.drawable.icon_power_1);
                } else if (bytes[8] > 9 && bytes[8] < 25) {
                    homeBatteryIv.setImageResource(R.drawable.icon_power_2);
                } else if (bytes[8] > 24 && bytes[8] < 50) {
                    homeBatteryIv.setImageResource(R.drawable.icon_power_3);
                } else if (bytes[8] > 49 && bytes[8] < 90) {
                    homeBatteryIv.setImageResource(R.drawable.icon_power_4);
                } else if (bytes[8] > 89) {
                    homeBatteryIv.setImageResource(R.drawable.icon_power_5);
                }
            }
            // Each accepted frame uploads the level, records it for the low-battery push and
            // stores level and mode in the application. A later HomeFragment seeds powerValue and
            // powerStatus from these in onCreate.
            savePowerData(bytes[8]);
            checkBatteryForPush(bytes[8]);
            BleApplication.getApplication().setBatteryLevel(bytes[8]);
            BleApplication.getApplication().setBatteryStatus(bytes[10]);
        }
    }

    /**
     * A DATA_AISOFT frame beginning with 0f60e3a81f hides the AI icon, and any other such frame
     * shows it, whatever the language rule in initWidget decided.
     */
    private void setAiUiMethod(String device) {
        if (device.startsWith("0f60e3a81f")) {
            iv_ai.setVisibility(View.GONE);
        } else {
            iv_ai.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Maps the library's status code to state and runs the matching transition. Status 22 only
     * records state 1 and leaves the panel as it is until the next statusView call.
     */
    private BleConnectListener mConnectStatusListener = status -> {

        if (status == 22) {
            state = 1;

        } else if (status == 16) {
            state = 2;

            statusConnect();
        } else {
            state = 0;

            statusDisConnect();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Heart and breath icons pulse endlessly from full size to 80 % around their centers for
        // 300 ms. Their different start offsets (800 ms and 1200 ms) keep the two icons out of
        // step.
        mScaleAnimation = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setRepeatMode(Animation.RESTART);
        mScaleAnimation.setRepeatCount(Animation.INFINITE);
        mScaleAnimation.setDuration(300);
        mScaleAnimation.setStartOffset(800);
        mScaleAnimation.setFillAfter(true);
        mScaleAnimation2 = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation2.setRepeatMode(Animation.RESTART);
        mScaleAnimation2.setRepeatCount(Animation.INFINITE);
        mScaleAnimation2.setDuration(300);
        mScaleAnimation2.setStartOffset(1200);
        mScaleAnimation2.setFillAfter(true);
        // Seeds state and the battery values from the application, then queues the RTC, real-data
        // and power commands on mhandler.
        state = BleApplication.getApplication().getConnectionState() > 0 ? 2 : 0;
        powerValue = BleApplication.getApplication().getBatteryLevel();
        powerStatus = BleApplication.getApplication().getBatteryStatus();
        getRealData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept for the status layouts and dialogs built later.
        mInflater = inflater;
        container.setBackgroundResource(R.drawable.bg_home);
        View view = inflater.inflate(R.layout.main_home_fragment3, container, false);
        ButterKnife.bind(this, view);
        initWidget(view);

        // Registered on the activity so that its resume and pause broadcasts start and stop the
        // connecting animation; onDestroy unregisters it.
        getActivity().registerReceiver(mBroadcastReceiver, getOutLoginInFilter());

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("aaaa", "onHiddenChanged: " + hidden);
        if (!hidden) {
            startConnectingMethod();
            startRealData();
            getPower();
        } else {
            stopRealData();
            stopConnectingMethod();
            stopConnectingTimer();
        }
    }


    /**
     * Cancels any earlier timer first, which also resets connectingCount to 0, then ticks every
     * second after a one-second delay. The tenth tick, about 10 s after start, ends the attempt,
     * and a disabled adapter ends it sooner.
     */
    private void startConnectingTimer() {
        stopConnectingTimer();
        connectingTimer = new Timer();
        connectingTask = new TimerTask() {
            @Override
            public void run() {
                connectingCount++;
                if (connectingCount == 10) {
                    //说明一直没有连接上
                    stopConnectingTimer();
                    stopConnectingMethod();
                    return;
                }

                // Runs on the Timer thread. stopConnectingMethod only posts to timerHandler, so no
                // view is touched from here.
                if (!BleApplication.getApplication().getIBle().getBluetoothAdapter().isEnabled()) {//关闭蓝牙
                    stopConnectingTimer();
                    stopConnectingMethod();
                }

            }
        };
        if (connectingTimer != null && connectingTask != null) {
            connectingTimer.schedule(connectingTask, 1000, 1000);
        }
    }

    private void stopConnectingTimer() {
        if (connectingTimer != null) {
            connectingTimer.cancel();
            connectingTimer = null;
        }
        if (connectingTask != null) {
            connectingTask.cancel();
            connectingTask = null;
        }
        connectingCount = 0;
    }

    /**
     * Shows the connecting panel only when the views exist, a device is bound, the application
     * reports connection state 0 and the Bluetooth adapter is on. In any other case the panel is
     * left as it is.
     */
    private void startConnectingMethod() {
        if (mStatusView == null) {
            return;
        }
        if (!checkUserDto()) {
            return;
        }
        if (BleApplication.getApplication().getConnectionState() == 0) {
            if (BleApplication.getApplication().getIBle() != null) {
                if (BleApplication.getApplication().getIBle().getBluetoothAdapter() != null) {
                    BluetoothAdapter bluetoothAdapter = BleApplication.getApplication().getIBle().getBluetoothAdapter();
                    if (bluetoothAdapter.isEnabled()) {
                        timerHandler.sendEmptyMessage(2);
                        isWaitConnectingStatus = true;
                        setStatementsTextView(getNormalStatememts());
                        startConnectingTimer();
                    }
                }
            }
        }
    }

    /**
     * True only when a user with a non-empty device id exists. Without one, statusView shows the
     * unbind panel.
     */
    private boolean checkUserDto() {
        if (UserManager.getInstance(getActivity()) == null) {
            return false;
        }
        if (UserManager.getInstance(getActivity()).getUserDto() == null) {
            return false;
        }
        if (UserManager.getInstance(getActivity()).getUserDto().getDeviceId() == null) {
            return false;
        }
        if (TextUtils.isEmpty(UserManager.getInstance(getActivity()).getUserDto().getDeviceId())) {
            return false;
        }
        return true;
    }


    /**
     * Actions broadcast by the activity on resume and pause; mBroadcastReceiver compares against
     * the same strings.
     */
    private IntentFilter getOutLoginInFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("MainAcitivity.onResume");
        filter.addAction("MainAcitivity.onPause");
        return filter;
    }

    private void stopConnectingMethod() {
        // The waiting flag is cleared before any early return, so a later statusView in state 0
        // can show the disconnect panel. The panel itself is requested only while the app is still
        // disconnected.
        isWaitConnectingStatus = false;
        if (getActivity() == null) {
            return;
        }
        if (!checkUserDto()) {
            return;
        }
        if (BleApplication.getApplication().getConnectionState() == 0) {
            timerHandler.sendEmptyMessage(1);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("MainAcitivity.onResume".equals(intent.getAction())) {
                startConnectingMethod();
            } else if ("MainAcitivity.onPause".equals(intent.getAction())) {
                stopConnectingMethod();
                stopConnectingTimer();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Four local actions are registered, but DataBroadcasReceiver acts only on back_home and
        // ACTION_GET_LINGXING. The device-id receiver goes on the activity context rather than on
        // LocalBroadcastManager, which is why onDestroy unregisters it from the activity.
        registerBleConnectStatus();
        registerBleDataChange();
        mDataBroadcasReceiver = new DataBroadcasReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elrorel.fitsleepble.ACTION_DETECT_DATA");
        filter.addAction("com.talviren.sleepdetector.ACTION_POWER_DATA");
        filter.addAction("back_home");
        filter.addAction("com.talviren.sleepdetector.ACTION_GET_LINGXING");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mDataBroadcasReceiver, filter);

        mDeviceIdBroadcastReceiver = new DeviceIdBroadcastReceiver();
        mDeviceIdBroadcastReceiver.register(getActivity(), mDeviceIdBroadcastReceiver);

        registerSyncDataStateReceiver();

    }

    @Override
    public void onResume() {
        // Each resume may animate the rope, redraws the status from the current values and
        // refetches the score. It also saves the current language string under yuyan, which the
        // next initWidget reads back as lastYuyan.
        super.onResume();//判断是否有灵心内容
        laSheng(healthSuggestInfo);
        statusView(heartRate, breathRate, isinCharging);

        MobclickAgent.onPageStart("HomeFragment");
        refreshView();
        UtilSharedPreference.saveString(getActivity(), "yuyan", yuyan);

    }

    /**
     * Animates the rope unless the dialog was already opened today in the same time slot.
     * lashengshijian holds date++minute. The regex \++ splits on one or more plus signs, so D++570
     * gives D and 570. The rope also moves when no lingxing is loaded or when the stored date
     * differs from currentDateStr.
     */
    private void laSheng(HealthSuggestBean healthSuggestInfo) {
        String lashengshijian = UtilSharedPreference.getStringValue(getActivity(), "lashengshijian");
        if (lashengshijian != null && lashengshijian.length() != 0) {//判断是否读取过灵心
            String[] result = lashengshijian.split("\\+" + "+");
            String saveDate = result[0];
            int timeScope = Integer.parseInt(result[1]);

            Calendar c = Calendar.getInstance();
            int nowHour = c.get(Calendar.HOUR_OF_DAY);
            int nowMinute = c.get(Calendar.MINUTE);
            int nowScope = nowHour * 60 + nowMinute;

            if (healthSuggestInfo == null) {//灵心为空时拉绳子
                startTranslateAnimation();
            } else {
                if (saveDate.equals(currentDateStr)) {//已读灵心日期和当前日期相同
                    // getShijian maps both minutes to slot keys. With rctime 07:00-09:00, a read
                    // at 450 and a check at 500 both give Rcdescr, so the rope stays still.
                    if (TextUtils.equals(getShijian(timeScope, healthSuggestInfo), getShijian(nowScope, healthSuggestInfo))) {
                        System.out.println("buyonglasheng");
                    } else {
                        System.out.println("lasheng");
                        startTranslateAnimation();
                    }

                } else {//已读灵心日期和当前日期不同
                    startTranslateAnimation();
                }

            }

        } else {//没读过灵心时拉绳子
            startTranslateAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases everything registered in onCreateView and onActivityCreated, using the same key
        // for the data listener. It also stops both timers so that no Timer thread posts into a
        // destroyed fragment.
        super.onDestroy();
        if (mDataBroadcasReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDataBroadcasReceiver);
            mDataBroadcasReceiver = null;
        }
        if (mDeviceIdBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mDeviceIdBroadcastReceiver);
            mDeviceIdBroadcastReceiver = null;
        }
        unregisterBleConnectStatus();
        BluetoothEntry.getInstance(getActivity()).unregisterDataListener(HomeFragment.class.getCanonicalName());
        unregisterSyncDataStateReceiver();
        stopTimer();
        stopConnectingTimer();
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    private void initWidget(View view) {

        // Binds the views, decides the AI icon, loads the cached lingxing, refreshes the user and
        // score, fetches new lingxing when needed, lays out the rope and finally starts the
        // connecting animation.
        view.findViewById(R.id.sleepQualityView).setOnClickListener(this);
        view.findViewById(R.id.sleepClockView).setOnClickListener(this);
        mStatusView = view.findViewById(R.id.statusView);
        mStatements = view.findViewById(R.id.statements);
        dateTitle = view.findViewById(R.id.dateTitle);
        homeBatteryIv = view.findViewById(R.id.homeBatteryIv);

        mCircleHaloIv = view.findViewById(R.id.main_circle_halo);
        iv_ai = (ImageView) view.findViewById(R.id.iv_ai);

        // A language index above 2 hides the AI icon. getSoft and DATA_AISOFT frames can change
        // this later.
        if (ConditionsUtils.getLanguagesInt() > 2) {
            iv_ai.setVisibility(View.GONE);
        } else {
            iv_ai.setVisibility(View.VISIBLE);
        }

        ivRope = (ImageView) view.findViewById(R.id.iv_rope);


        language = ToolsUtils.getLanguage(getActivity());
        yuyan = ToolsUtils.getLanguages(getActivity());
        lastYuyan = UtilSharedPreference.getStringValue(getActivity(), "yuyan");
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        Calendar currentDate = Calendar.getInstance();
        // Today's date as yyyy-MM-dd. The lingxing cache and lashengshijian are keyed by this
        // string, so a new day triggers a refetch and a rope animation.
        currentDateStr = formatDate.format(currentDate.getTime());
        System.out.println("currentDateStr" + currentDateStr);//用于存灵心日期
        Gson gson = new Gson();
        String lingxing = UtilSharedPreference.getStringValue(getActivity(), "lingxing");//获取sp中的灵心
        if (lingxing != null && lingxing.length() != 0) {//sp存在灵心内容
            // The cache format is "date++userId++raw json", as written by getLx. The three parts
            // are taken by position, and the limit of three keeps any '+' inside the JSON.
            String[] result = lingxing.split("\\+" + "+", 3);
            lingxingDate = result[0];
            lingxingUseid = result[1];
            // Loading the cached bean here gives laSheng and the dialog content before any network
            // reply arrives.
            LingxingBean bean = gson.fromJson(result[2], LingxingBean.class);
            healthSuggestInfo = bean.getHealthSuggest();//读取保存的灵心内容

        }
        // Must run before the check below, because refreshView sets userId, which is compared with
        // the cached user id and sent by getLx. With no user it returns early and userId stays 0.
        refreshView();

        // Refetches when there is no cache, when the cache is from another day or user, or when
        // the language is unknown or differs from the one saved by onResume. A null lingxingDate
        // short-circuits the test, so lingxingUseid is never read when nothing was parsed.
        if (lingxingDate == null || !lingxingDate.equals(currentDateStr) || !lingxingUseid.equals("" + userId) || TextUtils.isEmpty(lastYuyan) || !lastYuyan.equals(yuyan)) {//日期、用户或语言变化时重新获取灵心
            getLx();
        }
        ViewTreeObserver vto = mCircleHaloIv.getViewTreeObserver();
        // Runs once, after the first layout pass has given the halo a height. The rope's top
        // padding is a third of that height on phones and two thirds on tablets; for example, a
        // 900 px halo gives 300 px or 600 px. onTouch adds the drag distance to this base.
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mCircleHaloIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (ToolsUtils.isPad(getActivity())) {
                    rlStatusHeight = (int) (mCircleHaloIv.getHeight() / 1.5);
                } else {
                    rlStatusHeight = mCircleHaloIv.getHeight() / 3;
                }

                Logger.e(TAG, "height:" + rlStatusHeight);
                ivRope.setPadding(0, rlStatusHeight, 0, 0);
            }
        });
        ivRope.setOnTouchListener(this);

        // Only a logged-in user with a bound device asks the server whether the AI icon should
        // show.
        if (UserManager.getInstance(getActivity()).isLogined()) {
            UserDto userDto = UserManager.getInstance(getActivity()).getUserDto();
            if (!TextUtils.isEmpty(userDto.getDeviceId())) {
                getSoft(userDto.getId());
            }
        }
        startConnectingMethod();
    }

    /**
     * An empty or "0" alphaClosed hides the AI icon. Any other number shows it, unless the
     * language index is above 2. A failed request leaves the icon as initWidget set it.
     */
    private void getSoft(Integer uid) {
        DataHttpHelper.getInstance().getSoft(uid, new BaseHttpCallback<BaseResponse>(getActivity(), BaseResponse.class) {
            @Override
            public void onResultSuccess(Object rawData, BaseResponse response) {
                String close = response.getAlphaClosed();
                if (TextUtils.isEmpty(close)) {
                    iv_ai.setVisibility(View.GONE);
                } else if (Integer.parseInt(close) == 0) {
                    iv_ai.setVisibility(View.GONE);
                } else {
                    if (ConditionsUtils.getLanguagesInt() > 2) {
                        iv_ai.setVisibility(View.GONE);
                    } else {
                        iv_ai.setVisibility(View.VISIBLE);
                    }
                }
            }


            @Override
            public void onResultFailure(Object rawData, BaseResponse response) {

            }
        });
    }


    /**
     * yuyan is the current language string from ToolsUtils, and lastYuyan is the one saved at the
     * previous onResume.
     */
    private String yuyan = null;
    private String lastYuyan = null;

    /**
     * Builds a new dialog on every call. Its text comes from getLingxingdata for the current
     * minute, which also replaces the background and text color; a null result shows a default
     * text. Dragging the content up by 80 px or more and releasing dismisses the dialog, and so
     * does touching outside it. Opening stores date++minute under lashengshijian, so laSheng does
     * not animate the rope again for the rest of this slot.
     */
    private Dialog showLingxDialog() {
        lingxingDialog = new Dialog(getActivity(), R.style.no_title);
        final RelativeLayout rl = new RelativeLayout(getActivity());
        rl.setBackgroundResource(R.drawable.wcdescr);
        View myView = mInflater.inflate(R.layout.dialog_health_plan, rl, true);
        lingxingDialog.setCanceledOnTouchOutside(true);
        myView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dialogStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dialogY = (int) (event.getRawY() - dialogStartY);
                        if (dialogY <= -80) {
                            DialogIsDismiss = true;
                        } else {
                            DialogIsDismiss = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (DialogIsDismiss) {
                            lingxingDialog.dismiss();
                        }
                        break;
                }
                return true;
            }
        });


        lingxingDialog.setContentView(myView);
        Window window = lingxingDialog.getWindow();
        window.setWindowAnimations(R.style.dialog_anim_style);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.x = 0;
        // The negative y offset lifts the window 30 dp from its default position.
        wlp.y = -DpToPxUtils.dip2px(getActivity(), 30);
        lingxingDialog.onWindowAttributesChanged(wlp);
        lingxingDialog.setContentView(myView);
        TextView tv_lingxing = (TextView) myView.findViewById(R.id.tv_lingxing);

        String lingxingdate = null;
        if (language == 0) {
            tv_lingxing.setTextSize(18);
        } else {
            tv_lingxing.setTextSize(16);
        }
        lingxingdate = getLingxingdata(healthSuggestInfo, rl, tv_lingxing);
        if (lingxingdate != null) {
            tv_lingxing.setText(lingxingdate);
        } else {
            tv_lingxing.setText("默认内容");
        }
        Calendar c = Calendar.getInstance();
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        int time = nowHour * 60 + nowMinute;

        // Written with the same double-plus separator that laSheng splits on.
        UtilSharedPreference.saveString(getActivity(), "lashengshijian", currentDateStr + "+" + "+" + time);
        return lingxingDialog;
    }

    private void startTranslateAnimation() {
        // Moves the rope 50 dp down and back. Repeat count 3 with REVERSE gives four 500 ms legs,
        // two seconds in all, ending where it started.
        TranslateAnimation ta = new TranslateAnimation(0,
                0, 0, DpToPxUtils.dip2px(getActivity(), 50));
        ta.setInterpolator(new LinearInterpolator());
        ta.setDuration(500);
        ta.setRepeatCount(3);
        ta.setRepeatMode(Animation.REVERSE);
        ivRope.startAnimation(ta);
    }

    private void refreshView() {

        // Sets userId from the current user, then asks the server for today's score. The reply
        // only stores the score in the application. The score read further down comes from that
        // stored value, so it reflects an earlier reply, not this request. Returns at once when
        // there is no user.
        UserDto user = UserManager.getInstance(getActivity().getApplicationContext()).getUserDto();
        if (user == null) {
            return;
        }
        userId = user.getId();
        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatDate.format(currentDate.getTime());
        DataHttpHelper.getInstance().oneDay(userId, dateString,
                new BaseHttpCallback<DataDayResponse>(getActivity(), DataDayResponse.class) {


                    @Override
                    public void onStart() {
                        super.onStart();
                    }


                    @Override
                    public void onResultSuccess(Object rawData, DataDayResponse response) {
                        DataDayDto data = response.getDataDayInfo();
                        if (data != null) {
                            score = data.getScore();
                            BleApplication.getApplication().saveHomeScore(String.valueOf(score));
                        } else {
                            score = 0;
                            BleApplication.getApplication().saveHomeScore(String.valueOf(score));
                        }
                    }


                    @Override
                    public void onResultFailure(Object rawData, DataDayResponse response) {
                        score = 0;
                        BleApplication.getApplication().saveHomeScore(String.valueOf(score));
                    }


                    @Override
                    public void onFailure(Throwable throwable, int statusCode, String responseString) {
                    }
                });

        // 日期
        SimpleDateFormat format;
        // Languages 0 and 1 show month and day with 月 and 日, and any other value shows the full
        // English month name and a two-digit day.
        if (language == 0) {
            format = new SimpleDateFormat("MM月dd日", Locale.CHINA);//中文
        } else if (language == 1) {
            format = new SimpleDateFormat("MM月dd日", Locale.JAPANESE);//日文
        } else {
            format = new SimpleDateFormat("MMMM dd", Locale.ENGLISH);//英文
        }
        String dateFmString = format.format(currentDate.getTime());
        dateTitle.setText(dateFmString);

        //分数
        score = Integer.valueOf(BleApplication.getApplication().getHomeScore());
        // The halo image is an AnimationDrawable that loops only after it is started.
        AnimationDrawable drawable = (AnimationDrawable) mCircleHaloIv.getDrawable();
        drawable.start();
    }

    /**
     * Returns a key naming the time slot a minute of the day falls in, and is used only to compare
     * two minutes. Each of the six fields is HH:mm-HH:mm and is turned into minutes. rc, wj, hd,
     * wc and sq are tried in that order, each with an inclusive start and an exclusive end. For
     * example, rctime 07:00-09:00 gives 420 to 540, so 480 returns Rcdescr. Any field that is null
     * or not in this shape makes the parse throw.
     */
    private String getShijian(int time, HealthSuggestBean healthSuggest) {
        String sqtime = null;
        String rctime = null;
        String wjtime = null;
        String hdtime = null;
        String wctime = null;
        String smtime = null;
        int rcStartHour;
        int rcStartMinute;
        int rcEndHour;
        int rcEndMinute;
        rctime = healthSuggest.getRctime();
        rcStartHour = Integer.parseInt(((rctime.split("-"))[0].split(":"))[0]);
        rcStartMinute = Integer.parseInt(((rctime.split("-"))[0].split(":"))[1]);
        rcEndHour = Integer.parseInt(((rctime.split("-"))[1].split(":"))[0]);
        rcEndMinute = Integer.parseInt(((rctime.split("-"))[1].split(":"))[1]);
        int wjStartHour;
        int wjStartMinute;
        int wjEndHour;
        int wjEndMinute;
        wjtime = healthSuggest.getWjtime();
        wjStartHour = Integer.parseInt(((wjtime.split("-"))[0].split(":"))[0]);
        wjStartMinute = Integer.parseInt(((wjtime.split("-"))[0].split(":"))[1]);
        wjEndHour = Integer.parseInt(((wjtime.split("-"))[1].split(":"))[0]);
        wjEndMinute = Integer.parseInt(((wjtime.split("-"))[1].split(":"))[1]);
        int hdStartHour;
        int hdStartMinute;
        int hdEndHour;
        int hdEndMinute;
        hdtime = healthSuggest.getHdtime();
        hdStartHour = Integer.parseInt(((hdtime.split("-"))[0].split(":"))[0]);
        hdStartMinute = Integer.parseInt(((hdtime.split("-"))[0].split(":"))[1]);
        hdEndHour = Integer.parseInt(((hdtime.split("-"))[1].split(":"))[0]);
        hdEndMinute = Integer.parseInt(((hdtime.split("-"))[1].split(":"))[1]);
        int wcStartHour;
        int wcStartMinute;
        int wcEndHour;
        int wcEndMinute;
        wctime = healthSuggest.getWctime();
        wcStartHour = Integer.parseInt(((wctime.split("-"))[0].split(":"))[0]);
        wcStartMinute = Integer.parseInt(((wctime.split("-"))[0].split(":"))[1]);
        wcEndHour = Integer.parseInt(((wctime.split("-"))[1].split(":"))[0]);
        wcEndMinute = Integer.parseInt(((wctime.split("-"))[1].split(":"))[1]);
        int sqStartHour;
        int sqStartMinute;
        int sqEndHour;
        int sqEndMinute;
        sqtime = healthSuggest.getSqtime();
        sqStartHour = Integer.parseInt(((sqtime.split("-"))[0].split(":"))[0]);
        sqStartMinute = Integer.parseInt(((sqtime.split("-"))[0].split(":"))[1]);
        sqEndHour = Integer.parseInt(((sqtime.split("-"))[1].split(":"))[0]);
        sqEndMinute = Integer.parseInt(((sqtime.split("-"))[1].split(":"))[1]);
        int smStartHour;
        int smStartMinute;
        int smEndHour;
        int smEndMinute;
        smtime = healthSuggest.getSmtime();
        smStartHour = Integer.parseInt(((smtime.split("-"))[0].split(":"))[0]);
        smStartMinute = Integer.parseInt(((smtime.split("-"))[0].split(":"))[1]);
        smEndHour = Integer.parseInt(((smtime.split("-"))[1].split(":"))[0]);
        smEndMinute = Integer.parseInt(((smtime.split("-"))[1].split(":"))[1]);
        if (time >= rcStartHour * 60 + rcStartMinute && time < rcEndHour * 60 + rcEndMinute) {
            return "Rcdescr";
        } else if (time >= wjStartHour * 60 + wjStartMinute && time < wjEndHour * 60 + wjEndMinute) {
            return "Wjdescr";
        } else if (time >= hdStartHour * 60 + hdStartMinute && time < hdEndHour * 60 + hdEndMinute) {
            return "Hddescr";
        } else if (time >= wcStartHour * 60 + wcStartMinute && time < wcEndHour * 60 + wcEndMinute) {
            return "Wcdescr";
        } else if (time >= sqStartHour * 60 + sqStartMinute && time < sqEndHour * 60 + sqEndMinute) {
            return "Sqdescr";
        } else if (time < smStartHour * 60 + smStartMinute && time >= smEndHour * 60 + smEndMinute) {
            return null;
        } else {
            return "Smdescr";
        }
    }

    //根据时间读取灵心
    private String getLingxingdata(HealthSuggestBean healthSuggest, RelativeLayout rl, TextView tv_lingxing) {
        // Applies the same slot rules as getShijian to the dialog: it returns the matching slot's
        // text and sets that slot's background and text color on rl and tv_lingxing. The sm slot
        // is considered only when its start hour is later than its end hour. A later matching slot
        // overrides it, because all the texts share the smdescr variable. Returns null when
        // healthSuggest is null or no slot matches, and the background then stays as the dialog
        // set it.
        String sqtime = null;
        String rctime = null;
        String wjtime = null;
        String hdtime = null;
        String wctime = null;
        String smtime = null;
        String rcdescr = null;
        String wjdescr = null;
        String hddescr = null;
        String wcdescr = null;
        String sqdescr = null;
        String smdescr = null;
        int rcStartHour;
        int rcStartMinute;
        int rcEndHour;
        int rcEndMinute;
        Calendar c = Calendar.getInstance();
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        int time = nowHour * 60 + nowMinute;
        if (healthSuggest != null) {
            rctime = healthSuggest.getRctime();
            rcStartHour = Integer.parseInt(((rctime.split("-"))[0].split(":"))[0]);
            rcStartMinute = Integer.parseInt(((rctime.split("-"))[0].split(":"))[1]);
            rcEndHour = Integer.parseInt(((rctime.split("-"))[1].split(":"))[0]);
            rcEndMinute = Integer.parseInt(((rctime.split("-"))[1].split(":"))[1]);
            int wjStartHour;
            int wjStartMinute;
            int wjEndHour;
            int wjEndMinute;
            wjtime = healthSuggest.getWjtime();
            wjStartHour = Integer.parseInt(((wjtime.split("-"))[0].split(":"))[0]);
            wjStartMinute = Integer.parseInt(((wjtime.split("-"))[0].split(":"))[1]);
            wjEndHour = Integer.parseInt(((wjtime.split("-"))[1].split(":"))[0]);
            wjEndMinute = Integer.parseInt(((wjtime.split("-"))[1].split(":"))[1]);
            int hdStartHour;
            int hdStartMinute;
            int hdEndHour;
            int hdEndMinute;
            hdtime = healthSuggest.getHdtime();
            hdStartHour = Integer.parseInt(((hdtime.split("-"))[0].split(":"))[0]);
            hdStartMinute = Integer.parseInt(((hdtime.split("-"))[0].split(":"))[1]);
            hdEndHour = Integer.parseInt(((hdtime.split("-"))[1].split(":"))[0]);
            hdEndMinute = Integer.parseInt(((hdtime.split("-"))[1].split(":"))[1]);
            int wcStartHour;
            int wcStartMinute;
            int wcEndHour;
            int wcEndMinute;
            wctime = healthSuggest.getWctime();
            wcStartHour = Integer.parseInt(((wctime.split("-"))[0].split(":"))[0]);
            wcStartMinute = Integer.parseInt(((wctime.split("-"))[0].split(":"))[1]);
            wcEndHour = Integer.parseInt(((wctime.split("-"))[1].split(":"))[0]);
            wcEndMinute = Integer.parseInt(((wctime.split("-"))[1].split(":"))[1]);
            int sqStartHour;
            int sqStartMinute;
            int sqEndHour;
            int sqEndMinute;
            sqtime = healthSuggest.getSqtime();
            sqStartHour = Integer.parseInt(((sqtime.split("-"))[0].split(":"))[0]);
            sqStartMinute = Integer.parseInt(((sqtime.split("-"))[0].split(":"))[1]);
            sqEndHour = Integer.parseInt(((sqtime.split("-"))[1].split(":"))[0]);
            sqEndMinute = Integer.parseInt(((sqtime.split("-"))[1].split(":"))[1]);
            int smStartHour;
            int smStartMinute;
            int smEndHour;
            int smEndMinute;
            smtime = healthSuggest.getSmtime();
            smStartHour = Integer.parseInt(((smtime.split("-"))[0].split(":"))[0]);
            smStartMinute = Integer.parseInt(((smtime.split("-"))[0].split(":"))[1]);
            smEndHour = Integer.parseInt(((smtime.split("-"))[1].split(":"))[0]);
            smEndMinute = Integer.parseInt(((smtime.split("-"))[1].split(":"))[1]);
            // Example: with smtime 22:00-06:00, time 1400 satisfies 1400 >= 1320, so the night
            // text and image are chosen; at 300, the second test, 300 < 360, matches.
            if (smStartHour > smEndHour) {
                if (time >= smStartHour * 60 + smStartMinute || time < smEndHour * 60 + smEndMinute) {
                    smdescr = healthSuggest.getSmdescr();
                    rl.setBackground(getSmallImage(R.drawable.smdescr));
                    tv_lingxing.setTextColor(Color.rgb(181, 216, 241));
                }
            }
            if (time >= rcStartHour * 60 + rcStartMinute && time < rcEndHour * 60 + rcEndMinute) {
                rcdescr = healthSuggest.getRcdescr();
                smdescr = rcdescr;
                rl.setBackground(getSmallImage(R.drawable.rcdescr));
                tv_lingxing.setTextColor(Color.rgb(134, 119, 166));
            } else if (time >= wjStartHour * 60 + wjStartMinute && time < wjEndHour * 60 + wjEndMinute) {
                wjdescr = healthSuggest.getWjdescr();
                smdescr = wjdescr;
                rl.setBackground(getSmallImage(R.drawable.wjdescr));
                tv_lingxing.setTextColor(Color.rgb(93, 72, 62));
            } else if (time >= hdStartHour * 60 + hdStartMinute && time < hdEndHour * 60 + hdEndMinute) {
                hddescr = healthSuggest.getHddescr();
                smdescr = hddescr;
                rl.setBackground(getSmallImage(R.drawable.hddescr));
                tv_lingxing.setTextColor(Color.rgb(119, 119, 119));
            } else if (time >= wcStartHour * 60 + wcStartMinute && time < wcEndHour * 60 + wcEndMinute) {
                wcdescr = healthSuggest.getWcdescr();
                smdescr = wcdescr;
                rl.setBackground(getSmallImage(R.drawable.wcdescr));
                tv_lingxing.setTextColor(Color.rgb(243, 124, 112));
            } else if (time >= sqStartHour * 60 + sqStartMinute && time < sqEndHour * 60 + sqEndMinute) {
                sqdescr = healthSuggest.getSqdescr();
                smdescr = sqdescr;
                rl.setBackground(getSmallImage(R.drawable.sqdescr));
                tv_lingxing.setTextColor(Color.rgb(198, 181, 229));
            }
        } else {
            smdescr = null;
        }
        return smdescr;
    }

    private BitmapDrawable getSmallImage(int scrb) {
        // Decodes a raw image resource as RGB_565, two bytes per pixel with no alpha, to keep the
        // dialog backgrounds small in memory. The stream is closed after decoding. The result is
        // kept in bm and bitmapDrawable, which each call overwrites.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = getResources().openRawResource(scrb);
        bm = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmapDrawable = new BitmapDrawable(getResources(), bm);
        return bitmapDrawable;
    }

    private Bitmap bm;

    private void getLx() {
        // Requests lingxing for userId in a language code: CN gives C, TW or HK give CT, JP gives
        // J, and anything else gives E. A successful reply is cached and parsed into
        // healthSuggestInfo, and failures keep the previous value. The call is asynchronous, so a
        // dialog opened right after it still shows the previous content.
        System.out.println("huoqulingxing");
        String s = "E";
        String lanId = ConditionsUtils.getLanguages();
        if (lanId.equals("CN")) {
            s = "C";
        } else if (lanId.equals("TW") || lanId.equals("HK")) {
            s = "CT";
        } else if (lanId.equals("JP")) {
            s = "J";
        }
        DataHttpHelper.getInstance().getLingxing(userId, s,
                new BaseHttpCallback<LingxingResponse>(getActivity(), LingxingResponse.class) {


                    @Override
                    public void onStart() {
                        super.onStart();
                    }


                    @Override
                    public void onResultSuccess(Object rawData, LingxingResponse response) {
                        System.out.println("src:" + rawData + ";;" + "resp:" + response);
                        // Stored with the current date and userId so that initWidget can decide
                        // whether a refetch is needed.
                        UtilSharedPreference.saveString(getActivity(), "lingxing", (currentDateStr + "++" + userId + "++" + rawData.toString()));
                        Gson gson = new Gson();
                        LingxingBean bean = gson.fromJson(rawData.toString(), LingxingBean.class);
                        healthSuggestInfo = bean.getHealthSuggest();
                    }


                    @Override
                    public void onResultFailure(Object rawData, LingxingResponse response) {


                    }


                    @Override
                    public void onFailure(Throwable throwable, int statusCode, String responseString) {


                    }
                });
    }

    private void showBatteryToast() {
        // Picks the toast from the icon chosen by the last power frame. With 0 (no frame yet, or
        // an idle level of 20 or more) nothing is shown.
        if (batteryIconResId == R.drawable.icon_battery_low) {
            showTip(getResources().getString(R.string.battery_low));
        } else if (batteryIconResId == R.drawable.icon_battery_charging) {
            showTip(getResources().getString(R.string.charging));
        } else if (batteryIconResId == R.drawable.icon_battery_fully) {
            showTip(getResources().getString(R.string.charge_comp));
        }
    }

    private void savePowerData(int value) {

        // Uploads a battery level with the bound device id and the current time, so it needs a
        // user that has a device id. A reCode of "0" is logged as success and anything else as
        // failure.
        DataHttpHelper.getInstance().savePowerData(userId, UserManager.getInstance(getActivity()).getUserDto().getDeviceId(), value, TimeUtils.getNowDateTime(), new BaseHttpCallback<BaseResponse>(getActivity(), BaseResponse.class) {
            @Override
            public void onResultSuccess(Object rawData, BaseResponse response) {
                if ("0".equals(response.getReCode())) {
                    Logger.d("savePowerData", "save power data success");
                } else {
                    Logger.d("savePowerData", "save power data failure");
                }
            }

            @Override
            public void onResultFailure(Object rawData, BaseResponse response) {
                Logger.e("savePowerData", response.getReMsg());
            }
        });
    }


    /**
     * 显示解决方案弹窗
     */
    private Dialog showSolutionDialog() {

        // The dialog can be closed only with its close button, because back presses and outside
        // touches are disabled. The disconnect panel creates it once and reuses it.
        solutionDialog = new Dialog(getActivity(), R.style.no_title);
        RelativeLayout rl = new RelativeLayout(getActivity());
        final View myView = mInflater.inflate(R.layout.dialog_solution_content, rl, true);
        myView.findViewById(R.id.ivbtn_dialogsolution_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                solutionDialog.dismiss();
            }
        });
        solutionDialog.setCanceledOnTouchOutside(false);
        solutionDialog.setCancelable(false);
        solutionDialog.setContentView(myView);
        return solutionDialog;
    }

    private void setStatusView(final int layoutid, int type) {
        // Replaces the status panel only when a different layout is asked for. The connected
        // layout is the exception: in state 2 it is rebuilt on every call, so its caption follows
        // type (1 for charging, otherwise the sensing text). On a first build, type picks the
        // connected caption: 0 conned, 1 oncharing, 2 sens, 3 conconing. Other layouts ignore
        // type. The connected and action layouts must keep the caption TextView and the animated
        // ImageView at the child indexes read here.
        if (layoutid != currentStatusViewResId) {
            currentStatusViewResId = layoutid;
            mStatusView.removeAllViews();
            // The in-use layout is inflated once and kept, so mHeartRateTv and the other rate
            // views stay valid. removeAllViews above detaches it, which lets it be added again,
            // and the pulse animations restart each time.
            if (layoutid == R.layout.home_status_useing_layout) {
                if (useingLayout == null) {
                    useingLayout = mInflater.inflate(layoutid, mStatusView, false);
                    mHeartRateTv = (TextView) useingLayout.findViewById(R.id.home_heartRate_tv);
                    mBreathRateTv = (TextView) useingLayout.findViewById(R.id.home_breathRate_tv);
                    mHeartRateIv = (ImageView) useingLayout.findViewById(R.id.home_heartRate_iv);
                    mBreathRateIv = (ImageView) useingLayout.findViewById(R.id.home_breathRate_iv);
                }
                mStatusView.addView(useingLayout);
                mHeartRateIv.startAnimation(mScaleAnimation);
                mBreathRateIv.startAnimation(mScaleAnimation2);
            } else if (layoutid == R.layout.home_status_connected_layout) {
                ViewGroup rl = (ViewGroup) mInflater.inflate(layoutid, mStatusView, false);
                if (type == 0) {
                    TextView tv = (TextView) rl.getChildAt(0);
                    tv.setText(getResources().getString(R.string.conned));
                } else if (type == 1) {
                    TextView tv = (TextView) rl.getChildAt(0);
                    tv.setText(getResources().getString(R.string.oncharing));
                } else if (type == 2) {
                    TextView tv = (TextView) rl.getChildAt(0);
                    tv.setText(getResources().getString(R.string.sens));
                } else if (type == 3) {
                    TextView tv = (TextView) rl.getChildAt(0);
                    tv.setText(getResources().getString(R.string.conconing));
                }

                ImageView iv = (ImageView) rl.getChildAt(1);
                AnimationDrawable drawable = (AnimationDrawable) iv.getDrawable();
                drawable.start();
                mStatusView.addView(rl);
            } else if (layoutid == R.layout.home_status_action_layout) {
                ViewGroup rl = (ViewGroup) mInflater.inflate(layoutid, mStatusView, false);
                ImageView iv = (ImageView) rl.getChildAt(0);
                AnimationDrawable drawable = (AnimationDrawable) iv.getDrawable();
                drawable.start();
                mStatusView.addView(rl);
            } else if (layoutid == R.layout.home_status_unbind) {
                View view = mInflater.inflate(layoutid, mStatusView, false);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().startActivity(new Intent(getActivity(), EquipmentSearchActivity.class));
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
                mStatusView.addView(view);
            } else if (layoutid == R.layout.home_status_connecting) {
                Log.e("aaaa", "setStatusView: home_status_connecting");
                View view = mInflater.inflate(layoutid, mStatusView, false);
                ImageView mConnectingIv = (ImageView) view.findViewById(R.id.iv_homestatus_connecting);
                mConnectingIv.setImageResource(R.drawable.anim_connecting);
                AnimationDrawable drawable = (AnimationDrawable) mConnectingIv.getDrawable();
                drawable.start();
                mStatusView.addView(view);
            } else if (layoutid == R.layout.home_status_disconnect) {
                // Tapping the disconnect panel shows the solution dialog, which is built on first
                // use.
                View view = mInflater.inflate(layoutid, mStatusView, false);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (solutionDialog == null) {
                            solutionDialog = showSolutionDialog();
                        }
                        solutionDialog.show();
                    }
                });
                mStatusView.addView(view);
            } else {
                mStatusView.addView(mInflater.inflate(layoutid, mStatusView, false));
            }
        } else {
            if (layoutid == R.layout.home_status_connected_layout && state == 2) {
                mStatusView.removeAllViews();
                ViewGroup rl = (ViewGroup) mInflater.inflate(layoutid, mStatusView, false);
                if (type == 1) {
                    TextView tv = (TextView) rl.getChildAt(0);
                    tv.setText(getResources().getString(R.string.oncharing));
                } else {
                    if (isLoad == false) {
                        TextView tv = (TextView) rl.getChildAt(0);
                        tv.setText(getResources().getString(R.string.sens));
                    } else {
                        TextView tv = (TextView) rl.getChildAt(0);
                        tv.setText(getResources().getString(R.string.sens));
                    }
                }

                ImageView iv = (ImageView) rl.getChildAt(1);

                AnimationDrawable drawable = (AnimationDrawable) iv.getDrawable();
                drawable.start();
                mStatusView.addView(rl);
            }
        }
    }

    private void checkBatteryForPush(int powerValue) {
        // Stores level&seconds under the bound device id, where seconds is the current epoch time
        // divided by 1000. Below 20, it broadcasts action_push_battery to PushReceiver, but only
        // while the application flag isShowBatter is true. Clearing the flag first keeps later
        // frames from sending the broadcast again.
        UserManager manager = UserManager.getInstance(getActivity().getApplicationContext());
        if (manager.isLogined()) {
            UserDto user = manager.getUserDto();
            if (!TextUtils.isEmpty(user.getDeviceId())) {//绑定过设备
                UtilSharedPreference.saveString(getActivity(), manager.getUserDto().getDeviceId(), powerValue + "&" + System.currentTimeMillis() / 1000);
            }
        }

        if (powerValue < 20) {
            if (BleApplication.isShowBatter) {
                BleApplication.isShowBatter = false;
                Intent intent = new Intent(getActivity(), PushReceiver.class);
                intent.setAction("action_push_battery");
                getActivity().sendBroadcast(intent);
            }
        }
    }

    void statusView(int bpm, int rpm, boolean isCharging) {
        // Chooses the status panel and caption. Nothing happens without an activity or a logged-in
        // user, or while isCharging is true. An unbound user gets the unbind panel. State 0 gets
        // the disconnect panel unless the connecting animation is running. State 1 gets the
        // connected panel with the sensing text and cleared counters. In state 2 the order of
        // checks is leave-bed (type4A over 1), then movement, then sensing, then the live numbers.
        if (getActivity() == null) {
            return;
        }
        if (!UserManager.getInstance(getActivity()).isLogined()) {
            return;
        }
        if (!isCharging) {
            if (!checkUserDto()) {
                setStatusView(R.layout.home_status_unbind, -1);
                setStatementsTextView(getNormalStatememts());
                type4D = 0;
                type4A = 0;
                stopTimer();
            } else {

                if (state == 0) {
                    Logger.e("aaaa", "statusView: STATE_DISCONNECTED");
                    if (!isWaitConnectingStatus) {
                        setStatusView(R.layout.home_status_disconnect, 0);
                        setStatementsTextView(getNormalStatememts());
                        type4D = 0;
                        type4A = 0;
                        stopTimer();
                    }

                } else if (state == 1) {
                    Logger.e("aaaa", "statusView: STATE_CONNECTED");
                    setStatusView(R.layout.home_status_connected_layout, 2);
                    setStatementsTextView(getNormalStatememts());
                    statue = 1;
                    type4D = 0;
                    type4A = 0;
                    heartRates.clear();
                    breathRates.clear();
                    timeDigit65 = 0;
                } else if (state == 2) {

                    if (type4A > 1) {
                        setStatusView(R.layout.home_status_bedaway_layout, -1);
                        setStatementsTextView(getResources().getString(R.string.over_bed), leaveColor);
                        isSensing = false;
                        heartRates.clear();
                        breathRates.clear();
                    } else if (type4D > 1) {
                        isSensing = false;
                        // Example: after heart frames tidongStuta is 2, so two or three movement
                        // frames clear isSensing but keep the current panel. The fourth frame
                        // shows the movement layout and empties the sample lists.
                        if (tidongStuta == 1 && type4D >= 2 || tidongStuta == 2 && type4D >= 4 || tidongStuta == 0) {
                            setStatusView(R.layout.home_status_action_layout, -1);
                            setStatementsTextView(getResources().getString(R.string.tidong), leaveColor);
                            heartRates.clear();
                            breathRates.clear();
                        }
                    } else if (isSensing) {
                        setStatusView(R.layout.home_status_connected_layout, 2);
                        statue = 3;
                        setStatementsTextView(getResources().getString(R.string.sens_text));
                        isHasShowHeart = false;
                    } else {
                        setStatusView(R.layout.home_status_useing_layout, -1);
                        useStatements(bpm, rpm);
                    }
                }

            }
        }
    }

    private void registerBleConnectStatus() {
        BluetoothEntry.getInstance(getActivity()).registerConnectStatusListener(mConnectStatusListener);
    }

    private void unregisterBleConnectStatus() {
        BluetoothEntry.getInstance(getActivity()).unregisterConnectStatusListener(mConnectStatusListener);
    }

    private void setStatementsTextView(String statements) {
        // Plain caption in white, with any compound drawable removed.
        mStatements.setText(statements);
        mStatements.setTextColor(defaultColor);
        mStatements.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mStatements.setCompoundDrawablePadding(0);
    }

    private void setStatementsTextView(String statements, int resId) {
        // The second argument is an ARGB color passed to setTextColor, such as exceptionColor or
        // leaveColor, not a resource id.
        mStatements.setText(statements);
        mStatements.setTextColor(resId);
        mStatements.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mStatements.setCompoundDrawablePadding(0);
    }

    private void useStatements(int bpm, int rpm) {
        //心率
        boolean isExcption = false;
        // Writes both numbers and builds the caption. Two abnormal rates give the combined
        // message, one abnormal rate gives its own message in exceptionColor, and two normal rates
        // give the time-of-day greeting. The heart helper must run first, because it sets
        // isHeartRateOutInsex, which sizes the breath number to match.
        String statements_bpm = getHeartRateStatements(bpm);
        // Records the shown value for message 3 and for the outlier test in parseRealData.
        showHeartValue = bpm;

        String statements_rpm = getBreatheRateStatements(rpm);
        if (statements_bpm != null && statements_rpm != null) {
            isExcption = true;
            statements_bpm = getResources().getString(R.string.heart_brea_bad);
        } else if (statements_bpm != null) {
            isExcption = true;
        } else if (statements_rpm != null) {
            isExcption = true;
            statements_bpm = statements_rpm;
        }

        if (!isExcption) {
            setStatementsTextView(getNormalStatememts());
        } else {
            setStatementsTextView(statements_bpm, exceptionColor);
        }
    }

    private String getHeartRateStatements(int bpm) {
        // Shows bpm, sized 46 for three digits and 48 otherwise, marks a heart value as shown and
        // restarts the 25-second count. Returns the slow text at 60 or below, the quick text above
        // 100, and null for 61 to 100.
        if (bpm > 99) {
            mHeartRateTv.setTextSize(OutmBreathRateTvsize);
            isHeartRateOutInsex = true;
        } else {
            mHeartRateTv.setTextSize(InmHeartRateTvsize);
            isHeartRateOutInsex = false;
        }
        mHeartRateTv.setText(String.valueOf(bpm));

        isHasShowHeart = true;
        timeDigit25 = 0;

        //计算脉搏范围
        String statements_bpm = null;
        if (bpm <= 60) {
            statements_bpm = getResources().getString(R.string.heart_snow);
        } else if (bpm > 100) {
            statements_bpm = getResources().getString(R.string.heart_quick);
        }
        return statements_bpm;
    }

    private String getBreatheRateStatements(int rpm) {
        // Shows rpm in the size chosen by the heart helper. Returns the slow text at 12 or below,
        // the quick text above 24, and null for 13 to 24.
        if (isHeartRateOutInsex) {
            mBreathRateTv.setTextSize(OutmBreathRateTvsize);
        } else {
            mBreathRateTv.setTextSize(InmHeartRateTvsize);
        }
        mBreathRateTv.setText(String.valueOf(rpm));
        //计算呼吸范围
        String statements_rpm = null;
        if (rpm <= 12) {
            statements_rpm = getResources().getString(R.string.brea_snow);
        } else if (rpm > 24) {
            statements_rpm = getResources().getString(R.string.brea_quick);
        }
        return statements_rpm;
    }

    private String getNormalStatememts() {
        // Greeting by minute of the day: 360-509, 510-629, 630-749, 750-839, 840-1109, 1110-1289,
        // and 1290 onward or before 360. The bands cover all 1440 minutes, so the result is never
        // null. For example, 9:00 is minute 540 and gives wake_up_to.
        Calendar c = Calendar.getInstance();
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        int time = nowHour * 60 + nowMinute;
        String statements = null;
        if (time >= 6 * 60 && time < 8.5 * 60) {
            statements = getResources().getString(R.string.googmorning);
        } else if (time >= 8.5 * 60 && time < 10.5 * 60) {
            statements = getResources().getString(R.string.wake_up_to);
        } else if (time >= 10.5 * 60 && time < 12.5 * 60) {
            statements = getResources().getString(R.string.to_lunch);
        } else if (time >= 12.5 * 60 && time < 14 * 60) {
            statements = getResources().getString(R.string.have_rest);
        } else if (time >= 14 * 60 && time < 18.5 * 60) {
            statements = getResources().getString(R.string.jiuwoshangshen);
        } else if (time >= 18.5 * 60 && time < 21.5 * 60) {
            statements = getResources().getString(R.string.exerce);
        } else if (time >= 21.5 * 60 || time < 6 * 60) {
            statements = getResources().getString(R.string.goodnight);
        }
        return statements;
    }

    @OnClick(R.id.homeBatteryIv)
    void onBatteryIvClick() {
        // The battery icon is bound to this handler through ButterKnife.bind in onCreateView.
        showBatteryToast();
    }

    private void showTip(String tip) {
        ToastUtil.showMessage(getActivity().getApplicationContext(), tip);
    }


    /**
     * Queues three device commands on mhandler, ordered by delay rather than by their order in the
     * code: RTC time at 200 ms, real-time upload at 400 ms and power at 600 ms.
     */
    private void getRealData() {
        //获取当前的RTC时间
        mhandler.postDelayed(() -> {
            getRtcTime();
        }, 200);
        //获取设备电量
        mhandler.postDelayed(() -> {
            getPower();
        }, 600);
        //启动实时数据的上传
        mhandler.postDelayed(() -> {
            startRealData();
        }, 400);
    }

    private void getPower() {
        //此处的传参类型比较复杂，是数组，不过，目前不用传这个参，写一个空数组进去就可以
        OrderFactory.getInstance(getActivity()).getDevicePower(new byte[]{});
    }

    private void startRealData() {
        //此处的传参类型比较复杂，是数组，不过，目前不用传这个参，写一个空数组进去就可以
        OrderFactory.getInstance(getActivity()).startRealData(new byte[]{});
    }

    private void getRtcTime() {
        //此处的传参类型比较复杂，是数组，不过，目前不用传这个参，写一个空数组进去就可以
        OrderFactory.getInstance(getActivity()).getTimeTxOrder(new byte[]{});
    }


    private void stopRealData() {
        // Counterpart of startRealData; onHiddenChanged calls it when the tab is hidden.
        OrderFactory.getInstance(getActivity()).stopRealData(new byte[]{});
    }

    private void stopTimer() {
        // Stops the one-second data watchdog started by statusConnect.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 注册同步数据状态的接收器
     */
    private void registerSyncDataStateReceiver() {
        // Local receiver for new day reports; unregisterSyncDataStateReceiver removes it in
        // onDestroy.
        mSyncDataStateReceiver = new SyncDataStateBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.talviren.sleepdetector.ACTION_REFRESH_DAY_DATA");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncDataStateReceiver, filter);
    }

    /**
     * 取消注册同步数据状态的接收器
     */
    private void unregisterSyncDataStateReceiver() {
        if (mSyncDataStateReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSyncDataStateReceiver);
            mSyncDataStateReceiver = null;
        }
    }

    /**
     * Fetches today's score and stores it in the application. With isJump2Day, a score of 0 or a
     * failed result shows a no-data toast, and any other score opens DateActivity. Without it, the
     * reply only updates the stored score. isCanceled starts false and is checked before any UI
     * step.
     */
    private void loadScore(boolean isSilence, final boolean isJump2Day) {
        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatDate.format(currentDate.getTime());
        DataHttpHelper.getInstance().oneDay(userId, dateString, new BaseHttpCallback<DataDayResponse>(getActivity(), DataDayResponse.class) {
            private boolean isCanceled = false;


            @Override
            public void onStart() {
                super.onStart();
            }


            @Override
            public void onResultSuccess(Object rawData, DataDayResponse response) {
                DataDayDto data = response.getDataDayInfo();
                if (data != null) {
                    score = data.getScore();
                    BleApplication.getApplication().saveHomeScore(String.valueOf(score));
                    if (isCanceled) {
                        return;
                    }
                    if (isJump2Day) {
                        if (score == 0) {
                            ToastUtil.showMessage(getActivity().getApplicationContext(), getString(R.string.no_data));
                        } else {
                            startActivity(new Intent(getActivity(), DateActivity.class));
                            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                }
            }


            @Override
            public void onFailure(Throwable throwable, int statusCode, String responseString) {
                if (isCanceled) {
                    return;
                }
                if (isJump2Day) {
                    super.onFailure(throwable, statusCode, responseString);
                }
            }


            @Override
            public void onResultFailure(Object rawData, DataDayResponse response) {
                if (isCanceled) {
                    return;
                }
                if (isJump2Day) {
                    ToastUtil.showMessage(getActivity().getApplicationContext(), getString(R.string.no_data));
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) (event.getRawY() - startY);

                if (y >= 40) {
                    ivRope.setPadding(0, rlStatusHeight + y, 0, 0);
                    isShow = true;
                } else {
                    isShow = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                ivRope.setPadding(0, rlStatusHeight, 0, 0);
                if (isShow) {
                    getLx();
                    lingxingDialog = showLingxDialog();
                    lingxingDialog.show();
                }

                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sleepQualityView:
                loadScore(false, false);
                startActivity(new Intent(getActivity(), DateActivity.class));
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.sleepClockView:

                startActivity(new Intent(getActivity(), AlarmClockActivity.class));
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    private void parseRealData(DevDataBean devDataBean) {
        // Decodes one real-time frame using the device RTC time and reads the first entry. Every
        // decoded frame clears the 65-second count. Heart frames go through staged smoothing,
        // breath frames through a three-sample mean, and leave-bed and movement frames are only
        // counted. statusView is then called with charging false, so live frames update the panel
        // even while isinCharging is set. A parse exception drops the frame after printing it.
        try {
            List<?> list = ResolveData.resolveRealData(RxOrder.parse(devDataBean.getDataStr()), GlobalUtils.getGlobalRtcTime());

            DataBean data = (DataBean) list.get(0);
            if (data != null) {
                DataType dataType = data.getDataType();
                int bpm = data.getDataA();
                timeDigit65 = 0;
                isLoad = true;
                Random r = new Random();
                if (dataType != null) {
                    switch (dataType) {
                        case Type01://心率
                            heartRates.add(bpm);
                            // From the second sample on, each heart frame queues message 3, which
                            // jitters the shown value 5 s later.
                            if (heartRates.size() > 1) {
                                mhandler.sendEmptyMessageDelayed(3, 5 * 1000);
                            }

                            // The first sample only shows the sensing panel. The second sample is
                            // used directly if it is within 60 to 95; below 60 it is replaced by
                            // ToolsUtils.getRandom(60, 70), and above 95 by getRandom(80, 95).
                            if (heartRates.size() == 1) {
                                isSensing = true;
                            } else if (heartRates.size() == 2) {
                                isSensing = false;
                                if (heartRates.get(1) < 60) {
                                    heartRate = ToolsUtils.getRandom(60, 70);
                                } else if (heartRates.get(1) > 95) {
                                    heartRate = ToolsUtils.getRandom(80, 95);
                                } else {
                                    heartRate = heartRates.get(1);
                                }
                                tidongStuta = 2;

                            } else if (heartRates.size() == 3) {
                                // Third sample: the two closest samples are averaged. For 70, 90
                                // and 74 the gaps are 20, 4 and 16, so samples 0 and 2 give 72;
                                // that is below 100, so it becomes heartRate. A mean of 100 or
                                // more is kept in heartTemp1 and not shown yet.
                                if (Math.abs(heartRates.get(0) - heartRates.get(1)) <= Math.abs(heartRates.get(0) - heartRates.get(2)) &&
                                        Math.abs(heartRates.get(0) - heartRates.get(1)) <= Math.abs(heartRates.get(1) - heartRates.get(2))) {
                                    heartTemp = (heartRates.get(0) + heartRates.get(1)) / 2;
                                } else if (Math.abs(heartRates.get(0) - heartRates.get(2)) <= Math.abs(heartRates.get(0) - heartRates.get(1)) &&
                                        Math.abs(heartRates.get(0) - heartRates.get(2)) <= Math.abs(heartRates.get(1) - heartRates.get(2))) {
                                    heartTemp = (heartRates.get(0) + heartRates.get(2)) / 2;
                                } else if (Math.abs(heartRates.get(1) - heartRates.get(2)) <= Math.abs(heartRates.get(0) - heartRates.get(1)) &&
                                        Math.abs(heartRates.get(1) - heartRates.get(2)) <= Math.abs(heartRates.get(0) - heartRates.get(2))) {
                                    heartTemp = (heartRates.get(1) + heartRates.get(2)) / 2;
                                }

                                if (heartTemp < 100) {
                                    heartRate = heartTemp;
                                    isSensing = false;
                                    heartTemp1 = 0;
                                } else {
                                    isSensing = false;
                                    heartTemp1 = heartTemp;
                                }
                                tidongStuta = 2;

                            } else {
                                tidongStuta = 2;
                                isSensing = false;
                                // From the fourth sample on, a held third-sample mean is shown
                                // once the fourth sample is above 95. Then a sample within 10 of
                                // showHeartValue is averaged with heartRate; for example, 74 with
                                // 70 gives 72. A sample farther away only jitters heartRate by -2
                                // to +2 and counts in flag.
                                if (heartRates.get(3) > 95 && heartTemp > 100) {
                                    heartRate = heartTemp1;
                                    heartTemp = 0;
                                }
                                if (heartRates.size() >= 3) {
                                    if (Math.abs(heartRates.get(heartRates.size() - 1) - showHeartValue) > 10) {
                                        heartRate += r.nextInt(5) - 2;
                                        flag++;
                                    } else {
                                        heartRate = (heartRates.get(heartRates.size() - 1) + heartRate) / 2;
                                        flag = 0;
                                    }

                                    // After three outliers in a row, if the last three samples are
                                    // within 10 of each other, heartRate jumps to their mean; for
                                    // example, 90, 92 and 94 give 92. A mean above 100 is averaged
                                    // with the latest sample when that sample is above 95.
                                    if (flag >= 3) {
                                        if (Math.abs(heartRates.get(heartRates.size() - 1) - heartRates.get(heartRates.size() - 2)) < 10 &&
                                                Math.abs(heartRates.get(heartRates.size() - 2) - heartRates.get(heartRates.size() - 3)) < 10 &&
                                                Math.abs(heartRates.get(heartRates.size() - 3) - heartRates.get(heartRates.size() - 1)) < 10) {
                                            temp = (heartRates.get(heartRates.size() - 1) + heartRates.get(heartRates.size() - 2) + heartRates.get(heartRates.size() - 3)) / 3;
                                            if (temp > 100) {
                                                if (heartRates.get(heartRates.size() - 1) > 95) {
                                                    heartRate = (temp + heartRates.get(heartRates.size() - 1)) / 2;
                                                } else {
                                                    heartRate = temp;
                                                }

                                            } else {
                                                heartRate = temp;
                                            }
                                        }
                                        flag = 0;
                                    }
                                }
                            }

                            // Final clamp: above 129 becomes 129, and below 49 becomes a value
                            // from 60 to 69.
                            if (heartRate > 129) {
                                heartRate = 129;
                            }
                            if (heartRate < 49) {
                                heartRate = (int) (Math.random() * 10 + 60);
                            }
                            type4A = 0;
                            type4D = 0;
                            break;
                        case Type03://呼吸率
                            // Breath samples count only while no leave-bed or movement frames are
                            // pending. The first three are shown as they come, and after that a
                            // moving mean of the last three is shown; for example, 14, 16 and 18
                            // followed by 20 give 18. The result is clamped to 10-29. A breath
                            // frame that arrives while such frames are pending returns the panel
                            // to sensing instead.
                            if (type4A == 0 && type4D == 0) {
                                breathRate = bpm;
                                if (breathRates.size() < 3) {
                                    breathRates.add(bpm);
                                } else {
                                    breathRates.remove(0);
                                    breathRates.add(bpm);
                                    int breatherate_total = 0;
                                    for (int i = 0; i < breathRates.size(); i++) {
                                        breatherate_total += breathRates.get(i);
                                    }
                                    breathRate = breatherate_total / 3;
                                }
                                if (breathRate > 29) {
                                    breathRate = 29;
                                }
                                if (breathRate < 10) {
                                    breathRate = 10;
                                }
                            } else {
                                isSensing = true;
                            }
                            type4A = 0;
                            type4D = 0;
                            break;
                        case Type4A://下床
                            // Every leave-bed frame empties both sample lists. From the second one
                            // in a row, the movement count is cleared and tidongStuta becomes 1.
                            type4A++;
                            if (type4A > 1) {
                                type4D = 0;
                                tidongStuta = 1;
                            }

                            heartRates.clear();
                            breathRates.clear();
                            break;
                        case Type4D://体动
                            // From the second movement frame in a row, the leave-bed count is
                            // cleared, so the most recent kind of event decides the panel.
                            type4D++;
                            if (type4D > 1) {
                                type4A = 0;
                            }

                            break;
                        default:
                            break;
                    }

                    statusView(heartRate, breathRate, false);
                }
            }
        } catch (InvalidLengthException e) {
            e.printStackTrace();
        } catch (EvenLengthException e) {
            e.printStackTrace();
        } catch (InvalidTypeException e) {
            e.printStackTrace();
        } catch (CheckCodeException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册数据变化
     */
    private void registerBleDataChange() {
        // Keyed by the canonical class name; onDestroy unregisters with the same key.
        BluetoothEntry.getInstance(getActivity()).registerDataListener(
                HomeFragment.class.getCanonicalName(), mDevDataListener);
    }

    private void statusDisConnect() {
        // Resets all smoothing and watchdog state, stops the watchdog, clears the charging flag
        // and hides the battery icon. statusView then shows the disconnect or unbind panel.
        timeDigit65 = 0;
        timeDigit25 = 0;
        tidongStuta = 0;
        heartRates.clear();
        breathRates.clear();
        isHasShowHeart = false;
        isLoad = false;

        stopTimer();
        isinCharging = false;
        homeBatteryIv.setVisibility(View.INVISIBLE);
        statusView(heartRate, breathRate, isinCharging);
    }

    private void statusConnect() {
        // Starts a fresh session: clears the samples, shows the sensing panel, requests RTC, data
        // and power, and starts the data watchdog, which ticks every second after 500 ms.
        stopTimer();

        heartRates.clear();
        breathRates.clear();
        tidongStuta = 0;
        isSensing = true;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The watchdog runs on a Timer thread, so the counting is posted to mhandler to
                // keep every field and view change on the main thread.
                mhandler.post(() -> {
                    timeDigit65++;
                    if (isHasShowHeart) {
                        timeDigit25++;
                    }
                    // Message 1 resets timeDigit25, so while heart frames are missing, a generated
                    // value appears about every 25 s. Message 2 does the same every 65 s when no
                    // frame arrives at all.
                    if (timeDigit25 >= 25) {
                        //25秒没有数据，假数据过渡
                        mhandler.sendEmptyMessage(1);
                    }
                    if (timeDigit65 >= 65) {//65秒无数据
                        //纯假
                        mhandler.sendEmptyMessage(2);
                    }
                });
            }
        };

        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, 500, 1000);
        }
        getRealData();
        statusView(heartRate, breathRate, isinCharging);
    }

    /**
     * Refreshes the stored score when a new day report is announced.
     */
    private class SyncDataStateBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talviren.sleepdetector.ACTION_REFRESH_DAY_DATA".equals(intent.getAction())) {
                Log.i(TAG, "有新的日报告，获取最新的分数");
                loadScore(true, false);
            }
        }
    }

    private class DeviceIdBroadcastReceiver extends BroadcastReceiver {


        /**
         * Registers the given receiver on the context for the device-address and aisoft actions;
         * onDestroy unregisters it from the activity.
         */
        public void register(Context mContext, DeviceIdBroadcastReceiver mDeviceIdBroadcastReceiver) {
            IntentFilter intentFilter = new IntentFilter("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS");
            intentFilter.addAction("action_refresh_aisoft");
            mContext.registerReceiver(mDeviceIdBroadcastReceiver, intentFilter);
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            // A changed device address hides the battery icon until a new power frame shows it
            // again, and the aisoft action hides the AI icon.
            if ("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS".equals(intent.getAction())) {
                homeBatteryIv.setVisibility(View.GONE);
            } else if ("action_refresh_aisoft".equals(intent.getAction())) {
                iv_ai.setVisibility(View.GONE);
            }
        }
    }

    /**
     * back_home reruns the rope check, and ACTION_GET_LINGXING refetches lingxing.
     */
    private class DataBroadcasReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if ("back_home".equals(intent.getAction())) {
                laSheng(healthSuggestInfo);
            } else if ("com.talviren.sleepdetector.ACTION_GET_LINGXING".equals(intent.getAction())) {
                getLx();
            }
        }

    }
}
