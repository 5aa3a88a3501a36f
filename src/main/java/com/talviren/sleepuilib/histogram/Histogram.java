/*
 * Draws a horizontal bar chart with one row per HisData. Each row shows day and week text in a
 * left column and a bar whose length follows a piecewise scale, with grid lines at 40, 60, 80 and
 * 100 percent labeled under the chart; a placeholder text shows when there is no data. hisDatas
 * holds the target values and currentDatas the values shown now, which start at zero. Each onDraw
 * grows the first bar still below its target and schedules another frame, so bars fill one after
 * another, and attaching, becoming visible or new data starts this over from zero. Touch handling
 * maps a press to a row, draws a glow on that bar and calls the click listener when the release
 * lands on the same row.
 */
package com.talviren.sleepuilib.histogram;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talviren.sleepuilib.R;

import java.util.ArrayList;
import java.util.List;

public class Histogram extends View {

    /**
     * Size of the chart area after removing the left label column and the bottom label strip, set
     * in onSizeChanged.
     */
    private float centerHeight, centerWidth;

    private Paint mPaint = new Paint();

    /**
     * Bar colors by value range: up to 40, up to 60, below 80, and 80 or more.
     */
    private int[] labelColors = {0xffc07579, 0xffc07579, 0xffdba660, 0xffaac082};
    private String[] rightLabels = {"40%", "60%", "80%", "100%"};
    private float leftLabelWidth = 0, leftLabelHeight = 0;
    private float leftLabelSize = 0, bottomLabelHeight = 0, bottomLabelSize = 0;

    /**
     * hisDatas is the caller's list of targets. currentDatas runs parallel to it, with one entry
     * per target holding the value drawn now, or is null when there is no data. onDraw indexes
     * both by row, so currentDatas must be rebuilt through calculateCurrent whenever hisDatas
     * changes.
     */
    private List<HisData> hisDatas, currentDatas;

    private int leftLabelColor = 0xffcccccc;
    private int emptyLabelColor = 0x33ffffff;
    private int lineColor = 0x22ffffff;

    private String emptyLabel = getResources().getString(R.string.no_data);

    public Histogram(Context context) {
        super(context);
        init();
    }

    public Histogram(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Histogram(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public Histogram(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(300), MeasureSpec.EXACTLY);
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(300), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * pressedIndex is the row under the finger at ACTION_DOWN, and pressing tells whether the
     * finger is still over a row; together they decide which bar glows.
     */
    private final int INVALID_INDEX = -1;
    private int pressedIndex = INVALID_INDEX;
    private boolean pressing = false;

    /**
     * Replaces the targets and restarts the grow animation from zero for every bar.
     */
    public void setHisDatas(List<HisData> hisDatas) {
        this.hisDatas = hisDatas;
        calculateCurrent();
        postInvalidate();
    }

    /**
     * Rebuilds currentDatas with one zero-valued entry per target, reusing the list when it
     * exists; onDraw reads only the value from these entries.
     */
    private void calculateCurrent() {
        if (hisDatas == null || hisDatas.size() == 0) {
            currentDatas = null;
            return;
        } else {
            if (currentDatas == null) {
                currentDatas = new ArrayList<>();
            } else {
                currentDatas.clear();
            }
            for (HisData data : hisDatas) {
                HisData currentData = new HisData();
                currentData.setValue(0);
                currentDatas.add(currentData);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float w0 = getWidth() - getPaddingLeft() - getPaddingRight();
        float h0 = getHeight() - getPaddingTop() - getPaddingBottom();

        // The bottom fifteenth holds the percent labels and the left tenth the day and week text.
        // For example, a 300 x 600 content area gives a 40 px label strip, a 560 px chart height,
        // a 30 px label column and a 270 px chart width.
        bottomLabelHeight = h0/15;
        centerHeight = h0 - bottomLabelHeight;

        leftLabelWidth = w0 / 10.0f;
        centerWidth = w0 - leftLabelWidth;

        leftLabelSize = leftLabelHeight * 1.0f / 2;
        // Percent labels take half the height of the bottom strip.
        bottomLabelSize = bottomLabelHeight/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(getVisibility() != VISIBLE){
            return;
        }
        // The pressed bar is drawn with a shadow layer, which on older Android versions renders on
        // non-text drawing only with software rendering.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        System.currentTimeMillis();
        super.onDraw(canvas);

        mPaint.reset();

        mPaint.setAntiAlias(true);

        mPaint.setColor(leftLabelColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(leftLabelSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(bottomLabelSize);

        float labelWidth = leftLabelWidth;
        float x0 = getPaddingLeft() + labelWidth;
        float y0 = getPaddingTop();
        float y1 = getHeight() - getPaddingBottom() - bottomLabelHeight;

        float progressWidth = centerWidth;
        // first column covers 0-40%, the remaining width is split into three 20% columns
        float step = progressWidth / 10;
        // Subtracting two steps leaves one for the 0-40 column and one as a margin on the right,
        // so the 100% line sits at nine tenths of the chart width. With a chart width of 900, step
        // is 90 and xstep is 240, giving lines at 90, 330, 570 and 810.
        float xstep = (progressWidth - step * 2) / 3;
        mPaint.setStrokeWidth(1);
        for(int i = 1; i < 5; i++) {
            mPaint.setColor(leftLabelColor);
            if(i == 1){
                x0 += step;
            }else{
                x0 += xstep;
            }
            // Because ascent is negative, this baseline puts each label just below the chart,
            // inside the bottom strip, centered on its grid line.
            canvas.drawText(rightLabels[i-1], x0, y1 - mPaint.ascent() + mPaint.descent(), mPaint);
            mPaint.setColor(lineColor);
            canvas.drawLine(x0, y1, x0, y0, mPaint);
        }

        if(hisDatas == null || hisDatas.size() == 0){
            if(!TextUtils.isEmpty(emptyLabel)){
                mPaint.setTextAlign(Paint.Align.CENTER);
                // The placeholder is sized from the smaller chart side, then shrunk by measureText
                // until it fits half the chart width. The y offset centers its glyphs vertically
                // in the chart area.
                mPaint.setTextSize(Math.min(centerWidth, centerHeight) / 15.0f);
                measureText(emptyLabel, mPaint.getTextSize(), centerWidth / 2);
                mPaint.setColor(emptyLabelColor);
                canvas.drawText(emptyLabel, getPaddingLeft() + labelWidth + (centerWidth - step) / 2 , getPaddingTop() + centerHeight / 2 - mPaint.ascent() / 2 - mPaint.descent() / 2, mPaint);
            }
        }else{

            // Each row gets an equal share of the chart height; the bar keeps the middle three
            // fifths, with a fifth left empty above and below.
            float height = centerHeight / hisDatas.size();

            float innerPadding = height / 5;
            float heightInner = height - innerPadding * 2;

            mPaint.setTextAlign(Paint.Align.CENTER);

            int start = 0;

            boolean isStart = true;
            for(int i = 0; i < hisDatas.size();i++) {

                HisData hisData = hisDatas.get(i);

                mPaint.setColor(hisData.getColor());

                mPaint.setTextSize(bottomLabelSize);

                x0 = getPaddingLeft();
                y0 = getPaddingTop() + i * height;

                float textSize = bottomLabelSize;

                // measureText is called for its side effect: it leaves the paint at the largest
                // size, no smaller than 5, at which the text fits the label column. The day
                // baseline sits just above the row's middle, and the week text hangs just below
                // it.
                measureText(hisData.getDay(), textSize, labelWidth);
                canvas.drawText(hisData.getDay(), x0 + labelWidth/2, y0 + height/2 - mPaint.descent(), mPaint);

                measureText(hisData.getWeek(), textSize, labelWidth);

                canvas.drawText(hisData.getWeek(), x0 + labelWidth/2, y0 + height/2 - mPaint.ascent(), mPaint);

                x0 += labelWidth;

                // The bar is drawn at the value shown now, so growth applied further down appears
                // only on the next frame.
                int value = currentDatas.get(i).getValue();
                if(value < 0){
                    value = 0;
                }

                float v0w = step;

                int barC;
                float rightUsed;

                // Each range maps linearly onto its column: with step 90 and xstep 240, a value of
                // 70 takes the third branch, 90 + 240 + 10 * 240 / 20 = 450 px from the column's
                // left edge. A value of exactly 60 stays in the second branch and exactly 80 goes
                // to the last, so both end on a grid line.
                if (value <= 40) {
                    barC = labelColors[0];
                    rightUsed = value * v0w / 40;
                } else if (value <= 60) {
                    barC = labelColors[1];
                    rightUsed = (value - 40) * xstep / 20 + v0w;
                } else if (value < 80) {
                    barC = labelColors[2];
                    rightUsed = v0w + xstep + (value - 60) * xstep / 20;
                } else {
                    barC = labelColors[3];
                    rightUsed = v0w + xstep * 2 + (value - 80) * xstep / 20;
                }

                // The bound equals the 100% grid line, so any value above 100 is drawn as a full
                // bar.
                if(x0 + rightUsed > getWidth() - getPaddingRight() - v0w){
                    rightUsed = getWidth() - getPaddingRight() - v0w - x0;
                }

                // bars grow one after another until each reaches its target value
                boolean shouldUpdate = (isStart || start == i || isInEditMode()) && value < hisData.getValue();
                // isStart stays true until some bar grows in this frame, so only the first bar
                // still below its target advances. Later bars fail both tests, because start then
                // holds that earlier row. In the layout editor every unfinished bar grows at once.
                if(shouldUpdate){
                    // Steps are 10 below 40 and 5 from there on, snapping to the target when less
                    // than one step remains: a target of 47 goes 0, 10, 20, 30, 40, 45, 47.
                    float plus = 5.0f;
                    if(value < 40){
                        plus = 10.0f;
                    }

                    if(hisData.getValue() - value < plus){
                        currentDatas.get(i).setValue(hisData.getValue());
                    }else {
                        currentDatas.get(i).setValue((int) (currentDatas.get(i).getValue() + plus));
                    }

                    isStart = false;
                    start = i;
                }

                mPaint.setColor(barC);
                rectF.set(x0, y0 + innerPadding, x0 + rightUsed, y0 + innerPadding + heightInner);

                // The glow is a 4 dp blur in the bar's own color. It is cleared right after
                // drawing, so the bars drawn after it do not inherit it.
                boolean drawShadow = pressing && pressedIndex == i;
                if(drawShadow){
                    float shadowRadius = dip2px(4);
                    mPaint.setShadowLayer(shadowRadius, 0, 0, barC);
                }

                canvas.drawRect(rectF, mPaint);

                if(drawShadow){
                    mPaint.setShadowLayer(0, 0, 0, 0xff000000);
                }
            }

            // A new frame is scheduled only while some bar grew in this one, so the animation
            // stops once no bar is below its target.
            if(!isStart){
                postInvalidateDelayed(5);
            }

        }
    }
    RectF rectF = new RectF();

    /**
     * Lowers the size one pixel at a time, stopping at 5, until the text fits maxWidth. The paint
     * keeps the final size, which the callers rely on.
     */
    private float measureText(String text, float textSize, float maxWidth){
        mPaint.setTextSize(textSize);
        float measureTextSize = mPaint.measureText(text);
        while (measureTextSize > maxWidth && textSize > 5){
            textSize -= 1;
            mPaint.setTextSize(textSize);
            measureTextSize = mPaint.measureText(text);
        }
        return textSize;
    }

    private void init() {

    }

    /**
     * Sets every shown value back to zero so the bars grow again from the start.
     */
    private void resetAnimation(){
        calculateCurrent();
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
        if(visibility == VISIBLE){
            resetAnimation();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == VISIBLE){
            resetAnimation();
        }
    }

    private OnHistogramItemClickListener onHistogramItemClickListener = null;

    public OnHistogramItemClickListener getOnHistogramItemClickListener() {
        return onHistogramItemClickListener;
    }

    public void setOnHistogramItemClickListener(OnHistogramItemClickListener onHistogramItemClickListener) {
        this.onHistogramItemClickListener = onHistogramItemClickListener;
    }

    private float touchX;
    private float touchY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener or data, the gesture goes to the default View handling, and no row is
        // highlighted.
        if (getOnHistogramItemClickListener() == null) {
            Log.d("View", "getOnHistogramItemClickListener()==null!");
            return super.onTouchEvent(event);
        }
        if (hisDatas == null || hisDatas.isEmpty()) {
            Log.d("View", "hisDatas==null or hisDatas is empty!");
            return super.onTouchEvent(event);
        }
        int SIZE = hisDatas.size();
        touchX = event.getX();
        touchY = event.getY();
        Log.d("View", "onTouchEvent,SIZE=" + SIZE + ", x=" + touchX + ", y=" + touchY);
        switch (event.getAction()) {
            // Returning false when the press misses every row declines the rest of the gesture, so
            // later events of it do not reach this view.
            case MotionEvent.ACTION_DOWN: {
                pressedIndex = calculatePressedIndex(touchX, touchY, SIZE);
                pressing = isPressedIndexValid(pressedIndex, SIZE);
                if(pressing){
                    invalidate();
                }
                Log.d("View", "MotionEvent.ACTION_DOWN! pressing=" + pressing + ", pressedIndex=" + pressedIndex);
                return pressing;
            }
            case MotionEvent.ACTION_MOVE: {
                if (pressedIndex == INVALID_INDEX) {
                    Log.d("View", "MotionEvent.ACTION_MOVE cancel! pressing=" + pressing + ", pressedIndex=" + pressedIndex);
                    return false;
                }
                // pressing only checks that the finger is over some row. The glow stays on the row
                // first pressed and turns off while the finger is outside the rows.
                pressing = isPressedIndexValid(calculatePressedIndex(touchX, touchY, SIZE), SIZE);
                invalidate();
                Log.d("View", "MotionEvent.ACTION_MOVE! pressing=" + pressing + ", pressedIndex=" + pressedIndex);
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                Log.d("View", "MotionEvent.ACTION_CANCEL! pressing=" + pressing + ", pressedIndex=" + pressedIndex);
                pressedIndex = INVALID_INDEX;
                pressing = false;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A click fires only when the release is over the same row as the press; in every
                // case the press state is cleared afterward.
                int triggerIndex = calculatePressedIndex(touchX, touchY, SIZE);
                pressing = isPressedIndexValid(triggerIndex, SIZE);
                if (pressing && (triggerIndex == pressedIndex)) {
                    Log.d("View", "Do Click! pressing=" + pressing + ", pressedIndex=" + pressedIndex);
                    if (getOnHistogramItemClickListener() != null) {
                        getOnHistogramItemClickListener().OnHistogramItemClick(hisDatas.get(triggerIndex));
                    }
                }
                Log.d("View", "MotionEvent.ACTION_UP! pressing=" + pressing + ", pressedIndex=" + pressedIndex);
                pressing = false;
                pressedIndex = INVALID_INDEX;
                invalidate();
                return true;
            }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private int calculatePressedIndex(float touchX, float touchY, int SIZE) {
        int triggerIndex = INVALID_INDEX;
        // The hit area runs from the left padding to a tenth of the chart width before the right
        // padding. The label column counts, but the margin right of the 100% line does not.
        float labelWidth = centerWidth;
        float x0 = getPaddingLeft();
        labelWidth = labelWidth / 10;
        float x1 = getWidth() - labelWidth - getPaddingRight();
        float y0 = getPaddingTop();
        float y1 = getHeight() - getPaddingBottom() - bottomLabelHeight;
        float h0 = y1 - y0;
        if (h0 > 0 && touchX >= x0 && touchX <= x1 && touchY >= y0 && touchY <= y1) {
            // Rows are equal slices of the chart height: with h0 of 600 and 7 rows, a touch 250 px
            // down gives 250 * 7 / 600 = 2.9, truncated to row 2. A touch exactly on the bottom
            // edge yields 7, which isPressedIndexValid rejects.
            triggerIndex = (int) ((touchY - y0) * SIZE / h0);
        }
        return triggerIndex;
    }

    private boolean isPressedIndexValid(int triggerIndex, int SIZE) {
        return triggerIndex >= 0 && triggerIndex < SIZE;
    }

    /**
     * Receives the caller's HisData item for the row that was pressed and released.
     */
    public interface OnHistogramItemClickListener {
        public void OnHistogramItemClick(HisData hisData);
    }

}
