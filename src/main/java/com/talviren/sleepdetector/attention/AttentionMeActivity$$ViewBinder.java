/*
 * ButterKnife binder for AttentionMeActivity. bind looks up the list, the back button and the
 * empty view in the source and stores them into the activity's package-visible fields, attaching a
 * BackButtonClickListener to the back button. Each lookup is required, so a layout missing one of
 * these ids fails at bind time. unbind clears the same three fields.
 */
package com.talviren.sleepdetector.attention;

import android.view.View;

import butterknife.ButterKnife;

import com.talviren.sleepdetector.R;

public class AttentionMeActivity$$ViewBinder<T extends AttentionMeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_menu_list, "field 'mPullSwipeMenuListView'");
    target.mPullSwipeMenuListView = finder.castView(view, R.id.swipe_menu_list, "field 'mPullSwipeMenuListView'");
    view = finder.findRequiredView(source, R.id.back_imageBtn, "field 'backButton' and method 'backButton'");
    target.backButton = finder.castView(view, R.id.back_imageBtn, "field 'backButton'");
    view.setOnClickListener(new BackButtonClickListener(this, target));
    view = finder.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.emptyView, "field 'mEmptyView'");
  }

  @Override public void unbind(T target) {
    target.mPullSwipeMenuListView = null;
    target.backButton = null;
    target.mEmptyView = null;
  }
}
