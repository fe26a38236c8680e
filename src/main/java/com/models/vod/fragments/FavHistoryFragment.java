/*
 * Shows a favourites and history screen in three panes: a left list of two kinds named from string
 * resources, a right list with one entry whose click opens the empty-kind dialog, and a
 * five-column movie grid. Selecting a kind, resuming, paging keys or flings ask VodHelper to scan
 * the current kind's movies, and the results come back through MHandler, which fills the grid and
 * the kind and page labels. Focus moves between panes by blocking descendant focus on the pane
 * being left and unblocking the target in a posted runnable. The handler and listeners hold the
 * fragment through a hostCls field that release() clears.
 */
package com.models.vod.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;
import com.models.vod.adapters.FavHistoryCKindAdapter;
import com.models.vod.adapters.FavHistoryMovieAdapter;
import com.models.vod.adapters.FavHistoryPKindAdapter;
import com.models.crvod.base.BaseFragment;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.exact.VodHelper;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.newvod.MainActivity;
import com.models.vod.utils.EXUtils;
import com.models.crvod.utils.FragmentObserver;
import com.models.vod.views.FilterWindow;
import com.models.vod.views.MovieItemDecoration;
import com.renbevia.R;
import com.utils.OnRecyclerItemTouchListener;

import java.util.ArrayList;

public class FavHistoryFragment extends BaseFragment {
    public static final String TAG = FavHistoryFragment.class.getSimpleName();
    public FavHistoryPKindAdapter pKindAdapter;
    public FavHistoryCKindAdapter cKindAdapter;
    public FavHistoryMovieAdapter movieAdapter;
    public View rootV;
    /**
     * Left, right and content recycler views, each paired with the matching FrameLayout root on
     * the next line.
     */
    public RecyclerView lRvV, rRvV, contentRvV;
    /**
     * Pane roots: a root set to FOCUS_BLOCK_DESCENDANTS is treated as frozen by the listeners, and
     * the key handlers block the pane being left and unblock the pane being entered.
     */
    public FrameLayout lRootV, rRootV, contentRootV;
    public TextView kindV, pageV;
    public FilterWindow filterWindow;
    /**
     * Receives scan and task results; created in onCreate and passed to every VodHelper call in
     * this class.
     */
    public MHandler mHandler;
    public VODKind curSelVOdKind;
    public ProgressDialog progressDialog;
    public MovieOnRecyclerItemTouchListener movieOnRecyclerItemTouchListener;
    public OnRvItemListener pKindListener;
    public OnRvItemListener movieListener;
    public OnRvItemListener cKindListener;

    /**
     * Static handler that reaches the fragment only through hostCls, so release() cuts the link
     * and any message delivered afterwards is dropped by the null check.
     */
    public static class MHandler extends Handler {
        public FavHistoryFragment hostCls;

        public MHandler(FavHistoryFragment hostCls) {
            this.hostCls = hostCls;
        }

        public void release() {
            hostCls = null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == hostCls) return;
            switch (msg.what) {
                // movie list loaded
                case 3: {
                    // Dismisses any dialog opened by showProgressDialog; besides
                    // showProgressDialog itself, this is the only place that hides it.
                    hostCls.hideProgressDialog();
                    Bundle bundle = msg.getData();
                    if (null != bundle && null != hostCls.movieAdapter) {
                        // Hands the grid adapter the list stored in the bundle under the
                        // load_datas key.
                        hostCls.movieAdapter.loadDatas(bundle.getParcelableArrayList(hostCls.getString(R.string.load_datas)));
                        // With no items the grid has nothing to focus. When the right pane is not
                        // accepting descendant focus and the left pane is blocked, focus must be
                        // in the content pane, so it is moved back to the right list with the same
                        // steps as the grid's DPAD_LEFT case.
                        if (hostCls.movieAdapter.getItemCount() <= 0) {
                            if (hostCls.rRootV.getDescendantFocusability() != ViewGroup.FOCUS_AFTER_DESCENDANTS
                                    && hostCls.lRootV.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                                hostCls.movieAdapter.setFocusBorderVisibility(false);
                                hostCls.movieAdapter.clearSelVFocus();
                                EXUtils.focusV(hostCls.contentRootV, false, false);
                                EXUtils.focusV(hostCls.contentRvV, false, false);
                                hostCls.contentRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                EXUtils.focusV(hostCls.rRootV, true, false);
                                EXUtils.focusV(hostCls.rRvV, true, true);
                                // Deferred to a later main-thread turn so the right pane is
                                // unblocked only after the focus changes above have been applied.
                                hostCls.rRvV.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hostCls.rRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                        hostCls.cKindAdapter.resumeFocusV();
                                    }
                                });
                            }
                        }
                        Resources res = hostCls.getResources();
                        String kind = bundle.getString(hostCls.getString(R.string.kind_info_key));
                        // len covers the current kind's name plus one character. The first len
                        // characters get the big text size and the rest get the small size.
                        // Example: a name of 3 characters gives len 4, so characters 0 to 3 are
                        // big. The kind text must be at least len characters long for these spans.
                        int len = hostCls.pKindAdapter.getCurItemObject().getName().length() + 1;
                        SpannableString span = new SpannableString(kind);
                        span.setSpan(new AbsoluteSizeSpan((int) (res.getDimension(R.dimen.vod_main_kind_big_textsize))),
                                0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        span.setSpan(new AbsoluteSizeSpan((int) (res.getDimension(R.dimen.vod_main_kind_small_textsize))),
                                len, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        hostCls.kindV.setText(span);
                        hostCls.pageV.setText(bundle.getString(res.getString(R.string.page_info_key)));
                    }
                    ((MovieOnRvItemListener) hostCls.movieListener).resetCacheKeyCode();
                    break;
                }
                // toast request with position parameters
                case 6: {
                    Bundle bundle = msg.getData();
                    if (null != bundle) {
                        String info = bundle.getString(hostCls.getString(R.string.info_key));
                        int[] params = bundle.getIntArray(hostCls.getString(R.string.toast_params_key));
                        int len = null == params ? 0 : params.length;
                        // The toast is shown only when exactly four integers are present; a
                        // missing array gives len 0 and nothing is shown.
                        if (len == 4) {
                            EXUtils.showToast(hostCls.getActivity(), info, params[0], params[1], params[2], params[3]);
                        }
                    }
                    break;
                }
            }
        }
    }

    public FavHistoryFragment() {

    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        FragmentObserver.Ins().unRegFragment(FavHistoryFragment.this);
        if (null != pKindAdapter) {
            pKindAdapter.release();
            pKindAdapter = null;
        }
        if (null != movieOnRecyclerItemTouchListener) {
            movieOnRecyclerItemTouchListener.release();
            movieOnRecyclerItemTouchListener = null;
        }
        if (null != cKindAdapter) {
            cKindAdapter.release();
            cKindAdapter = null;
        }
        if (null != movieAdapter) {
            movieAdapter.release();
            movieAdapter = null;
        }
        if (null != mHandler) {
            // A null token removes every callback and message queued on this handler, including
            // scan results not yet delivered.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.release();
            mHandler = null;
        }
        if (null != movieListener) {
            movieListener.release();
            movieListener = null;
        }
    }

    @Override
    public void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");
        FragmentActivity activity = getActivity();
        // Each view and adapter is created only while its field is null. A repeated onCreateView
        // therefore reuses the inflated rootV and keeps adapter state, such as the selected kind.
        if (null == rootV) {
            rootV = inflater.inflate(R.layout.vod_fav_history_fragment, container, false);
        }
        if (null == lRootV) {
            lRootV = rootV.findViewById(R.id.fav_history_kind_l_root);
        }
        if (null == rRootV) {
            rRootV = rootV.findViewById(R.id.fav_history_kind_r_root);
        }
        if (null == contentRootV) {
            contentRootV = rootV.findViewById(R.id.fav_history_content_root);
        }
        if (null == kindV) {
            kindV = rootV.findViewById(R.id.fav_history_content_kind_v);
        }
        if (null == pageV) {
            pageV = rootV.findViewById(R.id.fav_history_content_page_v);
        }
        if (null == lRvV) {
            lRvV = rootV.findViewById(R.id.fav_history_kind_l_list);
            lRvV.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
        if (null == rRvV) {
            rRvV = rootV.findViewById(R.id.fav_history_kind_r_list);
            rRvV.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
        if (null == contentRvV) {
            contentRvV = rootV.findViewById(R.id.fav_history_content_list);
            // Five columns, matched by the count given to MovieItemDecoration.
            GridLayoutManager vertical = new GridLayoutManager(activity, 5);
            contentRvV.setLayoutManager(vertical);
            contentRvV.addItemDecoration(new MovieItemDecoration(getContext(), 5));
        }
        // The left list starts with exactly two kinds, named from the fav_jl and history_jl
        // strings, and is loaded with index 0.
        if (null == pKindAdapter) {
            pKindAdapter = new FavHistoryPKindAdapter(lRvV);
            lRvV.setAdapter(pKindAdapter);
            // pKindListener is built in onCreate, which the fragment lifecycle runs before
            // onCreateView, so it already exists here.
            pKindAdapter.addRvItemListener(pKindListener);
            ArrayList<VODKind> datas = new ArrayList<>();
            VODKind kind = new VODKind();
            kind.setName(getString(R.string.fav_jl));
            datas.add(kind);
            kind = new VODKind();
            kind.setName(getString(R.string.history_jl));
            datas.add(kind);
            pKindAdapter.loadDatas(datas, 0);
        }
        // The right list holds a single empty_datas entry. Its item count of 1 is what lets
        // DPAD_RIGHT leave the left pane.
        if (null == cKindAdapter) {
            cKindAdapter = new FavHistoryCKindAdapter(rRvV);
            rRvV.setAdapter(cKindAdapter);
            cKindAdapter.addRvItemListener(cKindListener);
            ArrayList<String> datas = new ArrayList<>();
            datas.add(getString(R.string.empty_datas));
            cKindAdapter.loadDatas(datas, 0);
        }
        if (null == movieAdapter) {
            movieAdapter = new FavHistoryMovieAdapter(contentRvV);
            contentRvV.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(movieListener);
            movieAdapter.setFocusBorderVisibility(true);
        }
        if (null == movieOnRecyclerItemTouchListener) {
            movieOnRecyclerItemTouchListener = new MovieOnRecyclerItemTouchListener(FavHistoryFragment.this, contentRvV);
        }
        // Removed before being added on every onCreateView call, so the same listener is
        // registered only once.
        contentRvV.removeOnItemTouchListener(movieOnRecyclerItemTouchListener);
        contentRvV.addOnItemTouchListener(movieOnRecyclerItemTouchListener);
        return rootV;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        mHandler = new MHandler(FavHistoryFragment.this);
        pKindListener = new PKindOnRvItemListener(FavHistoryFragment.this);
        movieListener = new MovieOnRvItemListener(FavHistoryFragment.this);
        cKindListener = new CKindOnRvItemListener(FavHistoryFragment.this);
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
        // Rescans the selected kind each time the fragment resumes. pKindAdapter exists because
        // onCreateView runs before onResume. The last flag is true only in this call.
        VodHelper.Ins().scanFavMovie(getContext(), mHandler, pKindAdapter.getCurItemObject(), false, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    /**
     * Handles the left kind list: choosing a different kind rescans it, and DPAD_RIGHT hands focus
     * to the right list.
     */
    public static class PKindOnRvItemListener implements OnRvItemListener {
        public FavHistoryFragment hostCls;

        public PKindOnRvItemListener(FavHistoryFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void release() {
            hostCls = null;
        }

        /**
         * Does nothing when pos is already selected. Otherwise it resets the new kind's UI paging
         * values to index -1 and total 0 before the scan, clearing values left from an earlier
         * visit to that kind. It has no null check of its own and relies on onItemClick's.
         */
        public void handleItemEvent(View view, int pos) {
            if (pos != hostCls.pKindAdapter.getSelIndex()) {
                hostCls.pKindAdapter.setSelIndex(pos);
                VODKind curKind = hostCls.pKindAdapter.getCurItemObject();
                curKind.setUiPageIndex(-1);
                curKind.setUiPageTotalNum(0);
                VodHelper.Ins().scanFavMovie(hostCls.getContext(), hostCls.mHandler, curKind, false, false);
            }
        }

        @Override
        public void onItemClick(@Nullable View view, int pos) {
            if (null == hostCls) return;
            // If the left pane is blocked, the adapter is switched with resumeFocusV for the
            // selection change and then put back with marketFocusV.
            boolean frozen = hostCls.lRootV.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            if (frozen) {
                hostCls.pKindAdapter.resumeFocusV();
            }
            handleItemEvent(view, pos);
            if (frozen) {
                hostCls.pKindAdapter.marketFocusV();
            }
        }

        @Override
        public void onItemSelected(@Nullable View view, int pos) {
            MLog.d(TAG, String.format("PKind onItemSelected %d", pos));
            if (null == hostCls) return;
            // Applies the same selection rule as handleItemEvent to selection events.
            if (pos != hostCls.pKindAdapter.getSelIndex()) {
                hostCls.pKindAdapter.setSelIndex(pos);
                VODKind curKind = hostCls.pKindAdapter.getCurItemObject();
                curKind.setUiPageIndex(-1);
                curKind.setUiPageTotalNum(0);
                VodHelper.Ins().scanFavMovie(hostCls.getContext(), hostCls.mHandler, curKind, false, false);
            }
        }

        @Override
        public void onItemKey(@Nullable View view, int pos, @NonNull KeyEvent event, int code) {
            if (null == hostCls) return;
            // cKindAdapter holds the one entry loaded in onCreateView, so this guard passes once
            // the views exist. The left pane is blocked first, and the right pane is unblocked in
            // the posted runnable.
            if (code == KeyEvent.KEYCODE_DPAD_RIGHT && hostCls.cKindAdapter.getItemCount() > 0) {
                hostCls.pKindAdapter.marketFocusV();
                EXUtils.focusV(hostCls.lRootV, false, false);
                EXUtils.focusV(hostCls.lRvV, false, false);
                hostCls.lRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                EXUtils.focusV(hostCls.rRootV, true, false);
                // Posted on contentRvV, but a view's post runs on the main-thread queue, so the
                // unblock happens after this key event has been handled.
                hostCls.contentRvV.post(new Runnable() {
                    @Override
                    public void run() {
                        hostCls.rRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        hostCls.cKindAdapter.resumeFocusV();
                    }
                });
            }
        }
    }

    /**
     * Handles the right list: a click asks to empty the current kind, DPAD_LEFT returns to the
     * kinds, and DPAD_RIGHT enters the grid.
     */
    public static class CKindOnRvItemListener implements OnRvItemListener {
        public FavHistoryFragment hostCls;

        public CKindOnRvItemListener(FavHistoryFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void release() {
            hostCls = null;
        }

        @Override
        public void onItemClick(@Nullable View view, int pos) {
            if (null == hostCls) return;
            hostCls.showEmptyFavHistoryDialog();
        }

        @Override
        public void onItemSelected(@Nullable View view, int pos) {

        }

        @Override
        public void onItemKey(@Nullable View view, int pos, @NonNull KeyEvent event, int code) {
            if (null == hostCls) return;
            if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
                hostCls.cKindAdapter.marketFocusV();
                EXUtils.focusV(hostCls.rRootV, false, false);
                EXUtils.focusV(hostCls.rRvV, false, false);
                hostCls.rRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                EXUtils.focusV(hostCls.lRootV, true, false);
                // Mirror of the left list's DPAD_RIGHT handling: the left pane is unblocked only
                // after the right pane has been blocked.
                hostCls.lRvV.post(new Runnable() {
                    @Override
                    public void run() {
                        hostCls.lRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        hostCls.pKindAdapter.resumeFocusV();
                    }
                });
            } else if (code == KeyEvent.KEYCODE_DPAD_RIGHT && hostCls.movieAdapter.getItemCount() > 0) {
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
    }

    /**
     * Handles the grid: MENU asks to delete the current movie, DPAD_UP and DPAD_DOWN under the
     * rules below request another scan, and DPAD_LEFT in the first column returns to the right
     * list.
     */
    public static class MovieOnRvItemListener implements OnRvItemListener {
        public FavHistoryFragment hostCls;
        /**
         * Last key that started a scan, or -1. It stops the same paging key from starting another
         * scan until MHandler's message 3 resets it.
         */
        public int cacheKeyCode;

        public MovieOnRvItemListener(FavHistoryFragment hostCls) {
            this.hostCls = hostCls;
            resetCacheKeyCode();
        }

        @Override
        public void release() {
            hostCls = null;
        }

        public void resetCacheKeyCode() {
            cacheKeyCode = -1;
        }

        @Override
        public void onItemClick(@Nullable View view, int pos) {
            if (null == hostCls) return;
            // Opens the detail fragment only when the position maps to a movie and the host
            // activity is MainActivity.
            VODMovie movie = hostCls.movieAdapter.getItemObject(pos);
            if (null != movie) {
                FragmentActivity activity = hostCls.getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).changeFragment(DetailFragment.newInstance(hostCls.getContext(), movie));
                }
            }
        }

        @Override
        public void onItemSelected(@Nullable View view, int pos) {
            MLog.d(TAG, String.format("movie onItemSelected %d", pos));
            if (null == hostCls) return;
            hostCls.movieAdapter.setSelIndex(pos);
        }

        @Override
        public void onItemKey(@Nullable View view, int pos, @NonNull KeyEvent event, int code) {
            if (null == hostCls) return;
            MLog.d(TAG, String.format("Movie onItemKey cacheKeyCode=%d", cacheKeyCode));
            VodHelper vodHelper = VodHelper.Ins();
            // Any key other than the cached one calls stopScanFavMovie first, including MENU and
            // keys with no case below.
            if (cacheKeyCode != code) {
                vodHelper.stopScanFavMovie();
            }
            switch (code) {
                case KeyEvent.KEYCODE_MENU: {
                    hostCls.showDelFavHistoryDialog();
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Scans with flag true only from the first row. Example with span 5: pos 3 is
                    // below 5 and starts a scan; pos 8 does not.
                    if (pos < hostCls.movieAdapter.getSpanCount() && cacheKeyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        vodHelper.scanFavMovie(hostCls.getContext(), hostCls.mHandler, hostCls.pKindAdapter.getCurItemObject(), true, false);
                        cacheKeyCode = code;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    int spanCount = hostCls.movieAdapter.getSpanCount();
                    // Scans with flag false when the item is past the first row, or when all items
                    // fit in one row. Example with span 5: 12 items at pos 7 scan (7 >= 5); 12
                    // items at pos 2 do not; 3 items at pos 1 scan because 5 >= 3.
                    if ((pos >= spanCount || spanCount >= hostCls.movieAdapter.getItemCount()) && cacheKeyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                        vodHelper.scanFavMovie(hostCls.getContext(), hostCls.mHandler, hostCls.pKindAdapter.getCurItemObject(), false, false);
                        cacheKeyCode = code;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // Only the leftmost column leaves the grid. With span 5, positions 0, 5 and 10
                    // do, and the others don't.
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
                    break;
                }
            }
        }
    }

    /**
     * Setting the field to null makes a second call do nothing and tells showProgressDialog that
     * no dialog is open.
     */
    public void hideProgressDialog() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Any open dialog is hidden first, so only one is tracked. It is not cancelable, so it stays
     * until hideProgressDialog runs, for example from message 3.
     */
    public void showProgressDialog(String info) {
        hideProgressDialog();
        progressDialog = ProgressDialog.show(getActivity(), "", info);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Asks to delete movieAdapter's current item from the current kind. The request goes to
     * VodHelper with mHandler, and the progress dialog shown meanwhile is removed when message 3
     * arrives.
     */
    public void showDelFavHistoryDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.del_movie_from_fav_history, pKindAdapter.getCurItemObject().getName()))
                .setPositiveButton(R.string.del_movie, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showProgressDialog(getString(R.string.deling));
                        VodHelper vodHelper=VodHelper.Ins();
                        vodHelper.handleFavHistoryDatasTask(getContext(), pKindAdapter.getCurItemObject(), movieAdapter.getCurItemObject(), false, false, mHandler);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Same flow as showDelFavHistoryDialog, but it passes null instead of a movie and shows the
     * emptying message.
     */
    public void showEmptyFavHistoryDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.empty_movie_from_fav_history, pKindAdapter.getCurItemObject().getName()))
                .setPositiveButton(R.string.empty_movie, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showProgressDialog(getString(R.string.emptying));
                        VodHelper vodHelper=VodHelper.Ins();
                        vodHelper.handleFavHistoryDatasTask(getContext(), pKindAdapter.getCurItemObject(), null, false, false, mHandler);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Touch counterpart to the key handling: a long press opens the delete dialog, and flings
     * start scans.
     */
    public static class MovieOnRecyclerItemTouchListener extends OnRecyclerItemTouchListener {
        public FavHistoryFragment hostCls;

        public MovieOnRecyclerItemTouchListener(FavHistoryFragment hostCls, RecyclerView contentRvV) {
            super(contentRvV);
            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(@NonNull View childV) {

        }

        @Override
        public void onItemLongClick(@NonNull View childV) {
            if (null == hostCls){
                return;
            }
            // Selects the long-pressed child's adapter position before opening the delete dialog,
            // which reads movieAdapter's current item.
            int pos = hostCls.contentRvV.getChildAdapterPosition(childV);
            hostCls.movieAdapter.setSelIndex(pos);
            hostCls.showDelFavHistoryDialog();
        }

        @Override
        public void onFlingUp() {
            if (null == hostCls){
                return;
            }
            // Acts only when the grid is non-empty. Unlike the key path there is no cacheKeyCode
            // guard: each fling stops any running scan and starts one with flag true, the flag
            // DPAD_UP uses.
            if (hostCls.movieAdapter.getItemCount() > 0){
                MLog.d(TAG, "onFlingUp");
                VodHelper vodHelper = VodHelper.Ins();
                vodHelper.stopScanFavMovie();
                vodHelper.scanFavMovie(hostCls.getContext(), hostCls.mHandler, hostCls.pKindAdapter.getCurItemObject(), true, false);
            }
        }

        @Override
        public void onFlingDown() {
            if (null == hostCls){
                return;
            }
            // Same as onFlingUp, but with flag false, the flag DPAD_DOWN uses.
            if (hostCls.movieAdapter.getItemCount() > 0){
                MLog.d(TAG, "onFlingDown");
                VodHelper vodHelper = VodHelper.Ins();
                vodHelper.stopScanFavMovie();
                vodHelper.scanFavMovie(hostCls.getContext(), hostCls.mHandler, hostCls.pKindAdapter.getCurItemObject(), false, false);
            }
        }

        @Override
        public void release() {
            // Calls the superclass release, then drops the fragment link so later touch callbacks
            // return early.
            super.release();
            hostCls = null;
        }
    }

    public boolean isFilterMode() {
        return filterWindow != null;
    }
}
