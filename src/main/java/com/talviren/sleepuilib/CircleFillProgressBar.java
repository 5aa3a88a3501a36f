/*
 * Draws a circular progress pie: a full disc in the background color, with a clockwise wedge from
 * the top that covers the progress fraction. Each axis defaults to 60 dp when its size is not
 * exact, and the disc fills the smaller content side. Each draw reports progress and target to an
 * optional listener, then steps the base class animation at 40 ms intervals.
 */
package com.talviren.sleepuilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircleFillProgressBar extends BaseProgressBar {
    /**
     * 圆半径
     */
    private float radius = 50;

    private OnProgressChangedListener onProgressChangedListener;
    private RectF mRectF = new RectF();

    public CircleFillProgressBar(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2) {
        super(paramContext, paramAttributeSet, paramInt1, paramInt2);
    }

    public CircleFillProgressBar(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public CircleFillProgressBar(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public CircleFillProgressBar(Context paramContext) {
        super(paramContext);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightNewMeasureSpec = heightMeasureSpec;
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            heightNewMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(60f), MeasureSpec.EXACTLY);
        }
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthNewMeasureSpec = widthMeasureSpec;
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            widthNewMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(60f), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthNewMeasureSpec, heightNewMeasureSpec);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    public OnProgressChangedListener getOnProgressChangedListener() {
        return onProgressChangedListener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Integer half of the smaller content side; mRectF is the bounding square around the
        // center that drawArc uses.
        radius = Math.min(getRealWidth(), getRealHeight()) / 2;
        mRectF.set(getCenterPF().x - radius, getCenterPF().y - radius, getCenterPF().x +radius , getCenterPF().y+ radius );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        super.onDraw(canvas);
        // Layout previews get fixed sample values.
        if (isInEditMode()) {
            setTarget(75);
            setProgress(40);
        }

        mPaint.reset();//重置画笔
        mPaint.setAntiAlias(true);//设置抗锯齿
        mPaint.setColor(getBgColor());//设置画笔颜色
        mPaint.setStyle(Paint.Style.FILL);//设置填充
        //绘制背景
        canvas.drawCircle(getCenterPF().x,getCenterPF().y,radius,mPaint);
        // Computed in integer arithmetic before the float conversion: progress 40 of max 100 gives
        // 144 degrees.
        float progressAngle = 360 * getProgress() / getMax();
        mPaint.setColor(getProgressColor());//设置画笔颜色
        // A start angle of -90 is twelve o'clock; with useCenter true, the sweep is filled as a
        // wedge joined to the center.
        canvas.drawArc(mRectF,-90,progressAngle,true,mPaint);

        // Called on every frame, so during the animation the listener sees each intermediate step.
        if (null!=getOnProgressChangedListener()) {
            getOnProgressChangedListener().onProgressChanged(getProgress(),getTarget());
        }
        // The delay is longer than the base default of 20 ms. Stepping from 0 to a target of 75
        // takes 38 steps, so at least about 1.5 seconds.
        checkAndStartAnimation(40);
    }
}
