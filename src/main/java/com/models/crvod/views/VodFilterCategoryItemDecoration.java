/*
 * Adds a fixed gap to the right of every item in a RecyclerView. The gap's size is read once from
 * a dimension resource in the constructor.
 */
package com.models.crvod.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.R;

public class VodFilterCategoryItemDecoration extends RecyclerView.ItemDecoration {

    public int rightOffset;

    public VodFilterCategoryItemDecoration(Context context) {
        rightOffset = (int) context.getResources().getDimension(R.dimen.cr_vod_filter_category_item_right_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The base call zeroes the rect, so the right offset ends up equal to rightOffset.
        outRect.right += rightOffset;
    }
}
