/*
 * List item callbacks for click, key and selection, plus release, added to the crvod listener
 * interface it extends.
 */
package com.models.vod.interfaces;

import android.view.KeyEvent;
import android.view.View;

public interface OnRvItemListener extends com.models.crvod.interfaces.OnRvItemListener {
    void onItemClick(View v, int pos);
    void onItemKey(View v, int pos, KeyEvent event, int keyCode);
    void onItemSelected(View v, int pos);
    void release();
}
