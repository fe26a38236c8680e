package com.datas.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row of the live lists (kind_item): the mark of the playing channel and the name.
 */
public class ViewHolder {
    public ImageView firstImgV;
    public TextView firstTextV;

    public ViewHolder(View row) {
        // Looked up once per inflated row and kept as its tag, so a recycled row skips
        // findViewById.
        firstImgV = row.findViewById(com.renbevia.R.id.item_img_v);
        firstTextV = row.findViewById(com.renbevia.R.id.item_text_v);
    }
}
