/*
 * Connects the device search screen's views to EquipmentSearchActivity. bind finds each view in
 * source by its id through the finder, casts it where the field has a narrower type, and stores it
 * in the matching target field. It then attaches click listeners to the search button, the back
 * button and the QR entry view. unbind nulls every field that bind set. Target code must not touch
 * these fields before bind runs, since they stay null until then.
 */
package com.talviren.sleepdetector.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class EquipmentSearchActivity$$ViewBinder<T extends EquipmentSearchActivity> implements ViewBinder<T> {

    @Override
    public void bind(Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description when the id is absent from source, so
        // every one of these views must exist in the inflated layout.
        target.searchResultView = (View) finder.findRequiredView(source, 2131099928, "field \'searchResultView\'");
        target.equipmentAnimIv = (ImageView) finder.castView((View) finder.findRequiredView(source, 2131099930, "field \'equipmentAnimIv\'"), 2131099930, "field \'equipmentAnimIv\'");
        target.equipmentProductView = (View) finder.findRequiredView(source, 2131099926, "field \'equipmentProductView\'");
        target.mListView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, 2131099903, "field \'mListView\'"), 2131099903, "field \'mListView\'");
        target.searchingRadarView = (View) finder.findRequiredView(source, 2131099927, "field \'searchingRadarView\'");
        target.equipmentStateTv = (TextView) finder.castView((View) finder.findRequiredView(source, 2131099925, "field \'equipmentStateTv\'"), 2131099925, "field \'equipmentStateTv\'");
        target.equipmentTitleTv = (TextView) finder.castView((View) finder.findRequiredView(source, 2131099924, "field \'equipmentTitleTv\'"), 2131099924, "field \'equipmentTitleTv\'");
        // One lookup serves both the field and the click listener, which is why the description
        // names both.
        View view = (View) finder.findRequiredView(source, 2131099929, "field \'equipmentSearchBtn\' and method \'equipmentSearchBtn\'");
        target.equipmentSearchBtn = (Button) finder.castView(view, 2131099929, "field \'equipmentSearchBtn\'");
        // The listener is handed this binder and the target activity instance.
        view.setOnClickListener(new EquipmentSearchClickListener(this, target));
        target.layoutSearching = (View) finder.findRequiredView(source, 2131099832, "field \'layoutSearching\'");
        target.layoutStart = (View) finder.findRequiredView(source, 2131099790, "field \'layoutStart\'");
        // The same local view variable is reused for the back button's field and its listener.
        view = (View) finder.findRequiredView(source, 2131099764, "field \'backButton\' and method \'backButton\'");
        target.backButton = (TextView) finder.castView(view, 2131099764, "field \'backButton\'");
        view.setOnClickListener(new EquipmentBackClickListener(this, target));
        ((View) finder.findRequiredView(source, 2131099828, "method 'equipmentRqCode'")).setOnClickListener(new EquipmentQrCodeClickListener(this, target));
    }

    @Override
    public void unbind(T target) {
        target.searchResultView = null;
        target.equipmentAnimIv = null;
        target.equipmentProductView = null;
        target.mListView = null;
        target.searchingRadarView = null;
        target.equipmentStateTv = null;
        target.equipmentTitleTv = null;
        target.equipmentSearchBtn = null;
        target.layoutSearching = null;
        target.layoutStart = null;
        target.backButton = null;
    }
}
