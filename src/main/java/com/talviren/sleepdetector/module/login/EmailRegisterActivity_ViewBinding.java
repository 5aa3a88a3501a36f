/*
 * Connects EmailRegisterActivity's views to its methods. The constructor finds two required views
 * under the given root and makes taps on them call usePhone and loginButton. unbind removes both
 * listeners and drops every reference. The one-argument constructor uses the window's decor view
 * as the root.
 */
package com.talviren.sleepdetector.module.login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class EmailRegisterActivity_ViewBinding implements Unbinder {
  private EmailRegisterActivity target;

  private View tvUsePhoneView;

  private View loginButtonEmialView;

  public EmailRegisterActivity_ViewBinding(EmailRegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EmailRegisterActivity_ViewBinding(final EmailRegisterActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_use_phone, "method 'usePhone'");
    tvUsePhoneView = view;
    // DebouncingOnClickListener ignores taps that come in quick succession, so a double tap calls
    // the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.usePhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginButton_emial, "method 'loginButton'");
    loginButtonEmialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginButton();
      }
    });
  }

  @Override
  public void unbind() {
    // Bindings may be cleared only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvUsePhoneView.setOnClickListener(null);
    tvUsePhoneView = null;
    loginButtonEmialView.setOnClickListener(null);
    loginButtonEmialView = null;
  }
}
