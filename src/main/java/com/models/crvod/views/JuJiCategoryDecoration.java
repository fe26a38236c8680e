/*
 * Adds a fixed gap on the right side of every item in a RecyclerView; the gap is read once from a
 * dimension resource when the decoration is built.
 */
package com.models.crvod.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.R;

/**
 * juji category ItemDecoration
 */
public class JuJiCategoryDecoration extends RecyclerView.ItemDecoration {
    /**
     * Gap in pixels; getDimension returns a float that is cut to an int, so 12.7px becomes 12.
     */
    public int rightOffset;

    public JuJiCategoryDecoration(Context ctx) {
        rightOffset = (int) ctx.getResources().getDimension(R.dimen.cr_vod_juji_category_right_offset);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Adding to the edge, rather than assigning it, keeps any offset the superclass has
        // already set.
        outRect.right += rightOffset;
    }
}
