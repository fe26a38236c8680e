/*
 * Shows a centered, focusable popup listing languages and applies the chosen one to the app.
 * LangAdapter supplies the RecyclerView rows, and MRvItemListener maps a clicked position to a tag
 * from the lang_tag array, switches the language and the translation setting, releases the window
 * and recreates the activity. release tears down the popup, the adapter and the listener, and it
 * also runs when the popup is dismissed.
 */
package com.views.dialogs;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.models.vod.adapters.LangAdapter;
import com.models.vod.interfaces.MWindow;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.models.vod.views.LanguageItemDecoration;
import com.renbevia.BaseActivity;
import com.renbevia.R;
import com.utils.AppMain;

public class LangWindow implements MWindow {

    public static final String TAG = "LangWindow";

    public PopupWindow window;
    public RecyclerView rv;
    public BaseActivity activity;

    /**
     * Static, so it reaches the window only through hostCls, which release sets to null; a click
     * that arrives after that is ignored.
     */
    public static class MRvItemListener implements OnRvItemListener {

        public LangWindow hostCls;

        public MRvItemListener(LangWindow hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (hostCls == null) {
                return;
            }

            // position indexes the lang_tag array, so the adapter's rows must follow that array's
            // order.
            final String tag = hostCls.languageTagArr[position];
            // Tags containing "CN" turn translation off; every other tag, including "sys", turns
            // it on.
            if (tag.contains("CN")) {
                AppMain.setTranslateOpen(false);
            } else {
                AppMain.setTranslateOpen(true);
            }

            // The "sys" tag is passed as an empty string; any other tag is passed unchanged.
            EXUtils.switchLanguage(view.getContext(), (tag.equals("sys") ? "" : tag));

            // The activity is read before release, which clears hostCls.activity; the window is
            // then torn down and the activity is marked and recreated so the new language is
            // applied.
            final BaseActivity activity = hostCls.activity;
            hostCls.release();

            if (activity != null) {
                activity.setActRestarted(true);
                activity.recreate();
            }
        }

        @Override
        public void onItemSelected(View view, int position) {

        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int eventType) {

        }

        @Override
        public void release() {
            hostCls = null;
        }
    }


    public LangAdapter adapter;

    public String[] languageTagArr;

    public MRvItemListener mRvItemListener;

    public LangWindow(BaseActivity activity) {
        if (activity == null) {
            new IllegalArgumentException("activity params not null for LangWindow Object");
        }
        this.activity = activity;

        View contentView = LayoutInflater.from(activity).inflate(R.layout.resolution_menu_layout, null);

        rv = contentView.findViewById(R.id.resolution_rv);

        rv.addItemDecoration(new LanguageItemDecoration(activity));
        rv.setLayoutManager(new LinearLayoutManager(this.activity));
        rv.setAdapter(adapter = new LangAdapter(this.activity));
        adapter.addRvItemListener(mRvItemListener = new MRvItemListener(this));

        Resources resources = this.activity.getResources();
        // Loaded after the adapter is set; the array is only read when an item is clicked.
        languageTagArr = resources.getStringArray(R.array.lang_tag);
        int maxWidth = (int) resources.getDimension(R.dimen.main_language_window_width);

        window = new PopupWindow(contentView, maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        // Every dismissal, including the one hide causes, leads to release.
        window.setOnDismissListener(() -> {
            release();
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

    @Override
    public void release() {
        // If the popup is showing, hide dismisses it and its dismiss listener calls release again
        // while the fields are still set; the null checks below keep the adapter and the item
        // listener from being released twice.
        this.hide();
        activity = null;
        window = null;
        languageTagArr = null;

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        if (mRvItemListener != null) {
            mRvItemListener.release();
            mRvItemListener = null;
        }
    }
}
