/*
 * Shows a centered, fixed-width popup listing languages. Clicking one switches the app language
 * through EXUtils, recreates the hosting activity and closes the popup. Any dismissal runs
 * release, which drops the activity, fragment, window, adapter and listener, so an instance shows
 * only once and a new one is needed each time.
 */
package com.models.vod.views;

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

import com.models.vod.adapters.LanguageAdapter;
import com.models.crvod.base.BaseActivity;
import com.models.vod.interfaces.MWindow;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

public class LanguageWindow implements MWindow {
    public static final String TAG = "LanguageWindow";

    public PopupWindow window;
    /**
     * Taken from the fragment and cast, so the fragment must belong to a BaseActivity.
     */
    public BaseActivity activity;
    public Fragment fragment;
    public RecyclerView rv;
    public LanguageAdapter adapter;
    public MRvItemListener mRvItemListener;

    public LanguageWindow(Fragment obj) {
        if(obj == null) {
            new IllegalArgumentException("fragment params not null for MainMenuWindow Object");
        }

        this.fragment = obj;
        LayoutInflater inflater = LayoutInflater.from((activity = (BaseActivity) obj.getActivity()));
        View root = inflater.inflate(R.layout.vod_language_menu_layout, null);

        rv = (RecyclerView) root.findViewById(R.id.language_rv);
        rv.addItemDecoration(new LanguageItemDecoration(this.fragment.getContext()));
        rv.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new LanguageAdapter(this.fragment);
        rv.setAdapter(adapter);

        // The listener holds this window until release clears it.
        adapter.addRvItemListener(this.mRvItemListener = new MRvItemListener(this));

        Resources res = activity.getResources();
        window = new PopupWindow(root,
                (int)res.getDimension(R.dimen.vod_main_language_window_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setFocusable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        // Every dismissal, including the one hide causes, tears the window down through release.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                release();
            }
        });
    }

    @Override
    public void show(View anchor) {
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void hide() {
        window.dismiss();
    }

    /**
     * Releasing the listener clears its hostCls, so any later click returns early.
     */
    @Override
    public void release() {
        activity = null;
        fragment = null;
        window = null;
        if(this.adapter != null) {
            adapter.release();
            adapter = null;
        }

        if(this.mRvItemListener != null) {
            mRvItemListener.release();
            mRvItemListener = null;
        }
    }

    public static class MRvItemListener implements OnRvItemListener {
        public LanguageWindow hostCls;

        public MRvItemListener(LanguageWindow hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemSelected(View itemV, int position) {
        }

        @Override
        public void onItemKey(View itemV, int position, KeyEvent event, int keyCode) {
        }

        @Override
        public void onItemClick(View itemV, int position) {
            if(this.hostCls == null) return;

            // The tag "sys" becomes an empty string before switching, and any other tag is passed
            // on as it is.
            String tag = this.hostCls.adapter.getLanguageTag(position);
            EXUtils.switchLanguage(itemV.getContext(), tag.equals("sys") ? "" : tag);
            // setActRestarted is called before recreate so the flag is already set when recreation
            // starts; with no activity, only the language switch and the hide happen.
            if(this.hostCls.activity != null) {
                hostCls.activity.setActRestarted(true);
                hostCls.activity.recreate();
            }
            // Hiding comes last: the dismiss runs release, which clears hostCls for this listener.
            this.hostCls.hide();
        }

        @Override
        public void release() {
            this.hostCls = null;
        }
    }
}
