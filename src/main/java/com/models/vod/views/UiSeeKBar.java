/*
 * Draws a text label over the SeekBar track. Each setter stores its value and calls invalidate.
 * After the stock bar is drawn, onDraw centres the text at the curProgress share of the width
 * inside the padding.
 */
package com.models.vod.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The player's progress bar, 0 to 100, with the play time (setNumText) written above the point
 * of the current progress (setCurProgress).
 */
public class UiSeeKBar extends SeekBar {
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String numText = "";
    /**
     * Kept apart from the SeekBar's own progress and read only for the label position; it is not
     * clamped, so values outside 0 to 100 move the text past the track ends.
     */
    public int curProgress;

    public UiSeeKBar(Context context) {
        this(context, null);
    }

    public UiSeeKBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(18);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
        invalidate();
    }

    public void setNumText(String numText) {
        this.numText = numText;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: a width of 1000 with 20 px padding on each side leaves 960; curProgress 25
        // gives x = 20 + 960 * 25 / 100 = 260.
        float x = getPaddingLeft() + width * curProgress / 100f;
        // Using the 18 px text size as the baseline puts the label along the top edge of the view.
        canvas.drawText(numText, x, textPaint.getTextSize(), textPaint);
    }
}
