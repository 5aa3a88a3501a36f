package com.talviren.sleepuilib.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.talviren.sleepuilib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带高、低区间的折线图
 */
public class FillLineChart extends View {

    /**
     * One Paint is shared by every drawing step; onDraw resets it at the start of each frame, so
     * no style carries over between frames.
     */
    private Paint mPaint = new Paint();

    private int realWidth = 0;

    private int realHeight = 0;

    private float centerHeight = 0;//图表中间段的高度

    private float radius = 0;

    private List<Integer> mList = null;

    private float clipPosition = 0;//我们需要对折线图进行剪切，做出动画效果，这个参数标示了剪切位置

    private float digitTextHeight = 0;//图表下方字体大小


    private Path linePath = new Path();

    private RectF clipRectF = new RectF();

    private int usualTextColor = 0XFF948FA7;//一般情况下的字体颜色（两侧刻度，红线上的字体）
    private int unusualTextColor = 0XFFB36C6A;//异常情况下字体颜色
    private int centerMaskColor = 0X11FFFFFF;//中间mask的颜色
    private int leftLineColor = 0X77FFFFFF;//左侧表格线颜色
    private int lineColor = 0XBCFFFFFF;//折线的颜色


    /**
     * Labels are read from resources once, when the view is constructed.
     */
    private String hightLabel = getResources().getString(R.string.higt);
    private String middleLabel = getResources().getString(R.string.normal);
    private String lowLabel = getResources().getString(R.string.low);


    private int maxValue = 120;
    private int minValue = 10;
    private int lowValue = 40;
    private int hightValue = 100;

    private RectF centerRectF = new RectF();

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public FillLineChart(Context context) {
        super(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     * @see #View(Context, AttributeSet, int)
     */
    public FillLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute. This constructor of View allows subclasses to use their
     * own base style when they are inflating. For example, a Button class's
     * constructor would call this version of the super class constructor and
     * supply <code>R.attr.buttonStyle</code> for <var>defStyleAttr</var>; this
     * allows the theme's button style to modify all of the base view attributes
     * (in particular its background) as well as the Button class's attributes.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     * @see #View(Context, AttributeSet)
     */
    public FillLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute or style resource. This constructor of View allows
     * subclasses to use their own base style when they are inflating.
     * <p/>
     * When determining the final value of a particular attribute, there are four
     * inputs that come into play:
     * <ol>
     * <li> Any attribute values in the given AttributeSet.
     * <li> The style resource specified in the AttributeSet (named "style").
     * <li> The default style specified by <var>defStyle</var>.
     * <li> The base values in this theme.
     * </ol>
     * <p/>
     * Each of these inputs is considered in-order, with the first listed taking
     * precedence over the following ones. In other words, if in the
     * AttributeSet you have supplied <code>&lt;Button * textColor="#ff000000"&gt;</code>
     * , then the button's text will <em>always</em> be black, regardless of
     * what is specified in any of the styles.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     * @param defStyleRes  A resource identifier of a style resource that
     *                     supplies default values for the view, used only if
     *                     defStyleAttr is 0 or can not be found in the theme. Can be 0
     *                     to not look for defaults.
     * @see #View(Context, AttributeSet, int)
     */
    public FillLineChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating. For example, 2dp
     * at density 2.75 gives 5.5 + 0.5 = 6px.
     */
    protected int dip2px(float f) {
        return (int) (getResources().getDisplayMetrics().density * f + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        //获得控件的最大宽
        int width = MeasureSpec.getMode(widthMeasureSpec);
        if (width != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(300), MeasureSpec.EXACTLY);
        }
        if (sizeHeightMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(160), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Everything computed here is read by onDraw.
        realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        realHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Integer division truncates before the result becomes a float. For example, a 425px short
        // side gives 30, which is then capped at 20dp. The chart band is the content height minus
        // one text row above and one below.
        digitTextHeight = Math.min(realWidth, realHeight) / 14;
        if (digitTextHeight > dip2px(20)) {
            digitTextHeight = dip2px(20);
        }
        centerHeight = realHeight - 2f * digitTextHeight;
        radius = dip2px(2);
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


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning while hidden also stops the reveal loop, because no further
        // postInvalidateDelayed is posted.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.CYAN);
        // With no data, 17 random values in [0, 80) are stored in mList. They stay until setList
        // replaces them.
        if (mList == null || mList.size() == 0) {
            mList = new ArrayList<>();
            for (int i = 0; i < 17; i++) {
                mList.add((int) (Math.random() * 80));
            }
        }

        // The layout preview shows the whole line instead of starting the reveal from zero.
        if (isInEditMode()) {
            clipPosition = getWidth();
        }

        // Values map linearly onto centerHeight. If maxValue equals minValue, the scale becomes
        // infinite. With the defaults and centerHeight 300: rate = 300/110 ≈ 2.73, the band top is
        // 20 × 2.73 ≈ 54.5px below topLineY, and the band bottom is 30 × 2.73 ≈ 81.8px above
        // bottomLineY.
        final float yDimension = maxValue - minValue;//y维度的区间
        final float centerDimension = maxValue - hightValue;
        final float lowDimention = lowValue - minValue;
        float yUnitRate = centerHeight / yDimension;//centerHeight和dimension是线性关系，我们首先计算面积到高度的转化率


        //先画出先交换部分的矩形
        float topLineY = getPaddingTop() + digitTextHeight;
        float bottomLineY = getHeight() - getPaddingBottom() - digitTextHeight;

        float centerTopLine = topLineY + centerDimension * yUnitRate;
        float centerBottomLine = bottomLineY - lowDimention * yUnitRate;

        centerRectF.set(getPaddingLeft(), centerTopLine, getWidth() - getPaddingRight(), centerBottomLine);
        mPaint.setColor(centerMaskColor);//半透明白色mask
        canvas.drawRect(centerRectF, mPaint);


        mPaint.setTextSize(digitTextHeight * 3f / 3f);//刻度字体大小，与数字文本相同
        float textWidth = mPaint.measureText(String.valueOf(maxValue));
        // Tick length is the width of the maxValue text, capped at realWidth/25 (integer
        // division).
        float indicatorLineWidth = Math.min(textWidth, realWidth /25);//左边指示线（短线）的宽度
        float distance = indicatorLineWidth/3f;//三个距离的宽度，文字间的间距距离刻度线，和文字到右边的距离


        // Four tick segments given as x0,y0,x1,y1, ordered bottom to top: minValue, lowValue,
        // hightValue, maxValue. The labels below read their y from indices 1, 5, 9 and 13, so the
        // order must stay in step.
        float[] arrays = new float[]{getPaddingLeft(), bottomLineY, getPaddingLeft() + indicatorLineWidth, bottomLineY,
                getPaddingLeft(), centerBottomLine, getPaddingLeft() + indicatorLineWidth, centerBottomLine,
                getPaddingLeft(), centerTopLine, getPaddingLeft() + indicatorLineWidth, centerTopLine,
                getPaddingLeft(), topLineY, getPaddingLeft() + indicatorLineWidth, topLineY};

        mPaint.setColor(leftLineColor);//左侧刻度用上敷白的白色
        canvas.drawLines(arrays, mPaint);
        float textStartX = getPaddingLeft() + indicatorLineWidth + distance;

        // Negated half of ascent + descent. Adding it to a line's y puts the text's vertical
        // centre on that line.
        float fontHeight = -(mPaint.ascent() / 2f + mPaint.descent() / 2f);
        mPaint.setColor(usualTextColor);
        canvas.drawText(String.valueOf(minValue), textStartX, arrays[1] + fontHeight, mPaint);
        canvas.drawText(String.valueOf(lowValue), textStartX, arrays[5] + fontHeight, mPaint);
        canvas.drawText(String.valueOf(hightValue), textStartX, arrays[9] + fontHeight, mPaint);
        canvas.drawText(String.valueOf(maxValue), textStartX, arrays[13] + fontHeight, mPaint);


        // Right alignment stays on the paint for the rest of the frame. The high label hangs below
        // the top line by its ascent. The low label's glyphs sit below the bottom line, in the
        // bottom text row.
        mPaint.setTextSize(digitTextHeight);
        float indicatorFontHeight = -mPaint.ascent();
        mPaint.setTextAlign(Paint.Align.RIGHT);

        if (!TextUtils.isEmpty(hightLabel)) {
            mPaint.setColor(unusualTextColor);
            canvas.drawText(hightLabel, getWidth() - getPaddingRight() - distance, arrays[13] + indicatorFontHeight, mPaint);
        }
        if (!TextUtils.isEmpty(lowLabel)) {
            mPaint.setColor(unusualTextColor);
            canvas.drawText(lowLabel, getWidth() - getPaddingRight() - distance, arrays[1] + indicatorFontHeight - mPaint.descent(), mPaint);
        }

        if (mList != null && !mList.isEmpty()) {
            int dots = mList.size();

            // Points start right of the widest left label (the maxValue text), plus half the dot
            // radius as a gap.
            float startX = textStartX + textWidth + radius / 2f; //表示点的初始X位置，后面会根据这个算出宽度来

            // For example, realWidth 800, startX 100 and 17 dots give about 41.2px per step. The
            // last point lands at 100 + 16 × 41.2 ≈ 759.
            float xUnitWidth = (realWidth - startX) / dots;//每一个区间的长度，包含间隔和dot的直径

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(dip2px(0.8f));
            mPaint.setColor(lineColor);

            float[] dotsPosition = new float[dots * 2];
            linePath.reset();


            for (int i = 0; i < dots; i++) {
                int value = mList.get(i);

                // Values are clamped to [minValue, maxValue] so every point stays between topLineY
                // and bottomLineY.
                if (value < minValue) {
                    value = minValue;
                }
                if (value > maxValue) {
                    value = maxValue;
                }
                value -= minValue;

                // For example, 70 becomes 60 after the offset, which gives 60 × 300 / 110 ≈
                // 163.6px above bottomLineY.
                float yDimensionValue = (value) * centerHeight / yDimension;//为什么除以yDimension呢，当大的数字的时候，精度可能不够
                float xdimensionValue = i * xUnitWidth + startX;


                float yCanvasValue = bottomLineY - yDimensionValue;

                dotsPosition[2 * i + 0] = xdimensionValue;
                dotsPosition[2 * i + 1] = yCanvasValue;

                // The first point uses moveTo so the path does not start with a segment from the
                // origin.
                if (i == 0) {
                    linePath.moveTo(xdimensionValue, yCanvasValue);
                } else {
                    linePath.lineTo(xdimensionValue, yCanvasValue);
                }
            }


            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dip2px(0.8f));
            mPaint.setColor(lineColor);

            // save/restore keeps the reveal clip from applying to anything drawn after the line.
            canvas.save();

            // Only the part of the line left of clipPosition is visible in this frame.
            clipRectF.set(0, getPaddingTop(), clipPosition, getHeight() - getPaddingBottom());
            canvas.clipRect(clipRectF);
            canvas.drawPath(linePath, mPaint);

            mPaint.setStyle(Paint.Style.FILL);

            for (int i = 0; i < dots; i++) {
                if (dotsPosition[2 * i + 1] < centerTopLine || dotsPosition[2 * i + 1] > centerBottomLine) {
                    mPaint.setColor(unusualTextColor);
                } else {
                    mPaint.setColor(lineColor);
                }
                if (dotsPosition[2 * i + 0] > clipPosition) {
                    break;
                }
                canvas.drawCircle(dotsPosition[2 * i + 0], dotsPosition[2 * i + 1], radius, mPaint);
            }


            canvas.restore();


            // Each frame widens the clip by 8dp and posts the next one 5ms later, until the full
            // width is reached. For example, 960px at density 3 takes 40 steps.
            if (clipPosition + 0 < getWidth()) {
                clipPosition += dip2px(8f);
                if (clipPosition > getWidth()) {
                    clipPosition = getWidth();
                }
                postInvalidateDelayed(5);
            }
        }
    }

    /**
     * The list is kept by reference, so later changes to it appear on the next draw. Passing null
     * or an empty list brings back the random placeholder data.
     */
    public void setList(List<Integer> list) {
        this.mList = list;
        invalidate();
    }

    /**
     * The band and tick layout expect minValue <= lowValue <= hightValue <= maxValue. None of the
     * setters check this.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public int getMinValue() {
        return minValue;
    }

    public void setHightValue(int hightValue) {
        this.hightValue = hightValue;
        invalidate();
    }

    public int getHightValue() {
        return hightValue;
    }

    public void setLowValue(int lowValue) {
        this.lowValue = lowValue;
        invalidate();
    }

    public int getLowValue() {
        return lowValue;
    }

    /**
     * Restarts the reveal from the left edge. It is called on attach and whenever the view or its
     * window becomes visible.
     */
    private void resetAnimation() {
        clipPosition = 0;
        invalidate();
    }
}
