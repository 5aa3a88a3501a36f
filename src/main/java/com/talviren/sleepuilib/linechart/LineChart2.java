/*
 * Draws a sleep-stage line chart as an Android View: a grid with one vertical line per data point
 * and four horizontal lines bounding three stage bands, stage labels at the left, optional first
 * and last time labels, and a gradient curve through the clamped values. onSizeChanged derives the
 * band sizes that onDraw relies on, and setHisDatas stores the list and restarts the animation.
 * Each onDraw fits a cubic spline to x and y separately with calculate, adds only the first step
 * sub-segments to the path through calcuPoint, then advances step and schedules another frame
 * until the whole curve is shown. Attach and visibility callbacks reset step to zero so the curve
 * draws in again.
 */
package com.talviren.sleepuilib.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LineChart2 extends View {
	private Paint mPaint = new Paint();

	/** view实际的宽(除开padding) */
	private int realWidth = 0;
	/** view实际的高(除开padding) */
	private int realHeight = 0;
	private int lineColor = 0x22ffffff;
	private int labelColor = 0xaaffffff;

	private int bottomLabelColor = 0x55eeeeee;

	/** 标签 */
	private String[] labels = { "深睡", "浅睡", "初睡" };
	/** 曲线渐变颜色 */
	private int[] lineColors = { 0xfffce605, 0xff1196b9, 0xffcb494b };
	/** 顶部，左右，底部间距 */

	private float leftWidth, rightWidth, topHeight;
	private float bottomHeight;
	/** 居中宽高，标签大小 */
	private float centerWidth, centerHeight, blockHeight, labelSize, bottomLabelSize;
	private Path mPath = new Path();
	private List<LineData> hisDatas;
	/** 最大值限制 */
	private int max = 100;
	/** 动画当前位置 */
	private float currentPos = 0;
	private final static int STEPS = 30;
	private float[] verticalPts;

	public LineChart2(Context context) {
		super(context);
	}

	public LineChart2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineChart2(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Rounds to the nearest pixel; e.g. 300dp at density 2.0 gives 600.5, cast to 600.
	 */
	protected int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Holds the height mode, not a size, and is compared against EXACTLY below.
		int heightSize = MeasureSpec.getMode(heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Any non-exact spec (AT_MOST or UNSPECIFIED) is replaced by a fixed 300dp, so
		// wrap_content becomes 300dp in that dimension.
		if (widthMode != MeasureSpec.EXACTLY) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(300), MeasureSpec.EXACTLY);
		}
		if (heightSize != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(300), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		realHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Integer division; e.g. realHeight 600 gives a top margin of 10, a bottom strip of 60, a
		// center of 530 and bands of about 176.7.
		topHeight = realHeight / 60;
		bottomHeight = realHeight / 10;
		centerHeight = realHeight - topHeight - bottomHeight;

		// One band per entry in labels.
		blockHeight = centerHeight / 3;

		bottomLabelSize = bottomHeight / 3;

	}

	/** 设置历史数据 */
	public void setHisDatas(List<LineData> hisDatas) {
		this.hisDatas = hisDatas;
		resetAnimation();
	}


	protected void onDraw(Canvas canvas) {
		if (getVisibility() != View.VISIBLE) {
			return;
		}
		long t = System.currentTimeMillis();
		super.onDraw(canvas);

		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setColor(lineColor);

		generateDefData();
		// 得到刻度个数
		int count = hisDatas != null && hisDatas.size() > 0 ? hisDatas.size() : 7;

		// Room for count vertical lines plus four horizontal lines, four floats each.
		float[] pts = new float[(count * 4) + 4 * 4];
		// Each point owns a column of width dw and sits at its centre, so minX and maxX are inset
		// by half a column; e.g. realWidth 700 with 7 points gives dw 100 and a first x of
		// paddingLeft + 50.
		float dw = (float) realWidth / (float) count;

		float minX = getPaddingLeft() + dw / 2;
		float maxX = getWidth() - getPaddingRight() - dw / 2;
		float minY = getPaddingTop() + topHeight;
		float maxY = getHeight() - getPaddingBottom() - bottomHeight;

		//vertical line
		for (int i = 0; i < count; i++) {
			int index = i * 4;
			pts[index + 0] = i * dw + minX;
			pts[index + 1] = minY;
			pts[index + 2] = i * dw + minX;
			pts[index + 3] = maxY;


		}
		//horizontal line
		for (int i = count; i < count + 4; i++) {
			// Horizontal lines fill the slots after the verticals; i - count runs 0 to 3, giving
			// lines at minY and one, two and three band heights below, the last landing on maxY.
			int index = i * 4;
			pts[index + 0] = minX;
			pts[index + 1] = minY + blockHeight * (i - count);
			pts[index + 2] = maxX;
			pts[index + 3] = minY + blockHeight * (i - count);
		}
		canvas.drawLines(pts, mPaint);

		mPaint.setColor(labelColor);
		centerWidth = (count - 1) * dw;

		// A third of the smaller of band height and column width, but never below 14dp.
		labelSize = Math.min(blockHeight, dw) / 3 > dip2px(14) ? Math.min(blockHeight, dw) / 3 : dip2px(14);
		mPaint.setTextSize(labelSize);
		for (int i = 0; i < labels.length; i++) {

			// Offsetting the baseline by -ascent + descent puts each label just under its band's
			// top line, inset a tenth of a column.
			canvas.drawText(labels[i], dw / 10 + minX, minY + blockHeight * i - mPaint.ascent() + mPaint.descent(), mPaint);
		}

		if (hisDatas != null && hisDatas.size() > 0) {


			mPath.reset();
			// 画数据
			if (hisDatas != null && hisDatas.size() > 10) {
				// Only with more than ten points are the first and last names printed,
				// left-aligned under the first column and right-aligned at the last.
				int pointPos = 0;
				LineData lineData = hisDatas.get(pointPos);

				mPaint.setColor(this.bottomLabelColor);
				mPaint.setTextSize(bottomLabelSize);
				mPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(lineData.getName(), minX + dw * pointPos, maxY - mPaint.ascent() + mPaint.descent(), mPaint);

				lineData = hisDatas.get(hisDatas.size() - 1);
				mPaint.setColor(this.bottomLabelColor);
				mPaint.setTextSize(bottomLabelSize);
				mPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(lineData.getName(), maxX + dw * pointPos, maxY - mPaint.ascent() + mPaint.descent(), mPaint);
			}

			mPaint.setColor(Color.RED);
			points_x.clear();
			points_y.clear();
			// Values are clamped to 10%–90% of max before mapping, so the curve stays off the top
			// and bottom lines; e.g. max 100, value 95 becomes 90, and with centerHeight 530 and
			// maxY 540, y = 540 - 477 = 63.
			for (int i = 0; hisDatas != null && i < hisDatas.size(); i++) {
				points_x.add((int) (i * dw + minX));

				int v = hisDatas.get(i).getValue();
				// 限制在最大值的10%~90%之间
				if (v > max * 0.9) {
					v = (int) (max * 0.9);
				} else if (v < max * 0.1) {
					v = (int) (max * 0.1);
				}
				int y = (int) (maxY - (v * centerHeight / max));

				points_y.add(y);
			}

			// x and y are each interpolated against the point index, giving a parametric curve
			// with one Cubic per gap between points.
			List<Cubic> curve_x = calculate(points_x);
			List<Cubic> curve_y = calculate(points_y);

			// The path starts at u = 0 of the first segment, which is the first point.
			mPath.moveTo(curve_x.get(0).eval((float) 0), curve_y.get(0).eval((float) 0));

			calcuPoint(curve_x, curve_y);


			mPaint.setColor(Color.RED);
			mPaint.setStyle(Paint.Style.STROKE);

			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(dip2px(2));

			// The gradient runs from maxY up to minY, so the line colour follows height, not
			// position along the curve.
			LinearGradient gradient = new LinearGradient( minX, maxY, minX, minY,lineColors,
					null, Shader.TileMode.CLAMP);


			mPaint.setShader(gradient);

			mPaint.setShadowLayer( mPaint.getStrokeWidth()/2, 0, mPaint.getStrokeWidth()/2, Color.BLACK);


			canvas.drawPath(mPath, mPaint);

			mPaint.setShader(null);

			// A value of step counts 30-piece sub-segments; it grows by about a sixtieth of the
			// total per frame and is capped, so e.g. 7 points give 6 × 30 = 180 and step advances
			// by 3 each frame.
			int totalStep = curve_x.size() * STEPS;
			if (step < totalStep) {
				step += Math.max(1, totalStep / 60);
				if (step > totalStep) {
					step = totalStep;
				}
				postInvalidateDelayed(5);

			}

		}



	}

	/**
	 * Stops as soon as the running sub-segment index passes step; step 45 draws all of segment 0
	 * and half of segment 1.
	 */
	private void calcuPoint(List<Cubic> curve_x, List<Cubic> curve_y) {
		for (int i = 0; i < curve_x.size(); i++) {
			for (int j = 1; j <= STEPS; j++) {
				if (i * STEPS + j > step)
					return;
				float u = j / (float) STEPS;
				// 计算该点位置
				mPath.lineTo(curve_x.get(i).eval(u), curve_y.get(i).eval(u));
			}
		}
	}

	/** 三次样条插值，返回每段曲线的系数 */
	private List<Cubic> calculate(List<Integer> x) {
		// Solves the tridiagonal system for the derivative at each point by forward elimination
		// (gamma, rhs) and back substitution (omega), with end rows 2, 1 giving natural end
		// conditions.
		int n = x.size() - 1;
		// A single point yields one constant segment.
		if (n < 1) {
			List<Cubic> single = new LinkedList<Cubic>();
			single.add(new Cubic(x.get(0), 0, 0, 0));
			return single;
		}
		float[] rhs = new float[x.size()];
		float[] gamma = new float[x.size()];
		float[] omega = new float[x.size()];
		int i;

		gamma[0] = 0.5f;
		for (i = 1; i < n; i++) {
			gamma[i] = 1 / (4 - gamma[i - 1]);
		}
		gamma[n] = 1 / (2 - gamma[n - 1]);

		rhs[0] = 3 * (x.get(1) - x.get(0)) * gamma[0];
		for (i = 1; i < n; i++) {
			rhs[i] = (3 * (x.get(i + 1) - x.get(i - 1)) - rhs[i - 1]) * gamma[i];
		}
		rhs[n] = (3 * (x.get(n) - x.get(n - 1)) - rhs[n - 1]) * gamma[n];
		omega[n] = rhs[n];
		for (i = n - 1; i >= 0; i--) {
			omega[i] = rhs[i] - gamma[i] * omega[i + 1];
		}
		List<Cubic> cList = new LinkedList<Cubic>();

		Cubic c;
		for (i = 0; i < n; i++) {
			// At u = 1 the four coefficients sum to x(i+1), and the linear terms at both ends are
			// omega[i] and omega[i+1], so neighbouring segments meet with equal slope.
			c = new Cubic(x.get(i), omega[i], 3 * (x.get(i + 1) - x.get(i)) - 2 * omega[i] - omega[i + 1], 2 * (x.get(i) - x.get(i + 1)) + omega[i] + omega[i + 1]);
			cList.add(c);
		}
		return cList;
	}

	/**
	 * One spline segment as a cubic polynomial in u over 0 to 1.
	 */
	public class Cubic {
		float start;
		float linear;
		float quadratic;
		float cubic;

		public Cubic(float start, float linear, float quadratic, float cubic) {
			this.start = start;
			this.linear = linear;
			this.quadratic = quadratic;
			this.cubic = cubic;

		}

		/**
		 * Horner form of start + linear·u + quadratic·u² + cubic·u³.
		 */
		public float eval(float u) {
			return (((this.cubic * u + this.quadratic) * u + this.linear) * u + (this.start));
		}
	}

	/** 编辑模式下的示例数据生成器 */
	private void generateDefData() {
		// Only in the layout editor preview, and only with no data, seven random sample values are
		// created.
		if (isInEditMode()) {

			if (hisDatas == null || hisDatas.size() == 0) {

				hisDatas = new ArrayList<LineData>();

				String[] labels = { "11PM", "12PM", "01AM", "23AM", "03AM", "04AM", "05AM" };
				for (int i = 0; i < labels.length; i++) {
					LineData lineData = new LineData();
					int randomNumber = (int) (Math.random() * 100);
					lineData.setValue(randomNumber);

					String time = labels[i];
					lineData.setName(time);
					lineData.setColor(bottomLabelColor);

					hisDatas.add(lineData);
				}
			} else if (hisDatas == null) {
				hisDatas = new ArrayList<LineData>();
			}
		}

	}

	/**
	 * Shared by onDraw, which advances it, and calcuPoint, which reads it; the point lists are
	 * cleared and refilled each frame.
	 */
	int step = 0;
	List<Integer> points_x = new LinkedList<>();
	List<Integer> points_y = new LinkedList<>();

	/**
	 * Setting step to 0 makes the next draws replay the curve from its first point.
	 */
	private void resetAnimation() {
		step = 0;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		resetAnimation();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			resetAnimation();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			resetAnimation();
		}
	}

	private void drawCurve(Canvas canvas) {
	}

}
