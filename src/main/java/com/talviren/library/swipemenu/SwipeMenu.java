package com.talviren.library.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that a swipe uncovers at the right end of a row, left to right.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
