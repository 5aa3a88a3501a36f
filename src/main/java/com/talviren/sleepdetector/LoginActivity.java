package com.talviren.sleepdetector;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.httplib.api.UserApiClient;
import com.talviren.sleepdetector.httplib.common.ToastUtil;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.talviren.sleepdetector.util.DialogUtils;
import com.talviren.sleepdetector.util.PasswordEncryptor;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class LoginActivity extends BaseActivity {
	private final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Request code for the register screen. This screen closes only when that screen returns
	 * RESULT_OK under this code.
	 */
	final int requestCode = 10;
	@Bind(R.id.phone_et)
	EditText mPhoneEt;
	@Bind(R.id.login_button)
	Button loginButton;
	@Bind(R.id.pwd_et)
	EditText mPwdEt;

	private final int minPasswordLength = 6;
	private final int maxPasswordLength = 20;
	Dialog loadingDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancel or a different request code, leaves the login screen
		// open.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.setup(this);
		setContentView(R.layout.activity_login);
		// ButterKnife binding inside initView needs the layout, so initView must run after
		// setContentView.
		initView();
	}

	private void initView() {
		ButterKnife.bind(this);
		loadingDialog = DialogUtils.createLoadingDialog(this, "");
	}

	private void showToast(int stringResId) {
		showToast(getString(stringResId));
	}

	private void showToast(String message) {
		ToastUtil.show(getApplicationContext(), message);
	}

	@OnClick(R.id.forget_password_btn)
	void forgetPasswordBtn() {
		startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 调用登陆接口登陆
	 */
	@OnClick(R.id.login_button)
	void loginButton() {
		// 获取用户名
		String mUserName = mPhoneEt.getText().toString().trim();
		// 用户名是否为空
		if (TextUtils.isEmpty(mUserName)) {
			showToast(R.string.err_empty_username);
			return;
		}

		// 非空时，获取密码，然后进行是否为空的判断
		String mPwdStr = mPwdEt.getText().toString().trim();

		// 密码为空的判断
		if (TextUtils.isEmpty(mPwdStr)) {
			showToast(R.string.err_empty_password);
			return;
		}
		// 密码长度要在6到20位之间
		int mPwdLen = mPwdStr.length();
		// Length is taken after trim, so surrounding spaces neither count nor get sent. Both
		// bounds are inclusive: 6 and 20 pass, while 5 and 21 are rejected.
		if (mPwdLen < minPasswordLength || mPwdLen > maxPasswordLength) {
			showToast(getString(R.string.err_length_invalid, minPasswordLength, maxPasswordLength));
			return;
		}
		// Only the encrypted form is sent, and the same encrypted value is stored on success.
		String password = PasswordEncryptor.encrypt(mPwdStr);
		loadingDialog.show();
		UserApiClient.getInstance().login(mUserName, password, new ApiCallback<LoginResponse>() {

			@Override
			public void onBizSuccess(LoginResponse response) {
				BleApplication application = (BleApplication) getApplication();
				application.saveUser(response.getData());
				application.setUserPassword(password);
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				// The login screen is finished so that Back from the main screen does not return
				// here.
				finish();
			}

			@Override
			public void onBizFailure(LoginResponse response) {
				// Any business failure shows the same network message, and the server's own text
				// is not shown.
				String message = getString(R.string.network_message_fail);
				showToast(message);
			}

			@Override
			protected void onAfter() {
				super.onAfter();
				// The loading dialog is dismissed here, not in either result branch.
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * 调用注册页面
	 */
	@OnClick(R.id.register_button)
	void registerButton() {
		startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
