/*
 * Runs the main browse screen, which has three panes: a parent-kind list on the left, a child-kind
 * list on the right and a six-column movie grid. Loading is a chain through MHandler.
 * refreshAllDatas asks CRVODHelper for kinds. Message 1 fills the parent list and requests child
 * kinds for its first entry. Message 2 fills the child list and sends message 5, which requests
 * movies that come back as message 3. Only one pane at a time has FOCUS_AFTER_DESCENDANTS; the key
 * listeners block the old pane and open the next one on a posted runnable. The nested listeners
 * and handler reach the fragment through hostCls, which their release methods clear.
 */
package com.models.crvod.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.crvod.adapters.CKindAdapter;
import com.models.crvod.adapters.MovieAdapter;
import com.models.crvod.adapters.PKindAdapter;
import com.models.crvod.base.BaseFragment;
import com.models.crvod.exact.CRVODHelper;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.newvod.MainActivity;
import com.models.crvod.utils.EXUtils;
import com.models.crvod.utils.FragmentObserver;
import com.models.crvod.views.FilterWindow;
import com.models.crvod.views.LanguageWindow;
import com.models.crvod.views.MainMenuWindow;
import com.models.crvod.views.MovieItemDecoration;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.renbevia.R;
import com.utils.OnRecyclerItemTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Views, adapters and listeners are kept in fields rather than rebuilt. onCreateView reuses
 * whichever ones already exist, and execExDestroy tears them down.
 */
public class MainFragment extends BaseFragment {

    public static final String TAG = MainFragment.class.getSimpleName();

    public View rootV;
    /**
     * Pane containers: lRootV holds the parent kinds, rRootV the child kinds and contentRootV the
     * movie grid. Their descendant focusability marks which pane is active.
     */
    public FrameLayout lRootV, rRootV, contentRootV;
    public RecyclerView lRvV, rRvV, contentRvV;
    public TextView kindV, pageV;

    public PKindAdapter pKindAdapter;
    public CKindAdapter cKindAdapter;
    /**
     * The kind whose movies are shown. It is set by message 2, by a child-kind selection, and by
     * message 5 in filter mode. The paging scans reuse it, and they do nothing while it is null.
     */
    public VODKind curSelVOdKind;
    public MovieAdapter movieAdapter;

    public MainMenuWindow mainMenuWindow;
    public FilterWindow filterWindow;

    public MHandler mHandler;
    public OnRvItemListener pKindListener, movieListener, cKindListener;
    public MovieOnRecyclerItemTouchListener movieOnRecyclerItemTouchListener;

    /**
     * Shared helper instance taken in onCreate. Every scan and stop call, and the replies posted
     * back to mHandler, go through it.
     */
    public CRVODHelper exActer;
    public boolean refreshAllDataFlag;
    public List<Fragment> fragments;

    /**
     * Order matters here. The fragment is unregistered and the helper's movie scans are stopped
     * before the adapters and listeners are released. Then the handler is cleared last, so queued
     * replies are dropped.
     */
    @Override
    public void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        FragmentObserver.Ins().unRegFragment(this);
        exActer.stopInitCkindMovies();
        exActer.stopScanMoviesForServer();
        exActer = null;
        if (mainMenuWindow != null) {
            mainMenuWindow.release();
            mainMenuWindow = null;
        }
        if (pKindAdapter != null) {
            pKindAdapter.release();
            pKindAdapter = null;
        }
        if (movieOnRecyclerItemTouchListener != null) {
            movieOnRecyclerItemTouchListener.release();
            movieOnRecyclerItemTouchListener = null;
        }
        if (cKindAdapter != null) {
            cKindAdapter.release();
            cKindAdapter = null;
        }
        if (mHandler != null) {
            // A null token removes every pending callback and message, including any queued
            // message 5 or delayed selection reload.
            mHandler.removeCallbacksAndMessages(null);
            // Clearing hostCls makes handleMessage return at once for any message that still
            // arrives after this point.
            mHandler.release();
            mHandler = null;
        }
    }

    @Override
    public void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Filter mode is simply whether a FilterWindow instance exists, so resetFilterWindow also ends
     * filter mode.
     */
    public boolean isFilterMode() {
        return filterWindow != null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");

        // The handler and the three item listeners are created once per fragment instance and
        // outlive view recreation. onCreateView passes them to the adapters.
        mHandler = new MHandler(this);
        pKindListener = new PKindOnRvItemListener(this);
        movieListener = new MovieOnRvItemListener(this);
        cKindListener = new CKindOnRvItemListener(this);

        fragments = new ArrayList<Fragment>();
        exActer = CRVODHelper.Ins();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");
        FragmentActivity act = getActivity();

        // Each view and adapter is created only when its field is null. A second onCreateView
        // returns the same rootV with its adapters and data intact, instead of inflating and
        // reloading.
        if (rootV == null) {
            rootV = inflater.inflate(R.layout.cr_vod_main_fragment, container, false);
        }
        if (lRootV == null) lRootV = (FrameLayout) rootV.findViewById(R.id.main_kind_l_root);
        if (rRootV == null) rRootV = (FrameLayout) rootV.findViewById(R.id.main_kind_r_root);
        if (contentRootV == null) contentRootV = (FrameLayout) rootV.findViewById(R.id.main_content_root);
        if (kindV == null) kindV = (TextView) rootV.findViewById(R.id.main_content_kind_v);
        if (pageV == null) pageV = (TextView) rootV.findViewById(R.id.main_content_page_v);
        if (lRvV == null) {
            lRvV = (RecyclerView) rootV.findViewById(R.id.main_kind_l_list);
            lRvV.setLayoutManager(new LinearLayoutManager(act, RecyclerView.VERTICAL, false));
        }
        if (rRvV == null) {
            rRvV = (RecyclerView) rootV.findViewById(R.id.main_kind_r_list);
            rRvV.setLayoutManager(new LinearLayoutManager(act, RecyclerView.VERTICAL, false));
        }
        if (contentRvV == null) {
            contentRvV = (RecyclerView) rootV.findViewById(R.id.main_content_list);
            // The grid and its item decoration are both built with 6 columns; the column math in
            // MovieOnRvItemListener uses the adapter's getSpanCount.
            contentRvV.setLayoutManager(new GridLayoutManager(act, 6));
            contentRvV.addItemDecoration(
                    new MovieItemDecoration(getContext(), 6));
        }

        if (pKindAdapter == null) {
            pKindAdapter = new PKindAdapter(lRvV);
            lRvV.setAdapter(pKindAdapter);
            pKindAdapter.addRvItemListener(pKindListener);
        }
        if (cKindAdapter == null) {
            cKindAdapter = new CKindAdapter(getContext(), rRvV);
            rRvV.setAdapter(cKindAdapter);
            cKindAdapter.addRvItemListener(cKindListener);
        }
        if (movieAdapter == null) {
            movieAdapter = new MovieAdapter(contentRvV);
            contentRvV.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(movieListener);
            movieAdapter.setFocusBorderVisibility(true);
        }
        if (movieOnRecyclerItemTouchListener == null) {
            movieOnRecyclerItemTouchListener = new MovieOnRecyclerItemTouchListener(this, contentRvV);
        }
        // Removed before being added, so a recreated view registers the listener only once.
        contentRvV.removeOnItemTouchListener(movieOnRecyclerItemTouchListener);
        contentRvV.addOnItemTouchListener(movieOnRecyclerItemTouchListener);
        // With force false this loads only when a kind list is still empty, so a reused view keeps
        // its data.
        refreshAllDatas(false);
        return rootV;
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");

        // The checks run in order: content pane, then right pane, then left pane. Only the first
        // pane found with FOCUS_AFTER_DESCENDANTS gets its saved selection reapplied. Posting
        // waits until the list has laid out its children.
        int flag = contentRootV.getDescendantFocusability();
        if (flag == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int len = movieAdapter != null ? movieAdapter.getItemCount() : 0;
            if (len > 0) {
                contentRvV.post(new Runnable() {
                    @Override
                    public void run() {
                        movieAdapter.setSelection(movieAdapter.getSelIndex());
                    }
                });
            }
        }
        else if ((flag = rRootV.getDescendantFocusability()) == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int len = cKindAdapter != null ? cKindAdapter.getItemCount() : 0;
            if (len > 0) {
                rRvV.post(new Runnable() {
                    @Override
                    public void run() {
                        cKindAdapter.setSelection(cKindAdapter.getSelIndex());
                    }
                });
            }
        }
        else if ((flag = lRootV.getDescendantFocusability()) == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int len = pKindAdapter != null ? pKindAdapter.getItemCount() : 0;
            if (len > 0) {
                rRvV.post(new Runnable() {
                    @Override
                    public void run() {
                        pKindAdapter.setSelection(pKindAdapter.getSelIndex());
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    /**
     * Does nothing when either adapter is missing. If both adapters have items and forceFlag is
     * false, it also does nothing. Otherwise it starts the kind scan, whose replies come back
     * through mHandler.
     */
    public void refreshAllDatas(boolean forceFlag) {
        if (pKindAdapter != null && cKindAdapter != null) {
            if (pKindAdapter.getItemCount() <= 0 || cKindAdapter.getItemCount() <= 0 || forceFlag) {
                exActer.scanMediaKindsForServer(getContext(), mHandler);
            }
        }
    }

    /**
     * Releases and drops the filter window. The next message 5 then uses curSelVOdKind with an
     * empty exContent.
     */
    public void resetFilterWindow() {
        if (filterWindow != null) {
            filterWindow.release();
            filterWindow = null;
        }
    }

    /**
     * The window is created once and reused while filter mode lasts. It receives mHandler, and
     * message 23 later fills in its category, area and language options.
     */
    public void showFilterWindow() {
        if (filterWindow == null) {
            filterWindow = new FilterWindow(this, mHandler);
        }
        filterWindow.show(rootV);
    }

    /**
     * A new language window is built each time; no reference to it is kept.
     */
    public void showLanguageWindow() {
        LanguageWindow lw = new LanguageWindow(this);
        lw.show(rootV);
    }

    /**
     * The menu window is cached and released in execExDestroy.
     */
    public void showMainMenuWindow() {
        if (mainMenuWindow == null) {
            mainMenuWindow = new MainMenuWindow(this);
        }
        mainMenuWindow.show(rootV);
    }

    /**
     * Dispatches replies by what code. Codes 1, 2, 3 and 23 carry lists in the bundle under
     * string-resource keys, 5 triggers a movie load, and 6 shows a toast. Unknown codes are
     * ignored.
     */
    public static class MHandler extends Handler {

        public MainFragment hostCls;

        public MHandler(MainFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void handleMessage(@NonNull Message m) {
            // Returns right away once release has cleared the host, so replies after destroy do
            // nothing.
            if (hostCls == null) return;
            switch (m.what) {
                // parent kinds loaded
                case 1: {
                    Bundle data = m.getData();
                    if (data != null && hostCls.pKindAdapter != null) {
                        hostCls.pKindAdapter.loadDatas(data.getParcelableArrayList(hostCls.getString(R.string.load_datas)),
                                0);
                        int len = hostCls.pKindAdapter.getItemCount();
                        if (len > 0) {
                            // Only the first parent kind gets its children requested. Its result
                            // comes back as message 2, which completes the first step of the
                            // chain.
                            hostCls.exActer.scanCkind(hostCls.getContext(), hostCls.mHandler,
                                    hostCls.pKindAdapter.getItemObject(0));
                        }
                    }
                } break;
                // child kinds loaded
                case 2: {
                    Bundle data = m.getData();
                    if (data != null) {
                        if (hostCls.cKindAdapter != null) {
                            hostCls.cKindAdapter.loadDatas(data.getParcelableArrayList(hostCls.getString(R.string.load_datas)),
                                    0);
                        }
                        int len = hostCls.cKindAdapter.getItemCount();
                        if (len > 0) {
                            // The first child kind becomes current, any filter is dropped, and
                            // message 5 is queued to fetch that kind's movies.
                            hostCls.curSelVOdKind = hostCls.cKindAdapter.getItemObject(0);
                            hostCls.resetFilterWindow();
                            Utils.sendMsg(hostCls.mHandler, 5);
                        }
                    }
                } break;
                // load the movies of the selected kind
                case 5: {
                    String exContent = "";
                    if (hostCls.isFilterMode()) {
                        // In filter mode the filter window's kind and extra content take over.
                        // They replace the child-kind selection for this load.
                        hostCls.curSelVOdKind = hostCls.filterWindow.getVodKind();
                        exContent = hostCls.filterWindow.getExContent();
                    }
                    // Requests movies for the current kind and asks for the reply under what code
                    // 3.
                    CRVODHelper.Ins().initCkindMovies(hostCls.curSelVOdKind, hostCls.getContext(), hostCls.mHandler,
                            3, exContent);
                } break;
                // movies loaded
                case 3: {
                    Bundle data = m.getData();
                    if (data != null && hostCls.movieAdapter != null) {
                        hostCls.movieAdapter.loadDatas(data.getParcelableArrayList(hostCls.getString(R.string.load_datas)),
                                0);
                        // An empty result cannot hold focus. If the grid was the active pane,
                        // focus is handed back to the child-kind list the same way DPAD_LEFT does
                        // it.
                        if (hostCls.movieAdapter.getItemCount() <= 0) {
                            if (hostCls.contentRootV.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS
                            ) {
                                hostCls.movieAdapter.setFocusBorderVisibility(false);
                                hostCls.movieAdapter.clearSelVFocus();
                                EXUtils.focusV(hostCls.contentRootV, false, false);
                                EXUtils.focusV(hostCls.contentRvV, false, false);
                                hostCls.contentRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                EXUtils.focusV(hostCls.rRootV, true, false);
                                EXUtils.focusV(hostCls.rRvV, true, true);
                                hostCls.rRvV.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hostCls.rRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                        hostCls.cKindAdapter.resumeFocusV();
                                    }
                                });
                            }
                        }
                        // The kind label is split at the first "|". For example, "Action|12" gives
                        // pos 6, so "Action|" gets the big size and "12" the small size. Without a
                        // "|", pos is -1: the big span is empty and the small size covers the
                        // whole text. The cached key code is reset after each load, so a further
                        // paging key can trigger the next scan.
                        String kindInfo = data.getString(hostCls.getString(R.string.kind_info_key));
                        int pos = kindInfo.indexOf("|");
                        SpannableString sp = new SpannableString(kindInfo);
                        AbsoluteSizeSpan bigSS = new AbsoluteSizeSpan(
                                (int) hostCls.getResources().getDimension(R.dimen.cr_vod_main_kind_big_textsize)
                        );
                        sp.setSpan(bigSS, 0, pos + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        AbsoluteSizeSpan smallSS = new AbsoluteSizeSpan(
                                (int) hostCls.getResources().getDimension(R.dimen.cr_vod_main_kind_small_textsize)
                        );
                        sp.setSpan(smallSS, pos + 1 >= 0 ? pos + 1 : 0, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        hostCls.kindV.setText(sp);
                        hostCls.pageV.setText(data.getString(hostCls.getString(R.string.page_info_key)));
                    }
                    ((MovieOnRvItemListener) hostCls.movieListener).resetCacheKeyCode();
                } break;
                // toast request
                case 6: {
                    Bundle data = m.getData();
                    if (data != null) {
                        String info = data.getString(hostCls.getString(R.string.info_key));
                        int[] params = data.getIntArray(hostCls.getString(R.string.toast_params_key));
                        // The toast is shown only when exactly four int parameters are present. A
                        // missing array counts as length 0 and is skipped.
                        if ((params != null ? params.length : 0) == 4) {
                            EXUtils.showToast(hostCls.getActivity(), info,
                                    params[0], params[1], params[2], params[3]);
                        }
                    }
                } break;
                // filter options loaded
                case 23: {
                    Bundle data = m.getData();
                    if (data != null) {
                        ArrayList<VODKind> categorys = data.getParcelableArrayList(
                                hostCls.getString(R.string.load_filter_category_datas));
                        ArrayList<VODKind> areas = data.getParcelableArrayList(
                                hostCls.getString(R.string.load_filter_area_datas));
                        ArrayList<VODKind> languages = data.getParcelableArrayList(
                                hostCls.getString(R.string.load_filter_language_datas));
                        // The options are dropped if the filter window was closed before they
                        // arrived.
                        if (hostCls.filterWindow != null) {
                            hostCls.filterWindow.initDatas(categorys, areas, languages);
                        }
                    }
                } break;
            }
        }

        /**
         * Only clears the back reference; removing queued messages is left to the caller, as
         * execExDestroy does before this.
         */
        public void release() {
            hostCls = null;
        }
    }

    /**
     * Turns flings on the movie grid into page requests. A long press opens the main menu.
     */
    public static class MovieOnRecyclerItemTouchListener extends OnRecyclerItemTouchListener {

        public MainFragment hostCls;

        public MovieOnRecyclerItemTouchListener(MainFragment hostCls, RecyclerView rvV) {
            super(rvV);
            this.hostCls = hostCls;
        }

        @Override
        public void onFlingDown() {
            // A downward fling stops current scans and asks for the next page (the false
            // direction flag).
            CRVODHelper instance = CRVODHelper.Ins();
            instance.stopScanMoviesForServer();
            instance.stopScanMovies();
            if (hostCls.curSelVOdKind != null) {
                String exContent = "";
                if (hostCls.isFilterMode()) {
                    exContent = hostCls.filterWindow.getExContent();
                }
                instance.scanMovies(hostCls.curSelVOdKind, hostCls.getContext(), false, false,
                        hostCls.mHandler, 3, exContent);
            }
        }

        @Override
        public void onFlingUp() {
            // Mirrors onFlingDown, but passes true as the direction flag, the same flag DPAD_UP
            // uses at the top row.
            MLog.d(TAG, "onFlingUp");
            CRVODHelper instance = CRVODHelper.Ins();
            instance.stopScanMoviesForServer();
            instance.stopScanMovies();
            if (hostCls.curSelVOdKind != null) {
                String exContent = "";
                if (hostCls.isFilterMode()) {
                    exContent = hostCls.filterWindow.getExContent();
                }
                instance.scanMovies(hostCls.curSelVOdKind, hostCls.getContext(), true, false,
                        hostCls.mHandler, 3, exContent);
            }
        }

        @Override
        public void onItemClick(View child) {

        }

        /**
         * A long press on any grid item opens the main menu.
         */
        @Override
        public void onItemLongClick(View child) {
            hostCls.showMainMenuWindow();
        }

        @Override
        public void release() {
            super.release();
            hostCls = null;
        }
    }

    /**
     * Handles the right-hand child-kind list. A change of selection triggers a movie reload, and
     * DPAD_RIGHT moves focus into the grid.
     */
    public static class CKindOnRvItemListener implements OnRvItemListener {

        public MainFragment hostCls;

        public CKindOnRvItemListener(MainFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(View rootV, int pos) {
            if (hostCls == null) return;
            // A click can land on this list while it is blocked. resumeFocusV is called before the
            // event and marketFocusV after it, so the pane ends in the same marked state it had.
            boolean focusFlag = hostCls.rRootV.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            if (focusFlag) {
                hostCls.cKindAdapter.resumeFocusV();
            }
            handleItemEvent(rootV, pos);
            if (focusFlag) {
                hostCls.cKindAdapter.marketFocusV();
            }
        }

        /**
         * Only a new position does anything. It stops pending movie work, records the selection
         * and kind, drops filtering, and sends message 5 through Utils.sendMsg with 100L.
         */
        public void handleItemEvent(View rootV, int pos) {
            if (pos != hostCls.cKindAdapter.getSelIndex()) {
                CRVODHelper instance = CRVODHelper.Ins();
                instance.stopScanMoviesForServer();
                instance.stopInitCkindMovies();
                hostCls.cKindAdapter.setSelIndex(pos);
                hostCls.curSelVOdKind = hostCls.cKindAdapter.getItemObject(pos);
                hostCls.resetFilterWindow();
                Utils.sendMsg(hostCls.mHandler, 5, 100L);
            }
        }

        @Override
        public void onItemKey(View rootV, int pos, KeyEvent event, int keyCode) {
            if (hostCls == null) return;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU: {
                    hostCls.showMainMenuWindow();
                } break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // Focus stays here when the grid is empty, because an empty grid cannot take
                    // it.
                    if (hostCls.movieAdapter.getItemCount() <= 0) return;
                    hostCls.movieAdapter.setFocusBorderVisibility(false);
                    hostCls.cKindAdapter.marketFocusV();
                    EXUtils.focusV(hostCls.rRootV, false, false);
                    EXUtils.focusV(hostCls.rRvV, false, false);
                    // This pane is blocked first. The grid becomes focusable only in the posted
                    // runnable, after which its first item is selected.
                    hostCls.rRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    EXUtils.focusV(hostCls.contentRootV, true, false);
                    hostCls.contentRvV.post(new Runnable() {
                        @Override
                        public void run() {
                            hostCls.contentRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            hostCls.movieAdapter.setSelection(0);
                        }
                    });
                } break;
            }
        }

        /**
         * Same steps as handleItemEvent. Moving the selection with the D-pad reloads movies just
         * as a click does.
         */
        @Override
        public void onItemSelected(View rootV, int pos) {
            MLog.d(TAG, "CKind onItemSelected " + pos);
            if (hostCls == null) return;
            if (pos != hostCls.cKindAdapter.getSelIndex()) {
                CRVODHelper instance = CRVODHelper.Ins();
                instance.stopScanMoviesForServer();
                instance.stopInitCkindMovies();
                hostCls.cKindAdapter.setSelIndex(pos);
                hostCls.curSelVOdKind = hostCls.cKindAdapter.getItemObject(pos);
                hostCls.resetFilterWindow();
                Utils.sendMsg(hostCls.mHandler, 5, 100L);
            }
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    /**
     * Handles the left-hand parent-kind list. A change of selection fetches child kinds, which
     * come back as message 2, and DPAD_RIGHT moves focus to the child list.
     */
    public static class PKindOnRvItemListener implements OnRvItemListener {

        public MainFragment hostCls;

        public PKindOnRvItemListener(MainFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(View rootV, int pos) {
            if (hostCls == null) return;
            boolean focusFlag = hostCls.lRootV.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            if (focusFlag) {
                hostCls.pKindAdapter.resumeFocusV();
            }
            handleItemEvent(rootV, pos);
            if (focusFlag) {
                hostCls.pKindAdapter.marketFocusV();
            }
        }

        /**
         * Nothing is posted for an unchanged position. A new one stops movie work and requests
         * that parent's children; the message 2 reply then picks their first entry and reloads the
         * movies.
         */
        public void handleItemEvent(View rootV, int pos) {
            if (pos != hostCls.pKindAdapter.getSelIndex()) {
                CRVODHelper instance = CRVODHelper.Ins();
                instance.stopScanMoviesForServer();
                instance.stopInitCkindMovies();
                hostCls.pKindAdapter.setSelIndex(pos);
                instance = CRVODHelper.Ins();
                instance.scanCkind(hostCls.getContext(), hostCls.mHandler,
                        hostCls.pKindAdapter.getItemObject(pos));
            }
        }

        @Override
        public void onItemKey(View rootV, int pos, KeyEvent event, int keyCode) {
            if (hostCls == null) return;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU: {
                    hostCls.showMainMenuWindow();
                } break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // The move is refused while the child list is empty.
                    if (hostCls.cKindAdapter.getItemCount() <= 0) return;
                    hostCls.pKindAdapter.marketFocusV();
                    EXUtils.focusV(hostCls.lRootV, false, false);
                    EXUtils.focusV(hostCls.lRvV, false, false);
                    hostCls.lRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    EXUtils.focusV(hostCls.rRootV, true, false);
                    // On the next frame the posted runnable lets the right pane's descendants
                    // take focus again, then brings back its focus.
                    hostCls.contentRvV.post(new Runnable() {
                        @Override
                        public void run() {
                            hostCls.rRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            hostCls.cKindAdapter.resumeFocusV();
                        }
                    });
                } break;
            }
        }

        /**
         * Follows the same path as a click: a new position restarts the child-kind request.
         */
        @Override
        public void onItemSelected(View rootV, int pos) {
            MLog.d(TAG, String.format("PKind onItemSelected %d", pos));
            if (hostCls == null) return;
            if (pos != hostCls.pKindAdapter.getSelIndex()) {
                CRVODHelper instance = CRVODHelper.Ins();
                instance.stopScanMoviesForServer();
                instance.stopInitCkindMovies();
                hostCls.pKindAdapter.setSelIndex(pos);
                instance = CRVODHelper.Ins();
                instance.scanCkind(hostCls.getContext(), hostCls.mHandler,
                        hostCls.pKindAdapter.getItemObject(pos));
            }
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    /**
     * Handles the movie grid. Clicks open a detail fragment, the arrow keys at the grid edges page
     * or hand focus back, and cacheKeyCode limits scans to one per direction until results arrive.
     */
    public static class MovieOnRvItemListener implements OnRvItemListener {

        public MainFragment hostCls;
        /**
         * The last key code that started a page scan, or -1. Message 3 resets it after each load,
         * so the same direction can page again only after the previous page has arrived.
         */
        public int cacheKeyCode;

        public MovieOnRvItemListener(MainFragment hostCls) {
            this.hostCls = hostCls;
            resetCacheKeyCode();
        }

        /**
         * The detail screen opens only for a non-null movie and only when the host activity is
         * MainActivity.
         */
        @Override
        public void onItemClick(View rootV, int pos) {
            if (hostCls == null) return;
            VODMovie vodMovie = hostCls.movieAdapter.getItemObject(pos);
            if (vodMovie != null) {
                FragmentActivity act = hostCls.getActivity();
                if (act instanceof MainActivity) {
                    ((MainActivity) act).changeFragment(DetailFragment.newInstance(hostCls.getContext(), vodMovie));
                }
            }
        }

        @Override
        public void onItemKey(View rootV, int pos, KeyEvent event, int keyCode) {
            if (hostCls == null) return;
            CRVODHelper instance = CRVODHelper.Ins();
            // A different key from the cached one stops any scan still running. A repeat of the
            // same key lets it continue.
            if (cacheKeyCode != keyCode) {
                instance.stopScanMoviesForServer();
                instance.stopScanMovies();
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU: {
                    hostCls.showMainMenuWindow();
                } break;
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Only the top row pages upward. For example, with a span count of 6,
                    // positions 0 to 5 qualify. A held UP key scans once, because cacheKeyCode
                    // then equals UP.
                    if (pos < hostCls.movieAdapter.getSpanCount()
                            && cacheKeyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        if (hostCls.curSelVOdKind != null) {
                            String exContent = "";
                            if (hostCls.isFilterMode()) {
                                exContent = hostCls.filterWindow.getExContent();
                            }
                            instance.scanMovies(hostCls.curSelVOdKind, hostCls.getContext(), true, false,
                                    hostCls.mHandler, 3, exContent);
                            cacheKeyCode = keyCode;
                        }
                    }
                } break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    int spanCount = hostCls.movieAdapter.getSpanCount();
                    // The guard covers the first row when more items than one row exist, where the
                    // grid can still move down by itself, and it also skips a repeated DOWN. For
                    // example, with span 6 and 20 items, pos 3 breaks and pos 8 scans. With 4
                    // items, pos 3 scans.
                    if ((pos < spanCount && spanCount < hostCls.movieAdapter.getItemCount())
                            || cacheKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        break;
                    }
                    if (hostCls.curSelVOdKind != null) {
                        String exContent = "";
                        if (hostCls.isFilterMode()) {
                            exContent = hostCls.filterWindow.getExContent();
                        }
                        instance.scanMovies(hostCls.curSelVOdKind, hostCls.getContext(), false, false,
                                hostCls.mHandler, 3, exContent);
                        cacheKeyCode = keyCode;
                    }
                } break;
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // The first column is the left edge. For example, with span 6, positions 0, 6
                    // and 12 hand focus back to the child-kind list.
                    if (pos % hostCls.movieAdapter.getSpanCount() == 0) {
                        hostCls.movieAdapter.setFocusBorderVisibility(false);
                        hostCls.movieAdapter.clearSelVFocus();
                        EXUtils.focusV(hostCls.contentRootV, false, false);
                        EXUtils.focusV(hostCls.contentRvV, false, false);
                        hostCls.contentRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        EXUtils.focusV(hostCls.rRootV, true, false);
                        EXUtils.focusV(hostCls.rRvV, true, true);
                        hostCls.rRvV.post(new Runnable() {
                            @Override
                            public void run() {
                                hostCls.rRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                hostCls.cKindAdapter.resumeFocusV();
                            }
                        });
                    }
                } break;
            }
        }

        @Override
        public void onItemSelected(View rootV, int pos) {
            if (hostCls == null) return;
            // The selection index is recorded so onResume can restore it.
            hostCls.movieAdapter.setSelIndex(pos);
        }

        /**
         * -1 matches no key code, so the next arrow key is never treated as a repeat.
         */
        public void resetCacheKeyCode() {
            this.cacheKeyCode = -1;
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }
}
