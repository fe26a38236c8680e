package com.views.focus;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the TV focus-border library (not served), which the code also names under
 * com.models.vod.views.focus and com.models.crvod.views.focus: a border drawn over the focused
 * item of a list, which is scaled by the given options.
 */
public interface FocusBorder {
    void setVisible(boolean visible);

    void onFocus(View focusView, Options options);

    class Options {
        public final float scaleX;
        public final float scaleY;

        Options(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }
    }

    class OptionsFactory {
        public static Options get(float scaleX, float scaleY) {
            return new Options(scaleX, scaleY);
        }
    }

    class Builder {
        int borderResId;

        public Builder asDrawable() {
            return this;
        }

        public Builder borderResId(int resId) {
            borderResId = resId;
            return this;
        }

        /** The border lives in the given container, over the items it holds. */
        public FocusBorder build(ViewGroup parent) {
            return new DrawableFocusBorder(parent, borderResId);
        }
    }
}
