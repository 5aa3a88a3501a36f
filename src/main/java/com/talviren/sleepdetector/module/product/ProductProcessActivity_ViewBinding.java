/*
 * Binds ProductProcessActivity's titleView and recyclerView fields and routes back button clicks
 * to its backBtnClickListener; this is what fills those fields when that activity calls
 * ButterKnife.bind(this). unbind clears the fields and the listener, and works only once: a second
 * call throws IllegalStateException.
 */
package com.talviren.sleepdetector.module.product;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class ProductProcessActivity_ViewBinding implements Unbinder {
  private ProductProcessActivity target;

  /**
   * Kept only so unbind can remove the back button's listener.
   */
  private View view2131296364;

  public ProductProcessActivity_ViewBinding(ProductProcessActivity target) {
    // The decor view is the search root, so the activity's content view must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public ProductProcessActivity_ViewBinding(final ProductProcessActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The back button gets no activity field; it is looked up only to attach the click listener.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'backBtnClickListener'");
    view2131296364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backBtnClickListener();
      }
    });
  }

  @Override
  public void unbind() {
    ProductProcessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.recyclerView = null;

    // Clearing the listener drops its reference to the activity it calls as target.
    view2131296364.setOnClickListener(null);
    view2131296364 = null;
  }
}
