/*
 * Attaches click handling for an EmailRegisterActivity. bind finds two required views by integer
 * id and gives each a debouncing listener. One listener calls loginButton and the other calls
 * usePhone. No target fields are assigned, so unbind has nothing to clear.
 */
package com.talviren.sleepdetector;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class EmailRegisterActivity$$ViewBinder<T extends com.talviren.sleepdetector.EmailRegisterActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131099983, "method 'loginButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.loginButton();
        }
      });
    view = finder.findRequiredView(source, 2131099981, "method 'usePhone'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.usePhone();
        }
      });
  }

  @Override public void unbind(T target) {
  }
}
