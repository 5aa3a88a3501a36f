/*
 * Connects AttentionFragment's five view fields to the inflated layout. bind finds each required
 * view by id inside source, casts it to the field's type and stores it on target. It also hooks
 * click listeners, built from this binder and the target, onto the count row and the add button.
 * unbind clears the same five fields, so the fragment stops referring to views it has discarded.
 */
package com.talviren.sleepdetector.main;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class AttentionFragment$$ViewBinder<T extends com.talviren.sleepdetector.main.AttentionFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131100000, "field 'rl_count' and method 'jump2NextPage'");
    target.rl_count = finder.castView(view, 2131100000, "field 'rl_count'");
    view.setOnClickListener(new JumpNextPageClickListener(this, target));
    view = finder.findRequiredView(source, 2131099766, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, 2131099766, "field 'mEmptyView'");
    view = finder.findRequiredView(source, 2131099765, "field 'mListView'");
    target.mListView = finder.castView(view, 2131099765, "field 'mListView'");
    view = finder.findRequiredView(source, 2131100002, "field 'tv_count'");
    target.tv_count = finder.castView(view, 2131100002, "field 'tv_count'");
    view = finder.findRequiredView(source, 2131099999, "field 'addImageButton' and method 'addImageButton'");
    target.addImageButton = finder.castView(view, 2131099999, "field 'addImageButton'");
    view.setOnClickListener(new AddImageButtonClickListener(this, target));
  }

  /**
   * Only the fields are nulled; the listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.rl_count = null;
    target.mEmptyView = null;
    target.mListView = null;
    target.tv_count = null;
    target.addImageButton = null;
  }
}
