/*
 * Caches the views of one row of the attention list so the adapter's getView can reuse an inflated
 * row without repeating lookups. The adapter creates one for each newly inflated row and stores it
 * as that row's tag. A recycled row gets its holder back from the tag.
 */
package com.talviren.sleepdetector.attention;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.sleepdetector.R;

class AttentionMeActivity$AttentionAdapter$ViewHolder {

        LinearLayout addAttentionLinearLayout;
        TextView agreeBtn;
        ImageView attentionRoundImageView;
        TextView nameTextView;
        TextView refuseBtn;
        TextView requestTextView;
        TextView statueBtn;
        /**
         * Back-reference to the adapter that created this holder; assigned once in the constructor
         * and final afterwards.
         */
        final AttentionMeActivity$AttentionAdapter adapter;


        /**
         * The lookups happen here, so every field is set once the constructor returns.
         */
        public AttentionMeActivity$AttentionAdapter$ViewHolder(AttentionMeActivity$AttentionAdapter adapter, View view){
            this.adapter = adapter;
            addAttentionLinearLayout = (LinearLayout) view.findViewById(R.id.id_me_attentions_add_addlyt);
            agreeBtn = (TextView) view.findViewById(R.id.btn_att_result_agree);
            attentionRoundImageView = (ImageView) view.findViewById(R.id.roundimg_me_attentions);
            nameTextView = (TextView) view.findViewById(R.id.txt_me_attentions_me_name);
            refuseBtn = (TextView) view.findViewById(R.id.btn_me_attentions_refuse);
            requestTextView = (TextView) view.findViewById(R.id.txt_me_attentions_want);
            statueBtn = (TextView) view.findViewById(R.id.btn_me_attentions_status);
        }
    }
