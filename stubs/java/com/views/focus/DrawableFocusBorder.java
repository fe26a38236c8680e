package com.views.focus;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the focus-border library's drawable border (see FocusBorder): a view in the
 * container, with the border drawable as background, moved over the focused view.
 */
public class DrawableFocusBorder extends View implements FocusBorder {
    public final ViewGroup parent;

    DrawableFocusBorder(ViewGroup parent, int borderResId) {
        super(parent.getContext());
        this.parent = parent;
        setBackgroundResource(borderResId);
        setVisibility(INVISIBLE);
        parent.addView(this, new ViewGroup.LayoutParams(0, 0));
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onFocus(View focusView, Options options) {
        focusView.setScaleX(options.scaleX);
        focusView.setScaleY(options.scaleY);
        Rect rect = new Rect();
        focusView.getDrawingRect(rect);
        parent.offsetDescendantRectToMyCoords(focusView, rect);
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = rect.width();
        lp.height = rect.height();
        setLayoutParams(lp);
        setX(rect.left);
        setY(rect.top);
        bringToFront();
        setVisible(true);
    }
}
