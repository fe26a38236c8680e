/*
 * Builds a three-panel TV screen with two fixed categories on the left (favourites and history), a
 * list of actions on the right, and a 6-column grid of movies. Selecting a category resets its
 * paging and asks CRVODHelper to scan; results come back as messages to MHandler, which fills the
 * grid and the kind and page labels. D-pad keys move focus between panels by blocking focus inside
 * the panel being left, focusing the target container, then posting a runnable that unblocks it
 * and restores the adapter's focus. Up and down at the grid edges trigger page scans, which a
 * cached key code stops from repeating until the next load arrives. The menu key and right-list
 * clicks open confirm dialogs that start delete or empty tasks behind a non-cancelable progress
 * dialog.
 */
package com.models.crvod.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;
import com.models.crvod.adapters.FavHistoryCKindAdapter;
import com.models.crvod.adapters.FavHistoryMovieAdapter;
import com.models.crvod.adapters.FavHistoryPKindAdapter;
import com.models.crvod.base.BaseFragment;
import com.models.crvod.exact.CRVODHelper;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.newvod.MainActivity;
import com.models.crvod.utils.EXUtils;
import com.models.crvod.utils.FragmentObserver;
import com.models.crvod.views.MovieItemDecoration;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.renbevia.R;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class FavHistoryFragment extends BaseFragment {
    public final static String TAG = FavHistoryFragment.class.getSimpleName();

    /**
     * The root view and every child below are only looked up when still null, so a second
     * onCreateView call returns the same hierarchy and adapters instead of building new ones.
     */
    public View rootV;
    public TextView kindV;
    public TextView pageV;

    /**
     * The descendant focusability of these three panel roots doubles as the record of which panel
     * owns focus; MHandler reads it to decide whether focus is inside the grid.
     */
    public FrameLayout lRootV;
    public RecyclerView lRvV;
    public FavHistoryPKindAdapter pKindAdapter;

    public FrameLayout rRootV;
    public RecyclerView rRvV;
    public FavHistoryCKindAdapter cKindAdapter;

    public FrameLayout contentRootV;
    public RecyclerView contentRvV;
    public FavHistoryMovieAdapter movieAdapter;

    public ProgressDialog progressDialog;

    public MHandler mHandler;
    public OnRvItemListener pKindListener;
    public OnRvItemListener movieListener;
    public OnRvItemListener cKindListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");

        // The handler and listeners must exist before onCreateView, because that method registers
        // the listeners on the adapters it creates.
        mHandler = new MHandler(this);
        pKindListener = new PKindOnRvItemListener(this);
        movieListener = new MovieOnRvItemListener(this);
        cKindListener = new CKindOnRvItemListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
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

        // Rescans the current category on every resume, so returning from a detail screen
        // refreshes the grid; pKindAdapter must already exist, which onCreateView guarantees
        // before onResume.
        CRVODHelper.Ins().scanFavMovie(getContext(), mHandler, pKindAdapter.getCurItemObject(), false, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");

        FragmentObserver.Ins().unRegFragment(this);

        if(null != pKindAdapter) {
            pKindAdapter.release();
            pKindAdapter = null;
        }

        if(null != cKindAdapter) {
            cKindAdapter.release();
            cKindAdapter = null;
        }

        if(null != mHandler) {
            // Pending messages are dropped first, and release then clears the handler's fragment
            // reference, so a scan result arriving later is ignored instead of touching released
            // adapters.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.release();
            mHandler = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");

        FragmentActivity host = getActivity();
        if(null == rootV) {
            rootV = inflater.inflate(R.layout.cr_vod_fav_history_fragment, container, false);
        }

        if(null == lRootV) {
            lRootV = rootV.findViewById(R.id.fav_history_kind_l_root);
        }

        if(null == rRootV) {
            rRootV = rootV.findViewById(R.id.fav_history_kind_r_root);
        }

        if(null == contentRootV) {
            contentRootV = rootV.findViewById(R.id.fav_history_content_root);
        }

        if(null == kindV) {
            kindV = rootV.findViewById(R.id.fav_history_content_kind_v);
        }

        if(null == pageV) {
            pageV = rootV.findViewById(R.id.fav_history_content_page_v);
        }

        if(null == lRvV) {
            lRvV = rootV.findViewById(R.id.fav_history_kind_l_list);
            lRvV.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.VERTICAL, false));
        }

        if(null == rRvV) {
            rRvV = rootV.findViewById(R.id.fav_history_kind_r_list);
            rRvV.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.VERTICAL, false));
        }

        if(null == contentRvV) {
            contentRvV = rootV.findViewById(R.id.fav_history_content_list);
            // Six columns here; the movie listener's row and column edge checks use the adapter's
            // getSpanCount, so the two must agree.
            contentRvV.setLayoutManager(new GridLayoutManager(host, 6));
            contentRvV.addItemDecoration(new MovieItemDecoration(getContext(), 6));
        }

        if(null == pKindAdapter) {
            pKindAdapter = new FavHistoryPKindAdapter(getContext(), lRvV);
            lRvV.setAdapter(pKindAdapter);
            pKindAdapter.addRvItemListener(pKindListener);

            // Position 0 is favourites and position 1 is history; the left list always has exactly
            // these two entries.
            ArrayList<VODKind> pKinds = new ArrayList<>();
            VODKind kind1 = new VODKind();
            kind1.setName(getString(R.string.fav_jl));
            pKinds.add(kind1);

            VODKind kind2 = new VODKind();
            kind2.setName(getString(R.string.history_jl));
            pKinds.add(kind2);

            pKindAdapter.loadDatas(pKinds, 0);
        }

        if(null == cKindAdapter) {
            cKindAdapter = new FavHistoryCKindAdapter(getContext(), rRvV);
            rRvV.setAdapter(cKindAdapter);
            cKindAdapter.addRvItemListener(cKindListener);

            // A single placeholder entry gives the right list an item count of 1, which lets the
            // right-key check in PKindOnRvItemListener pass.
            ArrayList<String> cKinds = new ArrayList<>();
            cKinds.add(getString(R.string.empty_datas));
            cKindAdapter.loadDatas(cKinds, 0);
        }

        if(null == movieAdapter) {
            movieAdapter = new FavHistoryMovieAdapter(getContext(), contentRvV);
            contentRvV.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(movieListener);
            movieAdapter.setFocusBorderVisibility(true);
        }

        return rootV;
    }

    public void showProgressDialog(String msg) {
        // Any dialog already shown is dismissed first, so only one progress dialog is ever
        // referenced; it stays up until hideProgressDialog runs, since it cannot be cancelled.
        hideProgressDialog();

        progressDialog = ProgressDialog.show(getActivity(), "", msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if(null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Asks before removing the focused movie; the message names the current category, and
     * confirming passes that category and the grid's current movie to the helper, whose results
     * come back through mHandler.
     */
    public void showDelFavHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.tips));

        String message = getString(R.string.del_movie_from_fav_history,
                                   pKindAdapter.getCurItemObject().getName());
        builder.setMessage(message);

        DialogInterface.OnClickListener onClickLstr1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog(getString(R.string.deling));

                CRVODHelper.Ins().handleFavHistoryDatasTask(getContext(),
                        pKindAdapter.getCurItemObject(), movieAdapter.getCurItemObject(), false,
                        false, mHandler);

                dialog.dismiss();
            }
        };
        // positive button
        builder.setPositiveButton(R.string.del_movie, onClickLstr1);

        DialogInterface.OnClickListener onClickLstr2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // negative button
        builder.setNegativeButton(R.string.cancel, onClickLstr2);

        builder.create().show();
    }

    /**
     * Same flow as the delete dialog, but null is passed in place of a movie, so the task gets
     * only the category.
     */
    public void showEmptyFavHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.tips));

        String message = getString(R.string.empty_movie_from_fav_history,
                                    pKindAdapter.getCurItemObject().getName());
        builder.setMessage(message);

        DialogInterface.OnClickListener onClickLstr1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog(getString(R.string.emptying));

                CRVODHelper.Ins().handleFavHistoryDatasTask(getContext(),
                        pKindAdapter.getCurItemObject(), null, false, false,
                        mHandler);

                dialog.dismiss();
            }
        };
        // positive button
        builder.setPositiveButton(R.string.empty_movie, onClickLstr1);

        DialogInterface.OnClickListener onClickLstr2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // negative button
        builder.setNegativeButton(R.string.cancel, onClickLstr2);

        builder.create().show();
    }

    /**
     * Handles grid keys; cacheKeyCode holds the last key that started a page scan (-1 for none),
     * so holding the same key does not start the scan again until MHandler resets it after a load.
     */
    public static class MovieOnRvItemListener implements OnRvItemListener {
        public FavHistoryFragment hostCls;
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
        public void onItemClick(View V, int pos) {
            if(null == hostCls) return;

            // Only opens the detail screen when the position maps to a movie and the host is
            // MainActivity; otherwise the click does nothing.
            VODMovie movie = hostCls.movieAdapter.getItemObject(pos);
            if(null != movie) {
                FragmentActivity host = hostCls.getActivity();
                if(host instanceof MainActivity) {
                    ((MainActivity) host).changeFragment(DetailFragment.newInstance(hostCls.getContext(), movie));
                }
            }
        }

        @Override
        public void onItemSelected(View V, int pos) {
            MLog.d(TAG, String.format("movie onItemSelected %d", pos));
            if(null == hostCls) return;

            hostCls.movieAdapter.setSelIndex(pos);
        }

        @Override
        public void onItemKey(View V, int pos, @NonNull KeyEvent event, int keyCode) {
            if(null == hostCls) return;

            MLog.d(TAG, String.format("Movie onItemKey cacheKeyCode=%d", cacheKeyCode));

            CRVODHelper helper = CRVODHelper.Ins();
            // A key different from the cached one stops any scan in progress before the new key is
            // handled.
            if(cacheKeyCode != keyCode) {
                helper.stopScanFavMovie();
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // A position below the span count is in the top row; with 6 columns, positions
                    // 0 to 5 trigger a scan with true as the page argument, position 8 does not.
                    if(pos < hostCls.movieAdapter.getSpanCount()) {
                        if(cacheKeyCode != KeyEvent.KEYCODE_DPAD_UP) {
                            helper.scanFavMovie(hostCls.getContext(), hostCls.mHandler, hostCls.pKindAdapter.getCurItemObject(),
                                                true, false);

                            this.cacheKeyCode = keyCode;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    int spanNum = hostCls.movieAdapter.getSpanCount();
                    int totalNum = hostCls.movieAdapter.getItemCount();
                    // Down from the top row is a plain move when a second row exists: with 6
                    // columns and 10 items, pos 2 breaks here. With 5 items, or from pos 7 or any
                    // later position, it goes on to scan.
                    if(pos < spanNum && spanNum < totalNum) break;

                    if(cacheKeyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                        helper.scanFavMovie(hostCls.getContext(), hostCls.mHandler, hostCls.pKindAdapter.getCurItemObject(),
                                            false, false);

                        this.cacheKeyCode = keyCode;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // A position divisible by the span count is in the left column; with 6
                    // columns, positions 0, 6 and 12 hand focus to the right list.
                    if((pos % hostCls.movieAdapter.getSpanCount()) == 0) {
                        hostCls.movieAdapter.setFocusBorderVisibility(false);
                        hostCls.movieAdapter.clearSelVFocus();

                        EXUtils.focusV(hostCls.contentRootV, false, false);
                        EXUtils.focusV(hostCls.contentRvV, false, false);

                        // Blocking the grid's descendants keeps focus search from landing back in
                        // it while the right panel takes focus. The post lets the current key
                        // event finish before the right list is unblocked and its focus restored.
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

                case KeyEvent.KEYCODE_MENU:
                    // The menu key opens the delete confirmation for the movie currently in the
                    // adapter.
                    hostCls.showDelFavHistoryDialog();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles the right list: a click opens the empty-category dialog, left returns focus to the
     * categories, and right enters the grid.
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
        public void onItemClick(View V, int pos) {
            if(null == hostCls) return;

            hostCls.showEmptyFavHistoryDialog();
        }

        @Override
        public void onItemSelected(View V, int pos) {}

        @Override
        public void onItemKey(View V, int pos, @NonNull KeyEvent event, int keyCode) {
            if(null == hostCls) return;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // marketFocusV is called on the adapter being left, pairing with the
                    // resumeFocusV call made when focus comes back to it.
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
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // With an empty grid the right key does nothing and focus stays on the right
                    // list.
                    if(hostCls.movieAdapter.getItemCount() <= 0) return;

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

                            // After the grid is unblocked, the first movie gets the selection,
                            // whichever movie was focused before.
                            hostCls.movieAdapter.setSelection(0);
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles the category list: a selection change starts a new scan, and the right key moves
     * focus to the right list.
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

        @Override
        public void onItemClick(View V, int pos) {}

        @Override
        public void onItemSelected(View V, int pos) {
            MLog.d(TAG, String.format("PKind onItemSelected %d", pos));
            if(null == hostCls) return;

            // Reselecting the current index returns early, so focus moving back onto the same
            // category does not rescan.
            if(pos == hostCls.pKindAdapter.getSelIndex()) return;
            hostCls.pKindAdapter.setSelIndex(pos);

            VODKind curKind = hostCls.pKindAdapter.getCurItemObject();
            // The page index goes to -1 and the total to 0 before scanning, so the new scan does
            // not carry on from the page this category was last showing.
            curKind.setUiPageIndex(-1);
            curKind.setUiPageTotalNum(0);

            CRVODHelper.Ins().scanFavMovie(hostCls.getContext(), hostCls.mHandler,
                                           curKind, false, false);
        }

        @Override
        public void onItemKey(View V, int pos, @NonNull KeyEvent event, int keyCode) {
            if(null == hostCls) return;

            if(keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) return;

            // The right list always holds at least the placeholder, so this check only stops the
            // move once that list has been emptied by other code.
            if(hostCls.cKindAdapter.getItemCount() <= 0) return;

            hostCls.pKindAdapter.marketFocusV();

            EXUtils.focusV(hostCls.lRootV, false, false);
            EXUtils.focusV(hostCls.lRvV, false, false);

            hostCls.lRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            EXUtils.focusV(hostCls.rRootV, true, false);

            // The runnable is posted on contentRvV but restores the right panel; it only needs a
            // view to defer work to the next main-thread turn.
            hostCls.contentRvV.post(new Runnable() {
                @Override
                public void run() {
                    hostCls.rRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                    hostCls.cKindAdapter.resumeFocusV();
                }
            });
        }
    }

    /**
     * Runs on the thread whose looper it was built on, the main thread when built in onCreate.
     * what 3 carries a loaded movie page and what 6 a toast; other codes are ignored.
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
            if(null == hostCls) return;

            Bundle data;
            switch (msg.what) {
                // movie list loaded
                case 3:
                    // The progress dialog from a delete or empty is hidden by the next load
                    // message, not by the task itself.
                    hostCls.hideProgressDialog();

                    data = msg.getData();
                    if(null != data && null != hostCls.movieAdapter) {
                        ArrayList<VODMovie> movies = data.getParcelableArrayList(hostCls.getString(R.string.load_datas));

                        hostCls.movieAdapter.loadDatas(movies);

                        // The right panel not being AFTER_DESCENDANTS and the left being
                        // BLOCK_DESCENDANTS means focus was in the grid; if the grid is now empty,
                        // focus moves to the right list so it is not stranded.
                        if(hostCls.movieAdapter.getItemCount() <= 0 &&
                           (hostCls.rRootV.getDescendantFocusability() != ViewGroup.FOCUS_AFTER_DESCENDANTS) &&
                           (hostCls.lRootV.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS)) {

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

                        Resources res = hostCls.getResources();
                        String kindInfo = data.getString(hostCls.getString(R.string.kind_info_key));
                        // The first name-length-plus-one characters get the big size. For a
                        // 2-character name the index is 3, so characters 0 to 2 are big and the
                        // rest small. kindInfo must be at least that long, or setSpan throws.
                        int secondStrIndex = hostCls.pKindAdapter.getCurItemObject().getName().length() + 1;
                        SpannableString builder = new SpannableString(kindInfo);
                        builder.setSpan(
                                new AbsoluteSizeSpan((int)res.getDimension(R.dimen.cr_vod_main_kind_big_textsize)),0,
                                secondStrIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        builder.setSpan(
                                new AbsoluteSizeSpan((int)res.getDimension(R.dimen.cr_vod_main_kind_small_textsize)),
                                secondStrIndex, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        hostCls.kindV.setText(builder);

                        String pageInfo = data.getString(hostCls.getString(R.string.page_info_key));
                        hostCls.pageV.setText(pageInfo);
                    }

                    ((MovieOnRvItemListener) hostCls.movieListener).resetCacheKeyCode();
                    break;

                // toast info
                case 6:
                    data = msg.getData();
                    if(null == data) return;

                    String message = data.getString(hostCls.getString(R.string.info_key));

                    int[] paramsArray = data.getIntArray(hostCls.getString(R.string.toast_params_key));
                    // The toast needs exactly four integers; a missing or differently sized array
                    // means no toast is shown, and the progress dialog is left as it is.
                    if(null != paramsArray && paramsArray.length == 4) {
                        EXUtils.showToast(hostCls.getActivity(), message,
                                          paramsArray[0], paramsArray[1], paramsArray[2], paramsArray[3]);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
