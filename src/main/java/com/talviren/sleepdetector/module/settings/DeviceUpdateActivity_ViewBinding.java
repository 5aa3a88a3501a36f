/*
 * Connects DeviceUpdateActivity's views and click handlers to its layout through ButterKnife, and
 * removes those links on unbind. The constructor finds each required view under the given root,
 * stores it in the activity's field, and attaches debounced click listeners that call back() and
 * update(). The two clickable views are also kept in this object, because unbind() must clear
 * their listeners after it has nulled the activity's fields. unbind() can succeed only once: the
 * first call clears the target, so a second call throws IllegalStateException.
 */
package com.talviren.sleepdetector.module.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

/**
 * Holds the bound activity until unbind(); its null value marks the bindings as already cleared.
 */
public class DeviceUpdateActivity_ViewBinding implements Unbinder {
    private DeviceUpdateActivity target;

    private View view7f09006c;

    private View view7f09039e;

    /**
     * The window's decor view is used as the lookup root, so every id must exist somewhere in the
     * activity's view tree.
     */
    public DeviceUpdateActivity_ViewBinding(DeviceUpdateActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DeviceUpdateActivity_ViewBinding(final DeviceUpdateActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is absent, and the description string names the field
        // and method in that error.
        view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'back'");
        target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", ImageButton.class);
        view7f09006c = view;
        // A debouncing listener ignores a second click that arrives while the first is still being
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        target.target_version = Utils.findRequiredViewAsType(source, R.id.target_version, "field 'target_version'", TextView.class);
        target.current_version = Utils.findRequiredViewAsType(source, R.id.current_version, "field 'current_version'", TextView.class);
        target.ll_updating = Utils.findRequiredViewAsType(source, R.id.ll_updating, "field 'll_updating'", LinearLayout.class);
        target.ll_version = Utils.findRequiredViewAsType(source, R.id.ll_version, "field 'll_version'", LinearLayout.class);
        target.my_progress = Utils.findRequiredViewAsType(source, R.id.my_progress, "field 'my_progress'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.sure_update, "field 'sure_update' and method 'update'");
        target.sure_update = Utils.castView(view, R.id.sure_update, "field 'sure_update'", Button.class);
        view7f09039e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.update();
            }
        });
        target.tv_checking = Utils.findRequiredViewAsType(source, R.id.tv_checking, "field 'tv_checking'", TextView.class);
        target.tv_progress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tv_progress'", TextView.class);
        // view_run is stored as a plain View, so no type check is made for it.
        target.view_run = Utils.findRequiredView(source, R.id.view_run, "field 'view_run'");
    }

    @Override
    public void unbind() {
        DeviceUpdateActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backButton = null;
        target.target_version = null;
        target.current_version = null;
        target.ll_updating = null;
        target.ll_version = null;
        target.my_progress = null;
        target.sure_update = null;
        target.tv_checking = null;
        target.tv_progress = null;
        target.view_run = null;

        // Clearing the listeners drops the anonymous listeners, which hold the old activity, from
        // the views.
        view7f09006c.setOnClickListener(null);
        view7f09006c = null;
        view7f09039e.setOnClickListener(null);
        view7f09039e = null;
    }
}
