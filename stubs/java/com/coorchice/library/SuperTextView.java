package com.coorchice.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the SuperTextView library (not served): a TextView that can draw a drawable over
 * its centre (setDrawable, shown while setShowState(true)) and a second marker in its top-right
 * corner (shown while setShowState2(true)), its own solid focus marker; with no drawable set,
 * the first state shows as a green marker in that corner instead.
 */
public class SuperTextView extends TextView {
    public Drawable drawable;
    public boolean showState;
    public boolean showState2;

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SuperTextView setDrawable(int resId) {
        drawable = getContext().getDrawable(resId);
        invalidate();
        return this;
    }

    public SuperTextView setShowState(boolean showState) {
        this.showState = showState;
        invalidate();
        return this;
    }

    public SuperTextView setShowState2(boolean showState2) {
        this.showState2 = showState2;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showState && drawable != null) {
            int w = Math.min(getWidth(), drawable.getIntrinsicWidth()), h = Math.min(getHeight(), drawable.getIntrinsicHeight());
            int l = (getWidth() - w) / 2, t = (getHeight() - h) / 2;
            drawable.setBounds(l, t, l + w, t + h);
            drawable.draw(canvas);
        } else if (showState) {
            getPaint().setColor(0xFF2EB82E);
            canvas.drawCircle(getWidth() - 8, 8, 6, getPaint());
        }
        // Here state 2 draws a blue dot in the same corner; in the library it shows the second
        // drawable (setDrawable2).
        if (showState2) {
            getPaint().setColor(0xFF1478FB);
            canvas.drawCircle(getWidth() - 8, 8, 6, getPaint());
        }
    }
}
