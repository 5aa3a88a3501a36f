/*
 * Binds LoginActivity's phone field, password field and login button, and attaches debounced click
 * listeners for login, forgot password and register that call the activity's methods. References
 * to the clickable views are kept so unbind can remove their listeners. unbind clears the
 * activity's fields and can run only once per instance.
 */
package com.talviren.sleepdetector.module.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View loginButtonClickView;

  private View forgetPasswordClickView;

  private View registerClickView;

  /**
   * Searches from the decor view, so the content view must be set before binding.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.mPhoneEt = Utils.findRequiredViewAsType(source, R.id.login_phone_et, "field 'mPhoneEt'", EditText.class);
    target.mPwdEt = Utils.findRequiredViewAsType(source, R.id.login_pwd_et, "field 'mPwdEt'", EditText.class);
    // loginButton is both a field and a click target, so it is looked up once and reused.
    view = Utils.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'loginButton'");
    target.loginButton = Utils.castView(view, R.id.loginButton, "field 'loginButton'", Button.class);
    loginButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginButton();
      }
    });
    // forgetPasswordBtn and registerButton get listeners only, with no activity field.
    view = Utils.findRequiredView(source, R.id.forgetPasswordBtn, "method 'forgetPasswordBtn'");
    forgetPasswordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPasswordBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.registerButton, "method 'registerButton'");
    registerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerButton();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Throws on the second call because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneEt = null;
    target.mPwdEt = null;
    target.loginButton = null;

    // Removing the listeners releases their captured reference to the activity.
    loginButtonClickView.setOnClickListener(null);
    loginButtonClickView = null;
    forgetPasswordClickView.setOnClickListener(null);
    forgetPasswordClickView = null;
    registerClickView.setOnClickListener(null);
    registerClickView = null;
  }
}
