/*
 * Vertical wheel picker whose selector paint is a vertical alpha gradient rebuilt from the scroll
 * coefficient, with a fade shape that depends on how many items are visible. setSelectorPaintCoeff
 * computes gradient stops from the ratio of item height to view height, sets the shader on
 * mSelectorWheelPaint and invalidates. drawItems then renders the items into mSpinBitmap and draws
 * that paint over them, in the same way as AgeWheelView.
 */
package com.talviren.sleepdetector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import antistatic.spinnerwheel.WheelVerticalView;

public class AlarmTimeWheelView extends WheelVerticalView {

    public AlarmTimeWheelView(Context context) {
        super(context);
    }

    public AlarmTimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmTimeWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelectorPaintCoeff(float coeff) {
    	int height = getMeasuredHeight();
        int selectedDivider = getItemDimension();
        float f4 = selectedDivider;
        // f1 is the share of the view height taken by one item. With height 300 and item 60 it is
        // 0.2, giving stops myStartEnd1 = 0.2 and myStartEnd2 = 0.8.
        float f1 = f4/height;
        
        float myStartEnd1 = (1 - f1) / 4;
        float myStartEnd2 = (1 + f1) * 2 / 3;
        
        // coeff moves the alpha between the dimmed level and full: at coeff 0 both start and end
        // equal mItemsDimmedAlpha, and at coeff 1 start is 0 and end is 255.
        float backgroundCoeff = 1 - coeff;
        float alphaClipStart = mItemsDimmedAlpha * backgroundCoeff;
        float alphaClipEnd = 255 * coeff + alphaClipStart;

        Shader shader;
        if (mVisibleItems == 2) {
            // Shifting into the top byte sets only alpha, so each stop is black at some opacity.
            int endColor = (Math.round(alphaClipEnd)<<24) ;
            int startColor = (Math.round(alphaClipStart)<<24) ;
            // Ramps from start to end alpha up to myStartEnd1, stays fully opaque between the two
            // stops, then mirrors the ramp down to the bottom.
            int colors[] = new int[] {startColor, endColor, 0xFF000000,
                    0xFF000000, endColor, startColor };
            float positions[] = new float[] {0, myStartEnd1, myStartEnd1, myStartEnd2,
                    myStartEnd2, 1};
            shader = new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.CLAMP);
        } else {
            // fade range spanning three items around the center
        	f4 = selectedDivider*3;
        	// In this branch f1 spans three rows: height 300 and item 60 give 0.6, so myEnd1 = 0.2
        	// and myEnd2 = 0.8.
        	f1 = f4/height;
        	float myEnd1 = (1-f1)/2;
        	float myEnd2 = (1+f1)/2;
        	
        	// alphaClipReal scales with coeff and falls as myEnd1 nears myStartEnd1. In the
        	// example both are 0.2, so it is 0 and startColor keeps the dimmed start value.
        	float alphaClipReal = (255-myEnd1*255/myStartEnd1)*coeff;
        	alphaClipStart = mItemsDimmedAlpha * backgroundCoeff+alphaClipReal;
        	
            int endColor = (Math.round(alphaClipEnd)<<24) ;
            int startColor = (Math.round(alphaClipStart)<<24) ;
            int center = (Math.round(alphaClipReal)<<24) ;
            
            // center>>>2 shifts the alpha byte down two bits, giving about a quarter of center's
            // opacity for the outer ramp. The middle three stops are fully transparent, so the
            // centre band is left clear.
            int colors[] = new int[] {0x00000000, center>>>2, center,startColor,endColor,
                    0x00000000, 0x00000000,0x00000000,
                    endColor, startColor,center,center>>>2,0x00000000};
            
            // Positions pair one to one with the thirteen colors; in the example they run 0, 0.1,
            // 0.2, 0.2, 0.2, 0.35, 0.5, 0.65, 0.8, 0.8, 0.8, 0.9, 1.
            float positions[] = new float[] {0, myEnd1/2,myEnd1, myEnd1,myStartEnd1,myStartEnd1/2+0.25f,
            		0.5f, myStartEnd2/2+0.25f,myStartEnd2,myEnd2,myEnd2,myEnd2/2+0.5f,1};
            shader = new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.CLAMP);
        }
        mSelectorWheelPaint.setShader(shader);
        // Redraws the view so that drawItems uses the new shader.
        invalidate();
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
        // Same centring offset as in AgeWheelView: the current item's top minus half the height
        // not taken by one item.
        int progress = (mCurrentItemIdx - mFirstItemIdx) * itemDimension + (itemDimension - getHeight()) / 2;
        
        spinCanvas.translate(mItemsPadding, -progress + mScrollingOffset);
        mItemsLayout.draw(spinCanvas);
        
        mSeparatorsBitmap.eraseColor(0);
        Canvas separatorCanvas = new Canvas(mSeparatorsBitmap);
        
        // draw bounds
        if (mSelectionDivider != null) {
            // draw the top bound
            int top = (getHeight() - itemDimension - mSelectionDividerHeight) / 2;
            mSelectionDivider.setBounds(0, top, w, top + mSelectionDividerHeight);
            mSelectionDivider.draw(separatorCanvas);
            
            // draw the bottom bound
            mSelectionDivider.setBounds(0, top + itemDimension, w, top + mSelectionDividerHeight + itemDimension);
            mSelectionDivider.draw(separatorCanvas);
        }       
        // The gradient rect is drawn on mSpinBitmap over the items, so its alpha stops shade them.
        selectorSpinCanvas.drawRect(0, 0, w, h, mSelectorWheelPaint);
        separatorCanvas.drawRect(0, 0, w, h, mSeparatorsPaint);
        canvas.drawBitmap(mSpinBitmap, 0, 0, null);
        
        canvas.restore();
    }
}
