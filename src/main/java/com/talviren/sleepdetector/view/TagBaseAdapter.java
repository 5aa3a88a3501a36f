package com.talviren.sleepdetector.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talviren.sleepdetector.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback tags: one rounded label per text, which selectTag turns on and off. Selected
 * labels are filled, the others outlined.
 */
public class TagBaseAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mList;
    private final boolean[] mSelected;

    public TagBaseAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
        mSelected = new boolean[list.size()];
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Selects the tag, or unselects it when it was selected.
     */
    public void selectTag(int position) {
        mSelected[position] = !mSelected[position];
        notifyDataSetChanged();
    }

    /**
     * The texts of the selected tags, in the tags' order.
     */
    public ArrayList<String> getSeleteList() {
        ArrayList<String> selected = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            if (mSelected[i]) {
                selected.add(mList.get(i));
            }
        }
        return selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tagView = (TextView) convertView;
        if (tagView == null) {
            tagView = new TextView(mContext);
            tagView.setGravity(Gravity.CENTER);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int h = dp(12);
            int v = dp(6);
            tagView.setPadding(h, v, h, v);
        }
        tagView.setText(mList.get(position));
        int purple = mContext.getResources().getColor(R.color.color_flowpurple);
        int grey = mContext.getResources().getColor(R.color.color_flowgrey);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(16));
        if (mSelected[position]) {
            background.setColor(purple);
            background.setStroke(dp(1), purple);
            tagView.setTextColor(Color.WHITE);
        } else {
            background.setColor(Color.TRANSPARENT);
            background.setStroke(dp(1), grey);
            tagView.setTextColor(grey);
        }
        tagView.setBackground(background);
        tagView.setSelected(mSelected[position]);
        return tagView;
    }

    private int dp(int value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
