/*
 * Feeds the fragment's attentionList to the list view, one row per entry, reading the list through
 * the fragment on every call, so the fragment must call notifyDataSetChanged after each change to
 * it. getView reuses recycled rows through a holder stored in the row's tag. It then fills in the
 * avatar, display name, score and a shortened date, writing a dash or a default when a value is
 * missing.
 */
package com.talviren.sleepdetector.module.attention;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.UserAttentionDto;
import com.talviren.sleepdetector.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AttentionFragment$AttentionAdapter extends BaseAdapter {

    /**
     * Server dates are parsed with the four-digit-year pattern and shown with the two-digit,
     * slash-separated one; getView is where both formatters are used.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat shortDateFormat = new SimpleDateFormat("yy/MM/dd");
    final AttentionFragment fragment;

    public AttentionFragment$AttentionAdapter(AttentionFragment attentionFragment) {
        fragment = attentionFragment;
    }

    public UserAttentionDto getAttention(int position) {
        return (UserAttentionDto)fragment.attentionList.get(position);
    }

    @Override
    public int getCount() {
        return fragment.attentionList.size();
    }

    @Override
    public Object getItem(int position) {
        return getAttention(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so later rows get new ids when a row is removed.
        return (long)position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttentionFragment$AttentionAdapter$ViewHolder holder;
        // A new row is inflated against parent without attaching it, since the list view adds the
        // row itself; its holder is stored as the tag for later reuse.
        if(convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout
                    .attention_list_item, parent, false);
            holder = new AttentionFragment$AttentionAdapter$ViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (AttentionFragment$AttentionAdapter$ViewHolder)convertView.getTag();
        }

        // Keeping the avatar from taking focus or clicks leaves taps to the list row, whose item
        // click listener opens the day data.
        holder.mIconIv.setFocusable(false);
        holder.mIconIv.setFocusableInTouchMode(false);
        holder.mIconIv.setClickable(false);
        UserAttentionDto attention = getAttention(position);
        Logger.d("AttentionFragment", "headUrl:" + attention.getHeadImg());
        // Any value not starting with http gets the default avatar; setting it explicitly also
        // replaces a recycled row's previous picture.
        if(!TextUtils.isEmpty(attention.getHeadImg()) && attention.getHeadImg().startsWith("http")) {
            ImageLoader.getInstance().displayImage(attention.getHeadImg(), holder.mIconIv);
        } else {
            holder.mIconIv.setImageResource(R.drawable.default_avatar3);
        }

        // remarks take precedence over the nickname
        String nickName = TextUtils.isEmpty(attention.getRemarks())?attention.getNickName1():attention.getRemarks();
        if(TextUtils.isEmpty(nickName)) {
            holder.mNameTv.setText(fragment.getString(R.string.unknow_name));
        } else {
            holder.mNameTv.setText(nickName);
        }


        // The score cell and the date cell both depend on the date: with no date, both show a
        // dash.
        if(!TextUtils.isEmpty(attention.getDate())) {
            holder.mSleepTv.setText(attention.getScore());
        } else {
            holder.mSleepTv.setText("-");
        }

        if(TextUtils.isEmpty(attention.getDate())) {
            holder.mDateTv.setText("-");
        } else {
            try {
                Date date = dateFormat.parse(attention.getDate());
                holder.mDateTv.setText(shortDateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                // A date that does not match the four-digit pattern shows a dash instead of the
                // raw text.
                holder.mDateTv.setText("-");
            }
        }

        return convertView;
    }
}
