/*
 * List adapter for incoming follow requests. It reads rows straight from the owning activity's
 * attentionList and keeps no copy, so whatever the activity puts in that list shows after
 * notifyDataSetChanged. getView reuses rows through the ViewHolder kept in each row's tag, fills
 * the avatar and name, then picks which buttons show from the request status. Agree and refuse
 * clicks call back into activity.handleAttention, which sends the decision and reloads the list.
 */
package com.talviren.sleepdetector.attention;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.UserAttentionDto;
import com.talviren.sleepdetector.httplib.net.MYBOOL;

import java.text.SimpleDateFormat;

class AttentionMeActivity$AttentionAdapter extends BaseAdapter {

        final AttentionMeActivity activity;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        AttentionMeActivity$AttentionAdapter(AttentionMeActivity activity) {
            this.activity = activity;
        }

        /**
         * Throws IndexOutOfBoundsException when position is outside the activity's list; since
         * getCount reads the same list, count and items match the list at the moment of each call.
         */
        public UserAttentionDto getAttention(int position) {
            return activity.attentionList.get(position);
        }

        @Override
        public int getCount() {
            return activity.attentionList.size();
        }

        @Override
        public Object getItem(int position) {
            return getAttention(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they shift when the list is reloaded.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            AttentionMeActivity$AttentionAdapter$ViewHolder viewHolder;
            // A recycled row already carries its holder as tag; a new row is inflated without a
            // parent and gets a fresh holder attached, so the cast above only ever sees tags set
            // here.
            if (convertView != null) {
                viewHolder = (AttentionMeActivity$AttentionAdapter$ViewHolder) convertView.getTag();

            } else {
                convertView = View.inflate(activity.getApplicationContext(), R.layout.item_me_attentions, null);
                viewHolder = new AttentionMeActivity$AttentionAdapter$ViewHolder(this, convertView);
                convertView.setTag(viewHolder);
            }

            UserAttentionDto attention = getAttention(position);

            if (!TextUtils.isEmpty(attention.getHeadImg())) {

                // The image is requested at 45 dp square, converted to pixels by the activity,
                // e.g. 90 by 90 on a screen of density 2.0.
                ImageSize targetSize = new ImageSize(activity.dpToPx(45), activity.dpToPx(45));

                ImageLoader.getInstance().displayImage(
                        attention.getHeadImg(),
                        viewHolder.attentionRoundImageView,
                        targetSize);

            } else {
                // This reset keeps a recycled row from showing the previous item's avatar.
                viewHolder.attentionRoundImageView.setImageResource(R.drawable.ic_user_avatar_default);
            }

            String nickName;
            // A remark wins over the nickname: remark "Mom" with nickname "mm88" displays "Mom";
            // only an empty remark falls back to the nickname.
            if (TextUtils.isEmpty(attention.getRemarks())) {
                nickName = attention.getNickName();

            } else {
                nickName = attention.getRemarks();
            }

            if (!TextUtils.isEmpty(nickName)) {
                viewHolder.nameTextView.setText(nickName);
            } else {
                // Clearing explicitly matters for recycled rows, which would otherwise keep the
                // name of their previous item.
                viewHolder.nameTextView.setText("");
            }

            viewHolder.addAttentionLinearLayout.setVisibility(View.VISIBLE);
            // getStatus() must not be null here. "1" shows the agreed label and "4" the refused
            // label, both in the tertiary color; "0" is pending and shows agree and refuse buttons
            // in the primary color; any other value leaves visibility and colors as the reused row
            // last had them.
            if (attention.getStatus().equals("1")) {
                viewHolder.agreeBtn.setVisibility(View.GONE);
                viewHolder.refuseBtn.setVisibility(View.GONE);
                viewHolder.statueBtn.setVisibility(View.VISIBLE);
                viewHolder.statueBtn.setText(activity.getResources().getString(R.string.attention_agree));
                viewHolder.nameTextView.setTextColor(activity.getResources().getColor(R.color.text_tertiary_color));
                viewHolder.requestTextView.setTextColor(activity.getResources().getColor(R.color.text_tertiary_color));
            } else if (attention.getStatus().equals("4")) {
                viewHolder.agreeBtn.setVisibility(View.GONE);
                viewHolder.refuseBtn.setVisibility(View.GONE);
                viewHolder.statueBtn.setVisibility(View.VISIBLE);
                viewHolder.statueBtn.setText(activity.getResources().getString(R.string.attention_refuse));
                viewHolder.nameTextView.setTextColor(activity.getResources().getColor(R.color.text_tertiary_color));
                viewHolder.requestTextView.setTextColor(activity.getResources().getColor(R.color.text_tertiary_color));
            } else if (attention.getStatus().equals("0")) {
                viewHolder.agreeBtn.setVisibility(View.VISIBLE);
                viewHolder.refuseBtn.setVisibility(View.VISIBLE);
                viewHolder.statueBtn.setVisibility(View.GONE);
                viewHolder.nameTextView.setTextColor(activity.getResources().getColor(R.color.text_primary_color));
                viewHolder.requestTextView.setTextColor(activity.getResources().getColor(R.color.text_primary_color));
                // The listeners are set again on every bind of a pending row, so a recycled row
                // always acts on the item it currently shows.
                final UserAttentionDto request = attention;
                viewHolder.agreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.handleAttention(request, MYBOOL.YES);
                    }
                });
                viewHolder.refuseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.handleAttention(request, MYBOOL.NO);
                    }
                });
            }

            return convertView;
        }
    }
