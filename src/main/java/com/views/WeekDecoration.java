/*
 * Adds right-hand spacing after every week item except the last. With seven items, positions 0 to
 * 5 get rOffset and position 6 gets none.
 */
package com.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.R;
import com.utils.AppMain;

/**
 * 星期选择框的条目间距
 */

public class WeekDecoration extends RecyclerView.ItemDecoration {
    /**
     * Read once per instance, and the float dimension is truncated to whole pixels.
     */
    public int rOffset = (int) AppMain.res().getDimension(R.dimen.week_decoration_r_offset);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int itemCount = parent.getAdapter().getItemCount();
        final int pos = parent.getChildAdapterPosition(view);
        // 除最后一项外，每项右侧增加间距
        if (pos != itemCount - 1) outRect.right += rOffset;
    }
}
