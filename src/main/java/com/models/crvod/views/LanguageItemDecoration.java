/*
 * Adds a fixed bottom gap under every row of the language list; the gap is read once from a
 * dimension resource.
 */
package com.models.crvod.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.R;

/**
 * language ItemDecoration
 */
public class LanguageItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Gap in pixels, cut from the float that getDimension returns.
     */
    public int bottomOffset;

    public LanguageItemDecoration(Context ctx) {
        bottomOffset = (int) ctx.getResources().getDimension(R.dimen.cr_vod_language_item_bottom_offset);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The gap is added to any bottom offset the superclass set, so the last row also gets it.
        outRect.bottom += bottomOffset;
    }
}
