/*
 * Gives every item in a RecyclerView the same right and bottom gap, whatever its position; both
 * sizes are read once from dimension resources in the constructor.
 */
package com.models.crvod.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.R;

/**
 * juji item ItemDecoration
 */
public class JuJiItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int rightOffset;
    public int bottomOffset;

    public JuJiItemDecoration(Context ctx, int spanCount) {
        this.spanCount = spanCount;

        Resources res = ctx.getResources();
        // getDimension converts the resource to pixels as a float, and the cast drops the
        // fraction, so 10.6px becomes 10.
        rightOffset = (int) res.getDimension(R.dimen.cr_vod_juji_item_right_offset);
        bottomOffset = (int) res.getDimension(R.dimen.cr_vod_juji_item_bottom_offset);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Each item gets the same offsets, so items in the last column and last row get the gap
        // too.
        outRect.right += rightOffset;
        outRect.bottom += bottomOffset;
    }
}
