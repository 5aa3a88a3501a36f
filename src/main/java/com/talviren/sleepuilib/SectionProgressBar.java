/*
 * Draws a horizontal bar split into colored sections, each as long as its share of the total, and
 * animates it filling from left to right. setProgresses stores the section values, sets progress
 * back to zero and sums the sections into max. Each onDraw paints the padded background and the
 * sections up to the current progress, then reports their right edges and drawn amounts to an
 * optional listener. If progress is still below max, it adds one and schedules another frame 10 ms
 * later.
 */
package com.talviren.sleepuilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SectionProgressBar extends View {

	/**
	 * Amount filled so far, in the same units as the section values; counts up by one per frame
	 * until it reaches max.
	 */
	private int progress = 0;
	/**
	 * Sum of the drawn section values, or 100 when no sections are set.
	 */
	private int max = 100;

	private int realWidth = 0;
	private int realHeight = 0;

	Paint mPaint = new Paint();

	private int bgColor = 0x33ffffff;
	/**
	 * One color per section; sections beyond the number of colors are neither drawn nor counted in
	 * max.
	 */
	private int[] progressColors = {0xfff9e605, 0xff1297bb, 0xffc94a4a};
	/**
	 * Section lengths in arbitrary units. While this is null or empty outside the layout editor,
	 * only the background is drawn.
	 */
	private int[] progressArray = null;

	private RectF mDrawRectF = new RectF();

	public SectionProgressBar(Context context) {
		super(context);
	}

	public SectionProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SectionProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	protected int dip2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// and 4.5 + 0.5 truncates to 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public int getRealWidth() {
		return realWidth;
	}

	public int getRealHeight() {
		return realHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		// Any mode other than EXACTLY, including AT_MOST, is replaced by a fixed 300 dp by 4 dp
		// size, so wrap_content does not follow the parent's limit.
		if (widthMode != MeasureSpec.EXACTLY) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(300), MeasureSpec.EXACTLY);
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(4), MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		realHeight = getHeight() - getPaddingTop() - getPaddingBottom();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode()) {
			// In the layout editor the sample sections below add up to 100, so forcing progress to
			// 100 shows them fully filled with no animation.
			progress = 100;
		}

		mPaint.reset();
		mPaint.setColor(bgColor);
		int x0 = getPaddingLeft();
		int y0 = getPaddingTop();
		int x1 = getWidth() - getPaddingRight();
		int y1 = getHeight() - getPaddingBottom();

		mDrawRectF.set(x0, y0, x1, y1);
		canvas.drawRect(mDrawRectF, mPaint);

		float currentProgressLeft = x0;
		if(progressArray == null || progressArray.length == 0){
			if(isInEditMode()){
				progressArray = new int[]{20, 35, 45};
				try {
					calculateMax();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}else {
				return;
			}
		}
		// With a max of zero or less, the widths below would divide by zero or turn negative, so
		// only the background is drawn.
		if(max <= 0){
			return;
		}
		int sectionCount = Math.min(progressArray.length, progressColors.length);
		float[] positions = new float[sectionCount];
		int[] firsts = new int[sectionCount];
		int total = 0;
		// With sections {20, 35, 45} and progress 30, section 0 fits whole (20) and section 1 is
		// cut to 30 - 20 = 10. Section 2 gets 30 - 55 = -25, so it is skipped with position -1 and
		// amount 0.
		for(int i = 0; i < sectionCount ;i++){
			int current = progressArray[i];
			if(total + progressArray[i] > progress){
				current = progress - total;
			}

			if(current > 0){
				mPaint.setColor(progressColors[i]);
				total += progressArray[i];
				// Each section's width is its drawn amount over max, times the padded width, and
				// it starts where the previous one ended.
				float currentProgressRight = currentProgressLeft + (x1 - x0) * (float)current / (float)max;

				mDrawRectF.set(currentProgressLeft, y0, currentProgressRight, y1);
				canvas.drawRect(mDrawRectF, mPaint);

				positions[i] = currentProgressRight;
				firsts[i] = current;
				currentProgressLeft = currentProgressRight;
			}else{
				positions[i] = -1;
				firsts[i] = 0;
			}
		}
		if(getOnSectionDrawListener() != null){
			getOnSectionDrawListener().onSectionPosition(positions);
			getOnSectionDrawListener().onSectionProgress(firsts);
		}

		// Drawing drives the animation: one unit per frame at one frame every 10 ms, so a max of
		// 100 takes at least a second to fill.
		if(progress<max){
			progress++;
			postInvalidateDelayed(10);
		}

	}

	private OnSectionDrawListener mOnSectionDrawListener;
	public void setOnSectionDrawListener(OnSectionDrawListener onSectionDrawListener){
		mOnSectionDrawListener = onSectionDrawListener;
	}
	public OnSectionDrawListener getOnSectionDrawListener(){
		return mOnSectionDrawListener;
	}
	public void setProgresses(int[] progressArray) throws Exception {
		this.progressArray = progressArray;
		this.progress = 0;
		calculateMax();
		invalidate();
	}

	private void calculateMax() throws Exception {
		if(progressArray == null || progressArray.length == 0){
			max = 100;
		}else {
			int sectionCount = Math.min(progressArray.length, progressColors.length);
			int max = 0;
			for(int i = 0; i < sectionCount ;i++){
				max += this.progressArray[i];
			}
			this.max = max;
		}
	}

	/**
	 * Called from onDraw on every frame with arrays indexed by section: the right edge x in
	 * pixels, or -1 when the section is not yet drawn, and the amount drawn so far.
	 */
	public interface OnSectionDrawListener{
		void onSectionPosition(float[] sectionPositions);
		void onSectionProgress(int[] sectionProgresses);
	}

}
