/*
 * Scans for nearby Bluetooth LE devices for five seconds, shows each hit in a horizontal row list,
 * and binds the device the user picks through a server call. The user picks either from the list
 * or from a QR code holding twelve hex digits, and confirms in a dialog before bindDevice runs. On
 * success bindDevice saves the binding locally, then closes with BIND_SUCCEE_RESULT_CODE on the
 * list path or rescans on the QR path. The scan callback and the delayed STOP_SCAN message share
 * bindAddress, isFind and isClickBind to decide when the screen closes. The scan callback fills
 * the static mList, and the adapter reads it directly.
 */
package com.talviren.sleepdetector.module.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dao.UserDao;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.utils.CodeString;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.talviren.sleepdetector.view.AlertView;
import com.talviren.sleepdetector.view.OnItemClickListener;
import com.google.gson.Gson;
import com.lannoria.bluetoochlib.BluetoothEntry;
import com.lannoria.bluetoochlib.bean.BleDevice;
import com.lannoria.bluetoochlib.linstener.IDevSearchRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lib_zxing.activity.CaptureActivity;

public class EquipmentSearchActivity extends ActivityBase {
    /**
     * Scan length in milliseconds; scanLeDevice(true) posts STOP_SCAN this long after the scan
     * starts.
     */
    private static final long SCAN_PERIOD = 5 * 1000;
    /**
     * Result codes for the caller: BIND_SUCCEE after a bind, and OVER when the user leaves through
     * the back button.
     */
    public static final int BIND_SUCCEE_RESULT_CODE = 9840;
    public static final int QR_SCAN_REQUEST_CODE = 3638;
    public static final int OVER_RESULT_CODE = 3059;
    private final String TAG = EquipmentSearchActivity.class.getSimpleName();

    private final int STOP_SCAN = 0;
    @BindView(R.id.backButton)
    TextView backButton;

    @BindView(R.id.layoutOne)
    View layoutStart;
    @BindView(R.id.layoutTwo)
    View layoutSearching;

    @BindView(R.id.equipmentSearchBtn)
    Button equipmentSearchBtn;
    @BindView(R.id.equipmentAnimIv)
    ImageView equipmentAnimIv;

    @BindView(R.id.equipmentTitleTv)
    TextView equipmentTitleTv;
    @BindView(R.id.equipmentStateTv)
    TextView equipmentStateTv;

    @BindView(R.id.itemTwo)
    View searchingRadarView;
    @BindView(R.id.itemThree)
    View searchResultView;
    @BindView(R.id.equipmentProductView)
    View equipmentProductView;

    /**
     * Static so that the static DeviceAdapter can read it without an activity reference;
     * scanLeDevice(true) clears it and onSearched appends to it.
     */
    private static final List<BleDevice> mList = new ArrayList<>();
    private boolean mScanning;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case STOP_SCAN:
                    // 停止扫描
                    if (bindAddress != null && isFind == false) {
                        if (null != loadingDailog && loadingDailog.isShowing()) {
                            loadingDailog.dismiss();
                        }

                        Intent intent = new Intent("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS");
                        sendBroadcast(intent);

                        finishActivity();
                    }
                    // Runs in every case, so the scan stops and the start layout shows its found
                    // or not-found state even when the activity is closing.
                    scanLeDevice(false);
                    break;
            }
            return false;
        }
    });

    private DeviceAdapter mAdapter;

    private Dialog loadingDailog;
    // 定义返回标记
    private String bindAddress = null;
    /**
     * Becomes true once a scan reports bindAddress; STOP_SCAN uses it to tell a missed device from
     * a found one.
     */
    private boolean isFind = false;
    /**
     * True only after the user confirms the bind dialog; a matching scan hit closes the screen
     * only while this is true.
     */
    private boolean isClickBind = false;

    @BindView(R.id.recyclerView)
    RecyclerView mListView;

    IDevSearchRequest mSearchRequest = new IDevSearchRequest() {

        @Override
        public void onSearched(BleDevice device) {
            // Scanned MACs contain colons and the stored address does not, so the colons are
            // stripped before the case-insensitive compare.
            if (bindAddress != null && bindAddress.equalsIgnoreCase(device.getMacId().replace(":", "").trim())) {
                isFind = true;
                // A match alone only records isFind; closing waits until the user has confirmed
                // the bind.
                if (isClickBind) {
                    if (null != loadingDailog && loadingDailog.isShowing()) {
                        loadingDailog.dismiss();
                    }
                    Intent intent = new Intent("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS");
                    sendBroadcast(intent);
                    setResult(BIND_SUCCEE_RESULT_CODE);
                    finishActivity();
                }
            }
            // List.contains relies on BleDevice equality, so a device reported again is not added
            // twice; the adapter is refreshed on every callback anyway.
            if (!mList.contains(device))
                mList.add(device);
            if (null != mAdapter)
                mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucentWindow(this);//透明状态栏  / 全面屏
        setContentView(R.layout.activity_settings_equipment_search);
        initWidget();
        // The return value is ignored, and initWidget has already started or skipped the scan. On
        // Android 6.0 and later, without coarse location, this only asks for both location
        // permissions.
        isGrantExternalRW(this);
    }

    /**
     * Checks only coarse location. Returns false after requesting coarse and fine location with
     * request code 1, and true below API 23 or when the permission is already granted.
     */
    public static boolean isGrantExternalRW(Activity activity) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending STOP_SCAN so it cannot fire on the destroyed activity, stops a scan that
        // is still running, and cancels the loading dialog if it is showing.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanning) {
            mScanning = false;
            BluetoothEntry.getInstance(this).stopScanDevice();
        }
        if (null != loadingDailog && loadingDailog.isShowing()) {
            loadingDailog.cancel();
        }
    }

    @OnClick(R.id.backButton)
    void backButton() {
        // The back button reports OVER_RESULT_CODE, which the caller can tell apart from a bind.
        setResult(OVER_RESULT_CODE);
        finishActivity();
    }

    private void initWidget() {
        // Must run before any @BindView field below is touched.
        ButterKnife.bind(this);
        loadingDailog = DpToPxUtils.getLoadingDialog(EquipmentSearchActivity.this, "");
        mListView.setHasFixedSize(false);
        mListView.setLongClickable(false);
        // 线性布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        mListView.setLayoutManager(layoutManager);
        // The adapter reads the static mList, so it starts empty and grows as onSearched adds
        // devices.
        mAdapter = new DeviceAdapter(getApplicationContext());
        mAdapter.setOnItemClickLitener(new DeviceAdapter.OnItemClickLitener() {

            @Override
            public void onItemLongClick(View view, int postion) {
            }

            @Override
            public void onItemClick(View view, int postion) {
                // The list path strips colons from the MAC, giving the same form the QR path
                // yields, and uses bind type 1; bindAddress stays null here.
                DialogShow(mList.get(postion).getMacId().replaceAll(":", ""), 1);
            }
        });
        mListView.setAdapter(mAdapter);
        // If there is no BLE handle, no adapter, or Bluetooth is switched off, the start screen is
        // shown; otherwise a scan begins straight away.
        if (getApp().getIBle() == null || getApp().getBluetoothAdapter() == null || !getApp().getBluetoothAdapter().isEnabled()) {
            searchFirst();
        } else {
            equipmentSearchBtn();
        }
    }

    /**
     * Resets isClickBind first so a scan hit cannot close the screen while the dialog is open.
     * Position 0 starts bindDevice and then marks the bind as confirmed; any other position leaves
     * it unconfirmed.
     */
    private void DialogShow(final String address, final int type) {
        isClickBind = false;
        new AlertView(getString(android.R.string.dialog_alert_title), getString(R.string.is_bind_device), getString(R.string.cancel_img),
                new String[]{getString(R.string.confirm)},
                null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object object, int position) {
                if (position == 0) {
                    bindDevice(address, type);
                    isClickBind = true;
                } else {
                    isClickBind = false;
                }
            }
        }).show();
    }

    private void showDistance() {
        new AlertView(getString(android.R.string.dialog_alert_title), getString(R.string.device_distance), null,
                new String[]{getString(R.string.confirm)},
                null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object object, int position) {
                if (position == 0) {
                    Intent intent = new Intent("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS");
                    sendBroadcast(intent);
                    finishActivity();
                }
            }
        }).show();
    }

    /**
     * searchFirst, searchAgain and searchSuccee set up the same start layout and differ only in
     * their texts and in which of the radar and result views is shown: neither before any scan,
     * the radar after an empty scan, the result after a scan that found devices.
     */
    private void searchFirst() {
        layoutStart.setVisibility(View.VISIBLE);
        layoutSearching.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        searchingRadarView.setVisibility(View.GONE);
        searchResultView.setVisibility(View.GONE);

        equipmentTitleTv.setText(getResources().getString(R.string.no_bind_device));
        equipmentStateTv.setText(getResources().getString(R.string.tips1));
        equipmentSearchBtn.setText(getResources().getString(R.string.search_device));

    }

    private void searchAgain() {
        layoutStart.setVisibility(View.VISIBLE);
        layoutSearching.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        searchingRadarView.setVisibility(View.VISIBLE);
        searchResultView.setVisibility(View.GONE);

        equipmentTitleTv.setText(getResources().getString(R.string.no_find_device));
        equipmentStateTv.setText(getResources().getString(R.string.tips1));
        equipmentSearchBtn.setText(getResources().getString(R.string.try_again));

    }

    private void searchSuccee() {
        layoutStart.setVisibility(View.VISIBLE);
        layoutSearching.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        searchingRadarView.setVisibility(View.GONE);
        searchResultView.setVisibility(View.VISIBLE);

        equipmentTitleTv.setText(getResources().getString(R.string.no_bind_device));
        equipmentStateTv.setText(getResources().getString(R.string.tips1));
        equipmentSearchBtn.setText(getResources().getString(R.string.try_again));


    }

    private void scanLeDevice(final boolean enable) {
        Log.e("aaaa", "搜索" + enable);
        if (enable) {
            // Clears old results before a new scan, so the list only shows devices from the
            // current scan.
            mList.clear();
            if (null != mAdapter)
                mAdapter.notifyDataSetChanged();
            // Stops scanning after a pre-defined scan period.
            mHandler.sendEmptyMessageDelayed(STOP_SCAN, SCAN_PERIOD);
            mScanning = true;
            BluetoothEntry.getInstance(this).scanDevices(mSearchRequest);
        } else {
            Log.e("aaaa", "搜索2");
            Log.d(TAG, "停止搜索");
            if (null != mHandler) {
                // Removing the pending STOP_SCAN keeps an early stop, such as the one after a bind
                // succeeds, from being followed by a second stop five seconds later.
                mHandler.removeMessages(STOP_SCAN);
            }
            mScanning = false;
            // Picks the result screen from whether this scan found anything.
            if (!mList.isEmpty()) {
                searchSuccee();
            } else {
                searchAgain();
            }
            BluetoothEntry.getInstance(this).stopScanDevice();
        }
    }

    @OnClick(R.id.equipmentSearchBtn)
    void equipmentSearchBtn() {
        layoutStart.setVisibility(View.GONE);
        layoutSearching.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        equipmentAnimIv.setImageResource(R.drawable.equipment_search_anim);
        // The cast requires equipment_search_anim to be an animation-list drawable; the animation
        // keeps running while the search layout is shown.
        AnimationDrawable dra = (AnimationDrawable) equipmentAnimIv.getDrawable();
        dra.start();
        scanLeDevice(true);

    }

    @OnClick(R.id.equipmentRqCode)
    void equipmentRqCode() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // The QR screen returns its text under the EXTRAS_QRCODE_STRING extra, which
        // onActivityResult reads.
        startActivityForResult(intent, QR_SCAN_REQUEST_CODE);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case QR_SCAN_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Newlines are removed and the text is trimmed before the check, so a code
                        // that ends in a line break still matches.
                        String content = data.getStringExtra("com.talviren.sleepdetector.EXTRAS_QRCODE_STRING").replace("\n","").trim();
                        Log.e("aaaa", "onActivityResult: "+content);
                        if (!TextUtils.isEmpty(content)) {
                            // Accepts exactly twelve hex digits of either case with no separators.
                            // For example, a1b2c3d4e5f6 passes, while a1:b2:c3:d4:e5:f6 fails on
                            // the colons and shows the not-a-device toast.
                            if (Pattern.compile("^([0-9a-fA-F]{12})$").matcher(content).matches()) {
                                DialogShow(content, 1);
                                // Set right after the dialog opens. The dialog does not block, so
                                // bindAddress is already set by the time the user confirms and
                                // bindDevice's success checks it.
                                bindAddress = content;
                            } else {
                                ToastUtil.showMessage(EquipmentSearchActivity.this, getString(R.string.text_notdevicemac));
                            }
                        } else {
                            ToastUtil.showMessage(EquipmentSearchActivity.this, getString(R.string.text_notdevicemac));
                        }
                    }
                }
                break;
        }
    }

    private void bindDevice(final String resultStr, int type) {
        // Does nothing when no user is logged in: no loading dialog shows and no request is sent.
        if (UserManager.getInstance(getApplicationContext()).isLogined()) {
            final int userId = UserManager.getInstance(getApplicationContext()).getUserDto().getId();
            if (null == loadingDailog) {
                loadingDailog = DpToPxUtils.getLoadingDialog(EquipmentSearchActivity.this, "");
            }
            if (null != loadingDailog && !loadingDailog.isShowing()) {
                loadingDailog.show();
            }
            Logger.e(TAG, "userId:" + userId);
            // The server call takes the user id, the colon-free address and the type; the
            // callbacks below run when the server answers.
            UserHttpHelper.getInstance().bindDevice(userId, resultStr, type, new BaseHttpCallback<BaseResponse>(this, BaseResponse.class) {
                @Override
                public void onResultSuccess(Object object, BaseResponse baseResponse) {

                    // Stores the brand name and URL from the reply, joined by a newline, under
                    // about_bind.
                    UtilSharedPreference.saveString(EquipmentSearchActivity.this, "about_bind", baseResponse.getBrandName() + "\n" + baseResponse.getUrl());

                    UserManager instance = UserManager.getInstance(getApplicationContext());
                    if (instance.isLogined()) {
                        UserDto userDto = instance.getUserDto();
                        UserDao userDao = new UserDao(EquipmentSearchActivity.this);
                        // Writes the bound address into the local user record, and sets the bound
                        // flag both in the static field and in preferences.
                        userDto.setDeviceId(resultStr);
                        userDao.update(userDto);
                        BleApplication.isBind = true;
                        UtilSharedPreference.saveBoolean(EquipmentSearchActivity.this, "isBind", true);
                        // 存储用户ID，实现用户切换时将Mac地址置空
                        UtilSharedPreference.saveInt(getApplicationContext(), "ELROREL_USERID_BUG", instance.getUserDto().getId());
                    }
                    // Stops the current scan and shows its result state before the handler decides
                    // what comes next.
                    scanLeDevice(false);

                    // An empty bindAddress means the device came from the list, and the screen
                    // closes at once (message 1). A QR address leads to a rescan that must see the
                    // device (message 0).
                    if (TextUtils.isEmpty(bindAddress)) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }


                @Override
                public void onResultFailure(Object object, BaseResponse baseResponse) {
                    Log.d(TAG, "绑定设备失败：" + baseResponse.getReMsg());
                    ToastUtil.showMessage(getApplicationContext(), CodeString.getString(ToolsUtils.getLanguage(EquipmentSearchActivity.this), baseResponse.getReMsg()));
                    // On failure the server message is shown, translated by CodeString for the
                    // current language, and the dialog closes so the user can pick again.
                    if (null != loadingDailog && loadingDailog.isShowing()) {
                        loadingDailog.dismiss();
                    }
                }
            });
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 0 (QR path) sets the bind result and rescans. onSearched closes the screen
                // when the address shows up, and STOP_SCAN closes it after SCAN_PERIOD if it does
                // not.
                case 0:
                    scanLeDevice(true);
                    getPagerStart();
                    setResult(BIND_SUCCEE_RESULT_CODE);
                    break;
                // Case 1 (list path) sets the bind result, broadcasts the address refresh and
                // closes at once.
                case 1:
                    getPagerStart();
                    setResult(BIND_SUCCEE_RESULT_CODE);
                    Intent intent2 = new Intent("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS");
                    sendBroadcast(intent2);
                    finishActivity();
                    break;
            }
        }
    };

    // 获取启动页
    private void getPagerStart() {
        // Language 0 asks for the zh_cn start page, and any other value asks for en_us.
        int language = ToolsUtils.getLanguage(this);
        int userid = UserManager.getInstance(EquipmentSearchActivity.this).getUserDto().getId();
        UserHttpHelper.getInstance().getStartPager(userid, "android", language == 0 ? "zh_cn" : "en_us", "720*1280",
                "", new BaseHttpCallback<BaseResponse>(this, BaseResponse.class) {
                    @Override
                    public void onResultSuccess(Object object, BaseResponse response) {
                        // A non-empty page list is cached as JSON under start_pager. day_value and
                        // time_value reset to 0 only when that JSON differs from the cached copy,
                        // so an unchanged reply keeps both counters.
                        if (response.getStartPage().size() > 0) {
                            Logger.e(TAG, "启动页成功" + object);
                            String s = new Gson().toJson(response);
                            if (!s.equals(UtilSharedPreference.getStringValue(EquipmentSearchActivity.this, "start_pager"))) {
                                UtilSharedPreference.saveInt(EquipmentSearchActivity.this, "day_value", 0);
                                UtilSharedPreference.saveInt(EquipmentSearchActivity.this, "time_value", 0);
                                UtilSharedPreference.saveString(EquipmentSearchActivity.this, "start_pager", s);
                            }
                        } else {
                            // With no start pages, the picture file saved at startpager_url is
                            // deleted and both cached keys are emptied.
                            File pictureFile = new File(UtilSharedPreference.getStringValue(EquipmentSearchActivity.this, "startpager_url"));
                            pictureFile.delete();
                            Logger.e(TAG, "删除成功2" + UtilSharedPreference.getStringValue(EquipmentSearchActivity.this, "startpager_url"));
                            UtilSharedPreference.saveString(EquipmentSearchActivity.this, "startpager_url", "");
                            UtilSharedPreference.saveString(EquipmentSearchActivity.this, "start_pager", "");
                        }
                    }

                    @Override
                    public void onResultFailure(Object object, BaseResponse response) {
                        Logger.e(TAG, "启动页失败：" + response.getReMsg());
                    }
                });
    }

    /**
     * Static, so it holds no activity reference. It reads the outer static mList, and the activity
     * calls notifyDataSetChanged whenever that list changes.
     */
    public static class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

        private LayoutInflater mInflater;

        public DeviceAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        /**
         * position indexes mList directly, so it must be below the list's current size.
         */
        public BleDevice getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            BleDevice device = getItem(position);
            // Requires at least six characters once the colons are removed. For AA:BB:CC:DD:EE:FF
            // the row shows α1-DDEEFF, the last six hex digits.
            String mac = device.getMacId().replaceAll(":", "");
            holder.mNameTv.setText("ElroRel");
            holder.mMacTv.setText("α1-" + mac.substring(mac.length() - 6, mac.length()));
            // 增加点击、长按事件
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured in
                        // onBindViewHolder, so it stays correct if rows have moved since binding.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                        // Returning false reports the long press as not handled.
                        return false;
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing false for attachToRoot lets the RecyclerView add the row itself, while the
            // parent still supplies the layout params.
            View view = mInflater.inflate(R.layout.item_devices, parent, false);
            return new ViewHolder(view);
        }

        /**
         * 自定义的ViewHolder，持有每个Item的的所有界面元素
         * */
        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.deviceNameTv)
            TextView mNameTv;
            @BindView(R.id.deviceMacTv)
            TextView mMacTv;

            public ViewHolder(View view) {
                super(view);
                // ButterKnife fills mNameTv and mMacTv from the row view by their ids.
                ButterKnife.bind(this, view);
            }
        }

        // 定义了一个接口如果外部的RecyclerView的Item需要点击事件就必须实现这个接口
        public interface OnItemClickLitener {
            void onItemClick(View view, int position);

            void onItemLongClick(View view, int position);
        }

    }
}
