/*
 * Holds one device row's name and address text views. The constructor passes the row view to the
 * superclass, keeps the owning adapter, and then fills the @Bind fields from that row through
 * ButterKnife.
 */
package com.talviren.sleepdetector.settings;

import android.support.v7.widget.cs;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talviren.sleepdetector.R;

public class EquipmentSearchActivity$DeviceAdapter$ViewHolder extends cs {

    @Bind(R.id.tv_name_ble_connect)
    TextView mNameTv;
    @Bind(R.id.tv_mac_ble_connect)
    TextView mMacTv;
    final EquipmentSearchActivity$DeviceAdapter adapter;

    public EquipmentSearchActivity$DeviceAdapter$ViewHolder(EquipmentSearchActivity$DeviceAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            ButterKnife.bind(this, itemView);
        }
}
