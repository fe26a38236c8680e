/*
 * Adds spacing to the right and bottom of every item, choosing between two pairs of dimensions by
 * isFullMode.
 */
package com.models.vod.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.R;

public class FullKeyItemDecoration extends RecyclerView.ItemDecoration {
    public int leftOffsetFull, bottomOffsetFull, leftOffsetT9, bottomOffsetT9;
    public boolean isFullMode;

    public FullKeyItemDecoration(Context context) {
        super();
        Resources res = context.getResources();

        leftOffsetFull = (int)res.getDimension(R.dimen.vod_full_key_left_offset_full);
        bottomOffsetFull = (int)res.getDimension(R.dimen.vod_full_key_bottom_offset_full);

        leftOffsetT9 = (int)res.getDimension(R.dimen.vod_full_key_left_offset_t9);
        bottomOffsetT9 = (int)res.getDimension(R.dimen.vod_full_key_bottom_offset_t9);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The values are added to whatever the base call left in outRect, and the left-named
        // dimensions go on the right edge.
        if(isFullMode) {
            outRect.right += leftOffsetFull;
            outRect.bottom += bottomOffsetFull;
        } else {
            outRect.right += leftOffsetT9;
            outRect.bottom += bottomOffsetT9;
        }
    }

    /**
     * Only stores the flag; the offsets change when the RecyclerView next asks for item offsets,
     * for example after invalidateItemDecorations.
     */
    public void setFullMode(boolean fullMode) {
        isFullMode = fullMode;
    }
}
