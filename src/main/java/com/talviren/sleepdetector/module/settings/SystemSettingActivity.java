/*
 * Settings screen that sends taps to sub-screens and runs the logout flow. initView wires each
 * clickable row to onClick and sets the toggle icon from the stored XINWEN_CTRL value. onCreate
 * then caches the system language code, which the agreement and privacy cases use to pick a page.
 * Logout goes from a dialog to unBind's server call. Both callbacks tear down the session: they
 * clear user data and prefs, turn off the alarm through closeAlarm, drop the BLE link, finish the
 * ActManager activities and open LoginActivity.
 */
package com.talviren.sleepdetector.module.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dao.UserDao;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.utils.ActManager;
import com.talviren.sleepdetector.httplib.utils.ConditionsUtils;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.module.BaseH5Activity;
import com.talviren.sleepdetector.module.login.LoginActivity;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.talviren.sleepdetector.view.AlertView;
import com.talviren.sleepdetector.view.OnItemClickListener;
import com.lannoria.bluetoochlib.BluetoothEntry;

public class SystemSettingActivity extends ActivityBase implements View.OnClickListener {
    ImageView iv_setting_xinwenctrl;
    /**
     * System language code from ConditionsUtils. Only 0, 1 and 2 get their own agreement and
     * privacy pages; any other value gets the fallback page.
     */
    private int languages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.activity_setting);
        initView();
        // Read after initView, which works because languages is used only in onClick, after the
        // screen is up.
        languages = ConditionsUtils.getSysLanguage();
    }

    private void initView() {
        TextView titleView = findViewById(R.id.titleTv);
        titleView.setText("" + getString(R.string.setting));
        titleView.setVisibility(View.VISIBLE);

        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.settings_device_update).setOnClickListener(this);
        findViewById(R.id.settings_about_tv).setOnClickListener(this);
        findViewById(R.id.logoutBtn).setOnClickListener(this);
        findViewById(R.id.settings_agreement_tv).setOnClickListener(this);
        findViewById(R.id.settings_privacy_tv).setOnClickListener(this);
        findViewById(R.id.settings_security_tv).setOnClickListener(this);

        iv_setting_xinwenctrl = (ImageView) findViewById(R.id.iv_setting_xinwenctrl);
        iv_setting_xinwenctrl.setOnClickListener(this);
        // A stored 0 or 1 shows the open icon. Any other value, such as the 2 written when the
        // toggle is switched off, shows the closed icon.
        if (UtilSharedPreference.getIntValue(getApplicationContext(), "XINWEN_CTRL") != 0 && UtilSharedPreference.getIntValue(getApplicationContext(), "XINWEN_CTRL") != 1) {
            iv_setting_xinwenctrl.setImageResource(R.drawable.ai_close);
        } else {
            iv_setting_xinwenctrl.setImageResource(R.drawable.ai_open);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.backButton:
                finishActivity();
                break;
            case R.id.settings_device_update:
                // Only logged-in users get anywhere; a tap while logged out falls through to break
                // with no message.
                if (UserManager.getInstance(getApplicationContext()).isLogined()) {
                    if (!TextUtils.isEmpty(UserManager.getInstance(getApplicationContext()).getUserDto().getDeviceId())) {
                        // A connection state of 0 blocks the update screen with a toast, and any
                        // other state opens DeviceUpdateActivity. A logged-in user with an empty
                        // device id gets the device_soft toast instead.
                        if (BleApplication.getApplication().getConnectionState() == 0) {
                            ToastUtil.showMessage(getApplicationContext().getApplicationContext(), getString(R.string.discon));
                            return;
                        }else {
                            startActivity(new Intent(this, DeviceUpdateActivity.class));
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    } else {
                        ToastUtil.showMessage(getApplicationContext().getApplicationContext(), getString(R.string.device_soft));
                    }
                }
                break;
            case R.id.settings_about_tv:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.logoutBtn:
                logout();
                break;
            case R.id.settings_agreement_tv:
                // Declared in this case but in scope for the whole switch block, so the privacy
                // case below assigns the same variable. Wrapping this case in braces would stop
                // the privacy case from compiling.
                String url = null;
                //协议
                if (languages == 0) {
                     url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=646";
                } else if (languages == 1) {
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=648";
                } else if (languages == 2) {
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=649";
                } else {
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=647";
                }
                jumpToH5(getString(R.string.user_agreement),url);
                break;

            case R.id.settings_privacy_tv:
                //隐私
                if(languages == 0){
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=490";
                }else if(languages == 1){
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=524";
                }else if(languages == 2){
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=494";
                }else{
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=493";
                }
                jumpToH5(getString(R.string.privacy_policy),url);

                break;
            case R.id.settings_security_tv:
                //账号安全
                Intent securityIntent = new Intent(SystemSettingActivity.this, UserSecurityActivity.class);
                startActivity(securityIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.iv_setting_xinwenctrl:
                // A stored 0 or 1 (shown as open) becomes 2 with the closed icon; anything else
                // becomes 1 with the open icon. So 2 goes to 1 on the next tap and back to 2 after
                // that, and this toggle never writes 0.
                if (UtilSharedPreference.getIntValue(getApplicationContext(), "XINWEN_CTRL") == 0 || UtilSharedPreference.getIntValue(getApplicationContext(), "XINWEN_CTRL") == 1) {
                    UtilSharedPreference.saveInt(getApplicationContext(), "XINWEN_CTRL", 2);
                    iv_setting_xinwenctrl.setImageResource(R.drawable.ai_close);
                } else {
                    UtilSharedPreference.saveInt(getApplicationContext(), "XINWEN_CTRL", 1);
                    iv_setting_xinwenctrl.setImageResource(R.drawable.ai_open);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Opens BaseH5Activity with the page address under the extra key url and the title under name,
     * using the same slide-in animation as the other sub-screens.
     */
    private void jumpToH5(String name,String url){
        Intent intent = new Intent(this, BaseH5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    //退出登录
    private void logout() {
        // Confirm is the only entry in the other-buttons array, so it arrives as which 0. Cancel
        // leaves the session alone, and a user who is not logged in sees nothing happen even after
        // confirming.
        new AlertView(getString(R.string.dialog_logout_title), getString(R.string.logout_me), getString(R.string.cancel_img), new String[]{getString(R.string.confirm)}, null, SystemSettingActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object clickObject, int which) {
                if (which == 0) {
                    if (UserManager.getInstance(getApplicationContext().getApplicationContext()).isLogined()) {
                        unBind(UserManager.getInstance(getApplicationContext().getApplicationContext()).getUserDto().getId(), UserManager.getInstance(getApplicationContext().getApplicationContext()).getUserDto().getDeviceId());
                    }
                }
            }
        }).show();
    }

    /**
     * Asks the server to unbind device mac from userId. The session ends locally on either
     * outcome, so a failed unbind still logs the user out.
     */
    private void unBind(int userId, String mac) {
        UserHttpHelper.getInstance().unBindDevice(userId, mac, new BaseHttpCallback<BaseResponse>(this, BaseResponse.class) {
            @Override
            public void onResultSuccess(Object tag, BaseResponse resp) {
                UserDao userDao = new UserDao(getApplicationContext());
                // Clears the preference keyed by the device id string. This must run before the
                // next line sets the id to null, or the key is lost.
                UtilSharedPreference.saveString(getApplicationContext(), UserManager.getInstance(getApplicationContext()).getUserDto().getDeviceId(), "");
                UserManager.getInstance(getApplicationContext()).getUserDto().setDeviceId(null);

                sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS"));
                UserManager.getInstance(getApplicationContext()).logout();

                UtilSharedPreference.saveString(SystemSettingActivity.this, "startpager_url", "");
                UtilSharedPreference.saveString(SystemSettingActivity.this, "start_pager", "");

                userDao.deleteAll();

                UtilSharedPreference.saveInt(getApplicationContext(), "ELROREL_USERID_BUG", 0);

                closeAlarm();

                // Only a live connection (state above 0) is told to disconnect, but the stored
                // state is forced to 0 either way.
                if (BleApplication.getApplication().getConnectionState() > 0) {
                    BluetoothEntry.getInstance(SystemSettingActivity.this).disconnectDevice();
                }
                BleApplication.getApplication().setConnectionState(0);
                ActManager.getAppManager().finishAllActivity();
                startActivity(new Intent(SystemSettingActivity.this, LoginActivity.class));
                finishActivity();
            }

            @Override
            public void onResultFailure(Object tag, BaseResponse resp) {
                // Same teardown as the success path, except that the preference keyed by the
                // device id is left in place. Here LoginActivity starts before ActManager finishes
                // the activities, and the start-page prefs are cleared last.
                UserDao userDao = new UserDao(getApplicationContext().getApplicationContext());
                UserManager.getInstance(getApplicationContext()).getUserDto().setDeviceId(null);
                sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS"));
                UserManager.getInstance(getApplicationContext()).logout();

                if (BleApplication.getApplication().getConnectionState() > 0) {
                    BluetoothEntry.getInstance(SystemSettingActivity.this).disconnectDevice();
                }
                BleApplication.getApplication().setConnectionState(0);
                userDao.deleteAll();

                UtilSharedPreference.saveInt(getApplicationContext(), "ELROREL_USERID_BUG", 0);

                closeAlarm();
                startActivity(new Intent(SystemSettingActivity.this, LoginActivity.class));
                ActManager.getAppManager().finishAllActivity();
                UtilSharedPreference.saveString(SystemSettingActivity.this, "startpager_url", "");
                UtilSharedPreference.saveString(SystemSettingActivity.this, "start_pager", "");
                finishActivity();
            }

        });
    }


    /**
     * Only a stored status of 1 in Settings.xml is reset to 0 and followed by the close-alarm
     * broadcast; 0 or any other value is left alone and nothing is sent. commit writes
     * synchronously, so the file holds 0 before the broadcast goes out.
     */
    private void closeAlarm() {
        SharedPreferences sp = getSharedPreferences("Settings.xml", MODE_PRIVATE);
        int isSetAlarm = sp.getInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 0);
        if (isSetAlarm == 1) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 0);
            editor.commit();
            sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_CLOSE_ALARM"));
        }
    }
}
