/*
 * Backs a horizontal list of album entries, inflating one row layout per item and reusing recycled
 * rows through a holder stored in the view tag. One selected position, changed through
 * updateListView, dims its picture and shows a GIF marker, while every other row shows its picture
 * at full opacity and hides the marker. The last entry in the list is always drawn with its title,
 * picture and marker invisible, so it appears as empty space.
 */
package com.talviren.sleepdetector.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.bean.AlbumBean;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class HorizontalListViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<AlbumBean> friendList = new ArrayList<>();
    /**
     * Starts at 0, so the first entry is selected until updateListView is called.
     */
    private int mIndex = 0;//选中项位置
    public HorizontalListViewAdapter(Context context, List<AlbumBean> list){
        this.mContext = context;
        this.friendList = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return friendList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position,View convertView,ViewGroup parent){
        ViewHolder holder = null;
        if (convertView==null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.horizontal_albumlist_item,null);
            holder.mImage = (ImageView)convertView.findViewById(R.id.iv_albumitem_pic);
            holder.mTitle = (TextView)convertView.findViewById(R.id.iv_albumitem_title);
            holder.mImageAct = (GifImageView) convertView.findViewById(R.id.iv_albumitem_icon);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Recycled rows keep their earlier state, so both branches set visibility explicitly; a
        // row hidden as the last entry would otherwise stay hidden when reused for another
        // position.
        if (position==(friendList.size()-1)){
            holder.mTitle.setVisibility(View.INVISIBLE);
            holder.mImage.setVisibility(View.INVISIBLE);
            holder.mImageAct.setVisibility(View.INVISIBLE);
        }else {
            if (position==mIndex){
                holder.mImageAct.setVisibility(View.VISIBLE);
                // The selected row's picture drops to 30 percent opacity beneath the visible
                // marker.
                holder.mImage.setAlpha((float)0.3);
            }else {
                holder.mImageAct.setVisibility(View.INVISIBLE);
                holder.mImage.setAlpha((float)1);
            }
            AlbumBean albumBean = friendList.get(position);
            holder.mTitle.setText(""+albumBean.getTitle());
           holder.mImage.setImageResource(albumBean.getPic_Url());
            holder.mTitle.setVisibility(View.VISIBLE);
            holder.mImage.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    /**
     * Stores the new selection and rebinds all visible rows; with five entries, index 4 selects
     * the blank last row, so no marker is shown.
     */
    public void updateListView(int index){
        this.mIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Caches the three child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private static class ViewHolder{
        private ImageView mImage;
        private TextView mTitle;
        private GifImageView mImageAct;
    }


}
