/*
 * Base view for animated progress indicators. It holds progress, target and maximum, the padded
 * drawing size and its center, and a Paint shared with subclasses. Subclasses draw in onDraw and
 * end by calling checkAndStartAnimation, which moves progress two units toward target and
 * schedules another redraw. Drawing and stepping therefore form a loop that stops once progress
 * equals target. Attaching the view, or making it or its window visible, resets progress to zero,
 * which replays the animation from the start.
 */
package com.talviren.sleepuilib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public  class BaseProgressBar extends View {
    /**
     * 当前进度
     */
    private int progress = 0;

    /**
     * 目标进度
     */
    private int target = 0;
    /**
     * 最大进度
     */
    private int max =100;

    /**
     * 绘图区域的宽度
     */
    private int realWidth = 0;

    /**
     * 绘图区域的高度
     */
    private int realHeight = 0;

    /**
     * Package-private so subclasses can reset and reuse this single Paint on every draw.
     */
    Paint mPaint = new Paint();
    private PointF mCenterPF = new PointF();

    private int bgColor = Color.parseColor("#29000000");
    private int progressColor = Color.WHITE;

    public interface OnProgressChangedListener {
        public void onProgressChanged(int progress, int target);
    }

    public PointF getCenterPF() {
        return mCenterPF;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        postInvalidate();
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        postInvalidate();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress =progress;
        // Only the upper bound is clamped; values below zero are kept as given.
        if (progress > max) this.progress = max;
        postInvalidate();
    }

    public int getTarget() {
        return target;
    }

    /**
     * Target is not clamped against max here; only setMax trims it.
     */
    public void setTarget(int target) {
        this.target =target;
        postInvalidate();
    }


    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max =max;
        // Lowering the maximum trims target and progress so neither exceeds it; raising it leaves
        // both unchanged.
        if (getTarget()>max)target=max;
        if (getProgress()>max) progress =max;
        postInvalidate();
    }
    protected int dip2px( float dip) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5, which becomes 5.
        return (int) (dip * density + 0.5f);
    }

    /**
     * 获取view 实际宽
     */
    public int getRealWidth() {
        return realWidth;
    }

    /**
     * 获取view 实际高
     */
    public int getRealHeight() {
        return realHeight;
    }

    public BaseProgressBar(Context context) {
        super(context);
    }



    public BaseProgressBar(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public BaseProgressBar(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseProgressBar(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2) {
        super(paramContext, paramAttributeSet, paramInt1, paramInt2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Padding is removed so subclasses size their drawing to the content area. The center is
        // offset by the left and top padding, and the half sizes come from integer division.
        realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        realHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mCenterPF.set(getPaddingLeft() + realWidth / 2, getPaddingTop() + realHeight / 2);
    }

    void checkAndStartAnimation() {
        checkAndStartAnimation(20);
    }

    /**
     * 检查进度变化 并计算下一刻度
     */
    void checkAndStartAnimation(int delay) {
        // Steps by 2 and clamps at the target, so the target is never overshot: going from 0
        // toward 75, the values run 0, 2, ..., 74, 75. The delayed invalidate brings on the next
        // onDraw, which calls this again. When progress equals target nothing is posted and the
        // loop ends.
        if (getTarget() > getProgress()) {
            //递增
            int nextProgress = getProgress() + 2;
            setProgress(getTarget() < nextProgress ? getTarget() : nextProgress);
            postInvalidateDelayed(delay);
        } else if (getTarget() < getProgress()) {
            //递减
            int nextProgress = getProgress() - 2;
            setProgress(getTarget() > nextProgress ? getTarget() : nextProgress);
            postInvalidateDelayed(delay);
        }
    }


    private void resetAnimation() {
        // Goes through setProgress, which also posts a redraw, so the animation restarts toward
        // the current target.
        setProgress(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) resetAnimation();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) resetAnimation();
    }
}
