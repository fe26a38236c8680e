package com.models.crvod.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.R;

/**
 * Adds spacing to the right and bottom of every keyboard key item. It uses one pair of dimensions
 * in full-keyboard mode and another pair in T9 mode.
 */
public class FullKeyItemDecoration extends RecyclerView.ItemDecoration {
    public int leftOffsetFull, bottomOffsetFull;//全键盘
    public int leftOffsetT9, bottomOffsetT9;//T9键盘
    /**
     * This defaults to false, so the T9 offsets apply until setFullMode(true) is called.
     */
    public boolean isFullMode;

    public FullKeyItemDecoration(Context ctx) {
        Resources res = ctx.getResources();
        leftOffsetFull = (int) res.getDimension(R.dimen.cr_vod_full_key_left_offset_full);
        bottomOffsetFull = (int) res.getDimension(R.dimen.cr_vod_full_key_bottom_offset_full);
        leftOffsetT9 = (int) res.getDimension(R.dimen.cr_vod_full_key_left_offset_t9);
        bottomOffsetT9 = (int) res.getDimension(R.dimen.cr_vod_full_key_bottom_offset_t9);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (isFullMode) {
            // The values named left offset are added to the right edge. The offsets add to
            // whatever super has already set.
            outRect.right += leftOffsetFull;
            outRect.bottom += bottomOffsetFull;
        } else {
            outRect.right += leftOffsetT9;
            outRect.bottom += bottomOffsetT9;
        }
    }

    /**
     * This only stores the flag. RecyclerView asks for offsets again on its next layout, so a mode
     * change shows up after the list is laid out again.
     */
    public void setFullMode(boolean isFullMode) {
        this.isFullMode = isFullMode;
    }
}
