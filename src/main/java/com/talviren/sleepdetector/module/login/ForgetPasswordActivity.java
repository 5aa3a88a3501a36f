/*
 * Resets a forgotten password by phone in two steps, then logs in. Asking for a code first checks
 * the number with checkUser; when that passes, the SEND_CODE message runs sendCode, which starts a
 * 60-second countdown on the code button. The Next button verifies the code, and a true "flag"
 * hides layoutOne. OK hashes the new password with MD5 and calls forgotPwd, whose success logs in
 * with the same hash and opens MainActivity. phString, countryNumber and md5 are fields shared by
 * these callbacks, so each step relies on values stored by the one before.
 */
package com.talviren.sleepdetector.module.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dao.UserDao;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.response.LoginResponse;
import com.talviren.sleepdetector.httplib.utils.ConditionsUtils;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.module.selector.CountryActivity;
import com.talviren.sleepdetector.utils.CheckUtils;
import com.talviren.sleepdetector.utils.CodeString;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.InputMethodUtils;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.Md5Utils;
import com.talviren.sleepdetector.utils.NetworkUtil;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.utils.WindowUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends ActivityBase {

    /**
     * Message code the handler matches to run sendCode.
     */
    private static final int SEND_CODE = 0x0000;
    private final String TAG = "ForgetPasswordActivity";
    @BindView(R.id.layoutOne)
    View layoutOne;
    @BindView(R.id.phoneEditText)
    EditText phoneEditText;
    @BindView(R.id.numberCodeEditText)
    EditText numberCodeEditText;
    @BindView(R.id.passwordEditText)
    EditText passwordEditText;
    @BindView(R.id.passwordRepeatEditText)
    EditText passwordRepeatEditText;
    @BindView(R.id.getNumberCode)
    TextView getNumberCode;
    @BindView(R.id.et_country_forget)
    TextView et_country_forget;
    /**
     * Dialling code captured from the country field when a code is requested; sendCode and
     * checkCode both send it.
     */
    private String countryNumber;
    /**
     * One dialog built in initWidget and reused: shown when checkUser passes, dismissed in
     * sendCode's onHttpFinish.
     */
    private Dialog loadingDialog;
    /**
     * Trimmed phone number, stored by getNumberCode and oneNextButton and used again by forgotPwd
     * and login.
     */
    public String phString;
    private String codeStr;
    private String pwdStr;
    /**
     * MD5 of the new password, kept as a field so FogetHttpCallback can log in with the same
     * value.
     */
    String md5;

    @BindView(R.id.okButton)
    Button okButton;
    @BindView(R.id.line)
    LinearLayout line;
    /**
     * Created on the main thread, so sendCode runs on the main looper; onDestroy clears any
     * message still pending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SEND_CODE:
                    sendCode();
                    break;
            }

        }
    };
    private CountDownTimer countDownTimer;

    /**
     * Result of the user check: when response.isCheck() is true a no_have_use toast is shown and
     * no code is sent.
     */
    BaseHttpCallback<BaseResponse> checkUser = new BaseHttpCallback<BaseResponse>
            (ForgetPasswordActivity.this, BaseResponse.class) {

        @Override
        public void onResultSuccess(Object http, BaseResponse response) {
            if (response.isCheck()) {
                ToastUtil.showMessage(getApplicationContext(), getString(R.string.no_have_use));

            } else {
                // The code button stays disabled until sending fails or the countdown ends, which
                // blocks a second request meanwhile.
                loadingDialog.show();
                getNumberCode.setEnabled(false);
                // The country code is taken at request time, so a later change of the field does
                // not affect this code or the following checkCode call.
                countryNumber = et_country_forget.getText().toString().trim();
                handler.sendEmptyMessage(SEND_CODE);
            }
        }

        @Override
        public void onResultFailure(Object http, BaseResponse response) {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.activity_forget_password);
        initWidget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 12 is the request code used when opening CountryActivity; only the "countryNumber" extra
        // is shown in the field.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            bundle.getString("countryName");
            String code = bundle.getString("countryNumber");
            et_country_forget.setText(code);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initWidget() {
        // Must run before any bound view is touched, since those fields are null until bound.
        ButterKnife.bind(this);
        loadingDialog = DpToPxUtils.getLoadingDialog(this, "");

        // Default dialling code from ConditionsUtils.getLanguages(): "CN" gives 86, "TW" or "HK"
        // gives 886, anything else gives 1.
        String languages1 = ConditionsUtils.getLanguages();
        if (languages1.equals("CN")) {
            et_country_forget.setText("86");
        } else if (languages1.equals("TW") || languages1.equals("HK")) {
            et_country_forget.setText("886");
        } else {
            et_country_forget.setText("1");
        }

        et_country_forget.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                line.setBackgroundResource(R.drawable.edittext_p);
            }
        });
        // Tapping the country field opens CountryActivity with intenttype 0; the choice comes back
        // in onActivityResult under request code 12.
        et_country_forget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // 跳转到国家选择列表界面
                Intent i = new Intent();
                i.setClass(ForgetPasswordActivity.this, CountryActivity.class);
                i.putExtra("intenttype", 0);
                startActivityForResult(i, 12);
            }
        });
        et_country_forget.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                line.setBackgroundResource(R.drawable.edittext_p);
            }
        });

        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // The shared underline takes edittext_p when the phone field gains focus and
                // edittext_n when the code field does.
                if (arg1) {
                    line.setBackgroundResource(R.drawable.edittext_p);
                }
            }
        });

        numberCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    line.setBackgroundResource(R.drawable.edittext_n);
                }

            }
        });
    }

    private void sendCode() {
        // Asks the server to text a code to countryNumber and phString. Success starts the
        // countdown; failure restores the button label and enables it again.
        UserHttpHelper.getInstance().sendPhoneCode(countryNumber, phString,
                new BaseHttpCallback<BaseResponse>
                        (ForgetPasswordActivity.this, BaseResponse.class) {

                    @Override
                    public void onResultSuccess(Object http, BaseResponse response) {
                        Logger.e(TAG, http.toString());

                        // 开始倒计时
                        startCountdown();
                    }

                    @Override
                    public void onResultFailure(Object http, BaseResponse response) {
                        Logger.e(TAG, http.toString());
                        ToastUtil.showMessage(getApplicationContext(), R.string.Register_Edit_Tip_Security_Code_Failed);
                        updateCountdownText(R.string.Register_Edit_Tip_Security_Code);
                        getNumberCode.setEnabled(true);
                    }

                    @Override
                    public void onHttpFinish() {
                        super.onHttpFinish();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();

                        }
                    }
                });
    }

    @OnClick(R.id.backButton)
    void backButton() {
        finishActivity();
    }

    @OnClick(R.id.oneNextButton)
    void oneNextButton() {
        // Each CheckUtils check that fails returns here, so no request is made.
        phString = phoneEditText.getText().toString().trim();
        if (!CheckUtils.isPhoneValid(ForgetPasswordActivity.this, phString)) {
            return;
        }
        codeStr = numberCodeEditText.getText().toString().trim();
        if (!CheckUtils.isCodeValid(ForgetPasswordActivity.this, codeStr)) {
            return;
        }
        checkCode();

    }

    private void checkCode() {

        UserHttpHelper.getInstance().checkPhoneCode(countryNumber, phString, codeStr, new BaseHttpCallback<BaseResponse>
                (ForgetPasswordActivity.this, BaseResponse.class) {

            @Override
            public void onResultSuccess(Object http, BaseResponse response) {
                Logger.e(TAG, http.toString());
                try {
                    // Reads "flag" from the raw response text; bad JSON or a missing key throws
                    // JSONException, which is only printed, so the screen stays on the first step.
                    JSONObject jsonObject = new JSONObject(http.toString());
                    boolean flag = jsonObject.getBoolean("flag");
                    // A true flag hides layoutOne; a false one shows the wrong-code toast and
                    // keeps it visible.
                    if (flag) {
                        layoutOne.setVisibility(View.GONE);
                    } else {
                        ToastUtil.showMessage(getApplicationContext(), R.string.Register_Edit_Tip_Security_Code_Wrong);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onResultFailure(Object http, BaseResponse response) {
                ToastUtil.showMessage(getApplicationContext(), CodeString
                        .getString(ToolsUtils.getLanguage(getApplicationContext()), response.getReMsg()));
            }
        });
    }

    @OnClick(R.id.okButton)
    void okButton() {
        // Checks run in order: password, matching repeat, then network; the first failure returns
        // before any request.
        pwdStr = passwordEditText.getText().toString().trim();
        if (!CheckUtils.isPwdValid(ForgetPasswordActivity.this, pwdStr)) {
            return;
        }
        String rePwdStr = passwordRepeatEditText.getText().toString().trim();
        if (!CheckUtils.isPwdAgainValid(ForgetPasswordActivity.this, pwdStr, rePwdStr)) {
            return;
        }
        if (!NetworkUtil.isNetworkEnable(getApplicationContext(), R.string.network_unavailable)) {
            return;
        }
        InputMethodUtils.hide(ForgetPasswordActivity.this);

        // Only the MD5 of the password is sent, both here and in the login that follows.
        md5 = Md5Utils.stringToMD5(pwdStr);

        UserHttpHelper.getInstance().forgotPwd(phString, md5, new FogetHttpCallback());
        // OK stays disabled while the reset and login run; the failure handlers of both callbacks
        // enable it again.
        okButton.setEnabled(false);

    }

    @OnClick(R.id.getNumberCode)
    void getNumberCode() {

        phString = phoneEditText.getText().toString().trim();
        if (!CheckUtils.isPhoneValid(ForgetPasswordActivity.this, phString)) {
            return;
        }
        // The network is checked before checkUser so no request goes out while offline.
        if (!NetworkUtil.isNetworkEnable(getApplicationContext(), R.string.network_unavailable)) {
            return;
        }
        // 检查用户是否已注册
        UserHttpHelper.getInstance().checkUser(phString, checkUser);


    }


    /**
     * Runs after a successful reset and stores the new session.
     */
    private class LoginHttpCallback extends BaseHttpCallback<LoginResponse> {
        private final String pwd;

        public LoginHttpCallback(String pwd) {
            super(ForgetPasswordActivity.this, LoginResponse.class);
            this.pwd = pwd;
        }

        private String getPwd() {
            return pwd;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onHttpFinish() {
        }

        @Override
        public void onResultSuccess(Object http, LoginResponse response) {

            // The token is copied into the user info before saving, so the stored record and
            // UserManager both carry it.
            response.getUserInfo().setToken(response.getToken());
            // save to database
            new UserDao(ForgetPasswordActivity.this).saveOrUpdate(response.getUserInfo());
            // Also keeps the user id in shared preferences under this key.
            UtilSharedPreference.saveInt(ForgetPasswordActivity.this,
                    "ELROREL_USERID_BUG", response.getUserInfo().getId());
            UserManager.getInstance(ForgetPasswordActivity.this).login(response.getUserInfo());
            // Reports RESULT_OK to the caller, then opens MainActivity with the
            // register-to-equipment action before closing.
            setResult(RESULT_OK);
            startActivity(new Intent(ForgetPasswordActivity.this, MainActivity.class)
                    .setAction("com.talviren.sleepdetector.ACTION_REGISTER_TO_EQUIPMENT"));
            finishActivity();
        }

        @Override
        public void onResultFailure(Object http, LoginResponse response) {
            // The OK button is enabled again so the user can retry after a failed login.
            okButton.setEnabled(true);
            ToastUtil.showMessage(getApplicationContext(), response.getReMsg());
        }

        @Override
        public void onFailure(Throwable error, int errNo, String strMsg) {
            super.onFailure(error, errNo, strMsg);
            okButton.setEnabled(true);
            ToastUtil.showMessage(getApplicationContext(), R.string.Login_failed);
        }

    }

    /**
     * Handles forgotPwd: on success it shows a toast and starts the login; on failure it enables
     * OK again.
     */
    private class FogetHttpCallback extends BaseHttpCallback<BaseResponse> {

        public FogetHttpCallback() {
            super(ForgetPasswordActivity.this, BaseResponse.class);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onHttpFinish() {

        }

        @Override
        public void onResultSuccess(Object http, BaseResponse response) {
            ToastUtil.showMessage(getApplicationContext(), getString(R.string.forget_password_success));
            // Logs in with the same phone and hash just sent, so the user need not type the
            // password again.
            UserHttpHelper.getInstance().login(phString, md5, new LoginHttpCallback(md5));

        }

        @Override
        public void onResultFailure(Object http, BaseResponse response) {
            okButton.setEnabled(true);
            ToastUtil.showMessage(getApplicationContext(), response.getReMsg());
        }

        @Override
        public void onFailure(Throwable error, int errNo, String strMsg) {
            super.onFailure(error, errNo, strMsg);
            okButton.setEnabled(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending SEND_CODE message and cancels the timer so neither runs against a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        stopCountdown();
    }

   

    /**
     * 倒计时计数总时
     */
    private final int COUNT_DOWN_MILLIS = 60 * 1000;
    /**
     * 倒计时计数间隔
     */
    private final int COUNT_DOWN_INTERVAL_MILLIS = 1000;

    /**
     * 倒计时计数
     */
    private int current_count_down = 60;

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Stopping first also resets the count to 60, so every new countdown starts from full.
        stopCountdown();

        updateCountdownText();

        // Runs for 60000 ms with 1000 ms steps; onFinish restores the normal label and enables the
        // button.
        countDownTimer = new CountDownTimer(COUNT_DOWN_MILLIS, COUNT_DOWN_INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                --current_count_down;
                // The guard keeps the label from showing zero; onFinish replaces it instead.
                if (current_count_down > 0) {
                    updateCountdownText();
                }
            }

            @Override
            public void onFinish() {
                updateCountdownText(R.string.Register_Edit_Tip_Security_Code);
                getNumberCode.setEnabled(true);
            }
        }.start();
    }

    /**
     * 更新倒计时文本
     */
    private void updateCountdownText() {
        // Formats the seconds label with the current count, e.g. 42 fills the placeholder of
        // Register_Edit_Tip_Security_Code_Sec.
        updateCountdownText(getString(R.string.Register_Edit_Tip_Security_Code_Sec, current_count_down));
    }

    private void updateCountdownText(String text) {
        getNumberCode.setText(text);

    }

    private void updateCountdownText(int text) {
        // The int overload takes a string resource id rather than text.
        getNumberCode.setText(text);
    }

    /**
     * 停止倒计时
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // The count resets even when no timer ran, so the next countdown starts at 60.
        current_count_down = 60;
    }
}
