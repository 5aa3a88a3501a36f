/*
 * Binds an InputUserInfoActivity's views to its fields and click methods. bind looks up each
 * required view by the number it is given, casts it into the matching field and, for five of the
 * views, attaches a listener that calls the target's method. unbind nulls the same eight fields.
 */
package com.talviren.sleepdetector.settings;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

public class InputUserInfoActivity$$ViewBinder<T extends com.talviren.sleepdetector.settings.InputUserInfoActivity> implements ViewBinder<T> {
  /**
   * findRequiredView fails with the given description when the view is absent, so every one of
   * these views must be in the layout.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // One view serves both a field and a click method: it is cast into the field and then given
    // the listener.
    view = finder.findRequiredView(source, 2131099803, "field 'genderTv' and method 'genderTv'");
    target.genderTv = finder.castView(view, 2131099803, "field 'genderTv'");
    // DebouncingOnClickListener drops a click that follows another one too closely, so a quick
    // double tap calls genderTv once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.genderTv();
        }
      });
    // nicknameEt, mTitleTv and emailEt are only cast and get no listener.
    view = finder.findRequiredView(source, 2131099801, "field 'nicknameEt'");
    target.nicknameEt = finder.castView(view, 2131099801, "field 'nicknameEt'");
    view = finder.findRequiredView(source, 2131099800, "field 'headImg' and method 'uploadHeadImgClick'");
    target.headImg = finder.castView(view, 2131099800, "field 'headImg'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.uploadHeadImgClick();
        }
      });
    view = finder.findRequiredView(source, 2131099764, "field 'backButton' and method 'backButton'");
    target.backButton = finder.castView(view, 2131099764, "field 'backButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.backButton();
        }
      });
    view = finder.findRequiredView(source, 2131099804, "field 'ageTv' and method 'chooseBir'");
    target.ageTv = finder.castView(view, 2131099804, "field 'ageTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.chooseBir();
        }
      });
    view = finder.findRequiredView(source, 2131099805, "field 'confirmButton' and method 'confirmButton'");
    target.confirmButton = finder.castView(view, 2131099805, "field 'confirmButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.confirmButton();
        }
      });
    view = finder.findRequiredView(source, 2131099777, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, 2131099777, "field 'mTitleTv'");
    view = finder.findRequiredView(source, 2131099802, "field 'emailEt'");
    target.emailEt = finder.castView(view, 2131099802, "field 'emailEt'");
  }

  /**
   * Clears exactly the fields bind set; the listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.genderTv = null;
    target.nicknameEt = null;
    target.headImg = null;
    target.backButton = null;
    target.ageTv = null;
    target.confirmButton = null;
    target.mTitleTv = null;
    target.emailEt = null;
  }
}
