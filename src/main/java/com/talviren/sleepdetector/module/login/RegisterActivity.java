/*
 * Drives phone-number sign-up in two stages on one screen. In the first stage the code checks a
 * nickname and phone number, asks the server whether the number can be used, sends a verification
 * code and starts a 60-second resend countdown, then verifies the entered code and hides the first
 * layout to reveal the password stage. The password stage hashes the password with MD5, registers
 * the account and then logs in at once with the same hash, stores the returned user and opens the
 * sleep-scale screen. Fields such as phString, nickName and country are captured when the code is
 * requested and reused by every later request.
 */
package com.talviren.sleepdetector.module.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.talviren.sleepdetector.httplib.response.RegistResponse;
import com.talviren.sleepdetector.httplib.utils.ConditionsUtils;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.module.BaseH5Activity;
import com.talviren.sleepdetector.module.selector.CountryActivity;
import com.talviren.sleepdetector.module.sleepscale.RegisterInterSleepScaleActivity;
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
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Closes itself through ActivityBase's finishActivity from the back, login, email-switch and
 * successful-login paths.
 */
public class RegisterActivity extends ActivityBase {
    private final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Public request code for starting this screen; the country picker opened here uses request
     * code 12 instead.
     */
    public static final int REQUEST_CODE = 5673; // 请求码
    /**
     * Container of the first stage; it is set to GONE once the server confirms the code, which
     * leaves the password stage on screen.
     */
    @BindView(R.id.layoutOne)
    View layoutOne;
    @BindView(R.id.backButton)
    ImageButton backButton;
    @BindView(R.id.oneNextButton)
    Button button_rigster;
    @BindView(R.id.nickNameEditText)
    EditText nickNameEditText;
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
    @BindView(R.id.et_country)
    TextView et_country;
    /**
     * Row whose background is swapped between edittext_p and edittext_n by the focus listeners set
     * up in initWidget.
     */
    @BindView(R.id.line_reg)
    LinearLayout line;

    /**
     * Created on the first showDialog call and reused for every later request.
     */
    private Dialog loadingDialog;
    /**
     * MD5 hash of the password, set in passwordNextButton and sent to both the register and the
     * login request.
     */
    private String md5;
    private String nickName;//昵称
    /**
     * Set in getNumberCode and read by sendCode, checkCode, the register call and the login call.
     */
    public String phString;//手机号
    private String codeStr;//验证码
    private String pwdStr;//密码
    /**
     * Dialing code read from et_country only when checkUser succeeds, then sent with both the
     * send-code and check-code requests.
     */
    private String country;
    // 验证码倒计时时间（毫秒）
    private final int COUNT_DOWN_MILLIS = 60 * 1000;
    // 更新倒计时间隔（毫秒）
    private final int COUNT_DOWN_INTERVAL_MILLIS = 1000;
    /**
     * Seconds shown on the code button; each timer tick lowers it by one, and stopCountdown resets
     * it to 60.
     */
    private int current_count_down = 60;
    private CountDownTimer countDownTimer;
    private static final int SEND_CODE = 0x99;

    @SuppressLint("HandlerLeak")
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

    @OnClick(R.id.backButton)
    void backButton() {
        finishActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.activity_register);
        initWidget();
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        ButterKnife.bind(this);
        // The language picks the default dialing code: "CN" gives 86, "TW" or "HK" gives 886, and
        // any other value gives 1.
        String languages = ConditionsUtils.getLanguages();
        if (languages.equals("CN")) {
            et_country.setText("86");
        } else {
            if (languages.equals("TW") || languages.equals("HK")) {
                et_country.setText("886");
            } else {
                et_country.setText("1");
            }
        }
        // These listeners ignore the focus flag, so the row background changes on both gain and
        // loss of focus: edittext_p for the country and phone fields, edittext_n for the nickname
        // and code fields.
        et_country.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                line.setBackgroundResource(R.drawable.edittext_p);

            }
        });
        // Opens the country picker with request code 12; onActivityResult writes the chosen
        // dialing number back into this field.
        et_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, CountryActivity.class);
                intent.putExtra("intenttype", 0);
                startActivityForResult(intent, 12);
            }
        });
        et_country.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                line.setBackgroundResource(R.drawable.edittext_p);
            }
        });
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                line.setBackgroundResource(R.drawable.edittext_p);
            }
        });

        nickNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                line.setBackgroundResource(R.drawable.edittext_n);
            }
        });
        numberCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                line.setBackgroundResource(R.drawable.edittext_n);
            }
        });

        // Four tags form one consent sentence; positions 1 and 3 hold the user-agreement and
        // privacy titles.
        final TagFlowLayout flowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        final String[] str = {getResources().getString(R.string.text_register_ystips),
                getResources().getString(R.string.text_register_userag),
                getResources().getString(R.string.text_and),
                getResources().getString(R.string.text_register_ys)};
        flowLayout.setAdapter(new TagAdapter<String>(str) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tagflow_layout,
                        flowLayout, false);
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel size from the dimension
                // resource is used as is.
                tv.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.textSize_actionsheet_msg));
                // Only the two clickable link tags are purple; positions 0 and 2 stay black.
                if (position == 1 || position == 3) {
                    tv.setTextColor(getResources().getColor(R.color.purple));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.Black));
                }
                tv.setText(s);
                return tv;
            }
        });
        // Position 1 opens the user agreement and position 3 the privacy policy in BaseH5Activity,
        // passing the URL and the page title; the listener returns true for every position, so
        // every tap is consumed.
        flowLayout.setOnTagClickListener((view, i, flowLayout1) -> {
            if (i == 1) {
                Intent intent = new Intent(RegisterActivity.this, BaseH5Activity.class);
                intent.putExtra("url", getAgUrl());
                intent.putExtra("name", getResources().getString(R.string.text_register_userag));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (i == 3) {
                Intent intent = new Intent(RegisterActivity.this, BaseH5Activity.class);
                intent.putExtra("url", getYsUrl());
                intent.putExtra("name", getResources().getString(R.string.text_register_ys));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            return true;
        });
    }

    /**
     * 获取隐私协议连接
     */
    private String getYsUrl() {
        String languages = ConditionsUtils.getLanguages();
        String url = "";
        if (languages.equals("CN")) {
            url = "https://news.vendor.example/articles/appArticle.html?aid=490";
        } else {
            if (languages.equals("TW") || languages.equals("HK")) {
                url = "https://news.vendor.example/articles/appArticle.html?aid=524";
            } else {
                if (languages.equals("JP")) {
                    url = "https://news.vendor.example/articles/appArticle.html?aid=494";
                } else {
                    url = "https://news.vendor.example/articles/appArticle.html?aid=493";
                }
            }
        }
        return url;
    }

    /**
     * 获取用户协议链接
     */
    private String getAgUrl() {
        String languages = ConditionsUtils.getLanguages();
        String url = "";
        if (languages.equals("CN")) {
            url = "https://news.vendor.example/articles/appArticle.html?aid=646";
        } else {
            if (languages.equals("TW") || languages.equals("HK")) {
                url = "https://news.vendor.example/articles/appArticle.html?aid=648";
            } else {
                if (languages.equals("JP")) {
                    url = "https://news.vendor.example/articles/appArticle.html?aid=649";
                } else {
                    url = "https://news.vendor.example/articles/appArticle.html?aid=647";
                }
            }
        }
        return url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                //获取Intent中的Bundle
                Bundle bundle = data.getExtras();
                //获取Bundle中的数据
                String countryCode = bundle.getString("countryName");
                String addr = bundle.getString("countryNumber");
                et_country.setText(addr);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.tv_use_email)
    void useEmail() {
        startActivity(new Intent(RegisterActivity.this, EmailRegisterActivity.class));
        finishActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        stopCountdown();
        InputMethodUtils.hide(this);
    }

    @OnClick(R.id.loginButton)
    void loginButton() {
        finishActivity();
    }

    /**
     * Touches outside the dialog do not close it, so it stays up until a callback calls
     * closeDialog.
     */
    protected void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = DpToPxUtils.getLoadingDialog(this, "");
        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Cancels only when the dialog is showing, so callbacks that close it more than once do
     * nothing extra.
     */
    protected void closeDialog() {
        if (loadingDialog.isShowing())
            loadingDialog.cancel();
    }

    @OnClick(R.id.getNumberCode)
    void getNumberCode() {
        phString = phoneEditText.getText().toString().trim();
        nickName = nickNameEditText.getText().toString().trim();
        if (!CheckUtils.verifyNickname(this, nickName)) return;
        if (!CheckUtils.isPhoneValid(this, phString)) return;
        if (!NetworkUtil.isNetworkEnable(getApplicationContext(), R.string.network_unavailable))
            return;
        showDialog();
        UserHttpHelper.getInstance().checkUser(phString, checkUser);
    }

    /**
     * On success the phone and nickname fields are disabled, so the values later sent with the
     * code check and the register call match the number that received the code. On a result
     * failure the button label comes back and the button is enabled again; on a network failure
     * only the button is enabled.
     */
    private void sendCode() {
        Log.e("aaaa", "sendCode: " + country);
        UserHttpHelper.getInstance().sendPhoneCode(country,phString,
                new BaseHttpCallback<BaseResponse>(this, BaseResponse.class) {
                    @Override
                    public void onResultSuccess(Object data, BaseResponse response) {
                        Logger.i(TAG, data.toString());
                        closeDialog();
                        phoneEditText.setEnabled(false);
                        nickNameEditText.setEnabled(false);
                        startCountdown();
                    }

                    @Override
                    public void onResultFailure(Object data, BaseResponse response) {
                        Logger.i(TAG, data.toString());
                        closeDialog();
                        ToastUtil.showMessage(getApplicationContext(), R.string.Register_Edit_Tip_Security_Code_Failed);
                        updateCountdownText(R.string.Register_Edit_Tip_Security_Code);
                        getNumberCode.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Throwable e, int statusCode, String responseString) {
                        super.onFailure(e, statusCode, responseString);
                        closeDialog();
                        getNumberCode.setEnabled(true);
                    }
                });
    }

    /**
     * stopCountdown first cancels any earlier timer and resets the counter to 60, so the label
     * starts at 60. About a second later the first tick lowers it to 59. When a tick brings it to
     * 0 the label is left alone, and onFinish restores the request label and enables the button
     * that checkUser disabled.
     */
    private void startCountdown() {
        stopCountdown();
        updateCountdownText();
        countDownTimer = new CountDownTimer(COUNT_DOWN_MILLIS, COUNT_DOWN_INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                current_count_down--;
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
     * Formats current_count_down into the seconds string resource.
     */
    private void updateCountdownText() {
        updateCountdownText(getString(R.string.Register_Edit_Tip_Security_Code_Sec, current_count_down));
    }

    private void updateCountdownText(String text) {
        getNumberCode.setText(text);
    }

    private void updateCountdownText(int resId) {
        getNumberCode.setText(resId);
    }

    /**
     * Also serves as the reset before each new countdown, not only as cleanup.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        current_count_down = 60;
    }

    @OnClick(R.id.oneNextButton)
    void infoNextButton() {
        codeStr = numberCodeEditText.getText().toString().trim();//验证码
        if (!CheckUtils.verifyNickname(this, nickName)) return;
        if (!CheckUtils.isPhoneValid(this, phString)) return;
        if (!CheckUtils.isCodeValid(this, codeStr)) return;
        showDialog();
        checkCode();
    }

    /**
     * 验证验证码
     */
    private void checkCode() {
        Log.e("aaaa", "sendCode: " + country);
        UserHttpHelper.getInstance().checkPhoneCode(country ,phString, codeStr, new BaseHttpCallback<BaseResponse>(this, BaseResponse.class) {
            @Override
            public void onResultSuccess(Object data, BaseResponse response) {
                closeDialog();
                Logger.e(TAG, data.toString());
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    boolean flag = jsonObject.getBoolean("flag");
                    if (flag) {
                        layoutOne.setVisibility(View.GONE);
                    } else {
                        ToastUtil.showMessage(getApplicationContext(), R.string.Register_Edit_Tip_Security_Code_Wrong);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(getApplicationContext(), R.string.register_failure);
                }
            }

            @Override
            public void onResultFailure(Object data, BaseResponse response) {
                closeDialog();
                ToastUtil.showMessage(getApplicationContext(), CodeString.getString(ToolsUtils.getLanguage(getApplicationContext()), response.getReMsg()));
            }

            @Override
            public void onFailure(Throwable e, int statusCode, String responseString) {
                super.onFailure(e, statusCode, responseString);
                closeDialog();
            }
        });
    }

    @OnClick(R.id.twoNextButton)
    void passwordNextButton() {
        pwdStr = passwordEditText.getText().toString().trim();
        if (!CheckUtils.isPwdValid(this, pwdStr)) return;
        String repeatPwdStr = passwordRepeatEditText.getText().toString().trim();
        if (!CheckUtils.isPwdAgainValid(this, pwdStr, repeatPwdStr)) return;

        if (!NetworkUtil.isNetworkEnable(getApplicationContext(), R.string.network_unavailable))
            return;

        InputMethodUtils.hide(this);

        md5 = Md5Utils.stringToMD5(pwdStr);
        showDialog();
        UserHttpHelper.getInstance().regist(phString, md5, nickName,
                new RegistHttpCallback(md5));
    }

    /**
     * Handles the register reply: success goes straight on to login with the stored phone and
     * hash, a result failure shows the server message mapped for the app language, and a network
     * failure shows the generic register-failure message.
     */
    private class RegistHttpCallback extends BaseHttpCallback<RegistResponse> {
        private final String pwd;

        public RegistHttpCallback(String pwd) {
            super(RegisterActivity.this, RegistResponse.class);
            this.pwd = pwd;
        }

        private String getPwd() {
            return pwd;
        }

        @Override
        public void onResultSuccess(Object data, RegistResponse response) {
            closeDialog();
            // The dialog is closed before login starts, and the login callback neither shows nor
            // closes one.
            UserHttpHelper.getInstance().login(phString, md5, new LoginHttpCallback(md5));
        }

        @Override
        public void onResultFailure(Object data, RegistResponse response) {
            closeDialog();
            ToastUtil.showMessage(getApplicationContext(), CodeString.getString(ToolsUtils.getLanguage(RegisterActivity.this), response.getReMsg()));

        }

        @Override
        public void onFailure(Throwable e, int statusCode, String responseString) {
            super.onFailure(e, statusCode, responseString);
            closeDialog();
            ToastUtil.showMessage(getApplicationContext(), getString(R.string.register_failure));
        }

        @Override
        public void onHttpFinish() {
            super.onHttpFinish();
        }
    }

    /**
     * When isCheck is true, this disables the code button, captures the dialing code and posts
     * SEND_CODE, leaving the dialog open for sendCode's callbacks to close. Otherwise it closes
     * the dialog and shows the have_use message.
     */
    BaseHttpCallback<BaseResponse> checkUser = new BaseHttpCallback<BaseResponse>(RegisterActivity.this, BaseResponse.class) {
        @Override
        public void onResultSuccess(Object data, BaseResponse response) {
            if (response.isCheck()) {
                getNumberCode.setEnabled(false);
                country = et_country.getText().toString().trim();
                handler.sendEmptyMessage(SEND_CODE);
            } else {
                closeDialog();
                ToastUtil.showMessage(getApplicationContext(), getString(R.string.have_use));
            }
        }

        @Override
        public void onResultFailure(Object data, BaseResponse response) {
            closeDialog();
            ToastUtil.showMessage(getApplicationContext(), getString(R.string.register_failure));
        }

        @Override
        public void onFailure(Throwable e, int statusCode, String responseString) {
            super.onFailure(e, statusCode, responseString);
            closeDialog();
        }
    };

    /**
     * Handles the automatic login that follows a successful register.
     */
    private class LoginHttpCallback extends BaseHttpCallback<LoginResponse> {
        private final String pwd;

        public LoginHttpCallback(String pwd) {
            super(RegisterActivity.this, LoginResponse.class);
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
        public void onResultSuccess(Object data, LoginResponse response) {
            // The token is copied into the user info before saving, so the stored record carries
            // it. The user is then saved through UserDao, its id is written to preferences,
            // UserManager marks it logged in, RESULT_OK is set and the sleep-scale screen opens
            // with the user id before this screen finishes.
            response.getUserInfo().setToken(response.getToken());
            new UserDao(getApplicationContext()).saveOrUpdate(response.getUserInfo());
            UtilSharedPreference.saveInt(getApplicationContext(), "ELROREL_USERID_BUG", response.getUserInfo().getId());
            UserManager.getInstance(getApplicationContext()).login(response.getUserInfo());
            setResult(RESULT_OK);
            startActivity(new Intent(RegisterActivity.this, RegisterInterSleepScaleActivity.class).putExtra("id", response.getUserInfo().getId()));
            finishActivity();
        }

        @Override
        public void onResultFailure(Object data, LoginResponse response) {
            // Shows the server message as is, without the CodeString mapping used for register
            // failures.
            ToastUtil.showMessage(getApplicationContext(), response.getReMsg());
        }

        @Override
        public void onFailure(Throwable e, int statusCode, String responseString) {
            super.onFailure(e, statusCode, responseString);
            ToastUtil.showMessage(getApplicationContext(), R.string.Login_failed);
        }

        @Override
        public void onHttpFinish() {

        }
    }
}
