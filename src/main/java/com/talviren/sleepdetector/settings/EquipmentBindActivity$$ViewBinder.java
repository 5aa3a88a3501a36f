/*
 * Binds EquipmentBindActivity's views and three click handlers. bind stores six view fields and
 * attaches the listeners; unbind sets those six fields to null.
 */
package com.talviren.sleepdetector.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

public class EquipmentBindActivity$$ViewBinder<T extends EquipmentBindActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView makes binding fail if the view is missing; the quoted text only names the
    // field or method in that error.
    view = finder.findRequiredView(source, 2131099821, "field 'stateImageView'");
    target.stateImageView = finder.castView(view, 2131099821, "field 'stateImageView'");
    view = finder.findRequiredView(source, 2131099823, "field 'tv_address'");
    target.tv_address = finder.castView(view, 2131099823, "field 'tv_address'");
    view = finder.findRequiredView(source, 2131099827, "field 'orderTextView'");
    target.orderTextView = finder.castView(view, 2131099827, "field 'orderTextView'");
    view = finder.findRequiredView(source, 2131099822, "field 'stateTextView'");
    target.stateTextView = finder.castView(view, 2131099822, "field 'stateTextView'");
    view = finder.findRequiredView(source, 2131099826, "field 'addEquipmentBindImageView'");
    target.addEquipmentBindImageView = finder.castView(view, 2131099826, "field 'addEquipmentBindImageView'");
    view = finder.findRequiredView(source, 2131099824, "field 'btn_clear_data' and method 'clearData'");
    target.btn_clear_data = finder.castView(view, 2131099824, "field 'btn_clear_data'");
    // The clear-data view is both a stored field and a click target. Debouncing ignores repeat
    // clicks in quick succession, so one burst of taps opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearData();
      }
    });
    // The add-device layout and the back button are looked up only to attach listeners; no field
    // keeps them.
    view = finder.findRequiredView(source, 2131099825, "method 'addEquipmentBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addEquipmentBind();
      }
    });
    view = finder.findRequiredView(source, 2131099764, "method 'backBtnClickListener'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backBtnClickListener();
      }
    });
  }

  /**
   * Only the six field references are cleared; the listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.stateImageView = null;
    target.tv_address = null;
    target.orderTextView = null;
    target.stateTextView = null;
    target.addEquipmentBindImageView = null;
    target.btn_clear_data = null;
  }
}
