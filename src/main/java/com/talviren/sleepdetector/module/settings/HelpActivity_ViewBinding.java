/*
 * Binds HelpActivity's titleView and recyclerView by id from the source view and sends debounced
 * taps on backButton to backBtnClickListener. backButton has no field on the activity, so only
 * this object keeps it, so that unbind can remove its listener. unbind works once; a second call
 * throws because target is already null.
 */
package com.talviren.sleepdetector.module.settings;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  private View backButtonView;

  public HelpActivity_ViewBinding(HelpActivity target) {
    // Uses the decor view, so setContentView must have run before binding.
    this(target, target.getWindow().getDecorView());
  }

  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.backButton, "method 'backBtnClickListener'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backBtnClickListener();
      }
    });
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.recyclerView = null;

    // Removing the listener ends the back view's reference to the activity.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
