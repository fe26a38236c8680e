/*
 * Contract for a window shown from a view, hidden and released.
 */
package com.models.crvod.interfaces;

import android.view.View;

public interface MWindow {
    void show(View oridinV);
    void hide();
    void release();
}
