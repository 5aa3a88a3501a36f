/*
 * Draws a line chart of 23 labelled points over a baseline with tick marks and titles. setInitData
 * stores a value array and a title array and requests a redraw. onDraw then reads the current size
 * and, only once data is set, draws the baseline, ticks and titles first and the connected points
 * on top. Both arrays must hold at least 23 entries, since every draw indexes 0 through 22.
 */
package com.talviren.sleepdetector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talviren.sleepdetector.R;

public class WeatherScrollLineChart extends View {
	private Paint textPaint;
	private Paint circlePaint;
	private Paint linePaint;
	private Paint backPaint;
	private Context mContext;
	private float width = 0.0f;
	private float height = 0.0f;
	/**
	 * Stays false until setInitData runs, so onDraw draws nothing before data arrives.
	 */
	private boolean hasData = false;

	private int[] dataLine;
	private String[] dataTitle;

	public WeatherScrollLineChart(Context context) {
		super(context);
		mContext = context;
	}

	public WeatherScrollLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public WeatherScrollLineChart(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Size is reread on each draw, so the x spacing and vertical scale follow the current
		// layout.
		width = this.getWidth();
		height = this.getHeight();

		if (hasData) {
			drawBackLine(canvas);
			drawNewDataLine(canvas);
		}

	}

	private void drawNewDataLine(Canvas canvas) {
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(dip2px(mContext, 2f));
		linePaint.setStyle(Style.FILL);
		linePaint.setColor(getResources().getColor(R.color.pop_linecolor));

		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setStrokeWidth(dip2px(mContext, 2f));
		circlePaint.setStyle(Style.STROKE);
		circlePaint.setColor(getResources().getColor(R.color.pop_linecolor));

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(dip2px(mContext, 3f));
		textPaint.setTextSize(dip2px(mContext, 15));
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(getResources().getColor(R.color.pop_linecolor));

		// Starts from the first entry, so dataLine must not be empty; the scan covers the whole
		// array, even past the 23 drawn points.
		int max = dataLine[0];
		int min = dataLine[0];
		for (int i = 0; i < dataLine.length; i++) {
			if (max < dataLine[i]) {
				max = dataLine[i];
			}
			if (min > dataLine[i]) {
				min = dataLine[i];
			}
		}

		int indexY = (int) height - 102;
		// Pixels per unit of value, found by integer division before widening to double. The +1
		// keeps the divisor at least 1 when all values are equal. Example: height 400, max 30 and
		// min 20 give 253 / 11 = 23; with indexY 298, the value 30 is drawn at y 68.
		double proportion = (int) (height - 147f) / (max - min + 1);
		for (int i = 0; i < 23; i++) {
			
			float indexX = ((float) (i * width) / 23f) + 40f;
			
			float stopY = indexY - (float) ((dataLine[i] - min) * proportion);

			// Each segment joins point i to point i+1 and is trimmed by 8 px at both ends, so 22
			// segments link the 23 points.
			if (i < 22) {
				canvas.drawLine(
						indexX + 8,
						indexY
								- (float) ((dataLine[i] - min) * proportion),
						(float) ((i + 1) * width / 23f + 40f) - 8,
						indexY
								- (float) ((dataLine[i + 1] - min) * proportion),
						linePaint);
			}
			canvas.drawCircle(indexX, stopY,dip2px(mContext, 4f),circlePaint);
			canvas.drawText(dataLine[i] + "°", indexX - 10, stopY - 15, textPaint);
		
		}

	}

	private int dip2px(Context context, float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, context.getResources().getDisplayMetrics());
	}

	/** 绘制底层线框 */
	private void drawBackLine(Canvas canvas) {
		backPaint = new Paint();
		backPaint.setAntiAlias(true);
		backPaint.setStrokeWidth(1f);
		backPaint.setStyle(Style.FILL);
		backPaint.setColor(Color.WHITE);

		canvas.drawLine(20f, height - 60f, width, height - 60f, backPaint);

		for (int i = 0; i < 23; i++) {
			backPaint.setStrokeWidth(1f);
			canvas.drawLine((float) (i * width / 23f) + 40f, height - 60f,
					(float) (i * width / 23f) + 40f, height - 50f, backPaint);

			backPaint.setTextSize(dip2px(mContext, 12f));

			// Each title starts 30 px left of its tick and sits 5 px above the bottom edge.
			canvas.drawText(dataTitle[i],
					(float) (i * width / 23f + 10f), height - 5, backPaint);

		}
	}

	public void setInitData(String[] data, int[] dataline) {
		hasData = true;
		// The arrays are kept by reference, so later changes to them show on the next redraw.
		this.dataLine = dataline;
		this.dataTitle = data;
		invalidate();
	}
}
