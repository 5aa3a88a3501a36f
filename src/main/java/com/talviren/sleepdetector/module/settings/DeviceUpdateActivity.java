/*
 * Runs a firmware update for the connected Bluetooth device in stages driven by numbered messages
 * on mHandler. onCreate registers the connection listener, data listener and progress receiver,
 * then getVersion polls the device for its firmware version on a timer. The version reply triggers
 * a server query for a download URL, the file is downloaded, and FwUpdataMananger supplies the
 * byte chunks that update() sends. Progress and completion arrive as broadcasts. Timer, network,
 * listener and receiver callbacks all post numbered messages instead of touching views, and
 * buttonState decides which retry the single button performs.
 */
package com.talviren.sleepdetector.module.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.bleservice.FwUpdataMananger;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.DataHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.elrorel.fitsleepble.utils.HexStringUtils;
import com.elrorel.fitsleepble.utils.SampleGattAttributes;
import com.lannoria.bluetoochlib.BluetoothEntry;
import com.lannoria.bluetoochlib.linstener.BleConnectListener;
import com.lannoria.bluetoochlib.linstener.DevDataListener;
import com.lannoria.bluetoochlib.order.OrderFactory;
import com.lannoria.bluetoochlib.reciver.DataHeadType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUpdateActivity extends ActivityBase {

    private String TAG = DeviceUpdateActivity.class.getSimpleName();
    @BindView(R.id.current_version)
    TextView current_version;
    @BindView(R.id.target_version)
    TextView target_version;
    @BindView(R.id.sure_update)
    Button sure_update;
    @BindView(R.id.tv_progress)
    TextView tv_progress;
    @BindView(R.id.tv_checking)
    TextView tv_checking;
    @BindView(R.id.my_progress)
    ProgressBar my_progress;
    @BindView(R.id.ll_version)
    LinearLayout ll_version;
    @BindView(R.id.ll_updating)
    LinearLayout ll_updating;
    @BindView(R.id.view_run)
    View view_run;
    @BindView(R.id.backButton)
    ImageButton backButton;
    private AnimationDrawable drawable;
    /**
     * update() treats state 0 like state 1, so a press before any result tries to install the
     * downloaded file.
     */
    private int buttonState = 0;//0正常   1下载完成    2获取设备版本失败     3获取文件失败
    /**
     * Set only by a successful server reply. Message 0 reads a null value as "already the latest
     * version".
     */
    private String downLoadUrl = null;
    /**
     * Stays null until the device answers a version query, and the polling timer keeps querying
     * while it is null.
     */
    private String currentVersion = null;
    /**
     * sendVersion and deviceType are taken from the device reply and reused when the state-3 retry
     * repeats the server query.
     */
    private String sendVersion = null;
    private String deviceType = null;
    private String targetVersion = null;
    /**
     * Starts at 1 so the percentage in message 3 is defined before update() replaces it with the
     * chunk count.
     */
    private int totalProgress = 1;
    private int progress = 0;
    /**
     * Chunk list handed to FwUpdataMananger.startUpdataFW. It is replaced in message 1, and its
     * size becomes totalProgress.
     */
    private ArrayList<byte[]> list_bye = new ArrayList<>();
    /**
     * Counts timer polls. Once the count passes 2, polling stops and message 5 reports a version
     * failure.
     */
    private int time = 0;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private boolean isUpdating = false;//是否正在升级中
    private boolean isComplete = false;//是否安装完成
    /**
     * mHandler is created along with the activity, so messages posted from the timer, OkHttp and
     * listener threads are handled on that thread's looper, where the views are changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 follows the server reply: a URL starts the download, while a
                    // missing URL shows the current version as latest.
                    if (downLoadUrl != null) {
                        dowunFileFinal();
                    } else {
                        Logger.i(TAG, "####已经是最新版本");
                        tv_checking.setText(getResources().getString(R.string.latest_version) + "\n" + currentVersion);
                    }
                    break;
                case 1:
                    list_bye.clear();
                    list_bye = FwUpdataMananger.getInstance(getApplicationContext()).listToBytelist();
                    // An empty chunk list is reported the same way as a failed download (message
                    // 6), and the button is not offered.
                    if (list_bye.isEmpty()) {
                        sendEmptyMessage(6);
                        break;
                    }
                    current_version.setText(getResources().getString(R.string.current_version) + currentVersion);
                    if (targetVersion != null) {
                        target_version.setText(getResources().getString(R.string.update_to_version) + targetVersion);
                    }
                    tv_checking.setVisibility(View.GONE);
                    ll_version.setVisibility(View.VISIBLE);
                    sure_update.setVisibility(View.VISIBLE);
                    sure_update.setText(getResources().getString(R.string.update_sure));//下载完成
                    // State 1 makes the next button press start sending the chunks.
                    buttonState = 1;
                    break;
                case 3:
                    // Converts sent chunks to a percentage, e.g. progress 37 of totalProgress 150
                    // gives 37 / 150 × 100 = 24.67, cast to 24.
                    int progress_pro = (int) ((float) progress / totalProgress * 100);
                    if (progress_pro < 100) {
                        isComplete = false;
                    }
                    tv_progress.setText(progress_pro + "%");
                    my_progress.setProgress(progress_pro);
                    // Setting isUpdating here also covers progress that arrives before update()
                    // has set it.
                    isUpdating = true;
                    break;
                case 4://完成
                    // isComplete is set first so a later disconnect (message 7) does not replace
                    // the success text.
                    isComplete = true;
                    tv_progress.setText("100%");
                    my_progress.setProgress(100);
                    drawable.stop();
                    backButton.setClickable(true);
                    isUpdating = false;
                    ll_updating.setVisibility(View.GONE);
                    tv_checking.setVisibility(View.VISIBLE);
                    ll_version.setVisibility(View.GONE);
                    tv_checking.setText(getResources().getString(R.string.update_ok));
                    break;
                case 5:
                    // Sent by the timer after the version polls fail. The button becomes a retry
                    // that reruns getVersion through state 2.
                    buttonState = 2;
                    tv_checking.setText(getResources().getString(R.string.version_error));
                    sure_update.setVisibility(View.VISIBLE);
                    sure_update.setText(getResources().getString(R.string.version_reset));
                    time = 0;
                    break;
                case 6:
                    // Covers server, HTTP, IO and empty-chunk failures. State 3 makes the button
                    // repeat the server query.
                    tv_checking.setText(getResources().getString(R.string.get_file_error));
                    buttonState = 3;
                    sure_update.setVisibility(View.VISIBLE);
                    sure_update.setText(getResources().getString(R.string.net_version_reset));
                    break;
                case 7://蓝牙断线
                    // Message 7 arrives 3000 ms after a disconnect unless a reconnect or a version
                    // reply removes it first. After a finished update it changes nothing.
                    if (!isComplete) {//没有升级完成
                        backButton.setClickable(true);
                        isUpdating = false;
                        ll_updating.setVisibility(View.GONE);
                        tv_checking.setVisibility(View.VISIBLE);
                        ll_version.setVisibility(View.GONE);
                        tv_checking.setText(getResources().getString(R.string.device_down_line_reset));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Progress broadcasts carry the sent-chunk count in the "progress" extra. The receiver is
     * registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.elrorel.fitsleepble.UPDATE_PROGRESS")) {
                progress = intent.getIntExtra("progress", 0);
                mHandler.sendEmptyMessage(3);
            } else if (action.equals("com.elrorel.fitsleepble.UPDATE_COMPLETE")) {//完成
                mHandler.sendEmptyMessage(4);
            }
        }
    };

    /**
     * 注册数据回调
     */
    private void registerDevDataListener() {
        // The listener is keyed by the local class name, and unregisterDevDataListener removes it
        // with the same key.
        BluetoothEntry.getInstance(this).registerDataListener(getLocalClassName(), mDevDataListener);
    }

    /**
     * 解绑数据回调
     */
    private void unregisterDevDataListener() {
        BluetoothEntry.getInstance(this).unregisterDataListener(getLocalClassName());
    }

    private void registerBleConnectStatus() {
        BluetoothEntry.getInstance(this).registerConnectStatusListener(mConnectStatusListener);
    }

    private void unregisterBleConnectStatus() {
        BluetoothEntry.getInstance(this).unregisterConnectStatusListener(mConnectStatusListener);
    }

    /**
     * 数据回调
     **/
    private DevDataListener mDevDataListener = bean -> {
        // The version reply is split into three strings: index 0 is sent to the server as the
        // version, index 1 as the device type, and index 2 is shown as the current version.
        // Receiving it ends polling and cancels any pending message 7.
        if (bean.getHeadType().equals(DataHeadType.GET_FW_VISION)) {
            String[] data = HexStringUtils.resolveString(bean.getDataStr());
            currentVersion = data[2];
            sendVersion = data[0];
            deviceType = data[1];
            stopTimer();
            mHandler.removeMessages(7);
            time = 0;
            Log.e(TAG, "version:" + currentVersion + "\nversion:" + data[0] + "type:" + data[1]);
            updateDownload(sendVersion, deviceType);
        } else if (bean.getHeadType().equals(DataHeadType.FW_UPDATE_STEP1)) {
            FwUpdataMananger.getInstance(DeviceUpdateActivity.this).updataFwState(0);
        } else if (bean.getHeadType().equals(DataHeadType.FW_UPDATE_STEP2)) {
            FwUpdataMananger.getInstance(DeviceUpdateActivity.this).updataFwState(1);
        } else if (bean.getHeadType().equals(DataHeadType.FW_UPDATE_STEP3)) {
            FwUpdataMananger.getInstance(DeviceUpdateActivity.this).updataFwState(2);
        } else if (bean.getHeadType().equals(DataHeadType.FW_UPDATE_STEP4)) {
            FwUpdataMananger.getInstance(DeviceUpdateActivity.this).updataFwState(3);
        } else if (bean.getHeadType().equals(DataHeadType.FW_UPDATE_STEP5)) {
            FwUpdataMananger.getInstance(DeviceUpdateActivity.this).updataFwState(4);
        } else if (bean.getHeadType().equals(DataHeadType.FW_UPDATE_STEP6)) {
            FwUpdataMananger.getInstance(DeviceUpdateActivity.this).updataFwState(5);
        } else if (bean.getHeadType().equals(DataHeadType.FW_UPDATE_STEP7)) {
            FwUpdataMananger.getInstance(DeviceUpdateActivity.this).updataFwState(6);
        } else if (bean.getHeadType().equals(DataHeadType.FW_UPDATE_STEP8)) {
            FwUpdataMananger.getInstance(DeviceUpdateActivity.this).updataFwState(7);
        }
    };

    /**
     * 蓝牙连接状态回调
     **/
    private BleConnectListener mConnectStatusListener = status -> {
        // Only status 16 counts as connected and cancels a pending message 7. Any other status
        // shows a toast and schedules message 7 after 3000 ms, so a reconnect within that time
        // leaves the screen unchanged.
        if (status == 16) {
            //设备连上了
            Logger.i(TAG, "####设备连上了");
            mHandler.removeMessages(7);
        } else {
            //设备断线了
            Logger.i(TAG, "####设备掉线了");
            ToastUtil.showMessage(getApplicationContext(), R.string.try_clock);
            mHandler.sendEmptyMessageDelayed(7, 3000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucentWindow(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕不息屏
        setContentView(R.layout.activity_device_update);
        ButterKnife.bind(this);
        tv_progress.setText("0%");
        // The cast needs view_run's background to be an AnimationDrawable. update() starts it and
        // message 4 stops it.
        drawable = (AnimationDrawable) view_run.getBackground();
        // Listeners and the receiver are registered before getVersion so the first version reply
        // and progress broadcasts are not missed.
        registerBleConnectStatus();
        registerDevDataListener();
        registerReceiver(receiver, SampleGattAttributes.makeGattUpdateIntentFilter());
        if (BleApplication.getApplication().getConnectionState() > 0) {//正常连接的话
            OrderFactory.getInstance(this).stopRealData(new byte[0]);//确保设备在空闲状态
        }
        // Starts the chain: version poll, then server query, then download, then button.
        getVersion();
    }

    /**
     * Downloads downLoadUrl asynchronously with OkHttp into BlueUpdate.txt at the external storage
     * root, deleting any earlier copy first. A complete write sends message 1, while a non-success
     * HTTP status or an IO error sends message 6.
     */
    public void dowunFileFinal() {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BlueUpdate.txt";
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        Request request = new Request.Builder()
                .url(downLoadUrl)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.toString());
                mHandler.sendEmptyMessage(6);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream inputStream = null;
                // Copies the body in reads of up to 20000 bytes, writing only the bytes each read
                // returned.
                byte[] buf = new byte[20 * 1000];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    if (!response.isSuccessful()) {
                        mHandler.sendEmptyMessage(6);
                        return;
                    }
                    response.body().contentLength();
                    inputStream = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    mHandler.sendEmptyMessage(1);
                } catch (IOException e) {
                    mHandler.sendEmptyMessage(6);
                } finally {
                    // Both streams are closed here whether copying succeeded, failed or returned
                    // early. A close error also posts message 6.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                        mHandler.sendEmptyMessage(6);
                    }
                }
            }
        });

    }

    /**
     * Requires a logged-in user with a non-empty device id; otherwise it shows the bind prompt and
     * does not poll. It queries once, then the timer queries at 0, 2000 and 4000 ms while no
     * version has arrived. With no reply, time reaches 3 at 4000 ms, the timer stops, and message
     * 5 is sent.
     */
    private void getVersion() {
        if (!UserManager.getInstance(getApplicationContext()).isLogined() || TextUtils.isEmpty(UserManager.getInstance(getApplicationContext()).getUserDto().getDeviceId())) {
            tv_checking.setText(getResources().getString(R.string.please_bind_device));
            return;
        }
        time = 0;
        checkVersion();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (currentVersion == null) {
                    checkVersion();
                    time++;
                }
                if (time > 2) {
                    stopTimer();
                    mHandler.sendEmptyMessage(5);
                }
            }
        };
        // schedule uses a 0 ms delay, so the first timer run follows the direct checkVersion call
        // almost at once.
        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, 0, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both fields are nulled after cancelling, so repeated calls from the version reply, update()
     * and onDestroy do nothing further.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application-wide update flag once this screen goes away.
        BleApplication.setIsUpdateDevice(false);
        stopTimer();
        // Drops pending messages such as a delayed message 7 before the listeners are removed.
        mHandler.removeCallbacksAndMessages(null);
        unregisterBleConnectStatus();
        unregisterDevDataListener();
        if (receiver != null) {
            // receiver is nulled after unregistering so the check skips a second unregister.
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    //检查设备当前版本
    private void checkVersion() {
        // Sends an empty-payload version query. The answer returns asynchronously through
        // mDevDataListener as GET_FW_VISION.
        OrderFactory.getInstance(this).getFwVision(new byte[0]);
    }


    private void updateDownload(String version, String fwType) {
        // A logged-out user is sent as user id 0.
        int userId = UserManager.getInstance(this).isLogined() ? UserManager.getInstance(this).getUserDto().getId() : 0;
        DataHttpHelper.getInstance().updateDownload(userId, "android", version, fwType,
                new BaseHttpCallback<BaseResponse>(this, BaseResponse.class) {
                    @Override
                    public void onResultSuccess(Object response, BaseResponse resultObj) {
                        Logger.i(TAG, response.toString());
                        Logger.e("aaaa", "state=   " + response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());

                            // If either JSON key is missing, the exception path still sends
                            // message 0, and downLoadUrl keeps its earlier value.
                            downLoadUrl = jsonObject.getString("download");
                            targetVersion = jsonObject.getString("version");
                            mHandler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onResultFailure(Object response, BaseResponse resultObj) {
                        mHandler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onFailure(Throwable error, int statusCode, String msg) {
                        super.onFailure(error, statusCode, msg);
                        mHandler.sendEmptyMessage(6);
                    }
                });
    }

    @OnClick(R.id.sure_update)
    void update() {
        // Stops version polling so the timer cannot post message 5 after the button has been
        // pressed.
        stopTimer();
        if (buttonState == 0) {
            buttonState = 1;
        }
        switch (buttonState) {
            case 1://下载完成
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BlueUpdate.txt";
                File f = new File(filePath);
                // The chunks are sent only when the downloaded file exists; otherwise the press
                // does nothing.
                if (f.exists()) {
                    totalProgress = list_bye.size();
                    FwUpdataMananger.getInstance(DeviceUpdateActivity.this.getApplicationContext()).startUpdataFW(list_bye);
                    ll_updating.setVisibility(View.VISIBLE);
                    sure_update.setVisibility(View.GONE);
                    drawable.start();
                    // Back is disabled, and isUpdating makes onKeyDown ignore the back key until
                    // message 4 or 7 clears it.
                    backButton.setClickable(false);
                    isUpdating = true;
                }
                break;
            case 2://获取设备版本失败
                tv_checking.setText(getResources().getString(R.string.checking_version));
                sure_update.setVisibility(View.GONE);
                // Retry of the version poll; getVersion resets the counter and creates a new
                // timer.
                getVersion();
                break;
            case 3:
                tv_checking.setText(getResources().getString(R.string.checking_version));
                sure_update.setVisibility(View.GONE);
                // Repeats the server query only if the device has already reported its version;
                // otherwise the button simply hides.
                if (sendVersion != null) {
                    updateDownload(sendVersion, deviceType);//等网络
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.backButton)
    void back() {
        finishActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While isUpdating is true the back key returns false without finishing, so the transfer
        // is not left midway. Otherwise the screen is finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isUpdating) {
                return false;
            }
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
