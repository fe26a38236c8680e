/*
 * Feeds a list one row per channel and reuses each row through the ViewHolder kept in its tag;
 * setCurName redraws the rows, so only the row whose name equals the current name shows its mark.
 */
package com.datas.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbevia.R;

import java.util.List;

/**
 * The channels of a kind, by name; the channel named by setCurName carries the playing mark.
 */
public class ChalAdapter extends BaseAdapter {
    public List<Chal> chals;
    public String curName;

    public ChalAdapter(List<Chal> chals) {
        this.chals = chals;
    }

    public void setCurName(String curName) {
        this.curName = curName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return chals == null ? 0 : chals.size();
    }

    @Override
    public Object getItem(int position) {
        return chals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated without being attached, because the list attaches it, and its
            // holder is built only once per new row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kind_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        String name = chals.get(position).getName();
        holder.firstTextV.setText(name);
        // INVISIBLE rather than GONE keeps the mark's space in every row; a null name or a null
        // curName never shows the mark.
        holder.firstImgV.setVisibility(name != null && name.equals(curName) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
