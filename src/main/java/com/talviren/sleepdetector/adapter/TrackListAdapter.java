/*
 * Fills item_albuminfo_layout rows from a TrackBean list with the track name, author, total time
 * and a 1-based number. The row whose position equals selectIndex shows the play icon where its
 * number would be. updataView moves that mark and redraws the list.
 */
package com.talviren.sleepdetector.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.bean.TrackBean;

import java.util.List;

public class TrackListAdapter extends BaseAdapter {
	private Context context;
	private List<TrackBean> tracklist;
	/**
	 * Compared with the row position in getView; the constructor's value replaces this 0.
	 */
	private int selectIndex=0;//当前选择项
	public TrackListAdapter(Context context, List<TrackBean> tracklist,int selectIndex) {
		this.context=context;
		this.tracklist=tracklist;
        this.selectIndex=selectIndex;
	}

	@Override
	public int getCount() {
		return tracklist.size();
	}

	@Override
	public Object getItem(int position) {
		return tracklist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.item_albuminfo_layout,null);
			holder = new ViewHolder();
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The views are looked up again on every bind, even for a recycled row, so the holder only
		// carries the references for this call.
		holder.tvTitle=(TextView) view.findViewById(R.id.tv_item_albuminfo_name);
		holder.tvName=(TextView) view.findViewById(R.id.tv_item_albuminfo_auther);
		holder.tvTime=(TextView) view.findViewById(R.id.tv_item_albuminfo_time);
		holder.tvIndex=(TextView) view.findViewById(R.id.tv_item_albuminfo_index);
		holder.ivPlay=(ImageView) view.findViewById(R.id.iv_item_albuminfo_play);
		holder.tvTitle.setText(tracklist.get(position).getTrackname());
		holder.tvName.setText(tracklist.get(position).getTrackauther());
		holder.tvTime.setText(tracklist.get(position).getTracktotaltime());
		// The number is the position plus one, so position 0 shows "1"; concatenating with ""
		// turns it into text.
		holder.tvIndex.setText((position+1)+"");
		if(selectIndex==position){
			holder.ivPlay.setVisibility(View.VISIBLE);
			// INVISIBLE, not GONE, keeps the hidden view's space, so the icon and the number take
			// the same place and the row does not shift.
			holder.tvIndex.setVisibility(View.INVISIBLE);
		}else{
			holder.ivPlay.setVisibility(View.INVISIBLE);
			holder.tvIndex.setVisibility(View.VISIBLE);
		}
		return view;
	}
    public void updataView(int index){
		// notifyDataSetChanged makes the list call getView again, so the old row loses the icon
		// and the new one gains it.
		selectIndex=index;
		notifyDataSetChanged();
	}
	/**
	 * 数据缓存
	 */
	public class ViewHolder{
		public TextView tvTitle;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvIndex;
		public ImageView ivPlay;
	}

}
