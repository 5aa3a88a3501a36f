/*
 * Runs phone-number registration in three steps. Requesting a code validates the nickname and
 * phone, stores them in fields and calls ApiClient2.getVerifyCode. The next button validates the
 * entered code and submits it with countryCode and the stored phone. The password step validates
 * the password and its repeat, encrypts it and registers with the stored phone and nickname, so
 * the code-request step must run first. A 60-second CountDownTimer writes the remaining seconds
 * onto the code button; onDestroy stops it and clears pending handler messages.
 */
package com.talviren.sleepdetector;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class RegisterActivity extends BaseActivity {

	/**
	 * 60,000 ms at 1,000 ms ticks gives 60 ticks, matching the starting value of secondsLeft.
	 */
	private final int countdownMillis = 60 * 1000;
	private final int tickMillis = 1000;
	/**
	 * Reset to 60 by stopCountdown and shown through updateCountdownText.
	 */
	int secondsLeft = 60;

	private final String tag = "RegisterActivity";

	/**
	 * Null whenever no countdown is running.
	 */
	private CountDownTimer countDownTimer;
	@Bind(R.id.nickname_number_edittext)
	EditText nickNameEditText;
	@Bind(R.id.number_code_et)
	EditText numberCodeEditText;
	@Bind(R.id.get_number_code)
	TextView getNumberCode;
	@Bind(R.id.password_edittext)
	EditText passwordEditText;
	@Bind(R.id.et_country)
	EditText et_country;

	@Bind(R.id.layout_one)
	View layoutOne;

	@Bind(R.id.button_rigster)
	Button button_rigster;
	@Bind(R.id.phone_number_edittext)
	EditText phoneEditText;

	@Bind(R.id.password_rigster_repeat)
	EditText passwordRepeatEditText;

	@Bind(R.id.al_file1)
	LinearLayout line;

	@Bind(R.id.backButton)
	ImageButton backButton;// 返回按钮

	private String nickName;
	private String password;
	private String verifyCode;
	public String phoneNumber;

	String encryptedPassword;
	String countryCode;
	Dialog loadingDialog;

	/**
	 * Pending messages are cleared in onDestroy so none run after the activity is destroyed.
	 */
	Handler handler = new HandlerCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.init(this);
		setContentView(R.layout.activity_register);
		initViews();
	}

	private void initViews() {
		// Must follow setContentView, because the views are looked up in the inflated layout.
		ButterKnife.bind(this);

		loadingDialog = DialogUtils.createLoadingDialog(this, "");

		// The country field is prefilled by language: 0 gives "86", any other value gives "1".
		if (LanguageUtils.getLanguage(this) == 0) {
			et_country.setText("86");
		} else {
			et_country.setText("1");
		}
		et_country.setOnFocusChangeListener(new CountryFocusListener(this));
		phoneEditText.setOnFocusChangeListener(new PhoneFocusListener(this));
		nickNameEditText
				.setOnFocusChangeListener(new NickNameFocusListener(this));
		numberCodeEditText
				.setOnFocusChangeListener(new NumberCodeFocusListener(this));
	}

	@OnClick(R.id.backButton)
	void backButton() {
		closeActivity();
	}

	/**
	 * 登录按钮
	 */
	@OnClick(R.id.text_login)
	void loginButton() {
		closeActivity();
	}

	// 获取验证码
	@OnClick(R.id.get_number_code)
	void getNumberCode() {
		// Stored in fields because submitVerifyCode and passwordNextButton reuse these values
		// later.
		phoneNumber = phoneEditText.getText().toString().trim();
		nickName = nickNameEditText.getText().toString().trim();
		if (InputValidator.checkNickName(this, nickName)) {
			if (InputValidator.checkPhone(this, phoneNumber)) {
				if (ConnectivityUtils.checkNetwork(getApplicationContext(),
						R.string.tooltip_network_not_active)) {
					// Runs only when the nickname, the phone and the network check all pass; only
					// the phone number is sent here.
					ApiClient2.getInstance().getVerifyCode(phoneNumber, sendCodeCallback);
				}
			}
		}
	}

	/**
	 * Created once with the activity and reused for every code request.
	 */
	ResponseCallback<BaseResponse> sendCodeCallback = new SendCodeResponseCallback(
			this, this, BaseResponse.class);

	@OnClick(R.id.use_email)
	void useEmail() {
		startActivity(new Intent(this, EmailRegisterActivity.class));
		closeActivity();
	}

	@OnClick(R.id.button_rigster)
	// 下一步
	void infoNextButton() {
		verifyCode = numberCodeEditText.getText().toString().trim();
		if (InputValidator.checkVerifyCode(this, verifyCode)) {
			// Disabled before the request so repeated taps cannot submit the same code twice.
			button_rigster.setClickable(false);
			submitVerifyCode();
		}
	}

	/**
	 * 下一步，提交验证码
	 */
	private void submitVerifyCode() {
		ApiClient2.getInstance().checkVerifyCode(countryCode, phoneNumber, verifyCode,
				new VerifyCodeResponseCallback(this, this, BaseResponse.class));
	}

	@OnClick(R.id.password_next)
	// 点击注册按钮
	void passwordNextButton() {
		password = passwordEditText.getText().toString().trim();
		if (InputValidator.checkPassword(this, password)) {
			String repeat = passwordRepeatEditText.getText().toString().trim();
			if (InputValidator.checkPasswordRepeat(this, password, repeat)) {
				if (ConnectivityUtils.checkNetwork(getApplicationContext(),
						R.string.tooltip_network_not_active)) {
					ActivityCollector.release(this);
					// Encrypted once; the same value goes to register and to the callback.
					encryptedPassword = PasswordEncryptor.encrypt(password);
					ApiClient2.getInstance().register(phoneNumber, encryptedPassword,
							nickName,
							new PasswordRegisterCallback(this, encryptedPassword));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
		stopCountdown();
		ActivityCollector.release(this);
	}

	final void sendVerifyCode() {
		ApiClient2.getInstance()
				.sendVerifyCode(countryCode, phoneNumber,
						new RegisterResponseCallback(this, this,
								BaseResponse.class));
	}

	final void updateCountdownText() {
		// Formats the resource with secondsLeft, such as the value 60 right after a restart.
		showCountdownText(getString(R.string.reg_resend_countdown, secondsLeft));
	}

	private void showCountdownSeconds(int resId) {
		getNumberCode.setText(resId);
	}

	private void showCountdownText(String text) {
		getNumberCode.setText(text);
	}

	final void startCountdown() {
		// Cancels any running timer first so only one countdown updates the button at a time.
		stopCountdown();
		updateCountdownText();
		countDownTimer = new CodeCountdownTimer(this, countdownMillis, tickMillis);
		countDownTimer.start();
	}

	private void stopCountdown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// Reset even when no timer existed, so the next countdown always starts from 60.
		secondsLeft = 60;
	}
}
