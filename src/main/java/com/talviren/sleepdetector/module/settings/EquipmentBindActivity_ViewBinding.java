/*
 * Connects EquipmentBindActivity's status views and three click handlers to its layout through
 * ButterKnife, and removes those links on unbind. The constructor finds each required view under
 * the given root, stores five of them in the activity's fields, and attaches debounced listeners
 * that call clearData, backBtnClickListener and addEquipmentBind. The three clickable views are
 * kept in this object because unbind() must clear their listeners, and two of them have no field
 * in the activity. unbind() can succeed only once: the first call clears the target, so a second
 * call throws IllegalStateException.
 */
package com.talviren.sleepdetector.module.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class EquipmentBindActivity_ViewBinding implements Unbinder {
    private EquipmentBindActivity target;

    private View view7f090088;

    private View view7f09006c;

    private View view7f09004d;

    /**
     * The window's decor view is used as the lookup root, so every id must exist somewhere in the
     * activity's view tree.
     */
    public EquipmentBindActivity_ViewBinding(EquipmentBindActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EquipmentBindActivity_ViewBinding(final EquipmentBindActivity target, View source) {
        this.target = target;

        View view;
        target.stateImageView = Utils.findRequiredViewAsType(source, R.id.stateImageView, "field 'stateImageView'", ImageView.class);
        target.stateTextView = Utils.findRequiredViewAsType(source, R.id.stateTextView, "field 'stateTextView'", TextView.class);
        target.addEquipmentBindImageView = Utils.findRequiredViewAsType(source, R.id.addEquipmentBindImageView, "field 'addEquipmentBindImageView'", ImageView.class);
        target.orderTextView = Utils.findRequiredViewAsType(source, R.id.orderTextView, "field 'orderTextView'", TextView.class);
        target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
        // btn_clear_data is both a field and a click source, so its view is found once, cast for
        // the field and then given the listener.
        view = Utils.findRequiredView(source, R.id.btn_clear_data, "field 'btn_clear_data' and method 'clearData'");
        target.btn_clear_data = Utils.castView(view, R.id.btn_clear_data, "field 'btn_clear_data'", TextView.class);
        view7f090088 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearData();
            }
        });
        // Only the click is bound for the back button, because the activity has no field for it.
        view = Utils.findRequiredView(source, R.id.backButton, "method 'backBtnClickListener'");
        view7f09006c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backBtnClickListener();
            }
        });
        // The add/remove area is likewise bound only for its click.
        view = Utils.findRequiredView(source, R.id.addEquipmentBind, "method 'addEquipmentBind'");
        view7f09004d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addEquipmentBind();
            }
        });
    }

    @Override
    public void unbind() {
        EquipmentBindActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stateImageView = null;
        target.stateTextView = null;
        target.addEquipmentBindImageView = null;
        target.orderTextView = null;
        target.tv_address = null;
        target.btn_clear_data = null;

        // Clearing the listeners drops the anonymous listeners, which hold the old activity, from
        // the views.
        view7f090088.setOnClickListener(null);
        view7f090088 = null;
        view7f09006c.setOnClickListener(null);
        view7f09006c = null;
        view7f09004d.setOnClickListener(null);
        view7f09004d = null;
    }
}
