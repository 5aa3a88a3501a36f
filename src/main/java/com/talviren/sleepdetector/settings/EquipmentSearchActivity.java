/*
 * Runs the Bluetooth device search screen. On create it registers a broadcast receiver and binds
 * the views. It then starts a scan at once when the BLE service exists and Bluetooth is on, and
 * otherwise shows the start layout. A scan clears devices, posts a five-second timeout message and
 * restarts scanning; stopping cancels that message and shows the result or radar layout. A QR
 * result of exactly twelve hex digits opens a confirm dialog.
 */
package com.talviren.sleepdetector.settings;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.b.a.b.g_2;
import com.talviren.sleepdetector.CaptureActivity;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.talviren.sleepdetector.util.LanguageUtils;
import com.talviren.sleepdetector.util.RecyclerClickHelper;
import com.talviren.sleepdetector.httplib.api.ApiClient2;
import com.talviren.sleepdetector.httplib.api.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.view.DialogType;
import com.talviren.sleepdetector.view.MessageDialog;
import com.elrorel.fitsleepble.util.BleIntentFilters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EquipmentSearchActivity extends BaseActivity {
    /**
     * The request code used to start the QR scanner; onActivityResult checks for the same value.
     */
    private static final int REQUEST_CODE_QR_CODE = 3638;

    private final String TAG = "EquipmentSearchActivity";
    /**
     * A single instance, so onDestroy unregisters exactly the receiver that onCreate registered.
     */
    private final BroadcastReceiver bluetoothReceiver = new BleScanReceiver(this);

    @Bind(R.id.search_result_view)
    View searchResultView;
    @Bind(R.id.equipment_anim_iv)
    ImageView equipmentAnimIv;
    @Bind(R.id.equipment_product_view)
    View equipmentProductView;
    @Bind(R.id.list_view)
    RecyclerView mListView;
    @Bind(R.id.searching_radar_view)
    View searchingRadarView;
    @Bind(R.id.equipment_state_tv)
    TextView equipmentStateTv;
    @Bind(R.id.equipment_title_tv)
    TextView equipmentTitleTv;
    @Bind(R.id.equipment_search_btn)
    Button equipmentSearchBtn;
    @Bind(R.id.layout_searching)
    View layoutSearching;
    @Bind(R.id.layout_start)
    View layoutStart;
    @Bind(R.id.back_button)
    TextView backButton;
    /**
     * The message code of the scan timeout, used both when posting it and when removing it.
     */
    private final int initialState = 0;

    private boolean scanning;
    /**
     * Receives the delayed timeout message posted when a scan starts; its callback is given this
     * activity.
     */
    private Handler timeoutHandler = new Handler(new ScanTimeoutCallback(this));

    /**
     * Final and package-private, so the adapter always reads this same list instance;
     * setScanning(true) clears it in place.
     */
    final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    Handler searchHandler = new SearchHandler(this);
    EquipmentSearchActivity$DeviceAdapter adapter;

    /**
     * 初始化View
     */
    private void initViews() {
        // This must run first, because the list and layout fields used below are null until
        // binding.
        ButterKnife.bind(this);

        mListView.setHasFixedSize(false);
        mListView.setLongClickable(false);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.a(0);
        llm.b(true);
        mListView.setLayoutManager(llm);
        adapter = new EquipmentSearchActivity$DeviceAdapter(this);
        mListView.setAdapter(adapter);

        RecyclerClickHelper.attach(mListView).setOnItemClickListener(new DeviceItemClickListener(this));
        // The enabled check runs only when the BLE service exists, because && stops at the first
        // false.
        if (getBleManager().getBleService() != null && getBleManager().getBluetoothAdapter().isEnabled()){
            equipmentSearchBtn();
        }else {
            showStartState();
        }
    }

    private void bindDevice(String macAddress) {
        g_2.a().a(macAddress, new BindDeviceListener(this, macAddress));
    }
    
    /**
     * The listener is built with the address and the type, so both reach it when the dialog is
     * answered.
     */
    private void showConfirmDialog(final String macAddress, final int type) {
        MessageDialog dialog = new MessageDialog(getString(android.R.string.dialog_alert_title),
        		getString(2131231065), getString(2131230937),
        		new String[]{getString(2131230913)}, null, this, DialogType.Alert,
                new ConfirmDialogListener(this, macAddress, type));
        dialog.showDialog();
    }

    /**
     * 设置是否扫描
     */
    private void setScanning(final boolean start) {
        if (start) {
            // Old results are dropped before the new scan, and the adapter's count falls to zero
            // with them.
            devices.clear();
            if (adapter != null)
                adapter.c();
            // Message 0 reaches timeoutHandler five seconds (5000 ms) later unless a stop removes
            // it first.
            timeoutHandler.sendEmptyMessageDelayed(initialState, 5000L);
            scanning = true;
            // If the service is missing, the timeout is still posted and scanning is set, so a
            // later stop still works.
            if (getBleManager().getBleService() != null) {
                getBleManager().getBleService().scan(false);
                getBleManager().getBleService().scan(true);//重新扫描设备
            }
        } else {
            Log.d(TAG, "停止搜索");
            // Cancels the pending timeout so it does not arrive after the scan has already
            // stopped.
            timeoutHandler.removeMessages(initialState);
            scanning = false;

            if (!devices.isEmpty()) {
                showResultState();

            } else {
                showRadarState();

            }
            // The layout switches even without the service; only the call that stops the scan
            // depends on it.
            if (getBleManager().getBleService() != null)
                getBleManager().getBleService().scan(false);
        }
    }

    /**
     * 上传设备
     *
     * @param macAddress 设备Mac地址
     */
    final void postDeviceData(final String macAddress, final int type) {

        // When no user is logged in, no request is sent and nothing is reported.
        if (UserManager.getInstance(getApplicationContext()).isLoggedIn()) {
            int userId = UserManager.getInstance(getApplicationContext()).getUserInfo().getId();

            // The callback receives the address as well as the response class.
            ApiClient2.getInstance().uploadDevice(userId, macAddress, type, new UploadDeviceCallback(this, this, BaseResponse.class, macAddress));
        }
    }

    /**
     * In the start layout the start panel and the back button show, while the searching panel, the
     * radar and the results stay hidden.
     */
    private void showStartState() {
        layoutStart.setVisibility(View.VISIBLE);
        layoutSearching.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        searchingRadarView.setVisibility(View.GONE);
        searchResultView.setVisibility(View.GONE);
        equipmentTitleTv.setText(getResources().getString(2131230976));
        equipmentStateTv.setText(getResources().getString(2131230977));
        equipmentSearchBtn.setText(getResources().getString(2131230980));
    }

    /**
     * Same panels as the start layout, except that the radar is visible and the title and button
     * text come from other strings.
     */
    private void showRadarState() {
        layoutStart.setVisibility(View.VISIBLE);
        layoutSearching.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        searchingRadarView.setVisibility(View.VISIBLE);
        searchResultView.setVisibility(View.GONE);
        equipmentTitleTv.setText(getResources().getString(2131230982));
        equipmentStateTv.setText(getResources().getString(2131230977));
        equipmentSearchBtn.setText(getResources().getString(2131230978));
    }

    /**
     * Same panels as the start layout but with the result list visible; it uses the start title
     * and the radar layout's button text.
     */
    private void showResultState() {
        layoutStart.setVisibility(View.VISIBLE);
        layoutSearching.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        searchingRadarView.setVisibility(View.GONE);
        searchResultView.setVisibility(View.VISIBLE);
        equipmentTitleTv.setText(getResources().getString(2131230976));
        equipmentStateTv.setText(getResources().getString(2131230977));
        equipmentSearchBtn.setText(getResources().getString(2131230978));
    }

    /**
     * 获取默认配置
     */
    final void fetchAppConfig() {
        // A language type of 0 sends "zh_cn" and any other value sends "en_us"; the platform and
        // the "720*1280" size string are fixed.
        int languageType = LanguageUtils.getLanguageType(this);
        ApiClient2.getInstance().getAppConfig(
        		UserManager.getInstance(this).getUserInfo().getId(),
        		"android",
        		languageType == 0? "zh_cn" : "en_us",
        		"720*1280", "",
                new AppConfigCallback(this,
                         this, BaseResponse.class));
    }

    private File cacheDir = new File(Environment.getExternalStorageDirectory()
            + "/ElrorelCach");

    /**
     * 保存图片
     */
    public String saveQrImage(String userAccount, Bitmap bmp) {
        // mkdir creates only this last directory, so the external storage root must already exist.
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // The file is named after the account, so a new save for the same account replaces the
        // earlier image after the delete below.
        File myCaptureFile = new File(cacheDir, userAccount + ".png");
        if (myCaptureFile.exists()) {
            myCaptureFile.delete();
        }
        try {
            myCaptureFile.createNewFile();
        } catch (IOException e1) {
        }
        FileOutputStream bos = null;
        try {
            bos = new FileOutputStream(myCaptureFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bos != null) {
            // PNG is lossless, so the quality value 70 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 70, bos);

            try {
                bos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (null != bmp) {
            if (bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        // The path is returned whether or not the file was written, because every failure above is
        // only logged or ignored.
        String filePath = myCaptureFile.getAbsolutePath();
        return filePath;
    }

    @OnClick(R.id.back_button)
    void backButton() {
        // Reports result code 3059 to the starting activity before closing.
        setResult(3059);
        closeActivity();
    }

    @OnClick(R.id.scan_qr_btn)
    void equipmentRqCode() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_QR_CODE);
        overridePendingTransition(2130968601, 2130968602);
    }

    @OnClick(R.id.equipment_search_btn)
    void equipmentSearchBtn() {
        // initViews also calls this method to start searching without a tap, so the views must be
        // bound before it runs.
        layoutStart.setVisibility(View.GONE);
        layoutSearching.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        equipmentAnimIv.setImageResource(2130968589);
        // The cast requires the image resource set just above to be an animation drawable; any
        // other drawable type would throw here.
        AnimationDrawable animationDrawable = (AnimationDrawable) equipmentAnimIv.getDrawable();
        animationDrawable.start();
        setScanning(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans, other request codes, missing data and empty text are all ignored
        // silently.
        if (requestCode == REQUEST_CODE_QR_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String qrCode = data.getStringExtra("com.talviren.sleepdetector.EXTRAS_QRCODE_STRING");
                if (!TextUtils.isEmpty(qrCode)) {
                    // Accepts exactly twelve hex digits, such as "A1B2C3D4E5F6"; a colon-separated
                    // form such as "A1:B2:C3:D4:E5:F6" is rejected.
                    String regex = "^([0-9a-fA-F]{12})$";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher match = pattern.matcher(qrCode);
                    boolean isMatched = match.matches();
                    if (isMatched == true) {
                        showConfirmDialog(qrCode, 1);
                    }
                }
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setup(this);
        // The layout must be set before initViews, whose binding looks up views in it.
        setContentView(2130903088);
        //注册Broadcast
        this.registerReceiver(bluetoothReceiver, BleIntentFilters.makeFilter());

        // The receiver is registered first, because initViews may start a scan straight away.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
    }
}
