/*
 * Drives a movie detail page that plays the movie in an embedded IjkVideoView and lets the user
 * pick episodes from a row of categories of 40 and a grid of 10 columns, using D-pad keys or touch
 * gestures. The movie arrives in the fragment arguments. MHandler message 7 then reads its detail
 * from DBMgr and fills the page, and a play or episode choice requests a play URL whose arrival,
 * as message 8, starts playback. Each listener and the handler is a static nested class holding a
 * hostCls back-reference, and most timed UI work goes through numbered MHandler messages. Playback
 * position is saved on stop, on switching episodes and on destroy, and the favourite toggle is
 * persisted only when the fragment is destroyed.
 */
package com.models.crvod.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.crvod.adapters.JuJiCategoryAdapter;
import com.models.crvod.adapters.JuJiItemAdapter;
import com.models.crvod.base.BaseFragment;
import com.models.crvod.data.db.cls.DBMgr;
import com.models.crvod.exact.CRVODHelper;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.utils.EXUtils;
import com.models.crvod.utils.FragmentObserver;
import com.models.crvod.views.JuJiCategoryDecoration;
import com.models.crvod.views.JuJiItemDecoration;
import com.models.crvod.views.RotateTransformation;
import com.models.vod.views.UiSeeKBar;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.models.vod.views.medias.IjkVideoView;
import com.renbevia.R;
import com.views.MarqueeView;

import androidx.core.view.GestureDetectorCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Fields are public so the static nested listener classes can read and change them through their
 * hostCls reference; view fields stay null until onCreateView runs.
 */
public class DetailFragment extends BaseFragment {
    public static final String TAG = DetailFragment.class.getSimpleName();

    public Activity activity;

    public MHandler mHandler;
    public MOnClickListener mOnClickListener;
    public MOnTouchListener mOnTouchListener;
    public MOnFocusListener mOnFocusListener;
    public MOnKeyListener mOnKeyListener;
    public OnRvItemListener juJiCategoryRvListener;
    public OnRvItemListener juJiItemRvListener;
    public MediaPlayerPreparedListener mediaPlayerPreparedListener;
    public MediaPlayerInfoListener mediaPlayerInfoListener;
    public MediaPlayerErrorListener mediaPlayerErrorListener;
    public MediaPlayerCompletionListener mediaPlayerCompletionListener;

    /**
     * Stores the movie under the key taken from R.string.load_datas; onCreate reads it back with
     * the same key, so both sides must keep using that string resource.
     */
    public static DetailFragment newInstance(Context context, VODMovie vodMovie) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(context.getString(R.string.load_datas), vodMovie);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gesture modes for mScrollMode: a touch down resets it to NONE and a mostly horizontal scroll
     * switches it to FF_REW, which turns further scrolling into seeking.
     */
    public static final int NONE = 0;
    public static final int VOLUME = 1;
    public static final int BRIGHTNESS = 2;
    public static final int FF_REW = 3;

    @IntDef({NONE, VOLUME, BRIGHTNESS, FF_REW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollMode {}

    public int mScrollMode = 0;

    /**
     * Turns touches on the video into play/pause taps and horizontal drag-to-seek. The drag is
     * measured as a percentage of the screen width, starting from the progress captured at touch
     * down.
     */
    public static class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Last seek target as a percentage from 0 to 100; onDown reuses it as the starting point
         * when the video is paused, so successive drags while paused continue from the previous
         * target.
         */
        public int newVProgress;
        public DetailFragment hostCls;

        public ItemTouchHelperGestureListener(DetailFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Gestures are ignored until the player has been prepared, because the percentage
            // below divides by totalTime, which is only set in onPrepared.
            if (null == hostCls || !hostCls.isParpared) return false;
            Utils.removeMsg(hostCls.mHandler, 12);
            Utils.removeMsg(hostCls.mHandler, 11);
            MLog.d(TAG, "onDown " + hostCls.oldVProgress + " old");
            // While playing, the drag origin is the real position as a percentage, for example
            // 90,000 ms of 600,000 ms gives 15.
            if (hostCls.videoView.isPlaying()) {
                hostCls.oldVProgress = (int) ((hostCls.videoView.getCurrentPosition() * 100L) / hostCls.totalTime);
            } else {
                hostCls.oldVProgress = newVProgress;
            }
            MLog.d(TAG, "onDown " + hostCls.oldVProgress + " new");
            // Every new touch starts undecided; the mode is chosen again by the first scroll
            // events of this gesture.
            hostCls.mScrollMode = NONE;
            // Pending refresh (11) and seek (12) messages were cancelled above, the refresh loop
            // restarts after a second, and the controls are set to hide (13) five seconds after
            // this touch.
            Utils.sendMsg(hostCls.mHandler, 11, 1000L);
            Utils.sendMsg(hostCls.mHandler, 13, 5000L);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap toggles play and pause like the centre key in MOnKeyListener: pausing shows
            // the stop icon and resuming hides the operation icon.
            if (null == hostCls) return true;
            if (hostCls.isParpared) {
                if (hostCls.videoView.isPlaying()) {
                    hostCls.videoView.pause();
                    hostCls.showHideOpV(true, R.drawable.ic_liv_stop);
                } else {
                    hostCls.videoView.start();
                    hostCls.showHideOpV(false, 0);
                }
            }
            return true;
        }

        /**
         * distanceX and distanceY are the movement since the previous scroll event, while
         * e2.getX() - e1.getX() is the total movement since the touch down; the first decides the
         * mode and the second sets the seek amount.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            MLog.d(TAG, String.format("onScroll distanceX=%f distanceY=%f", distanceX, distanceY));
            if (null == hostCls) return true;
            if (!hostCls.isParpared) return true;
            switch (hostCls.mScrollMode) {
                // The move counts as horizontal when its horizontal part exceeds its vertical part
                // by more than offsetX pixels, which is 1; entering FF_REW shows the controls if
                // hidden and cancels their pending hide.
                case NONE: {
                    // a mostly horizontal move starts seeking
                    if (Math.abs(distanceX) - Math.abs(distanceY) > hostCls.offsetX) {
                        hostCls.mScrollMode = FF_REW;
                        hostCls.mDragging = true;
                        Utils.removeMsg(hostCls.mHandler, 13);
                        Utils.removeMsg(hostCls.mHandler, 12);
                        if (!hostCls.videoRtrlRootV.isShown()) {
                            hostCls.videoRtrlRootV.setVisibility(View.VISIBLE);
                            hostCls.upateVideoCtrlSeekBar();
                            Utils.sendMsg(hostCls.mHandler, 11, 1000L);
                        }
                        Utils.sendMsg(hostCls.mHandler, 13, 5000L);
                    }
                } break;
                case FF_REW: {
                    hostCls.mDragging = true;
                    float step = e2.getX() - e1.getX();
                    Utils.removeMsg(hostCls.mHandler, 13);
                    Utils.removeMsg(hostCls.mHandler, 12);
                    Utils.removeMsg(hostCls.mHandler, 11);
                    // The total drag is scaled so a drag across the full screen width covers the
                    // whole movie; example with a screen 1920 px wide, an origin of 15 and a drag
                    // of 384 px right: 15 + 384/1920*100 = 35, then clamped to 0..100.
                    newVProgress = (int) (hostCls.oldVProgress + (step / hostCls.upDownMaxDistance) * 100);
                    if (newVProgress > 100) {
                        newVProgress = 100;
                    } else if (newVProgress < 0) {
                        newVProgress = 0;
                    }
                    // The percentage becomes milliseconds, for example 600,000 * 35 / 100 =
                    // 210,000; the long cast keeps the product from overflowing int for long
                    // movies.
                    hostCls.curPlayPosition = (int) ((long) hostCls.totalTime * newVProgress / 100L);
                    hostCls.upateVideoCtrlSeekBar(hostCls.curPlayPosition);
                    // Only the seek bar moves during the drag; the real seek runs when message 12
                    // fires 500 ms after the last scroll event, because each event removes the
                    // pending 12 before queuing a new one. Case 12 reads the target from
                    // curPlayPosition.
                    Utils.sendMsgArg12(hostCls.mHandler, hostCls.curPlayPosition, newVProgress, 12, 500L);
                    hostCls.showHideOpV(true, step > 0 ? R.drawable.ic_liv_right : R.drawable.ic_liv_left);
                    Utils.sendMsg(hostCls.mHandler, 13, 5000L);
                } break;
            }
            return true;
        }

        /**
         * Drops the back-reference so callbacks arriving after the fragment is destroyed return
         * early.
         */
        public void release() {
            hostCls = null;
        }
    }

    /**
     * Routes every touch on the video view through a GestureDetectorCompat into
     * ItemTouchHelperGestureListener.
     */
    public static class MOnTouchListener implements View.OnTouchListener {

        public DetailFragment hostCls;
        public GestureDetectorCompat gestureDetector;
        public ItemTouchHelperGestureListener itemTouchHelperGestureListener;

        public MOnTouchListener(DetailFragment hostCls) {
            this.hostCls = hostCls;
            // Needs hostCls.getActivity(), so it must be constructed after the fragment is
            // attached; onCreate satisfies that.
            gestureDetector = new GestureDetectorCompat(hostCls.getActivity(), itemTouchHelperGestureListener = new ItemTouchHelperGestureListener(hostCls));
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean b = gestureDetector.onTouchEvent(event);
            MLog.d(TAG, "onTouch " + b);
            // Always returns true so the view keeps receiving the later events of each gesture,
            // even though onDown returns false.
            return true;
        }

        /**
         * Releases the gesture listener first, so any callback still delivered sees a null
         * hostCls.
         */
        public void release() {
            if (null != itemTouchHelperGestureListener) {
                itemTouchHelperGestureListener.release();
                itemTouchHelperGestureListener = null;
            }
            gestureDetector = null;
            hostCls = null;
        }
    }

    /**
     * Goes through message 9 rather than touching views directly; case 9 reads the flag back from
     * msg.obj as a Boolean.
     */
    private void showOrHideCenter(boolean isShow) {
        Utils.sendMsg(mHandler, isShow, 9);
    }

    /**
     * @param isShow  whether the operation icon is visible
     * @param opResId background resource of the operation icon
     */
    private void showHideOpV(boolean isShow, int opResId) {
        // opV is null before onCreateView, so calls made earlier are ignored; a resource id of 0
        // is passed together with hiding.
        if (null != opV) {
            opV.setVisibility(isShow? View.VISIBLE: View.GONE);
            opV.setBackgroundResource(opResId);
        }
    }

    /**
     * Switches between full screen and the normal layout. After the size change it restores focus
     * in a posted runnable, so the work runs once the new layout has been applied.
     */
    private void scaleV(boolean isBig) {
        final ViewGroup.LayoutParams p = videoRootV.getLayoutParams();
        // Full screen hides the bottom detail area and lets the video root fill the parent; the
        // normal size comes back from a dimension resource.
        if (isBig) {
            bottomRootV.setVisibility(View.GONE);
            p.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoRootV.setLayoutParams(p);
        } else {
            bottomRootV.setVisibility(View.VISIBLE);
            p.height = (int) getResources().getDimension(R.dimen.cr_vod_detail_page_play_root_v_height);
            videoRootV.setLayoutParams(p);
        }
        videoRootV.invalidate();
        videoRootV.post(new Runnable() {
            @Override
            public void run() {
                if (isBig) {
                    EXUtils.focusV(videoView, true, true);
                } else {
                    // Episodes are paged 40 per category, so play position 85 belongs to category
                    // 2 and sits at index 85 % 40 = 5 within that page.
                    int srcPos = vodMovie.getPlayPos();
                    // episodes are grouped 40 per category
                    int category = srcPos / 40;
                    // When the playing episode lies in another category than the one marked, the
                    // markers are reset. setSelIndex(-1) makes the category listener's
                    // onItemSelected see a changed index, so it reloads that page of episodes.
                    if (juJiCategoryAdapter.getSrcSelIndex() != category) {
                        juJiCategoryAdapter.resumePlayedItem();
                        juJiCategoryAdapter.setSrcSelIndex(category);
                        juJiCategoryAdapter.setSelIndex(-1);
                        juJiItemAdapter.resumePlayedItem();
                        if (null != juJiCategoryRvListener) {
                            juJiCategoryRvListener.onItemSelected(null, category<=0?0:category);
                        }
                    }
                    EXUtils.focusV(videoView, false, false);

                    // If focus was last on a button other than play or full screen and the episode
                    // grid accepts focus, the playing episode is selected in the grid. Otherwise
                    // focus goes back to the play button.
                    if (null == selOpView || (selOpView != playV && selOpView != fullScreenV)) {
                        if (downRootV.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
                            downRootV.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Index inside the 40-item page; a negative play position is
                                    // clamped to 0.
                                    int tmp = vodMovie.getPlayPos()%40;
                                    juJiItemAdapter.setSelection(tmp<0?0:tmp);
                                    juJiItemAdapter.resumePlayedItem();
                                    juJiItemAdapter.setInitPos(srcPos);
                                }
                            });
                        }
                    } else {
                        EXUtils.focusV(playV, true, true);
                    }
                }
            }
        });
    }

    /**
     * Reads the player's current position into curPlayPosition and shows it on the seek bar as a
     * whole percentage of totalTimestamp seconds; example 90,500 ms gives 90.5 s, and of 600 s
     * that is 15.
     */
    private void upateVideoCtrlSeekBar() {
        curPlayPosition = (int) this.videoView.getCurrentPosition();
        float curP = curPlayPosition/1000.0f;
        // totalTimestamp stays 0 until onPrepared, so the bar is left unchanged before then and no
        // division by zero happens.
        if (0 != totalTimestamp) {
            int mod = (int) (curP*100/totalTimestamp);
            MLog.d(TAG, "upateVideoCtrlSeekBar progress="+mod);
            seekBarV.setProgress(mod);
            seekBarV.setCurProgress(mod);
            seekBarV.setNumText(EXUtils.secToTime((int) curP));
        }
    }

    /**
     * Shows a target position on the bar without reading or moving the player; used while seeking
     * by drag or key and to show the end on completion.
     */
    private void upateVideoCtrlSeekBar(int newPosition) {
        float curP = newPosition/1000.0f;
        if (0 != totalTimestamp) {
            int mod = (int) (curP*100/totalTimestamp);
            seekBarV.setProgress(mod);
            seekBarV.setCurProgress(mod);
            seekBarV.setNumText(EXUtils.secToTime((int) curP));
        }
    }

    public TextView playTipsV;

    /**
     * Tear-down order matters: the favourite change and the unfinished progress are saved while
     * vodMovie and vodMovieUrl still exist, and only then are the player, data, handler and
     * adapters released.
     */
    @Override
    public void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        CRVODHelper.Ins().stopScanSpeedTask();
        FragmentObserver.Ins().unRegFragment(this);
        // oldFavStatus holds the state chosen with the favourite button and getIsFav the stored
        // state. Example: stored false and one click makes them differ, so the change is handed to
        // handleFavHistoryDatasTask; two clicks make them equal again and nothing is written.
        if (oldFavStatus != vodMovie.getIsFav()) {
            CRVODHelper.Ins().handleFavHistoryDatasTask(getContext(), null, vodMovie, oldFavStatus, true, null);
        }
        // Progress is stored only when it is below the total.
        if (null != vodMovieUrl && vodMovieUrl.getPlayProgress() < vodMovieUrl.getPlayTotalProgress()) {
            DBMgr.Ins().insertPlayedMovieUrl(vodMovieUrl);
        }
        if (null != this.videoView) {
            this.videoView.release();
            this.videoView = null;
        }
        vodMovieUrl = null;
        vodMovie = null;

        if (null != mHandler) {
            // Queued messages are removed before the handler's back-reference is dropped, so
            // delayed refreshes, seeks or notice hides cannot run after this point.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.release();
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

        if (null != juJiCategoryAdapter) {
            // Each adapter's listener is removed before the adapter and the listener are released.
            juJiCategoryAdapter.delVodKindListener(juJiCategoryRvListener);
            juJiCategoryAdapter.release();
            juJiCategoryAdapter = null;
        }
        if (null != juJiItemAdapter) {
            juJiItemAdapter.delVodKindListener(juJiItemRvListener);
            juJiItemAdapter.release();
            juJiItemAdapter = null;
        }
        if (null != juJiCategoryRvListener) {
            juJiCategoryRvListener.release();
            juJiCategoryRvListener = null;
        }
        if (null != juJiItemRvListener) {
            juJiItemRvListener.release();
            juJiItemRvListener = null;
        }
    }

    /**
     * Saves the current position into vodMovieUrl before stopping, so onResume can restart at the
     * same point; this method leaves isParpared set, which is the flag onResume checks.
     */
    @Override
    public void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
        if (null != videoView) {
            if (null != vodMovieUrl) {
                int curPos = videoView.getCurrentPosition();
                MLog.d(TAG, "curPos = " + curPos);
                vodMovieUrl.setPlayProgress(curPos);
            }
            videoView.stopBackgroundPlay();
            videoView.stopPlayback();
        }

        // The marquee only rolls while its container is shown; onResume applies the same test to
        // continue it.
        if (null != scrollRootV && (scrollRootV.isShown() || scrollRootV.getVisibility()==View.VISIBLE)) {
            if (null != scrollV) {
                scrollV.stopRoll();
            }
        }
    }

    // seek bar layer
    public TextView seekBarTitleV;
    /**
     * Seek bar layer shown over the video: title, bar with time text, total time and download
     * speed.
     */
    public UiSeeKBar seekBarV;
    public TextView seekBarTotalTimeV;
    public TextView seekBarSpeedV;

    /**
     * Base address read from a string resource and prepended to relative image and video URLs.
     */
    public String host;
    public LinearLayout detailLoadRootV;
    public TextView speedV;
    public VODMovie vodMovie;
    /**
     * Episode currently loaded in the player, carrying its URL, index and saved progress; message
     * 8 replaces it with the next episode's URL.
     */
    public VODMovieUrl vodMovieUrl;
    /**
     * Set only once message 7 has read the detail; the favourite click checks it for null, while
     * other handlers use it directly.
     */
    public VODMovieDetail vodMovieDetail;

    public IjkVideoView videoView;

    public LinearLayout detailsRvRootV;
    public LinearLayout detailsOverviewRootV;

    public RecyclerView upRvV;
    public RecyclerView downRvV;
    public JuJiCategoryAdapter juJiCategoryAdapter;
    public JuJiItemAdapter juJiItemAdapter;

    // detail info area
    public ImageView coverImgV;
    public ImageView statusV;
    public TextView titleV;
    public TextView dyV;
    public TextView yyV;
    public TextView overviewV;
    public Button playV;
    public Button favV;
    public Button fullScreenV;
    public Button jujiV;
    public ImageView opV;

    /**
     * Duration in whole seconds, computed in onPrepared and used for percentages and the total
     * time text.
     */
    public int totalTimestamp;
    /**
     * Position in milliseconds used as the seek target; key and drag seeking change it before
     * message 12 seeks the player to it.
     */
    public int curPlayPosition;
    /**
     * Duration in milliseconds from the player; bounds the right-key seek and converts drag
     * percentages to positions.
     */
    public int totalTime;

    /**
     * Step of one left or right key press in milliseconds, 30 seconds.
     */
    public int seekEach = 30*1000;

    /**
     * Drag distance in pixels that spans the whole movie; set to the screen width in onCreate.
     */
    public int upDownMaxDistance;
    /**
     * Minimum number of pixels by which horizontal movement must exceed vertical movement before a
     * scroll becomes a seek.
     */
    public int offsetX = 1;
    /**
     * Progress percentage at the start of the current drag, taken in onDown.
     */
    public int oldVProgress;

    public FrameLayout upRootV;
    public FrameLayout downRootV;

    public boolean isPlaying;
    public boolean mDragging;
    /**
     * True between onPrepared and an error or completion; it gates gestures, the centre key, full
     * screen, and the play button acting as full screen.
     */
    public boolean isParpared;

    /**
     * Last focused operation button, set by MOnFocusListener; used to restore focus when leaving
     * the category row and after leaving full screen.
     */
    public View selOpView;

    // op layout
    public LinearLayout detailsOpRootV;
    /**
     * Pending favourite state: seeded from the movie in message 7, flipped by each favourite click
     * and compared with the stored state on destroy.
     */
    public boolean oldFavStatus;

    public FrameLayout videoRootV;

    public FrameLayout bottomRootV;

    public FrameLayout videoRtrlRootV;

    public ViewGroup rootV;

    public FrameLayout scrollRootV;
    public MarqueeView scrollV;

    /**
     * Columns of the episode grid; also the number of items in its first row, which decides when
     * the up key leaves the grid.
     */
    public int downRvSpanCount;

    /**
     * Each adapter gets its listener here, and the listener is kept in a field so execExDestroy
     * can detach and release it.
     */
    private void initAdapter() {
        juJiCategoryAdapter = new JuJiCategoryAdapter(getContext());
        juJiItemAdapter = new JuJiItemAdapter(getContext());

        juJiCategoryAdapter.addRvItemListener(juJiCategoryRvListener = new JuJiCategoryRvItemListener(this));
        juJiItemAdapter.addRvItemListener(juJiItemRvListener = new JuJiItemRvItemListener(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MLog.d(TAG, "onViewCreated");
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

        // Order matters: the handler and listeners must exist before onCreateView wires them to
        // views, and initAdapter must run before the adapters are attached to the lists.
        host = getString(R.string.cr_vod_host);
        mHandler = new MHandler(this);

        upDownMaxDistance = ScreenUtils.getScreenWidth();
        mOnClickListener = new MOnClickListener(this);
        mOnTouchListener = new MOnTouchListener(this);
        mOnFocusListener = new MOnFocusListener(this);
        mOnKeyListener = new MOnKeyListener(this);

        // Without arguments vodMovie stays null and onCreateView skips loading details.
        Bundle args = getArguments();
        if (null != args) {
            vodMovie = args.getParcelable(getString(R.string.load_datas));
        }

        initAdapter();
        mediaPlayerPreparedListener = new MediaPlayerPreparedListener(this);
        mediaPlayerInfoListener = new MediaPlayerInfoListener(this);
        mediaPlayerErrorListener = new MediaPlayerErrorListener(this);
        mediaPlayerCompletionListener = new MediaPlayerCompletionListener(this);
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
        // Restarts the notice marquee stopped in execExStop.
        if (null != scrollRootV && (scrollRootV.isShown() || scrollRootV.getVisibility()==View.VISIBLE)) {
            if (null != scrollV) {
                scrollV.continueRoll();
            }
        }

        // Reopens the stream from the progress saved in execExStop, because execExStop stops
        // playback rather than pausing it.
        if (isParpared) {
            this.videoView.setVideoPath(String.format("%s%s", host, vodMovieUrl.getUrl()));
            this.videoView.seekTo(vodMovieUrl.getPlayProgress());
            this.videoView.start();
        }
    }

    /**
     * Inflates and wires the layout once and caches it in rootV; later calls return the same view
     * tree without adding listeners again.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView " + rootV);
        if (null == rootV) {
            activity = getActivity();
            rootV = (ViewGroup) inflater.inflate(R.layout.cr_vod_detail_page, container, false);

            seekBarTitleV = rootV.findViewById(R.id.movie_title_v);
            seekBarV = rootV.findViewById(R.id.ui_seekbar);
            seekBarTotalTimeV = rootV.findViewById(R.id.total_time_v);
            seekBarSpeedV = rootV.findViewById(R.id.speed_v);

            coverImgV = rootV.findViewById(R.id.details_small_img);
            statusV = rootV.findViewById(R.id.oper_status);
            titleV = rootV.findViewById(R.id.details_main_title);
            dyV = rootV.findViewById(R.id.details_dy);
            yyV = rootV.findViewById(R.id.details_yy);
            overviewV = rootV.findViewById(R.id.details_overview_text);

            upRvV = rootV.findViewById(R.id.details_list_up);
            downRvV = rootV.findViewById(R.id.details_list_down);
            playV = rootV.findViewById(R.id.details_op_play);
            favV = rootV.findViewById(R.id.details_op_fav);
            fullScreenV = rootV.findViewById(R.id.details_op_fulls);
            jujiV = rootV.findViewById(R.id.details_op_juji);
            detailsOpRootV = rootV.findViewById(R.id.details_op_root);
            videoRootV = rootV.findViewById(R.id.detail_page_play_root_v);
            detailLoadRootV = rootV.findViewById(R.id.detail_load_root_v);
            bottomRootV = rootV.findViewById(R.id.detail_page_content_root_v);
            videoRtrlRootV = rootV.findViewById(R.id.detail_video_ctrl_root_v);

            speedV = rootV.findViewById(R.id.detail_load_speed_v);
            playTipsV = rootV.findViewById(R.id.detail_play_tips_v);
            opV = rootV.findViewById(R.id.detail_op_v);
            scrollRootV = rootV.findViewById(R.id.scroll_root);
            scrollV = rootV.findViewById(R.id.scroll_tv);

            // The four operation buttons share one click, key and focus listener each, which
            // switch on the view id.
            playV.setOnClickListener(mOnClickListener);
            jujiV.setOnClickListener(mOnClickListener);
            favV.setOnClickListener(mOnClickListener);
            fullScreenV.setOnClickListener(mOnClickListener);

            playV.setOnKeyListener(mOnKeyListener);
            jujiV.setOnKeyListener(mOnKeyListener);
            favV.setOnKeyListener(mOnKeyListener);
            fullScreenV.setOnKeyListener(mOnKeyListener);
            playV.setOnFocusChangeListener(mOnFocusListener);
            jujiV.setOnFocusChangeListener(mOnFocusListener);
            favV.setOnFocusChangeListener(mOnFocusListener);
            fullScreenV.setOnFocusChangeListener(mOnFocusListener);

            upRootV = rootV.findViewById(R.id.details_list_root_up_v);
            downRootV = rootV.findViewById(R.id.details_list_root_down_v);

            detailsOverviewRootV = rootV.findViewById(R.id.details_overview);
            detailsRvRootV = rootV.findViewById(R.id.details_rv_root);

            videoView = rootV.findViewById(R.id.video_view);

            // Player callbacks feed the prepared flag, durations, buffering indicator and
            // automatic next episode.
            videoView.setOnCompletionListener(mediaPlayerCompletionListener);
            videoView.setOnPreparedListener(mediaPlayerPreparedListener);
            videoView.setOnInfoListener(mediaPlayerInfoListener);
            videoView.setOnErrorListener(mediaPlayerErrorListener);

            videoView.setOnKeyListener(mOnKeyListener);
            // The video view takes keys for back, seek and pause, and touches for tap and drag
            // gestures.
            videoView.setOnTouchListener(mOnTouchListener);

            upRvV.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            upRvV.setAdapter(juJiCategoryAdapter);
            upRvV.addItemDecoration(new JuJiCategoryDecoration(getContext()));

            // Ten columns; MOnKeyListener and JuJiItemRvItemListener rely on downRvSpanCount
            // matching the grid's span count.
            downRvSpanCount = 10;
            downRvV.setLayoutManager(new GridLayoutManager(activity, downRvSpanCount));
            downRvV.setAdapter(juJiItemAdapter);
            downRvV.addItemDecoration(new JuJiItemDecoration(getContext(), downRvSpanCount));

            // Starts loading the movie detail with mHandler; message 7 reads the detail from DBMgr
            // and fills the page.
            if (null != vodMovie) {
                CRVODHelper.Ins().scanMovieDetails(getContext(), vodMovie, mHandler);
            }

            // Message 19 shows the configured notice, if any, in the marquee.
            Utils.sendMsg(mHandler, 19);
        }

        return rootV;
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.d(TAG, "onDestroyView");
    }

    /**
     * Records the duration once the stream is ready and hides the loading indicator.
     */
    public static class MediaPlayerPreparedListener implements IMediaPlayer.OnPreparedListener {

        public DetailFragment hostCls;

        public MediaPlayerPreparedListener(DetailFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (null == hostCls) return;
            // From here gestures, the centre key and full screen are enabled.
            hostCls.isParpared = true;
            hostCls.showOrHideCenter(false);

            // Example: a duration of 600,000 ms gives 600 s for totalTimestamp and the total time
            // label.
            hostCls.totalTime = (int) hostCls.videoView.getDuration();
            hostCls.totalTimestamp = hostCls.totalTime/1000;
            hostCls.seekBarTotalTimeV.setText(EXUtils.secToTime(hostCls.totalTimestamp));
            // The total is stored so execExDestroy can tell whether the episode was watched to the
            // end.
            hostCls.vodMovieUrl.setPlayTotalProgress(hostCls.totalTime);
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Shows the loading indicator while the player buffers and hides it when buffering ends.
     */
    public static class MediaPlayerInfoListener implements IMediaPlayer.OnInfoListener {

        public DetailFragment hostCls;

        public MediaPlayerInfoListener(DetailFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
            if (null == hostCls) return false;
            // Other info codes are ignored; returning false leaves them to the player's default
            // handling.
            switch (i) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    hostCls.showOrHideCenter(true);
                } break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    hostCls.showOrHideCenter(false);
                    // The end-of-series tip set by completion is cleared once a new stream has
                    // buffered.
                    if (hostCls.playTipsV.isShown()) {
                        hostCls.playTipsV.setVisibility(View.GONE);
                    }
                } break;
            }
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MediaPlayerErrorListener implements IMediaPlayer.OnErrorListener {
        public DetailFragment hostCls;

        public MediaPlayerErrorListener(DetailFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            if (null == hostCls) return false;
            // Clearing the prepared flag disables gestures and seeking until a new URL is
            // prepared.
            hostCls.isParpared = false;
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Advances to the next episode when one ends, or shows the tip when the last one has ended.
     */
    public static class MediaPlayerCompletionListener implements IMediaPlayer.OnCompletionListener {

        public DetailFragment hostCls;

        public MediaPlayerCompletionListener(DetailFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if (null == hostCls) return;
            hostCls.isParpared = false;
            // The refresh loop and any pending seek are cancelled, since there is no longer a
            // position to follow.
            Utils.removeMsg(hostCls.mHandler, 11);
            Utils.removeMsg(hostCls.mHandler, 12);

            // Progress is reset so a finished episode starts from the beginning when it is played
            // again; message 8 saves this value without overwriting it, because isParpared is now
            // false.
            hostCls.vodMovieUrl.setPlayProgress(0);
            hostCls.upateVideoCtrlSeekBar(hostCls.totalTime);

            // Example with 12 URLs: play position 11 is the last, so the tip shows; position 4
            // moves on to 5 and requests its URL. A single URL at position 0 also counts as the
            // last.
            int urlSize = hostCls.vodMovieDetail.getPlayUrlNum();
            if (urlSize == hostCls.vodMovie.getPlayPos()+1) {
                hostCls.playTipsV.setVisibility(View.VISIBLE);
            } else {
                // continue with the next episode
                if (urlSize > 1) {
                    hostCls.vodMovie.setPlayPos(hostCls.vodMovie.getPlayPos()+1);
                    CRVODHelper.Ins().scanVodMoviePlayUrl(hostCls.getContext(), hostCls.vodMovie, hostCls.vodMovieDetail, hostCls.mHandler);
                }
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Handles the episode grid: a click plays or enlarges the episode, up from the first row moves
     * focus to the category row, and selection tracks the focused item.
     */
    public static class JuJiItemRvItemListener implements OnRvItemListener {

        public DetailFragment hostCls;

        public JuJiItemRvItemListener(DetailFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (null == hostCls) return;
            // The grid shows one page, so the adapter's start is added to the page index; example
            // start 40 and position 5 gives episode 45, in category 45 / 40 = 1.
            int playPos = hostCls.juJiItemAdapter.getStart() + position;
            // Clicking the episode that is already prepared only switches to full screen instead
            // of reloading it.
            if (playPos == hostCls.vodMovie.getPlayPos() && hostCls.isParpared) {
                hostCls.scaleV(true);
            } else {
                int category = playPos / 40;
                hostCls.vodMovie.setPlayPos(playPos);
                if (hostCls.juJiCategoryAdapter.getSrcSelIndex() != category) {
                    hostCls.juJiCategoryAdapter.resumePlayedItem();
                    hostCls.juJiCategoryAdapter.setSrcSelIndex(category);
                }
                hostCls.juJiItemAdapter.resumePlayedItem();
                hostCls.juJiItemAdapter.setInitPos(playPos);
                // The new URL comes back to mHandler as message 8, which saves the old episode's
                // progress before switching.
                CRVODHelper.Ins().scanVodMoviePlayUrl(hostCls.getContext(), hostCls.vodMovie, hostCls.vodMovieDetail, hostCls.mHandler);
            }
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {
            if (null == hostCls) return;
            // up from the first row moves focus to the category list
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && position < hostCls.downRvSpanCount) {
                // Positions below the span count are the first row. Focus leaves the grid and the
                // grid blocks its descendants, so focus search does not fall back into it.
                EXUtils.focusV(hostCls.downRootV, false, false);
                EXUtils.focusV(hostCls.downRvV, false, false);
                hostCls.downRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                EXUtils.focusV(hostCls.upRootV, true, false);
                EXUtils.focusV(hostCls.upRvV, true, true);
                // Re-enabling the category row's descendants and restoring its selection is posted
                // so it happens after the focus changes above.
                hostCls.detailsOpRootV.post(new Runnable() {
                    @Override
                    public void run() {
                        hostCls.upRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        hostCls.juJiCategoryAdapter.setSelection(hostCls.juJiCategoryAdapter.getSelIndex());
                    }
                });
            }
        }

        @Override
        public void onItemSelected(View view, int position) {
            MLog.d(TAG, String.format("JuJi Item onItemSelected %d", position));
            if (null == hostCls) return;
            // Records the focused item so focus can return to it when coming back down from the
            // category row.
            hostCls.juJiItemAdapter.setSelIndex(position);
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    /**
     * Handles the category row: up returns focus to the operation buttons, down enters the episode
     * grid, and selecting a category loads its page of episodes.
     */
    public static class JuJiCategoryRvItemListener implements OnRvItemListener {

        public DetailFragment hostCls;

        public JuJiCategoryRvItemListener(DetailFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {
            if (null == hostCls) return;
            switch (keyCode) {
                // Up leaves the row for the operation buttons and returns to the last focused one,
                // or to the episode button if none has been focused yet.
                case KeyEvent.KEYCODE_DPAD_UP: {
                    EXUtils.focusV(hostCls.upRootV, false, false);
                    EXUtils.focusV(hostCls.upRvV, false, false);
                    hostCls.upRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    EXUtils.focusV(hostCls.detailsOpRootV, true, false);
                    hostCls.detailsOpRootV.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null == hostCls.selOpView) {
                                hostCls.selOpView = hostCls.jujiV;
                            }
                            hostCls.detailsOpRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            EXUtils.focusV(hostCls.selOpView, true, true);
                        }
                    });
                } break;
                // Down moves into the grid and, once posted, reselects the item that was last
                // selected there.
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    EXUtils.focusV(hostCls.upRootV, false, false);
                    EXUtils.focusV(hostCls.upRvV, false, false);
                    hostCls.upRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    EXUtils.focusV(hostCls.downRootV, true, false);
                    EXUtils.focusV(hostCls.downRvV, true, true);
                    hostCls.downRvV.post(new Runnable() {
                        @Override
                        public void run() {
                            hostCls.downRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            hostCls.juJiItemAdapter.setSelection(hostCls.juJiItemAdapter.getSelIndex());
                        }
                    });
                } break;
            }
        }

        @Override
        public void onItemSelected(View view, int position) {
            if (null == hostCls) return;
            // The page reloads only when the category actually changes; callers force a reload by
            // first setting the selected index to -1.
            if (position != hostCls.juJiCategoryAdapter.getSelIndex()) {
                hostCls.juJiCategoryAdapter.setSelIndex(position);
                int playPos = hostCls.vodMovie.getPlayPos();
                // Example with 95 URLs and category 2: start 80, end 120 clamped to 95; a play
                // position of 85 is marked as playing and 30 gives -1, meaning nothing marked.
                int start = position * 40;
                int end = start + 40;
                int urlNum = hostCls.vodMovieDetail.getPlayUrlNum();
                if (end > urlNum) {
                    end = urlNum;
                }
                // mark the playing episode only when it lies in this category
                int initPos = start > playPos || playPos >= end ? -1 : playPos;
                hostCls.juJiItemAdapter.loadDatas(start, end, initPos, false);
            }
        }

        @Override
        public void release() {
            hostCls = null;
        }

        @Override
        public void onItemClick(View view, int position) {}
    }

    /**
     * Remembers the focused operation button and swaps the lower area between the overview text
     * and the episode lists.
     */
    public static class MOnFocusListener implements View.OnFocusChangeListener {

        public DetailFragment hostCls;

        public MOnFocusListener(DetailFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null == hostCls) return;
            int id = v.getId();
            // Only focus gains act; the focused view becomes selOpView for all buttons, including
            // favourite and full screen.
            if (!hasFocus) return;
            hostCls.selOpView = v;
            switch (id) {
                // Focusing the episode button hides the overview and, when the lists are not yet
                // shown, loads the category titles and selects the playing episode's category.
                case R.id.details_op_juji: {
                    if (hostCls.detailsOverviewRootV.isShown()) {
                        hostCls.detailsOverviewRootV.setVisibility(View.GONE);
                    }
                    if (!hostCls.detailsRvRootV.isShown()) {
                        int playPos = hostCls.vodMovie.getPlayPos();
                        // A play position of -1 means nothing has been played; the category marker
                        // is then -1 and the first category, 0, is loaded.
                        int category = playPos == -1 ? -1 : playPos / 40;
                        hostCls.juJiCategoryAdapter.setSrcSelIndex(category);
                        // -1 forces the following onItemSelected call to reload the episode page.
                        hostCls.juJiCategoryAdapter.setSelIndex(-1);
                        hostCls.detailsRvRootV.setVisibility(View.VISIBLE);
                        hostCls.juJiCategoryAdapter.loadDatas(hostCls.vodMovieDetail.getPageTitles());
                        if (null != hostCls.juJiCategoryRvListener) {
                            hostCls.juJiCategoryRvListener.onItemSelected(null, category > 0 ? category : 0);
                        }
                    }
                } break;
                // Focusing the play button brings back the overview; focus is requested again
                // after the layout change.
                case R.id.details_op_play: {
                    if (hostCls.detailsRvRootV.isShown()) {
                        hostCls.detailsRvRootV.setVisibility(View.GONE);
                    }
                    if (!hostCls.detailsOverviewRootV.isShown()) {
                        hostCls.detailsOverviewRootV.setVisibility(View.VISIBLE);
                        hostCls.playV.post(new Runnable() {
                            @Override
                            public void run() {
                                EXUtils.focusV(hostCls.playV, true, true);
                            }
                        });
                    }
                } break;
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Handles keys on the operation buttons and on the video view: back leaves controls or full
     * screen, down enters the categories, left and right seek in steps, and centre or enter
     * toggles pause.
     */
    public static class MOnKeyListener implements View.OnKeyListener {

        public DetailFragment hostCls;

        public MOnKeyListener(DetailFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are handled, so each press acts once; key-up always passes
            // through.
            if (event.getAction() == KeyEvent.ACTION_UP || null == hostCls) return false;
            int id = v.getId();
            switch (keyCode) {
                // On the video, back first hides the controls and then leaves full screen; in any
                // other state it returns false so the back press is handled elsewhere.
                case KeyEvent.KEYCODE_BACK: {
                    if (id == R.id.video_view) {
                        if (hostCls.videoRtrlRootV.isShown()) {
                            Utils.sendMsg(hostCls.mHandler, 13);
                            return true;
                        }
                        if (!hostCls.bottomRootV.isShown()) {
                            hostCls.scaleV(false);
                            return true;
                        }
                    }
                } break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // Down goes to the category row only from the full screen, episode and
                    // favourite buttons, and only when categories have been loaded.
                    if (id != R.id.details_op_fulls && id != R.id.details_op_juji && id != R.id.details_op_fav) {
                        return false;
                    }
                    if (hostCls.juJiCategoryAdapter.getItemCount() > 0) {
                        EXUtils.focusV(hostCls.detailsOpRootV, false, false);
                        // The operation row blocks its descendants so later focus search cannot
                        // return there until the category listener re-enables it.
                        hostCls.detailsOpRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        EXUtils.focusV(hostCls.upRootV, true, false);
                        EXUtils.focusV(hostCls.upRvV, true, true);
                        int selIndex = hostCls.juJiCategoryAdapter.getSelIndex();
                        int playPos = hostCls.vodMovie.getPlayPos();
                        // With no category selected yet the playing episode's category is chosen,
                        // for example play position 85 gives category 2.
                        hostCls.juJiCategoryAdapter.setSelIndex(selIndex == -1 ? playPos / 40 : selIndex);
                        hostCls.upRvV.post(new Runnable() {
                            @Override
                            public void run() {
                                hostCls.upRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                hostCls.juJiCategoryAdapter.setSelection(hostCls.juJiCategoryAdapter.getSelIndex());
                            }
                        });
                    }
                    return false;
                }
                // The first press only shows the controls and syncs curPlayPosition with the
                // player; later presses while they are visible step back 30 s, for example 45,000
                // to 15,000 and then clamped at 0.
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (id == R.id.video_view) {
                        Utils.removeMsg(hostCls.mHandler, 13);
                        if (hostCls.videoRtrlRootV.isShown()) {
                            Utils.removeMsg(hostCls.mHandler, 12);
                            Utils.removeMsg(hostCls.mHandler, 11);
                            hostCls.curPlayPosition = hostCls.curPlayPosition - hostCls.seekEach;
                            if (hostCls.curPlayPosition < 0) {
                                hostCls.curPlayPosition = 0;
                            }
                            hostCls.upateVideoCtrlSeekBar(hostCls.curPlayPosition);
                            // Pending seeks are replaced on each press, so a quick series of
                            // presses causes one seek, 500 ms after the last press.
                            Utils.sendMsg(hostCls.mHandler, 12, 500L);
                            hostCls.showHideOpV(true, R.drawable.ic_liv_left);
                        } else {
                            hostCls.videoRtrlRootV.setVisibility(View.VISIBLE);
                            hostCls.upateVideoCtrlSeekBar();
                            hostCls.curPlayPosition = hostCls.videoView.getCurrentPosition();
                            Utils.sendMsg(hostCls.mHandler, 11, 1000L);
                        }
                        // Each press restarts the five second timer that hides the controls.
                        Utils.sendMsg(hostCls.mHandler, 13, 5000L);
                    }
                    return false;
                }
                // Mirrors the left key, stepping forward 30 s and clamping at totalTime.
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (id == R.id.video_view) {
                        Utils.removeMsg(hostCls.mHandler, 13);
                        if (hostCls.videoRtrlRootV.isShown()) {
                            Utils.removeMsg(hostCls.mHandler, 12);
                            Utils.removeMsg(hostCls.mHandler, 11);
                            hostCls.curPlayPosition = hostCls.curPlayPosition + hostCls.seekEach;
                            if (hostCls.curPlayPosition > hostCls.totalTime) {
                                hostCls.curPlayPosition = hostCls.totalTime;
                            }
                            hostCls.upateVideoCtrlSeekBar(hostCls.curPlayPosition);
                            Utils.sendMsg(hostCls.mHandler, 12, 500L);
                            hostCls.showHideOpV(true, R.drawable.ic_liv_right);
                        } else {
                            hostCls.videoRtrlRootV.setVisibility(View.VISIBLE);
                            hostCls.upateVideoCtrlSeekBar();
                            hostCls.curPlayPosition = hostCls.videoView.getCurrentPosition();
                            Utils.sendMsg(hostCls.mHandler, 11, 1000L);
                        }
                        Utils.sendMsg(hostCls.mHandler, 13, 5000L);
                    }
                    return false;
                }
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: {
                    // Pause toggling only works on the video view once prepared; the event still
                    // returns false.
                    if (id == R.id.video_view && hostCls.isParpared) {
                        if (hostCls.videoView.isPlaying()) {
                            hostCls.videoView.pause();
                            hostCls.showHideOpV(true, R.drawable.ic_liv_stop);
                        } else {
                            hostCls.videoView.start();
                            hostCls.showHideOpV(false, 0);
                        }
                    }
                } break;
                default:
                    return false;
            }
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Handles clicks on the favourite, full screen and play buttons.
     */
    public static class MOnClickListener implements View.OnClickListener {

        public DetailFragment hostCls;

        public MOnClickListener(DetailFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if (null == hostCls) return;
            switch (v.getId()) {
                case R.id.details_op_fav: {
                    // Favourite clicks only change the pending state and the label; nothing is
                    // saved until execExDestroy, and clicks before the detail has loaded are
                    // ignored.
                    if (null != hostCls.vodMovieDetail) {
                        hostCls.oldFavStatus = !hostCls.oldFavStatus;
                        hostCls.favV.setText(hostCls.getString(hostCls.oldFavStatus ? R.string.vod_unfav : R.string.vod_fav));
                    }
                } break;
                case R.id.details_op_fulls: {
                    if (hostCls.isParpared) {
                        hostCls.scaleV(true);
                    }
                } break;
                // Play switches to full screen when a stream is already prepared; otherwise it
                // requests the play URL, which arrives as message 8.
                case R.id.details_op_play: {
                    if (hostCls.isParpared) {
                        hostCls.scaleV(true);
                        break;
                    }
                    CRVODHelper.Ins().scanVodMoviePlayUrl(hostCls.getContext(), hostCls.vodMovie, hostCls.vodMovieDetail, hostCls.mHandler);
                } break;
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * 7: details loaded, 8: play url loaded, 9: show/hide loading, 10: speed text,
     * 11: refresh seek bar, 12: apply seek, 13: hide video controls,
     * 19: show notice, 20: hide notice
     */
    public static class MHandler extends Handler {

        /**
         * Cleared by release in execExDestroy after pending messages are removed, so messages
         * delivered later are dropped.
         */
        public DetailFragment hostCls;

        public MHandler(DetailFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == hostCls) return;
            switch (msg.what) {
                case 7: {
                    // The favourite baseline is taken from the movie before the detail is shown,
                    // so execExDestroy can detect a change.
                    if (null != hostCls.vodMovie) {
                        hostCls.oldFavStatus = hostCls.vodMovie.getIsFav();
                    }
                    VODMovieDetail detail = DBMgr.Ins().queryVodMovieDetail();
                    if (null != detail) {
                        String title = detail.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            Resources res = hostCls.getResources();
                            // The formatted title gets two text sizes: the first titleLen
                            // characters large and the rest small, which assumes the format string
                            // puts the title at its start.
                            int titleLen = title.length();
                            String fullTitle = hostCls.getString(R.string.detail_title_fmt, title,
                                    detail.getArea(), detail.getLanguage(), detail.getYear(), detail.getDuration());
                            SpannableString spanTitle = new SpannableString(fullTitle);
                            spanTitle.setSpan(new AbsoluteSizeSpan((int) res.getDimension(R.dimen.cr_vod_details_main_title_big_textsize)),
                                    0, titleLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spanTitle.setSpan(new AbsoluteSizeSpan((int) res.getDimension(R.dimen.cr_vod_details_main_title_small_textsize)),
                                    titleLen, fullTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            hostCls.titleV.setText(spanTitle);
                        }
                        hostCls.dyV.setText(hostCls.getString(R.string.detail_dy_fmt, detail.getDirector()));
                        hostCls.yyV.setText(hostCls.getString(R.string.detail_yy_fmt, detail.getActor()));
                        hostCls.overviewV.setText(hostCls.getString(R.string.detail_overview_fmt, detail.getContent()));
                        hostCls.favV.setText(hostCls.getString(hostCls.vodMovie.getIsFav() ? R.string.vod_unfav : R.string.vod_fav));
                        // The cover URL is relative to host; the same drawable is shown while
                        // loading and on failure, and the image is rotated by 90 degrees.
                        Glide.with(hostCls.activity)
                                .load(String.format("%s%s", hostCls.host, detail.getImgUrl()))
                                .placeholder(R.drawable.linkvod)
                                .error(R.drawable.linkvod)
                                .transform(new RotateTransformation(90.0f))
                                .into(hostCls.coverImgV);
                        // Posted so the play button gets focus after the new text has been laid
                        // out.
                        hostCls.playV.post(new Runnable() {
                            @Override
                            public void run() {
                                EXUtils.focusV(hostCls.playV, true, true);
                            }
                        });
                        // The episode button is only offered when there is more than one play URL.
                        if (detail.getPlayUrlNum() > 1) {
                            hostCls.jujiV.setVisibility(View.VISIBLE);
                        } else {
                            hostCls.jujiV.setVisibility(View.GONE);
                        }
                        // Assigned last, after the views are filled; the favourite click depends
                        // on this being non-null.
                        hostCls.vodMovieDetail = detail;
                    }
                } break;
                case 8: {
                    // Hides the end-of-series tip whenever a new URL arrives.
                    hostCls.playTipsV.setVisibility(View.GONE);
                    if (null != hostCls.vodMovieUrl) {
                        // The previous episode's position is saved before the new URL replaces it.
                        // A completed episode keeps the progress reset in onCompletion.
                        if (hostCls.isParpared) {
                            hostCls.vodMovieUrl.setPlayProgress(hostCls.videoView.getCurrentPosition());
                        }
                        DBMgr.Ins().insertPlayedMovieUrl(hostCls.vodMovieUrl);
                    }
                    // The new episode comes in the message bundle under the same load_datas key
                    // used for the fragment arguments; a null result leaves the player untouched.
                    hostCls.vodMovieUrl = msg.getData().getParcelable(hostCls.getString(R.string.load_datas));
                    if (null != hostCls.vodMovieUrl) {
                        int urlNum = hostCls.vodMovieDetail.getPlayUrlNum();
                        String title = hostCls.vodMovieDetail.getTitle();
                        // With several URLs the seek bar title adds the 1-based episode number, so
                        // URL index 0 is shown as 1.
                        if (urlNum > 1) {
                            title = hostCls.getString(R.string.detail_seekbar_title_fmt, title,
                                    hostCls.vodMovieUrl.getUrlIndex() + 1);
                        }
                        hostCls.seekBarTitleV.setText(title);
                        hostCls.videoView.setVideoPath(String.format("%s%s", hostCls.host, hostCls.vodMovieUrl.getUrl()));
                        // Playback resumes from the progress stored in the URL object and the
                        // loading indicator stays visible until buffering ends or onPrepared hides
                        // it.
                        hostCls.videoView.seekTo(hostCls.vodMovieUrl.getPlayProgress());
                        hostCls.videoView.start();
                        hostCls.showOrHideCenter(true);
                    }
                } break;
                case 9: {
                    // Shows or hides the loading area; the speed task is started or stopped only
                    // while the video controls are hidden.
                    boolean isShow = (Boolean) msg.obj;
                    if (null != hostCls.detailLoadRootV) {
                        hostCls.detailLoadRootV.setVisibility(isShow ? View.VISIBLE : View.GONE);
                    }
                    if (isShow) {
                        if (!hostCls.videoRtrlRootV.isShown()) {
                            CRVODHelper.Ins().scanSpeedTask(this);
                        }
                    } else {
                        if (!hostCls.videoRtrlRootV.isShown()) {
                            CRVODHelper.Ins().stopScanSpeedTask();
                        }
                    }
                } break;
                // Speed text goes to whichever of the loading area and the controls layer is
                // visible, possibly both.
                case 10: {
                    String speed = (String) msg.obj;
                    if (hostCls.detailLoadRootV.isShown()) {
                        hostCls.speedV.setText(speed);
                    }
                    if (hostCls.videoRtrlRootV.isShown()) {
                        hostCls.seekBarSpeedV.setText(speed);
                    }
                } break;
                // Refreshes the bar from the player and schedules itself again after a second,
                // forming a loop that runs until message 13, completion or a new touch or key
                // cancels it.
                case 11: {
                    hostCls.upateVideoCtrlSeekBar();
                    Utils.sendMsg(this, 11, 1000L);
                } break;
                // Applies the pending seek target. A target exactly at the end is moved back 30 s,
                // for example 600,000 to 570,000, and playback restarts with the refresh loop.
                case 12: {
                    hostCls.showHideOpV(false, 0);
                    if (hostCls.curPlayPosition == hostCls.totalTime) {
                        hostCls.curPlayPosition = hostCls.curPlayPosition - 30000;
                    }
                    hostCls.videoView.seekTo(hostCls.curPlayPosition);
                    hostCls.videoView.start();
                    Utils.sendMsg(this, 11, 1000L);
                } break;
                // Hiding the controls also cancels a seek still waiting for its 500 ms, so only
                // seeks applied earlier take effect.
                case 13: {
                    Utils.removeMsg(this, 12);
                    Utils.removeMsg(this, 11);
                    hostCls.videoRtrlRootV.setVisibility(View.GONE);
                } break;
                case 19: {
                    AppAdapter appAdapter = AppAdapter.getInstance();
                    // Notice text and its duration in seconds come from AppAdapter settings whose
                    // keys are string resources.
                    String notice = appAdapter.getStr(hostCls.getString(R.string.notice_text));
                    long duration = appAdapter.getLong(hostCls.getString(R.string.notice_duration));
                    boolean empty = TextUtils.isEmpty(notice);
                    // The marquee is stopped before its content changes, then the new notice is
                    // set.
                    if (!empty) {
                        hostCls.scrollV.setTextSize(hostCls.getResources().getDimension(R.dimen.cr_vod_detail_scroll_text_size));
                        hostCls.scrollRootV.setVisibility(View.VISIBLE);
                        hostCls.scrollV.stopRoll();
                        hostCls.scrollV.setContent(notice);
                    }
                    // a duration of -1 keeps the notice shown
                    if (duration != -1L || empty) {
                        // An empty notice hides at once with a delay of 0; otherwise a duration of
                        // 15 hides it after 15,000 ms.
                        Utils.sendMsg(this, 20, empty ? 0L : duration * 1000L);
                    }
                } break;
                // Stops the marquee and hides its container; onResume only continues rolling while
                // that container is visible.
                case 20: {
                    hostCls.scrollV.stopRoll();
                    hostCls.scrollRootV.setVisibility(View.GONE);
                } break;
            }
        }

        /**
         * Dropping hostCls makes handleMessage return at once for any message still delivered.
         */
        public void release() {
            hostCls = null;
        }
    }
}
