/*
 * Adds a right gap and a bottom gap to every movie item; the right gap is read from the movie
 * left-offset dimension. Both values are read once from dimension resources in the constructor.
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
 * movie item ItemDecoration
 */
public class MovieItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int leftOffset;
    public int bottomOffset;

    public MovieItemDecoration(Context ctx, int spanCount) {
        this.spanCount = spanCount;

        Resources res = ctx.getResources();
        // Both values are pixel sizes from getDimension, cut to int by the cast.
        leftOffset = (int) res.getDimension(R.dimen.cr_vod_main_movie_left_offset);
        bottomOffset = (int) res.getDimension(R.dimen.cr_vod_main_movie_bottom_offset);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        parent.getChildAdapterPosition(view);

        // Every item gets the same gap on the right, whatever its column, so the last column also
        // gets it.
        outRect.right += leftOffset;
        outRect.bottom += bottomOffset;
    }
}
