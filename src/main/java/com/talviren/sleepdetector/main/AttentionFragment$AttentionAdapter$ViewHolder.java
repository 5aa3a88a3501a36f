package com.talviren.sleepdetector.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talviren.sleepdetector.R;

/**
 * Created once for each inflated row and stored as the row's tag, so a recycled row skips repeated
 * view lookups.
 */
public class AttentionFragment$AttentionAdapter$ViewHolder {
    @Bind(R.id.tv_name)
    TextView mNameTv;
    @Bind(R.id.tv_sleep)
    TextView mSleepTv;
    @Bind(R.id.tv_date)
    TextView mDateTv;
    @Bind(R.id.iv_icon)
    ImageView mIconIv;
    final AttentionFragment$AttentionAdapter adapter;

public AttentionFragment$AttentionAdapter$ViewHolder(AttentionFragment$AttentionAdapter attentionAdapter, View
        view) {
        adapter = attentionAdapter;
        // Binding runs in the constructor, so the fields are set before getView uses them.
        ButterKnife.bind(this, view);
    }
}
