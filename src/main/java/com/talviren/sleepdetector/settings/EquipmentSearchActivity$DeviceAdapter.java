/*
 * Shows the activity's discovered Bluetooth devices as rows. The count and each row's device come
 * straight from the activity's devices list, so the list and the adapter stay in step. Each row
 * gets a fixed name and a label built from the last six hex digits of the device address.
 */
package com.talviren.sleepdetector.settings;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.bv;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EquipmentSearchActivity$DeviceAdapter extends bv<EquipmentSearchActivity$DeviceAdapter$ViewHolder> {
    final EquipmentSearchActivity activity;

    public EquipmentSearchActivity$DeviceAdapter(EquipmentSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public int a() {
        // The size is read live, so clearing devices in the activity drops this count to zero at
        // once.
        return activity.devices.size();
    }

    @Override
    public EquipmentSearchActivity$DeviceAdapter$ViewHolder a(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }

    @Override
    public void a(EquipmentSearchActivity$DeviceAdapter$ViewHolder holder, int position) {
        bindViewHolder(holder, position);
    }

    public void bindViewHolder(EquipmentSearchActivity$DeviceAdapter$ViewHolder holder, int position) {
        String address = getDevice(position).getAddress().replaceAll(":", "");
        holder.mNameTv.setText("ElroRel");
        // For example, "00:11:22:AA:BB:CC" loses its colons to become "001122AABBCC", the last six
        // characters are "AABBCC", and the row shows "α1-AABBCC"; an address shorter than six
        // characters would make substring throw.
        String id = address.substring(address.length() - 6, address.length());
        holder.mMacTv.setText("α1-" + id);
    }

    public BluetoothDevice getDevice(int position) {
        return activity.devices.get(position);
    }

    public EquipmentSearchActivity$DeviceAdapter$ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(2130903128, parent, false);
        return new EquipmentSearchActivity$DeviceAdapter$ViewHolder(this, view);
    }

}
