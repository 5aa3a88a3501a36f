/*
 * Holds the four views of one attention list row, so the adapter finds them once per inflated row
 * and reuses them when the row is recycled through its tag.
 */
package com.talviren.sleepdetector.module.attention;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.sleepdetector.R;

public class AttentionFragment$AttentionAdapter$ViewHolder {
    TextView mNameTv;
    TextView mSleepTv;
    TextView mDateTv;
    ImageView mIconIv;
    /**
     * Final, so it is set once, from the constructor argument.
     */
    final AttentionFragment$AttentionAdapter adapter;

public AttentionFragment$AttentionAdapter$ViewHolder(AttentionFragment$AttentionAdapter attentionAdapter, View
        view) {
        adapter = attentionAdapter;
        // The lookups run in the constructor, so the fields are set before getView uses them.
        mNameTv = (TextView) view.findViewById(R.id.tv_name);
        mSleepTv = (TextView) view.findViewById(R.id.tv_sleep);
        mDateTv = (TextView) view.findViewById(R.id.tv_date);
        mIconIv = (ImageView) view.findViewById(R.id.iv_icon);
    }
}
