/*
 * Builds a centred popup that lists languages in a RecyclerView. A tap on a row switches the app
 * language, recreates the host activity so the change takes effect, and then dismisses the popup.
 * Every dismissal goes through the dismiss listener to release(), which clears the window, adapter
 * and listener references. Because of that, each instance can be shown for one session only, and a
 * new LanguageWindow is needed to show the list again.
 */
package com.models.crvod.views;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.models.crvod.adapters.LanguageAdapter;
import com.models.crvod.base.BaseActivity;
import com.models.crvod.interfaces.MWindow;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.utils.EXUtils;
import com.renbevia.R;

public class LanguageWindow implements MWindow {
    public static final String TAG = "LanguageWindow";

    public Fragment fragment;
    public BaseActivity activity;

    public PopupWindow window;

    public RecyclerView rv;
    public LanguageAdapter adapter;
    public MRvItemListener mRvItemListener;

    /**
     * The fragment's activity must be a BaseActivity, because the cast would fail for any other
     * activity type.
     */
    public LanguageWindow(Fragment fragment) {
        if (fragment == null) {
            throw new IllegalArgumentException("fragment params not null for MainMenuWindow Object");
        }
        this.fragment = fragment;
        this.activity = (BaseActivity) fragment.getActivity();

        // The view is inflated without a parent, so the layout's root parameters are ignored; the
        // popup's size comes from the PopupWindow constructor below.
        View popupView = LayoutInflater.from(activity).inflate(R.layout.cr_vod_language_menu_layout, null);

        rv = popupView.findViewById(R.id.language_rv);
        rv.addItemDecoration(new LanguageItemDecoration(fragment.getContext()));
        rv.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new LanguageAdapter(this.fragment);
        rv.setAdapter(adapter);
        // The listener is kept in a field so that release() can cut its back-reference to this
        // window.
        adapter.addRvItemListener(mRvItemListener = new MRvItemListener(this));

        Resources res = activity.getResources();

        // The width is fixed by a dimension resource, and the height wraps the list so it grows
        // with the number of languages.
        window = new PopupWindow(popupView, (int) res.getDimension(R.dimen.cr_vod_main_language_window_width), ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置窗口是否获取焦点，获取焦点时，只响应窗口中的触摸、按键事件
        // set PopupWindow focusable, when focusable is true, this window will be clickable, otherwise, your hide key event will receive by above Activity
        window.setFocusable(true);

        window.setTouchable(true);

        // 解决点击外部或Back键Window不消失的问题
        // 设置点击Window外部隐藏Window的背景
        window.setBackgroundDrawable(new BitmapDrawable());

        // hide(), a tap outside and the Back key all end here. So release() runs on every way the
        // popup can close, not only on an explicit hide().
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Window消失方法回调
            @Override
            public void onDismiss() {
                release();
            }
        });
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
     * This clears window, so show() and hide() cannot be used on this instance afterwards.
     */
    @Override
    public void release() {
        activity = null;
        fragment = null;
        window = null;

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        if (mRvItemListener != null) {
            mRvItemListener.release();
            mRvItemListener = null;
        }
    }

    /**
     * A static class with an explicit host field, so the reference can be set to null in release()
     * instead of staying held as an implicit outer reference.
     */
    public static class MRvItemListener implements OnRvItemListener {
        public LanguageWindow hostCls;

        public MRvItemListener(LanguageWindow host) {
            hostCls = host;
        }

        @Override
        public void onItemSelected(View view, int position) {

        }

        @Override
        public void onItemClick(View view, int position) {
            // hostCls is null once release() has run, so late clicks do nothing.
            if (hostCls == null)
                return;

            // The adapter maps the row position to the tag of the language stored for that row.
            String lang = hostCls.adapter.getLanguageTag(position);
            // "sys" follows the system language
            EXUtils.switchLanguage(view.getContext(), lang.equals("sys") ? "" : lang);

            if (hostCls.activity != null) {
                hostCls.activity.setActRestarted(true);
                hostCls.activity.recreate(); // APP语言发生变化，设置Activity需要recreate以应用此变化
            }

            // This must stay last. hide() dismisses the window, which calls release(), which sets
            // hostCls to null, so any code after this line could not use hostCls.
            hostCls.hide();
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {

        }

        @Override
        public void release() {
            hostCls = null;
        }
    }
}
