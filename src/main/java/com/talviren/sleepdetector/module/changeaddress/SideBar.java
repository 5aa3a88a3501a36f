package com.talviren.sleepdetector.module.changeaddress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Letter index down the side of a list. Touching or sliding over a letter reports it and shows it
 * large in the given TextView until the finger is lifted.
 */
public class SideBar extends View {

	private List<String> letters = new ArrayList<String>();
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	private int letterColor = 0xff666666;
	private int chooseColor = 0xff3399ff;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setIndexText(List<String> letters) {
		this.letters = letters;
		choose = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.isEmpty()) {
			return;
		}
		float singleHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) letters.size();
		float maxSize = 12 * getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(Math.min(maxSize, singleHeight * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(i == choose ? chooseColor : letterColor);
			paint.setFakeBoldText(i == choose);
			float y = getPaddingTop() + singleHeight * i + singleHeight / 2
					- (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (letters.isEmpty()) {
			return super.dispatchTouchEvent(event);
		}
		int action = event.getAction();
		float y = event.getY() - getPaddingTop();
		int index = (int) (y / (getHeight() - getPaddingTop() - getPaddingBottom()) * letters.size());
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
		} else if (index != choose && index >= 0 && index < letters.size()) {
			String letter = letters.get(index);
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(letter);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = index;
			invalidate();
		}
		return true;
	}
}
