package com.talviren.sleepdetector.module.sleepscale.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talviren.sleepdetector.R;

/**
 * Horizontal ruler for height (cm) or weight (kg): one line per unit from MIN_VALUE to MAX_VALUE,
 * a long numbered line every 10, a middle one every 5. The line under the fixed middle marker is
 * the current one; dragging the ruler changes it and reports each change through
 * OnItemChangedListener, and on release the ruler settles on that line.
 */
public class HeightView extends View {

	private static final int MIN_VALUE = 0;
	private static final int MAX_VALUE = 250;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCurrentLine = MIN_VALUE;
	/** How far the ruler is dragged from the current line's rest position, in pixels. */
	private float mOffset = 0;
	private float mLastX;
	private ValueAnimator mSettle;
	private OnItemChangedListener mListener;

	public HeightView(Context context) {
		super(context);
	}

	public HeightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeightView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public interface OnItemChangedListener {
		/**
		 * @param index line index from the start of the ruler
		 * @param value the value of that line
		 */
		void onItemChanged(int index, int value);
	}

	public void setOnItemChangedListener(OnItemChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Puts the line of the given value under the marker, without reporting it.
	 */
	public void setCurrentLine(int value) {
		mCurrentLine = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
		mOffset = 0;
		invalidate();
	}

	private float lineSpace() {
		return getResources().getDisplayMetrics().density * 10;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float space = lineSpace();
		float centerX = getWidth() / 2f;
		float height = getHeight();
		int lineColor = getResources().getColor(R.color.sleepscale_color_titleblack);
		int markColor = getResources().getColor(R.color.sleepscale_color_blue);

		mPaint.setStrokeWidth(space / 8);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(height / 6);
		int halfCount = (int) (centerX / space) + 2;
		for (int v = mCurrentLine - halfCount; v <= mCurrentLine + halfCount; v++) {
			if (v < MIN_VALUE || v > MAX_VALUE) {
				continue;
			}
			float x = centerX + (v - mCurrentLine) * space + mOffset;
			float len;
			if (v % 10 == 0) {
				len = height / 2;
				mPaint.setColor(lineColor);
				canvas.drawText(String.valueOf(v), x, len - mPaint.ascent() + space / 2, mPaint);
			} else if (v % 5 == 0) {
				len = height * 3 / 8;
			} else {
				len = height / 4;
			}
			mPaint.setColor(lineColor);
			canvas.drawLine(x, 0, x, len, mPaint);
		}
		mPaint.setColor(markColor);
		mPaint.setStrokeWidth(space / 4);
		canvas.drawLine(centerX, 0, centerX, height * 5 / 8, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (mSettle != null) {
					mSettle.cancel();
				}
				getParent().requestDisallowInterceptTouchEvent(true);
				mLastX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				moveBy(event.getX() - mLastX);
				mLastX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				settle();
				break;
		}
		return true;
	}

	/**
	 * Dragging to the right brings smaller values under the marker. The ruler stops half a line
	 * past either end.
	 */
	private void moveBy(float dx) {
		float space = lineSpace();
		int before = mCurrentLine;
		mOffset += dx;
		while (mOffset > space / 2 && mCurrentLine > MIN_VALUE) {
			mCurrentLine--;
			mOffset -= space;
		}
		while (mOffset < -space / 2 && mCurrentLine < MAX_VALUE) {
			mCurrentLine++;
			mOffset += space;
		}
		mOffset = Math.max(-space / 2, Math.min(space / 2, mOffset));
		if (mCurrentLine != before && mListener != null) {
			mListener.onItemChanged(mCurrentLine - MIN_VALUE, mCurrentLine);
		}
		invalidate();
	}

	private void settle() {
		mSettle = ValueAnimator.ofFloat(mOffset, 0);
		mSettle.setDuration(150);
		mSettle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mSettle.start();
	}
}
