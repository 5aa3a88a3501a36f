// Stand-in for android-spinnerwheel's vertical wheel (antistatic.spinnerwheel.WheelVerticalView):
// mVisibleItems items one under the other with the current one in the middle between two divider
// lines; the items away from the middle are dimmed by mSelectorWheelPaint (see
// setSelectorPaintCoeff). The items are drawn into mSpinBitmap and the dividers into
// mSeparatorsBitmap, which subclasses may draw differently by overriding drawItems.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class WheelVerticalView extends AbstractWheel {

    /** Space in px left and right of the items. */
    protected int mItemsPadding;
    /** Alpha (0..255) of the items away from the middle while the wheel rests. */
    protected int mItemsDimmedAlpha = 50;
    protected Drawable mSelectionDivider;
    protected int mSelectionDividerHeight;
    protected Bitmap mSpinBitmap;
    protected Bitmap mSeparatorsBitmap;
    /** Drawn over the items with DST_IN: its alpha at each height is kept from the items. */
    protected Paint mSelectorWheelPaint;
    /** Drawn over the dividers with DST_IN. */
    protected Paint mSeparatorsPaint;

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSelectionDivider = new ColorDrawable(0x80C0C0C0);
        mSelectionDividerHeight = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        mSelectorWheelPaint = new Paint();
        mSelectorWheelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mSeparatorsPaint = new Paint();
        mSeparatorsPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Shades the items: at coeff 0 the items away from the middle keep mItemsDimmedAlpha, at 1
     * they are shown fully; the middle item is always fully shown.
     */
    public void setSelectorPaintCoeff(float coeff) {
        int height = getMeasuredHeight();
        int itemDimension = getItemDimension();
        if (height <= 0 || itemDimension <= 0) {
            return;
        }
        float bandStart = (height - itemDimension) / 2f / height;
        float bandEnd = (height + itemDimension) / 2f / height;
        int edge = Math.round(mItemsDimmedAlpha * (1 - coeff) + 255 * coeff) << 24;
        mSelectorWheelPaint.setShader(new LinearGradient(0, 0, 0, height,
                new int[] {edge, 0xFF000000, 0xFF000000, edge},
                new float[] {0, bandStart, bandEnd, 1}, Shader.TileMode.CLAMP));
        invalidate();
    }

    @Override
    protected int getItemDimension() {
        int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        return height > 0 ? height / mVisibleItems : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unless the layout fixes them, the size is one item wide and mVisibleItems items high.
        int itemWidth = 0;
        int itemHeight = 0;
        if (itemsCount() > 0) {
            View sample = mViewAdapter.getItem(0, null, mItemsLayout);
            sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemWidth = sample.getMeasuredWidth();
            itemHeight = sample.getMeasuredHeight();
        }
        int width = itemWidth + 2 * mItemsPadding + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            mSpinBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mSeparatorsBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            invalidateItems();
            setSelectorPaintCoeff(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSpinBitmap == null || itemsCount() == 0 || getItemDimension() <= 0) {
            return;
        }
        buildItems();
        int width = getWidth() - 2 * mItemsPadding;
        mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mItemsLayout.layout(0, 0, width, mItemsLayout.getMeasuredHeight());
        drawItems(canvas);
    }

    protected void drawItems(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int itemDimension = getItemDimension();

        mSpinBitmap.eraseColor(0);
        Canvas spinCanvas = new Canvas(mSpinBitmap);
        // Puts the current item in the middle, shifted by the scrolling offset.
        int progress = (mCurrentItemIdx - mFirstItemIdx) * itemDimension + (itemDimension - h) / 2;
        spinCanvas.translate(mItemsPadding, -progress + mScrollingOffset);
        mItemsLayout.draw(spinCanvas);
        new Canvas(mSpinBitmap).drawRect(0, 0, w, h, mSelectorWheelPaint);

        mSeparatorsBitmap.eraseColor(0);
        Canvas separatorCanvas = new Canvas(mSeparatorsBitmap);
        if (mSelectionDivider != null) {
            int top = (h - itemDimension - mSelectionDividerHeight) / 2;
            mSelectionDivider.setBounds(0, top, w, top + mSelectionDividerHeight);
            mSelectionDivider.draw(separatorCanvas);
            mSelectionDivider.setBounds(0, top + itemDimension, w, top + mSelectionDividerHeight + itemDimension);
            mSelectionDivider.draw(separatorCanvas);
        }
        separatorCanvas.drawRect(0, 0, w, h, mSeparatorsPaint);

        canvas.drawBitmap(mSpinBitmap, 0, 0, null);
        canvas.drawBitmap(mSeparatorsBitmap, 0, 0, null);
    }
}
