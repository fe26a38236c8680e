/*
 * Runs a TV video search screen: an on-screen keyboard grid builds a query, and a four-column grid
 * shows matching movies with page info. Each key press updates the text field and keyBuilder, then
 * message 5 on MHandler stops running loads and asks VodHelper for results, which return as
 * message 3 and fill movieAdapter. D-pad focus is moved by hand between the mode buttons, the
 * keyboard grid and the movie grid. The nested listeners reach the fragment through hostCls and
 * drop it on release, which execExDestroy calls before clearing queued handler messages.
 */
package com.models.vod.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.adapters.SearchMovieAdapter;
import com.models.crvod.adapters.VodSearchFullKeyAdapter;
import com.models.crvod.base.BaseFragment;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.exact.VodHelper;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.newvod.MainActivity;
import com.models.vod.utils.EXUtils;
import com.models.crvod.utils.FragmentObserver;
import com.models.vod.views.FullKeyItemDecoration;
import com.models.vod.views.MovieItemDecoration;
import com.models.vod.views.T9Window;
import com.renbevia.R;
import com.utils.OnRecyclerItemTouchListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen state lives in public fields shared with the static nested listeners, which read and
 * change it through hostCls.
 */
public class VodSearchFragment extends BaseFragment {
    public static final String TAG = VodSearchFragment.class.getSimpleName();
    /**
     * Column count of the full keyboard; changeKeyborad also compares the chosen span against it
     * to pick full mode and its padding.
     */
    public static final int FULL_KEY_SPANCOUNT = 6;
    /**
     * Column count of the T9 keyboard; with 3 columns the right-edge keys are positions 2, 5, 8
     * and so on.
     */
    public static final int T9_KEY_SPANCOUNT = 3;
    public View rootV;
    public FrameLayout keyRvRootV;
    public RecyclerView keyRvV;
    public SuperTextView pinyinV, zhuyinV;
    public SuperTextView fullKeyV, t9KeyV;
    public LinearLayout keyRootV;
    public EditText inputV;
    public LinearLayout inputRootV;
    public TextView inputTextV, pageV;
    public FrameLayout movieRootV;
    public RecyclerView movieRvV;
    public GridLayoutManager keyRvLayoutMgr;
    public VodSearchFullKeyAdapter fullKeyAdapter;
    public SearchMovieAdapter movieAdapter;
    /**
     * Full-key labels loaded once in onCreate; pinyinArr is also the text appended to keyBuilder
     * for a pinyin key, so its order must match the grid positions.
     */
    public String[] pinyinArr, zhuyinArr;
    /**
     * Indexed by the same grid position as the zhuyin keys; its entry, not the zhuyin glyph, is
     * what goes into keyBuilder.
     */
    public String[] zhuyin2PinYinArr;
    public int paddingLeftFull, paddingRightFull;
    public int paddingLeftT9, paddingRightT9;
    public MHandler mHandler;
    public MOnClickListener mOnClickListener;
    public MOnKeyListener mOnKeyListener;
    /**
     * 0 is pinyin, 1 zhuyin, 2 hides the key area and focuses the text field instead.
     */
    public int inputType;
    /**
     * 0 is the full keyboard; any other value gives the T9 keyboard.
     */
    public int keyType;
    public AppAdapter appAdapter;
    public FullKeyItemDecoration fullKeyItemDecoration;
    public OnRvItemListener keyOnRvItemListener, movieOnRvItemListener;
    /**
     * Query text that becomes vodKind's name; it can differ from inputV because zhuyin keys show
     * one glyph but append their mapped entry.
     */
    public StringBuilder keyBuilder;
    /**
     * Search request; its name is the query or, when empty, the hot-search label, with pid and kid
     * set to -1 in onCreate.
     */
    public VODKind vodKind;
    public T9Window t9Window;
    public String hotSearchStr;
    public MovieOnRecyclerItemTouchListener movieOnRecyclerItemTouchListener;

    public Handler getHandler() {
        return mHandler;
    }

    public int getInputType() {
        return inputType;
    }

    public int getKeyType() {
        return keyType;
    }

    public String[] getPinyinArr() {
        return pinyinArr;
    }

    public String[] getZhuyinArr() {
        return zhuyinArr;
    }

    /**
     * Handles the movie grid, where itemViewsCnt is treated as the item's position in the adapter.
     */
    public static class MovieOnRvItemListener implements OnRvItemListener {
        public VodSearchFragment hostCls;
        /**
         * Last paging key that fired a request; repeating UP or DOWN is ignored until MHandler's
         * message 3 calls resetCacheKeyCode.
         */
        public int cacheKeyCode = -1;

        public MovieOnRvItemListener(VodSearchFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemSelected(View itemV, int selIndex) {
            if (hostCls == null) {
                return;
            }
            hostCls.movieAdapter.setSelIndex(selIndex);
        }

        @Override
        public void onItemClick(View itemV, int selIndex) {
            if (hostCls == null) {
                return;
            }
            VODMovie vodMovie = hostCls.movieAdapter.getItemObject(selIndex);
            if (vodMovie == null) {
                return;
            }
            FragmentActivity activity = hostCls.getActivity();
            // Opening the detail screen only happens inside MainActivity, which swaps in a
            // DetailFragment for the clicked movie.
            if (!(activity instanceof MainActivity)) {
                return;
            }
            ((MainActivity) activity).changeFragment(DetailFragment.newInstance(hostCls.getContext(), vodMovie));
        }

        @Override
        public void onItemKey(View itemV, int itemViewsCnt, KeyEvent event, int curKeyCode) {
            if (hostCls == null) {
                return;
            }
            switch (curKeyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // A zero remainder means the leftmost column: with 4 columns, positions 0, 4
                    // and 8 hand focus back to the keyboard.
                    int mod = itemViewsCnt % hostCls.movieAdapter.getSpanCount();
                    if (mod == 0) {
                        // The focus border is hidden and the grid's selection focus cleared before
                        // the keyboard takes over; the RIGHT hand-off in KeyOnRvItemListener turns
                        // the border back on.
                        hostCls.movieAdapter.setFocusBorderVisibility(false);
                        hostCls.movieAdapter.clearSelVFocus();
                        EXUtils.focusV(hostCls.movieRootV, false, false);
                        EXUtils.focusV(hostCls.movieRvV, false, false);
                        //使键入不再传递给hostCls.movieRootV的内部视图
                        hostCls.movieRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        EXUtils.focusV(hostCls.keyRvRootV, true, false);
                        EXUtils.focusV(hostCls.keyRvV, true, true);
                        // Posted so the keyboard's children are opened and key 0 selected after
                        // the current key event has been dispatched.
                        hostCls.keyRvV.post(new Runnable() {
                            @Override
                            public void run() {
                                hostCls.keyRvRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                hostCls.fullKeyAdapter.setSelection(0);
                            }
                        });
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only the top row pages up, and only if UP was not the last paging key; the
                    // true flag matches onFlingUp.
                    if (itemViewsCnt < hostCls.movieAdapter.getSpanCount() && cacheKeyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        VodHelper.Ins().scanMovies(hostCls.vodKind, hostCls.getContext(),
                                true, false, hostCls.mHandler, hostCls.inputType, hostCls.inputV.getText().toString());
                        cacheKeyCode = curKeyCode;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    int itemViewsMaxCnt = hostCls.movieAdapter.getSpanCount();
                    // True when the item is past the first row or all items fit in one row. With 4
                    // columns and 8 items, position 5 gives 5 >= 4, true; position 2 gives false
                    // because 4 >= 8 also fails. With 3 items, 4 >= 3 makes any position page.
                    boolean last = itemViewsCnt >= itemViewsMaxCnt || itemViewsMaxCnt >= hostCls.movieAdapter.getItemCount();
                    if (last && cacheKeyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                        VodHelper.Ins().scanMovies(hostCls.vodKind, hostCls.getContext(),
                                false, false, hostCls.mHandler, hostCls.inputType, hostCls.inputV.getText().toString());
                        cacheKeyCode = curKeyCode;
                    }
                    break;
            }
        }

        @Override
        public void release() {
            hostCls = null;
        }

        /**
         * Called after each result message so the next UP or DOWN can request again.
         */
        public void resetCacheKeyCode() {
            cacheKeyCode = -1;
        }
    }

    /**
     * Handles the keyboard grid; a click forwards the chosen label and its position to
     * handleLetterAndNumberKeyContnt.
     */
    public static class KeyOnRvItemListener implements OnRvItemListener {
        public VodSearchFragment hostCls;

        public KeyOnRvItemListener(VodSearchFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemSelected(View itemV, int selIndex) {
            if (hostCls == null) {
                return;
            }
            hostCls.fullKeyAdapter.setSelIndex(selIndex);
        }

        @Override
        public void onItemClick(View itemV, int selIndex) {
            if (hostCls == null) {
                return;
            }
            // The selection is set first so the label read next belongs to the clicked key.
            hostCls.fullKeyAdapter.setSelIndex(selIndex);
            String item = hostCls.fullKeyAdapter.getCurSelObjectItem();
            hostCls.handleLetterAndNumberKeyContnt(itemV, item, selIndex);
        }

        @Override
        public void onItemKey(View itemV, int itemViewsCnt, KeyEvent event, int curKeyCode) {
            if (hostCls == null) {
                return;
            }
            switch (curKeyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Top row of the keyboard: with 6 columns, positions 0 to 5 move focus up to
                    // the mode buttons.
                    boolean dpad_up_indexKey = itemViewsCnt < hostCls.keyRvLayoutMgr.getSpanCount();
                    if (dpad_up_indexKey) {
                        EXUtils.focusV(hostCls.keyRvRootV, false, false);
                        EXUtils.focusV(hostCls.keyRvV, false, false);
                        // Blocking the grid's descendants keeps the move from landing back inside
                        // it; the mode row's children are opened in the posted runnable.
                        hostCls.keyRvRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        hostCls.inputRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        EXUtils.focusV(hostCls.inputRootV, true, false);
                        hostCls.keyRootV.post(new Runnable() {
                            @Override
                            public void run() {
                                hostCls.keyRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                EXUtils.focusV(hostCls.keyRootV, true, true);
                            }
                        });
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Turned into a 1-based count: with 6 columns, position 5 gives 6 % 6 = 0, the
                    // right edge; the last key also counts when the final row is short, e.g.
                    // position 27 of 28 keys gives 28 == 28.
                    int index = itemViewsCnt + 1;
                    int rightIndexKey = index % hostCls.keyRvLayoutMgr.getSpanCount();
                    boolean rightLastKey = (index) == hostCls.fullKeyAdapter.getItemCount();
                    boolean reached = rightIndexKey == 0 || rightLastKey;
                    // Focus moves right only when the movie grid holds results; with an empty grid
                    // nothing happens here.
                    if (reached && hostCls.movieAdapter.getItemCount() > 0) {
                        hostCls.movieAdapter.setFocusBorderVisibility(true);
                        EXUtils.focusV(hostCls.keyRvRootV, false, false);
                        EXUtils.focusV(hostCls.keyRvV, false, false);
                        hostCls.keyRvRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        EXUtils.focusV(hostCls.movieRootV, true, false);
                        hostCls.movieRvV.post(new Runnable() {
                            @Override
                            public void run() {
                                hostCls.movieRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                hostCls.movieAdapter.setSelection(0);
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    /**
     * Lets DOWN on the full-key or T9 button drop into the keyboard grid at key 0.
     */
    public static class MOnKeyListener implements View.OnKeyListener {
        public VodSearchFragment hostCls;

        public MOnKeyListener(VodSearchFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (hostCls == null) {
                return false;
            }
            int action = event.getAction();
            // Up events are skipped, so the move happens once on the key-down.
            if (action == KeyEvent.ACTION_UP) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    int id = view.getId();
                    if (id == R.id.search_fullkey_v || id == R.id.search_t9key_v) {
                        EXUtils.focusV(hostCls.inputRootV, false, false);
                        EXUtils.focusV(hostCls.keyRootV, false, false);
                        hostCls.inputRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        hostCls.keyRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        EXUtils.focusV(hostCls.keyRvRootV, true, false);
                        EXUtils.focusV(hostCls.keyRvV, true, true);
                        hostCls.keyRvV.post(new Runnable() {
                            @Override
                            public void run() {
                                hostCls.keyRvRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                hostCls.fullKeyAdapter.setSelection(0);
                            }
                        });
                    }
                    break;
            }
            // Always false, so the event is never consumed and normal key handling still runs.
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Mode buttons: 0 and 1 on the first pair set inputType, on the second pair keyType; the
     * keyboard is rebuilt only when the value changes, and false keeps changeKeyborad from moving
     * focus.
     */
    public static class MOnClickListener implements View.OnClickListener {
        public VodSearchFragment hostCls;

        public MOnClickListener(VodSearchFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if (hostCls == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.search_pinyin_v:
                    if (hostCls.inputType != 0) {
                        hostCls.inputType = 0;
                        hostCls.changeKeyborad(false);
                    }
                    break;
                case R.id.search_zhuyin_v:
                    if (hostCls.inputType != 1) {
                        hostCls.inputType = 1;
                        hostCls.changeKeyborad(false);
                    }
                    break;
                case R.id.search_fullkey_v:
                    if (hostCls.keyType != 0) {
                        hostCls.keyType = 0;
                        hostCls.changeKeyborad(false);
                    }
                    break;
                case R.id.search_t9key_v:
                    if (hostCls.keyType != 1) {
                        hostCls.keyType = 1;
                        hostCls.changeKeyborad(false);
                    }
                    break;
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Dispatches by message number: 3 shows results, 5 restarts loading, 6 shows a toast, 14 hides
     * the T9 popup; each returns early once release has cleared hostCls.
     */
    public static class MHandler extends Handler {
        public VodSearchFragment hostCls;

        public MHandler(VodSearchFragment hostCls) {
            this.hostCls = hostCls;
        }

        public void release() {
            hostCls = null;
        }

        @Override
        public void handleMessage(Message msg) {
            VodSearchFragment hostCls = this.hostCls;
            if (hostCls == null) {
                return;
            }
            switch (msg.what) {
                case 3:
                    Bundle data;
                    data = msg.getData();
                    if (data != null && hostCls.movieAdapter != null) {
                        ArrayList<VODMovie> loadDatas = data.getParcelableArrayList(hostCls.getString(R.string.load_datas));
                        hostCls.movieAdapter.loadDatas(loadDatas, 0);
                        String kindInfo = data.getString(hostCls.getString(R.string.kind_info_key));
                        int start = kindInfo.indexOf("(");
                        // end is the index just past the query name when the name follows an
                        // opening parenthesis at index 0; -1 when nothing is typed, which forces
                        // the plain branch.
                        int end = hostCls.keyBuilder.length() == 0 ? -1 : hostCls.vodKind.getName().length() + 1;
                        // Example: kindInfo "(ab)x" with name "ab" gives start 0 and end 3, so
                        // indices 1 and 2, "ab", are coloured; any mismatch falls back to plain
                        // text.
                        if (start < 0 || end <= start || end >= kindInfo.length()) {
                            hostCls.inputTextV.setText(kindInfo);
                        } else {
                            SpannableString spanString = new SpannableString(kindInfo);
                            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#1478fb")), start + 1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            hostCls.inputTextV.setText(spanString);
                        }
                        String pageInfo = data.getString(hostCls.getString(R.string.page_info_key));
                        hostCls.pageV.setText(pageInfo);
                    }
                    ((MovieOnRvItemListener) hostCls.movieOnRvItemListener).resetCacheKeyCode();
                    break;
                case 5:
                    // Both loaders are stopped before a fresh load starts with the current input
                    // type and field text.
                    VodHelper.Ins().stopInitCkindMovies();
                    VodHelper.Ins().stopScanMoviesForServer();
                    VodHelper.Ins().initCkindMovies(hostCls.vodKind, hostCls.getContext(), hostCls.mHandler, hostCls.inputType, hostCls.inputV.getText().toString());
                    break;
                case 14:
                    if (hostCls.t9Window != null) {
                        hostCls.t9Window.hide();
                    }
                    break;
                case 6:
                    data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    String info = data.getString(hostCls.getString(R.string.info_key));
                    int[] toastParams = data.getIntArray(hostCls.getString(R.string.toast_params_key));
                    // The toast needs exactly four ints; a missing array or any other count skips
                    // it.
                    int length = toastParams == null ? 0 : toastParams.length;
                    if (length == 4) {
                        FragmentActivity activity = hostCls.getActivity();
                        EXUtils.showToast(activity, info, toastParams[0], toastParams[1], toastParams[2], toastParams[3]);
                    }
                    break;
            }
        }
    }

    /**
     * Touch paging for the movie grid: flings request pages with the same flags as DPAD UP and
     * DOWN, and only when the list has items.
     */
    public static class MovieOnRecyclerItemTouchListener extends OnRecyclerItemTouchListener {
        public VodSearchFragment hostCls;

        public MovieOnRecyclerItemTouchListener(VodSearchFragment hostCls, RecyclerView rv) {
            super(rv);
            this.hostCls = hostCls;
        }

        @Override
        public void release() {
            super.release();
            hostCls = null;
        }

        @Override
        public void onItemClick(View v) {
        }

        @Override
        public void onItemLongClick(View v) {
        }

        @Override
        public void onFlingUp() {
            if (hostCls.movieAdapter.getItemCount() > 0) {
                VodHelper.Ins().scanMovies(hostCls.vodKind, hostCls.getContext(),
                        true, false, hostCls.mHandler, hostCls.inputType, hostCls.inputV.getText().toString());
            }
        }

        @Override
        public void onFlingDown() {
            if (hostCls.movieAdapter.getItemCount() > 0) {
                VodHelper.Ins().scanMovies(hostCls.vodKind, hostCls.getContext(),
                        false, false, hostCls.mHandler, hostCls.inputType, hostCls.inputV.getText().toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullKeyItemDecoration = new FullKeyItemDecoration(getContext());
        appAdapter = AppAdapter.getInstance();
        Resources resource = getResources();
        // Label arrays and paddings are read once per instance; views are bound later in
        // onCreateView.
        pinyinArr = resource.getStringArray(R.array.pinyin_key_full);
        zhuyinArr = resource.getStringArray(R.array.zhuyin_key_full);
        zhuyin2PinYinArr = resource.getStringArray(R.array.zhuyin2pinyin_arr);
        // Starts with full-key columns; changeKeyborad sets the span for the chosen layout.
        keyRvLayoutMgr = new GridLayoutManager(getActivity(), FULL_KEY_SPANCOUNT);
        mOnClickListener = new MOnClickListener(this);
        mOnKeyListener = new MOnKeyListener(this);
        paddingLeftFull = (int) resource.getDimension(R.dimen.vod_search_key_rv_paddingLeft_full);
        paddingLeftT9 = (int) resource.getDimension(R.dimen.vod_search_key_rv_paddingLeft_t9);
        paddingRightFull = (int) resource.getDimension(R.dimen.vod_search_key_rv_paddingRight_full);
        paddingRightT9 = (int) resource.getDimension(R.dimen.vod_search_key_rv_paddingRight_t9);
        keyOnRvItemListener = new KeyOnRvItemListener(this);
        movieOnRvItemListener = new MovieOnRvItemListener(this);
        keyBuilder = new StringBuilder();
        mHandler = new MHandler(this);
        // Starts as the hot-search request, kept until the user types a query.
        vodKind = new VODKind();
        hotSearchStr = getString(R.string.hot_search);
        vodKind.setName(hotSearchStr);
        vodKind.setPid(-1);
        vodKind.setKid(-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept in rootV, so a repeated onCreateView returns it with the same
        // adapters and listeners instead of building them again.
        if (rootV == null) {
            rootV = inflater.inflate(R.layout.vod_search_layout, container, false);
            keyRvRootV = rootV.findViewById(R.id.search_key_rv_root_v);
            keyRvV = rootV.findViewById(R.id.search_key_rv);
            pinyinV = rootV.findViewById(R.id.search_pinyin_v);
            zhuyinV = rootV.findViewById(R.id.search_zhuyin_v);
            fullKeyV = rootV.findViewById(R.id.search_fullkey_v);
            t9KeyV = rootV.findViewById(R.id.search_t9key_v);
            keyRootV = rootV.findViewById(R.id.search_key_root_v);
            inputV = rootV.findViewById(R.id.search_input_v);
            inputRootV = rootV.findViewById(R.id.search_input_root_v);
            inputTextV = rootV.findViewById(R.id.search_input_text_v);
            pageV = rootV.findViewById(R.id.search_movies_page_v);
            movieRootV = rootV.findViewById(R.id.search_movies_root_v);
            movieRvV = rootV.findViewById(R.id.search_content_list);
            movieOnRecyclerItemTouchListener = new MovieOnRecyclerItemTouchListener(this, movieRvV);
            movieRvV.addOnItemTouchListener(movieOnRecyclerItemTouchListener);
            inputType = appAdapter.getInt(getString(R.string.type_input_key));
            keyType = appAdapter.getInt(getString(R.string.type_key_key));
            // -1 is treated as no saved choice.
            if (inputType == -1) {
                Locale local = EXUtils.getAppLocale(getContext());
                String language = local == null ? "unknown" : local.getCountry();
                // Country code TW gives zhuyin (1); any other country, or no locale, gives pinyin
                // (0).
                inputType = language.equalsIgnoreCase("tw") ? 1 : 0;
                MLog.d(TAG, String.format("language = %s", language));
            }
            if (keyType == -1) {
                keyType = 0;
            }
            keyRvV.setLayoutManager(keyRvLayoutMgr);
            keyRvV.addItemDecoration(fullKeyItemDecoration);
            fullKeyAdapter = new VodSearchFullKeyAdapter(keyRvV);
            keyRvV.setAdapter(fullKeyAdapter);
            fullKeyAdapter.addRvItemListener(keyOnRvItemListener);
            // Four columns; the movie listeners' edge checks read this span through
            // movieAdapter.getSpanCount.
            movieRvV.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            movieRvV.addItemDecoration(new MovieItemDecoration(getContext(), 4));
            movieAdapter = new SearchMovieAdapter(movieRvV);
            movieRvV.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(movieOnRvItemListener);

            // Queues the first load, which uses the hot-search vodKind set in onCreate.
            Utils.sendMsg(mHandler, 5);

            pinyinV.setOnClickListener(mOnClickListener);
            zhuyinV.setOnClickListener(mOnClickListener);
            fullKeyV.setOnClickListener(mOnClickListener);
            t9KeyV.setOnClickListener(mOnClickListener);
            fullKeyV.setOnKeyListener(mOnKeyListener);
            t9KeyV.setOnKeyListener(mOnKeyListener);
            // True so the active input-type button takes focus once the keyboard is built.
            changeKeyborad(true);
        }
        return rootV;
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        FragmentObserver.Ins().unRegFragment(this);
        VodHelper.Ins().stopInitCkindMovies();
        VodHelper.Ins().stopScanMoviesForServer();
        if (t9Window != null) {
            t9Window.release();
            t9Window = null;
        }
        if (mHandler != null) {
            // release comes first, so any message still reaching handleMessage finds hostCls null
            // and returns.
            mHandler.release();
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mOnClickListener != null) {
            mOnClickListener.release();
            mOnClickListener = null;
        }
        if (mOnKeyListener != null) {
            mOnKeyListener.release();
            mOnKeyListener = null;
        }
        if (movieOnRecyclerItemTouchListener != null) {
            movieOnRecyclerItemTouchListener.release();
            movieOnRecyclerItemTouchListener = null;
        }
    }

    @Override
    public void execExStop() {
        super.execExStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // FOCUS_AFTER_DESCENDANTS on movieRootV is what the key listeners set when focus enters
        // the movie grid, so returning to the screen reselects the saved item after layout.
        if (movieRootV.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int itemCount = movieAdapter == null ? 0 : movieAdapter.getItemCount();
            if (itemCount > 0) {
                movieRootV.post(new Runnable() {
                    @Override
                    public void run() {
                        movieAdapter.setSelection(movieAdapter.getSelIndex());
                    }
                });
            }
        }
    }

    /**
     * Applies one key: "del" drops the last character from the field and keyBuilder, "empty"
     * clears both, a label longer than one character opens the T9 popup on that key, and a single
     * character goes to the field while keyBuilder gets the mapped entry at position. Every change
     * except the popup then updates vodKind and queues message 5.
     */
    public void handleLetterAndNumberKeyContnt(View view, String item, int position) {
        int length = item.length();
        String input = item;
        if (input.equals("del")) {
            // With nothing typed, no search is queued.
            if (keyBuilder.length() == 0) {
                return;
            }
            int oldEnd = keyBuilder.length();
            int newEnd = oldEnd - 1;
            // Removes the last character: with length 3 the range [2, 3) is deleted.
            inputV.getText().delete(newEnd, oldEnd);
            keyBuilder.setLength(newEnd);
        } else if (input.equals("empty")) {
            if (keyBuilder.length() == 0) {
                return;
            }
            keyBuilder.setLength(0);
            inputV.setText("");
        } else if (length > 1) {
            if (t9Window == null) {
                t9Window = new T9Window(VodSearchFragment.this);
            }
            t9Window.loadDatas(input);
            t9Window.show(view);
            // Returns before the name update and search request.
            return;
        } else {
            // With inputType 2 nothing is appended to keyBuilder, though the character still
            // reaches the field.
            if (this.inputType == 0) {
                keyBuilder.append(pinyinArr[position]);
            } else if (this.inputType == 1) {
                keyBuilder.append(zhuyin2PinYinArr[position]);
            }
            Editable editable = inputV.getText();
            editable.append(input);
        }
        // An empty query falls back to the hot-search label.
        vodKind.setName(keyBuilder.length() == 0 ? hotSearchStr : keyBuilder.toString());
        vodKind.setCachePageTotalNum(0);
        // Handled as case 5, which stops running loads and starts one for the new query.
        Utils.sendMsg(mHandler, 5, 200L);
    }

    /**
     * Rebuilds the keyboard from inputType and keyType: highlights the active buttons, picks
     * labels and column count, clears the query, and either hides the key area for type 2 or shows
     * it with matching padding and saved choices.
     */
    private void changeKeyborad(boolean needRequestFocus) {
        int spanCount;
        int padLeft, padRight;
        String[] keysArr = null;
        SuperTextView oldV = null;
        switch (this.inputType) {
            case 0:
                oldV = pinyinV;
                oldV.setShowState(true);
                zhuyinV.setShowState(false);
                break;
            case 1:
                oldV = zhuyinV;
                pinyinV.setShowState(false);
                zhuyinV.setShowState(true);
                break;
            case 2:
                pinyinV.setShowState(false);
                zhuyinV.setShowState(false);
                break;
        }
        // Full layouts reuse arrays from onCreate; T9 label arrays are read from resources on each
        // switch.
        switch (this.inputType) {
            case 0:
                if (this.keyType == 0) {
                    keysArr = pinyinArr;
                    fullKeyV.setShowState(true);
                    t9KeyV.setShowState(false);
                    spanCount = FULL_KEY_SPANCOUNT;
                } else {
                    keysArr = getResources().getStringArray(R.array.pinyin_key_t9);
                    fullKeyV.setShowState(false);
                    t9KeyV.setShowState(true);
                    spanCount = T9_KEY_SPANCOUNT;
                }
                break;
            case 1:
                if (this.keyType == 0) {
                    keysArr = zhuyinArr;
                    fullKeyV.setShowState(true);
                    t9KeyV.setShowState(false);
                    spanCount = FULL_KEY_SPANCOUNT;
                } else {
                    keysArr = getResources().getStringArray(R.array.zhuyin_key_t9);
                    fullKeyV.setShowState(false);
                    t9KeyV.setShowState(true);
                    spanCount = T9_KEY_SPANCOUNT;
                }
                break;
            case 2:
                spanCount = 0;
                break;
            default:
                spanCount = FULL_KEY_SPANCOUNT;
                break;
        }
        // Every layout switch starts with an empty field and keyBuilder.
        inputV.setText("");
        keyBuilder.setLength(0);
        // spanCount 为 0 时隐藏按键区，改由输入框直接输入
        boolean needHideKeyRoot = spanCount == 0;
        if (needHideKeyRoot) {
            keyRootV.setVisibility(View.INVISIBLE);
            keyRvRootV.setVisibility(View.INVISIBLE);
            EXUtils.focusV(inputV, true, true);
        } else {
            if (inputV.isFocusable()) {
                EXUtils.focusV(inputV, false, false);
            }
            // Only the full-key span counts as full mode; T9 gets its own decoration mode and
            // padding.
            boolean isFullMode = spanCount == FULL_KEY_SPANCOUNT;
            fullKeyItemDecoration.setFullMode(isFullMode);
            if (isFullMode) {
                padLeft = paddingLeftFull;
                padRight = paddingRightFull;
            } else {
                padLeft = paddingLeftT9;
                padRight = paddingRightT9;
            }
            keyRvV.setPadding(padLeft, 0, padRight, 0);
            // The choices are written only when the key area is shown, so type 2 is never stored
            // here.
            appAdapter.saveInt(getString(R.string.type_input_key), this.inputType);
            appAdapter.saveInt(getString(R.string.type_key_key), this.keyType);
            keyRootV.setVisibility(View.VISIBLE);
            keyRvRootV.setVisibility(View.VISIBLE);
            // This span is what the keyboard listener's edge checks read back from keyRvLayoutMgr.
            keyRvLayoutMgr.setSpanCount(spanCount);
            fullKeyAdapter.loadDatas(keysArr, isFullMode);
            if (needRequestFocus) {
                EXUtils.focusV(oldV, true, true);
            }
        }
    }
}
