package com.talviren.sleepdetector;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

/**
 * Wires LoginActivity's views and click handlers. findRequiredView throws when an id is absent, so
 * all four ids must exist in activity_login.
 */
public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {

	@Override
	public void bind(Finder finder, final T target, Object source) {
		target.mPhoneEt = finder.castView((View) finder.findRequiredView(source, R.id.phone_et, "field 'mPhoneEt'"), R.id.phone_et, "field 'mPhoneEt'");
		// The login button is looked up once and used both for the field and for the click
		// listener.
		View view = (View) finder.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'loginButton'");
		target.loginButton = finder.castView(view, R.id.login_button, "field 'loginButton'");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.loginButton();
			}
		});
		target.mPwdEt = finder.castView((View) finder.findRequiredView(source, R.id.pwd_et, "field 'mPwdEt'"), R.id.pwd_et, "field 'mPwdEt'");
		((View) finder.findRequiredView(source, R.id.register_button, "method 'registerButton'")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.registerButton();
			}
		});
		((View) finder.findRequiredView(source, R.id.forget_password_btn, "method 'forgetPasswordBtn'")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.forgetPasswordBtn();
			}
		});
	}

	/**
	 * Only the fields are cleared. Click listeners set in bind stay on the views.
	 */
	@Override
	public void unbind(T target) {
		target.mPhoneEt = null;
		target.loginButton = null;
		target.mPwdEt = null;
	}
}
