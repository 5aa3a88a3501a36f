/*
 * Binds the views of DeviceUpdateActivity's layout to its fields and attaches two click handlers.
 * bind looks up each view by id, casts it to the field's type and stores it; unbind sets the same
 * ten fields to null.
 */
package com.talviren.sleepdetector.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

public class DeviceUpdateActivity$$ViewBinder<T extends DeviceUpdateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView makes binding fail if the view is missing; the quoted text only names the
    // field in that error.
    view = finder.findRequiredView(source, 2131099785, "field 'my_progress'");
    target.my_progress = finder.castView(view, 2131099785, "field 'my_progress'");
    view = finder.findRequiredView(source, 2131099786, "field 'tv_progress'");
    target.tv_progress = finder.castView(view, 2131099786, "field 'tv_progress'");
    view = finder.findRequiredView(source, 2131099781, "field 'current_version'");
    target.current_version = finder.castView(view, 2131099781, "field 'current_version'");
    view = finder.findRequiredView(source, 2131099780, "field 'target_version'");
    target.target_version = finder.castView(view, 2131099780, "field 'target_version'");
    view = finder.findRequiredView(source, 2131099787, "field 'tv_checking'");
    target.tv_checking = finder.castView(view, 2131099787, "field 'tv_checking'");
    view = finder.findRequiredView(source, 2131099779, "field 'll_version'");
    target.ll_version = finder.castView(view, 2131099779, "field 'll_version'");
    view = finder.findRequiredView(source, 2131099764, "field 'backButton' and method 'back'");
    target.backButton = finder.castView(view, 2131099764, "field 'backButton'");
    // DebouncingOnClickListener ignores repeat clicks that come in quick succession, so a double
    // tap on back runs back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, 2131099782, "field 'll_updating'");
    target.ll_updating = finder.castView(view, 2131099782, "field 'll_updating'");
    view = finder.findRequiredView(source, 2131099788, "field 'sure_update' and method 'update'");
    target.sure_update = finder.castView(view, 2131099788, "field 'sure_update'");
    // The update button gets the same debouncing, so update() is not started twice by a double
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.update();
      }
    });
    view = finder.findRequiredView(source, 2131099784, "field 'view_run'");
    // view_run is a plain View, so it needs no cast.
    target.view_run = view;
  }

  /**
   * Listeners set in bind stay on the views; only the field references are cleared.
   */
  @Override public void unbind(T target) {
    target.my_progress = null;
    target.tv_progress = null;
    target.current_version = null;
    target.target_version = null;
    target.tv_checking = null;
    target.ll_version = null;
    target.backButton = null;
    target.ll_updating = null;
    target.sure_update = null;
    target.view_run = null;
  }
}
