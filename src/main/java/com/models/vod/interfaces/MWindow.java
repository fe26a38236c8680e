/*
 * A window-style component that is shown against a host view, hidden, and released.
 */
package com.models.vod.interfaces;

import android.view.View;

public interface MWindow {
    void show(View host);

    void hide();

    void release();
}
