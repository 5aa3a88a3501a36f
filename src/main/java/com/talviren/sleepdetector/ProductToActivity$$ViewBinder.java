package com.talviren.sleepdetector;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

/**
 * Binds the dots container and pager, and wires the go and join buttons. Any missing id throws
 * during bind.
 */
public class ProductToActivity$$ViewBinder<T extends ProductToActivity> implements ViewBinder<T> {

	@Override
	public void bind(Finder finder, final T target, Object source) {
		target.circles = finder.castView((View) finder.findRequiredView(source, R.id.circles, "field 'circles'"), R.id.circles, "field 'circles'");
		target.mViewPager = finder.castView((View) finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'"), R.id.viewpager, "field 'mViewPager'");
		((View) finder.findRequiredView(source, R.id.go_btn, "method 'goBtn'")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.goBtn();
			}
		});
		((View) finder.findRequiredView(source, R.id.join_btn, "method 'joinBtn'")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.joinBtn();
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Only the fields are cleared. The button listeners stay attached.
		target.circles = null;
		target.mViewPager = null;
	}
}
