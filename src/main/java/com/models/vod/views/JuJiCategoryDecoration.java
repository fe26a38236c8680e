/*
 * Adds one fixed right margin, read from resources in the constructor, after every item in a
 * RecyclerView.
 */
package com.models.vod.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.R;

public class JuJiCategoryDecoration extends RecyclerView.ItemDecoration {
    public int rightOffset;

    public JuJiCategoryDecoration(Context context) {
        super();
        Resources resources = context.getResources();
        this.rightOffset = (int) resources.getDimension(R.dimen.vod_juji_category_right_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The margin is the same for every position, including the last item.
        outRect.right += rightOffset;
    }
}
