package com.talviren.sleepdetector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a top panel over the content (the day report's sync
 * progress bar). open() shows the panel and pushes the content down, close() takes it away. The
 * panel starts closed.
 */
public class DragTopLayout extends LinearLayout {

    public DragTopLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(GONE);
        }
    }

    public void open() {
        setTopVisibility(VISIBLE);
    }

    public void close() {
        setTopVisibility(GONE);
    }

    private void setTopVisibility(int visibility) {
        View top = getChildAt(0);
        if (top != null) {
            top.setVisibility(visibility);
        }
    }
}
