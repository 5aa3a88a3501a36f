package com.talviren.sleepdetector.attention;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talviren.sleepdetector.R;

/**
 * Caches one row's views so a recycled row skips repeated lookups; it is stored as the row view's
 * tag.
 */
class AttentionMeActivity$AttentionAdapter$ViewHolder {

        @Bind(R.id.id_me_attentions_add_addlyt) LinearLayout addAttentionLinearLayout;
        @Bind(R.id.btn_att_result_agree) TextView agreeBtn;
        @Bind(R.id.roundimg_me_attentions) ImageView attentionRoundImageView;
        @Bind(R.id.txt_me_attentions_me_name) TextView nameTextView;
        @Bind(R.id.btn_me_attentions_refuse) TextView refuseBtn;
        @Bind(R.id.txt_me_attentions_want) TextView requestTextView;
        @Bind(R.id.btn_me_attentions_status)TextView statueBtn;
        final AttentionMeActivity$AttentionAdapter adapter;


        /**
         * Binding happens here, so every field is set once the constructor returns.
         */
        public AttentionMeActivity$AttentionAdapter$ViewHolder(AttentionMeActivity$AttentionAdapter adapter, View view){
            this.adapter = adapter;
            ButterKnife.bind(this, view);
        }
    }
