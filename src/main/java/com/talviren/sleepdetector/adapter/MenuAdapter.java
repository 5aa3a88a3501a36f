/*
 * Shows the name of each MenuBean.MenusEntity in an item_menu row and reports row clicks, by
 * adapter position, to an OnItemClickListener. The listener is copied into each holder when the
 * holder is created. setOnItemClickListener must therefore be called before the RecyclerView
 * creates its rows, or those rows keep a null listener and their clicks are ignored. Binding also
 * switches between two divider views, so the last row looks different from the rest.
 */
package com.talviren.sleepdetector.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.MenuBean;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.view.OnItemClickListener;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {
    private List<MenuBean.MenusEntity> enMenusEntities;

    public MenuAdapter(List<MenuBean.MenusEntity> enMenusEntities) {
        this.enMenusEntities = enMenusEntities;
    }

    @Override
    public int getItemCount() {
        return enMenusEntities.size();
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        holder.setData(enMenusEntities.get(position));
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false);
        // The holder takes whatever listener is set at this moment; a later setOnItemClickListener
        // call does not reach holders that already exist.
        MenuHolder holder = new MenuHolder(inflate, onItemClickListener);
        return holder;
    }

    public class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTextView;
        View lineView,viewLine;

        private OnItemClickListener onItemListener;

        public MenuHolder(View itemView, OnItemClickListener onItemListener) {
            super(itemView);
            tvTextView = (TextView) itemView.findViewById(R.id.tv_text);
            viewLine = itemView.findViewById(R.id.view_line);
            lineView = itemView.findViewById(R.id.line_view);
            this.onItemListener = onItemListener;
            // The whole row is the click target, so a tap anywhere in it goes to onClick.
            itemView.setOnClickListener(this);
        }

        public void setData(MenuBean.MenusEntity menusEntity) {
            tvTextView.setText(menusEntity.getName());
            // The last row hides view_line and shows line_view. Other rows show view_line and
            // hide line_view.
            if (getPosition() == enMenusEntities.size() - 1) {
                viewLine.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Every click is logged, whether or not a listener is set.
            Logger.e("HelpActivity", "onClick");
            if (onItemListener != null) {
                // The position is read at click time, so it reflects the holder's current place in
                // the list.
                onItemListener.onItemClick(v, getPosition());
            }

        }
    }

    /**
     * Stays null until set; with null, onClick only logs.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
