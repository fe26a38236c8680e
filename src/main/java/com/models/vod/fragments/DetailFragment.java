/*
 * Shows a video-on-demand title's detail page on a key-driven TV screen, plays the chosen episode
 * in an embedded IjkVideoView, and lets the user go full screen, seek, toggle a favorite and pick
 * episodes from pages of 40. Most work passes through MHandler messages. Message 24 asks VodHelper
 * for a play URL and message 8 receives it and starts playback. Messages 11, 12, 13 and 25 refresh
 * the control bar, perform a seek, hide the bar, and retry on another data host. Static listener
 * classes keep the fragment in hostCls and share its fields, chiefly isParpared, curPlayPosition
 * and vodMovie's play position; each drops that reference in release().
 */
package com.models.vod.fragments;

import android.annotation.SuppressLint;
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

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.selvarel.ExActer;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.adapters.JuJiCategoryAdapter;
import com.models.vod.adapters.JuJiItemAdapter;
import com.models.crvod.base.BaseFragment;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.models.vod.datas.db.cls.DBMgr;
import com.models.vod.exact.VodHelper;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.models.crvod.utils.FragmentObserver;
import com.models.vod.views.JuJiCategoryDecoration;
import com.models.vod.views.JuJiItemDecoration;
import com.views.MarqueeView;
import com.models.vod.views.UiSeeKBar;
import com.models.vod.views.medias.IjkVideoView;
import com.renbevia.R;

import androidx.core.view.GestureDetectorCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/*
 * 电影详情页面（电影，电视剧详情）
 */
@SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
public class DetailFragment extends BaseFragment {

    public static final String TAG = DetailFragment.class.getSimpleName();

    //传递的参数
    public VODMovie vodMovie;
    //电影详情
    public VODMovieDetail vodMovieDetail;
    //播放的历史纪录
    public VODMovieUrl vodMovieUrl;

    //总时长
    public int totalTime;
    //总时长（s）
    public int totalTimestamp;
    //Handler
    public MHandler mHandler;
    //点击事件
    public MOnClickListener mOnClickListener;

    // Handles clicks on the four action buttons. The episodes button swaps the overview panel for
    // the episode panel and loads the page holding the current episode. Play enlarges the video
    // when it is already prepared; otherwise it posts message 24 to fetch a URL. Fav changes only
    // the local flag and the button text. Full screen acts only after onPrepared has set
    // isParpared.
    public static class MOnClickListener implements View.OnClickListener {

        public DetailFragment hostCls;

        public MOnClickListener(DetailFragment cls) {
            hostCls = cls;
        }

        @Override
        public void onClick(View v) {
            if (null == hostCls) {
                return;
            }

            switch (v.getId()) {
                case R.id.details_op_juji:
                    if (hostCls.detailsOverviewRootV.isShown()) {
                        hostCls.detailsOverviewRootV.setVisibility(View.GONE);
                    }

                    if (!hostCls.detailsRvRootV.isShown()) {
                        // Episodes are paged 40 at a time, so play position 85 falls on page 2. A
                        // play position of -1 keeps the source highlight index at -1, meaning no
                        // page holds a played episode.
                        int pos = hostCls.vodMovie.getPlayPos();
                        //每页40集
                        int index = (pos == -1) ? -1 : pos / 40;
                        hostCls.juJiCategoryAdapter.setSrcSelIndex(index);
                        // Clearing the selection to -1 first makes the later onItemSelected call
                        // see a changed position, so it loads the item grid instead of skipping
                        // it.
                        hostCls.juJiCategoryAdapter.setSelIndex(-1);

                        hostCls.detailsRvRootV.setVisibility(View.VISIBLE);
                        hostCls.juJiCategoryAdapter.loadDatas(hostCls.vodMovieDetail.getPageTitles());

                        if (null != hostCls.juJiCategoryRvListener) {
                            // An index of -1 or 0 both load page 0.
                            hostCls.juJiCategoryRvListener.onItemSelected(null, (index > 0) ? index : 0);
                        }
                    }

                    break;

                case R.id.details_op_play:
                    if (hostCls.isParpared) {
                        hostCls.scaleV(true);
                    } else {
                        //开始播放
                        Utils.sendMsg(hostCls.mHandler, 24);
                    }

                    break;

                case R.id.details_op_fav:
                    if (null != hostCls.vodMovieDetail) {
                        // Only the in-memory flag flips here. execExDestroy compares it with
                        // vodMovie.getIsFav() and hands any difference to VodHelper once, when the
                        // page is destroyed.
                        hostCls.oldFavStatus = !hostCls.oldFavStatus;
                        hostCls.favV.setText(hostCls.getString(hostCls.oldFavStatus ?
                                R.string.vod_unfav : R.string.vod_fav));
                    }

                    break;

                case R.id.details_op_fulls:
                    if (hostCls.isParpared) {
                        hostCls.scaleV(true);
                    }

                    break;

                default:
                    break;
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    //当前播放位置（ms）
    public int curPlayPosition;

    // Handles keys on the action buttons and the video view. Key-up events return false at once,
    // so each action runs only on key down. Only the two back-key branches in full screen return
    // true. Every other path returns false, so default focus movement still happens after these
    // handlers run.
    public static class MOnKeyListener implements View.OnKeyListener {

        public DetailFragment hostCls;

        public MOnKeyListener(DetailFragment cls) {
            hostCls = cls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent e) {
            if (e.getAction() == KeyEvent.ACTION_UP || null == hostCls) {
                return false;
            }

            int viewId = v.getId();

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back in full screen takes two steps. If the control bar is showing, message
                    // 13 hides it. Otherwise, when bottomRootV is hidden, the small layout is
                    // restored. In all other cases back falls through to the host.
                    if (viewId == R.id.video_view) {
                        //先隐藏播放控制条，再退出全屏
                        if (hostCls.videoRtrlRootV.isShown()) {
                            Utils.sendMsg(hostCls.mHandler, 13);
                            return true;
                        }

                        if (!hostCls.bottomRootV.isShown()) {
                            hostCls.scaleV(false);
                            return true;
                        }
                    }

                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if ((viewId == R.id.details_op_fulls)
                            || (viewId == R.id.details_op_juji)
                            || (viewId == R.id.details_op_fav)) {
                        // Down from a button moves focus to the page row only when the category
                        // adapter holds at least one page.
                        boolean isJuJiNotPop = hostCls.juJiCategoryAdapter.getItemCount() > 0;
                        if (isJuJiNotPop) {
                            // Focus is blocked on the button row and allowed on the category row
                            // before focus is requested, so the down key cannot land back on a
                            // button.
                            EXUtils.focusV(hostCls.detailsOpRootV, false, false);
                            hostCls.detailsOpRootV.setDescendantFocusability
                                    (ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                            EXUtils.focusV(hostCls.upRootV, true, false);
                            EXUtils.focusV(hostCls.upRvV, true, true);

                            //聚集到当前icon
                            int selIndex = hostCls.juJiCategoryAdapter.getSelIndex();
                            int pos = hostCls.vodMovie.getPlayPos();
                            // With no page selected yet, the page of the playing episode is
                            // chosen. With a play position of -1, Java's truncating division gives
                            // -1 / 40 = 0, so page 0 is used.
                            if (selIndex == -1) {
                                selIndex =
                                        pos / 40;
                            }
                            hostCls.juJiCategoryAdapter.setSelIndex(selIndex);
                            // Descendant focus on the page row is unblocked only in a posted
                            // runnable, after the current key event is done, and then the selected
                            // page takes focus.
                            hostCls.upRvV.post(new Runnable() {
                                @Override
                                public void run() {
                                    //激活rv焦点
                                    hostCls.upRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    hostCls.juJiCategoryAdapter.setSelection
                                            (hostCls.juJiCategoryAdapter.getSelIndex());
                                }
                            });
                        }
                    } else {
                        hostCls.bottomRootV.isShown();
                    }

                    break;

                //左右快进，快退
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (viewId == R.id.video_view) {
                        // Right and fast-forward move forward; left and rewind move back.
                        boolean isForward = (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                                || (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
                        // The pending hide is cancelled here and re-armed for 5 s at the end, so
                        // each press keeps the control bar on screen.
                        Utils.removeMsg(hostCls.mHandler, 13);
                        if (hostCls.videoRtrlRootV.isShown()) {
                            // While the bar is shown, the one-second refresh and any queued seek
                            // are dropped, so only the target moves. Each press shifts the target
                            // by seekEach, clamped to 0..totalTime: 100 000 ms going back becomes
                            // 70 000 ms, and 20 000 ms going back clamps to 0.
                            Utils.removeMsg(hostCls.mHandler, 12);
                            Utils.removeMsg(hostCls.mHandler, 11);

                            if (isForward) {
                                hostCls.curPlayPosition = hostCls.curPlayPosition + hostCls.seekEach;
                                if (hostCls.curPlayPosition > hostCls.totalTime) {
                                    hostCls.curPlayPosition = hostCls.totalTime;
                                }
                            } else {
                                hostCls.curPlayPosition = hostCls.curPlayPosition - hostCls.seekEach;
                                if (hostCls.curPlayPosition < 0) {
                                    hostCls.curPlayPosition = 0;
                                }
                            }

                            hostCls.upateVideoCtrlSeekBar(hostCls.curPlayPosition);

                            // The actual seek runs 500 ms later through message 12. A quicker
                            // repeat press cancels and reschedules it, so only the last target is
                            // sought.
                            Utils.sendMsg(hostCls.mHandler, 12, 500L);

                            hostCls.showHideOpV(true, isForward ?
                                    R.drawable.ic_liv_right : R.drawable.ic_liv_left);
                        } else {
                            // The first press only shows the bar, syncs curPlayPosition with the
                            // player and starts the one-second refresh. It does not move playback.
                            hostCls.videoRtrlRootV.setVisibility(View.VISIBLE);
                            hostCls.upateVideoCtrlSeekBar();
                            hostCls.curPlayPosition = hostCls.videoView.getCurrentPosition();
                            Utils.sendMsg(hostCls.mHandler, 11, 1000L);
                        }

                        Utils.sendMsg(hostCls.mHandler, 13, 5000L);
                    }

                    break;

                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if ((viewId == R.id.video_view)) {
                        // Enter and center toggle pause only once onPrepared has marked the video
                        // prepared.
                        if (hostCls.isParpared) {
                            if (hostCls.videoView.isPlaying()) {
                                hostCls.videoView.pause();
                                hostCls.showHideOpV(true, R.drawable.ic_liv_stop);
                            } else {
                                hostCls.videoView.start();
                                hostCls.showHideOpV(false, 0);
                            }
                        }
                    }

                    break;

                default:
                    break;
            }

            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    // Records the last focused action button in selOpView, which scaleV and the page row's up key
    // use to restore focus. Focus on play brings back the overview panel. Focus on episodes opens
    // the episode panel in the same way the click handler does.
    public static class MOnFocusListener implements View.OnFocusChangeListener {

        public DetailFragment hostCls;

        public MOnFocusListener(DetailFragment cls) {
            hostCls = cls;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null == hostCls) {
                return;
            }

            int vId = v.getId();
            if (hasFocus) {
                hostCls.selOpView = v;
                switch (vId) {
                    case R.id.details_op_play:
                        if (hostCls.detailsRvRootV.isShown()) {
                            hostCls.detailsRvRootV.setVisibility(View.GONE);
                        }

                        if (!hostCls.detailsOverviewRootV.isShown()) {
                            hostCls.detailsOverviewRootV.setVisibility(View.VISIBLE);

                            // Focus is requested again on playV in a posted runnable, so it runs
                            // after the panel swap this event caused.
                            hostCls.playV.post(new Runnable() {
                                @Override
                                public void run() {
                                    EXUtils.focusV(hostCls.playV, true, true);
                                }
                            });
                        }

                        break;

                    case R.id.details_op_juji:
                        if (hostCls.detailsOverviewRootV.isShown()) {
                            hostCls.detailsOverviewRootV.setVisibility(View.GONE);
                        }

                        if (!hostCls.detailsRvRootV.isShown()) {
                            int pos = hostCls.vodMovie.getPlayPos();
                            int index = (pos == -1) ? -1 : pos / 40;
                            hostCls.juJiCategoryAdapter.setSrcSelIndex(index);
                            hostCls.juJiCategoryAdapter.setSelIndex(-1);
                            hostCls.detailsRvRootV.setVisibility(View.VISIBLE);
                            hostCls.juJiCategoryAdapter.loadDatas(hostCls.vodMovieDetail.getPageTitles());

                            if (null != hostCls.juJiCategoryRvListener) {
                                hostCls.juJiCategoryRvListener.onItemSelected(null, (index > 0) ? index : 0);
                            }
                        }

                        break;
                }
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    // Reacts to ExActer token callbacks. It fetches fresh inner headers and hands them to the
    // player. A null header map leaves everything as it is. When the fragment came back from a
    // stop (tmpStoped) and the detail is already loaded, playback restarts through message 24.
    // tmpStoped is cleared first so this happens once.
    public static class MActListener extends OnSimpleActListener {

        public DetailFragment hostCls;

        public MActListener(DetailFragment host) {
            hostCls = host;
        }

        @Override
        public void onToken() {
            if (null == hostCls || null == hostCls.exActer) {
                return;
            }

            Map<String, String> headers = hostCls.exActer.reqInnerHeaders(hostCls.getContext(), false);
            if (headers == null) {
                return;
            }

            if (hostCls.videoView != null) {
                hostCls.videoView.updateHeader(headers);
            }

            if (hostCls.tmpStoped && (null != hostCls.vodMovieDetail)) {
                hostCls.tmpStoped = false;
                Utils.sendMsg(hostCls.mHandler, 24);
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    // Runs when the player is ready. It cancels the 30 s retry (message 25), marks the video
    // prepared and playing, and hides the loader. It then stores the duration in milliseconds and
    // in seconds: 5 400 000 ms gives totalTimestamp 5400. It also records the total on
    // vodMovieUrl, which execExDestroy checks before adding history.
    public static class MediaPlayerPreparedListener implements IMediaPlayer.OnPreparedListener {

        public DetailFragment hostCls;

        public MediaPlayerPreparedListener(DetailFragment cls) {
            hostCls = cls;
        }

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (null == hostCls) {
                return;
            }

            //取消播放超时
            Utils.removeMsg(hostCls.mHandler, 25);

            hostCls.isParpared = true;
            hostCls.isPlaying = true;
            hostCls.showOrHideCenter(false);

            hostCls.totalTime = (int) hostCls.videoView.getDuration();
            hostCls.totalTimestamp = (int) (hostCls.videoView.getDuration() / 1000);

            hostCls.seekBarTotalTimeV.setText(EXUtils.secToTime(hostCls.totalTimestamp));

            hostCls.vodMovieUrl.setPlayTotalProgress(hostCls.totalTime);
            hostCls.mDragging = false;
        }

        public void release() {
            hostCls = null;
        }
    }

    // Tracks buffering. Code 701 clears isPlaying, shows the loader and arms the 30 s host-switch
    // retry. Code 702 cancels that retry, restarts the player if it stopped, hides the loader and
    // hides the end-of-series tip. It always returns false.
    public static class MediaPlayerInfoListener implements IMediaPlayer.OnInfoListener {

        public DetailFragment hostCls;

        public MediaPlayerInfoListener(DetailFragment cls) {
            hostCls = cls;
        }

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
            if (null == hostCls) {
                return false;
            }

            //缓冲开始 / 缓冲结束
            switch (i) {
                case 701:
                    //Buffering start
                    hostCls.isPlaying = false;
                    hostCls.showOrHideCenter(true);
                    Utils.sendMsg(hostCls.mHandler, 25, 30000L);
                    break;

                case 702:
                    Utils.removeMsg(hostCls.mHandler, 25);
                    hostCls.isPlaying = true;
                    //Continue to Player
                    if (!hostCls.videoView.isPlaying()) {
                        hostCls.videoView.start();
                    }
                    hostCls.showOrHideCenter(false);

                    if (hostCls.playTipsV.isShown()) {
                        hostCls.playTipsV.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }

            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    // Runs when an episode ends. It clears the prepared and playing flags, stops the refresh and
    // seek timers, resets the saved progress to 0 and draws the bar as full. It then either shows
    // the end tip or moves on to the next episode.
    public static class MediaPlayerCompletionListener implements IMediaPlayer.OnCompletionListener {

        public DetailFragment hostCls;

        public MediaPlayerCompletionListener(DetailFragment cls) {
            hostCls = cls;
        }

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if (null == hostCls) {
                return;
            }

            hostCls.isParpared = false;
            hostCls.isPlaying = false;

            Utils.removeMsg(hostCls.mHandler, 11);
            Utils.removeMsg(hostCls.mHandler, 12);

            //Clear play progress
            hostCls.vodMovieUrl.setPlayProgress(0);
            hostCls.upateVideoCtrlSeekBar(hostCls.totalTime);

            int num = hostCls.vodMovieDetail.getPlayUrlNum();
            int curPos = hostCls.vodMovie.getPlayPos();

            // With 10 URLs, position 9 is the last episode and only shows the tip, while position
            // 3 advances to 4 and reloads through message 24. A single-URL title (1 URL, position
            // 0) also takes the first branch.
            if (num == (curPos + 1)) {
                hostCls.playTipsV.setVisibility(View.VISIBLE);
            } else if (num > 1) {
                hostCls.vodMovie.setPlayPos(hostCls.vodMovie.getPlayPos() + 1);
                Utils.sendMsg(hostCls.mHandler, 24);
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    // On a player error the video is marked unprepared and message 25 is posted at once. The host
    // switch and reload therefore start right away instead of after the 30 s timeout. It returns
    // false.
    public static class MediaPlayerErrorListener implements IMediaPlayer.OnErrorListener {

        public DetailFragment hostCls;

        public MediaPlayerErrorListener(DetailFragment cls) {
            hostCls = cls;
        }

        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            if (null == hostCls) {
                return false;
            }

            hostCls.isParpared = false;

            Utils.sendMsg(hostCls.mHandler, 25);

            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    //TouchListener
    public MOnTouchListener mOnTouchListener;

    /**
     * 视频播放控件的触摸监听
     */
    public static class MOnTouchListener implements View.OnTouchListener {

        public DetailFragment hostCls;
        public GestureDetectorCompat gestureDetector;
        public ItemTouchHelperGestureListener itemTouchHelperGestureListener;

        /**
         * The gesture detector is built from getActivity(), so this listener must be created while
         * the fragment is attached; onCreate does that.
         */
        public MOnTouchListener(DetailFragment cls) {
            hostCls = cls;
            itemTouchHelperGestureListener = new ItemTouchHelperGestureListener(hostCls);
            //创建时需要传入Context和OnGestureListener监听
            gestureDetector = new GestureDetectorCompat(hostCls.getActivity(), itemTouchHelperGestureListener);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Each touch goes to the gesture detector, and the touch is reported as consumed
            // whatever the detector returns.
            boolean isconsumed = gestureDetector.onTouchEvent(event);
            MLog.d(TAG, "onTouch " + isconsumed);
            return true;
        }

        public void release() {
            if (null != itemTouchHelperGestureListener) {
                itemTouchHelperGestureListener.release();
                itemTouchHelperGestureListener = null;
            }

            gestureDetector = null;
            hostCls = null;
        }
    }

    // Turns touch gestures on the video into seeking and pause toggling. newVProgress keeps the
    // last dragged percentage between gestures.
    public static class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {

        public DetailFragment hostCls;
        public int newVProgress;

        public ItemTouchHelperGestureListener(DetailFragment host) {
            hostCls = host;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Gestures are ignored until the video is prepared.
            if (null == hostCls || !hostCls.isParpared) {
                return false;
            }

            Utils.removeMsg(hostCls.mHandler, 12);
            Utils.removeMsg(hostCls.mHandler, 11);

            MLog.d(TAG, "onDown " + hostCls.oldVProgress + " old");
            // The drag starts from the current position as a percentage of totalTime: 900 000 of 3
            // 600 000 ms gives 25. The 100L keeps the multiplication in long. While paused, the
            // last dragged percentage is reused, so a second drag continues from where the first
            // one ended.
            if (hostCls.isPlaying) {
                hostCls.oldVProgress = (int) (hostCls.videoView.getCurrentPosition() * 100L / hostCls.totalTime);
            } else {
                hostCls.oldVProgress = newVProgress;
            }
            MLog.d(TAG, "onDown " + hostCls.oldVProgress + " new");

            // The mode resets on each touch, so every gesture must first move horizontally before
            // it seeks.
            hostCls.mScrollMode = NONE;

            Utils.sendMsg(hostCls.mHandler, 11, 1000L);
            Utils.sendMsg(hostCls.mHandler, 13, 5000L);

            return false;
        }

        //事件变换
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            MLog.d(TAG, String.format("onScroll distanceX=%f distanceY=%f", distanceX, distanceY));

            if (null == hostCls || !hostCls.isParpared) {
                return true;
            }

            switch (hostCls.mScrollMode) {
                case NONE:
                    //水平滚动
                    if ((Math.abs(distanceX) - Math.abs(distanceY)) > hostCls.offsetX) {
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
                    break;

                case FF_REW:
                    hostCls.mDragging = true;
                    //distance 左划负  右划正
                    distanceX = e2.getX() - e1.getX();

                    Utils.removeMsg(hostCls.mHandler, 13);
                    Utils.removeMsg(hostCls.mHandler, 12);
                    Utils.removeMsg(hostCls.mHandler, 11);

                    // The change in percent is displacement divided by screen width, times 100.
                    // With oldVProgress 30, a 480 px drag on a 1920 px screen gives 30 + 25 = 55.
                    // The result is then clamped to 0..100.
                    newVProgress = (int) (hostCls.oldVProgress + (distanceX /
                            (float) hostCls.upDownMaxDistance * 100));

                    if (newVProgress > 100) {
                        newVProgress = 100;
                    } else if (newVProgress < 0) {
                        newVProgress = 0;
                    }

                    // The cast to long keeps the product in range: 55% of 3 600 000 ms is 1 980
                    // 000 ms. Message 12 is queued for 500 ms after each step, after the earlier
                    // one was removed above, so the seek fires once the finger stops moving.
                    hostCls.curPlayPosition = (int) ((long) hostCls.totalTime * newVProgress / 100);
                    hostCls.upateVideoCtrlSeekBar(hostCls.curPlayPosition);
                    Utils.sendMsgArg12(hostCls.mHandler, hostCls.curPlayPosition, newVProgress, 12, 500L);

                    // 显示左右快进快退
                    hostCls.showHideOpV(true, (distanceX > 0) ? R.drawable.ic_liv_right : R.drawable.ic_liv_left);
                    Utils.sendMsg(hostCls.mHandler, 13, 5000L);
                    break;

                default:
                    break;
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (null == hostCls) {
                return true;
            }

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

        public void release() {
            hostCls = null;
        }
    }

    //滚动条
    public int oldVProgress;
    public boolean mDragging;
    // Milliseconds moved by each left or right key press on the video.
    public int seekEach = 30000;
    // Set to the screen width in onCreate; a drag across this many pixels equals 100% of the
    // video.
    public int upDownMaxDistance;

    //水平偏移
    public int offsetX = 1;
    //默认不滚动
    public int mScrollMode = NONE;

    @IntDef({NONE, VOLUME, BRIGHTNESS, FF_REW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollMode {
    }

    //OnRvItemListener , 管理 集数选择
    public OnRvItemListener juJiCategoryRvListener;
    public OnRvItemListener juJiItemRvListener;

    // Handles the episode grid for the current page, where adapter positions are relative to the
    // page start.
    public static class JuJiItemRvItemListener implements OnRvItemListener {

        public DetailFragment hostCls;

        public JuJiItemRvItemListener(DetailFragment host) {
            hostCls = host;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (null == hostCls) {
                return;
            }

            // The page's start is added to the grid position: position 5 on a page starting at 80
            // is episode 85.
            int pos = position + hostCls.juJiItemAdapter.getStart();
            //为当前的正在播放的item时
            if ((pos == hostCls.vodMovie.getPlayPos()) && hostCls.isParpared) {
                hostCls.scaleV(true);
            } else {
                int index = pos / 40;

                hostCls.vodMovie.setPlayPos(pos);

                //记录页签
                if (hostCls.juJiCategoryAdapter.getSrcSelIndex() != index) {
                    hostCls.juJiCategoryAdapter.resumePlayedItem();
                    hostCls.juJiCategoryAdapter.setSrcSelIndex(index);
                }

                hostCls.juJiItemAdapter.resumePlayedItem();
                hostCls.juJiItemAdapter.setInitPos(pos);

                //重新加载
                Utils.sendMsg(hostCls.mHandler, 24);
            }
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent e, int keyCode) {
            if (null == hostCls) {
                return;
            }

            // Up from the top row (positions 0..9 with 10 columns) leaves the grid. Focus is
            // blocked there and moved to the page row, whose selected tab takes focus after a
            // post.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) &&
                    (position < hostCls.downRvSpanCount)) {
                EXUtils.focusV(hostCls.downRootV, false, false);
                EXUtils.focusV(hostCls.downRvV, false, false);
                hostCls.downRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                EXUtils.focusV(hostCls.upRootV, true, false);
                EXUtils.focusV(hostCls.upRvV, true, true);
                hostCls.detailsOpRootV.post(new Runnable() {
                    @Override
                    public void run() {
                        hostCls.upRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        hostCls.juJiCategoryAdapter.setSelection
                                (hostCls.juJiCategoryAdapter.getSelIndex());
                    }
                });
            }
        }

        @Override
        public void onItemSelected(View view, int position) {
            MLog.d(TAG, String.format("JuJi Item onItemSelected %d", position));
            if (null == hostCls) {
                return;
            }

            // The grid's own selection follows focus, so scaleV and the page row's down key can
            // return to it.
            hostCls.juJiItemAdapter.setSelIndex(position);
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    // Handles the row of page tabs. Choosing a tab loads that page's range into the episode grid.
    // Up returns focus to the action buttons, and down moves it into the grid.
    public static class JuJiCategoryRvItemListener implements OnRvItemListener {

        public DetailFragment hostCls;

        public JuJiCategoryRvItemListener(DetailFragment host) {
            hostCls = host;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (position != hostCls.juJiCategoryAdapter.getSelIndex()) {
                hostCls.juJiCategoryAdapter.setSelIndex(position);

                //筛选播放到的index
                int newPos = -1;
                int pos = hostCls.vodMovie.getPlayPos();

                // Example: page 2 of a 95-episode title gives start 80 and end 120, clamped to 95.
                // A playing episode 85 lies in [80, 95), so newPos 85 is marked, while a playing
                // episode 10 gives -1.
                int start = position * 40;
                int end = start + 40;

                int totalVodNum = hostCls.vodMovieDetail.getPlayUrlNum();

                end = (end > totalVodNum) ? totalVodNum : end;
                newPos = ((start <= pos) && (pos < end)) ? pos : -1;

                hostCls.juJiItemAdapter.loadDatas(start, end, newPos, false);
            }
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent e, int keyCode) {
            if (null == hostCls) {
                return;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    EXUtils.focusV(hostCls.upRootV, false, false);
                    EXUtils.focusV(hostCls.upRvV, false, false);
                    hostCls.upRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    EXUtils.focusV(hostCls.detailsOpRootV, true, false);

                    hostCls.detailsOpRootV.post(new Runnable() {
                        @Override
                        public void run() {
                            // Focus goes back to the last focused button, or to the episodes
                            // button when none was recorded yet.
                            if (null == hostCls.selOpView) {
                                hostCls.selOpView = hostCls.jujiV;
                            }

                            hostCls.detailsOpRootV.setDescendantFocusability
                                    (ViewGroup.FOCUS_AFTER_DESCENDANTS);

                            EXUtils.focusV(hostCls.selOpView, true, true);
                        }
                    });

                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    EXUtils.focusV(hostCls.upRootV, false, false);
                    EXUtils.focusV(hostCls.upRvV, false, false);
                    hostCls.upRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    EXUtils.focusV(hostCls.downRootV, true, false);
                    EXUtils.focusV(hostCls.downRvV, true, true);
                    hostCls.downRvV.post(new Runnable() {
                        @Override
                        public void run() {
                            // The grid's descendants are unblocked after a post, and focus lands
                            // on the grid's remembered selection.
                            hostCls.downRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            hostCls.juJiItemAdapter.setSelection
                                    (hostCls.juJiItemAdapter.getSelIndex());
                        }
                    });

                    break;

                default:
                    break;
            }
        }

        @Override
        public void onItemSelected(View view, int position) {
            if (null == hostCls) {
                return;
            }

            // Re-selecting the page that is already selected does nothing; otherwise the range is
            // computed as in onItemClick.
            if (position != hostCls.juJiCategoryAdapter.getSelIndex()) {
                hostCls.juJiCategoryAdapter.setSelIndex(position);

                //筛选播放到的index
                int newPos = -1;
                int pos = hostCls.vodMovie.getPlayPos();

                int start = position * 40;
                int end = start + 40;

                int totalVodNum = hostCls.vodMovieDetail.getPlayUrlNum();

                end = (end > totalVodNum) ? totalVodNum : end;
                newPos = ((start <= pos) && (pos < end)) ? pos : -1;

                hostCls.juJiItemAdapter.loadDatas(start, end, newPos, false);
            }
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    //OnKeyListener
    public MOnKeyListener mOnKeyListener;
    //LifeCycle
    public boolean isParpared;

    // True only while frames are flowing. It is cleared at buffering start, when a URL arrives,
    // and on completion. onDown reads it to choose where a drag starts.
    public boolean isPlaying;

    // Set by message 25 and consumed once by message 8, which switches the data host before
    // building the next URL.
    public boolean needNextHost;

    // Set in onStart from the base class's stop flag; MActListener clears it when it restarts
    // playback.
    public boolean tmpStoped;
    // The favorite state shown on the button; it is compared with the movie's stored flag in
    // execExDestroy.
    public boolean oldFavStatus;
    // The last action button that gained focus. scaleV and the page row's up key return focus to
    // it.
    public View selOpView;
    public static final int BRIGHTNESS = 2, VOLUME = 1, NONE = 0, FF_REW = 3;

    // The movie is stored in the arguments under the load_datas string resource key, which
    // onCreate reads back. The context only resolves that string.
    public static DetailFragment newInstance(Context ctx, VODMovie m) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ctx.getString(R.string.load_datas), m);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();

        MLog.d(TAG, "execExDestroy");
        // The speed scan started by message 9 is stopped here.
        VodHelper.Ins().stopScanSpeedTask();

        FragmentObserver.Ins().unRegFragment(this);

        //Fav Ctrl
        if (oldFavStatus != vodMovie.getIsFav()) {
            VodHelper.Ins().handleFavHistoryDatasTask(getContext(), null,
                    vodMovie, oldFavStatus, true, null);
        }

        if (null != vodMovieUrl) {
            // History is added only when the saved progress is below the total length recorded by
            // onPrepared.
            if (vodMovieUrl.getPlayProgress() < vodMovieUrl.getPlayTotalProgress()) {
                //Add  play history
                DBMgr.Ins().insertPlayedMovieUrl(vodMovieUrl);
            }
        }

        vodMovieUrl = null;
        vodMovie = null;

        videoView.release();

        // Queued messages are removed before the handler loses its host, so no refresh, seek or
        // retry runs afterwards.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.release();
            mHandler = null;
        }

        //OnClickListener
        if (null != mOnClickListener) {
            mOnClickListener.release();
            mOnClickListener = null;
        }

        //OnKeyListener
        if (null != mOnKeyListener) {
            mOnKeyListener.release();
            mOnKeyListener = null;
        }

        if (null != mActListener) {
            mActListener.release();
            mActListener = null;
        }

        if (null != juJiCategoryAdapter) {
            // Each adapter is detached from its item listener before being released, and the
            // listeners are released after that.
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

    @Override
    public void execExStop() {
        // On stop, the current position is kept on vodMovieUrl in memory so onResume can restart
        // from it. Playback stops, the token listener is detached (onStart adds it back), and the
        // notice marquee pauses.
        super.execExStop();

        MLog.d(TAG, "execExStop");
        if (null != videoView) {
            if (null != vodMovieUrl) {
                int curPos = (int) videoView.getCurrentPosition();
                MLog.d(TAG, "curPos = " + curPos);
                vodMovieUrl.setPlayProgress(curPos);
            }

            videoView.stopBackgroundPlay();
            videoView.stopPlayback();
        }

        if (null != exActer) {
            exActer.delActListener(mActListener);
        }

        if (null != scrollRootV && (scrollRootV.isShown() || scrollRootV.getVisibility() == View.VISIBLE)) {
            if (null != scrollV) {
                scrollV.stopRoll();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Builds the handler, listeners and adapters once per instance, before onCreateView
        // attaches them to views. The screen width taken here sets the full-swipe distance for
        // drag seeking.
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");

        upDownMaxDistance = ScreenUtils.getScreenWidth();

        mHandler = new MHandler(this);
        mOnClickListener = new MOnClickListener(this);
        mOnFocusListener = new MOnFocusListener(this);
        mOnKeyListener = new MOnKeyListener(this);
        juJiCategoryRvListener = new JuJiCategoryRvItemListener(this);
        juJiItemRvListener = new JuJiItemRvItemListener(this);

        Bundle args = getArguments();
        if (null != args) {
            // vodMovie stays null without arguments; onCreateView then skips the detail lookup.
            vodMovie = args.getParcelable(getString(R.string.load_datas));
        }

        hostUtil = HostUtil.Ins();
        exActer = ExActer.Ins();

        juJiCategoryAdapter = new JuJiCategoryAdapter(getContext());
        juJiItemAdapter = new JuJiItemAdapter(getContext());

        //JiJi Load listener
        juJiCategoryAdapter.addRvItemListener(juJiCategoryRvListener);
        // Each adapter gets its item listener here; execExDestroy removes them.
        juJiItemAdapter.addRvItemListener(juJiItemRvListener);

        //Video Listener
        mediaPlayerPreparedListener = new MediaPlayerPreparedListener(this);
        mediaPlayerInfoListener = new MediaPlayerInfoListener(this);
        mediaPlayerErrorListener = new MediaPlayerErrorListener(this);
        mediaPlayerCompletionListener = new MediaPlayerCompletionListener(this);

        mOnTouchListener = new MOnTouchListener(this);
    }

    public MediaPlayerCompletionListener mediaPlayerCompletionListener;
    public MediaPlayerPreparedListener mediaPlayerPreparedListener;
    public MediaPlayerInfoListener mediaPlayerInfoListener;
    public MediaPlayerErrorListener mediaPlayerErrorListener;

    //rootView
    public ViewGroup rootV;

    public TextView titleV;
    public TextView overviewV;
    public TextView yyV, dyV;
    public RecyclerView upRvV;
    public RecyclerView downRvV;
    // Set to 10 in onCreateView; the item listener uses it to find the grid's top row.
    public int downRvSpanCount;
    public LinearLayout detailsOpRootV;
    public LinearLayout detailsOverviewRootV;
    public LinearLayout detailsRvRootV;
    public ImageView coverImgV;
    public ImageView statusV;

    //播放控制条
    public TextView seekBarTitleV;
    public UiSeeKBar seekBarV;
    public TextView seekBarTotalTimeV;
    //视频播放 显示速度
    public TextView speedV;
    public TextView seekBarSpeedV;
    public Activity activity;
    public TextView playTipsV;
    public ImageView opV;

    public Button favV;
    public Button jujiV;
    public Button playV;
    public Button fullScreenV;

    public FrameLayout upRootV;
    public FrameLayout downRootV;
    public FrameLayout bottomRootV;
    public FrameLayout videoRootV;
    public LinearLayout detailLoadRootV;
    public FrameLayout videoRtrlRootV;

    //播放控制（播放）
    public IjkVideoView videoView;
    //OnFocusListener
    public MOnFocusListener mOnFocusListener;
    //HostUtil
    public HostUtil hostUtil;

    public MActListener mActListener;
    //ExActer
    public ExActer exActer;

    //顶部滚动字幕
    public FrameLayout scrollRootV;
    public MarqueeView scrollV;
    //集数 显示 分类 icon
    public JuJiCategoryAdapter juJiCategoryAdapter;
    //所有item
    public JuJiItemAdapter juJiItemAdapter;

    // Runs the page's timers and loading steps on the main thread. Each case depends on the
    // fragment's views already existing. The repeating and delayed messages are cancelled through
    // Utils.removeMsg by the listeners above.
    public static class MHandler extends Handler {

        public DetailFragment hostCls;

        public MHandler(DetailFragment cls) {
            hostCls = cls;
        }

        @Override
        public void handleMessage(Message m) {
            if (null == hostCls) {
                return;
            }

            switch (m.what) {
                case 24:
                    // The progress of the episode being left is saved before the new URL is
                    // requested, so switching episodes keeps a resume point.
                    hostCls.savePlayProgress();
                    //开始播放
                    VodHelper.Ins().scanVodMoviePlayUrl(hostCls.getContext(), hostCls.vodMovie,
                            hostCls.vodMovieDetail, hostCls.mHandler);

                    break;

                //播放地址已获取
                case 8:
                    hostCls.isPlaying = false;

                    //清除
                    hostCls.playTipsV.setVisibility(View.GONE);

                    // The play URL record arrives as a parcelable in the message data, under the
                    // load_datas key. A null record leaves the player untouched.
                    hostCls.vodMovieUrl = m.getData().getParcelable
                            (hostCls.getString(R.string.load_datas));
                    if (null != hostCls.vodMovieUrl) {
                        //SetUrl
                        int urlNum = hostCls.vodMovieDetail.getPlayUrlNum();
                        String title = hostCls.vodMovieDetail.getTitle();
                        // For multi-episode titles the bar title adds the 1-based episode number,
                        // so urlIndex 0 shows as 1.
                        if (urlNum > 1) {
                            title = hostCls.getString(R.string.detail_seekbar_title_fmt, title,
                                    hostCls.vodMovieUrl.getUrlIndex() + 1);
                        }
                        hostCls.seekBarTitleV.setText(title);
                        if (hostCls.needNextHost) {
                            hostCls.needNextHost = false;
                            hostCls.hostUtil.switchNextDataHost();
                        }

                        String finalUrl = hostCls.vodMovieUrl.getUrl();
                        if (!TextUtils.isEmpty(finalUrl)) {
                            if (!finalUrl.startsWith("http://") && !finalUrl.startsWith("https://")) {
                                finalUrl = String.format("%s%s", hostCls.hostUtil.getCurDataHost(),
                                        finalUrl);
                            }
                            hostCls.videoView.setVideoPath(finalUrl);
                            // Playback resumes from the saved progress. The 30 s message 25
                            // retries on another host unless onPrepared removes it first.
                            hostCls.videoView.seekTo(hostCls.vodMovieUrl.getPlayProgress());
                            hostCls.videoView.start();
                            hostCls.showOrHideCenter(true);

                            //30s内未开始播放则切换域名重试
                            Utils.sendMsg(hostCls.mHandler, 25, 30000L);
                        }
                    }

                    break;

                //定时更新播放控制条
                case 11:
                    // Reschedules itself every second until message 13, completion, a key press or
                    // a drag removes it.
                    hostCls.upateVideoCtrlSeekBar();
                    Utils.sendMsg(hostCls.mHandler, 11, 1000L);

                    break;

                //跳转到选定位置
                case 12:
                    hostCls.showHideOpV(false, 0);

                    // A target exactly at the end is pulled back 30 s, so a drag to 100% of a 3
                    // 600 000 ms video seeks to 3 570 000 ms. The one-second refresh starts again
                    // after the seek.
                    if (hostCls.curPlayPosition == hostCls.totalTime) {
                        hostCls.curPlayPosition = hostCls.curPlayPosition - 30000;
                    }

                    hostCls.videoView.seekTo(hostCls.curPlayPosition);
                    hostCls.videoView.start();

                    Utils.sendMsg(hostCls.mHandler, 11, 1000L);

                    break;

                //隐藏播放控制条
                case 13:
                    // Hiding the bar also stops both the refresh and any queued seek.
                    Utils.removeMsg(hostCls.mHandler, 12);
                    Utils.removeMsg(hostCls.mHandler, 11);
                    hostCls.videoRtrlRootV.setVisibility(View.GONE);
                    break;

                case 25:
                    // => 切换域名播放
                    hostCls.needNextHost = true;
                    Utils.sendMsg(hostCls.mHandler, 24);

                    break;

                //显示/隐藏加载框
                case 9:
                    // obj is the boolean that showOrHideCenter sends. The speed scan starts when
                    // the loader shows and stops when it hides, in both cases only while the
                    // control bar is hidden.
                    boolean isShow = (boolean) m.obj;
                    if (null != hostCls.detailLoadRootV) {
                        hostCls.detailLoadRootV.setVisibility(isShow ? View.VISIBLE : View.GONE);
                    }

                    if (isShow) {
                        if (!hostCls.videoRtrlRootV.isShown()) {
                            VodHelper.Ins().scanSpeedTask(this);
                        }
                    } else {
                        if (!hostCls.videoRtrlRootV.isShown()) {
                            VodHelper.Ins().stopScanSpeedTask();
                        }
                    }

                    break;

                //显示滚动公告
                case 19:
                    // The notice text and its duration in seconds come from AppAdapter. Empty text
                    // posts message 20 at once, and duration -1 keeps the notice up. Otherwise a
                    // duration of 15 hides it after 15 000 ms.
                    AppAdapter appA = AppAdapter.getInstance();
                    String info = appA.getStr(hostCls.getString(R.string.notice_text));
                    long duration = appA.getLong(hostCls.getString(R.string.notice_duration));
                    boolean isInfoEmpty = TextUtils.isEmpty(info);
                    if (!isInfoEmpty) {
                        hostCls.scrollV.setTextSize(hostCls.getResources().getDimension(R.dimen.vod_detail_scroll_text_size));
                        hostCls.scrollRootV.setVisibility(View.VISIBLE);
                        hostCls.scrollV.stopRoll();
                        hostCls.scrollV.setContent(info);
                    }

                    //duration 为 -1 时一直显示
                    if (duration != -1 || isInfoEmpty) {
                        Utils.sendMsg(hostCls.mHandler, 20, isInfoEmpty ? 0L : duration * 1000);
                    }
                    break;

                //隐藏滚动公告
                case 20:
                    hostCls.scrollV.stopRoll();
                    hostCls.scrollRootV.setVisibility(View.GONE);
                    break;

                case 10:
                    //显示速录
                    String speed = (String) m.obj;
                    // The speed text goes to whichever of the loader and the control bar is on
                    // screen, or to both.
                    if (hostCls.detailLoadRootV.isShown()) {
                        hostCls.speedV.setText(speed);
                    }

                    if (hostCls.videoRtrlRootV.isShown()) {
                        hostCls.seekBarSpeedV.setText(speed);
                    }

                    break;

                //更新界面
                case 7:
                    if (null != hostCls.vodMovie) {
                        // The fav flag is reset to the movie's stored value each time the detail
                        // view is refreshed.
                        hostCls.oldFavStatus = hostCls.vodMovie.getIsFav();
                    }

                    // The detail is read from DBMgr, not from the message.
                    VODMovieDetail detail = DBMgr.Ins().queryVodMovieDetail();
                    if (null != detail) {
                        String title = detail.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            Resources res = hostCls.getResources();
                            String finalTitle = "";
                            int titleLen = title.length();
                            finalTitle = hostCls.getString(R.string.detail_title_fmt,
                                    title, detail.getArea(), detail.getLanguage(),
                                    detail.getYear(), detail.getDuration());

                            SpannableString spanTitle = new SpannableString(finalTitle);
                            //size first
                            int bigTextSize =
                                    (int) res.getDimension(R.dimen.vod_details_main_title_big_textsize);

                            int smallTextSize =
                                    (int) res.getDimension(R.dimen.vod_details_main_title_small_textsize);

                            // The first titleLen characters get the big size and the rest the
                            // small size. With a 6-character title, characters 0..5 are big and
                            // the area, language, year and duration after them are small.
                            spanTitle.setSpan(new AbsoluteSizeSpan(bigTextSize), 0,
                                    titleLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            spanTitle.setSpan(new AbsoluteSizeSpan(smallTextSize), titleLen,
                                    finalTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            hostCls.titleV.setText(spanTitle);
                        }

                        hostCls.dyV.setText(hostCls.getString(R.string.detail_dy_fmt,
                                detail.getDirector()));
                        hostCls.yyV.setText(hostCls.getString(R.string.detail_yy_fmt,
                                detail.getActor()));
                        hostCls.overviewV.setText(hostCls.getString(R.string.detail_overview_fmt,
                                detail.getContent()));

                        hostCls.favV.setText(hostCls.getString(hostCls.vodMovie.getIsFav() ?
                                R.string.vod_unfav : R.string.vod_fav));

                        // The cover URL is the current data host followed by the detail's image
                        // path.
                        Glide.with(hostCls.activity).load(String.format("%s%s", HostUtil.Ins().getCurDataHost(),
                                detail.getImgUrl())).into(hostCls.coverImgV);
                        // playV is focused and marked selected after layout, and it becomes
                        // selOpView for later focus restores.
                        hostCls.playV.post(new Runnable() {
                            @Override
                            public void run() {
                                hostCls.selOpView = hostCls.playV;
                                hostCls.playV.setSelected(true);
                                EXUtils.focusV(hostCls.playV, true, true);
                            }
                        });

                        int playNum = detail.getPlayUrlNum();
                        // The episodes button appears only when the title has more than one URL.
                        if (playNum > 1) {
                            hostCls.jujiV.setVisibility(View.VISIBLE);
                        } else {
                            hostCls.jujiV.setVisibility(View.GONE);
                        }

                        // vodMovieDetail is assigned last. Until then the fav click and
                        // MActListener's restart stay inactive because they check it for null.
                        hostCls.vodMovieDetail = detail;
                    }

                    break;

                default:
                    break;
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    // Saves the resume point of the current episode. It does nothing until a duration is known. A
    // position within 30 s of the end, or a negative one, is saved as 0: with totalTime 3 600 000
    // ms, 3 580 000 is at least 3 570 000 and so is stored as 0.
    private void savePlayProgress() {
        //保存播放记录
        if ((null != videoView) &&
                (totalTime > 0) && (null != vodMovieUrl)) {
            int curPos = (int) videoView.getCurrentPosition();
            MLog.d(TAG, "before curPos = " + curPos);
            if (curPos < 0 || (curPos >= (totalTime - 30000))) {
                curPos = 0;
            }
            MLog.d(TAG, "after curPos = " + curPos);
            vodMovieUrl.setPlayProgress(curPos);
            DBMgr.Ins().insertPlayedMovieUrl(vodMovieUrl);
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView " + rootV);
        // The view tree is built only on the first call. Later calls return the cached rootV with
        // its listeners and state intact, and the detail lookup and notice run only once.
        if (null == rootV) {
            activity = getActivity();

            rootV = (ViewGroup) inflater.inflate(R.layout.vod_detail_page, container, false);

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
            // ctrl root
            videoRtrlRootV = rootV.findViewById(R.id.detail_video_ctrl_root_v);
            speedV = rootV.findViewById(R.id.detail_load_speed_v);
            playTipsV = rootV.findViewById(R.id.detail_play_tips_v);
            opV = rootV.findViewById(R.id.detail_op_v);

            scrollRootV = rootV.findViewById(R.id.scroll_root);
            scrollV = rootV.findViewById(R.id.scroll_tv);

            //事件监听
            playV.setOnClickListener(mOnClickListener);
            jujiV.setOnClickListener(mOnClickListener);
            favV.setOnClickListener(mOnClickListener);
            fullScreenV.setOnClickListener(mOnClickListener);

            //Key Listener
            playV.setOnKeyListener(mOnKeyListener);
            jujiV.setOnKeyListener(mOnKeyListener);
            favV.setOnKeyListener(mOnKeyListener);
            fullScreenV.setOnKeyListener(mOnKeyListener);

            //OnFocusListener
            playV.setOnFocusChangeListener(mOnFocusListener);
            jujiV.setOnFocusChangeListener(mOnFocusListener);
            favV.setOnFocusChangeListener(mOnFocusListener);
            fullScreenV.setOnFocusChangeListener(mOnFocusListener);

            upRootV = rootV.findViewById(R.id.details_list_root_up_v);
            downRootV = rootV.findViewById(R.id.details_list_root_down_v);

            detailsOverviewRootV = rootV.findViewById(R.id.details_overview);
            detailsRvRootV = rootV.findViewById(R.id.details_rv_root);

            videoView = rootV.findViewById(R.id.video_view);

            // The player callbacks created in onCreate are attached here. The key and touch
            // listeners let the video view handle seeking and pausing in full screen.
            videoView.setOnCompletionListener(mediaPlayerCompletionListener);
            videoView.setOnPreparedListener(mediaPlayerPreparedListener);
            videoView.setOnInfoListener(mediaPlayerInfoListener);
            videoView.setOnErrorListener(mediaPlayerErrorListener);
            videoView.setOnKeyListener(mOnKeyListener);
            videoView.setOnTouchListener(mOnTouchListener);

            upRvV.setLayoutManager(new LinearLayoutManager(activity,
                    LinearLayoutManager.HORIZONTAL, false));
            upRvV.setAdapter(juJiCategoryAdapter);
            upRvV.addItemDecoration(new JuJiCategoryDecoration(getContext()));

            downRvV.setLayoutManager(new GridLayoutManager(activity,
                    downRvSpanCount = 10));
            downRvV.setAdapter(juJiItemAdapter);
            downRvV.addItemDecoration(new JuJiItemDecoration(getContext(), downRvSpanCount));

            if (null != vodMovie) {
                // mHandler is passed along so VodHelper can report back to this page through
                // handler messages.
                VodHelper.Ins().scanMovieDetails(getContext(), vodMovie, mHandler);
            }

            // Message 19 shows the scrolling notice right after the view is built.
            Utils.sendMsg(mHandler, 19);
        }

        return rootV;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MLog.d(TAG, "onDestroyView");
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

        // Restarts the notice marquee that execExStop paused.
        if (null != scrollRootV && (scrollRootV.isShown() || scrollRootV.getVisibility() == View.VISIBLE)) {
            if (null != scrollV) {
                scrollV.continueRoll();
            }
        }

        // After a resume, a prepared video is reloaded at its saved progress, from the current
        // host when its URL is relative, because execExStop stopped playback.
        if (isParpared) {
            String url = vodMovieUrl.getUrl();
            if (null == url || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                url = String.format("%s%s", HostUtil.Ins().getCurDataHost(), url);
            }
            videoView.setVideoPath(url);
            videoView.seekTo(vodMovieUrl.getPlayProgress());
            videoView.start();
        }
    }

    @Override
    public void onStart() {
        // tmpStoped copies the base class's stop flag as it stands before super.onStart(). The
        // token listener is created once and re-added on each start. After a plain first start,
        // onToken runs now to push headers; after a stop, it waits for ExActer's callback, which
        // then also restarts playback.
        tmpStoped = execStoped;

        super.onStart();
        MLog.d(TAG, "onStart");

        if (null == mActListener) {
            mActListener = new MActListener(this);
        }

        if (null != exActer) {
            exActer.addActListener(mActListener);
        }

        if (!tmpStoped) {
            mActListener.onToken();
        }
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        MLog.d(TAG, "onViewCreated");
    }

    // Switches the video between full screen and the small layout. It hides or shows the detail
    // content and resizes the video root. After layout it moves focus to match the new state.
    private void scaleV(boolean scaleBig) {
        //保存
        View tmpV = selOpView;

        ViewGroup.LayoutParams params = videoRootV.getLayoutParams();
        if (scaleBig) {
            bottomRootV.setVisibility(View.GONE);
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the video fills its parent.
            params.height = -1;
            videoRootV.setLayoutParams(params);
        } else {
            bottomRootV.setVisibility(View.VISIBLE);
            params.height =
                    (int) getResources().getDimension(R.dimen.vod_detail_page_play_root_v_height);
            videoRootV.setLayoutParams(params);
        }
        videoRootV.invalidate();
        // Focus changes are posted so they run after the new layout is applied.
        videoRootV.post(new Runnable() {
            @Override
            public void run() {
                if (scaleBig) {
                    videoView.setFocusableInTouchMode(true);

                    EXUtils.focusV(videoView, true, true);
                } else {
                    // On return to the small layout, the page row is synced to the page of the
                    // playing episode, such as page 2 for episode 85. The grid is reloaded only
                    // when that page differs from the highlighted one.
                    int truePos = vodMovie.getPlayPos();
                    int index = truePos / 40;
                    // => 同步更新在集数分类下面 显示所有集数 ，播放滚动到播放点
                    if (juJiCategoryAdapter.getSrcSelIndex() != index) {
                        juJiCategoryAdapter.resumePlayedItem();
                        juJiCategoryAdapter.setSrcSelIndex(index);
                        juJiCategoryAdapter.setSelIndex(-1);

                        juJiItemAdapter.resumePlayedItem();

                        if (null != juJiCategoryRvListener) {
                            juJiCategoryRvListener.onItemSelected(null, (index > 0) ? index : 0);
                        }
                    }

                    // Focus returns to play or full screen when one of those was focused last.
                    // Otherwise, if the episode grid currently allows focus, its selection moves
                    // to the playing episode.
                    if ((tmpV == playV) || (tmpV == fullScreenV)) {
                        EXUtils.focusV(tmpV, true, true);
                    } else {
                        if (downRootV.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
                            downRootV.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The playing episode's slot within its page: 85 % 40 = 5.
                                    int sel = vodMovie.getPlayPos() % 40;
                                    juJiItemAdapter.setSelection((sel < 0) ? 0 : sel);
                                    juJiItemAdapter.resumePlayedItem();

                                    juJiItemAdapter.setInitPos(truePos);
                                }
                            });
                        }
                    }

                    // The video no longer takes focus in touch mode, so focus can stay on the
                    // detail content.
                    videoView.setFocusableInTouchMode(false);

                    EXUtils.focusV(videoView, false, false);
                }
            }
        });
    }

    /**
     * 按当前播放位置更新播放控制条
     */
    private void upateVideoCtrlSeekBar() {
        // Reads the player's position into curPlayPosition and shows it as a percentage of
        // totalTimestamp. For example, 90 000 ms against 3600 s gives (90 × 100) / 3600 = 2.5,
        // which becomes 2. Nothing is drawn until a duration is known.
        curPlayPosition = (int) videoView.getCurrentPosition();
        float curPos = curPlayPosition / 1000f;
        if (totalTimestamp != 0) {
            int newSeekPos = (int) ((curPos * 100) / totalTimestamp);
            MLog.d(TAG, "upateVideoCtrlSeekBar progress=" + newSeekPos);
            seekBarV.setProgress(newSeekPos);
            seekBarV.setCurProgress(newSeekPos);
            seekBarV.setNumText(EXUtils.secToTime((int) curPos));
        }
    }

    // Draws a target position without reading the player, so key and drag seeking can preview a
    // spot before message 12 seeks there.
    private void upateVideoCtrlSeekBar(int curPlayPos) {
        float curPos = curPlayPos / 1000f;
        if (totalTimestamp != 0) {
            int newSeekPos = (int) ((curPos * 100) / totalTimestamp);
            seekBarV.setProgress(newSeekPos);
            seekBarV.setCurProgress(newSeekPos);
            seekBarV.setNumText(EXUtils.secToTime((int) curPos));
        }
    }

    // Shows or hides the central icon for pause, forward and back; callers pass 0 as the icon when
    // hiding it.
    private void showHideOpV(boolean isShow, @DrawableRes int iconResId) {
        if (null != opV) {
            opV.setVisibility(isShow ? View.VISIBLE : View.GONE);
            opV.setBackgroundResource(iconResId);
        }
    }

    /**
     * 显示中间的加载pop
     *
     * @param isShow
     */
    private void showOrHideCenter(boolean isShow) {
        // Sends the flag to the handler as message 9, which updates the loader view and the speed
        // scan.
        Utils.sendMsg(mHandler, isShow, 9);
    }
}
