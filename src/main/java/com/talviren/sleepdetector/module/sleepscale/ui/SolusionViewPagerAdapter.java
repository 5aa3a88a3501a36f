package com.talviren.sleepdetector.module.sleepscale.ui;

import android.view.View;

import java.util.List;

/**
 * Pages of the solution pager: one prepared view per page, as in the conclusion pager.
 */
public class SolusionViewPagerAdapter extends MyViewPagerAdapter {

	public SolusionViewPagerAdapter(List<View> viewList) {
		super(viewList);
	}
}
