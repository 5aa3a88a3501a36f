/*
 * Hosts the app's four-tab home screen and coordinates start-up and shutdown work around it.
 * onCreate builds the tabs and the first-run guide, binds the BLE service, registers the logout
 * and connectivity receivers, may show a start page from cached config, fetches fresh start-page
 * config, schedules a version check and a push check, and starts a background loop that reconnects
 * the bound device. State is shared through the application object (connection state 0 or 1, the
 * BLE service, image data) and through SharedPreferences keys such as start_pager, day_value,
 * time_value and band_image. OkHttp callbacks run off the main thread and hand their results to a
 * Handler. onDestroy stops the loop, closes BLE, unregisters both receivers and unbinds the
 * service.
 */
package com.talviren.sleepdetector.module.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.bleservice.PullReportDataMananger;
import com.talviren.sleepdetector.broadcast.ConnectionChangeReceiver;
import com.talviren.sleepdetector.httplib.dao.UserDao;
import com.talviren.sleepdetector.httplib.dto.AppVersionBean;
import com.talviren.sleepdetector.httplib.dto.ImageBean;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.DataHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.utils.ActManager;
import com.talviren.sleepdetector.httplib.utils.ConditionsUtils;
import com.talviren.sleepdetector.module.FragmentActivityBase;
import com.talviren.sleepdetector.module.attention.AttentionFragment;
import com.talviren.sleepdetector.module.home.detail.ChartFragment;
import com.talviren.sleepdetector.module.login.LoginActivity;
import com.talviren.sleepdetector.module.login.StartUpActivity;
import com.talviren.sleepdetector.module.pushshare.PushReceiver;
import com.talviren.sleepdetector.module.settings.EquipmentSearchActivity;
import com.talviren.sleepdetector.module.settings.MeFragment;
import com.talviren.sleepdetector.service.BluetoothLeService;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.TimeUtils;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.talviren.sleepdetector.view.FragmentTabHost;
import com.google.gson.Gson;
import com.lannoria.bluetoochlib.BluetoothEntry;
import com.lannoria.bluetoochlib.linstener.BleConnectListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends FragmentActivityBase {





    /**
     * Request code checked in onActivityResult so that a cancelled Bluetooth-enable prompt returns
     * without reaching the superclass.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private LayoutInflater layoutInflater;
    AlertDialog mAlertDialog;
    /**
     * Only released here, in releaseWakeLock, which also drops the reference so a second call does
     * nothing.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Filled by initWidget with one tab per entry of fragmentArray; onResume reads its current
     * tab, so initWidget must run first.
     */
    FragmentTabHost mFragmentTabHost;

    /**
     * Created in onCreate after initWidget; it carries the delayed version and push checks and is
     * cleared and set to null in onDestroy.
     */
    private android.os.Handler mHandler;
    /**
     * Created lazily by showExitDialog and then reused for every later back press.
     */
    private Dialog exitDialog;
    /**
     * Reconnect thread and its loop flag; startTimeoutThread sets the flag before starting the
     * thread, and clearTimeoutThread clears it and interrupts the sleep so the loop ends promptly.
     */
    private Thread mRequestTimeout;
    private boolean mCheckTimeout;
    private final String TAG = "MainActivity";
    /**
     * Registered for connectivity changes in onCreate and unregistered in onDestroy; it lives for
     * the whole activity.
     */
    private final ConnectionChangeReceiver mConnectionChangeReceiver = new ConnectionChangeReceiver();

    /**
     * The filter matches only the single logout action handled by mBroadcastReceiver below.
     */
    private IntentFilter getOutLoginInFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_OUTLOGIN");
        return filter;
    }

    /**
     * 退出登陆广播
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("ACTION_OUTLOGIN") && !isFinishing()) { // once, however many requests were refused
                // Disconnects only when the shared connection state is above 0, which the BLE
                // listener at the end of this class sets to 1 on connect.
                if (BleApplication.getApplication().getConnectionState() > 0) {
                    BluetoothEntry.getInstance(MainActivity.this).disconnectDevice();
                }
                // Local user rows are deleted before UserManager logs out, so no stored account is
                // left for the login screen to reuse.
                UserDao userDao = new UserDao(MainActivity.this);
                userDao.deleteAll();

                UserManager.getInstance(MainActivity.this).logout();
                // All tracked activities are finished first, then LoginActivity starts with the
                // logout action as its "type" extra, so it can tell a forced logout from a normal
                // start.
                ActManager.getAppManager().finishAllActivity();
                startActivity(new Intent(MainActivity.this, LoginActivity.class).putExtra("type", "ACTION_OUTLOGIN"));
            }
        }
    };

    /**
     * Consumes Back key events whose repeat count is 0 and passes every other key on; the version
     * and download dialogs use it together with setCancelable(false) so Back cannot dismiss them.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else
                return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置透明标题栏
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.activity_main);
        initWidget();
        // BLE setup runs before the service bind and the listener registration below, which rely
        // on the shared BluetoothEntry instance.
        BluetoothEntry.getInstance(this).initBle();
        // Binding is asynchronous; bleServiceConnection publishes the service to the application
        // only when onServiceConnected fires.
        bindService(new Intent(this, BluetoothLeService.class), bleServiceConnection, BIND_AUTO_CREATE);
        mHandler = new Handler();
        // From API 33 the RECEIVER_NOT_EXPORTED flag limits the logout receiver to broadcasts sent
        // from inside this app; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBroadcastReceiver, getOutLoginInFilter(), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, getOutLoginInFilter());
        }
        registerReceiver(mConnectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        //检查当前用户是否绑定设备
        if (UserManager.getInstance(getApplicationContext()).getUserDto() != null &&
                UserManager.getInstance(getApplicationContext()).getUserDto().getDeviceId() != null &&
                !TextUtils.isEmpty(UserManager.getInstance(getApplicationContext()).getUserDto().getDeviceId())) {
            // Runs only for a user with a non-empty device id, and it reads the start-page config
            // saved by an earlier launch, because getPagerStart below fetches the new config only
            // after this call.
            checkStartPage(TimeUtils.getStringDateShort());
        }

        // Refreshes the cached start-page config for the next launch and resets the display
        // counters when the config changes.
        getPagerStart();
        alertBindDevice();
        createLogText();
        // The version check waits 2 seconds and the push check 5 seconds; both use mHandler, so
        // onDestroy can drop them if the activity ends first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkVersion(ToolsUtils.getVersion(getApplicationContext()));
            }
        }, 2 * 1000);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() { isStartPush();
            }
        }, 5 * 1000);

        // The reconnect loop starts here and runs until clearTimeoutThread in onDestroy.
        startTimeoutThread();
        registerBleConnectStatus();



        PullReportDataMananger.getInstance(getApplicationContext()).startPullData();
    }

    /**
     * Deletes updateLog.txt from the root of external storage on every start, so the file holds at
     * most one session's content.
     */
    private void createLogText() {
        String createLog = "updateLog.txt";
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + createLog;
        File log_file = new File(path);
        if (log_file.exists()) {
            log_file.delete();
        }
    }

    /**
     * Decides from the cached start_pager JSON whether to open StartUpActivity. Nothing happens
     * when the cache is empty, when the list is empty, when the first entry's status is "1", or
     * when now is outside the entry's time window. Any exception other than ParseException deletes
     * the cached image file and clears both prefs, so a broken cache is not read again.
     */
    private void checkStartPage(String time) {
        String start_pager = UtilSharedPreference.getStringValue(this, "start_pager");
        if (!TextUtils.isEmpty(start_pager)) {
            try{
                BaseResponse baseResponse = new Gson().fromJson(start_pager, BaseResponse.class);
                List<BaseResponse.StartPageBean> startPagerList = baseResponse.getStartPage();
                // Only the first StartPageBean in the list is considered.
                if (startPagerList.size() > 0) {
                    if (!startPagerList.get(0).getStatus().equals("1")) {
                        try {
                            BaseResponse.StartPageBean startPageBean = startPagerList.get(0);
                            String startTime = startPageBean.getStartTime();
                            String endTime = startPageBean.getEndTime();
                            // now is in seconds, and the start and end strings get ":00" appended
                            // before TimeUtils turns them into times to compare against it; both
                            // bounds are exclusive.
                            long now = System.currentTimeMillis() / 1000;
                            if (now > TimeUtils.getTimelong(startTime + ":00") && now < TimeUtils.getTimelong(endTime + ":00")) {
                                String scheme = startPageBean.getScheme();
                                int schemeValue = startPageBean.getSchemeValue();
                                String url = startPageBean.getUrl();
                                String jumpUrl = startPageBean.getJumpUrl();
                                // Scheme "0" shows the page on every launch inside the window.
                                // Scheme "1" allows schemeValue showings per day. Scheme "2"
                                // allows schemeValue showings in total until getPagerStart resets
                                // time_value. Any other scheme shows nothing.
                                switch (scheme) {
                                    case "0":
                                        welcomePager2(url, jumpUrl);
                                        break;
                                    case "1":
                                        // On the first launch of a new date, date_time is updated
                                        // and the daily count reset. With schemeValue 2: the first
                                        // launch shows the page and day_value becomes 1, the
                                        // second shows it and day_value becomes 2, and the third
                                        // shows nothing.
                                        if (!time.equals(UtilSharedPreference.getStringValue(this, "date_time"))) {
                                            UtilSharedPreference.saveString(this, "date_time", time);
                                            UtilSharedPreference.saveInt(this, "day_value", 0);
                                        }
                                        int day_value = UtilSharedPreference.getIntValue(this, "day_value");
                                        if (day_value < schemeValue) {
                                            UtilSharedPreference.saveInt(this, "day_value", day_value + 1);
                                            welcomePager2(url, jumpUrl);
                                        }
                                        break;
                                    case "2":
                                        // time_value is never reset by date; only a changed config
                                        // in getPagerStart puts it back to 0.
                                        int timeValue = UtilSharedPreference.getIntValue(this, "time_value");
                                        if (timeValue < schemeValue) {
                                            UtilSharedPreference.saveInt(this, "time_value", timeValue + 1);
                                            welcomePager2(url, jumpUrl);
                                        }
                                        break;
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Logger.i(TAG, e.getMessage());
                        }
                    }
                }
            }catch (Exception e){
                // Clears the cached start-page image file and both preference keys after a failed
                // parse, so later launches skip the broken config until a fetch replaces it.
                String startpager_url = UtilSharedPreference.getStringValue(this, "startpager_url");
                File file = new File(startpager_url);
                file.delete();
                Logger.e(TAG, "删除成功2" + UtilSharedPreference.getStringValue(this, "startpager_url"));
                UtilSharedPreference.saveString(this, "startpager_url", "");
                UtilSharedPreference.saveString(this, "start_pager", "");
            }
        }
    }

    /**
     * Opens the start page with the image url and the jump target as extras, using a fade
     * transition.
     */
    private void welcomePager2(String url, String jumpUrl) {
        Intent intent = new Intent(this, StartUpActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("jumpUrl", jumpUrl);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }



    /**
     * Acts only on a live thread; clearing mCheckTimeout stops the loop at its next check, and
     * interrupt() ends a sleep that is under way.
     */
    private void clearTimeoutThread() {
        Logger.d(TAG, "清除守护");
        if (mRequestTimeout != null && mRequestTimeout.isAlive()) {
            try {
                mCheckTimeout = false;
                mRequestTimeout.interrupt();
                mRequestTimeout = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every 5 seconds, while mCheckTimeout holds, it asks BluetoothEntry to connect the user's
     * device if the user is logged in, the stored device id is exactly 12 characters and the
     * shared connection state is 0. Ids of any other length are skipped.
     */
    private class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            try {
                while (mCheckTimeout) {

                    if (UserManager.getInstance(getApplicationContext()).isLogined()) {
                        String deviceAddress = UserManager.getInstance(getApplicationContext()).getUserDto().getDeviceId();

                        if (!TextUtils.isEmpty(deviceAddress) && deviceAddress.length() == 12) {
                            // The 12-character id is upper-cased and split into colon-separated
                            // pairs, for example "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6".
                            deviceAddress = deviceAddress.toUpperCase();
                            String mac = deviceAddress.substring(0, 2) + ":" + deviceAddress.substring(2, 4) + ":" + deviceAddress.substring(4, 6) + ":"
                                    + deviceAddress.substring(6, 8) + ":" + deviceAddress.substring(8, 10) + ":" + deviceAddress.substring(10, 12);
                            if (BleApplication.getApplication().getConnectionState() == 0) {
                                BluetoothEntry.getInstance(MainActivity.this).connectDevice(mac);
                            }

                        }
                    }
                    // An interrupt during this sleep throws InterruptedException, which leaves the
                    // loop through the empty catch, so the thread simply ends.
                    Thread.sleep(5000);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Sets the flag before start() so the new thread's first check of mCheckTimeout passes.
     */
    private void startTimeoutThread() {
        Logger.d(TAG, "开启守护");
        mCheckTimeout = true;
        mRequestTimeout = new Thread(new TimeoutRunnable());
        mRequestTimeout.start();
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Runs 5 seconds after onCreate. When the logged-in user's device is bound but not connected,
     * it reads the preference stored under the device id as "count&epochSeconds". It lowers count
     * by the hours since that time multiplied by 3.5/20.5, and sends the action_push_battery
     * broadcast to PushReceiver when the result is below 20.
     */
    private void isStartPush() {
        UserManager manager = UserManager.getInstance(getApplicationContext());
        if (manager.isLogined()) {
            if (!TextUtils.isEmpty(manager.getUserDto().getDeviceId())) {
                if (BleApplication.getApplication().getConnectionState() == 0) {
                    String s = UtilSharedPreference.getStringValue(getApplicationContext(), manager.getUserDto().getDeviceId());
                    if (!TextUtils.isEmpty(s)) {
                        String[] split = s.split("&");
                        long currentTimeMillis = System.currentTimeMillis() / 1000;
                        // Example: a stored value of "60&t" read 41 hours after t gives v = 41 and
                        // v1 = 41 × 3.5 / 20.5 = 7, so diff = 53 and no push is sent. The value
                        // must contain an "&" followed by a number for split[1] and the parsing to
                        // work.
                        long string1long = Long.parseLong(split[1]);
                        long l = currentTimeMillis - string1long;
                        float v = (float) l / 3600;
                        float v1 = v * 3.5f / 20.5f;
                        int diff = (int) (Integer.parseInt(split[0]) - v1);
                        Logger.e(TAG, "stringValue:" + s + "string1:" + split[0] + "string2:" + split[1] + "diff:" + diff);
                        // The cast to int truncates toward zero, so a result of 19.9 counts as 19
                        // and triggers the push.
                        if (diff < 20) {
                            Intent intent = new Intent(this, PushReceiver.class);
                            intent.setAction("action_push_battery");
                            sendBroadcast(intent);
                            Logger.e(TAG, "发送推送");
                        }

                    }

                }
            }
        }


    }

    /**
     * Sends the platform, the current version, the user id and the saved deviceToken; the success
     * body goes to responseJson. Nothing is sent when there is no user.
     */
    private void checkVersion(String version) { //升级 获取版本好
        final UserManager manager = UserManager.getInstance(getApplicationContext());
        if (manager != null) {
            if (manager.getUserDto() != null) {
                DataHttpHelper.getInstance().checkNewVersion("android", version, String.valueOf(manager.getUserDto().getId()),
                        UtilSharedPreference.getStringValue(getApplicationContext(),"deviceToken"), new BaseHttpCallback<BaseResponse>(this, BaseResponse.class) {

                            @Override
                            public void onResultSuccess(Object resp, BaseResponse dto) {
                                String data = resp.toString();
                                Logger.i(TAG, "success:" + data);
                                responseJson(data);
                            }

                            @Override
                            public void onResultFailure(Object resp, BaseResponse dto) {
                                Logger.i(TAG, "error:" + resp.toString());
                            }
                        });
            }
        }
    }

    /**
     * Parses the body as AppVersionBean and shows the update dialog only when reMsg is empty; a
     * non-empty reMsg is only logged. Any parse or UI exception is printed and ignored, so no
     * dialog appears.
     */
    private void responseJson(String data) {
        try {
            Gson gson = new Gson();
            AppVersionBean appVersionBean = gson.fromJson(data, AppVersionBean.class);
            if (TextUtils.isEmpty(appVersionBean.getReMsg())) {
                // Both buttons dismiss the dialog; only submit goes on to downApk with the bean's
                // download URL.
                Dialog createVersionDialog = new Dialog(this, R.style.no_title);
                RelativeLayout rl = new RelativeLayout(this);
                View dialog_view = getLayoutInflater().inflate(R.layout.dialog_wifi_mainapk, rl, true);
                ((TextView) dialog_view.findViewById(R.id.tv_dialogmainapk_version)).setText(getString(R.string.now_verson) + appVersionBean.getVersion() + getString(R.string.verson_two));
                //取消升级点击事件
                dialog_view.findViewById(R.id.btn_dialogmainapk_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (createVersionDialog.isShowing()) {
                            createVersionDialog.dismiss();
                        }
                    }
                });
                //确定升级点击事件
                dialog_view.findViewById(R.id.btn_dialogmainapk_submit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (createVersionDialog.isShowing()) {
                            createVersionDialog.dismiss();
                        }
                        downApk(appVersionBean.getDownloadUrl());//下载apk包
                    }
                });

                createVersionDialog.setCanceledOnTouchOutside(false);
                createVersionDialog.setContentView(dialog_view);
                // Touching outside and Back are both blocked, so the user must pick one of the two
                // buttons.
                createVersionDialog.setOnKeyListener(keylistener);
                createVersionDialog.setCancelable(false);
                createVersionDialog.show();
            } else {
                Logger.e(TAG, "app is new");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during activity construction, so it is bound to the main thread's Looper, which lets
     * the download thread update the dialog through it. Message 151 carries the percentage in
     * arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 151) {
                int progress = msg.arg1;
                tv_progress.setText(progress + "%");
                mProgressBar.setProgress(progress);
                // Installation starts only at exactly 100 and only after downApk has set mFile;
                // the progress dialog is dismissed first.
                if (progress == 100 && mFile != null) {
                    uploadDialog.dismiss();
                    installApp(MainActivity.this, mFile);
                }
            }
        }
    };

    /**
     * 安装并打开APP
     *
     * @param context
     * @param file
     */
    public void installApp(Context context, File file) {
        // Opens the package installer for the file in a new task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= 24) {   //判读版本是否在7.0以上
            Uri apkUri = FileProvider.getUriForFile(context, "com.talviren.sleepdetector.demo.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Shared between downApk, which creates them, and the progress handler, which updates them;
     * they hold only the most recent download dialog.
     */
    Dialog uploadDialog;
    ProgressBar mProgressBar;
    TextView tv_progress;

    /**
     * Shows a non-cancelable progress dialog, then downloads the APK with OkHttp. The body is
     * streamed to external storage in 2048-byte chunks, and each chunk posts a message 151 with
     * the percentage to handler, which installs the file at 100.
     */
    private void downApk(String Url) {
        uploadDialog = new Dialog(this, R.style.no_title);
        RelativeLayout rl = new RelativeLayout(this);
        View dialog_view = getLayoutInflater().inflate(R.layout.dialog_upload_mainapk, rl, true);
        //升级进度view初始化
        mProgressBar = (ProgressBar) dialog_view.findViewById(R.id.pb_progressbar);
        tv_progress = (TextView) dialog_view.findViewById(R.id.tv_uploadapk_progress);
        tv_progress.setText("0%");
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setContentView(dialog_view);
        uploadDialog.setOnKeyListener(keylistener);
        uploadDialog.setCancelable(false);
        uploadDialog.show();

        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(Url)//你的apk下载地址
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the callbacks on an OkHttp worker thread, so progress reaches the UI only
        // through handler messages.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG,"onFailure");
                uploadDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.e(TAG,"response:"+response);
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    byte[] buf = new byte[2048];
                    int len = 0;
                    long current = 0;
                    //获取当前下载的路径
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // A non-2xx reply is turned into an IOException so the catch below dismisses
                    // the dialog instead of saving an error body.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    inputStream = response.body().byteStream();
                    long length = response.body().contentLength();
                    // The file name is the part of the URL after its last "/", so a URL ending in
                    // "/app.apk" saves to app.apk at the storage root.
                    mFile = new File(path, Url.substring(Url.lastIndexOf("/") + 1));
                    fileOutputStream = new FileOutputStream(mFile);
                    while ((len = inputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, len);
                        current += len;
                        // With a known length of 4096 bytes, the first 2048-byte chunk gives 2048
                        // / 4096 × 100 = 50 and the second gives 100. When the length is unknown
                        // (0 or -1), every chunk reports 0.
                        int c = length > 0 ? (int) (current * 1.0f / length * 100) : 0;
                        Log.d("h_bl", "progress=" + c);
                        Message msg = handler.obtainMessage();
                        msg.what = 151;
                        msg.arg1 = c;
                        handler.sendMessage(msg);
                    }
                    fileOutputStream.flush();
                    // For an unknown length no chunk reported 100, so one final 100 message is
                    // sent to trigger the install.
                    if (length <= 0) {
                        handler.sendMessage(handler.obtainMessage(151, 100, 0));
                    }
                    Log.d("h_bl", "文件下载成功");

                } catch (Exception e) {
                    uploadDialog.dismiss();
                } finally {
                    //关闭IO流
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Written by the download thread before any progress message is sent, and read by handler to
     * decide whether to install.
     */
    File mFile;
    /**
     * Carries the result of getImage from the OkHttp thread to the main thread: "value" is the
     * cached JSON read before the request and "response" is the fresh body.
     */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String value = msg.getData().getString("value", "");
                String response = msg.getData().getString("response", "");
                readResponese(value, response);
            }
        }
    };

    //获取封面和大图必须在一个地址
    private void getImage() {

        // Applies the cached band_image JSON at once and then fetches a fresh copy on every
        // onResume; mHandler2 compares the two so an unchanged response is not parsed again.
        String value = UtilSharedPreference.getStringValue(getApplicationContext(), "band_image");
        if (!TextUtils.isEmpty(value))
            readResponese("", value);

        String languages = ConditionsUtils.getLanguages();
        // The rid sent with the request depends on the language: CN gives 1, TW and HK give 18,
        // and every other language, JP included, keeps 4.
        int rid = 4;
        if (languages.equals("CN")) {
            rid = 1;
        } else if (languages.equals("TW") || languages.equals("HK")) {
            rid = 18;
        } else if (languages.equals("JP")) {
        }

        FormBody body = new FormBody.Builder().build();
        Request request = new Request.Builder().url(System.getProperty("sleepdetector.news", "http://news.vendor.example") + "/GLA1/article/gars?rid=" + rid).post(body).build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("20171031", "HTTP_LOCATION onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread and passed with the old cached value;
                // readResponese then runs on the main thread.
                String s = response.body().string();
                android.os.Message msg = new android.os.Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("value", value);
                bundle.putString("response", s);
                msg.setData(bundle);
                mHandler2.sendMessage(msg);
            }
        });
    }

    /**
     * Returns early when the new JSON equals the old value. Otherwise it saves the JSON before
     * parsing, then stores the parsed DataBean in the application. A parse failure clears
     * band_image so the bad copy is not applied on the next resume.
     */
    private void readResponese(String oldValue, String response) {
        if (oldValue.equals(response)) {
            return;
        }
        UtilSharedPreference.saveString(getApplicationContext(), "band_image", response);
        try {
            Gson gson = new Gson();
            ImageBean imageBean = gson.fromJson(response, ImageBean.class);
            ImageBean.DataBean data = imageBean.getData();
            BleApplication.getApplication().setImageBean(data);     //将图像信息添加到单例中

        } catch (Exception e) {
            e.printStackTrace();
            UtilSharedPreference.saveString(getApplicationContext(), "band_image", "");
        }
    }

    /**
     * Maps the language to a locale code (CN gives zh_cn, TW and HK give zh_ct, the rest give
     * en_us) and requests the start-page config for the current user at 720*1280. Nothing is
     * requested when there is no user.
     */
    private void getPagerStart() {
        String value = "en_us";
        String languages = ConditionsUtils.getLanguages();
        if (languages.equals("CN")) {
            value = "zh_cn";
        } else if (languages.equals("TW") || languages.equals("HK")) {
            value = "zh_ct";
        } else if (languages.equals("JP")) {
            value = "en_us";
        }
        UserManager manager = UserManager.getInstance(getApplicationContext());
        if (manager != null) {
            if (manager.getUserDto() != null) {
                ToolsUtils.getLanguage(getApplicationContext());
                UserHttpHelper.getInstance().getStartPager(UserManager.getInstance(getApplicationContext()).getUserDto().getId(), "android", value, "720*1280", "", new BaseHttpCallback<BaseResponse>(this, BaseResponse.class) {
                    @Override
                    public void onResultSuccess(Object resp, BaseResponse baseResponse) {
                        List<BaseResponse.StartPageBean> startPagers = baseResponse.getStartPage();//获取广告内容
                        Log.e("aaaa", "resp:" + baseResponse);
                        // A non-empty list is cached only when its JSON differs from the saved
                        // copy, and only then are day_value and time_value reset, so a repeated
                        // identical config keeps its counts.
                        if (startPagers.size() > 0) {
                            String json = new Gson().toJson(baseResponse);
                            if (!json.equals(UtilSharedPreference.getStringValue(getApplicationContext(), "start_pager"))) {
                                UtilSharedPreference.saveInt(getApplicationContext(), "day_value", 0);
                                UtilSharedPreference.saveInt(getApplicationContext(), "time_value", 0);
                                UtilSharedPreference.saveString(getApplicationContext(), "start_pager", json);
                            }

                        } else {
                            // An empty list means no start page: the cached image file is deleted
                            // and both keys are cleared, so checkStartPage does nothing on the
                            // next launch.
                            String startpager_url = UtilSharedPreference.getStringValue(getApplicationContext(), "startpager_url");
                            File file = new File(startpager_url);
                            file.delete();
                            Log.e("aaaa", "删除成功2" + UtilSharedPreference.getStringValue(MainActivity.this, "startpager_url"));
                            UtilSharedPreference.saveString(getApplicationContext(), "startpager_url", "");
                            UtilSharedPreference.saveString(getApplicationContext(), "start_pager", "");
                        }
                    }

                    @Override
                    public void onResultFailure(Object resp, BaseResponse baseResponse) {
                        Log.e("aaaa", "启动页失败：" + baseResponse.getReMsg());
                    }
                });
            }
        }
    }

    /**
     * 如果未用设备进行绑定，打开设备列表进行搜索设备且绑定（由点击设备推送时执行进入设备搜索界面）
     */
    private void alertBindDevice() {
        // Waits 200 ms, then opens the device search screen only for a logged-in user without a
        // device id, and only when the activity was launched with one of the two equipment
        // actions.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UserManager.getInstance(getApplicationContext()).isLogined()) {
                    if (TextUtils.isEmpty(UserManager.getInstance(getApplicationContext()).getUserDto().getDeviceId())) {
                        String action = getIntent().getAction();
                        if ("com.talviren.sleepdetector.ACTION_OPEN_EQUIPMENT".equals(action)
                                || "com.talviren.sleepdetector.ACTION_REGISTER_TO_EQUIPMENT".equals(action)) {
                            startActivity(new Intent(MainActivity.this, EquipmentSearchActivity.class));
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    }
                }
            }
        }, 200);
    }

    /**
     * Parallel arrays: index i gives the fragment, the icon selector and, through mTitleArray, the
     * title of tab i. All three need at least as many entries as fragmentArray.
     */
    private Class<?>[] fragmentArray = new Class[]{HomeFragment.class, ChartFragment.class,
            AttentionFragment.class, MeFragment.class};
    private int[] mImageViewArray = new int[]{R.drawable.button_main_tab_book_selector,
            R.drawable.button_main_tab_chart_selector, R.drawable.button_main_tab_heart_selector,
            R.drawable.button_main_tab_settings_selector};
    private String[] mTitleArray;
    /**
     * Updated from the tab id in onTabChanged; tab ids are the tab indices as strings.
     */
    private int tabCurrentPosition = 0;

    /**
     * Shows the first-run guide overlay until the user dismisses it, then builds the four tabs and
     * a listener that logs an analytics event per tab and notifies other parts of the app when the
     * home tab is selected.
     */
    private void initWidget() {
        mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        boolean isFrist = UtilSharedPreference.getBooleanValue(getApplicationContext(), "isFrist");
        // The guide appears while the isFrist preference is false; the ViewStub is inflated only
        // in that case, so the guide views exist only then.
        if (!isFrist) {
            ViewStub importPanel = (ViewStub) findViewById(R.id.stub_import);
            final View inflate = importPanel.inflate();
            inflate.setVisibility(View.VISIBLE);
            ImageView iv_guide = (ImageView) findViewById(R.id.iv_guide);
            ImageView iv_got = (ImageView) findViewById(R.id.iv_got);

            final RelativeLayout rl_guide_lx = (RelativeLayout) findViewById(R.id.rl_guide_lx);

            final RelativeLayout rl_guide_data = (RelativeLayout) findViewById(R.id.rl_guide_data);

            ImageView iv_data_guide = (ImageView) findViewById(R.id.iv_data_guide);
            ImageView iv_got_data = (ImageView) findViewById(R.id.iv_got_data);

            // Images are picked by language: CN, TW or HK, and JP each have their own set, and
            // every other language uses the English images.
            String languages = ConditionsUtils.getLanguages();
            if (languages.equals("CN")) {
                iv_got.setImageResource(R.drawable.bt_ok_zh);
                iv_guide.setImageResource(R.drawable.home_guide_gesture);
                iv_data_guide.setImageResource(R.drawable.guide_content_chinese);
                iv_got_data.setImageResource(R.drawable.bt_ok_zh);
            } else if (languages.equals("TW") || languages.equals("HK")) {
                iv_got.setImageResource(R.drawable.bt_ok_zh);
                iv_guide.setImageResource(R.drawable.home_guide_ct);
                iv_data_guide.setImageResource(R.drawable.guide_content_ct);
                iv_got_data.setImageResource(R.drawable.bt_ok_zh);
            } else if (languages.equals("JP")) {
                iv_got.setImageResource(R.drawable.bt_ok_ja);
                iv_guide.setImageResource(R.drawable.home_guide_ja);
                iv_data_guide.setImageResource(R.drawable.guide_content_japan);
                iv_got_data.setImageResource(R.drawable.bt_ok_ja);
            } else {
                iv_got.setImageResource(R.drawable.bt_ok_en);
                iv_guide.setImageResource(R.drawable.home_guide_english);
                iv_data_guide.setImageResource(R.drawable.guide_content_english);
                iv_got_data.setImageResource(R.drawable.bt_ok_en);
            }
            // Hides the whole overlay and saves isFrist as true, so later launches skip the guide.
            iv_got.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inflate.setVisibility(View.GONE);
                    UtilSharedPreference.saveBoolean(MainActivity.this.getApplicationContext(), "isFrist", true);
                }
            });

            // Switches from the data guide panel to the rl_guide_lx panel inside the same overlay.
            iv_got_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rl_guide_lx.setVisibility(View.VISIBLE);
                    rl_guide_data.setVisibility(View.GONE);
                }
            });
        }


        layoutInflater = LayoutInflater.from(this);
        // setup must run before any addTab call; content fragments are placed in realtabcontent.
        mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mFragmentTabHost.getTabWidget().setDividerDrawable(null);
        mTitleArray = getResources().getStringArray(R.array.main_tab_titles);
        for (int i = 0, size = fragmentArray.length; i < size; i++) {
            // The tab id is the index as a string, which onTabChanged parses back to pick the
            // analytics event.
            TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec("" + i).setIndicator(getTabItemView(i));
            mFragmentTabHost.addTab(tabSpec, fragmentArray[i], null);
            mFragmentTabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.Transparent));
        }

        mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                tabCurrentPosition = Integer.parseInt(tabId);
                switch (tabCurrentPosition) {
                    case 0:
                        MobclickAgent.onEvent(MainActivity.this, "home_navigation");
                        // Selecting the home tab also sends the local "back_home" broadcast.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("back_home"));
                        break;
                    case 1:
                        MobclickAgent.onEvent(MainActivity.this, "statistics_navigation");
                        break;
                    case 2:
                        MobclickAgent.onEvent(MainActivity.this, "friends_navigation");
                        break;
                    case 3:
                        MobclickAgent.onEvent(MainActivity.this, "me_navigation");
                        break;
                }

                // While a device update is running, no detect-switch broadcast is sent, so
                // switching tabs does not disturb it.
                if (!BleApplication.isUpdateDevice()) {
                    if (tabCurrentPosition == 0) {
                        sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_DETECT_SWITCH"));
                    }
                }
            }
        });

    }


    /**
     * Inflates one tab indicator showing the icon and title at position; layoutInflater must
     * already be set, which initWidget does before the loop.
     */
    private View getTabItemView(int position) {
        View view = layoutInflater.inflate(R.layout.fragment_main_tab, null);

        ImageView mImageView = (ImageView) view.findViewById(R.id.mTabImageView);
        TextView mTextView = (TextView) view.findViewById(R.id.mTabTv);
        mImageView.setImageResource(mImageViewArray[position]);
        mTextView.setText(mTitleArray[position]);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();


        // On resume the detect-switch broadcast goes out only when the home tab is showing and no
        // device update is running.
        if (!BleApplication.isUpdateDevice()) {//升级时切换不会由显示
            if (mFragmentTabHost.getCurrentTab() == 0) {
                sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_DETECT_SWITCH"));
            }
        }

        // The image config is re-fetched on every resume.
        getImage();
        MobclickAgent.onResume(this);
        sendBroadcast(new Intent().setAction("MainAcitivity.onResume"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // On pause the broadcast is sent whatever tab is showing, again unless a device update is
        // running.
        if (!BleApplication.isUpdateDevice()) {
            sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_DETECT_SWITCH"));
        }

        MobclickAgent.onPause(this);
        sendBroadcast(new Intent().setAction("MainAcitivity.onPause"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled Bluetooth-enable request is swallowed here; every other result goes to the
        // superclass.
        if (requestCode == REQUEST_ENABLE_BT) {
            //打开蓝牙时点击了取消按钮
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the reconnect loop, close the BLE handle and dialogs, drop pending
        // handler work, unregister both receivers, unbind the service, and close BLE when the
        // device is still connected.
        super.onDestroy();
        clearTimeoutThread();
        systemClose();
        Log.e(TAG, "退出程序");
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        unbindService(bleServiceConnection);
        unregisterReceiver(mConnectionChangeReceiver);
        if (BleApplication.getApplication().getConnectionState() > 0) {
            BluetoothEntry.getInstance(this).closeBle();
        }
    }

    /**
     * Used both by the exit dialog and by onDestroy; every step checks for null, so calling it
     * again finds nothing left to close.
     */
    private void systemClose() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }


        if (BleApplication.getApplication().getIBle() != null) {
            BleApplication.getApplication().getIBle().close();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Back toggles the exit dialog: it closes the dialog when showing and otherwise shows it.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        } else {
            showExitDialog();
        }
    }

    /**
     * The dialog is built once and then reused.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = creatExitDialog();
        }
        if (exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        exitDialog.show();
    }

    private Dialog creatExitDialog() {
        // Assigns the field itself as well as returning it; the listeners below refer to the
        // field.
        exitDialog = new Dialog(this, R.style.no_title);
        RelativeLayout rl = new RelativeLayout(this);
        View dialog_view = getLayoutInflater().inflate(R.layout.dialog_exitdialog, rl, true);
        //取消退出点击事件
        dialog_view.findViewById(R.id.btn_eixtdialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
            }
        });
        //确定退出点击事件
        dialog_view.findViewById(R.id.btn_eixtdialog_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                // Confirming exit closes BLE before asking ActManager to exit the app.
                systemClose();
                ActManager.getAppManager().AppExit(MainActivity.this);
            }
        });
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setContentView(dialog_view);
        return exitDialog;
    }

    //提示框显示时的实体返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the application-wide isQuestionDialog flag is set, the activity's default key
        // handling is skipped.
        if (BleApplication.isQuestionDialog) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Turns the library's state code into the shared connection state: only 16 sets it to 1 and
     * any other code sets it to 0. The reconnect loop, isStartPush and onDestroy all read this
     * value.
     */
    private BleConnectListener mConnectStatusListener = new BleConnectListener() {
        @Override
        public void onConnectStatusChanged(int state) {
            if (state == 16) {
                Log.e("TAG", "AppConfig.STATUS_CONNECTED");
                BleApplication.getApplication().setConnectionState(1);
            } else {
                Log.e("TAG", "AppConfig.STATUS_DISCONNECTED");
                BleApplication.getApplication().setConnectionState(0);

            }
            // Tells the screens that wait for the device (the alarm clock) of the new state.
            sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_CONNECTION_STATE").putExtra("com.talviren.sleepdetector.EXTRAS_CONNECTION_STATE", BleApplication.getApplication().getConnectionState()));

        }
    };

    /**
     * Hands the bound BLE service to the application (getIBle), with its adapter ready.
     */
    private final ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // initialize() runs before the service is published, so code that later gets it from
            // the application finds it already set up.
            BluetoothLeService service = ((BluetoothLeService.LocalBinder) binder).getService();
            service.initialize();
            BleApplication.getApplication().setBluetoothLeService(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BleApplication.getApplication().setBluetoothLeService(null);
        }
    };

    /**
     * 注册ble连接状态监听
     */
    private void registerBleConnectStatus() {
        // Registered once from onCreate with the listener above.
        BluetoothEntry.getInstance(this).registerConnectStatusListener(mConnectStatusListener);
    }

}
