/*
 * Fills the device row holder's two text fields from its item view by id and fails if either id is
 * absent; unbind sets both back to null.
 */
package com.talviren.sleepdetector.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class EquipmentSearchActivity$DeviceAdapter$ViewHolder$$ViewBinder<T extends EquipmentSearchActivity$DeviceAdapter$ViewHolder> implements ViewBinder<T> {

    @Override
    public void bind(Finder finder, T target, Object source) {
        // castView checks that the found view fits TextView before the assignment.
        target.mMacTv = (TextView) finder.castView((View) finder.findRequiredView(source, 2131099902, "field \'mMacTv\'"), 2131099902, "field \'mMacTv\'");
        target.mNameTv = (TextView) finder.castView((View) finder.findRequiredView(source, 2131099901, "field \'mNameTv\'"), 2131099901, "field \'mNameTv\'");
    }

    @Override
    public void unbind(T target) {
        target.mMacTv = null;
        target.mNameTv = null;
    }
}
