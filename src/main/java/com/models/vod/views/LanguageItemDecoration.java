/*
 * Puts a fixed bottom gap, read once from resources, under every item of the language list.
 */
package com.models.vod.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.R;

public class LanguageItemDecoration extends RecyclerView.ItemDecoration {
    public int bottomOffset;

    public LanguageItemDecoration(Context context) {
        super();
        context.getResources();
        this.bottomOffset = (int) context.getResources().getDimension(R.dimen.vod_language_item_bottom_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom grows, so items stack with equal vertical spacing and no side margins.
        outRect.bottom += bottomOffset;
    }
}
