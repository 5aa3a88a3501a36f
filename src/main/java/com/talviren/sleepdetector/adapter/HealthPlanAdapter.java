/*
 * Binds a list of HealthBean items to item_health rows, each showing a title with an icon on its
 * left and a suggestion text below. Each row's ViewHolder is kept in the view's tag, so the
 * findViewById lookups run only when a row is first inflated and recycled rows reuse the cached
 * references.
 */
package com.talviren.sleepdetector.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.HealthBean;

import java.util.List;

public class HealthPlanAdapter extends BaseAdapter {
    private Context context;
    private List<HealthBean> healthBeans;

    public HealthPlanAdapter(Context context, List<HealthBean> healthBeans) {
        this.context = context;
        this.healthBeans = healthBeans;
    }

    @Override
    public int getCount() {
        return healthBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return healthBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids move with the items whenever the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and its holder
        // attached; otherwise the holder cached in the tag is reused.
        if (view == null) {
            view = View.inflate(context, R.layout.item_health,null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvTitle.setText(healthBeans.get(position).getTitles());

        Resources res = context.getResources();
        // getIcons() is used as a drawable resource id, so it must name a drawable in this app's
        // resources.
        Drawable icon = res.getDrawable(healthBeans.get(position).getIcons());
        // setCompoundDrawables draws nothing sized unless the drawable has bounds, so the bounds
        // are set to the icon's own minimum size first.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        holder.tvTitle.setCompoundDrawables(icon, null, null, null);

        holder.tvMessage.setText(healthBeans.get(position).getSuggest());
        return view;
    }

    /**
     * 数据缓存
     */
    public class ViewHolder{
        public final TextView tvTitle, tvMessage;

        public ViewHolder(View convertView) {
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
        }
    }
}
