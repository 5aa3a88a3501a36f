package com.talviren.sleepdetector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * A layout the user slides sideways to close a screen (the lock screen). A slide to the left
 * (when enabled) calls onSildingForward, one to the right onSildingBack, once the content has
 * slid out; a slide shorter than a third of the width springs back.
 */
public class SildingFinishLayout extends RelativeLayout {

    public interface OnSildingFinishListener {
        void onSildingForward();

        void onSildingBack();
    }

    private static final int DURATION = 300;

    private final Scroller scroller;
    private final int touchSlop;
    private OnSildingFinishListener onSildingFinishListener;
    private boolean enableLeftSildeEvent = true;
    private boolean enableRightSildeEvent = true;
    private int downX;
    private int downY;
    private boolean isSilding;
    /** The slide that is running out: -1 to the left, 1 to the right, 0 none. */
    private int finishing;

    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        onSildingFinishListener = listener;
    }

    public void setEnableLeftSildeEvent(boolean enable) {
        enableLeftSildeEvent = enable;
    }

    public void setEnableRightSildeEvent(boolean enable) {
        enableRightSildeEvent = enable;
    }

    private boolean isAllowed(int dx) {
        return (dx < 0 && enableLeftSildeEvent) || (dx > 0 && enableRightSildeEvent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                isSilding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) ev.getRawX() - downX;
                int dy = (int) ev.getRawY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dy) < Math.abs(dx) && isAllowed(dx)) {
                    isSilding = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - downX;
                if (!isSilding && Math.abs(dx) > touchSlop && isAllowed(dx)) {
                    isSilding = true;
                }
                if (isSilding && isAllowed(dx)) {
                    scrollTo(-dx, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSilding) {
                    isSilding = false;
                    int moved = -getScrollX();
                    if (Math.abs(moved) >= getWidth() / 3) {
                        finishing = moved < 0 ? -1 : 1;
                        int target = moved < 0 ? getWidth() : -getWidth();
                        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, DURATION);
                    } else {
                        finishing = 0;
                        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, DURATION);
                    }
                    postInvalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished() && finishing != 0 && onSildingFinishListener != null) {
                if (finishing < 0) {
                    onSildingFinishListener.onSildingForward();
                } else {
                    onSildingFinishListener.onSildingBack();
                }
                finishing = 0;
            }
        }
    }
}
