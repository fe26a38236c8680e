/*
 * Unlike the XBanner library, which pages its items in a swipeable ViewPager with indicator dots,
 * this stub stacks one ImageView per item and shows one by toggling visibility, with no swiping or
 * indicator.
 */
package com.stx.xhb.androidx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XBanner library (not served): a small working banner. It holds one ImageView
 * per item, has the adapter fill each one, shows one at a time and moves on every few seconds
 * between startAutoPlay and stopAutoPlay.
 */
public class XBanner extends FrameLayout {
    public static final long AUTO_PLAY_INTERVAL = 5000;

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public XBannerAdapter adapter;
    public List<?> data = new ArrayList<>();
    public int current;
    public final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 1) {
                show((current + 1) % getChildCount());
            }
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public XBanner(Context context) {
        super(context);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setBannerData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        removeAllViews();
        for (int i = 0; i < this.data.size(); i++) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (adapter != null) {
                adapter.loadBanner(this, this.data.get(i), view, i);
            }
        }
        show(0);
    }

    public void show(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == position ? VISIBLE : INVISIBLE);
        }
    }

    public void startAutoPlay() {
        stopAutoPlay();
        postDelayed(next, AUTO_PLAY_INTERVAL);
    }

    public void stopAutoPlay() {
        removeCallbacks(next);
    }
}
