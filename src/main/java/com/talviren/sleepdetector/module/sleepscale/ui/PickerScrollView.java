package com.talviren.sleepdetector.module.sleepscale.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talviren.sleepdetector.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: the selected entry is drawn large in the middle, two entries above and
 * below it smaller and fainter. Dragging moves the list; on release it settles on the entry
 * nearest the middle and reports it through onSelectListener.
 */
public class PickerScrollView extends View {

	/** Entries visible at once, the selected one in the middle. */
	private static final int VISIBLE_ITEMS = 5;

	private List<Pickers> mDataList = new ArrayList<Pickers>();
	private int mCurrentSelected = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastDownY;
	/** How far the list is dragged from the selected entry's rest position, in pixels. */
	private float mMoveLen = 0;
	private ValueAnimator mSettle;
	private onSelectListener mSelectListener;

	public PickerScrollView(Context context) {
		super(context);
	}

	public PickerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PickerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public interface onSelectListener {
		void onSelect(Pickers pickers);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<Pickers> datas) {
		mDataList = datas;
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * Selects the entry at index without reporting it.
	 */
	public void setSelected(int selected) {
		mCurrentSelected = selected;
		mMoveLen = 0;
		invalidate();
	}

	private float itemHeight() {
		return getHeight() / (float) VISIBLE_ITEMS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataList == null || mDataList.isEmpty()) {
			return;
		}
		float itemHeight = itemHeight();
		float maxTextSize = itemHeight * 0.6f;
		float minTextSize = maxTextSize / 2;
		int selectedColor = getResources().getColor(R.color.sleepscale_color_blue);
		int otherColor = getResources().getColor(R.color.sleepscale_color_titleblack);
		mPaint.setTextAlign(Paint.Align.CENTER);
		float centerY = getHeight() / 2f;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = mCurrentSelected - half; i <= mCurrentSelected + half; i++) {
			if (i < 0 || i >= mDataList.size()) {
				continue;
			}
			float y = centerY + (i - mCurrentSelected) * itemHeight + mMoveLen;
			// 0 in the middle, 1 at the edge of the view
			float scale = Math.min(1f, Math.abs(y - centerY) / centerY);
			mPaint.setTextSize(maxTextSize - (maxTextSize - minTextSize) * scale);
			mPaint.setColor(i == mCurrentSelected ? selectedColor : otherColor);
			mPaint.setAlpha((int) (255 * (1 - scale * 0.8f)));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(mDataList.get(i).getShowConetnt(), getWidth() / 2f,
					y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList == null || mDataList.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (mSettle != null) {
					mSettle.cancel();
				}
				getParent().requestDisallowInterceptTouchEvent(true);
				mLastDownY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				moveBy(event.getY() - mLastDownY);
				mLastDownY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				settle();
				break;
		}
		return true;
	}

	/**
	 * Moves the list by dy; each time an entry passes the middle it becomes the selected one. The
	 * list stops half an entry past either end.
	 */
	private void moveBy(float dy) {
		float itemHeight = itemHeight();
		mMoveLen += dy;
		while (mMoveLen > itemHeight / 2 && mCurrentSelected > 0) {
			mCurrentSelected--;
			mMoveLen -= itemHeight;
		}
		while (mMoveLen < -itemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
			mCurrentSelected++;
			mMoveLen += itemHeight;
		}
		mMoveLen = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mMoveLen));
		invalidate();
	}

	private void settle() {
		mSettle = ValueAnimator.ofFloat(mMoveLen, 0);
		mSettle.setDuration(150);
		mSettle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mMoveLen = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mSettle.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled && mSelectListener != null) {
					mSelectListener.onSelect(mDataList.get(mCurrentSelected));
				}
			}
		});
		mSettle.start();
	}
}
