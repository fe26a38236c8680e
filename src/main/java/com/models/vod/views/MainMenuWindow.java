/*
 * Shows a centered popup menu of four buttons over a fragment and routes each press through one
 * shared click listener. Search and favourites/history replace the activity's current fragment.
 * Filter and language ask the host fragment to open its own windows, but only when it is a
 * MainFragment. Every press then dismisses the popup. release() drops the activity and fragment
 * and clears the listener's back-reference, so any later click is ignored.
 */
package com.models.vod.views;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.models.crvod.base.BaseActivity;
import com.models.vod.fragments.FavHistoryFragment;
import com.models.vod.fragments.MainFragment;
import com.models.vod.fragments.VodSearchFragment;
import com.models.vod.interfaces.MWindow;
import com.renbevia.R;

/**
 * @Class MainMenuWindow 主界面菜单按键
 */
public class MainMenuWindow implements MWindow {
    public static final String TAG = "MainMenuWindow";
    public PopupWindow window;
    public Button searchV, filterV, favHistoryV, languageV;
    public MOnClickListener mOnClickListener;
    public Fragment fragment;
    public BaseActivity activity;

    /**
     * The fragment must already be attached. Its activity is cast to BaseActivity and used for
     * inflating the layout and reading resources, so a detached fragment leaves activity null.
     */
    public MainMenuWindow(Fragment fm) {
        if (fm == null) new IllegalArgumentException("fragment params not null for MainMenuWindow Object");
        fragment = fm;
        activity = (BaseActivity) fragment.getActivity();

        View rootV = LayoutInflater.from(activity).inflate(R.layout.vod_main_menu_layout, null);
        searchV = rootV.findViewById(R.id.main_menu_search);
        filterV = rootV.findViewById(R.id.main_menu_filter);
        favHistoryV = rootV.findViewById(R.id.main_menu_fav_history);
        languageV = rootV.findViewById(R.id.main_menu_language);

        // One listener instance is stored in the field and shared by all four buttons, so a single
        // release() call disconnects every button at once.
        searchV.setOnClickListener(mOnClickListener = new MOnClickListener(this));
        filterV.setOnClickListener(mOnClickListener);
        favHistoryV.setOnClickListener(mOnClickListener);
        languageV.setOnClickListener(mOnClickListener);

        Resources res = activity.getResources();
        float width = res.getDimension(R.dimen.vod_main_menu_window_width);
        // The width comes from a dimension resource truncated to whole pixels, and the height
        // wraps the inflated content.
        window = new PopupWindow(rootV, (int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Making the popup focusable lets D-pad and Back key events reach the menu buttons instead
        // of the view underneath.
        window.setFocusable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void show(View view) {
        // The popup is centered in the window that holds the anchor view, with zero offsets; the
        // anchor itself only identifies that window.
        window.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void hide() {
        window.dismiss();
    }

    @Override
    public void release() {
        // The popup is not dismissed here, so call hide() before release() if it may still be
        // showing.
        activity = null;
        fragment = null;
        if (null != mOnClickListener) {
            mOnClickListener.release();
            mOnClickListener = null;
        }
    }

    /**
     * Holds the host through a field that release() can null, so button callbacks stop touching
     * the menu after teardown.
     */
    public static class MOnClickListener implements View.OnClickListener{
        public MainMenuWindow hostCls;
        public MOnClickListener(MainMenuWindow cls) {
            hostCls = cls;
        }
        @Override
        public void onClick(View v) {
            if (null == hostCls) return;
            switch (v.getId()) {
                case R.id.main_menu_search:
                    hostCls.activity.changeFragment(new VodSearchFragment());
                    break;
                case R.id.main_menu_filter:
                    // When the host fragment is not a MainFragment, the filter and language
                    // buttons only close the menu.
                    if (hostCls.fragment instanceof MainFragment) ((MainFragment)hostCls.fragment).showFilterWindow();
                    break;
                case R.id.main_menu_language:
                    if (hostCls.fragment instanceof MainFragment) ((MainFragment)hostCls.fragment).showLanguageWindow();
                    break;
                case R.id.main_menu_fav_history:
                    hostCls.activity.changeFragment(new FavHistoryFragment());
                    break;
            }
            // Runs after every branch, including ids that match no case, so any click closes the
            // menu.
            hostCls.hide();
        }

        public void release() {
            hostCls = null;
        }
    }
}
