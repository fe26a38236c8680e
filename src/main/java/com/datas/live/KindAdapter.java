/*
 * Feeds a list one row per category, showing trueName, and reuses each row's ViewHolder; setDatas
 * swaps the whole list and redraws.
 */
package com.datas.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of the live list, by their shown name.
 */
public class KindAdapter extends BaseAdapter {
    public List<Kind> kinds = new ArrayList<>();

    public void setDatas(List<Kind> kinds) {
        // A null list becomes an empty one, so getCount needs no null check.
        this.kinds = kinds == null ? new ArrayList<>() : kinds;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return kinds.size();
    }

    @Override
    public Object getItem(int position) {
        return kinds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kind_item, parent, false);
            // This uses the same row layout as the channel list, and only its text is set here, so
            // the mark image stays as inflated.
            convertView.setTag(new ViewHolder(convertView));
        }
        ((ViewHolder) convertView.getTag()).firstTextV.setText(kinds.get(position).getTrueName());
        return convertView;
    }
}
