/*
 * Adds a fixed gap to the right and bottom of every item in a RecyclerView, with both sizes read
 * once from dimension resources at construction.
 */
package com.models.vod.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.R;

public class MovieItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount, leftOffset, bottomOffset;

    public MovieItemDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
        Resources res = context.getResources();
        // The pixel values are truncated to int; the one named leftOffset is applied to the right
        // edge below.
        leftOffset = (int) res.getDimension(R.dimen.vod_main_movie_left_offset);
        bottomOffset = (int) res.getDimension(R.dimen.vod_main_movie_bottom_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        parent.getChildAdapterPosition(view);
        // The gaps are added to whatever the superclass set, so with leftOffset 12 px each item
        // gets 12 px on its right, including items in the last column.
        outRect.right += leftOffset;
        outRect.bottom += bottomOffset;
    }
}
