/*
 * Callback an adapter uses to report item clicks, selections and key events by item position.
 */
package com.interfaces.playback;

import android.view.KeyEvent;
import android.view.View;

public interface OnAdapterItemListener {
    void onItemClicked(View v, int position);
    void onItemSelected(View v, int position);
    void onItemKey(View v, int position, int keyCode, KeyEvent key);
}
