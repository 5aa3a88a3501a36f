/*
 * Draws a ring of 24 dots that alternate between large and small. Dots up to the current progress
 * are lit in the progress color with a white glow, counting clockwise from the top; the rest use
 * the background color. A percentage and a title can be shown in the center. onSizeChanged derives
 * the dot and ring sizes from the content size and reports the free center area to an optional
 * listener. Each draw ends with one step of the base class animation.
 */
package com.talviren.sleepuilib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

public class CircleDotProgressBar extends BaseProgressBar {

    /**
     * 块数，点数
     */
    private final int BLOCK_NUM = 24;

    /**
     * 圆半径
     * 大点半径
     * 小点半径
     */
    private float radius = 500f, bigRadius = 20f, smallRadius = 10f;

    /**
     * 中心文字
     */
    private String title = "睡眠质量";

    public interface OnCenterSizeListener{
        public void onCenterSizeChanged(float width,float height);
    }
    private OnCenterSizeListener onCenterSizeListener;

    /**
     * 是否显示中心文字
     */
    private boolean showCenterText = true;

    public CircleDotProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleDotProgressBar(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init();
    }

    public CircleDotProgressBar(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleDotProgressBar(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2) {
        super(paramContext, paramAttributeSet, paramInt1, paramInt2);
        init();
    }
    
    private void init(){
        // Overrides the base default colors; both setters post a redraw.
        setBgColor(0xAA555555);
        setProgressColor(0xFFFFFFFF);
    }

    public void setShowCenterText(boolean showCenterText) {
        // No redraw is requested; the change shows on the next draw.
        this.showCenterText = showCenterText;
    }

    public boolean isShowCenterText() {
        return showCenterText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightNewMeasureSpec = heightMeasureSpec;
        // On each axis, any mode other than EXACTLY is replaced by a fixed 200 dp.
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            heightNewMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(200f), MeasureSpec.EXACTLY);
        }
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthNewMeasureSpec = widthMeasureSpec;
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            widthNewMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(200f), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthNewMeasureSpec, heightNewMeasureSpec);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Integer division happens before conversion. A 700 px content side gives bigRadius 20,
        // smallRadius about 6.67 and radius 330, so the listener receives 580 for both sides.
        bigRadius = Math.min(getRealWidth(), getRealHeight()) / 35;
        smallRadius = bigRadius / 3f;
        radius = Math.min(getRealWidth(), getRealHeight()) / 2 - bigRadius;
        if (null!=getOnCenterSizeListener()) {
            getOnCenterSizeListener().onCenterSizeChanged(radius*2-bigRadius*4,radius*2-bigRadius*4);
        }
    }

    public OnCenterSizeListener getOnCenterSizeListener() {
        return onCenterSizeListener;
    }

    public void setOnCenterSizeListener(OnCenterSizeListener onCenterSizeListener) {
        this.onCenterSizeListener = onCenterSizeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returning early also skips checkAndStartAnimation, so the animation pauses while the
        // view is hidden and resets when it is shown again.
        if (getVisibility() != VISIBLE) {
            return;
        }
        super.onDraw(canvas);
        if (isInEditMode()) {
            // Layout previews get fixed sample values so the dots and text have something to show.
            setTarget(75);
            setProgress(50);
        }
        {//关闭硬件加速，阴影需要软件绘制
            setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
        }

        mPaint.reset();//重置画笔
        mPaint.setAntiAlias(true);//设置抗锯齿
        mPaint.setColor(getBgColor());//设置画笔颜色
        mPaint.setStyle(Paint.Style.FILL);//设置填充

        // Computed in integer arithmetic before the float conversion: progress 50 of max 100 gives
        // 180.
        float progressAngle = 360 * getProgress() / getMax();

        {//绘制点
            canvas.save();
            for (int i = 0; i < BLOCK_NUM; i++) {
                // Dot i sits at 15 × i degrees and is lit when that angle does not exceed the
                // progress angle. At 180, dots 0 to 12 are lit, and dot 0 is lit even at zero
                // progress.
                if ((360 * i / BLOCK_NUM) <= progressAngle) {
                    mPaint.setColor(getProgressColor());//设置画笔颜色
                    //绘制阴影
                    if (i % 2 == 0) {
                        mPaint.setShadowLayer(bigRadius / 2f, 0F, 0F, Color.WHITE);
                    } else {
                        mPaint.setShadowLayer(smallRadius / 2f, 0F, 0F, Color.WHITE);
                    }
                } else {
                    mPaint.setColor(getBgColor());//设置画笔颜色
                    // Clearing the shadow is required, because the Paint would otherwise keep the
                    // glow of the last lit dot.
                    mPaint.setShadowLayer(0F, 0F, 0F, Color.TRANSPARENT);
                }
                if (i % 2 == 0) {
                    // Every dot is drawn at the top of the circle. The rotation below turns the
                    // canvas 15 degrees about the center, and restore undoes the total turn.
                    canvas.drawCircle(getCenterPF().x, getCenterPF().y - radius + bigRadius, bigRadius, mPaint);
                } else {
                    canvas.drawCircle(getCenterPF().x, getCenterPF().y - radius + bigRadius, smallRadius, mPaint);

                }
                canvas.rotate(360 / BLOCK_NUM, getCenterPF().x, getCenterPF().y);
            }
            canvas.restore();
        }

        if (isShowCenterText()) {
            // Whole percent by integer division; for example, 37 of 80 shows 46.
            String progress = (getProgress() * 100 / getMax()) + "";

            //绘制%及数字
            float bigTextSize = ((radius - bigRadius) * 3) / 4f;
            mPaint.setTextSize(bigTextSize / 2f);
            float sharpWidth = mPaint.measureText("%");
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(bigTextSize);
            mPaint.setShadowLayer(bigRadius / 2f, 0F, 0F, Color.WHITE);
            mPaint.setTextAlign(Paint.Align.LEFT);
            float textWidth = mPaint.measureText(progress);
            float bigTextCenterOffsetY = mPaint.ascent() / 2 + mPaint.descent() / 2;
            // The number is left-aligned and shifted left by half the width of the % sign, so
            // number and sign are centered together. Subtracting the ascent-descent midpoint
            // centers the digits vertically.
            canvas.drawText(progress, getCenterPF().x - textWidth / 2 - sharpWidth / 2, getCenterPF().y - bigTextCenterOffsetY, mPaint);

            {
                mPaint.setTextSize(bigTextSize / 2f);
                mPaint.setTextAlign(Paint.Align.RIGHT);
                // The % sign is drawn at half size and ends where the centered span of number plus
                // sign ends.
                canvas.drawText("%", getCenterPF().x + textWidth / 2 + sharpWidth / 2, -mPaint.ascent() / 2 - mPaint.descent() / 2 + getCenterPF().y - bigTextCenterOffsetY / 2, mPaint);
            }

            {
                mPaint.setTextSize(bigTextSize / 6f);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setShadowLayer(0F, 0F, 0F, Color.WHITE);
                // The title is centered horizontally at a sixth of the number size, without glow,
                // one and a half of its own line heights below the number's centerline.
                canvas.drawText(getTitle(), getCenterPF().x, getCenterPF().y - bigTextCenterOffsetY + (-mPaint.ascent() + mPaint.descent()) * 3 / 2, mPaint);
            }
        }
        checkAndStartAnimation();
    }
}
