/*
 * Callbacks for item click, selection and key events, each given the view and position, plus
 * release.
 */
package com.models.crvod.interfaces;

import android.view.KeyEvent;
import android.view.View;

public interface OnRvItemListener {
    void onItemClick(View view, int pos);
    void onItemSelected(View view, int pos);
    void onItemKey(View view, int pos, KeyEvent event, int keyCode);
    void release();
}
