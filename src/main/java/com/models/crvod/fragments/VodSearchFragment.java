/*
 * Drives a TV-style search screen where the user types with an on-screen key grid and browses a
 * paged grid of matching movies with the D-pad. Typed keys collect in keyBuilder and the input
 * view, then become the name of a shared VODKind; message 5 on MHandler restarts the CRVODHelper
 * search with it. Results come back as message 3, which fills the movie adapter and the kind and
 * page labels. The static listener classes hold the fragment as hostCls and move focus between the
 * layout buttons, the key grid and the movie grid, using descendant-focusability blocking.
 * execExDestroy stops the helper's work and clears hostCls in the listeners it releases, so late
 * events there return early.
 */
package com.models.crvod.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.models.crvod.adapters.SearchMovieAdapter;
import com.models.crvod.adapters.VodSearchFullKeyAdapter;
import com.models.crvod.base.BaseFragment;
import com.models.crvod.exact.CRVODHelper;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.newvod.MainActivity;
import com.models.crvod.utils.EXUtils;
import com.models.crvod.utils.FragmentObserver;
import com.models.crvod.views.FullKeyItemDecoration;
import com.models.crvod.views.MovieItemDecoration;
import com.models.crvod.views.T9Window;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.renbevia.R;

import java.util.Locale;

public class VodSearchFragment extends BaseFragment {
    public static final String TAG = VodSearchFragment.class.getSimpleName();
    /**
     * Full-keyboard key labels for the two input methods, loaded once in onCreate; the T9 arrays
     * are read from resources on each keyboard change instead.
     */
    public String[] pinyinArr, zhuyinArr;
    public SuperTextView pinyinV,zhuyinV,fullKeyV,t9KeyV;
    public EditText inputV;
    public LinearLayout keyRootV, inputRootV;
    public RecyclerView keyRvV, movieRvV;
    public FrameLayout keyRvRootV, movieRootV;
    public TextView inputTextV, pageV;
    public VodSearchFullKeyAdapter fullKeyAdapter;
    public SearchMovieAdapter movieAdapter;

    public AppAdapter appAdapter;
    public FullKeyItemDecoration fullKeyItemDecoration;
    public GridLayoutManager keyRvLayoutMgr;
    /**
     * Column counts for the key grid; changeKeyborad also uses them to tell full mode (6) from T9
     * mode (3).
     */
    public static final int FULL_KEY_SPANCOUNT =6, T9_KEY_SPANCOUNT =3;
    /**
     * Horizontal padding of the key grid in pixels for each mode, read once from dimension
     * resources and applied on every keyboard change.
     */
    public int paddingLeftFull,paddingLeftT9,paddingRightFull,paddingRightT9;
    public View rootV;

    /**
     * inputType selects the layout (0 pinyin, 1 zhuyin, 2 no key grid) and keyType the grid style
     * (0 full, 1 T9); both are restored from and saved to AppAdapter.
     */
    public int inputType, keyType;
    public MHandler mHandler;
    /**
     * Search parameters shared with CRVODHelper; its name is either the hot-search label or the
     * typed keys, and its -1 ids are set in onCreate.
     */
    public VODKind vodKind;
    public String hotSearchStr;
    public T9Window t9Window;

    public MOnClickListener mOnClickListener;
    public MOnKeyListener mOnKeyListener;
    public OnRvItemListener keyOnRvItemListener;
    public OnRvItemListener movieOnRvItemListener;
    /**
     * Keys typed so far, kept alongside the input view's text; delete handling assumes both hold
     * the same number of characters.
     */
    public StringBuilder keyBuilder;

    /**
     * Handles clicks, selection and D-pad keys in the movie grid; edges of the grid either load
     * another page or hand focus back to the key grid.
     */
    public static class MovieOnRvItemListener  implements OnRvItemListener {
        public VodSearchFragment hostCls;
        /**
         * Last key code that started a page scan, or -1; a repeat of the same direction is ignored
         * until message 3 resets it, so held keys do not start overlapping scans.
         */
        public int cacheKeyCode = -1;

        public MovieOnRvItemListener(VodSearchFragment hostCls) {
            this.hostCls = hostCls;
        }

        public void resetCacheKeyCode() {
            this.cacheKeyCode = -1;
        }

        @Override
        public void onItemClick(View v, int pos) {
            if (null == hostCls) return;

            // Opening a movie replaces this fragment with its detail view, and only when the host
            // activity is MainActivity.
            VODMovie movie = hostCls.movieAdapter.getItemObject(pos);
            if (null != movie) {
                FragmentActivity activity = hostCls.getActivity();
                if (activity instanceof MainActivity) {
                    MainActivity ma = (MainActivity) activity;
                    ma.changeFragment(DetailFragment.newInstance(hostCls.getContext(), movie));
                }
            }
        }

        @Override
        public void onItemSelected(View v,int pos) {
            if (null == hostCls) return;

            hostCls.movieAdapter.setSelIndex(pos);
        }

        @Override
        public void onItemKey(View v,int pos, KeyEvent keyEvent,int keyCode) {
            if (null == hostCls) return;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Top row only: with 4 columns, pos 0 to 3 asks the helper for the previous
                    // page (the true flag); pos 4 or more just moves up inside the grid.
                    if (pos < hostCls.movieAdapter.getSpanCount() && cacheKeyCode != keyCode) {
                        CRVODHelper.Ins().scanMovies(hostCls.vodKind, hostCls.getContext(), true, false, hostCls.mHandler,
                                hostCls.inputType,hostCls.inputV.getText().toString());
                        cacheKeyCode = keyCode;
                    }
                }
                break;

                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    int spanCount = hostCls.movieAdapter.getSpanCount();
                    // Bottom case: pos 5 with 4 columns is at or past the second row, and a page
                    // of 3 items (span 4 ≥ 3) has only one row, so either way the next page is
                    // requested.
                    if (pos >= spanCount || spanCount >= hostCls.movieAdapter.getItemCount()) {
                        if (cacheKeyCode != keyCode) {
                            CRVODHelper.Ins().scanMovies(hostCls.vodKind, hostCls.getContext(), false, false, hostCls.mHandler,
                                    hostCls.inputType,hostCls.inputV.getText().toString());
                            cacheKeyCode = keyCode;
                        }
                    }
                }
                break;

                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // Left column only (pos % 4 == 0): focus leaves the movie grid for the key
                    // grid, whose first key becomes selected.
                    if (pos % hostCls.movieAdapter.getSpanCount() == 0 ) {
                        hostCls.movieAdapter.setFocusBorderVisibility(false);
                        hostCls.movieAdapter.clearSelVFocus();
                        EXUtils.focusV(hostCls.movieRootV, false, false);
                        EXUtils.focusV(hostCls.movieRvV, false, false);
                        // Blocking descendants stops the movie items from taking focus back while
                        // the key grid is being focused.
                        hostCls.movieRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        EXUtils.focusV(hostCls.keyRvRootV, true, false);
                        EXUtils.focusV(hostCls.keyRvV, true, true);
                        // Posting defers unblocking and selecting the first key until after the
                        // current key event is handled, so the new focus is applied last.
                        hostCls.keyRvV.post(new Runnable() {
                            @Override
                            public void run() {
                                hostCls.keyRvRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                hostCls.fullKeyAdapter.setSelection(0);
                            }
                        });
                    }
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
     * Handles the key grid: clicks feed the typed text, the top row hands focus up to the layout
     * buttons, and the right edge hands it to the movie grid.
     */
    public static class KeyOnRvItemListener implements OnRvItemListener {
        public VodSearchFragment hostCls;

        public KeyOnRvItemListener(VodSearchFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(View v, int pos) {
            if (null == hostCls) return;

            // The key text comes from the adapter's current selection rather than from pos; pos is
            // passed on for the pinyin array lookup.
            String key = hostCls.fullKeyAdapter.getCurSelObjectItem();
            hostCls.handleLetterAndNumberKeyContnt(v, key, pos);
        }

        @Override
        public void onItemSelected(View v, int pos) {
            if (null == hostCls) return;

            hostCls.fullKeyAdapter.setSelIndex(pos);
        }

        @Override
        public void onItemKey(View v, int pos, KeyEvent keyEvent,int keyCode) {
            if (null == hostCls) return;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only the first row (pos below the span count, 6 or 3) leaves the grid
                    // upward.
                    if (pos < hostCls.keyRvLayoutMgr.getSpanCount()) {
                        EXUtils.focusV(hostCls.keyRvRootV, false, false);
                        EXUtils.focusV(hostCls.keyRvV, false, false);
                        hostCls.keyRvRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        hostCls.inputRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        EXUtils.focusV(hostCls.inputRootV, true, false);

                        // Re-enabling and focusing the button row is posted so the key grid's
                        // blocking takes effect first.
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
                    // Right edge test: with 6 columns pos 5 gives curCount 6, 6 % 6 == 0; the last
                    // key also counts, so a short final row still exits right.
                    int curCount = pos + 1;
                    if (0 == curCount % hostCls.keyRvLayoutMgr.getSpanCount()
                            || curCount == hostCls.fullKeyAdapter.getItemCount()) {
                        // Focus only moves right when there are movies to land on; otherwise the
                        // key press stays in the key grid.
                        if (hostCls.movieAdapter.getItemCount() > 0) {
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
     * Moves focus from the full/T9 buttons down into the key grid; it never consumes the event,
     * returning false so default key handling still runs.
     */
    public static class MOnKeyListener implements View.OnKeyListener {
        public VodSearchFragment hostCls;

        public MOnKeyListener(VodSearchFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
            if (null == hostCls) return false;

            // Only key-down events act, so each press moves focus once rather than twice.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) return false;

            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_DOWN:{
                    // Only the two grid-style buttons lead down into the key grid; the
                    // input-method buttons are not given this listener.
                    switch (v.getId()) {
                        case R.id.search_fullkey_v:
                        case R.id.search_t9key_v: {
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
                }
                break;
            }
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Switches input method or grid style when a layout button is clicked; clicking the already
     * active choice does nothing, so typed text is not cleared needlessly.
     */
    public static class MOnClickListener implements View.OnClickListener {
        public VodSearchFragment hostCls;

        public MOnClickListener(VodSearchFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if (null == hostCls) return;

            switch (v.getId()) {
                case R.id.search_pinyin_v: {
                    if (hostCls.inputType != 0) {
                        hostCls.inputType = 0;
                        hostCls.changeKeyborad(false);
                    }
                }
                break;
                case R.id.search_zhuyin_v: {
                    if (hostCls.inputType != 1) {
                        hostCls.inputType = 1;
                        hostCls.changeKeyborad(false);
                    }
                }
                break;
                case R.id.search_fullkey_v:{
                    if (hostCls.keyType != 0) {
                        hostCls.keyType = 0;
                        hostCls.changeKeyborad(false);
                    }
                }
                break;
                case R.id.search_t9key_v:{
                    if (hostCls.keyType != 1) {
                        hostCls.keyType = 1;
                        hostCls.changeKeyborad(false);
                    }
                }
                break;
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Receives results and commands for the fragment on the main thread; message codes are shared
     * with CRVODHelper, Utils.sendMsg and T9Window.
     */
    public static class MHandler extends Handler {
        public VodSearchFragment hostCls;

        public MHandler(VodSearchFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == hostCls) return;

            switch (msg.what) {
                case 3:{
                    Bundle b = msg.getData();
                    if (null != b && null != hostCls.movieAdapter) {
                        SearchMovieAdapter movieAdapter = hostCls.movieAdapter;
                        // New result page replaces the adapter's items, starting at index 0.
                        movieAdapter.loadDatas(b.getParcelableArrayList(hostCls.getString(R.string.load_datas)), 0);

                        String kindInfo = b.getString(hostCls.getString(R.string.kind_info_key));
                        int leftIndex= kindInfo.indexOf("(");
                        // rightIndex counts from the start of kindInfo: typed name "ab" gives 3,
                        // so with "(" at index 0 the colored span covers indexes 1 and 2; no typed
                        // keys gives -1 and plain text.
                        int rightIndex = hostCls.keyBuilder.length() == 0?-1: hostCls.vodKind.getName().length() + 1;
                        // Any index outside kindInfo or not after "(" falls back to unstyled text,
                        // so setSpan never gets an invalid range.
                        if (leftIndex < 0 || rightIndex<= leftIndex || rightIndex>=kindInfo.length())
                            hostCls.inputTextV.setText(kindInfo);
                        else {
                            SpannableString ss = new SpannableString(kindInfo);
                            // The span starts just after "(" and excludes rightIndex itself.
                            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#1478fb")), leftIndex + 1, rightIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            hostCls.inputTextV.setText(ss);
                        }

                        hostCls.pageV.setText(b.getString(hostCls.getString(R.string.page_info_key)));
                    }

                    ((MovieOnRvItemListener)hostCls.movieOnRvItemListener).resetCacheKeyCode();
                }
                break;
                case 5:{
                    CRVODHelper helper = CRVODHelper.Ins();
                    // Any running initial load and server scan are stopped first so results from
                    // an older query cannot overwrite the new one.
                    helper.stopInitCkindMovies();
                    helper.stopScanMoviesForServer();
                    helper.initCkindMovies(hostCls.vodKind, hostCls.getContext(), hostCls.mHandler,
                            hostCls.inputType,hostCls.inputV.getText().toString());
                }
                break;
                case 6: {
                    Bundle b = msg.getData();
                    if (null != b) {
                        String info = b.getString(hostCls.getString(R.string.info_key));
                        int[] toastParams = b.getIntArray(hostCls.getString(R.string.toast_params_key));
                        // Toast parameters must be exactly four ints; anything else shows nothing.
                        if (null != toastParams && toastParams.length == 4) {
                            EXUtils.showToast(hostCls.getActivity(), info, toastParams[0], toastParams[1], toastParams[2], toastParams[3]);
                        }
                    }
                }
                break;

                case 14:{
                    if (null != hostCls.t9Window) {
                        hostCls.t9Window.hide();
                    }
                }
                break;
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Builds objects that do not need views: resource arrays, paddings, listeners, the handler and
     * the starting hot-search VODKind.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fullKeyItemDecoration = new FullKeyItemDecoration(getContext());
        appAdapter = AppAdapter.getInstance();

        Resources res = getResources();
        pinyinArr = res.getStringArray(R.array.pinyin_key_full);
        zhuyinArr = res.getStringArray(R.array.zhuyin_key_full);
        // The key grid's layout manager is created once and its span count is changed later
        // instead of replacing it.
        keyRvLayoutMgr = new GridLayoutManager(getActivity(), FULL_KEY_SPANCOUNT);
        mOnClickListener = new MOnClickListener(this);
        mOnKeyListener = new MOnKeyListener(this);

        paddingLeftFull = (int)res.getDimension(R.dimen.cr_vod_search_key_rv_paddingLeft_full);
        paddingLeftT9 = (int)res.getDimension(R.dimen.cr_vod_search_key_rv_paddingLeft_t9);
        paddingRightFull = (int)res.getDimension(R.dimen.cr_vod_search_key_rv_paddingRight_full);
        paddingRightT9 = (int)res.getDimension(R.dimen.cr_vod_search_key_rv_paddingRight_t9);

        keyOnRvItemListener = new KeyOnRvItemListener(this);
        movieOnRvItemListener = new MovieOnRvItemListener(this);
        keyBuilder = new StringBuilder();
        mHandler = new MHandler(this);

        vodKind = new VODKind();
        // hotSearchStr is kept so that emptying the typed text can restore this name.
        vodKind.setName(hotSearchStr = getString(R.string.hot_search));
        vodKind.setPid(-1);
        vodKind.setKid(-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so adapters, listeners and the initial search are
        // set up only on the first call.
        if (null != rootV) return rootV;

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

        inputType = appAdapter.getInt(getString(R.string.type_input_key));
        keyType = appAdapter.getInt(getString(R.string.type_key_key));
        // A stored -1 means no choice yet: a country code of "tw" picks zhuyin (1), anything else,
        // or no locale, picks pinyin (0).
        if (inputType == -1) {
            Locale language = EXUtils.getAppLocale(getContext());
            String curLanguage = language == null ? "unknown" : language.getCountry();
            inputType = curLanguage.equalsIgnoreCase("tw") ? 1 : 0;
            MLog.d(TAG,String.format("language = %s",curLanguage));
        }
        if (keyType == -1) keyType = 0;

        keyRvV.setLayoutManager(keyRvLayoutMgr);
        keyRvV.addItemDecoration(fullKeyItemDecoration);
        fullKeyAdapter = new VodSearchFullKeyAdapter(keyRvV);
        fullKeyAdapter.addRvItemListener(keyOnRvItemListener);
        keyRvV.setAdapter(fullKeyAdapter);

        // Movie grid has 4 columns; the movie listener's edge tests read the span count from the
        // adapter.
        movieRvV.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        movieRvV.addItemDecoration(new MovieItemDecoration(getContext(), 4));
        movieAdapter = new SearchMovieAdapter(movieRvV);
        movieAdapter.addRvItemListener(movieOnRvItemListener);
        movieRvV.setAdapter(movieAdapter);

        // Starts the first search with the hot-search name before any key is typed.
        Utils.sendMsg(mHandler, 5);

        pinyinV.setOnClickListener(mOnClickListener);
        zhuyinV.setOnClickListener(mOnClickListener);
        fullKeyV.setOnClickListener(mOnClickListener);
        t9KeyV.setOnClickListener(mOnClickListener);

        fullKeyV.setOnKeyListener(mOnKeyListener);
        t9KeyV.setOnKeyListener(mOnKeyListener);

        // The true flag puts focus on the active input-method button for the initial layout.
        changeKeyborad(true);
        return rootV;
    }

    /**
     * Applies inputType and keyType: marks the active buttons, picks the key array and column
     * count, clears typed text, and shows or hides the key grid.
     */
    private void changeKeyborad(boolean initChange) {
        int spanCount =0;
        SuperTextView focusV = null;
        String[] keys = null;
        switch (inputType) {
            case 0:{
                pinyinV.setShowState(true);
                zhuyinV.setShowState(false);

                focusV = pinyinV;
                if (keyType == 0) {
                    keys = pinyinArr;
                    fullKeyV.setShowState(true);
                    t9KeyV.setShowState(false);
                    spanCount = FULL_KEY_SPANCOUNT;
                }else {
                    keys = getResources().getStringArray(R.array.pinyin_key_t9);
                    fullKeyV.setShowState(false);
                    t9KeyV.setShowState(true);
                    spanCount = T9_KEY_SPANCOUNT;
                }
            }
            break;
            case 1:{
                pinyinV.setShowState(false);
                zhuyinV.setShowState(true);

                focusV = zhuyinV;
                if (keyType == 0) {
                    keys = zhuyinArr;
                    fullKeyV.setShowState(true);
                    t9KeyV.setShowState(false);
                    spanCount = FULL_KEY_SPANCOUNT;
                }else {
                    keys = getResources().getStringArray(R.array.zhuyin_key_t9);
                    fullKeyV.setShowState(false);
                    t9KeyV.setShowState(true);
                    spanCount = T9_KEY_SPANCOUNT;
                }
            }
            break;
            // Mode 2 leaves spanCount at 0, which hides both key areas and focuses the text input
            // directly.
            case 2:{
                pinyinV.setShowState(false);
                zhuyinV.setShowState(false);
            }
            break;
            default:
                spanCount = FULL_KEY_SPANCOUNT;
                break;
        }

        // Every layout change clears the text and keyBuilder together, keeping them the same
        // length for delete handling.
        inputV.setText("");
        keyBuilder.setLength(0);
        if (spanCount == 0) {
            keyRootV.setVisibility(View.INVISIBLE);
            keyRvRootV.setVisibility(View.INVISIBLE);
            EXUtils.focusV(inputV, true, true);
        } else {
            // With a key grid shown, the text input gives up focus so D-pad moves go to the
            // buttons and keys.
            if (inputV.isFocusable())  EXUtils.focusV(inputV, false, false);

            boolean fullKey = spanCount == FULL_KEY_SPANCOUNT;
            fullKeyItemDecoration.setFullMode(fullKey);
            if (fullKey)
                keyRvV.setPadding(paddingLeftFull, 0, paddingRightFull, 0);
            else
                keyRvV.setPadding(paddingLeftT9, 0, paddingRightT9, 0);

            // Choices are saved only when a key grid is shown, so mode 2 is never written back.
            appAdapter.saveInt(getString(R.string.type_input_key),inputType);
            appAdapter.saveInt(getString(R.string.type_key_key),keyType);

            keyRootV.setVisibility(View.VISIBLE);
            keyRvRootV.setVisibility(View.VISIBLE);
            keyRvLayoutMgr.setSpanCount(spanCount);
            fullKeyAdapter.loadDatas(keys, fullKey);
            if (initChange)
                EXUtils.focusV(focusV, true, true);
        }
    }

    /**
     * Applies one key from the grid: "del" removes the last character, "empty" clears all, a
     * multi-character T9 key opens T9Window, and a single character is appended; any change then
     * restarts the search.
     */
    public void handleLetterAndNumberKeyContnt(View convertV,String key,int pos) {
        int len = key.length();
        if (key.equals("del")) {
            // Delete and clear on empty text return before a search restarts, so no redundant
            // query is sent.
            if (keyBuilder.length() == 0) return;

            Editable editable = inputV.getText();
            // Removes the same index from both texts: "abc" gives start 2, deleting [2,3) and
            // leaving "ab" in each.
            int start = keyBuilder.length()-1;
            editable.delete(start, start+1);
            keyBuilder.setLength(start);
        }else if (key.equals("empty")) {
            if (keyBuilder.length() == 0) return;
            keyBuilder.setLength(0);
            inputV.setText("");
        }else if (len>1) {
            // multi-character T9 key: let the user pick a character from the popup
            if (null == t9Window) t9Window = new T9Window(this);
            t9Window.loadDatas(key);
            t9Window.show(convertV);
            return;
        }else {
            // keyBuilder takes the entry at pos in pinyinArr while the input view shows the key
            // text itself.
            keyBuilder.append(pinyinArr[pos]);
            inputV.getText().append(key);
        }
        // Empty text returns to the hot-search name, and zeroing the cached page total makes the
        // search count pages anew.
        vodKind.setName(keyBuilder.length() == 0 ? hotSearchStr : keyBuilder.toString());
        vodKind.setCachePageTotalNum(0);
        // Message 5 in MHandler stops any running load and starts one with the new name.
        Utils.sendMsg(mHandler,  5, 200L);
    }

    /**
     * Tears the fragment down: unregisters it, stops helper work, and releases the popup, handler
     * and button listeners.
     */
    public void execExDestroy() {
        super.execExDestroy();

        FragmentObserver.Ins().unRegFragment(this);
        CRVODHelper.Ins().stopInitCkindMovies();
        CRVODHelper.Ins().stopScanMoviesForServer();

        if (null != t9Window) {
            t9Window.release();
            t9Window = null;
        }

        if (null != mHandler) {
            // hostCls is cleared before pending messages are removed, so any message still
            // dispatched returns at the null check.
            mHandler.release();
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (null != mOnClickListener) {
            mOnClickListener.release();
            mOnClickListener = null;
        }

        if (null != mOnKeyListener) {
            mOnKeyListener.release();
            mOnKeyListener = null;
        }
    }

    public void execExStop() {
        super.execExStop();
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * If the movie grid held focus when the fragment was left, the previously selected movie is
     * selected again after layout.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (movieRootV.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            // A null adapter counts as zero items, so nothing is posted.
            int itemCount = movieAdapter == null? 0:movieAdapter.getItemCount();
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

    @Override
    public void onPause() {
        super.onPause();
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
}
