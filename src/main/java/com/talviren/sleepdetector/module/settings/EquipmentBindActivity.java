/*
 * Shows whether the logged-in user has a device bound and lets them bind, unbind, or wipe the data
 * stored on the device. At start, the bound state comes from the cached user record; a server
 * query (getSoft) then corrects it and saves it to shared preferences, and onResume reads the
 * cached record again. Binding is handed to EquipmentSearchActivity. Unbinding sends a server
 * request, then clears the local binding, disconnects Bluetooth, turns off the alarm and closes
 * the screen. Clearing data sends a Bluetooth command and then waits on two paths, the device
 * reply through the registered data listener or a 10-second timer that reports failure, and
 * whichever runs stops the timer.
 */
package com.talviren.sleepdetector.module.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.bleservice.BleCtrlManager;
import com.talviren.sleepdetector.httplib.dao.UserDao;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.DataHttpHelper;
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
import com.lannoria.bluetoochlib.BluetoothEntry;
import com.lannoria.bluetoochlib.linstener.DevDataListener;
import com.lannoria.bluetoochlib.order.OrderFactory;
import com.lannoria.bluetoochlib.reciver.DataHeadType;

import java.util.Timer;
import java.util.TimerTask;

public class EquipmentBindActivity extends ActivityBase {
    private final String TAG = "EquipmentBindActivity";
    @BindView(R.id.stateImageView)
    ImageView stateImageView;                       // 绑定、未绑定状态图
    @BindView(R.id.stateTextView)
    TextView stateTextView;                         // 绑定、未绑定状态字文
    @BindView(R.id.addEquipmentBindImageView)
    ImageView addEquipmentBindImageView;            // 中间底下的“添加绑定”或者“取消绑定”图标
    @BindView(R.id.orderTextView)
    TextView orderTextView;                         // 中间底下的“去绑定”或者“取消绑定”字文
    @BindView(R.id.tv_address)
    TextView tv_address;                            //当前绑定的设备
    @BindView(R.id.btn_clear_data)
    TextView btn_clear_data;                           //清除数据
    /**
     * This is the bound state last drawn by setBind, and isBind() reads it to choose between
     * unbinding and opening the search screen. It stays null until initWidget first calls setBind.
     */
    private Boolean mBindState;

    /**
     * Request code for the search screen. onActivityResult does not compare it.
     */
    private int REQUEST_CODE = 6213;
    /**
     * Bound state as seen by initWidget and getSoft. getSoft redraws only when the server answer
     * differs from this value.
     */
    private boolean binded;
    /**
     * Loading dialog shown while a data clear is pending. Either the device reply or the timeout
     * message dismisses it.
     */
    private Dialog progressDialog;
    /**
     * The handler is created on the main thread, so the timer's message is handled there and can
     * touch dialogs and toasts. Message 1 is the clear-data timeout that startTimer's task posts
     * after 10 seconds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.clear_failure, Toast.LENGTH_SHORT).show();  //清空失败
                    stopTimer();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtils.setTranslucentWindow(this);

        setContentView(R.layout.activity_settings_equipment_bind);

        initWidget();
    }

    @OnClick(R.id.backButton)
    void backBtnClickListener() {
        this.finishActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the listener removed and the timer cancelled, a late device reply or timeout no
        // longer reaches this screen.
        unregisterDevDataListener();
        stopTimer();
    }

    private void initWidget() {
        // Views must be bound first, because setBind below writes to them.
        ButterKnife.bind(this);
        binded = false;
        // The screen counts as bound when the user is logged in and the cached user record has a
        // non-empty device id. This gives a first state before the server answers.
        if (UserManager.getInstance(getApplicationContext()).isLogined()
                && !TextUtils.isEmpty(UserManager.getInstance(getApplicationContext()).getUserDto().getDeviceId())) {
            binded = true;
        }
        setBind(binded);
        if (UserManager.getInstance(getApplicationContext()).isLogined())
            getSoft(UserManager.getInstance(EquipmentBindActivity.this).getUserDto().getId());
        // The listener is registered under the class's local name, and onDestroy unregisters it
        // with the same key.
        registerDevDataListener();
        // When the connection state is positive, the device is told to stop real-time data, with
        // an empty payload.
        if (BleApplication.getApplication().getConnectionState() > 0) {
            OrderFactory.getInstance(this).stopRealData(new byte[0]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached user record is read again on every return, so a change made on another screen
        // shows up here.
        if (UserManager.getInstance(getApplicationContext()).isLogined()
                && !TextUtils.isEmpty(UserManager.getInstance(getApplicationContext()).getUserDto().getDeviceId())) {
            setBind(true);
        } else {
            setBind(false);
        }
    }

    private void registerDevDataListener() {
        BluetoothEntry.getInstance(this).registerDataListener(getLocalClassName(), mDevDataListener);
    }

    private void unregisterDevDataListener() {
        BluetoothEntry.getInstance(this).unregisterDataListener(getLocalClassName());
    }

    /**
     * Only CLEN_DATA replies are handled. Stopping the timer keeps the 10-second timeout from also
     * reporting failure after the result dialog.
     */
    private DevDataListener mDevDataListener = bean -> {
        if (bean.getHeadType().equals(DataHeadType.CLEN_DATA)) {
            showCleanDataDialog(bean.getDataStr());
            stopTimer();
        }
    };

    @OnClick(R.id.btn_clear_data)
    void clearData() {
        new AlertView(getString(android.R.string.dialog_alert_title), getString(R.string.is_clear_data), getString(android.R.string.no), new String[]{getString(android.R.string.yes)}, null, this,
                AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is taken as the confirm choice. Any other position closes the dialog
                // without sending anything.
                if (position == 0) {
                    if (progressDialog != null) {
                        progressDialog = null;
                    }
                    progressDialog = DpToPxUtils.getLoadingDialog(EquipmentBindActivity.this, getString(R.string.text_clearing));
                    progressDialog.show();
                    // The command goes out over Bluetooth. Its answer returns through
                    // mDevDataListener, and startTimer covers the case where no answer arrives.
                    OrderFactory.getInstance(EquipmentBindActivity.this).cleanData();
                    startTimer();
                }
            }
        }).show();
    }
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Schedules one run of the task 10000 ms from now. The task only posts message 1, so the
     * failure handling runs on the main thread.
     */
    private void startTimer() {
        if (mTimer == null)
            mTimer = new Timer();
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(1);
                }
            };
        }
        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, 10000);
    }

    /**
     * Both objects are dropped as well as cancelled, because a cancelled java.util.Timer cannot
     * schedule tasks again. The next startTimer then builds new ones.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }



    /**
     * Asks the server which device the user has bound. With reCode "0", a non-empty device id
     * marks the user bound and anything else marks them unbound; either way the flag is saved
     * under "isBind" and the cached user record is updated. The views are redrawn only when the
     * answer differs from binded. Any other reCode shows the no-network toast, and a failed
     * request is only logged.
     */
    private void getSoft(Integer id) {
        DataHttpHelper.getInstance().getSoft(id, new BaseHttpCallback<BaseResponse>(getActivity(), BaseResponse.class) {
            @Override
            public void onResultSuccess(Object src, BaseResponse response) {
                String deviceId = response.getDeviceId();
                if ("0".equals(response.getReCode())) {
                    if (deviceId != null && !TextUtils.isEmpty(deviceId)) { //绑定了设备
                        UtilSharedPreference.saveBoolean(getActivity(), "isBind", true);
                        UserManager.getInstance(getActivity()).getUserDto().setDeviceId(deviceId);
                        if (!binded) {
                            binded = true;
                            setBind(binded);
                        }
                    } else {                                               //没有绑定设备
                        UtilSharedPreference.saveBoolean(getActivity(), "isBind", false);
                        UserManager.getInstance(getActivity()).getUserDto().setDeviceId(null);
                        if (binded) {
                            binded = false;
                            setBind(binded);
                        }
                    }
                } else {                                                   //后台接口异常
                    ToastUtil.showMessage(getActivity(), getString(R.string.text_nonet));
                }
            }

            @Override
            public void onResultFailure(Object src, BaseResponse response) {
                Logger.e(TAG, "src:" + src.toString());
            }
        });
    }


    @OnClick(R.id.addEquipmentBind)
    void addEquipmentBind() {
        // When bound, the user confirms and then unbinds. When unbound, the search screen opens,
        // and onActivityResult handles its result.
        if (isBind()) {
            cancelBandingButton();
        } else {
            startActivityForResult(new Intent(this, EquipmentSearchActivity.class), REQUEST_CODE);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * 点击取消绑定的按钮
     */
    private void cancelBandingButton() {
        new AlertView(getString(android.R.string.dialog_alert_title), getString(R.string.to_unbind), getString(R.string.cancel_img), new String[]{getString(R.string.confirm)}, null, this,
                AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    // Without a login there is no user to unbind, so confirming does nothing.
                    if (!UserManager.getInstance(getApplicationContext()).isLogined())
                        return;
                    BleCtrlManager.getInstance(getActivity()).getAISoft(1);
                    UserDto userDto = UserManager.getInstance(getApplicationContext()).getUserDto();
                    // The cached user id and device id are sent to the server. The success and
                    // failure callbacks both clear the binding locally, so the device is treated
                    // as unbound even when the server call fails.
                    UserHttpHelper.getInstance().unBindDevice(userDto.getId(), userDto.getDeviceId(), new BaseHttpCallback<BaseResponse>(EquipmentBindActivity.this, BaseResponse.class) {
                        @Override
                        public void onResultSuccess(final Object src, BaseResponse response) {
                            Log.d("EquipmentBindActivity", "取消绑定设备成功");
                            UserDao userDao = new UserDao(getApplicationContext());
                            UtilSharedPreference.saveString(EquipmentBindActivity.this, "startpager_url", "");
                            UtilSharedPreference.saveString(EquipmentBindActivity.this, "start_pager", "");
                            // The cached record, the application flag, the saved "isBind" flag and
                            // the UserDao row are all cleared, so any of them read later shows no
                            // device.
                            UserManager.getInstance(getApplicationContext()).getUserDto().setDeviceId(null);
                            BleApplication.isBind = false;
                            UtilSharedPreference.saveBoolean(EquipmentBindActivity.this, "isBind", false);
                            userDao.update(UserManager.getInstance(getApplicationContext()).getUserDto());
                            // The link is disconnected only when the connection state is positive.
                            if (BleApplication.getApplication().getConnectionState() > 0) {
                                BluetoothEntry.getInstance(EquipmentBindActivity.this).disconnectDevice();
                            }
                            UtilSharedPreference.saveBoolean(getActivity(), "isBind", false);
                            sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS"));
                            // The server message is looked up through CodeString for the current
                            // language before it is shown.
                            ToastUtil.showMessage(getActivity().getApplicationContext(), CodeString.getString(ToolsUtils.getLanguage(EquipmentBindActivity.this), response.getReMsg()));
                            // The alarm is switched off together with the binding.
                            closeAlarm();
                            finishActivity();
                        }
                        @Override
                        public void onResultFailure(Object src, BaseResponse response) {
                            Log.d("EquipmentBindActivity", "取消绑定设备失败：" + response.getReMsg());
                            // 删除数据
                            UserDao userDao = new UserDao(getApplicationContext());
                            UserManager.getInstance(getApplicationContext()).getUserDto().setDeviceId(null);
                            BleApplication.isBind = false;
                            userDao.update(UserManager.getInstance(getApplicationContext()).getUserDto());
                            UtilSharedPreference.saveString(EquipmentBindActivity.this, "startpager_url", "");
                            UtilSharedPreference.saveString(EquipmentBindActivity.this, "start_pager", "");
                            sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS"));
                            if (BleApplication.getApplication().getConnectionState() > 0) {
                                BluetoothEntry.getInstance(EquipmentBindActivity.this).disconnectDevice();
                            }
                            UtilSharedPreference.saveBoolean(getActivity(), "isBind", false);
                            ToastUtil.showMessage(getActivity().getApplicationContext(), CodeString.getString(ToolsUtils.getLanguage(EquipmentBindActivity.this), response.getReMsg()));
                            closeAlarm();
                            finishActivity();
                        }
                    });
                }
            }
        }).show();
    }

    /**
     * Dismisses the loading dialog and judges the reply by its leading characters. It then waits
     * 500 ms on a new thread and shows the result dialog on the UI thread through runOnUiThread.
     * The dialog's only button closes it with no further action.
     */
    private void showCleanDataDialog(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Any reply that does not start with this prefix is reported as a failure.
        boolean  isSuccess= result.startsWith("0a10e3a8");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                    new AlertView(getString(android.R.string.dialog_alert_title),
                                            isSuccess ? getString(R.string.clear_success) : getString(R.string.clear_failure),
                                            null,
                                            new String[]{getString(R.string.confirm)},
                                            null, EquipmentBindActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o, int position) {
                                        }
                                    }).show();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void closeAlarm() {
        // Only a stored value of 1 is changed: it is reset to 0 with a synchronous commit and the
        // close-alarm broadcast is sent. Any other value, including a missing key read as 0,
        // leaves preferences untouched and sends no broadcast.
        SharedPreferences mShP = getActivity().getSharedPreferences("Settings.xml", Context.MODE_PRIVATE);
        if (mShP.getInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 0) == 1) {
            SharedPreferences.Editor sharedata = mShP.edit();
            sharedata.putInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 0);
            sharedata.commit();
            getActivity().sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_CLOSE_ALARM"));
        }
    }

    private Boolean isBind() {
        return mBindState;
    }

    /**
     * Records the state and switches every status view between its bound and unbound look. When
     * bound, the device id from the cached user record is appended to the label and the clear-data
     * button appears. When unbound, both are set to GONE so they take no layout space.
     */
    private void setBind(Boolean binded) {
        mBindState = binded;
        Logger.e("更新绑定信息：" + binded);
        if (binded) {
            stateImageView.setImageResource(R.drawable.pic_equipment_bind);
            stateTextView.setText(getResources().getString(R.string.has_bind));
            tv_address.setVisibility(View.VISIBLE);
            btn_clear_data.setVisibility(View.VISIBLE);
            UserDto mUserDto = UserManager.getInstance(getApplicationContext()).getUserDto();
            tv_address.setText(getResources().getString(R.string.deviceid) + mUserDto.getDeviceId());
            stateTextView.setTextColor(Color.parseColor("#CDCDCD"));
            stateTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_equipment_bind, 0, 0, 0);
            stateTextView.setCompoundDrawablePadding(5);
            addEquipmentBindImageView.setImageResource(R.drawable.icon_equipment_remove_bind);
            orderTextView.setText(getResources().getString(R.string.clear_bind));
        } else {
            stateImageView.setImageResource(R.drawable.pic_equipment_unbind);
            stateTextView.setText(getResources().getString(R.string.unbind));
            tv_address.setVisibility(View.GONE);
            btn_clear_data.setVisibility(View.GONE);
            stateTextView.setTextColor(Color.parseColor("#6059A3"));
            stateTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            addEquipmentBindImageView.setImageResource(R.drawable.icon_equipment_add_bind);
            orderTextView.setText(getResources().getString(R.string.to_bind));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. On 9840 the screen marks itself bound and closes, and
        // any other result leaves the state for onResume to refresh.
        if (resultCode == 9840) {
            setBind(true);
            finishActivity();
        }
    }

    /**
     * Returns this activity as a Context, so anonymous callbacks can pass it without a qualified
     * this.
     */
    private Context getActivity() {
        return this;
    }

}
