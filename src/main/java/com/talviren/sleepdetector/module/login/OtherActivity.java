/*
 * Signs in a user passed in from another app. When login_other is clicked, it reads a UseBean from
 * the launching intent under the com.talviren.sleepdetector.data extra. If there is no bean or the
 * phone is empty, it sets BleApplication.isOther to false and stops. Otherwise it sets the flag to
 * true and calls login_oher with the bean's id, phone and nickname. A success response stores the
 * user with its token through UserDao and UserManager, saves the user id and opens MainActivity; a
 * failure response shows a retry toast.
 */
package com.talviren.sleepdetector.module.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dao.UserDao;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.LoginResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.UtilSharedPreference;

import elrorel.library.UseBean;

public class OtherActivity extends Activity {
    protected static final String TAG = OtherActivity.class.getSimpleName();

    /**
     * Created on the first request start and reused on later clicks.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);

        findViewById(R.id.login_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is read at click time, not in onCreate.
                Intent intent = getIntent();
                UseBean bean = (UseBean) intent.getSerializableExtra("com.talviren.sleepdetector.data");
                // TextUtils.isEmpty treats null and "" alike, so a bean whose phone is either one
                // is rejected.
                if (bean == null || TextUtils.isEmpty(bean.getPhone())) {

                    // isOther is set on both paths, so it always reflects the latest click.
                    BleApplication.isOther = false;
                    return;
                }
                BleApplication.isOther = true;
                // Shows the received phone number before the request is sent.
                ToastUtil.showMessage(getApplicationContext(), "接收到第三方数据:" + bean.getPhone());
                UserHttpHelper.getInstance().login_oher(bean.getId(), bean.getPhone(), bean.getNickName(),
                        new BaseHttpCallback<LoginResponse>(OtherActivity.this, LoginResponse.class) {
                            @Override
                            public void onStart() {
                                super.onStart();
                                if (progressDialog == null) {
                                    progressDialog = DpToPxUtils.getLoadingDialog(OtherActivity.this, "");//加载框
                                }
                                progressDialog.show();


                            }

                            @Override
                            public void onResultSuccess(Object codeStr, LoginResponse data) {
                                Logger.e(TAG, codeStr.toString());
                                // The dialog is dismissed before the user data is persisted.
                                progressDialog.dismiss();
                                // The token is copied into the user info before saving, as in
                                // LoginActivity.
                                data.getUserInfo().setToken(data.getToken());
                                UserDao userDao = new UserDao(OtherActivity.this);
                                userDao.saveOrUpdate(data.getUserInfo());
                                // 登录
                                UserManager.getInstance(getApplicationContext()).login(data.getUserInfo());
                                // Stores the signed-in user's id as an int under this key.
                                UtilSharedPreference.saveInt(OtherActivity.this, "ELROREL_USERID_BUG", data.getUserInfo().getId());
                                finish();
                                // MainActivity opens with the ACTION_OPEN_EQUIPMENT action set.
                                startActivity(new Intent(OtherActivity.this, MainActivity.class)
                                        .setAction("com.talviren.sleepdetector.ACTION_OPEN_EQUIPMENT"));
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }

                            @Override
                            public void onResultFailure(Object codeStr, LoginResponse data) {
                                Logger.e(TAG, codeStr.toString());
                                // Shows a fixed retry message and closes the dialog; the user can
                                // click login_other again.
                                ToastUtil.showMessage(getApplicationContext(), "拉取信息失败，请重试！");
                                progressDialog.dismiss();
                            }
                        });
            }
        });
    }
}
