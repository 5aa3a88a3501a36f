// Stand-in for android-spinnerwheel's wheel base (antistatic.spinnerwheel.AbstractWheel): the
// current item, the adapter, cyclic or bounded items, the change/click/scroll listeners, dragging
// and flinging with the finger, and animated scrolls. Drawing and sizes are left to
// WheelVerticalView.
//
// Scrolling is kept as mScrollingOffset, the distance in px the items are shifted down from the
// position where mCurrentItemIdx is centred; whenever the shift passes half an item the current
// item moves by one and the change listeners hear of it.
package antistatic.spinnerwheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

public abstract class AbstractWheel extends View {

    private static final int SCROLL_TIME = 400;

    protected int mCurrentItemIdx;
    protected int mVisibleItems = 5;
    protected boolean mIsCyclic;
    protected int mScrollingOffset;
    /** Index of the first item held in mItemsLayout (may be below 0 or past the end). */
    protected int mFirstItemIdx;
    /** The item views around the current item, one under the other. */
    protected LinearLayout mItemsLayout;
    protected WheelViewAdapter mViewAdapter;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private boolean itemsDirty = true;
    private boolean scrollingPerformed;
    private ValueAnimator scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private float downY;
    private float lastTouchY;
    private boolean dragging;

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
    }

    /** Height of one item in px, 0 before the wheel has a size. */
    protected abstract int getItemDimension();

    public void setViewAdapter(WheelViewAdapter adapter) {
        mViewAdapter = adapter;
        itemsDirty = true;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        itemsDirty = true;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        itemsDirty = true;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItemIdx;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item; an index outside the items wraps round on a cyclic wheel and
     * is ignored otherwise. Animated, the wheel scrolls there the shortest way.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mIsCyclic) {
                return;
            }
            index = normalize(index, count);
        }
        if (index == mCurrentItemIdx && mScrollingOffset == 0) {
            return;
        }
        if (animated && getItemDimension() > 0) {
            int items = index - mCurrentItemIdx;
            if (mIsCyclic) {
                int other = items > 0 ? items - count : items + count;
                if (Math.abs(other) < Math.abs(items)) {
                    items = other;
                }
            }
            scroll(items, SCROLL_TIME);
        } else {
            stopScrolling();
            mScrollingOffset = 0;
            changeCurrentItem(index);
            invalidate();
        }
    }

    /** Scrolls the wheel by itemsToScroll items (negative: towards lower indexes) in time ms. */
    public void scroll(int itemsToScroll, int time) {
        stopScrolling();
        notifyScrollingStarted();
        startScroll(itemsToScroll, time);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    protected int itemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    /** Marks the item views for rebuilding, e.g. after the item size changed. */
    protected void invalidateItems() {
        itemsDirty = true;
    }

    /**
     * Fills mItemsLayout with the views of the items around the current one, enough to cover the
     * wheel while it is shifted by up to half an item either way. Places past the ends of a
     * bounded wheel get empty views.
     */
    protected void buildItems() {
        int itemDimension = getItemDimension();
        int shown = itemDimension > 0 ? getHeight() / itemDimension : mVisibleItems;
        int half = shown / 2 + 2;
        int first = mCurrentItemIdx - half;
        int last = mCurrentItemIdx + half;
        if (!itemsDirty && first == mFirstItemIdx && mItemsLayout.getChildCount() == last - first + 1) {
            return;
        }
        mItemsLayout.removeAllViews();
        mFirstItemIdx = first;
        int count = itemsCount();
        for (int i = first; i <= last; i++) {
            int index = mIsCyclic && count > 0 ? normalize(i, count) : i;
            View item = index >= 0 && index < count
                    ? mViewAdapter.getItem(index, null, mItemsLayout) : new View(getContext());
            mItemsLayout.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemDimension));
        }
        itemsDirty = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                downY = event.getY();
                lastTouchY = downY;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    notifyScrollingStarted();
                }
                if (dragging) {
                    int delta = (int) (event.getY() - lastTouchY);
                    lastTouchY += delta;
                    doScroll(delta);
                }
                return true;
            case MotionEvent.ACTION_UP:
                int itemDimension = getItemDimension();
                if (dragging) {
                    // A fling goes on for about a quarter of a second at the finger's last speed.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    int items = itemDimension > 0 ? -Math.round(velocity * 0.25f / itemDimension) : 0;
                    startScroll(items, SCROLL_TIME);
                } else {
                    if (mScrollingOffset != 0 || scrollingPerformed) {
                        // A tap that stopped a scroll half way lets it settle on an item.
                        startScroll(0, SCROLL_TIME);
                    }
                    if (itemDimension > 0) {
                        int items = Math.round((event.getY() - getHeight() / 2f) / itemDimension);
                        int index = mCurrentItemIdx + items;
                        int count = itemsCount();
                        if (mIsCyclic) {
                            index = normalize(index, count);
                        }
                        if (index >= 0 && index < count) {
                            for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
                                listener.onItemClicked(this, index);
                            }
                        }
                    }
                    performClick();
                }
                releaseVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    startScroll(0, SCROLL_TIME);
                }
                releaseVelocityTracker();
                return true;
        }
        return true;
    }

    /** Shifts the items by delta px (positive: down, towards lower indexes). */
    protected void doScroll(int delta) {
        int itemDimension = getItemDimension();
        int count = itemsCount();
        if (itemDimension <= 0 || count == 0) {
            return;
        }
        mScrollingOffset += delta;
        int items = Math.round((float) mScrollingOffset / itemDimension);
        int index = mCurrentItemIdx - items;
        int offset = mScrollingOffset - items * itemDimension;
        if (mIsCyclic) {
            index = normalize(index, count);
        } else if (index < 0) {
            index = 0;
            offset = 0;
        } else if (index >= count) {
            index = count - 1;
            offset = 0;
        }
        mScrollingOffset = offset;
        changeCurrentItem(index);
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrolling(this);
        }
        invalidate();
    }

    private void startScroll(int itemsToScroll, int time) {
        int itemDimension = getItemDimension();
        if (time <= 0 || itemDimension <= 0) {
            if (itemDimension > 0) {
                doScroll(-itemsToScroll * itemDimension - mScrollingOffset);
            } else if (itemsCount() > 0) {
                int index = mCurrentItemIdx + itemsToScroll;
                changeCurrentItem(mIsCyclic ? normalize(index, itemsCount())
                        : Math.max(0, Math.min(itemsCount() - 1, index)));
            }
            mScrollingOffset = 0;
            invalidate();
            notifyScrollingFinished();
            return;
        }
        final int distance = -itemsToScroll * itemDimension - mScrollingOffset;
        final int[] done = {0};
        final ValueAnimator animator = ValueAnimator.ofInt(0, distance);
        animator.setDuration(time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                doScroll(value - done[0]);
                done[0] = value;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (scroller == animator) {
                    scroller = null;
                }
                if (!cancelled) {
                    mScrollingOffset = 0;
                    invalidate();
                    notifyScrollingFinished();
                }
            }
        });
        scroller = animator;
        animator.start();
    }

    private void stopScrolling() {
        if (scroller != null) {
            ValueAnimator running = scroller;
            scroller = null;
            running.cancel();
        }
    }

    private void changeCurrentItem(int index) {
        int old = mCurrentItemIdx;
        if (old == index) {
            return;
        }
        mCurrentItemIdx = index;
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
        invalidate();
    }

    private void notifyScrollingStarted() {
        if (scrollingPerformed) {
            return;
        }
        scrollingPerformed = true;
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        if (!scrollingPerformed) {
            return;
        }
        scrollingPerformed = false;
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onFinished(this);
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        dragging = false;
    }

    private static int normalize(int index, int count) {
        return ((index % count) + count) % count;
    }
}
