package com.talviren.sleepdetector.module.changeaddress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talviren.sleepdetector.R;

import java.util.List;

/**
 * Rows of the city list; the first city of each letter shows the letter above its name.
 */
public class SortAdapter extends BaseAdapter {

	private List<CitySortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<CitySortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<CitySortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_changeaddress_sort, parent, false);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) view.findViewById(R.id.tv_changeaddress_catalog);
			holder.tvName = (TextView) view.findViewById(R.id.tv_changeaddress_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		CitySortModel model = list.get(position);
		String letter = letterOf(model);
		if (position == 0 || !letter.equals(letterOf(list.get(position - 1)))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(letter);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(model.getName());
		return view;
	}

	private static String letterOf(CitySortModel model) {
		return model.getSortLetters() == null ? "#" : model.getSortLetters();
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置，没有时返回-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (letterOf(list.get(i)).toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	private static class ViewHolder {
		TextView tvLetter;
		TextView tvName;
	}
}
