/*
 * Copies the two text views of a device-list row into its ViewHolder when the row is built, and
 * clears them on unbind. The constructor looks up each view by id and requires it to be a
 * TextView.
 */
package com.talviren.sleepdetector.module.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class EquipmentSearchActivity$DeviceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EquipmentSearchActivity.DeviceAdapter.ViewHolder target;

  public EquipmentSearchActivity$DeviceAdapter$ViewHolder_ViewBinding(EquipmentSearchActivity.DeviceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.deviceNameTv, "field 'mNameTv'", TextView.class);
    target.mMacTv = Utils.findRequiredViewAsType(source, R.id.deviceMacTv, "field 'mMacTv'", TextView.class);
  }

  @Override
  public void unbind() {
    EquipmentSearchActivity.DeviceAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameTv = null;
    target.mMacTv = null;
  }
}
