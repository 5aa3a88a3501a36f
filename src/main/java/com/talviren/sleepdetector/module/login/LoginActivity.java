/*
 * Handles phone-and-password sign-in and links to password recovery and registration. loginButton
 * validates the input, hashes the password with MD5 and sends it through UserHttpHelper with a
 * LoginHttpCallback. The callback's start hook disables the button and shows a loading dialog, and
 * its finish hook reverses both. On success, the returned user is stored through UserDao and
 * UserManager, its device id is cleared, the user id is saved to preferences, and MainActivity
 * opens. When launched with type ACTION_OUTLOGIN, the screen first shows a login-failed notice.
 */
package com.talviren.sleepdetector.module.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dao.UserDao;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.LoginResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.utils.CodeString;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.Md5Utils;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.utils.WindowUtils;

/**
 * 登录界面
 */
public class LoginActivity extends ActivityBase {

    private final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Inclusive bounds on the trimmed plain-text password length, checked before hashing.
     */
    private final int MIN_PWD = 6;
    private final int MAX_PWD = 20;
    /**
     * Request code for RegisterActivity; onActivityResult matches on it.
     */
    final int REGIST_REQUEST_CODE = 10;

    @BindView(R.id.login_phone_et)
    EditText mPhoneEt;

    @BindView(R.id.login_pwd_et)
    EditText mPwdEt;

    @BindView(R.id.loginButton)
    Button loginButton;
    /**
     * Loading dialog. onHttpFinish dismisses it and sets it to null, and onStart recreates it when
     * it is null, so each request after the first gets a new dialog.
     */
    private Dialog loadingDailog;
    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the window setting applies before the layout is
        // attached.
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.activity_login);

        initWidget();

        String type = getIntent().getStringExtra("type");
        if (type != null && type.equals("ACTION_OUTLOGIN")) {
            logoutAlertDialog();
        }
    }

    private void logoutAlertDialog() {
        // The builder doubles as a once-only guard, so the notice shows at most once per activity
        // instance.
        if (builder != null) return;
        builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.login_failed))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    private void initWidget() {
        // Binding needs the layout in place; onCreate calls setContentView before reaching here.
        ButterKnife.bind(this);
        loadingDailog = DpToPxUtils.getLoadingDialog(this, "");//加载框
    }

    @OnClick(R.id.forgetPasswordBtn)
    void forgetPasswordBtn() {
        startActivity(new Intent(this, ForgetPasswordActivity.class));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @OnClick(R.id.loginButton)
    void loginButton() {
        // The input is trimmed, so a phone entry of only spaces counts as empty.
        String phoneStr = mPhoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneStr)) {
            showTip(R.string.Login_input_id_tip);
            return;
        }
        String pwdStr = mPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(pwdStr)) {
            showTip(R.string.Login_input_pwd_tip);
            return;
        }
        // Example: "abc12" has length 5, below 6, so the range tip is shown and nothing is sent; a
        // 21-character password is rejected the same way.
        int pwdLen = pwdStr.length();
        if (pwdLen < MIN_PWD || pwdLen > MAX_PWD) {
            showTip(getString(R.string.Login_input_pwd_count_tip, MIN_PWD, MAX_PWD));
            return;
        }
        // Only the MD5 hash is sent; the same hash is handed to the callback.
        pwdStr = Md5Utils.stringToMD5(pwdStr);
        UserHttpHelper.getInstance().login(phoneStr, pwdStr, new LoginHttpCallback(pwdStr));
    }

    @OnClick(R.id.registerButton)
    void registerButton() {
        // Started for a result so that a completed registration can also close this screen.
        startActivityForResult(new Intent(this, RegisterActivity.class), REGIST_REQUEST_CODE);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the registration request finishes this screen; any other result
        // leaves the login form open.
        if (requestCode == REGIST_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void showTip(int tipStrResId) {
        showTip(getString(tipStrResId));
    }

    private void showTip(String tip) {
        ToastUtil.showMessage(getApplicationContext(), tip);
    }

    /**
     * Callback tied to this activity; it updates the outer class's button and loading dialog.
     */
    private class LoginHttpCallback extends BaseHttpCallback<LoginResponse> {
        /**
         * Hashed password for the request this callback was created for.
         */
        private final String pwd;

        public LoginHttpCallback(String pwd) {
            super(LoginActivity.this, LoginResponse.class);
            this.pwd = pwd;
        }

        private String getPwd() {
            return pwd;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Disabling the button blocks a second request while this one is in progress;
            // onHttpFinish enables it again.
            loginButton.setEnabled(false);
            if (loadingDailog == null) {
                loadingDailog = DpToPxUtils.getLoadingDialog(LoginActivity.this, "");//加载框
            }
            loadingDailog.show();
        }

        @Override
        public void onResultSuccess(Object codeStr, LoginResponse data) {
            Log.e("aaaaa", "onResultSuccess: " + data.toString());
            // Copies the token into the user info before it is persisted, so the stored and
            // logged-in user both carry it.
            data.getUserInfo().setToken(data.getToken());
            UserDao userDao = new UserDao(LoginActivity.this);
            userDao.saveOrUpdate(data.getUserInfo());
            // 登录
            UserManager.getInstance(getApplicationContext()).login(data.getUserInfo());
            // 清空设备ID
            userDao = new UserDao(getApplicationContext());
            // Clears the device id on UserManager's current user and writes it back through a
            // second UserDao, so the stored record has no device id after a login.
            UserManager.getInstance(getApplicationContext()).getUserDto().setDeviceId(null);
            userDao.update(UserManager.getInstance(getApplicationContext()).getUserDto());

            // Stores the signed-in user's id as an int under this key.
            UtilSharedPreference.saveInt(LoginActivity.this, "ELROREL_USERID_BUG", data.getUserInfo().getId());
            // finish and startActivity both take effect; MainActivity opens with the
            // ACTION_OPEN_EQUIPMENT action set.
            finish();
            startActivity(new Intent(LoginActivity.this, MainActivity.class)
                    .setAction("com.talviren.sleepdetector.ACTION_OPEN_EQUIPMENT"));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        @Override
        public void onResultFailure(Object codeStr, LoginResponse data) {
            Log.e("aaaaa", "onResultFailure: ");
            // Maps the server's message through CodeString for the current app language before
            // showing it.
            showTip(CodeString.getString(ToolsUtils.getLanguage(LoginActivity.this), data.getReMsg()));
        }

        @Override
        public void onFailure(Throwable error, int statusCode, String content) {
            super.onFailure(error, statusCode, content);
            Log.e("aaaaa", "onFailure: " + content);
            // Request failures show the same generic tip whatever the status code.
            showTip(R.string.Login_failed);
        }

        @Override
        public void onHttpFinish() {
            // Undoes onStart: enables the button, then dismisses and drops the dialog so the next
            // onStart creates a new one.
            loginButton.setEnabled(true);
            if (loadingDailog != null) {
                loadingDailog.dismiss();
                loadingDailog = null;
            }
        }
    }

}
