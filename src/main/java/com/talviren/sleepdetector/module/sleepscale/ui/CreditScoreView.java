package com.talviren.sleepdetector.module.sleepscale.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.talviren.sleepdetector.R;

/**
 * Radar chart of the five sleep-scale sub-scores (chaos, continuity, time to fall asleep,
 * efficiency, quality, clockwise from the top), named by R.array.sleepscale_credit_titles. Each
 * value is drawn against MAX_SCORE on its own axis over a web of MAX_SCORE rings.
 */
public class CreditScoreView extends View {

	private static final int COUNT = 5;
	/** A sub-score is 0..3; the caller adds 1 so that 0 is still visible. */
	private static final float MAX_SCORE = 4;

	private float[] data = new float[COUNT];
	private String[] titles;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();

	public CreditScoreView(Context context) {
		super(context);
		init();
	}

	public CreditScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CreditScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		titles = getResources().getStringArray(R.array.sleepscale_credit_titles);
	}

	public void setData(float[] data) {
		this.data = data;
		invalidate();
	}

	private float angle(int i) {
		// the first axis points up, the others follow clockwise
		return (float) (-Math.PI / 2 + 2 * Math.PI * i / COUNT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float textSize = Math.min(getWidth(), getHeight()) / 16f;
		// room for the titles around the web
		float radius = Math.min(cx, cy) - textSize * 2.5f;
		int lineColor = getResources().getColor(R.color.sleepscale_color_titleblack);
		int valueColor = getResources().getColor(R.color.sleepscale_color_blue);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(lineColor);
		mPaint.setAlpha(80);
		for (int ring = 1; ring <= MAX_SCORE; ring++) {
			float r = radius * ring / MAX_SCORE;
			mPath.reset();
			for (int i = 0; i < COUNT; i++) {
				float x = cx + (float) Math.cos(angle(i)) * r;
				float y = cy + (float) Math.sin(angle(i)) * r;
				if (i == 0) {
					mPath.moveTo(x, y);
				} else {
					mPath.lineTo(x, y);
				}
			}
			mPath.close();
			canvas.drawPath(mPath, mPaint);
		}
		for (int i = 0; i < COUNT; i++) {
			canvas.drawLine(cx, cy, cx + (float) Math.cos(angle(i)) * radius,
					cy + (float) Math.sin(angle(i)) * radius, mPaint);
		}

		mPath.reset();
		for (int i = 0; i < COUNT; i++) {
			float v = i < data.length ? Math.max(0, Math.min(MAX_SCORE, data[i])) : 0;
			float r = radius * v / MAX_SCORE;
			float x = cx + (float) Math.cos(angle(i)) * r;
			float y = cy + (float) Math.sin(angle(i)) * r;
			if (i == 0) {
				mPath.moveTo(x, y);
			} else {
				mPath.lineTo(x, y);
			}
		}
		mPath.close();
		mPaint.setColor(valueColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAlpha(100);
		canvas.drawPath(mPath, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
		mPaint.setAlpha(255);
		canvas.drawPath(mPath, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(lineColor);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < COUNT && i < titles.length; i++) {
			float r = radius + textSize * 1.2f;
			float x = cx + (float) Math.cos(angle(i)) * r;
			float y = cy + (float) Math.sin(angle(i)) * r - (mPaint.ascent() + mPaint.descent()) / 2;
			canvas.drawText(titles[i], x, y, mPaint);
		}
	}
}
