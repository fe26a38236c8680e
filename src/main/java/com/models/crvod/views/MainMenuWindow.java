/*
 * Shows a centred popup menu with four buttons that share one click listener. The listener picks
 * the action by view id: search and favourites/history replace the current fragment through the
 * activity, while filter and language call back into the host when it is a MainFragment. After any
 * click the menu hides itself. No dismiss listener is set, so the owner must call release(), and
 * because the window is kept, the same instance can be shown again until then.
 */
package com.models.crvod.views;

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
import com.models.crvod.fragments.FavHistoryFragment;
import com.models.crvod.fragments.MainFragment;
import com.models.crvod.fragments.VodSearchFragment;
import com.models.crvod.interfaces.MWindow;
import com.renbevia.R;

public class MainMenuWindow implements MWindow {
    public static final String TAG = "MainMenuWindow";

    public Fragment fragment;
    public BaseActivity activity;

    public PopupWindow window;

    public Button searchV;
    public Button filterV;
    public Button favHistoryV;
    public Button languageV;

    public MOnClickListener mOnClickListener;

    /**
     * The fragment's activity must be a BaseActivity, because of the cast below.
     */
    public MainMenuWindow(Fragment fragment) {
        if (fragment == null) {
            throw new IllegalArgumentException("fragment params not null for MainMenuWindow Object");
        }
        this.fragment = fragment;
        this.activity = (BaseActivity) fragment.getActivity();
        View popupView = LayoutInflater.from(activity).inflate(R.layout.cr_vod_main_menu_layout, null);

        searchV = popupView.findViewById(R.id.main_menu_search);
        filterV = popupView.findViewById(R.id.main_menu_filter);
        favHistoryV = popupView.findViewById(R.id.main_menu_fav_history);
        languageV = popupView.findViewById(R.id.main_menu_language);

        // One listener instance serves all four buttons and tells them apart in onClick by view
        // id.
        mOnClickListener = new MOnClickListener(this);

        searchV.setOnClickListener(mOnClickListener);
        filterV.setOnClickListener(mOnClickListener);
        favHistoryV.setOnClickListener(mOnClickListener);
        languageV.setOnClickListener(mOnClickListener);
        Resources res = activity.getResources();

        // The width is fixed by a dimension resource, and the height wraps the buttons.
        window = new PopupWindow(popupView, (int) res.getDimension(R.dimen.cr_vod_main_menu_window_width), ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置窗口是否获取焦点，获取焦点时，只响应窗口中的触摸、按键事件
        // set PopupWindow focusable, when focusable is true, this window will be clickable, otherwise, your hide key event will receive by above Activity
        window.setFocusable(true);

        window.setTouchable(true);

        // 解决点击外部或Back键Window不消失的问题
        // 设置点击Window外部隐藏Window的背景
        window.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void show(View parentView) {
        // show at center of parentView
        window.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void hide() {
        window.dismiss();
    }

    /**
     * The window is kept, but the listener loses its host, so once release() has run, clicks
     * neither act nor close the menu.
     */
    @Override
    public void release() {
        activity = null;
        fragment = null;

        if (mOnClickListener != null) {
            mOnClickListener.release();
            mOnClickListener = null;
        }
    }

    /***************************************** click listener ************************************/
    // click listener for the menu buttons
    public static class MOnClickListener implements View.OnClickListener {
        public MainMenuWindow hostCls;

        public MOnClickListener(MainMenuWindow cls) {
            hostCls = cls;
        }

        @Override
        public void onClick(View v) {
            // Returns before hide(), so after release() the menu stays open when clicked.
            if (hostCls == null)
                return;

            switch (v.getId()) {
                case R.id.main_menu_search:
                    // Each click creates a new fragment instance, which is passed to the activity.
                    hostCls.activity.changeFragment(new VodSearchFragment());
                    break;
                case R.id.main_menu_filter:
                    // The filter and language actions run only when the host is a MainFragment;
                    // from any other fragment the click just closes the menu.
                    if (hostCls.fragment instanceof MainFragment) {
                        ((MainFragment) hostCls.fragment).showFilterWindow();
                    }
                    break;
                case R.id.main_menu_fav_history:
                    hostCls.activity.changeFragment(new FavHistoryFragment());
                    break;
                case R.id.main_menu_language:
                    if (hostCls.fragment instanceof MainFragment) {
                        ((MainFragment) hostCls.fragment).showLanguageWindow();
                    }
                    break;
            }
            // Runs for every id, even one with no matching case, so any button press closes the
            // menu after its action, for example after the language popup has been opened.
            hostCls.hide();
        }

        public void release() {
            hostCls = null;
        }
    }
}
