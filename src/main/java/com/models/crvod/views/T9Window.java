/*
 * Shows a five-key popup that the VOD search fragment uses for input. The constructor inflates the
 * layout, reads the popup's offsets and size from dimension resources, and attaches a key
 * listener. loadDatas writes one character to each key label, and show places the popup relative
 * to a parent view. On a key press the listener finds the pressed label in the fragment's pinyin
 * or zhuyin table and passes the match to the fragment. release dismisses the popup and clears
 * every reference, so show and loadDatas cannot be used after it.
 */
package com.models.crvod.views;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rendara.utils.Utils;
import com.models.crvod.fragments.VodSearchFragment;
import com.models.crvod.interfaces.MWindow;
import com.models.crvod.utils.EXUtils;
import com.renbevia.R;

public class T9Window implements MWindow {
    public static final String TAG = "T9Window";

    public VodSearchFragment fragment;

    public View rootV;

    public PopupWindow window;

    public MOnKeyListener mOnKeyListener;

    public TextView[] keyVArr;

    public int lOffset;

    public int tOffset;

    public T9Window(VodSearchFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        this.fragment = fragment;
        rootV = LayoutInflater.from(activity).inflate(R.layout.cr_vod_t9_window, null);
        Resources resources = fragment.getResources();
        lOffset = (int) resources.getDimension(R.dimen.cr_vod_t9_window_lOffset);
        tOffset = (int) resources.getDimension(R.dimen.cr_vod_t9_window_tOffset);
        // The slot order is center, left, up, right, down, and loadDatas fills the slots in that
        // order; the listener reads these same indices.
        keyVArr = new TextView[5];
        keyVArr[0] = (TextView) rootV.findViewById(R.id.t9_center_v);
        keyVArr[1] = (TextView) rootV.findViewById(R.id.t9_left_v);
        keyVArr[2] = (TextView) rootV.findViewById(R.id.t9_up_v);
        keyVArr[3] = (TextView) rootV.findViewById(R.id.t9_right_v);
        keyVArr[4] = (TextView) rootV.findViewById(R.id.t9_down_v);
        // The listener keeps this window as its host, and release clears that host so later key
        // events are ignored.
        rootV.setOnKeyListener(mOnKeyListener = new MOnKeyListener(this));
        window = new PopupWindow(rootV, (int) resources.getDimension(R.dimen.cr_vod_t9_window_width),
                (int) resources.getDimension(R.dimen.cr_vod_t9_window_height));
        window.setTouchable(true);
        // The popup must be focusable to receive D-pad key events.
        window.setFocusable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        // Focus is requested in a posted runnable, which runs after the current pass of the view's
        // message queue rather than during construction.
        rootV.post(new Runnable() {
            @Override
            public void run() {
                EXUtils.focusV(rootV, true, true);
            }
        });
    }


    @Override
    public void hide() {
        window.dismiss();
    }

    /**
     * Newlines are removed first, then character i goes to slot i and the slots after it are
     * cleared; "ab\nc" gives center "a", left "b", up "c", and empty right and down slots. After
     * stripping, the input may hold at most five characters.
     */
    public void loadDatas(String datasStr) {
        // Null or empty input leaves the current labels unchanged.
        if (TextUtils.isEmpty(datasStr)) {
            return;
        }
        datasStr = datasStr.replaceAll("\n", "");
        int len = datasStr.length();
        int index = 0;
        for (; index < len; index++) {
            keyVArr[index].setText(String.valueOf(datasStr.charAt(index)));
        }
        for (; index < 5; index++) {
            keyVArr[index].setText("");
        }
    }

    @Override
    public void release() {
        hide();
        if (mOnKeyListener != null) {
            mOnKeyListener.release();
            mOnKeyListener = null;
        }
        fragment = null;
        keyVArr = null;
        rootV = null;
        window = null;
    }

    @Override
    public void show(View parentV) {
        // Each key press switches the background to a directional highlight, so it is reset here
        // every time the popup opens.
        rootV.setBackgroundResource(R.drawable.bg_t9_default);
        int[] location = new int[2];
        parentV.getLocationOnScreen(location);
        // The parent at screen position (400, 300) with lOffset 50 and tOffset 40 puts the popup's
        // top-left corner at (350, 260).
        window.showAtLocation(parentV, Gravity.NO_GRAVITY, location[0] - lOffset, location[1] - tOffset);
    }

    public static class MOnKeyListener implements View.OnKeyListener {

        public T9Window hostCls;

        public MOnKeyListener(T9Window hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (hostCls != null) {
                // Only key-down is handled, and onKey returns false in every case, so the event is
                // never consumed here.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyStr = "";
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            keyStr = hostCls.keyVArr[0].getText().toString();
                            hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_middle);
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            keyStr = hostCls.keyVArr[2].getText().toString();
                            hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_up);
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            keyStr = hostCls.keyVArr[4].getText().toString();
                            // Unlike the other directions, the down highlight is applied only when
                            // the down slot has a label.
                            if (!TextUtils.isEmpty(keyStr)) {
                                hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_down);
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            keyStr = hostCls.keyVArr[1].getText().toString();
                            hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_left);
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            keyStr = hostCls.keyVArr[3].getText().toString();
                            hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_right);
                            break;
                    }
                    // Unmapped keys and empty slots stop here, before the table lookup and before
                    // the delayed message.
                    if (TextUtils.isEmpty(keyStr)) {
                        return false;
                    }
                    String[] keyStrs;
                    // input type 0 selects the pinyin table, anything else zhuyin
                    if (hostCls.fragment.getInputType() == 0) {
                        keyStrs = hostCls.fragment.getPinyinArr();
                    } else {
                        keyStrs = hostCls.fragment.getZhuyinArr();
                    }
                    int len = keyStrs.length;
                    // The first exact match passes its index to the fragment; when nothing
                    // matches, the fragment is not called but message 14 is still sent.
                    for (int i = 0; i < len; i++) {
                        String arr = keyStrs[i];
                        if (arr.equals(keyStr)) {
                            hostCls.fragment.handleLetterAndNumberKeyContnt(null, keyStr, i);
                            break;
                        }
                    }
                    // Message 14 goes to the fragment's handler after a 300 ms delay.
                    Utils.sendMsg(hostCls.fragment.getHandler(), 14, 300L);
                }
            }
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }
}
