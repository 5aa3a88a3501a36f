/*
 * Vertical wheel picker that keeps the base wheel's state and paints but draws its items its own
 * way: it renders the visible items into the shared spin bitmap, shifted so the current item sits
 * in the middle, then lays the selector paint over them. Because setSelectorPaintCoeff is left
 * empty, scrolling never changes the selector shader here.
 */
package com.talviren.sleepdetector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import antistatic.spinnerwheel.WheelVerticalView;

public class AgeWheelView extends WheelVerticalView {

    public AgeWheelView(Context context) {
        super(context);
    }

    public AgeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgeWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelectorPaintCoeff(float coeff) {
    	
    }
    
    @Override
    protected void drawItems(Canvas canvas) {
        canvas.save();
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        
        int itemDimension = getItemDimension();
        
        mSpinBitmap.eraseColor(0);
        Canvas spinCanvas = new Canvas(mSpinBitmap);
        Canvas selectorSpinCanvas = new Canvas(mSpinBitmap);
        // Offset of the current item's top from the layout start, minus half the spare height. For
        // example, item 50, height 150 and current minus first 2 give 100 + (50-150)/2 = 50, so
        // after translating by -50 that item fills rows 50 to 100.
        int progress = (mCurrentItemIdx - mFirstItemIdx) * itemDimension + (itemDimension - getHeight()) / 2;
        spinCanvas.translate(mItemsPadding, -progress + mScrollingOffset);
        mItemsLayout.draw(spinCanvas);
        
        mSeparatorsBitmap.eraseColor(0);
        Canvas separatorCanvas = new Canvas(mSeparatorsBitmap);
        
        // draw bounds
        if (mSelectionDivider != null) {
            // draw the top bound
            int top = (getHeight() - itemDimension - mSelectionDividerHeight) / 2;
            // top centres the divider pair on the selected row: height 150, item 50 and divider 2
            // give a top bound at 49 and a bottom bound at 99.
            mSelectionDivider.setBounds(0, top, w, top + mSelectionDividerHeight);
            mSelectionDivider.draw(separatorCanvas);
            
            // draw the bottom bound
            mSelectionDivider.setBounds(0, top + itemDimension, w, top + mSelectionDividerHeight + itemDimension);
            mSelectionDivider.draw(separatorCanvas);
        }
        
        // Drawn through a second canvas on mSpinBitmap, so the selector paint lands on top of the
        // items already drawn there before the bitmap is copied to the view.
        selectorSpinCanvas.drawRect(0, 0, w, h, mSelectorWheelPaint);
        separatorCanvas.drawRect(0, 0, w, h, mSeparatorsPaint);
        canvas.drawBitmap(mSpinBitmap, 0, 0, null);
        
        canvas.restore();
    }
}
