/*
 * Attaches a click listener, built with this binder and the activity, to the back button view; the
 * activity keeps no view fields, so unbind has nothing to clear.
 */
package com.talviren.sleepdetector.settings;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class HelpActivity$$ViewBinder<T extends HelpActivity> implements ViewBinder<T> {

    @Override
    public void bind(Finder finder, T target, Object source) {
        ((View) finder.findRequiredView(source, 2131099764, "method 'backBtnClickListener'")).setOnClickListener(new HelpBackClickListener(this, target));
    }

    @Override
    public void unbind(T target) {}
}
