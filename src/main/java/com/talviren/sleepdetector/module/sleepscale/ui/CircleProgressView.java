package com.talviren.sleepdetector.module.sleepscale.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talviren.sleepdetector.R;

/**
 * Ring showing progress out of maxProgress as an arc from the top, clockwise, with the progress
 * number in the middle.
 */
public class CircleProgressView extends View {

	private int maxProgress = 100;
	private int progress = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public CircleProgressView(Context context) {
		super(context);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = size / 2 - stroke / 2;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		int color = getResources().getColor(R.color.sleepscale_color_blue);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(color);
		mPaint.setAlpha(50);
		canvas.drawArc(mOval, 0, 360, false, mPaint);

		float sweep = maxProgress > 0 ? 360f * Math.max(0, Math.min(progress, maxProgress)) / maxProgress : 0;
		mPaint.setAlpha(255);
		canvas.drawArc(mOval, -90, sweep, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(size / 4);
		canvas.drawText(String.valueOf(progress), cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
	}
}
