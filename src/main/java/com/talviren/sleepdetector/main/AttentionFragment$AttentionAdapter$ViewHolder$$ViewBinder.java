/*
 * Looks up the four views of one attention row by id inside source and stores each one, cast to
 * its field's type, on the row holder; unbind sets the same four fields back to null. Each lookup
 * is required, and the description string passed with it names the field it fills.
 */
package com.talviren.sleepdetector.main;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class AttentionFragment$AttentionAdapter$ViewHolder$$ViewBinder<T extends AttentionFragment$AttentionAdapter$ViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131099893, "field 'mSleepTv'");
    target.mSleepTv = finder.castView(view, 2131099893, "field 'mSleepTv'");
    view = finder.findRequiredView(source, 2131099892, "field 'mNameTv'");
    target.mNameTv = finder.castView(view, 2131099892, "field 'mNameTv'");
    view = finder.findRequiredView(source, 2131099838, "field 'mIconIv'");
    target.mIconIv = finder.castView(view, 2131099838, "field 'mIconIv'");
    view = finder.findRequiredView(source, 2131099895, "field 'mDateTv'");
    target.mDateTv = finder.castView(view, 2131099895, "field 'mDateTv'");
  }

  @Override public void unbind(T target) {
    target.mSleepTv = null;
    target.mNameTv = null;
    target.mIconIv = null;
    target.mDateTv = null;
  }
}
