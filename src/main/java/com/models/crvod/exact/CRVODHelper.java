/*
 * Loads video-on-demand kinds, filter options, movie pages, movie details and play URLs from a
 * remote API and a local database, and reports each result to a UI Handler as a numbered message,
 * mostly with a Bundle payload. CRVODHelper is one lazily created shared instance. Each public
 * scan method stops the previous task of the same kind, then submits a new Runnable through
 * ExActer and keeps both the Runnable and its Future so the task can later be released and
 * cancelled. Movie paging works in two layers: ScanMoviesTask serves UI pages from the database,
 * and when a page is empty it queues ScanMoviesForServerTask, which stores the next server page
 * and queues ScanMoviesTask again with isServer set. InitCkindMoviesTask starts that chain from
 * server page 1, while ScanFavMovieTask pages favorites and history 12 at a time and
 * HandleFavHistoryDatasTask edits them and reloads the page. ScanSpeedTask separately posts the
 * download speed about once a second.
 */
package com.models.crvod.exact;

import android.content.Context;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;

import com.selvarel.ExActer;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.models.crvod.data.db.cls.DBMgr;
import com.models.crvod.datas.parser.FilterCategoryParser;
import com.models.crvod.datas.parser.VODDetailParser;
import com.models.crvod.datas.parser.VODKindParser;
import com.models.crvod.datas.parser.VODMovieParser;
import com.models.crvod.interfaces.OnVodKindListener;
import com.models.crvod.interfaces.OnVodMovieListener;
import com.models.crvod.utils.EXUtils;
import com.models.vod.datas.SrcName2Oth;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.renbevia.R;

import org.greenrobot.greendao.query.Query;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Shared owner of every background scan: for each kind of scan it keeps the last submitted
 * Runnable and its Future, so a new request of that kind first releases and cancels the old one
 * before submitting its own.
 */
public class CRVODHelper {
    public static final String TAG = "CRVODHelper";
    /**
     * Assigned only inside Ins(), which creates it on first use.
     */
    public static CRVODHelper ins;

    /**
     * Futures returned by ExActer.submitTask for the last task of each kind; the stop methods
     * cancel them with interruption and set them back to null. HandleFavHistoryDatasTask has no
     * field here and is never cancelled.
     */
    public Future<?> initCkindMoviesTask, scanCkindTask, scanMediaKindsForServerTask,
            scanMoviesTask, scanMoviesForServerTask, scanVodMoviePlayUrlTask,
            scanMovieDetailsTask, scanFilterCategoryTask, scanSpeedTask,scanFavMovieTask;
    /**
     * Runnables matching the Futures above; the stop methods call their release(), which nulls the
     * task's own references to context, handler and data objects.
     */
    public InitCkindMoviesTask initCkindMoviesTaskObj;
    public ScanCkindTask scanCkindTaskObj;
    public ScanMediaKindsForServerTask scanMediaKindsForServerTaskObj;
    public ScanMoviesTask scanMoviesTaskObj;
    public ScanMoviesForServerTask scanMoviesForServerTaskObj;
    public ScanVodMoviePlayUrlTask scanVodMoviePlayUrlTaskObj;
    public ScanMovieDetailsTask scanMovieDetailsTaskObj;
    public ScanFilterCategoryTask scanFilterCategoryTaskObj;
    public ScanSpeedTask scanSpeedTaskObj;
    public ScanFavMovieTask scanFavMovieTaskObj;

    /**
     * Listener registries kept free of duplicates by the add methods; release(Context) clears both
     * lists and sets them to null.
     */
    public List<OnVodKindListener> onVodKindListeners = new ArrayList<>();
    public List<OnVodMovieListener> onVodMovieListeners = new ArrayList<>();

    /**
     * Counters moved in step with the lists: raised only when an add really inserts and lowered
     * only when a del really removes.
     */
    public int onVodMovieListenerNum = 0, onVodKindListenerNum = 0;


    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * second test inside the lock keeps two first callers from each building an instance.
     */
    public static CRVODHelper Ins() {
        if (ins == null) {
            synchronized (CRVODHelper.class) {
                if (ins == null) {
                    ins = new CRVODHelper();
                }
            }
        }

        return ins;
    }

    /**
     * Reads the filter options stored in the database (language, area and category kinds), swaps
     * language and area names for English ones outside CN, puts an 'all' entry first in each list
     * and posts the three lists as message 23.
     */
    public static class ScanFilterCategoryTask implements Runnable {

        public Handler handler;
        public CRVODHelper hostCls;
        public Context context;

        public ScanFilterCategoryTask(CRVODHelper hostCls, Context context, Handler handler) {
            this.handler = handler;
            this.hostCls = hostCls;
            this.context = context;
        }

        /**
         * Drops the task's references; run() calls it in finally and stopScanFilterCategory calls
         * it from outside, so afterwards the task holds no Context or Handler.
         */
        public void release() {
            handler = null;
            hostCls = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                DBMgr dbMgr = DBMgr.Ins();
                // Language kinds are stored under pid -4 and kid -3, area kinds under pid -4 and
                // kid -2, and categories under pid -5; the 'all' entries added below reuse the
                // language and area pid and kid pairs.
                ArrayList<VODKind> languageKind = dbMgr.queryVodKindsForPidKid(-4, -3);
                ArrayList<VODKind> areaKind = dbMgr.queryVodKindsForPidKid(-4, -2);
                ArrayList<VODKind> categoryKind = dbMgr.queryVodKindsForPid(-5);
                // Outside CN each stored name is replaced by the English name found in
                // SrcName2Oth; a name with no matching row keeps its stored text.
                boolean isCN = EXUtils.isCN(context);
                if(!isCN){
                    // One prepared query serves every lookup: each pass sets parameter 0 to the
                    // current kind name before unique() reads the single matching row.
                    Query<SrcName2Oth> query = dbMgr.getQueryForSrcName2Oth("");
                    int num = 0;
                    // A null list leaves num at 0, so the loop is skipped instead of failing.
                    if (languageKind != null) {
                        num = languageKind.size();
                    }
                    for (int i = 0; i < num; i++) {
                        VODKind vodKind = languageKind.get(i);
                        query.setParameter(0,vodKind.getName());
                        SrcName2Oth srcName2Oth = query.unique();
                        if(srcName2Oth!=null){
                            vodKind.setName(srcName2Oth.getEnName());
                        }
                    }
                    // Reset so a null area list is skipped in the same way.
                    num = 0;
                    if (areaKind != null) {
                        num = areaKind.size();
                    }
                    for (int i = 0; i < num; i++) {
                        VODKind vodKind = areaKind.get(i);
                        query.setParameter(0,vodKind.getName());
                        SrcName2Oth srcName2Oth = query.unique();
                        if(srcName2Oth!=null){
                            vodKind.setName(srcName2Oth.getEnName());
                        }
                    }
                }

                // Each list that exists gets a new first entry carrying the localized 'all' text;
                // a null list stays null and is still put into the bundle.
                String all=context.getString(R.string.all);
                if(languageKind!=null){
                    VODKind vodKind = new VODKind();
                    vodKind.setName(all);
                    vodKind.setPid(-4);
                    vodKind.setKid(-3);
                    languageKind.add(0,vodKind);
                }
                if(areaKind!=null){
                    VODKind vodKind = new VODKind();
                    vodKind.setName(all);
                    vodKind.setPid(-4);
                    vodKind.setKid(-2);
                    areaKind.add(0,vodKind);
                }
                if(categoryKind!=null){
                    VODKind vodKind = new VODKind();
                    vodKind.setName(all);
                    // The category 'all' entry uses pid 0 and kid 0, not the pid -5 of the stored
                    // categories.
                    vodKind.setPid(0);
                    vodKind.setKid(0);
                    categoryKind.add(0,vodKind);
                }

                // Bundle keys are resource strings, so the receiver has to read them through the
                // same resource ids.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_filter_area_datas), areaKind);
                bundle.putParcelableArrayList(context.getString(R.string.load_filter_language_datas), languageKind);
                bundle.putParcelableArrayList(context.getString(R.string.load_filter_category_datas), categoryKind);
                // Posted as message 23; when any step throws, nothing is posted and the exception
                // is only printed.
                Utils.sendMsg(handler, bundle, 23);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Samples the device-wide received byte count about once a second and posts the formatted
     * download speed as message 10, looping until release() clears runnIng or the thread is
     * interrupted.
     */
    public static class ScanSpeedTask implements Runnable{
        public Handler handler;
        public CRVODHelper hostCls;
        /**
         * Loop flag: set true when run() starts and false in release(), which stopScanSpeedTask
         * calls, so the loop ends after its current pass.
         */
        public boolean runnIng;
        public ScanSpeedTask(CRVODHelper hostCls, Handler handler){
            this.hostCls = hostCls;
            this.handler = handler;
        }

        public void release(){
            runnIng=false;
            hostCls=null;
            handler=null;
        }

        @Override
        public void run() {
            try {
                runnIng=true;
                // Both baselines start at zero, so the first pass divides the byte count since
                // boot by the full wall-clock time in milliseconds instead of a one-second window.
                long lastRxBytes=0,lastTime=0,currentRxBytes,currentTime = 0,interval;
                StringBuilder mSpeedString=new StringBuilder();
                while (runnIng){
                    currentRxBytes = TrafficStats.getTotalRxBytes();
                    currentTime = System.currentTimeMillis();
                    interval = (currentRxBytes - lastRxBytes);
                    // keep the previous text when nothing changed
                    if (interval != 0 && (currentTime-lastTime) != 0) {
                        mSpeedString.setLength(0);
                        // Integer arithmetic in order: bytes per millisecond truncated, times 1000
                        // for bytes per second, divided by 1024 for KB/s. Example: 512000 bytes in
                        // 1000 ms gives 512, then 512000, then 500, shown as 500KB/S; fewer bytes
                        // than elapsed milliseconds truncates to 0KB/S.
                        long speed = interval / (currentTime - lastTime) * 1000 / 1024;
                        if(speed<1000) {// less than 1mb
                            mSpeedString.append(speed);
                            mSpeedString.append("KB/S");
                        }else {
                            DecimalFormat format=new DecimalFormat("#.##");
                            mSpeedString.append(format.format((double)speed/1024));
                            mSpeedString.append("MB/S");
                        }
                    }
                    MLog.d(TAG,"SpeedTask "+mSpeedString);
                    // Sent on every pass, even when the text kept its previous value, so the
                    // receiver gets an update about once a second.
                    Utils.sendMsg(handler,mSpeedString.toString(),10);
                    // The baselines move forward only after the sleep. If cancel(true) interrupts
                    // the sleep, InterruptedException ends the loop through the catch block, and
                    // finally runs release().
                    Thread.sleep(1*1000);
                    lastRxBytes=currentRxBytes;
                    lastTime=currentTime;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                release();
            }
        }
    }

    /**
     * Shows one page of favorites or history from the database, either stepping one page up or
     * down from the kind's stored UI page index or, with resumeState, reloading the current page
     * clamped to range; data goes out as message 3 and page-edge tips as message 6.
     */
    public static class ScanFavMovieTask implements Runnable{
        public CRVODHelper hostCls;
        public VODKind vodKind;
        public Handler handler;
        /**
         * isUP picks the direction of the page step; resumeState skips the step and both edge tips
         * and only clamps the stored index.
         */
        public boolean isUP, resumeState;
        public Context context;

        public ScanFavMovieTask(CRVODHelper hostCls, Context context, VODKind vodKind, Handler handler, boolean isUP, boolean resumeState) {
            this.hostCls = hostCls;
            this.handler = handler;
            this.vodKind = vodKind;
            this.isUP = isUP;
            this.resumeState = resumeState;
            this.context = context;
        }

        public void release() {
            vodKind = null;
            hostCls = null;
            handler = null;
            context = null;
        }

        @Override
        public void run() {
            // Returns at once when release() has already run, as after stopScanFavMovie.
            if (hostCls == null) return;
            try {
                DBMgr dbMgr = DBMgr.Ins();
                Resources rs = context.getResources();
                // A kind named by the fav_jl string selects favorites; any other kind name selects
                // history.
                boolean isFavKind = vodKind.getName().equals(context.getString(R.string.fav_jl));
                int totalNum = isFavKind ? dbMgr.queryFavMovieNum() : dbMgr.queryHistoryMovieNum();
                // 12 movies per page
                int uiPageNum = totalNum / 12;
                // Ceiling division: 25 movies give 25 / 12 = 2 with remainder 1, so 3 pages; 24
                // movies give exactly 2 pages and 0 movies give 0 pages.
                if (totalNum % 12 != 0) {
                    uiPageNum++;
                }
                int uiPageIndex;
                // The kind object's totals are written only when the count changed; the page count
                // used below is always the local one.
                if (vodKind.getTotalMovieNum() != totalNum) {
                    vodKind.setTotalMovieNum(totalNum);
                    vodKind.setUiPageTotalNum(uiPageNum);
                }
                uiPageIndex = vodKind.getUiPageIndex();
                if (totalNum > 0) {
                    if (!resumeState) {
                        // Stepping up from page 0 gives -1, and stepping down from index 2 of 3
                        // pages gives 3; each of these posts a tip and loads nothing.
                        uiPageIndex = uiPageIndex + (isUP ? -1 : 1);
                        if (uiPageIndex < 0 && isUP) {
                            MLog.e(TAG, "first page, needn't load data again");
                            Bundle bundle = new Bundle();
                            bundle.putString(context.getString(R.string.info_key), context.getString(R.string.first_page_tips));
                            // Tip parameters in order: gravity, x offset, y offset and text size
                            // read from dimension resources; sent as message 6 with a 200 ms
                            // delay.
                            int[] coordinates = new int[]{Gravity.TOP | Gravity.RIGHT,
                                    (int) rs.getDimension(R.dimen.cr_vod_main_movie_first_page_tips_xoffset),
                                    (int) rs.getDimension(R.dimen.cr_vod_main_movie_first_page_tips_yoffset),
                                    (int) rs.getDimension(R.dimen.cr_vod_main_movie_page_tips_textsize),};
                            bundle.putIntArray(context.getString(R.string.toast_params_key), coordinates);
                            Utils.sendMsg(handler, bundle, 6, 200L);
                            return;
                        } else if (uiPageIndex >= uiPageNum && !isUP) {
                            MLog.e(TAG, "last page, needn't load data again");
                            Bundle bundle = new Bundle();
                            bundle.putString(context.getString(R.string.info_key), context.getString(R.string.last_page_tips));
                            int[] coordinates = new int[]{Gravity.BOTTOM | Gravity.RIGHT,
                                    (int) rs.getDimension(R.dimen.cr_vod_main_movie_last_page_tips_xoffset),
                                    (int) rs.getDimension(R.dimen.cr_vod_main_movie_last_page_tips_yoffset),
                                    (int) rs.getDimension(R.dimen.cr_vod_main_movie_page_tips_textsize),};
                            bundle.putIntArray(context.getString(R.string.toast_params_key), coordinates);
                            Utils.sendMsg(handler, bundle, 6, 200L);
                            return;
                        }
                    }

                    // Clamps the index into 0 to uiPageNum - 1: a resumed index 4 with 3 pages
                    // becomes 2, and a negative index becomes 0.
                    if (uiPageIndex >= 0) {
                        uiPageIndex = (uiPageIndex >= uiPageNum) ? uiPageNum - 1 : uiPageIndex;
                    } else {
                        uiPageIndex = 0;
                    }

                } else {
                    // With no movies the index is 0, and the page text below shows 0 of 0.
                    uiPageIndex = 0;
                }

                // The chosen index is stored on the caller's kind object before the query, so the
                // next page step starts from it.
                vodKind.setUiPageIndex(uiPageIndex);
                ArrayList<VODMovie> data = (ArrayList<VODMovie>) (isFavKind ? DBMgr.Ins().queryFavVodMovies(uiPageIndex) : dbMgr.queryHistoryVodMovies(uiPageIndex));

                Bundle bundle = new Bundle();
                // A null query result is replaced by an empty list, so the receiver always gets a
                // list under this key.
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), data == null ? new ArrayList<VODMovie>() : data);
                bundle.putString(context.getString(R.string.kind_info_key), context.getString(R.string.fav_history_kind_fmt, vodKind.getName(), totalNum));
                // The page number shown is the index plus one, or 0 when there are no pages.
                bundle.putString(context.getString(R.string.page_info_key), context.getString(R.string.main_page_fmt, uiPageNum == 0 ? 0 : vodKind.getUiPageIndex() + 1, uiPageNum));

                Utils.sendMsg(handler, bundle, 3);
                // A one-millisecond sleep; if cancel(true) has interrupted this thread it throws
                // InterruptedException, which the catch block absorbs. The other tasks end the
                // same way.
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Fetches one movie's detail reply, hands it to VODDetailParser together with the movie,
     * copies favorite, history and play-position state from the stored copy of the movie and then
     * posts message 7, which carries no payload.
     */
    public static class ScanMovieDetailsTask implements Runnable {

        public CRVODHelper hostCls;
        public VODMovie vodMovie;
        public Handler handler;
        public Context context;

        public ScanMovieDetailsTask(CRVODHelper hostCls, Context context, VODMovie vodMovie, Handler handler) {
            this.hostCls = hostCls;
            this.vodMovie = vodMovie;
            this.handler = handler;
            this.context = context;
        }


        public void release() {
            hostCls = null;
            vodMovie = null;
            handler = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                long start = System.currentTimeMillis();
                int failedNum = 0;
                String url, rVal;
                DBMgr dbMgr = DBMgr.Ins();
                // Detail and URL tables, with their caches, are emptied first, so the rows left
                // afterwards come only from this movie's parse.
                dbMgr.clearVodMovieDetailDatas();
                dbMgr.clearVodMovieDetailCache();
                dbMgr.clearVodMovieUrlsDatas();
                dbMgr.clearVodMovieUrlsCache();
                rVal = null;
                // Retry pattern used by every network step in this class: an empty reply raises
                // failedNum and repeats while it is at most 3, so at most 4 requests are made;
                // after that the empty or null reply is passed on to the parser.
                while (true) {
                    // Rebuilt on each attempt from the API host resource and the movie id.
                    url = context.getString(R.string.cr_vod_detail_url_fmt, context.getString(R.string.cr_vod_api_host), vodMovie.getMid());
                    rVal = OKHttpUtils.getIns().getUrlStr(url);
                    if (TextUtils.isEmpty(rVal)) {
                        failedNum++;
                        if (failedNum <= 3) {
                            continue;
                        }
                    }
                    break;
                }
                MLog.d(TAG, "ScanMovieDetailsTask rVal " + rVal);
                VODDetailParser parser = new VODDetailParser();
                parser.parse(context, vodMovie, rVal);
                parser.release();
                //query if is fav or history
                VODMovie sVodMovie = dbMgr.queryVodMovieForOthDB(vodMovie);
                // When a stored copy exists, its favorite flag, history flag and play position are
                // copied onto the movie passed in, which is the object the receiver of message 7
                // holds.
                if (sVodMovie != null) {
                    vodMovie.setIsFav(sVodMovie.getIsFav());
                    vodMovie.setIsHistory(sVodMovie.getIsHistory());
                    vodMovie.setPlayPos(sVodMovie.getPlayPos());
                }

                Utils.sendMsg(handler, 7);
                MLog.d(TAG, String.format("ScanMovieDetailsTask cost %d ms", System.currentTimeMillis() - start));

                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }

    }

    /**
     * Resolves the URL to play for a movie, picks the resume position and posts the URL as message
     * 8, then records the movie in history and stores the played URL.
     */
    public static class ScanVodMoviePlayUrlTask implements Runnable {

        public CRVODHelper hostCls;
        public VODMovie vodMovie;
        public Handler handler;
        public VODMovieDetail vodMovieDetail;
        public Context context;

        public ScanVodMoviePlayUrlTask(CRVODHelper hostCls, Context context, VODMovie vodMovie, VODMovieDetail vodMovieDetail, Handler handler) {
            this.hostCls = hostCls;
            this.vodMovie = vodMovie;
            this.handler = handler;
            this.vodMovieDetail = vodMovieDetail;
            this.context = context;
        }

        public void release() {
            vodMovieDetail = null;
            handler = null;
            vodMovie = null;
            hostCls = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                DBMgr dbMgr = DBMgr.Ins();

                int playPos = vodMovie.getPlayPos();
                // A negative play position means none is chosen; it becomes 0 only when the detail
                // lists at least one URL.
                if (playPos < 0 && vodMovieDetail.getPlayUrlNum() > 0) {
                    vodMovie.setPlayPos(0);//default play first url
                }
                VODMovieUrl movieUrl = dbMgr.queryVodMovieUrl(vodMovie);
                // Saved progress for this URL, if any. With no saved row the position is 0, and
                // the check below stops at <= 0 before it reads the total from that null row.
                VODMovieUrl playedVodMovieUrl = dbMgr.queryPlayedMovieUrl(movieUrl);
                int playedPosition = playedVodMovieUrl == null ? 0 : playedVodMovieUrl.getPlayProgress();
                int savedPosition = playedPosition;
                // Restarts from 0 when there is no progress or it has reached the total: 5400 of
                // 5400 restarts at 0, while 1200 of 5400 resumes at 1200.
                if (playedPosition <= 0 || playedPosition >= playedVodMovieUrl.getPlayTotalProgress()) {
                    playedPosition = 0;
                }
                movieUrl.setPlayProgress(playedPosition);
                // Writes back at once only when the position was reset, so the stored row already
                // matches the value sent.
                if (playedPosition != savedPosition) {
                    DBMgr.Ins().insertPlayedMovieUrl(movieUrl);
                }

                Bundle bundle = new Bundle();
                bundle.putParcelable(context.getString(R.string.load_datas), movieUrl);
                // The URL is posted before the history and played-URL writes, so the receiver gets
                // it without waiting for them.
                Utils.sendMsg(handler, bundle, 8);

                dbMgr.insertHistoryMovie(vodMovie);
                dbMgr.insertPlayedMovieUrl(movieUrl);

                Thread.sleep(1L);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Fetches the next or previous server page of movies for a kind into the database, moving the
     * kind's cache page index, and then queues ScanMoviesTask with isServer set so the new rows
     * are shown rather than fetched again.
     */
    public static class ScanMoviesForServerTask implements Runnable {

        public VODKind vodKind;
        public CRVODHelper hostCls;
        public boolean isUP;
        public Handler handler;
        /**
         * For search kinds (kid -1), inputType 0 or 1 sends the name as letter and 2 sends it as
         * title; exKindName is the category for filter kinds, where the text -5 means no category
         * parameter.
         */
        public int inputType;
        public String exKindName;
        public Context context;

        public ScanMoviesForServerTask(CRVODHelper hostCls, VODKind vodKind, Context context, boolean isUP, Handler handler, int inputType, String exKindName) {
            this.hostCls = hostCls;
            this.vodKind = vodKind;
            this.isUP = isUP;
            this.inputType = inputType;
            this.handler = handler;
            this.exKindName = exKindName;
            this.context = context;
        }

        public void release() {
            handler = null;
            vodKind = null;
            hostCls = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                long start = System.currentTimeMillis();
                DBMgr dbMgr = DBMgr.Ins();

                int kid = vodKind.getKid();
                boolean isCN = EXUtils.isCN(context);
                VODKind sVodKind;
                // One parser serves every reload pass, so isNeedReboot reflects the most recent
                // parse.
                VODMovieParser parser = new VODMovieParser();

                int curCachePageIndex = 0;
                int pageSize;
                StringBuilder url = new StringBuilder();
                String lastPart;
                String rVal = null;
                // Not reset between reload passes, so later passes get fewer retries.
                int failedNum = 0;

                // repeat while the parser asks for a reload
                while (true) {
                    url.setLength(0);
                    // Read again on each pass, so each pass starts from the cache page fields as
                    // they are now stored.
                    sVodKind = dbMgr.queryVodKind(kid);

                    curCachePageIndex = sVodKind.getCachePageIndex();
                    pageSize = sVodKind.getCachePageMod();

                    // A non-positive stored index counts as 0, so stepping down from it requests
                    // page 1 and stepping up requests page -1.
                    if (curCachePageIndex <= 0) {
                        curCachePageIndex = 0;
                    }

                    curCachePageIndex = isUP ? curCachePageIndex - 1 : curCachePageIndex + 1;

                    // Running past the last server page fetches nothing new, unless the parser
                    // has asked for a reload: it moved the kind to its last page, which is
                    // fetched again.
                    if (curCachePageIndex > sVodKind.getCachePageTotalNum()) {
                        if (!parser.isNeedReboot()) {
                            break;
                        }
                        curCachePageIndex = sVodKind.getCachePageTotalNum();
                    }

                    // Replaces the value read from the stored kind: 96 movies per request for
                    // search kinds (kid -1), 144 for all others.
                    pageSize = (kid == -1) ? 96 : 144;

                    if (kid == -1) {
                        // The hot-search entry sends an empty category; other search text goes out
                        // as letter or title, and any other inputType adds nothing, so the query
                        // then begins at &page=.
                        if (!sVodKind.getName().equals(context.getString(R.string.hot_search))) {
                            if (inputType == 0 || inputType == 1) {
                                url.append("?letter=");
                                url.append(vodKind.getName());
                            } else if (inputType == 2) {
                                url.append("?title=");
                                url.append(vodKind.getName());
                            }
                        } else {
                            url.append("?category=");
                        }

                    } else {
                        // Filter kinds (pid -4) carry their choices in the name as |-separated
                        // parts: part 1 is area, part 2 language and part 3 year, and part 0 is
                        // not sent. A part equal to the 'all' text is sent as an empty value.
                        if (vodKind.getPid() == -4) {
                            String allText = context.getString(R.string.all);
                            String name = vodKind.getName();
                            String[] textArray = name.split("[|]");
                            String area = textArray[1];
                            String language = textArray[2];
                            String year = textArray[3];

                            boolean isLanguageAll = language.equals(allText);
                            boolean isAreaAll = area.equals(allText);
                            boolean isYearAll = year.equals(allText);

                            // Outside CN the names are English, so they are mapped back to source
                            // names through SrcName2Oth looked up by English name; names without a
                            // match are sent unchanged.
                            if (!isCN) {
                                Query<SrcName2Oth> srcName2OthQuery = dbMgr.getQueryForSrcName2OthForEnName("");
                                if (!isLanguageAll) {
                                    srcName2OthQuery.setParameter(0, language);
                                    SrcName2Oth srcName2Oth = srcName2OthQuery.unique();
                                    if (srcName2Oth != null) {
                                        language = srcName2Oth.getSrcName();
                                    }
                                }

                                if (!isAreaAll) {
                                    srcName2OthQuery.setParameter(0, area);
                                    SrcName2Oth srcName2Oth = srcName2OthQuery.unique();
                                    if (srcName2Oth != null) {
                                        area = srcName2Oth.getSrcName();
                                    }
                                }
                            }

                            // With exKindName -5 the query starts at area; otherwise category
                            // comes first. Example: exKindName 3, area all, language X, year all,
                            // page 2 gives ?category=3&area=&language=X&year=&page=2&number=144.
                            if (String.valueOf(-5).equals(exKindName)) {
                                url.append("?area=");
                            } else {
                                url.append("?category=");
                                url.append(exKindName);
                                url.append("&area=");
                            }
                            url.append(isAreaAll ? "" : area);
                            url.append("&language=");
                            url.append(isLanguageAll ? "" : language);
                            url.append("&year=");
                            url.append(isYearAll ? "" : year);
                        } else {
                            // Plain category kinds send their own kid as the category.
                            url.append("?category=");
                            url.append(sVodKind.getKid());
                        }
                    }
                    url.append("&page=");
                    url.append(curCachePageIndex);
                    url.append("&number=");
                    url.append(pageSize);
                    lastPart = url.toString();
                    rVal = null;
                    while (true) {
                        rVal = OKHttpUtils.getIns().getUrlStr(context.getString(R.string.cr_vod_list_fmt,
                                context.getString(R.string.cr_vod_api_host), lastPart));
                        if (TextUtils.isEmpty(rVal)) {
                            failedNum++;
                            if (failedNum <= 3) {
                                continue;
                            }
                        }
                        break;
                    }

                    // The false flag differs from InitCkindMoviesTask, which passes true when it
                    // parses page 1.
                    parser.parse(context, rVal, sVodKind, false);
                    parser.getVodMovies();

                    // The page just requested becomes the kind's cache page index, which is
                    // written to the database after the loop.
                    sVodKind.setCachePageIndex(curCachePageIndex);

                    // Only a reload request from the parser starts another pass; otherwise one
                    // page request is made.
                    if(!parser.isNeedReboot()){
                        break;
                    }

                }
                parser.release();
                // Read before sVodKind is written back, so it holds the UI page index as the parse
                // left it in the database; when that differs from the index in sVodKind, no
                // follow-up ScanMoviesTask is queued.
                VODKind newVodKind=dbMgr.queryVodKind(kid);
                MLog.d(TAG,String.format("uiPageIndex=%d new uiPageIndex=%d",sVodKind.getUiPageIndex(),newVodKind.getUiPageIndex()));
                dbMgr.updateVodKind(sVodKind);
                if(newVodKind.getUiPageIndex()==sVodKind.getUiPageIndex()){
                    // isServer true makes ScanMoviesTask post whatever it finds instead of calling
                    // scanMoviesForServer again, which keeps the two tasks from queuing each other
                    // without end.
                    hostCls.scanMovies(vodKind, context, isUP, true, handler, inputType, exKindName);
                }

                MLog.d(TAG, String.format("ScanMoviesForServerTask cost %d ms", System.currentTimeMillis() - start));
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Shows the next or previous UI page of a kind from the database and posts the movies, page
     * text and kind text as message 3; an empty page triggers a server fetch unless this run was
     * itself queued after one.
     */
    public static class ScanMoviesTask implements Runnable {

        public VODKind vodKind;
        public CRVODHelper hostCls;
        public boolean isUP, isServer;
        public Handler handler;
        public int inputType;
        public String exKindName;
        public Class cls;
        public Context context;

        public ScanMoviesTask(CRVODHelper hostCls, VODKind vodKind, Context context, boolean isUP, boolean isServer, Handler handler, int inputType, String exKindName) {
            this.hostCls = hostCls;
            this.cls=cls;
            this.vodKind = vodKind;
            this.isUP = isUP;
            this.isServer = isServer;
            this.handler = handler;
            this.inputType = inputType;
            this.exKindName = exKindName;
            this.context = context;
        }

        public void release() {
            handler = null;
            cls = null;
            vodKind = null;
            hostCls = null;
            context = null;
        }

        @Override
        public void run() {
            if (hostCls == null) return;
            try {
                // Clears queued messages with code 6, the code the page-edge tips below are sent
                // with, before this page is handled.
                Utils.removeMsg(handler, 6);

                int uiPageIndex, totalMovieNum, kid;
                DBMgr dbMgr = DBMgr.Ins();
                long start = System.currentTimeMillis();
                kid = vodKind.getKid();
                VODKind sVodKind = dbMgr.queryVodKind(kid);
                // The stored kind, not the caller's object, supplies the total count and the
                // current UI page index.
                totalMovieNum = sVodKind.getTotalMovieNum();
                uiPageIndex = sVodKind.getUiPageIndex();
                Resources rs = context.getResources();
                if (totalMovieNum > 0) {
                    // Edge checks run only when the kind has movies: index 0 moving up, or the
                    // last index (index + 1 equal to the page total) moving down, posts a tip and
                    // loads nothing.
                    if (uiPageIndex == 0 && isUP) {
                        MLog.e(TAG, "first page, needn't load data again");
                        Bundle bundle = new Bundle();
                        bundle.putString(context.getString(R.string.info_key), context.getString(R.string.first_page_tips));
                        int[] coordinates = new int[]{Gravity.TOP | Gravity.RIGHT,
                                (int) rs.getDimension(R.dimen.cr_vod_main_movie_first_page_tips_xoffset),
                                (int) rs.getDimension(R.dimen.cr_vod_main_movie_first_page_tips_yoffset),
                                (int) rs.getDimension(R.dimen.cr_vod_main_movie_page_tips_textsize),};
                        bundle.putIntArray(context.getString(R.string.toast_params_key), coordinates);
                        Utils.sendMsg(handler, bundle, 6, 200L);

                        return;
                    } else if (uiPageIndex + 1 == sVodKind.getUiPageTotalNum() && !isUP) {
                        MLog.e(TAG, "last page, needn't load data again");
                        Bundle bundle = new Bundle();
                        bundle.putString(context.getString(R.string.info_key), context.getString(R.string.last_page_tips));
                        int[] coordinates = new int[]{Gravity.BOTTOM | Gravity.RIGHT,
                                (int) rs.getDimension(R.dimen.cr_vod_main_movie_last_page_tips_xoffset),
                                (int) rs.getDimension(R.dimen.cr_vod_main_movie_last_page_tips_yoffset),
                                (int) rs.getDimension(R.dimen.cr_vod_main_movie_page_tips_textsize),};
                        bundle.putIntArray(context.getString(R.string.toast_params_key), coordinates);
                        Utils.sendMsg(handler, bundle, 6, 200L);

                        return;
                    }
                }

                // Without movies there is no edge check, so the index steps freely; for example 0
                // stepping up gives -1, and the query for that page then decides between the
                // server fallback and posting.
                uiPageIndex = uiPageIndex + (isUP ? -1 : 1);
                MLog.d(TAG, String.format("uiPageIndex=%d", uiPageIndex));

                ArrayList<VODMovie> data = (ArrayList<VODMovie>) dbMgr.queryVodMoviesForKind(kid, uiPageIndex);
                int movieNum = data == null ? 0 : data.size();
                // An empty page calls scanMoviesForServer, which stores a server page and queues
                // this task again with isServer true; on that run an empty or null result is
                // posted as it is.
                if (movieNum == 0 && !isServer) {
                    hostCls.scanMoviesForServer(vodKind, context, isUP, handler, inputType, exKindName);
                } else {
                    // Overall movie total saved by InitCkindMoviesTask; it appears in the filter
                    // and normal kind texts.
                    int totalNum = AppAdapter.getInstance().getInt(context.getString(R.string.cr_vod_m_total_num));

                    // The new index is set on both the caller's kind and the stored kind, and only
                    // the stored kind is written to the database.
                    vodKind.setUiPageIndex(uiPageIndex);
                    sVodKind.setUiPageIndex(uiPageIndex);

                    dbMgr.updateVodKind(sVodKind);
                    totalMovieNum = sVodKind.getTotalMovieNum();
                    String uiPageText;
                    String kindText = null;
                    dbMgr.queryVodKind(sVodKind.getPid());
                    if (kid == -1) {
                        kindText = vodKind.getName().equals(context.getString(R.string.hot_search)) ?
                                context.getString(R.string.hot_search_fmt, totalMovieNum) :
                                context.getString(R.string.search_kind_fmt, TextUtils.isEmpty(exKindName) ? vodKind.getName() : exKindName, totalMovieNum);

                        // The page shown is index + 1, or 0 when the kind has no movies, since -1
                        // + 1 is 0.
                        uiPageText = context.getString(R.string.main_page_fmt, (totalMovieNum > 0 ? sVodKind.getUiPageIndex() : -1) + 1, sVodKind.getUiPageTotalNum());
                    } else if (kid == -4) {
                        String allText = context.getString(R.string.all);
                        String name = vodKind.getName();
                        String[] textArray = name.split("[|]");

                        StringBuilder sb = new StringBuilder();
                        for (String s : textArray) {
                            if (!s.equals(allText)) {
                                sb.append(s);
                                sb.append("|");
                            }
                        }

                        if (sb.length() == 0) {
                            sb.append(context.getString(R.string.all));
                        } else {
                            // Removes the trailing | that the loop leaves after the last kept
                            // part.
                            int index = sb.lastIndexOf("|");
                            if (index > 0) {
                                sb.deleteCharAt(index);
                            }
                        }

                        kindText = context.getString(R.string.cr_vod_filter_kind_fmt,
                                sb, totalMovieNum, totalNum);
                        uiPageText = context.getString(R.string.main_page_fmt, (totalMovieNum > 0 ? sVodKind.getUiPageIndex() : -1) + 1, sVodKind.getUiPageTotalNum());
                    } else {
                        kindText = context.getString(R.string.cr_vod_main_kind_fmt,
                                sVodKind.getName(), totalMovieNum, totalNum);
                        uiPageText = context.getString(R.string.main_page_fmt, (totalMovieNum > 0 ? sVodKind.getUiPageIndex() : -1) + 1, sVodKind.getUiPageTotalNum());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(context.getString(R.string.load_datas), data);
                    bundle.putString(context.getString(R.string.page_info_key), uiPageText);
                    bundle.putString(context.getString(R.string.kind_info_key), kindText);
                    Utils.sendMsg(handler, bundle, 3);
                }
                MLog.d(TAG, String.format("ScanMoviesTask cost %d ms", System.currentTimeMillis() - start));
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Rebuilds the kind list from the server: empties stored kinds and movies, fetches and parses
     * the categories, reads the top-level kinds (pid 0), then fetches and parses the filter tags,
     * and posts the top-level kinds as message 1.
     */
    public static class ScanMediaKindsForServerTask implements Runnable {

        public CRVODHelper hostCls;
        public Handler handler;
        public Context context;

        public ScanMediaKindsForServerTask(CRVODHelper hostCls, Context context, Handler handler) {
            this.hostCls = hostCls;
            this.handler = handler;
            this.context = context;
        }

        public void release() {
            handler = null;
            hostCls = null;
            context = null;
        }

        @Override
        public void run() {
            if (hostCls == null) return;
            try {

                DBMgr dbMgr = DBMgr.Ins();
                // All stored kinds and movies, and their caches, are removed before the fetch; if
                // every attempt fails, the parser still receives the empty or null reply.
                dbMgr.clearVodKindDatas();
                dbMgr.clearVodKindCache();
                dbMgr.clearVodMovieDatas();
                dbMgr.clearVodMovieCache();
                String lastPart;
                String rVal = null;
                int failedNum = 0;
                String apiHost = context.getString(R.string.cr_vod_api_host);
                while (true) {
                    lastPart = context.getString(R.string.cr_vod_category_fmt, apiHost);
                    rVal = OKHttpUtils.getIns().getUrlStr(lastPart);
                    if (TextUtils.isEmpty(rVal)) {
                        failedNum++;
                        if (failedNum <= 3) {
                            continue;
                        }
                    }
                    break;
                }

                MLog.d(TAG, String.format("ScanMediaKindsForServerTask rVal=%s", rVal));

                VODKindParser vodKindParser = new VODKindParser();
                vodKindParser.parse(context, rVal);
                // Top-level kinds are read right after the category parse and before the tag
                // request.
                ArrayList<VODKind> data = DBMgr.Ins().queryVodKindsForPid(0);
                // Reset so the tag request gets its own four attempts.
                failedNum = 0;
                rVal = null;
                while (true) {
                    lastPart = context.getString(R.string.cr_vod_tag_fmt, apiHost);
                    rVal = OKHttpUtils.getIns().getUrlStr(lastPart);
                    if (TextUtils.isEmpty(rVal)) {
                        failedNum++;
                        if (failedNum <= 3) {
                            continue;
                        }
                    }
                    break;
                }
                MLog.d(TAG, "ScanMediaKindsForServerTask filter " + rVal);
                FilterCategoryParser filterCategoryParser = new FilterCategoryParser();
                filterCategoryParser.parse(context, rVal);
                filterCategoryParser.release();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), data);
                Utils.sendMsg(handler, bundle, 1);
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Posts as message 2 the stored child kinds whose pid equals the given kind's kid; no network
     * request is made.
     */
    public static class ScanCkindTask implements Runnable {

        public VODKind vodKind;
        public CRVODHelper hostCls;
        public Handler handler;
        public Context context;

        public ScanCkindTask(CRVODHelper hostCls, Context context, Handler handler, VODKind vodKind) {
            this.hostCls = hostCls;
            this.handler = handler;
            this.vodKind = vodKind;
            this.context = context;
        }

        public void release() {
            handler = null;
            vodKind = null;
            hostCls = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                int pageCategoryIndex;
                DBMgr dbMgr = DBMgr.Ins();
                // The given kind's kid is used as the parent id of the kinds to list.
                pageCategoryIndex = vodKind.getKid();
                ArrayList<VODKind> data = dbMgr.queryVodKindsForPid(pageCategoryIndex);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), data);
                Utils.sendMsg(handler, bundle, 2);
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Adds, deletes or empties favorite or history entries in the database and then, when a
     * handler is given, reloads the current favorites or history page.
     */
    public static class HandleFavHistoryDatasTask implements Runnable {
        public CRVODHelper hostCls;
        public VODKind vodKind;
        public Handler handler;
        /**
         * insertOrDel true inserts and false deletes; isFav chooses between favorites and history
         * only when vodKind is null.
         */
        public boolean insertOrDel, isFav;
        public VODMovie vodMovie;
        public Context context;

        public HandleFavHistoryDatasTask(CRVODHelper hostCls, Context context, VODKind vodKind, VODMovie vodMovie, boolean insertOrDel,boolean isFav, Handler handler) {
            this.hostCls = hostCls;
            this.vodKind = vodKind;
            this.handler = handler;
            this.insertOrDel = insertOrDel;
            this.vodMovie = vodMovie;
            this.isFav = isFav;
            this.context = context;
        }

        public void release() {
            handler = null;
            hostCls = null;
            vodKind = null;
            vodMovie = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                DBMgr dbMgr = DBMgr.Ins();
                boolean isFavKind=false;
                // With a kind, its name decides as in ScanFavMovieTask: the fav_jl string means
                // favorites and anything else means history.
                if(vodKind!=null){
                    isFavKind = vodKind.getName().equals(context.getString(R.string.fav_jl));
                }else{
                    isFavKind = isFav;
                }
                // A null movie empties the whole selected list, whatever insertOrDel says.
                if (vodMovie == null) {
                    if(isFavKind){
                        dbMgr.emptyFavMovies();
                    }else{
                        dbMgr.emptyHistoryMovies();
                    }
                } else {
                    if(isFavKind){
                        if (insertOrDel) {
                            dbMgr.insertFavMovie(vodMovie);
                        } else {
                            dbMgr.delFavMovie(vodMovie);
                        }
                    }else{
                        if (insertOrDel) {
                            dbMgr.insertHistoryMovie(vodMovie);
                        } else {
                            dbMgr.delHistoryMovie(vodMovie);
                        }
                    }
                }
                // isUP false with resumeState true keeps the current page; if the list shrank
                // below it, ScanFavMovieTask clamps the index to the new last page.
                if(handler!=null){
                    hostCls.scanFavMovie(context, handler, vodKind, false, true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Starts browsing a kind: makes sure the kind is stored, fetches server page 1 into an emptied
     * movie table, makes sure the overall movie total is known, then queues ScanMoviesTask moving
     * down.
     */
    public static class InitCkindMoviesTask implements Runnable {

        public VODKind vodKind;
        public CRVODHelper hostCls;
        public Handler handler;
        public int inputType;
        public String exKindName;
        public Context context;

        public InitCkindMoviesTask(CRVODHelper hostCls, VODKind vodKind, Context context, Handler handler, int inputType, String exKindCategory) {
            this.hostCls = hostCls;
            this.vodKind = vodKind;
            this.handler = handler;
            this.inputType = inputType;
            this.exKindName = exKindCategory;
            this.context = context;
        }

        public void release() {
            handler = null;
            vodKind = null;
            hostCls = null;
            context = null;
        }

        @Override
        public void run() {
            if (hostCls == null) return;
            try {
                long start = System.currentTimeMillis();
                int kid = vodKind.getKid();
                DBMgr dbMgr = DBMgr.Ins();
                VODKind sVodKind = dbMgr.queryVodKind(kid);
                boolean isHotSearch = vodKind.getName().equals(context.getString(R.string.hot_search)),
                        isCN=EXUtils.isCN(context);
                // A kind not yet stored is inserted, and a stored kind whose name differs is
                // overwritten by the caller's object; in both cases the caller's object is used
                // from here on.
                if (sVodKind == null) {
                    dbMgr.insertVodKind(vodKind);
                    sVodKind = vodKind;
                } else if (!sVodKind.getName().equals(vodKind.getName())) {
                    //match the cache kind name to vodKind
                    dbMgr.updateVodKind(vodKind);
                    sVodKind = vodKind;
                }

                StringBuilder url=new StringBuilder();
                // Same query building as in ScanMoviesForServerTask, except that the page is
                // always 1.
                if (kid == -1) {
                    if (!isHotSearch) {
                        if (inputType == 0 || inputType == 1) {
                            url.append("?letter=");
                            url.append(vodKind.getName());
                        } else if (inputType == 2) {
                            url.append("?title=");
                            url.append(vodKind.getName());
                        }
                    } else {
                        url.append("?category=");
                    }

                } else {
                    if (vodKind.getPid() == -4) {
                        String allText=context.getString(R.string.all);
                        String name = vodKind.getName();
                        String[] textArray = name.split("[|]");
                        String area = textArray[1];
                        String language = textArray[2];
                        String year = textArray[3];
                        boolean isLanguageAll = language.equals(allText),
                                isAreaAll = area.equals(allText),
                                isYearAll =year.equals(allText);
                        if(!isCN){
                            Query<SrcName2Oth> srcName2OthQuery = dbMgr.getQueryForSrcName2OthForEnName("");
                            if(!isLanguageAll){
                                srcName2OthQuery.setParameter(0,language);
                                SrcName2Oth srcName2Oth = srcName2OthQuery.unique();
                                if(srcName2Oth!=null){
                                    language=srcName2Oth.getSrcName();
                                }
                            }

                            if(!isAreaAll){
                                srcName2OthQuery.setParameter(0,area);
                                SrcName2Oth srcName2Oth = srcName2OthQuery.unique();
                                if(srcName2Oth!=null){
                                    area=srcName2Oth.getSrcName();
                                }
                            }
                        }

                        MLog.d(TAG,"exKindName "+exKindName);
                        // exKindName must not be null for filter kinds, since equals is called on
                        // it.
                        if(exKindName.equals(String.valueOf(-5))){
                            url.append("?area=");
                            url.append(isAreaAll?"":area);
                            url.append("&language=");
                            url.append(isLanguageAll?"":language);
                            url.append("&year=");
                            url.append(isYearAll?"":year);
                        }else{
                            url.append("?category=");
                            url.append(exKindName);
                            url.append("&area=");
                            url.append(isAreaAll?"":area);
                            url.append("&language=");
                            url.append(isLanguageAll?"":language);
                            url.append("&year=");
                            url.append(isYearAll?"":year);
                        }
                    } else {
                        url.append("?category=");
                        url.append(kid);
                    }
                }
                url.append("&page=");
                url.append(1);
                url.append("&number=");
                // 96 movies per request for search kinds, 144 for all others, as in
                // ScanMoviesForServerTask.
                url.append((kid == -1) ? 96 : 144);
                int failedNum = 0;
                String rVal;
                while (true) {
                    rVal = OKHttpUtils.getIns().getUrlStr(context.getString(R.string.cr_vod_list_fmt,
                            context.getString(R.string.cr_vod_api_host), url.toString()));
                    if (TextUtils.isEmpty(rVal)) {
                        failedNum++;
                        if (failedNum <= 3) {
                            continue;
                        }
                    }
                    break;
                }
                // Movies of every kind, and their cache, are cleared only after the request
                // returns, just before page 1 is parsed.
                dbMgr.clearVodMovieDatas();
                dbMgr.clearVodMovieCache();
                VODMovieParser parser = new VODMovieParser();
                // true marks this parse as the first page of the kind.
                parser.parse(context, rVal, sVodKind, true);
                String m_total_num=context.getString(R.string.cr_vod_m_total_num);
                int totalNum=AppAdapter.getInstance().getInt(m_total_num);
                // A negative stored total triggers one more request with an empty category and
                // number=1, used only to read the total count, which is then saved for later runs.
                if(totalNum<0){
                    url.setLength(0);
                    url.append("?category=");
                    url.append("&page=");
                    url.append(1);
                    url.append("&number=");
                    url.append(1);
                    // the retry count carries over from the first request
                    while (true) {
                        rVal = OKHttpUtils.getIns().getUrlStr(context.getString(R.string.cr_vod_list_fmt,
                                context.getString(R.string.cr_vod_api_host), url.toString()));
                        if (TextUtils.isEmpty(rVal)) {
                            failedNum++;
                            if (failedNum <= 3) {
                                continue;
                            }
                        }
                        break;
                    }
                    totalNum=parser.parseTotalCount(context,rVal);
                    AppAdapter.getInstance().saveInt(m_total_num,totalNum);
                }
                parser.release();

                // isUP false and isServer false: the first step moves the index down one page, and
                // an empty page can still fall back to a server fetch.
                hostCls.scanMovies(vodKind, context, false, false, handler, inputType, exKindName);
                MLog.d(TAG, String.format("InitCkindMoviesTask cost %d ms", System.currentTimeMillis() - start));
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Each call submits an independent task that is neither kept nor cancelled; b is passed on as
     * the insertOrDel flag.
     */
    public void handleFavHistoryDatasTask(Context context, VODKind vodKind,VODMovie vodMovie, boolean b, boolean isFavKind,Handler handler) {
        ExActer.Ins().submitTask(new HandleFavHistoryDatasTask(this,
                context,
                vodKind,
                vodMovie,
                b,
                isFavKind,
                handler));
    }

    public void scanVodMoviePlayUrl(Context context, VODMovie vodMovie, VODMovieDetail vodMovieDetail, Handler handler) {
        // Each submit method first stops the previous task of its kind, so the old task loses its
        // handler and data references before the new one is submitted.
        stopScanVodMoviePlayUrl();
        scanVodMoviePlayUrlTask = ExActer.Ins().submitTask(scanVodMoviePlayUrlTaskObj = new ScanVodMoviePlayUrlTask(this, context, vodMovie, vodMovieDetail, handler));
    }

    public void scanMovieDetails(Context context, VODMovie vodMovie, Handler handler) {
        stopScanMovieDetails();
        scanMovieDetailsTask = ExActer.Ins().submitTask(scanMovieDetailsTaskObj = new ScanMovieDetailsTask(this, context, vodMovie, handler));
    }

    public void initCkindMovies(VODKind vodKind, Context context, Handler handler, int inputType, String exKindName) {
        stopInitCkindMovies();
        initCkindMoviesTask = ExActer.Ins().submitTask(initCkindMoviesTaskObj = new InitCkindMoviesTask(this, vodKind, context, handler, inputType, exKindName));
    }

    public void scanMoviesForServer(VODKind vodKind, Context context, boolean isUP, Handler handler, int inputType, String exKindName) {
        stopScanMoviesForServer();
        scanMoviesForServerTask = ExActer.Ins().submitTask(scanMoviesForServerTaskObj = new ScanMoviesForServerTask(this, vodKind, context, isUP, handler, inputType, exKindName));
    }

    public void scanMovies(VODKind vodKind, Context context, boolean isUP, boolean isServer, Handler handler, int inputType, String exKindName) {
        stopScanMovies();
        scanMoviesTask = ExActer.Ins().submitTask(scanMoviesTaskObj = new ScanMoviesTask(this, vodKind, context, isUP, isServer, handler, inputType, exKindName));
    }

    public void scanCkind(Context context, Handler handler, VODKind vodKind) {
        stopScanCkind();
        scanCkindTask = ExActer.Ins().submitTask(scanCkindTaskObj = new ScanCkindTask(this, context, handler, vodKind));
    }

    public void scanMediaKindsForServer(Context context, Handler handler) {
        stopScanMediaKindsForServerTask();
        scanMediaKindsForServerTask = ExActer.Ins().submitTask(scanMediaKindsForServerTaskObj = new ScanMediaKindsForServerTask(this, context, handler));
    }

    public void scanFilterCategory(Context context, Handler handler) {
        stopScanFilterCategory();
        scanFilterCategoryTask = ExActer.Ins().submitTask(scanFilterCategoryTaskObj = new ScanFilterCategoryTask(this, context, handler));
    }

    /**
     * Stopping the old sampler clears its runnIng flag as well as cancelling it, so two samplers
     * do not both post message 10.
     */
    public void scanSpeedTask(Handler handler){
        stopScanSpeedTask();
        scanSpeedTask = ExActer.Ins().submitTask(scanSpeedTaskObj = new ScanSpeedTask(this, handler));
    }

    /**
     * Used both by callers paging favorites and by HandleFavHistoryDatasTask after each edit.
     */
    public void scanFavMovie(Context context, Handler handler, VODKind vodKind, boolean isUP, boolean resumeState){
        stopScanFavMovie();
        scanFavMovieTask = ExActer.Ins().submitTask(scanFavMovieTaskObj = new ScanFavMovieTask(this, context, vodKind, handler, isUP, resumeState));
    }

    /**
     * Clears and nulls both listener lists; afterwards all four add and del methods return without
     * change, since each checks onVodKindListeners first. Running tasks are not stopped here.
     */
    public void release(Context context){
        if(onVodMovieListeners!=null){
            onVodMovieListeners.clear();
            onVodMovieListeners=null;
        }

        if(onVodKindListeners!=null){
            onVodKindListeners.clear();
            onVodKindListeners=null;
        }
    }

    /**
     * indexOf compares with equals, so a listener equal to one already held is not added a second
     * time.
     */
    public void addVodKindListener(OnVodKindListener listener) {
        if(listener!=null&&onVodKindListeners!=null){
            if(onVodKindListeners.indexOf(listener)<0){
                onVodKindListeners.add(listener);
                onVodKindListenerNum++;
            }
        }
    }

    /**
     * The list and counter change only for a listener not already present.
     */
    public void addVodMovieListener(OnVodMovieListener listener) {
        if(listener!=null&&onVodKindListeners!=null){
            if(onVodMovieListeners.indexOf(listener)<0){
                onVodMovieListeners.add(listener);
                onVodMovieListenerNum++;
            }
        }
    }

    /**
     * The counter drops only when the listener was present and has been removed.
     */
    public void delVodMovieListener(OnVodMovieListener listener) {
        if(listener!=null&&onVodKindListeners!=null){
            if(onVodMovieListeners.indexOf(listener)>=0){
                onVodMovieListeners.remove(listener);
                onVodMovieListenerNum--;
            }
        }
    }

    public void delVodKindListener(OnVodKindListener listener) {
        if(listener!=null&&onVodKindListeners!=null){
            if(onVodKindListeners.indexOf(listener)>=0){
                onVodKindListeners.remove(listener);
                onVodKindListenerNum--;
            }
        }
    }

    /**
     * Releases the task object first and then cancels its Future with interruption; the stop
     * methods below use either order, and each sets both fields to null when they were set.
     */
    private void stopScanCkind() {
        if (scanCkindTaskObj != null) {
            scanCkindTaskObj.release();
            scanCkindTaskObj = null;
        }
        if (scanCkindTask != null) {
            scanCkindTask.cancel(true);
            scanCkindTask = null;
        }
    }

    /**
     * Cancels first and releases second, the reverse of stopScanCkind; both fields end null.
     */
    public void stopInitCkindMovies() {
        if (initCkindMoviesTask != null) {
            initCkindMoviesTask.cancel(true);
            initCkindMoviesTask = null;
        }

        if (initCkindMoviesTaskObj != null) {
            initCkindMoviesTaskObj.release();
            initCkindMoviesTaskObj = null;
        }
    }

    public void stopScanFilterCategory() {
        if (scanFilterCategoryTaskObj != null) {
            scanFilterCategoryTaskObj.release();
            scanFilterCategoryTaskObj = null;
        }
        if (scanFilterCategoryTask != null) {
            scanFilterCategoryTask.cancel(true);
            scanFilterCategoryTask = null;
        }
    }

    private void stopScanMediaKindsForServerTask() {
        if (scanMediaKindsForServerTaskObj != null) {
            scanMediaKindsForServerTaskObj.release();
            scanMediaKindsForServerTaskObj = null;
        }
        if (scanMediaKindsForServerTask != null) {
            scanMediaKindsForServerTask.cancel(true);
            scanMediaKindsForServerTask = null;
        }
    }

    public void stopScanMovieDetails() {
        if (scanMovieDetailsTaskObj != null) {
            scanMovieDetailsTaskObj.release();
            scanMovieDetailsTaskObj = null;
        }
        if (scanMovieDetailsTask != null) {
            scanMovieDetailsTask.cancel(true);
            scanMovieDetailsTask = null;
        }
    }

    /**
     * Also called from scanMoviesForServer before each new submit, so a running server fetch is
     * interrupted when another one starts.
     */
    public void stopScanMoviesForServer() {
        if (scanMoviesForServerTask != null) {
            scanMoviesForServerTask.cancel(true);
            scanMoviesForServerTask = null;
        }
        if (scanMoviesForServerTaskObj != null) {
            scanMoviesForServerTaskObj.release();
            scanMoviesForServerTaskObj = null;
        }
    }

    public void stopScanMovies() {
        if (scanMoviesTask != null) {
            scanMoviesTask.cancel(true);
            scanMoviesTask = null;
        }
        if (scanMoviesTaskObj != null) {
            scanMoviesTaskObj.release();
            scanMoviesTaskObj = null;
        }
    }

    public void stopScanVodMoviePlayUrl() {
        if (scanVodMoviePlayUrlTask != null) {
            scanVodMoviePlayUrlTask.cancel(true);
            scanVodMoviePlayUrlTask = null;
        }
        if (scanVodMoviePlayUrlTaskObj != null) {
            scanVodMoviePlayUrlTaskObj.release();
            scanVodMoviePlayUrlTaskObj = null;
        }
    }

    /**
     * release() sets runnIng false, so the loop ends after its current pass even if the interrupt
     * from cancel(true) arrives outside the sleep.
     */
    public void stopScanSpeedTask() {
        if(scanSpeedTaskObj!=null){
            scanSpeedTaskObj.release();
            scanSpeedTaskObj=null;
        }
        if(scanSpeedTask!=null){
            scanSpeedTask.cancel(true);
            scanSpeedTask=null;
        }
    }

    /**
     * Called by scanFavMovie before every submit, including the reload queued by
     * HandleFavHistoryDatasTask.
     */
    public void stopScanFavMovie() {
        if(scanFavMovieTaskObj!=null){
            scanFavMovieTaskObj.release();
            scanFavMovieTaskObj=null;
        }
        if(scanFavMovieTask!=null){
            scanFavMovieTask.cancel(true);
            scanFavMovieTask=null;
        }
    }
}
