/*
 * Connects the views in RegisterActivity's layout to its fields and click methods, and undoes that
 * link on unbind. The constructor finds each view with Butter Knife's Utils and stores it on the
 * activity. For each clickable view, it keeps the view in one of the view2131... fields and
 * attaches a debouncing listener that calls back into the activity. unbind must come after the
 * constructor and works only once, clearing both the activity's fields and those listeners.
 */
package com.talviren.sleepdetector.module.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind and is null afterwards, which is how a second unbind
   * call is detected.
   */
  private RegisterActivity target;

  /**
   * Each of these six View fields keeps one clickable view so unbind can later remove its
   * listener; views that are only stored in activity fields are not kept here.
   */
  private View view2131296454;

  private View view2131296697;

  private View view2131296940;

  private View view2131296467;

  private View view2131296625;

  private View view2131297104;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.layoutOne = Utils.findRequiredView(source, R.id.layoutOne, "field 'layoutOne'");
    // findRequiredView throws an IllegalStateException carrying the quoted description if the
    // layout lacks the id, and castView throws if the view is not a TextView, so a layout change
    // fails here rather than at first use.
    view = Utils.findRequiredView(source, R.id.getNumberCode, "field 'getNumberCode' and method 'getNumberCode'");
    target.getNumberCode = Utils.castView(view, R.id.getNumberCode, "field 'getNumberCode'", TextView.class);
    view2131296467 = view;
    // DebouncingOnClickListener ignores extra clicks arriving right after one it has handled, so a
    // quick double tap runs getNumberCode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getNumberCode();
      }
    });
    target.nickNameEditText = Utils.findRequiredViewAsType(source, R.id.nickNameEditText, "field 'nickNameEditText'", EditText.class);
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.phoneEditText, "field 'phoneEditText'", EditText.class);
    target.numberCodeEditText = Utils.findRequiredViewAsType(source, R.id.numberCodeEditText, "field 'numberCodeEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'backButton'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", ImageButton.class);
    view2131296454 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backButton();
      }
    });
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'passwordEditText'", EditText.class);
    target.passwordRepeatEditText = Utils.findRequiredViewAsType(source, R.id.passwordRepeatEditText, "field 'passwordRepeatEditText'", EditText.class);
    target.et_country = Utils.findRequiredViewAsType(source, R.id.et_country, "field 'et_country'", TextView.class);
    // The field line is filled from the view whose id is line_reg.
    target.line = Utils.findRequiredViewAsType(source, R.id.line_reg, "field 'line'", LinearLayout.class);
    // The view with id oneNextButton fills button_rigster, and its click runs infoNextButton.
    view = Utils.findRequiredView(source, R.id.oneNextButton, "field 'button_rigster' and method 'infoNextButton'");
    target.button_rigster = Utils.castView(view, R.id.oneNextButton, "field 'button_rigster'", Button.class);
    view2131296625 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.infoNextButton();
      }
    });
    // This view and the two after it are wired only for clicks; no activity field receives them.
    view = Utils.findRequiredView(source, R.id.tv_use_email, "method 'useEmail'");
    view2131296940 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.useEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginButton, "method 'loginButton'");
    view2131296697 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.twoNextButton, "method 'passwordNextButton'");
    view2131297104 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.passwordNextButton();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A second call finds target already null and throws instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the old views be collected, and any later use of them on the
    // activity throws a NullPointerException.
    target.layoutOne = null;
    target.getNumberCode = null;
    target.nickNameEditText = null;
    target.phoneEditText = null;
    target.numberCodeEditText = null;
    target.backButton = null;
    target.passwordEditText = null;
    target.passwordRepeatEditText = null;
    target.et_country = null;
    target.line = null;
    target.button_rigster = null;

    // Clearing each listener drops the anonymous listener, which holds the activity as target, so
    // the view no longer keeps the activity reachable.
    view2131296467.setOnClickListener(null);
    view2131296467 = null;
    view2131296454.setOnClickListener(null);
    view2131296454 = null;
    view2131296625.setOnClickListener(null);
    view2131296625 = null;
    view2131296940.setOnClickListener(null);
    view2131296940 = null;
    view2131296697.setOnClickListener(null);
    view2131296697 = null;
    view2131297104.setOnClickListener(null);
    view2131297104 = null;
  }
}
