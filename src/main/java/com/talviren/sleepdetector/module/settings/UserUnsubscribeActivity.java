/*
 * Account deletion screen. The button shows a warning dialog, and confirming there sends the
 * delete request for the logged-in user's phone number. On a reCode of "0" the client clears the
 * session much as logout does in the settings screen, then opens LoginActivity. Any other code or
 * a failed request only shows a toast and keeps the user logged in.
 */
package com.talviren.sleepdetector.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dao.UserDao;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.utils.ActManager;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.module.login.LoginActivity;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.view.AlertView;
import com.talviren.sleepdetector.view.OnItemClickListener;
import com.lannoria.bluetoochlib.BluetoothEntry;

public class UserUnsubscribeActivity extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsubscribe);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_unsubscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyDialog();
            }
        });
    }

    /**
     * 弹出提示
     */
    private void showMyDialog() {
        // The message warns that a deleted account cannot be recovered and its history can no
        // longer be viewed. The single other button, "暂不注销", arrives as position 0 and does
        // nothing, so it simply closes the dialog.
        AlertView dialog = new AlertView(getString(R.string.dialog_logout_title), "账号注销后将无法找回，无法查看历史数据", "继续注销",new String[]{"暂不注销"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // -1 is the cancel button, labelled "继续注销"
                if (position == -1) {
                    userUnsubscribe();
                }
            }
        });
        dialog.show();
    }

    private void userUnsubscribe(){
        // The phone number is the only identifier sent; the user id and device id are not part of
        // the request.
        String phone = UserManager.getInstance(getApplicationContext()).getUserDto().getPhone();
        UserHttpHelper.getInstance().userUnsubscribe(phone, new BaseHttpCallback<BaseResponse>(this, BaseResponse.class) {
            @Override
            public void onResultSuccess(Object tag, BaseResponse resp) {
                Log.e("TAG","resp.getReCode() ="+resp.getReCode());
                // Success depends on the response code string, so a response that reaches
                // onResultSuccess with any other code, say "1", only shows the failure toast.
                if("0".equals(resp.getReCode())){
                    ToastUtil.showMessage(UserUnsubscribeActivity.this,"账号注销成功");
                    // Teardown follows the logout path in SystemSettingActivity, but it skips
                    // closeAlarm, leaves the device-keyed preference and ends with startActivity
                    // rather than finishActivity.
                    UserDao userDao = new UserDao(getApplicationContext().getApplicationContext());
                    UserManager.getInstance(getApplicationContext()).getUserDto().setDeviceId(null);
                    sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS"));
                    UserManager.getInstance(getApplicationContext()).logout();
                    userDao.deleteAll();
                    UtilSharedPreference.saveString(UserUnsubscribeActivity.this, "startpager_url", "");
                    UtilSharedPreference.saveString(UserUnsubscribeActivity.this, "start_pager", "");
                    UtilSharedPreference.saveInt(getApplicationContext(), "ELROREL_USERID_BUG", 0);
                    if (BleApplication.getApplication().getConnectionState() > 0) {
                        BluetoothEntry.getInstance(UserUnsubscribeActivity.this).disconnectDevice();
                    }
                    BleApplication.getApplication().setConnectionState(0);
                    ActManager.getAppManager().finishAllActivity();
                    startActivity(new Intent(UserUnsubscribeActivity.this, LoginActivity.class));
                }else{
                    ToastUtil.showMessage(UserUnsubscribeActivity.this,"账号注销失败,请稍后再试");
                }
            }

            @Override
            public void onResultFailure(Object tag, BaseResponse resp) {
                // A request failure keeps the session and local data intact, so the user can tap
                // again.
                ToastUtil.showMessage(UserUnsubscribeActivity.this,"账号注销失败,请稍后再试");
            }
        });
    }
}
