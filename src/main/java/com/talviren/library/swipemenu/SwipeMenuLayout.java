package com.talviren.library.swipemenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.List;

/**
 * A row of a SwipeMenuListView: the adapter's view with its menu beside it on the right. The
 * offset is how far the row is slid left, from 0 (closed) to the menu's width (open).
 */
class SwipeMenuLayout extends ViewGroup {

    interface OnMenuClickListener {
        void onMenuClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
    }

    private static final int DURATION = 250;

    private View contentView;
    private final LinearLayout menuView;
    private final SwipeMenu menu;
    private final Scroller scroller;
    private int offset;
    private int position;

    SwipeMenuLayout(View contentView, SwipeMenu menu, final OnMenuClickListener listener) {
        super(contentView.getContext());
        Context context = getContext();
        this.menu = menu;
        scroller = new Scroller(context);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            button.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            button.setTextColor(item.getTitleColor());
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenuClick(SwipeMenuLayout.this, SwipeMenuLayout.this.menu, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        setContentView(contentView);
        addView(menuView);
    }

    View getContentView() {
        return contentView;
    }

    void setContentView(View view) {
        if (contentView == view) {
            return;
        }
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        addView(view, 0, params);
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    int getMenuWidth() {
        int width = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            width += item.getWidth();
        }
        return width;
    }

    int getOffset() {
        return offset;
    }

    void setOffset(int offset) {
        int clamped = Math.max(0, Math.min(offset, getMenuWidth()));
        if (clamped != this.offset) {
            this.offset = clamped;
            requestLayout();
        }
    }

    boolean isOpen() {
        return offset > 0;
    }

    /**
     * Whether x (in the row) falls on the uncovered menu.
     */
    boolean isOnMenu(float x) {
        return offset > 0 && x >= getWidth() - offset;
    }

    void smoothOpenMenu() {
        scroller.forceFinished(true);
        scroller.startScroll(offset, 0, getMenuWidth() - offset, 0, DURATION);
        postInvalidate();
    }

    void smoothCloseMenu() {
        scroller.forceFinished(true);
        scroller.startScroll(offset, 0, -offset, 0, DURATION);
        postInvalidate();
    }

    void closeMenu() {
        scroller.forceFinished(true);
        setOffset(0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setOffset(scroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        contentView.layout(-offset, 0, width - offset, height);
        menuView.layout(width - offset, 0, width - offset + getMenuWidth(), height);
    }
}
