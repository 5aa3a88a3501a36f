/*
 * Wires the home fragment's battery icon to onBatteryIvClick through ButterKnife. bind finds the
 * required view by id and installs a debouncing click listener. unbind does nothing.
 */
package com.talviren.sleepdetector.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talviren.sleepdetector.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.battery_iv, "method 'onBatteryIvClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onBatteryIvClick();
			}
		});
	}

	@Override
	public void unbind(T target) {
	}
}
