/*
 * Runs a password reset in two steps on one screen. In step one, getNumberCode validates the
 * phone, checks the network and asks the server for a reset code. On success it starts a 60-second
 * countdown on the code button. oneNextButton then validates the phone and the entered code, and
 * verifyNumberCode hides the first-step layout once the server accepts them. In step two, okButton
 * validates the new password and its repeat, encrypts it with PasswordEncryptor and sends it with
 * phone. The button stays disabled until a failure re-enables it or success finishes the activity.
 */
package com.talviren.sleepdetector;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.httplib.api.ApiClient2;
import com.talviren.sleepdetector.httplib.api.ResponseCallback;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.util.ActivityCollector;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.talviren.sleepdetector.util.ConnectivityUtils;
import com.talviren.sleepdetector.util.DialogUtils;
import com.talviren.sleepdetector.util.InputValidator;
import com.talviren.sleepdetector.util.LanguageUtils;
import com.talviren.sleepdetector.util.PasswordEncryptor;

public class ForgetPasswordActivity extends BaseActivity {

    private final String TAG = "ForgetPasswordActivity";
    @Bind(R.id.passwordRepeat_EditText_forgetPassword)
    EditText passwordRepeatEditText;
    @Bind(R.id.country_EditText_forgetPassword)
    EditText et_country_forget;
    @Bind(R.id.getNumberCode_TextView_forgetPassword)
    TextView getNumberCode;
    @Bind(R.id.one_Linearlayout_forget)
    View layoutOne;
    @Bind(R.id.ok_Button_forgetPassword)
    Button okButton;
    @Bind(R.id.password_EditText_forgetPassword)
    EditText passwordEditText;
    @Bind(R.id.numberCode_EditText_forgetPassword)
    EditText numberCodeEditText;
    @Bind(R.id.phone_EditText_forgetPassword)
    EditText phoneEditText;
    @Bind(R.id.loading)
    LinearLayout line;
    Dialog loadingDialog;
    String countryCode;
    public String phone;
    private String verificationCode;
    private String newPassword;
    String encryptedPassword;

    /**
     * Button text as laid out, captured in initViews so the countdown's onFinish can restore it.
     */
    private CharSequence codeButtonText;

    private void initViews() {
        ButterKnife.bind(this);
        codeButtonText = getNumberCode.getText();
        loadingDialog = DialogUtils.createLoadingDialog(this, "");
        // Language type 0 fills the country field with 86, and any other type fills it with 1; the
        // user can still edit it.
        if (LanguageUtils.getLanguage(this) == 0) {
            et_country_forget.setText("86");
        } else {
            et_country_forget.setText("1");
        }
        // When the field loses focus, a leading "+" is removed from the country code; for example,
        // "+86" becomes "86".
        et_country_forget.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (et_country_forget.getText().toString().startsWith("+")) {
                        int index = et_country_forget.getText().toString().indexOf("+");
                        et_country_forget.setText(et_country_forget.getText().toString()
                                .substring(0, index)
                                + et_country_forget.getText().toString()
                                .substring(index + 1, et_country_forget.getText().toString().length()));
                    }
                }
            }
        });
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus, only the first space is removed; for example, "138
                // 0000 0000" becomes "1380000 0000".
                if (!hasFocus) {
                    if (phoneEditText.getText().toString().contains(" ")) {
                        int index = phoneEditText.getText().toString().indexOf(" ");
                        phoneEditText.setText(phoneEditText.getText().toString().substring(0, index)
                                + phoneEditText.getText().toString()
                                .substring(index + 1, phoneEditText.getText().toString().length()));
                    }
                }
            }
        });
        numberCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // The same single-space removal as the phone field.
                    if (numberCodeEditText.getText().toString().contains(" ")) {
                        int index = numberCodeEditText.getText().toString().indexOf(" ");
                        numberCodeEditText.setText(numberCodeEditText.getText().toString().substring(0, index)
                                + numberCodeEditText.getText().toString()
                                .substring(index + 1, numberCodeEditText.getText().toString().length()));
                    }
                }
            }
        });
    }

    @OnClick(R.id.backButton)
    void backButton() {
        closeActivity();
    }

    Handler handler = new Handler();

    private void setCodeButtonText(int resId) {
        getNumberCode.setText(resId);
    }

    private void setCodeButtonText(String text) {
        getNumberCode.setText(text);
    }

    /**
     * Shared callback for reset-code requests. Success starts the countdown, and failure leaves
     * the button as it is.
     */
    ResponseCallback<BaseResponse> sendCodeCallback = new ResponseCallback<BaseResponse>(this,BaseResponse.class) {
        @Override
        protected void onSuccess(BaseResponse user) {
            startCountDown();
        }

        @Override
        protected void onFailure(BaseResponse response) {
        }
    };

    @OnClick(R.id.getNumberCode_TextView_forgetPassword)
    void getNumberCode() {
        // The trimmed phone is kept in the field because okButton later sends it.
        phone = phoneEditText.getText().toString().trim();
        if (!InputValidator.checkPhone(this, phone)) {
            return;
        }
        if (!ConnectivityUtils.checkNetwork(getApplicationContext(),
                R.string.message_connect_server_failed)) {
            return;
        }
        ApiClient2.getInstance().sendResetCode(phone,sendCodeCallback);
    }

    /**
     * Sends an SMS code for countryCode and phone, which must already be set, and starts the
     * countdown on success.
     */
    final void requestVerificationCode() {
        ApiClient2.getInstance().sendSmsCode(countryCode, phone, new ResponseCallback<BaseResponse>(this, BaseResponse.class) {

            @Override
            protected void onSuccess(BaseResponse user) {
                startCountDown();
            }

            @Override
            protected void onFailure(BaseResponse response) {
            }
        });
    }

    private CountDownTimer countDownTimer;
    /**
     * 60 000 ms in total with 1000 ms ticks, so the label counts down from 60 seconds.
     */
    private final int countdownMillis = 1000 * 60;
    private final int countdownInterval = 1000;
    int secondsLeft = 60;

    /**
     * Any running timer is cancelled first. A second successful request therefore restarts the
     * count at 60 instead of running two timers.
     */
    final void startCountDown() {
        resetCountDown();

        updateCountDownText();

        countDownTimer = new CountDownTimer(countdownMillis, countdownInterval) {
            public void onTick(long secondsLeftMillis) {
                // Integer division truncates the remaining time; for example, 59 400 ms shows as
                // 59.
                secondsLeft = (int) (secondsLeftMillis / countdownInterval);
                updateCountDownText();
            }

            public void onFinish() {
                // On finish the timer is dropped, secondsLeft returns to 60 and the button text is restored.
                resetCountDown();
                getNumberCode.setText(codeButtonText);
            }
        }.start();
    }

    final void updateCountDownText() {
        // countdown_sec is formatted with the seconds left as its argument.
        setCodeButtonText(getString(R.string.countdown_sec, secondsLeft));
    }

    private void resetCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        secondsLeft = 60;
    }

    @OnClick(R.id.first_next_Button_forget)
    void oneNextButton() {
        phone = phoneEditText.getText().toString().trim();
        if (!InputValidator.checkPhone(this, phone)) {
            return;
        }
        verificationCode = numberCodeEditText.getText().toString().trim();
        if (!InputValidator.checkVerificationCode(this, verificationCode)) {
            return;
        }
        // countryCode is taken from the field as it reads at this step.
        countryCode = et_country_forget.getText().toString().trim();
        verifyNumberCode();
    }

    private void verifyNumberCode() {
        ApiClient2.getInstance().verifySmsCode(countryCode, phone, verificationCode, new ResponseCallback<BaseResponse>(this, BaseResponse.class) {

            @Override
            protected void onSuccess(BaseResponse response) {
                // Hiding layoutOne is the only change on success, and a failure leaves it visible.
                layoutOne.setVisibility(View.GONE);
            }

            @Override
            protected void onFailure(BaseResponse response) {
            }
        });
    }

    @OnClick(R.id.ok_Button_forgetPassword)
    void okButton() {
        newPassword = passwordEditText.getText().toString().trim();
        if (!InputValidator.checkPassword(this, newPassword)) {
            return;
        }
        String newPasswordRepeat = passwordRepeatEditText.getText().toString().trim();
        if (!InputValidator.checkPasswordRepeat(this, newPassword, newPasswordRepeat)) {
            return;
        }
        if (!ConnectivityUtils.checkNetwork(getApplicationContext(),
                R.string.message_connect_server_failed)) {
            return;
        }

        ActivityCollector.hideSoftKeyboard(this);
        // Only the encrypted form is sent, paired with the phone stored by the last step-one
        // action.
        encryptedPassword = PasswordEncryptor.encrypt(newPassword);
        ApiClient2.getInstance().resetPassword(phone, encryptedPassword, new ResponseCallback<BaseResponse>(ForgetPasswordActivity.this, BaseResponse.class) {
            @Override
            protected void onSuccess(BaseResponse registResponse) {
                finish();
            }

            @Override
            protected void onFailure(BaseResponse response) {
                okButton.setEnabled(true);
            }
        });
        // Disabling right after the request is queued blocks repeat submissions until the callback
        // reports the outcome.
        okButton.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setup(this);
        setContentView(R.layout.activity_forget_password);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing handler messages and cancelling the countdown stop timer ticks from touching
        // views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        resetCountDown();
    }
}
