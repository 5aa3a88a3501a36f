package com.talviren.sleepdetector.module.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.module.FragmentActivityBase;
import com.talviren.sleepdetector.module.login.LoginActivity;
import com.talviren.sleepdetector.module.login.RegisterActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * 介绍页
 */
public class ProductToActivity extends FragmentActivityBase {
	public static int REQUEST_CODE_JOIN = 10;
	/**
	 * Result returned when the user leaves from the first page.
	 */
	public static int RESULT_SKIP = 11;
	@BindView(R.id.circles)
	LinearLayout circles;
	@BindView(R.id.mViewPager)
	ViewPager mViewPager;
	PagerAdapter pagerAdapter;
	boolean isAutoPlaying = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_to);
		initPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are removed so the pager holds no callback after destroy.
		if (mViewPager != null)
			mViewPager.clearOnPageChangeListeners();
	}

	private void initPager() {
		ButterKnife.bind(this);
		// Three pages. updateIndicator and initCircles also hard-code 3, so all three counts must
		// change together.
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return ProductToFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return 3;
			}
		};

		mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		initCircles();
	}

	final void updateIndicator(int pos) {
		int size = 3;
		ImageView img;
		// Positions of 3 or more leave the dots unchanged. The selected dot is grey and the others
		// yellow.
		if (pos < size) {
			for (int i = 0; i < size; i++) {
				img = (ImageView) circles.getChildAt(i);
				if (i == pos) {
					img.setImageResource(R.drawable.grey_circle);
				} else {
					img.setImageResource(R.drawable.yellow_circle);
				}
			}
		}
	}

	private void initCircles() {
		ImageView indicator;
		int paddingOfDp = 5;
		// Converts dp to px with rounding. For example, 5 dp at density 2.0 gives (int) 10.5 = 10
		// px.
		int paddingPixels = (int) (getResources().getDisplayMetrics().density * paddingOfDp + 0.5f);
		for (int index = 0; index < 3; index++) {
			indicator = new ImageView(this);
			indicator.setImageResource(R.drawable.yellow_circle);
			indicator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			indicator.setAdjustViewBounds(true);
			indicator.setPadding(paddingPixels, 0, paddingPixels, 0);
			circles.addView(indicator);
		}
		// The dots must already be added, since updateIndicator reads them by index.
		updateIndicator(0);
	}

	final void scheduleNextPage() {
		// Acts as Back after one second. On page 0 that finishes with RESULT_SKIP, while on any
		// other page it only steps back one page.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onBackPressed();
			}
		}, 1000);
	}

	@OnClick(R.id.goBtn)
	void goBtn() {
		startActivity(new Intent(this, LoginActivity.class));
		scheduleNextPage();
	}

	@OnClick(R.id.joinBtn)
	void joinBtn() {
		scheduleNextPage();
		// Registration opens at once over the login screen, and the delayed Back runs one second later.
		startActivities(new Intent[]{new Intent(this, LoginActivity.class), new Intent(this, RegisterActivity.class)});
	}

	@Override
	public void onBackPressed() {
		// Back on the first page leaves with RESULT_SKIP. On other pages it only moves to the
		// previous page.
		if (mViewPager.getCurrentItem() == 0) {
			setResult(RESULT_SKIP);
			super.onBackPressed();
		} else {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
		}
	}
}
