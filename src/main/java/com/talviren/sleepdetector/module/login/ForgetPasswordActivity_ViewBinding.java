/*
 * Wires ForgetPasswordActivity's view fields and click handlers to views found under a root view,
 * and undoes that wiring in unbind. The constructor looks up each required view by id and casts it
 * when the field has a specific widget type. It then attaches debouncing click listeners that call
 * the matching activity method. Views that have handlers are also kept in this object's own
 * fields, so unbind can detach their listeners after the activity fields are cleared. An instance
 * can be unbound only once.
 */
package com.talviren.sleepdetector.module.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class ForgetPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, and that is how a second unbind call is
   * detected.
   */
  private ForgetPasswordActivity target;

  /**
   * Held only so unbind can remove this view's listener; the same applies to each of the four
   * click-view fields.
   */
  private View getNumberCodeClickView;

  private View okButtonClickView;

  private View backButtonClickView;

  private View oneNextButtonClickView;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set, or
   * the required lookups throw.
   */
  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ForgetPasswordActivity_ViewBinding(final ForgetPasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each description string appears in the exception thrown when the id is missing under source;
    // layoutOne is kept as a plain View.
    target.layoutOne = Utils.findRequiredView(source, R.id.layoutOne, "field 'layoutOne'");
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.phoneEditText, "field 'phoneEditText'", EditText.class);
    target.numberCodeEditText = Utils.findRequiredViewAsType(source, R.id.numberCodeEditText, "field 'numberCodeEditText'", EditText.class);
    // getNumberCode is both a field and a click target, so the view is looked up once, cast for
    // the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.getNumberCode, "field 'getNumberCode' and method 'getNumberCode'");
    target.getNumberCode = Utils.castView(view, R.id.getNumberCode, "field 'getNumberCode'", TextView.class);
    getNumberCodeClickView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // rapid taps do not call getNumberCode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getNumberCode();
      }
    });
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'passwordEditText'", EditText.class);
    target.passwordRepeatEditText = Utils.findRequiredViewAsType(source, R.id.passwordRepeatEditText, "field 'passwordRepeatEditText'", EditText.class);
    target.et_country_forget = Utils.findRequiredViewAsType(source, R.id.et_country_forget, "field 'et_country_forget'", TextView.class);
    target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.okButton, "field 'okButton' and method 'okButton'");
    target.okButton = Utils.castView(view, R.id.okButton, "field 'okButton'", Button.class);
    okButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okButton();
      }
    });
    // backButton and oneNextButton have no activity field; only the listener and this binding's
    // reference are set.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'backButton'");
    backButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.oneNextButton, "method 'oneNextButton'");
    oneNextButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oneNextButton();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local before clearing the field, so the lines below can still null the
    // activity's fields.
    ForgetPasswordActivity target = this.target;
    // A second call fails here because the first call already nulled the field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutOne = null;
    target.phoneEditText = null;
    target.numberCodeEditText = null;
    target.getNumberCode = null;
    target.passwordEditText = null;
    target.passwordRepeatEditText = null;
    target.et_country_forget = null;
    target.line = null;
    target.okButton = null;

    // Removing each listener drops the anonymous listener's captured reference to the activity.
    getNumberCodeClickView.setOnClickListener(null);
    getNumberCodeClickView = null;
    okButtonClickView.setOnClickListener(null);
    okButtonClickView = null;
    backButtonClickView.setOnClickListener(null);
    backButtonClickView = null;
    oneNextButtonClickView.setOnClickListener(null);
    oneNextButtonClickView = null;
  }
}
