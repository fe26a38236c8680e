/*
 * A ListView that records whether it is in a measure pass: isOnMeasure turns true when onMeasure
 * starts and false again when onLayout starts, each before the superclass work runs.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自定义ListView
 */

public class MListView extends ListView
{
    public static final String TAG = "MTTV" + "/" + MListView.class.getSimpleName().toUpperCase();
    public boolean isOnMeasure = false;

    public MListView(Context context) {
        super(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared before calling super so that code run during layout sees false.
        isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        isOnMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
