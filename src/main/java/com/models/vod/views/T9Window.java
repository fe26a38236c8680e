/*
 * Provides a five-key D-pad keypad popup for the search fragment. loadDatas writes up to five
 * characters into the center, left, up, right and down labels. A key listener on the root maps
 * each D-pad press to its label and highlights that direction with a background. It then looks the
 * character up in the fragment's pinyin or zhuyin array and passes it with its index to the
 * fragment. Finally it posts message 14 to the fragment's handler after 300 ms. show() positions
 * the popup relative to an anchor on screen, and release() dismisses it and clears all references.
 */
package com.models.vod.views;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendara.utils.Utils;
import com.models.vod.fragments.VodSearchFragment;
import com.models.vod.interfaces.MWindow;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

/**
 * @Class T9Window T9键盘
 */
public class T9Window implements MWindow {
    public static final String TAG = "T9Window";
    public PopupWindow window;
    public View rootV;
    public TextView[] keyVArr;
    public VodSearchFragment fragment;
    public MOnKeyListener mOnKeyListener;
    public int lOffset, tOffset;

    /**
     * The fragment must be attached, because its activity inflates the layout and supplies the
     * offset dimensions.
     */
    public T9Window(VodSearchFragment fm) {
        Activity ty = fm.getActivity();
        fragment = fm;
        rootV = LayoutInflater.from(ty).inflate(R.layout.vod_t9_window, null);

        Resources res = ty.getResources();
        lOffset = (int) res.getDimension(R.dimen.vod_t9_window_lOffset);
        tOffset = (int) res.getDimension(R.dimen.vod_t9_window_tOffset);
        // Slot order is fixed: 0 center, 1 left, 2 up, 3 right, 4 down. Both loadDatas and onKey
        // index by it.
        keyVArr = new TextView[5];
        keyVArr[0] = rootV.findViewById(R.id.t9_center_v);
        keyVArr[1] = rootV.findViewById(R.id.t9_left_v);
        keyVArr[2] = rootV.findViewById(R.id.t9_up_v);
        keyVArr[3] = rootV.findViewById(R.id.t9_right_v);
        keyVArr[4] = rootV.findViewById(R.id.t9_down_v);
        // Keys arrive through the root view, so the root must hold focus; the posted runnable
        // below requests that focus.
        rootV.setOnKeyListener(mOnKeyListener = new MOnKeyListener(this));

        Resources fmRes = fm.getResources();
        float width = fmRes.getDimension(R.dimen.vod_t9_window_width);
        float height = fmRes.getDimension(R.dimen.vod_t9_window_height);
        window = new PopupWindow(rootV, (int) width, (int) height);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new BitmapDrawable());

        // The focus call is posted to the root's message queue, so it runs on the UI thread after
        // the constructor has finished.
        rootV.post(new Runnable() {
            @Override
            public void run() {
                EXUtils.focusV(rootV, true, true);
            }
        });
    }

    @Override
    public void show(View view) {
        // Each show starts from the default background, so a highlight left by an earlier key
        // press does not carry over.
        rootV.setBackgroundResource(R.drawable.bg_t9_default);
        int[] loc = {0, 0};
        view.getLocationOnScreen(loc);
        // lY and tY are the x and y of the popup's top-left corner. For example, an anchor at
        // screen position (400, 300) with lOffset 50 and tOffset 20 places the popup at (350,
        // 280).
        int lY = loc[0] - lOffset;
        int tY = loc[1] - tOffset;
        window.showAtLocation(view, Gravity.NO_GRAVITY, lY, tY);
    }

    @Override
    public void hide() {
        window.dismiss();
    }

    @Override
    public void release() {
        // The popup is dismissed first, while window is still non-null; it is nulled further down.
        hide();

        if (null != mOnKeyListener) {
            mOnKeyListener.release();
            mOnKeyListener = null;
        }

        fragment = null;
        keyVArr = null;
        rootV = null;
        window = null;
    }

    /**
     * Null or empty input leaves the labels unchanged. Newlines are stripped, and after that the
     * string must be at most five characters long, one per slot. For example, "ab\nc" becomes
     * "abc", giving center a, left b, up c and blank right and down.
     */
    public void loadDatas(String strs) {
        if (TextUtils.isEmpty(strs)) return;

        strs = strs.replaceAll("\n", "");
        int len = strs.length();
        int i = 0;
        for (; i < len; i++) {
            keyVArr[i].setText(String.valueOf(strs.charAt(i)));
        }
        // The unused slots are blanked, so letters from an earlier, longer call do not remain.
        for (; i < 5; i++) keyVArr[i].setText("");
    }

    public static class MOnKeyListener implements View.OnKeyListener {
        public T9Window hostCls;
        public MOnKeyListener(T9Window t) {
            hostCls = t;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Once release() has run, key events are passed on untouched.
            if (null == hostCls) return false;
            // Only key-down events are handled; key-up and repeat actions fall through to the
            // return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                String content;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        content = hostCls.keyVArr[0].getText().toString();
                        hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_middle);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        content = hostCls.keyVArr[1].getText().toString();
                        hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_left);
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        content = hostCls.keyVArr[2].getText().toString();
                        hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_up);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        content = hostCls.keyVArr[3].getText().toString();
                        hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_right);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        content = hostCls.keyVArr[4].getText().toString();
                        // Unlike the other directions, Down is highlighted only when its label has
                        // text.
                        if (!TextUtils.isEmpty(content)) {
                            hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_down);
                        }
                        break;
                    default:
                        content = "";
                        break;
                }

                // A blank label or any non-D-pad key yields empty content, and nothing further
                // happens.
                if (!TextUtils.isEmpty(content)) {
                    String[] datas = null;
                    int ip = hostCls.fragment.getInputType();
                    // An input type of 0 selects the pinyin array, and any other value selects
                    // zhuyin.
                    if (ip == 0) {
                        datas = hostCls.fragment.getPinyinArr();
                    } else {
                        datas = hostCls.fragment.getZhuyinArr();
                    }

                    int len = datas.length;
                    // Only the first exact match is passed on, together with its index. When
                    // nothing matches, the fragment gets no character, but the delayed message
                    // below is still sent.
                    for (int i = 0; i < len; i++) {
                        if (datas[i].equals(content)) {
                            hostCls.fragment.handleLetterAndNumberKeyContnt(null, content, i);
                            break;
                        }
                    }
                    Utils.sendMsg(hostCls.fragment.getHandler(), 14, 300L);
                }
            }

            // The event is never consumed, so the default key handling still sees every press.
            return false;
        }

        public void release() {hostCls = null;}
    }
}
