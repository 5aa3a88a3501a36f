/*
 * Connects a ForgetPasswordActivity to its layout. bind looks up each required view by integer id
 * and stores nine of them in the activity's fields. It installs debouncing click listeners that
 * call getNumberCode, okButton, backButton and oneNextButton. The views for backButton and
 * oneNextButton get listeners but are not stored. unbind nulls exactly the nine stored fields, so
 * those view references do not outlive the layout.
 */
package com.talviren.sleepdetector;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class ForgetPasswordActivity$$ViewBinder<T extends com.talviren.sleepdetector.ForgetPasswordActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131099938, "field 'passwordRepeatEditText'");
    // castView casts to the field's declared type. A view of another type makes binding fail here
    // instead of later.
    target.passwordRepeatEditText = finder.castView(view, 2131099938, "field 'passwordRepeatEditText'");
    view = finder.findRequiredView(source, 2131099932, "field 'et_country_forget'");
    target.et_country_forget = finder.castView(view, 2131099932, "field 'et_country_forget'");
    view = finder.findRequiredView(source, 2131099935, "field 'getNumberCode' and method 'getNumberCode'");
    target.getNumberCode = finder.castView(view, 2131099935, "field 'getNumberCode'");
    // DebouncingOnClickListener ignores a click that arrives while a previous one is still being
    // dispatched, which guards against double taps.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.getNumberCode();
        }
      });
    view = finder.findRequiredView(source, 2131099790, "field 'layoutOne'");
    // layoutOne is declared as a plain View, so no cast is needed.
    target.layoutOne = view;
    view = finder.findRequiredView(source, 2131099939, "field 'okButton' and method 'okButton'");
    target.okButton = finder.castView(view, 2131099939, "field 'okButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.okButton();
        }
      });
    view = finder.findRequiredView(source, 2131099937, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, 2131099937, "field 'passwordEditText'");
    view = finder.findRequiredView(source, 2131099934, "field 'numberCodeEditText'");
    target.numberCodeEditText = finder.castView(view, 2131099934, "field 'numberCodeEditText'");
    view = finder.findRequiredView(source, 2131099933, "field 'phoneEditText'");
    target.phoneEditText = finder.castView(view, 2131099933, "field 'phoneEditText'");
    view = finder.findRequiredView(source, 2131099931, "field 'line'");
    target.line = finder.castView(view, 2131099931, "field 'line'");
    // No field is bound for this view, so it only receives a listener.
    view = finder.findRequiredView(source, 2131099764, "method 'backButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.backButton();
        }
      });
    view = finder.findRequiredView(source, 2131099936, "method 'oneNextButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.oneNextButton();
        }
      });
  }

  @Override public void unbind(T target) {
    target.passwordRepeatEditText = null;
    target.et_country_forget = null;
    target.getNumberCode = null;
    target.layoutOne = null;
    target.okButton = null;
    target.passwordEditText = null;
    target.numberCodeEditText = null;
    target.phoneEditText = null;
    target.line = null;
  }
}
