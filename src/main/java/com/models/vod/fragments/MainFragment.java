/*
 * Builds a TV video-on-demand browser with three columns: a list of parent kinds, a list of child
 * kinds and a five-column movie grid. refreshAllDatas asks VodHelper for parent kinds, and the
 * results come back to MHandler as message codes. Code 1 loads parent kinds and requests the
 * children of the first one. Code 2 loads child kinds and posts code 5, which loads that child's
 * movies. Code 3 fills the grid and the kind and page labels. D-pad keys move focus between
 * columns by switching each column root between FOCUS_BLOCK_DESCENDANTS and
 * FOCUS_AFTER_DESCENDANTS; up/down at the grid edges and flings request other pages. The listeners
 * and the handler keep a back reference to the fragment, which their release() methods clear.
 */
package com.models.vod.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.adapters.CKindAdapter;
import com.models.vod.adapters.MovieAdapter;
import com.models.vod.adapters.PKindAdapter;
import com.models.crvod.base.BaseFragment;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.exact.VodHelper;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.newvod.MainActivity;
import com.models.vod.utils.EXUtils;
import com.models.crvod.utils.FragmentObserver;
import com.models.vod.views.FilterWindow;
import com.models.vod.views.LanguageWindow;
import com.models.vod.views.MainMenuWindow;
import com.models.vod.views.MovieItemDecoration;
import com.renbevia.R;
import com.utils.OnRecyclerItemTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the three RecyclerViews, their adapters and listeners, and the menu and filter windows.
 * Every nested listener and MHandler reads and writes these public fields directly, so renaming or
 * nulling one affects all of them.
 */
public class MainFragment extends BaseFragment {
    /**
     * Receives every asynchronous result from VodHelper. It is created in onCreate and cleared in
     * execExDestroy after its queue is emptied.
     */
    public MHandler mHandler;
    public static final String TAG = MainFragment.class.getSimpleName();

    public View rootV;
    public FrameLayout lRootV;
    public RecyclerView lRvV;
    public FrameLayout rRootV;
    public RecyclerView rRvV;
    public FrameLayout contentRootV;
    public RecyclerView contentRvV;

    public PKindAdapter pKindAdapter;
    public MovieAdapter movieAdapter;
    public CKindAdapter cKindAdapter;

    /**
     * Created once in onCreate and attached to adapters in onCreateView, so they outlive any
     * single view hierarchy. MHandler casts movieListener back to MovieOnRvItemListener, so it
     * must stay of that type.
     */
    public OnRvItemListener pKindListener;
    public OnRvItemListener movieListener;
    public OnRvItemListener cKindListener;

    /**
     * Created lazily by showMainMenuWindow and reused on later calls.
     */
    public MainMenuWindow mainMenuWindow;
    public MovieOnRecyclerItemTouchListener movieOnRecyclerItemTouchListener;

    /**
     * Holds the VodHelper singleton captured in onCreate; the nested classes call VodHelper.Ins()
     * themselves instead of using this field.
     */
    public VodHelper exActer;
    public TextView menuV;
    public TextView fav_v;
    public TextView search_v;
    public TextView kindV;
    public TextView pageV;
    public FilterWindow filterWindow;

    /**
     * Child kind whose movies the grid shows. It stays null until the first child list arrives,
     * and page requests are skipped while it is null. In filter mode, message 5 replaces it with
     * the filter window's kind.
     */
    public VODKind curSelVOdKind;
    public boolean refreshAllDataFlag;

    public List<Fragment> fragments;

    @Override
    public void execExDestroy() {
        super.execExDestroy();

        MLog.d(TAG, "execExDestroy");

        // Teardown order: unregister first, then stop pending helper work, then release windows,
        // adapters and listeners, and finally empty the handler's queue and clear its host
        // reference.
        FragmentObserver.Ins().unRegFragment(MainFragment.this);

        exActer.stopInitCkindMovies();
        exActer.stopScanMoviesForServer();
        exActer = null;

        if (mainMenuWindow!=null) {
            mainMenuWindow.release();
            mainMenuWindow = null;
        }

        if (pKindAdapter != null) {
            pKindAdapter.release();
            pKindAdapter = null;
        }

        if (movieOnRecyclerItemTouchListener!=null) {
            movieOnRecyclerItemTouchListener.release();
            movieOnRecyclerItemTouchListener = null;
        }

        if (cKindAdapter != null) {
            cKindAdapter.release();
            cKindAdapter = null;
        }

        // removeCallbacksAndMessages(null) drops every queued message, including a delayed message
        // 5. After release(), any message that still arrives returns early because hostCls is
        // null.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.release();
            mHandler = null;
        }
    }

    @Override
    public void execExStop() {
        super.execExStop();

        MLog.d(TAG, "execExStop");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");

        // The handler and listeners are built before onCreateView runs, because that method
        // attaches them to the adapters.
        mHandler = new MHandler(this);
        pKindListener = new PKindOnRvItemListener(this);
        movieListener = new MovieOnRvItemListener(this);
        cKindListener = new CKindOnRvItemListener(this);
        fragments = new ArrayList<>();
        exActer = VodHelper.Ins();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");
        FragmentActivity activity = getActivity();

        // Each view, layout manager and adapter is created only while its field is null. A later
        // call returns the same root with the same adapters, so loaded data and selection indices
        // survive.
        if (rootV == null) {
            rootV = inflater.inflate(R.layout.vod_main_fragment, container, false);
        }

        if (lRootV == null)
            lRootV = rootV.findViewById(R.id.main_kind_l_root);
        if (rRootV == null)
            rRootV = rootV.findViewById(R.id.main_kind_r_root);
        if (contentRootV == null)
            contentRootV = rootV.findViewById(R.id.main_content_root);

        if (kindV == null)
            kindV = rootV.findViewById(R.id.main_content_kind_v);
        if (pageV == null)
            pageV = rootV.findViewById(R.id.main_content_page_v);

        if (lRvV == null) {
            lRvV = rootV.findViewById(R.id.main_kind_l_list);
            LinearLayoutManager lLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            lRvV.setLayoutManager(lLayoutManager);
        }
        if (rRvV == null) {
            rRvV = rootV.findViewById(R.id.main_kind_r_list);
            LinearLayoutManager rLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            rRvV.setLayoutManager(rLayoutManager);
        }
        if (contentRvV == null) {
            contentRvV = rootV.findViewById(R.id.main_content_list);
            // The grid uses 5 columns and MovieItemDecoration is given the same 5, so both numbers
            // must change together.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 5);
            contentRvV.setLayoutManager(gridLayoutManager);
            contentRvV.addItemDecoration(new MovieItemDecoration(getContext(), 5));
        }

        if (pKindAdapter == null) {
            pKindAdapter = new PKindAdapter(lRvV);
            lRvV.setAdapter(pKindAdapter);
            pKindAdapter.addRvItemListener(pKindListener);
        }
        if (cKindAdapter == null) {
            cKindAdapter = new CKindAdapter(rRvV);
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
        // Removing before adding keeps the cached touch listener from being registered twice when
        // onCreateView runs again on the same RecyclerView.
        contentRvV.removeOnItemTouchListener(movieOnRecyclerItemTouchListener);
        contentRvV.addOnItemTouchListener(movieOnRecyclerItemTouchListener);

        if (menuV == null)
            menuV = (TextView)rootV.findViewById(R.id.main_tips_v);
         // Unlike menuV, these two are looked up on every call. The click listeners below are
         // reassigned each time, replacing the previous ones.
         fav_v = (TextView)rootV.findViewById(R.id.fav_v);
        search_v = (TextView)rootV.findViewById(R.id.search_v);
        menuV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainMenuWindow();
            }
        });
        fav_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favourites and search buttons each hand a new fragment to the host callback.
                // Nothing happens if setOnMenuClick was never called.
                if (onMenuClick!=null){
                    onMenuClick.onClick(fav_v,new FavHistoryFragment());
                }
            }
        });
        search_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuClick!=null){
                    onMenuClick.onClick(search_v,new VodSearchFragment());
                }
            }
        });

        return rootV;
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");

        // Restores the selection in whichever column accepts descendant focus, checking grid, then
        // child kinds, then parent kinds. setSelection is posted so it runs on the UI thread after
        // the current resume pass.
        int descendantFocusability = contentRootV.getDescendantFocusability();
        if (descendantFocusability == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int count = (movieAdapter != null) ? movieAdapter.getItemCount() : 0;
            if (count > 0) {
                contentRvV.post(new Runnable() {
                    @Override
                    public void run() {
                        movieAdapter.setSelection(movieAdapter.getSelIndex());
                    }
                });
            }
        } else if (rRootV.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int count = (cKindAdapter != null) ? cKindAdapter.getItemCount() : 0;
            if (count > 0) {
                rRvV.post(new Runnable() {
                    @Override
                    public void run() {
                        cKindAdapter.setSelection(cKindAdapter.getSelIndex());
                    }
                });
            }
        } else if (lRootV.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int count = (pKindAdapter != null) ? pKindAdapter.getItemCount() : 0;
            if (count > 0) {
                rRvV.post(new Runnable() {
                    @Override
                    public void run() {
                        pKindAdapter.setSelection(pKindAdapter.getSelIndex());
                    }
                });
            }
        }
    }

    /**
     * Requests parent kinds when either list is empty or when init is true, and the result arrives
     * as message 1. For example, with init false, 4 parent kinds and 0 child kinds, the scan still
     * runs. Nothing happens if either adapter is null, which is the case before onCreateView.
     */
    public void refreshAllDatas(boolean init) {
        if (pKindAdapter != null && cKindAdapter != null) {
            int itemCount = pKindAdapter.getItemCount();
            int cItemCount = cKindAdapter.getItemCount();

            if (itemCount <= 0 || cItemCount <= 0 || init) {
                VodHelper.Ins().scanMediaKindsForServer(getContext(), mHandler);
            }
        }
    }


    /**
     * Implemented by the host to show a fragment chosen from this screen; it receives the clicked
     * view and the new fragment.
     */
    public interface OnMenuClick{
        void onClick(View v, BaseFragment fragment);
    }

    public OnMenuClick onMenuClick;

    public void setOnMenuClick(OnMenuClick onMenuClick) {
        this.onMenuClick = onMenuClick;
    }

    // ------------------------------------------------  中间内容区域列表的事件(项点击、获取焦点)监听 ------------------------------------------------
    public static class MovieOnRvItemListener implements OnRvItemListener{
        /**
         * Back reference to the fragment. Every callback in this class returns early once
         * release() sets it to null.
         */
        public MainFragment hostCls;

        /**
         * Direction key of the page request in flight, or -1 when none is pending. A repeat of the
         * same key is ignored until message 3 calls resetCacheKeyCode. Example: two DPAD_DOWN
         * presses at the bottom issue one request, and the second press only moves within the
         * list.
         */
        public int cacheKeyCode;

        public MovieOnRvItemListener(MainFragment cls) {
            hostCls = cls;
            resetCacheKeyCode();
        }

        @Override
        public void onItemClick(View view, int index) {
            // Opens the detail fragment for the clicked movie, but only when the hosting activity
            // is a MainActivity and the adapter returns a movie for that index.
            if (hostCls == null)
                return;

            // 进入详情页(打开对应项所在的视频片源)
            VODMovie movieInfo = hostCls.movieAdapter.getItemObject(index);
            if (movieInfo != null) {
                FragmentActivity activity = hostCls.getActivity();
                if (activity instanceof MainActivity){
                    BaseFragment fragment = DetailFragment.newInstance(hostCls.getContext(), movieInfo);

                    ((MainActivity)activity).changeFragment(fragment);

                }

            }
        }

        @Override
        public void onItemSelected(View v, int index) {
            if (hostCls == null)
                return;

            // Records the focused index so that onResume can restore it later.
            hostCls.movieAdapter.setSelIndex(index);
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            if (hostCls == null)
                return;

            VodHelper helper = VodHelper.Ins();
            // Any key other than the cached one stops in-flight movie scans. With nothing cached
            // (-1), every key stops them.
            if ( cacheKeyCode != keyCode) {
                helper.stopScanMoviesForServer();
                helper.stopScanMovies();
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                {
                    hostCls.showMainMenuWindow();
                }
                break;
                case KeyEvent.KEYCODE_DPAD_UP:
                {
                    // Up in the first row (position below the span count) requests the other page
                    // with the first flag true, once per pending request. Example: with span count
                    // 5, position 3 requests a page and position 7 only moves focus up.
                    if (position < hostCls.movieAdapter.getSpanCount() && cacheKeyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        if (hostCls.curSelVOdKind != null) {
                            String exContent = "";
                            if (hostCls.isFilterMode())
                                exContent = hostCls.filterWindow.getExContent();

                            // mHandler and code 3 route the result to the movie-loaded case.
                            // exContent carries the filter window's extra content only in filter
                            // mode and is empty otherwise.
                            helper.scanMovies(hostCls.curSelVOdKind, hostCls.getContext(), true, false,
                                    hostCls.mHandler, 3, exContent);

                            cacheKeyCode = keyCode;
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                {
                    int spanCount = hostCls.movieAdapter.getSpanCount();
                    // Down does nothing here in two cases: in the first row while more than one
                    // row of items exists, or while a down request is pending. Otherwise it
                    // requests the next page with flag false. Example: with span count 5 and 10
                    // items, position 7 requests a page and position 2 does not. With 4 items,
                    // position 2 does request one.
                    if ((position < spanCount && spanCount < hostCls.movieAdapter.getItemCount()) ||
                            cacheKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    } else {
                        if (hostCls.curSelVOdKind != null) {
                            String exContent = "";
                            if (hostCls.isFilterMode())
                                exContent = hostCls.filterWindow.getExContent();

                            helper.scanMovies(hostCls.curSelVOdKind, hostCls.getContext(), false, false,
                                    hostCls.mHandler, 3, exContent);

                            cacheKeyCode = keyCode;
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    // Left leaves the grid only from the first column (position % spanCount == 0).
                    // With span count 5, positions 0 and 5 hand focus to the child column, while
                    // position 3 lets the RecyclerView move focus within the row.
                    if ((position % hostCls.movieAdapter.getSpanCount()) != 0)
                        ;
                    else {
                        // Deactivates the grid: hides the border, clears its focus and blocks its
                        // descendants so D-pad focus cannot land back in it.
                        hostCls.movieAdapter.setFocusBorderVisibility(false);
                        hostCls.movieAdapter.clearSelVFocus();

                        EXUtils.focusV(hostCls.contentRootV, false, false);
                        EXUtils.focusV(hostCls.contentRvV, false, false);
                        hostCls.contentRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        EXUtils.focusV(hostCls.rRootV, true, false);
                        EXUtils.focusV(hostCls.rRvV, true, true);

                        // Unblocking the child column and restoring its selected item happen in a
                        // posted runnable, after the current key event is finished.
                        hostCls.rRvV.post(new Runnable() {
                            @Override
                            public void run() {
                                hostCls.rRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                hostCls.cKindAdapter.resumeFocusV();
                            }
                        });
                    }
                }
                break;
                default:
                    break;
            }
        }

        /**
         * Sets the value to -1 so another page request in either direction can be issued. Message
         * 3 calls this after every load.
         */
        public void resetCacheKeyCode() {
            cacheKeyCode = -1;
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    // ------------------------------------------------  中间内容区域列表的触摸(滑动)事件监听 ------------------------------------------------
    public static class MovieOnRecyclerItemTouchListener extends OnRecyclerItemTouchListener{
        /**
         * Fragment whose grid this listener watches; release() clears it.
         */
        public MainFragment hostCls;

        public MovieOnRecyclerItemTouchListener(MainFragment hostCls, RecyclerView recyclerView) {
            super(recyclerView);

            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(View v) {
        }

        @Override
        public void onItemLongClick(View v) {
            // A long press opens the main menu, the same as the MENU key.
            hostCls.showMainMenuWindow();
        }

        @Override
        public void onFlingDown() {
            // Same request as DPAD_DOWN, but not gated by cacheKeyCode: each fling stops current
            // scans and starts a new next-page scan.
            VodHelper helper = VodHelper.Ins();
            helper.stopScanMoviesForServer();
            helper.stopScanMovies();
            if (hostCls.curSelVOdKind!=null) {
                String exContent="";
                if (hostCls.isFilterMode())
                    exContent = hostCls.filterWindow.getExContent();

                helper.scanMovies(hostCls.curSelVOdKind, hostCls.getContext(), false, false,
                        hostCls.mHandler, 3, exContent);
            }
        }

        @Override
        public void onFlingUp() {
            MLog.d(TAG, "onFlingUp");
            // Mirror of onFlingDown, passing true like the DPAD_UP path.
            VodHelper helper = VodHelper.Ins();
            helper.stopScanMoviesForServer();
            helper.stopScanMovies();
            if (hostCls.curSelVOdKind!=null) {
                String exContent="";
                if (hostCls.isFilterMode())
                    exContent = hostCls.filterWindow.getExContent();

                helper.scanMovies(hostCls.curSelVOdKind, hostCls.getContext(), true, false,
                        hostCls.mHandler, 3, exContent);
            }
        }

        @Override
        public void release() {
            super.release();
            hostCls = null;
        }
    }

    // ==============================================  CKind(右侧第二张卡片)事件监听 ====================================================

    public static class CKindOnRvItemListener implements OnRvItemListener{

        /**
         * Back reference to the fragment; release() clears it, and callbacks that see null return
         * early.
         */
        public MainFragment hostCls;

        public CKindOnRvItemListener(MainFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(View v, int index) {
            if (hostCls == null)
                return;

            // A click can reach this column while its descendants are blocked and another column
            // is active. The adapter's focus view is then restored for the handling and
            // marketFocusV is called again afterwards, returning the adapter to its blocked-state
            // condition.
            boolean oldDesFocus = hostCls.rRootV.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            if (oldDesFocus)
                hostCls.cKindAdapter.resumeFocusV();

            handleItemEvent(v, index);

            if (oldDesFocus)
                hostCls.cKindAdapter.marketFocusV();
        }

        @Override
        public void onItemSelected(View v, int position) {
            MLog.d(TAG, "CKind onItemSelected " + position);
            if (hostCls == null)
                return;

            // Focusing a different child kind stops running scans, updates the selection and
            // current kind, drops any filter window, and posts message 5 after 100 ms to load that
            // kind's movies.
            if (position != hostCls.cKindAdapter.getSelIndex()) {
                VodHelper exActer = VodHelper.Ins();
                exActer.stopScanMoviesForServer();
                exActer.stopInitCkindMovies();

                hostCls.cKindAdapter.setSelIndex(position);
                hostCls.curSelVOdKind = hostCls.cKindAdapter.getItemObject(position);
                // Dropping the filter window leaves filter mode, so message 5 loads curSelVOdKind
                // rather than the filter's kind.
                hostCls.resetFilterWindow();

                // 延迟加载所选子分类的影片
                Utils.sendMsg(hostCls.mHandler, 5, 100L);
            }
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            if (hostCls == null)
                return;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    // Right moves into the grid only when it holds movies. It then selects item 0,
                    // not the grid's previously stored index.
                    if (hostCls.movieAdapter.getItemCount() > 0) {
                        hostCls.movieAdapter.setFocusBorderVisibility(false);
                        hostCls.cKindAdapter.marketFocusV();

                        EXUtils.focusV(hostCls.rRootV, false, false);
                        EXUtils.focusV(hostCls.rRvV, false, false);
                        hostCls.rRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        EXUtils.focusV(hostCls.contentRootV, true, false);
                        hostCls.contentRvV.post(new Runnable() {
                            @Override
                            public void run() {
                                hostCls.contentRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                hostCls.movieAdapter.setSelection(0);
                            }
                        });
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    // Left always returns focus to the parent column, restoring that adapter's
                    // focused item in a posted runnable.
                    hostCls.cKindAdapter.marketFocusV();

                    EXUtils.focusV(hostCls.rRootV, false, false);
                    EXUtils.focusV(hostCls.rRvV, false, false);
                    hostCls.rRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    EXUtils.focusV(hostCls.lRootV, true, false);
                    hostCls.lRvV.post(new Runnable() {
                        @Override
                        public void run() {
                            hostCls.lRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            hostCls.pKindAdapter.resumeFocusV();
                        }
                    });
                }
                break;
                case KeyEvent.KEYCODE_MENU:
                {
                    hostCls.showMainMenuWindow();
                }
                break;
                default:
                    break;
            }
        }

        /**
         * Same work as onItemSelected, but it returns before posting message 5 when the index is
         * already selected, so clicking the current child kind does not reload the movies.
         */
        public void handleItemEvent(View v, int index) {
            if (index != hostCls.cKindAdapter.getSelIndex()) {
                VodHelper exActer = VodHelper.Ins();
                exActer.stopScanMoviesForServer();
                exActer.stopInitCkindMovies();
                hostCls.cKindAdapter.setSelIndex(index);

                hostCls.curSelVOdKind = hostCls.cKindAdapter.getItemObject(index);
                hostCls.resetFilterWindow();
            } else {
                return;
            }

            Utils.sendMsg(hostCls.mHandler, 5, 100L);
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    // ==============================================  PKind(左侧列表)事件监听 ====================================================
    public static class PKindOnRvItemListener implements OnRvItemListener{

        /**
         * Back reference to the fragment; release() clears it.
         */
        public MainFragment hostCls;

        public PKindOnRvItemListener(MainFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(View v, int index) {
            if (hostCls == null)
                return;

            boolean oldDesFocus = hostCls.lRootV.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            if (oldDesFocus)
                hostCls.pKindAdapter.resumeFocusV();

            handleItemEvent(v, index);

            if (oldDesFocus)
                hostCls.pKindAdapter.marketFocusV();
        }

        @Override
        public void onItemSelected(View v, int position) {
            MLog.d(TAG, String.format("PKind onItemSelected %d",position));

            if (hostCls == null)
                return;

            // A new parent selection stops scans and requests that parent's child kinds right
            // away, with no delay. The result arrives as message 2, which selects the first child
            // and loads its movies.
            if (position != hostCls.pKindAdapter.getSelIndex()) {
                VodHelper exActer = VodHelper.Ins();
                exActer.stopScanMoviesForServer();
                exActer.stopInitCkindMovies();

                hostCls.pKindAdapter.setSelIndex(position);
                VodHelper.Ins().scanCkind(hostCls.getContext(), hostCls.mHandler, hostCls.pKindAdapter.getItemObject(position));
            }
        }

        @Override
        public void onItemKey(View v,int position, KeyEvent event, int keyCode) {
            if (hostCls == null)
                return;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    // Right moves into the child column only when that column has items.
                    if (hostCls.cKindAdapter.getItemCount() > 0) {
                        hostCls.pKindAdapter.marketFocusV();

                        EXUtils.focusV(hostCls.lRootV, false, false);
                        EXUtils.focusV(hostCls.lRvV, false, false);
                        hostCls.lRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        EXUtils.focusV(hostCls.rRootV, true, false);
                        hostCls.contentRvV.post(new Runnable() {
                            @Override
                            public void run() {
                                hostCls.rRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                hostCls.cKindAdapter.resumeFocusV();
                            }
                        });
                    }
                }
                break;
                case KeyEvent.KEYCODE_MENU:
                {
                    hostCls.showMainMenuWindow();
                }
                break;
                default:
                    break;
            }
        }

        public void handleItemEvent(View v, int index) {
            // Only a click on a parent other than the selected one triggers a child-kind request;
            // re-clicking the current parent does nothing.
            if (index != hostCls.pKindAdapter.getSelIndex()) {
                VodHelper exActer = VodHelper.Ins();
                exActer.stopScanMoviesForServer();
                exActer.stopInitCkindMovies();

                hostCls.pKindAdapter.setSelIndex(index);
                VodHelper.Ins().scanCkind(hostCls.getContext(), hostCls.mHandler, hostCls.pKindAdapter.getItemObject(index));
            }
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    // ========================================================= handler msg (自定义消息事件监听实现类) =========================================================
    public static class MHandler extends Handler {
        /**
         * Cleared by release() in execExDestroy; every message that arrives afterwards is ignored.
         */
        public MainFragment hostCls;
        public MHandler(MainFragment cls) {
            this.hostCls = cls;
        }

        @Override
        public void handleMessage(Message msg) {
            if (hostCls == null)
                return;

            ArrayList datas;
            Bundle bundle;
            // Dispatches on the result code: 23 filter options, 1 parent kinds, 2 child kinds, 3
            // movie page, 5 load the current child's movies, 6 show a toast. Any other code is
            // ignored.
            switch(msg.what) {
                case 23: // 筛选项数据加载完成
                {
                    bundle = msg.getData();
                    if (bundle != null) {
                        // The three filter lists are keyed by string resources. They are dropped
                        // when no filter window is open, since only an existing window receives
                        // them.
                        ArrayList categories = bundle.getParcelableArrayList(hostCls.getString(R.string.load_filter_category_datas));
                        ArrayList areas = bundle.getParcelableArrayList(hostCls.getString(R.string.load_filter_area_datas));
                        ArrayList languages = bundle.getParcelableArrayList(hostCls.getString(R.string.load_filter_language_datas));

                        if (hostCls.filterWindow!=null)
                            hostCls.filterWindow.initDatas(categories, areas, languages);
                    }
                }
                break;
                case 1: // 父分类加载完成
                {
                    bundle = msg.getData();
                    if (bundle == null)
                        return;

                    if (hostCls.pKindAdapter != null) {
                        datas = bundle.getParcelableArrayList(hostCls.getString(R.string.load_datas));
                        // Replaces the parent list, then automatically requests the children of
                        // parent 0, starting the chain 1 → 2 → 5 → 3.
                        hostCls.pKindAdapter.loadDatas(datas, 0);

                        if (hostCls.pKindAdapter.getItemCount() > 0) {
                            VodHelper.Ins().scanCkind(hostCls.getContext(), hostCls.mHandler, hostCls.pKindAdapter.getItemObject(0));
                        }
                    }

                }
                break;
                case 2: // 子分类加载完成
                {
                    bundle = msg.getData();
                    if (bundle == null)
                        return;
                    if (hostCls.cKindAdapter != null) {
                        datas = bundle.getParcelableArrayList(hostCls.getString(R.string.load_datas));
                        hostCls.cKindAdapter.loadDatas(datas, 0);
                    }

                    // Selects the first child kind, leaves filter mode and sends message 5
                    // immediately, unlike the 100 ms delay used for user selection.
                    if (hostCls.cKindAdapter.getItemCount() > 0) {
                        hostCls.curSelVOdKind = hostCls.cKindAdapter.getItemObject(0);
                        hostCls.resetFilterWindow();

                        Utils.sendMsg(hostCls.mHandler, 5);
                    }
                }
                break;
                case 3: // 影片加载完成
                {

                    bundle = msg.getData();
                    if (bundle != null && hostCls.movieAdapter != null) {
                        datas = bundle.getParcelableArrayList(hostCls.getString(R.string.load_datas));
                        // Replaces the grid with the new page. If the page is empty while the grid
                        // has focus, focus is handed back to the child column using the same steps
                        // as DPAD_LEFT from the first column.
                        hostCls.movieAdapter.loadDatas(datas, 0);

                        int c = hostCls.movieAdapter.getItemCount();
                        if (c <= 0) {
                            if (hostCls.contentRootV.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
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

                        // 设置电影分类信息
                        Resources res= hostCls.getResources();

                        // The kind label is split after the first "|": characters up to and
                        // including the bar get the big text size and the rest get the small size.
                        // Example: "Movies|Action" gives i = 6 + 1 = 7, so "Movies|" is big and
                        // "Action" is small. Without a bar, indexOf gives -1, i becomes 0 and the
                        // whole text is small.
                        String kindInfo = bundle.getString(hostCls.getString(R.string.kind_info_key));
                        int i = kindInfo.indexOf("|")+1;
                        SpannableString kindSpan = new SpannableString(kindInfo);
                        kindSpan.setSpan(new AbsoluteSizeSpan((int) res.getDimension(R.dimen.vod_main_kind_big_textsize)),
                                0, i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        if (i < 0)
                            i = 0;
                        kindSpan.setSpan(new AbsoluteSizeSpan((int) res.getDimension(R.dimen.vod_main_kind_small_textsize)),
                                i, kindSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        hostCls.kindV.setText(kindSpan);

                        // 设置电影显示的页信息
                        String pageInfo = bundle.getString(res.getString(R.string.page_info_key));
                        hostCls.pageV.setText(pageInfo);

                    }

                    ((MovieOnRvItemListener)hostCls.movieListener).resetCacheKeyCode();
                }
                break;
                case 5: // 加载当前子分类的影片
                {
                    String exContent = "";
                    // In filter mode, the filter window supplies both the kind (overwriting
                    // curSelVOdKind) and the extra content. The loaded movies return as message 3.
                    if (hostCls.isFilterMode()) {
                        hostCls.curSelVOdKind = hostCls.filterWindow.getVodKind();
                        exContent = hostCls.filterWindow.getExContent();
                    }

                    VodHelper.Ins().initCkindMovies(hostCls.curSelVOdKind, hostCls.getContext(),
                            hostCls.mHandler, 3, exContent);
                }
                break;
                case 6: // 显示提示
                {
                    bundle = msg.getData();
                    if (bundle != null) {
                        String info = bundle.getString(hostCls.getString(R.string.info_key));
                        int[] params = bundle.getIntArray(hostCls.getString(R.string.toast_params_key));

                        // A toast is shown only when exactly four int parameters arrive; any other
                        // count, or a missing array, shows nothing.
                        if ((params == null ? 0 : params.length) == 4)
                            EXUtils.showToast(hostCls.getActivity(), info, params[0], params[1], params[2], params[3]);
                    }
                }
                break;
            }
        }

        /**
         * Clears the back reference so handleMessage ignores later messages.
         */
        public void release() {
            hostCls = null;
        }
    }

    // ============================================================= other method ==========================================================
    public void showLanguageWindow() {
        LanguageWindow w = new LanguageWindow(this);
        w.show(rootV);
    }

    public void showMainMenuWindow() {
        if (mainMenuWindow == null) {
            mainMenuWindow = new MainMenuWindow(this);
        }
        mainMenuWindow.show(rootV);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public OnMenuClick getOnMenuClick() {
        return onMenuClick;
    }

    /**
     * Filter mode means a filter window object exists, whether or not it is showing.
     * showFilterWindow creates it, and resetFilterWindow drops it on any child kind change.
     */
    public boolean isFilterMode() {
        return filterWindow != null;
    }

    public void showFilterWindow() {
        if (filterWindow == null) {
            // The window is given mHandler; the filter options it requests arrive as message 23.
            filterWindow = new FilterWindow(this, mHandler);
        }
        filterWindow.show(rootV);
    }

    /**
     * Releases and forgets the filter window, so later loads use the plain child kind with empty
     * extra content.
     */
    public void resetFilterWindow() {
        if (filterWindow != null) {
            filterWindow.release();
            filterWindow = null;
        }
    }
}
