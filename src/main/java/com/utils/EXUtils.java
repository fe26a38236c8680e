/*
 * Focus helpers that switch a view's keyboard and touch focusability on or off and can also
 * request focus.
 */
package com.utils;

import android.view.View;

import com.rendara.utils.Utils;

public class EXUtils extends Utils {

    public static void noFocus(View view) {
        if (view == null) return;
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
    }
    /**
     * Unlike focusV, this expects a non-null view.
     */
    public static void onFocus(View view, boolean isFocus) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        if (isFocus) view.requestFocus();
    }
    public static void focusV(View view, boolean isFo) {
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            if (isFo) {
                view.requestFocus();
            }
        }
    }
    public static void noFocusV(View view) {
        if (view != null) {
            // Clears any running animation and the current focus before making the view
            // unfocusable, which noFocus does not do.
            view.clearAnimation();
            view.clearFocus();
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
        }
    }
}
