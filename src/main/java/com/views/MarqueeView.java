package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One line of text that scrolls from right to left and starts again when it has left the view.
 * setTextSpeed gives the pixels moved per frame (FRAME_MS); stopRoll and continueRoll pause and resume it.
 */
public class MarqueeView extends View {
    public static final long FRAME_MS = 16;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String content = "";
    public float textSpeed = 1f;
    public float offsetX;
    public boolean rolling;

    public final Runnable roll = new Runnable() {
        @Override
        public void run() {
            offsetX -= textSpeed;
            // Restarts at the right edge once the whole text has gone past the left; empty content
            // measures 0 and restarts as soon as offsetX drops below 0.
            if (offsetX < -paint.measureText(content)) offsetX = getWidth();
            invalidate();
            if (rolling) postDelayed(this, FRAME_MS);
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
    }

    /** Shows the text from the right edge and starts scrolling it. */
    public void setContent(String content) {
        this.content = content == null ? "" : content;
        offsetX = getWidth();
        continueRoll();
    }

    public void setTextSize(float px) {
        paint.setTextSize(px);
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextSpeed(float speed) {
        textSpeed = speed;
    }

    public void stopRoll() {
        rolling = false;
        removeCallbacks(roll);
    }

    public void continueRoll() {
        // Only one chain of posts runs at a time; a second would double the speed.
        if (rolling) return;
        rolling = true;
        postDelayed(roll, FRAME_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Baseline that centres the glyph box vertically: ascent is negative, so with height 40,
        // ascent -22 and descent 6 the text sits at y 28.
        canvas.drawText(content, offsetX, (getHeight() - fm.ascent - fm.descent) / 2, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRoll();
        super.onDetachedFromWindow();
    }
}
