package com.talviren.sleepdetector.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * An endless picture carousel: page n shows picture n % size, over Integer.MAX_VALUE pages, so
 * the pager can go on in both directions from a page in the middle.
 */
public class MyPagerAdapter extends PagerAdapter {

    private final ArrayList<ImageView> mImageViews;
    /** The page each picture last went to. */
    private final int[] mPages;

    public MyPagerAdapter(Context context, ArrayList<ImageView> imageViews) {
        mImageViews = imageViews;
        mPages = new int[imageViews.size()];
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int index = position % mImageViews.size();
        ImageView view = mImageViews.get(index);
        mPages[index] = position;
        // With few pictures the same view stands for neighbouring pages: it moves to this page.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A picture that has moved on to another page stays.
        if (mPages[position % mImageViews.size()] == position) {
            container.removeView((View) object);
        }
    }
}
