/*
 * Gives each item a fixed right and bottom gap read from resources, the same for every position.
 */
package com.models.vod.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.R;

public class JuJiItemDecoration extends RecyclerView.ItemDecoration {
    public int rightOffset, bottomOffset;
    public int spanCount;

    public JuJiItemDecoration(Context context, int spanCount) {
        super();
        Resources res = context.getResources();

        this.spanCount = spanCount;
        this.rightOffset = (int)res.getDimension(R.dimen.vod_juji_item_right_offset);
        this.bottomOffset = (int)res.getDimension(R.dimen.vod_juji_item_bottom_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Added on top of the base offsets, so neighbouring items are rightOffset apart
        // horizontally and bottomOffset apart vertically.
        outRect.right += rightOffset;
        outRect.bottom += bottomOffset;
    }
}
