/*
 * ButterKnife binding for AttentionFragment. The constructor finds each required view in the
 * source view, assigns it to the fragment's fields, and routes clicks on the add button to
 * target.addImageButton() through a debouncing listener. unbind nulls those fields and removes the
 * listener, and it can be called only once per binding.
 */
package com.talviren.sleepdetector.module.attention;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.view.PullToRefreshSwipeMenuListView;

public class AttentionFragment_ViewBinding implements Unbinder {
  private AttentionFragment target;

  private View addImageButtonView;

  public AttentionFragment_ViewBinding(final AttentionFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id; the description string names the field and method in the
    // error.
    view = Utils.findRequiredView(source, R.id.addImageButton, "field 'addImageButton' and method 'addImageButton'");
    target.addImageButton = Utils.castView(view, R.id.addImageButton, "field 'addImageButton'", ImageButton.class);
    // Kept so unbind can remove the click listener later.
    addImageButtonView = view;
    // The debouncing listener ignores rapid repeat taps, so a quick double tap calls
    // addImageButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addImageButton();
      }
    });
    target.mListView = Utils.findRequiredViewAsType(source, R.id.mSwipeMenuListView, "field 'mListView'", PullToRefreshSwipeMenuListView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", RelativeLayout.class);
    target.rl_count = Utils.findRequiredViewAsType(source, R.id.rl_count, "field 'rl_count'", RelativeLayout.class);
    target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
  }

  @Override
  public void unbind() {
    AttentionFragment target = this.target;
    // target is set to null right after this check, so a second unbind fails here instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addImageButton = null;
    target.mListView = null;
    target.mEmptyView = null;
    target.rl_count = null;
    target.tv_count = null;

    // Removing the listener stops the button from holding a reference to the fragment after
    // unbinding.
    addImageButtonView.setOnClickListener(null);
    addImageButtonView = null;
  }
}
