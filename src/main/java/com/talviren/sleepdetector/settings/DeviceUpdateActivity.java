/*
 * Firmware update screen. It checks the device's firmware version, downloads a firmware file to
 * external storage, starts the transfer and shows progress. On creation it binds the views and
 * registers two receivers. If a logged-in user has a bound device, it broadcasts "device_update"
 * and "check_version" and schedules a check every 2 seconds. The sure_update button acts on
 * updateStep: step 1 starts the update if the file exists, step 2 restarts the version check, and
 * step 3 asks the server again. Timers are cancelled before each button action and on destroy.
 */
package com.talviren.sleepdetector.settings;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.BleOrderService;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.httplib.core.ApiClient;
import com.talviren.sleepdetector.httplib.core.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.elrorel.fitsleepble.util.BleIntentFilters;

import net.http.download.HttpTool;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 固件升级页面
 */
public class DeviceUpdateActivity extends BaseActivity {

    String logTag = DeviceUpdateActivity.class.getSimpleName();

    @Bind(R.id.my_progress)
    ProgressBar my_progress;
    @Bind(R.id.tv_progress)
    TextView tv_progress;
    @Bind(R.id.current_version)
    TextView current_version;
    @Bind(R.id.target_version)
    TextView target_version;
    @Bind(R.id.tv_checking)
    TextView tv_checking;
    @Bind(R.id.ll_version)
    LinearLayout ll_version;
    @Bind(R.id.ib_back)
    ImageButton backButton; //返回按钮
    @Bind(R.id.ll_updating)
    LinearLayout ll_updating;
    @Bind(R.id.sure_update)
    Button sure_update;
    @Bind(R.id.view_run)
    View view_run;
    //变量
    AnimationDrawable updateAnimation;
    /**
     * update() treats 0 as 1; 2 and 3 select the re-check and server re-request branches.
     */
    int updateStep = 0; //检查、下载、更新

    String downloadUrl = null;
    String currentFirmware = null;
    String newVersion = null;
    String newVersionUrl = null;
    String pendingInfo = null;
    /**
     * Set from updatePackets.size() when step 1 starts the update; it starts at 1.
     */
    int updateTotal = 1;
    int retryCount = 0;

    ArrayList<byte[]> updatePackets = new ArrayList<>(); //升级数据包

    int checkCount = 0; //检查次数
    private Timer checkTimer = null;
    private TimerTask checkTimerTask = null;

    boolean updating = false; //是否正在更新中，为true时暂时屏蔽返回键
    boolean pendingRestart = false;

    /**
     * Receives message 1 after a successful append to the firmware file and message 6 after a
     * failed one.
     */
    Handler handler = new UpdateHandler(this);

    public BroadcastReceiver connectionReceiver = new ConnectionReceiver(this);

    public BroadcastReceiver updateReceiver = new UpdateReceiver(this);


    /**
     * Sends the user's id, or 0 when nobody is logged in; the server's reply goes to
     * VersionCallback.
     */
    final void requestUpdateInfo(String type, String settingDownloadUrl) {
        int userId;

        if (UserManager.getInstance(this).isLoggedIn()) {
            userId = UserManager.getInstance(this).getUser().getId();
        } else {
            userId = 0;
        }

        ApiClient.getInstance()
                .requestUpdateInfo(userId, "android", type, settingDownloadUrl,
                        new VersionCallback(this, this, BaseResponse.class));
    }

    /**
     * 开始检查固件版本
     */
    private void startVersionCheck() {
        // A check needs a logged-in user with a non-empty device id; otherwise only the unbound
        // text is shown and no timer starts.
        if (UserManager.getInstance(getApplicationContext()).isLoggedIn() && !TextUtils.isEmpty(UserManager.getInstance(getApplicationContext()).getUser().getDeviceId())) {
            checkCount = 0;

            sendBroadcast(new Intent("device_update"));

            sendCheckVersionBroadcast();

            // Each call creates a new Timer and task, so an older timer must be cancelled first;
            // update() calls cancelTimers before it gets here.
            checkTimer = new Timer();
            checkTimerTask = new CheckTimerTask(this);

            if (checkTimer != null && checkTimerTask != null)
                checkTimer.schedule(checkTimerTask, 0, 2000);
        } else {
            tv_checking.setText(getResources().getString(R.string.update_status_unbound));
        }
    }

    /**
     * Timer.cancel stops future runs, and nulling both fields lets startVersionCheck create new
     * ones. With nothing scheduled, a call does nothing.
     */
    final void cancelTimers() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }

        if (checkTimerTask != null) {
            checkTimerTask.cancel();
            checkTimerTask = null;
        }
    }

    final void sendCheckVersionBroadcast() {
        sendBroadcast(new Intent("check_version"));
    }

    /**
     * 下载固件
     */
    protected void downloadFirmware() {
        //先清空文件

        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BlueUpdate.txt";

        final File file = new File(path);

        // The old file is deleted first because appendToFile opens it in append mode, which would
        // otherwise add the new download to leftover content.
        if (file.exists()) {
            file.delete();
        }

        HttpTool httpTool = new HttpTool();
        // DownloadCallback receives the result of downloading downloadUrl.
        httpTool.download(downloadUrl, new DownloadCallback(this));
    }

    /**
     * Appends content as UTF-8 to the firmware file and creates the file if it is absent. The
     * handler gets message 1 on success and message 6 on any exception.
     */
    protected void appendToFile(String content) {
        File txtFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "BlueUpdate.txt");
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            fos = new FileOutputStream(txtFile.getAbsolutePath(), true);
            writer = new OutputStreamWriter(fos, "utf-8");
            writer.write(content);

            writer.flush();
            writer.close();
            fos.close();
            Log.e("m", "file write ok");
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            Log.e("m", "file write error");
            handler.sendEmptyMessage(6);
        } finally {
            // This closes again in case the write threw before the explicit closes; closeQuietly
            // swallows any IOException from a second close.
            closeQuietly(writer);
            closeQuietly(fos);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    @OnClick(R.id.ib_back)
    void back() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.init(this);
        // Keeps the display on while this screen is shown, so it does not sleep during a check or
        // a transfer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.settings_device_update);
        ButterKnife.bind(this);
        tv_progress.setText("0%");
        // The cast requires view_run's background to be an AnimationDrawable; step 1 starts this
        // animation.
        updateAnimation = (AnimationDrawable) view_run.getBackground();
        registerReceiver(updateReceiver, BleIntentFilters.createIntentFilter());
        registerReceiver(connectionReceiver, new IntentFilter("com.talviren.sleepdetector.ACTION_CONNECTION_STATE"));
        startVersionCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the shared update flag in BleOrderService when the screen closes, whatever step
        // was reached.
        BleOrderService.isUpdating = false;

        cancelTimers();

        if (updateReceiver != null) {
            // Setting the receiver to null after unregistering means it is unregistered at most
            // once.
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }

        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While updating, this returns false without calling goBack or super, so this
                // screen does not go back.
                if (updating)
                    result = false;
                else {
                    goBack();
                    result = true;
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.sure_update)
    void update() {
        cancelTimers();

        // The first press, on step 0, is moved to step 1.
        if (updateStep == 0) {
            updateStep = 1;
        }

        switch (updateStep) {
            case 1:
                sendBroadcast(new Intent("device_update"));

                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BlueUpdate.txt";
                final File file = new File(path);
                // The update starts only if the downloaded file exists; otherwise step 1 does
                // nothing more after the device_update broadcast.
                if (file.exists()) {
                    updateTotal = updatePackets.size();
                    sendBroadcast(new Intent("start_update"));
                    ll_updating.setVisibility(View.VISIBLE);
                    sure_update.setVisibility(View.GONE);
                    updateAnimation.start();
                    // The back button is made unclickable and updating is set, so neither the
                    // button nor the back key leaves during the transfer.
                    backButton.setClickable(false);
                    updating = true;
                }
                break;
            case 2:
                tv_checking.setText(getResources().getString(R.string.update_status_checking));
                sure_update.setVisibility(View.GONE);
                startVersionCheck();
                break;
            case 3:
                tv_checking.setText(getResources().getString(R.string.update_status_checking));
                sure_update.setVisibility(View.GONE);

                if (newVersion != null) {
                    requestUpdateInfo(newVersion, newVersionUrl);
                }
                break;
        }

    }
}
