/*
 * Runs the VOD screen's background work on the ExActer executor and posts each result to a
 * caller's Handler as a message with an integer code. Each operation has a Future field and a task
 * field. Its start method stops the previous task of the same kind, then submits a new Runnable.
 * Tasks read and write DBMgr tables, fetch server data through ActCls method "1-1-13" with up to
 * four tries, and let parsers store the replies. Movie paging is a chain: initCkindMovies seeds a
 * kind's first page and calls scanMovies, which reads a page from the database and, on a miss,
 * calls scanMoviesForServer, which fetches the page and calls scanMovies again with isServer set.
 * Two listener lists with counters are kept for observers and emptied by release.
 */
package com.models.vod.exact;

import android.content.Context;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;

import com.selvarel.ExActer;
import com.rendara.cls.ActCls;
import com.rendara.data.OrderbyItem;
import com.rendara.data.Params;
import com.rendara.data.REGCls;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.datas.SrcName2Oth;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.models.vod.datas.db.cls.DBMgr;
import com.models.vod.datas.parser.FilterCategoryParser;
import com.models.vod.datas.parser.VODDetailParser;
import com.models.vod.datas.parser.VODKindParser;
import com.models.vod.datas.parser.VODMovieParser;
import com.models.vod.interfaces.OnVodKindListener;
import com.models.vod.interfaces.OnVodMovieListener;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import org.greenrobot.greendao.query.Query;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class VodHelper {
    public static final String TAG = VodHelper.class.getSimpleName();

    /**
     * Observer lists. The add methods skip duplicates found by indexOf, which uses equals. release
     * sets both lists to null, after which the null checks in the add and remove methods turn
     * those calls into no-ops.
     */
    public List<OnVodKindListener> onVodKindListeners = new ArrayList<>();
    public List<OnVodMovieListener> onVodMovieListeners = new ArrayList<>();

    /**
     * These counters change only together with a successful add or remove, so through those
     * methods they follow the sizes of the two lists.
     */
    public int onVodMovieListenerNum = 0;
    public int onVodKindListenerNum = 0;

    /**
     * Shared instance, created lazily by Ins; because the field is public it can also be assigned
     * directly.
     */
    public static VodHelper ins;

    /**
     * Lazy singleton with double-checked locking: the lock is taken only while ins is still null,
     * and the second check inside the lock stops two racing threads from each creating an
     * instance.
     */
    public static VodHelper Ins() {
        if (null == ins) {
            synchronized (VodHelper.class) {
                if (null == ins) {
                    ins = new VodHelper();
                }
            }
        }
        return ins;
    }


    /**
     * Future and task object for the one running speed sampler; both are null when no sampler has
     * been started or after it was stopped.
     */
    public Future<?> scanSpeedTask;
    public ScanSpeedTask scanSpeedTaskObj;

    /**
     * Only one sampler runs at a time, because any previous one is released and cancelled before
     * the new task is created and submitted.
     */
    public void scanSpeedTask(Handler h) {
        stopScanSpeedTask();
        scanSpeedTaskObj = new ScanSpeedTask(this, h);
        scanSpeedTask = ExActer.Ins().submitTask(scanSpeedTaskObj);
    }

    /**
     * release clears the task's running flag, so its loop exits after the current pass.
     * cancel(true) interrupts the sleep, so the exit is immediate. Both fields are nulled so that
     * a second stop does nothing.
     */
    public void stopScanSpeedTask() {
        if (null != scanSpeedTaskObj) {
            scanSpeedTaskObj.release();
            scanSpeedTaskObj = null;
        }
        if (null != scanSpeedTask) {
            scanSpeedTask.cancel(true);
            scanSpeedTask = null;
        }
    }

    /**
     * Once a second, samples the device-wide received-byte counter and sends the download speed as
     * text ("…KB/S" or "…MB/S") to the handler with code 10, until it is released or interrupted.
     */
    public static class ScanSpeedTask implements Runnable {
        public Handler handler;
        public VodHelper hostCls;
        /**
         * Loop flag. It is set when run starts and cleared by release, from the loop's own finally
         * block or from stopScanSpeedTask on another thread.
         */
        public boolean runnIng;

        public ScanSpeedTask(VodHelper hostCls, Handler handler) {
            this.hostCls = hostCls;
            this.handler = handler;
        }

        /**
         * Dropping handler and hostCls cuts the task's links to the caller's objects once it is
         * stopped.
         */
        public void release() {
            runnIng = false;
            hostCls = null;
            handler = null;
        }

        @Override
        public void run() {
            try {
                runnIng = true;
                // Both baselines start at zero. On the first pass the deltas are therefore the
                // whole counter value and the whole epoch time, not a one-second interval.
                long nLasTotalRxBytes = 0;
                long nLastTime = 0;
                long nowTotalRxBytes;
                long nowTime;
                long dwSpeed;
                // One builder is reused for every pass and is cleared only when a new speed is
                // computed. That is how an unchanged sample resends the last text.
                StringBuilder strbuilder = new StringBuilder();

                while (runnIng) {
                    nowTotalRxBytes = TrafficStats.getTotalRxBytes();
                    nowTime = System.currentTimeMillis();
                    // Bytes and milliseconds since the previous sample. The previous sample is
                    // taken before the sleep, so dwt is about 1000 ms plus the time spent logging
                    // and sending.
                    long dwts = nowTotalRxBytes - nLasTotalRxBytes;
                    long dwt = nowTime - nLastTime;
                    // without a change the previous speed text is sent again
                    if (dwts != 0 && dwt != 0) {
                        strbuilder.setLength(0);
                        // Integer math, in this order: bytes per ms, then bytes per second, then
                        // KB per second. Example: 2,048,000 bytes in 1000 ms gives 2048 bytes per
                        // ms, then 2,048,000 bytes per second, then 2000 KB/s. Under 1 byte per ms
                        // truncates to 0, as with 500 bytes in 1000 ms.
                        dwSpeed = (dwts / dwt) * 1000 / 1024;
                        // Below 1000 KB/s the whole number of KB is shown. From 1000 KB/s upward
                        // the value switches to MB with up to two decimals.
                        if (dwSpeed < 1000) {
                            strbuilder.append(dwSpeed).append("KB/S");
                        } else {
                            DecimalFormat df = new DecimalFormat("#.##");
                            // Example: dwSpeed 2000 gives 2000 / 1024 = 1.953125, which "#.##"
                            // formats as "1.95", so the text is "1.95MB/S".
                            double mb_s = (double) dwSpeed / (double) 1024;
                            strbuilder.append(df.format(mb_s)).append("MB/S");
                        }
                    }
                    MLog.d(TAG, "SpeedTask " + strbuilder);
                    // A message is sent on every pass, even when no new speed was computed, so the
                    // receiver gets steady one-second updates.
                    Utils.sendMsg(handler, strbuilder.toString(), 10);

                    // The sleep is where cancel(true) lands: the InterruptedException ends the
                    // loop through the catch below.
                    Thread.sleep(1000);
                    nLasTotalRxBytes = nowTotalRxBytes;
                    nLastTime = nowTime;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, so the flag is cleared and the references are dropped
                // even after an interruption.
                release();
            }
        }
    }

    public Future<?> scanFilterCategoryTask;
    public ScanFilterCategoryTask scanFilterCategoryTaskObj;

    /**
     * Replaces any running filter-list load with a new one that reads the three filter lists from
     * the database and posts them with code 23.
     */
    public void scanFilterCategory(Context c, Handler h) {
        stopScanFilterCategory();
        scanFilterCategoryTaskObj = new ScanFilterCategoryTask(this, c, h);
        scanFilterCategoryTask = ExActer.Ins().submitTask(scanFilterCategoryTaskObj);
    }

    /**
     * Releases the task object before cancelling its Future, so a task that has not started yet
     * finds null fields when it runs.
     */
    public void stopScanFilterCategory() {
        if (null != scanFilterCategoryTaskObj) {
            scanFilterCategoryTaskObj.release();
            scanFilterCategoryTaskObj = null;
        }
        if (null != scanFilterCategoryTask) {
            scanFilterCategoryTask.cancel(true);
            scanFilterCategoryTask = null;
        }
    }

    /**
     * Builds the language, area and category filter lists from stored kinds. It puts a localized
     * "all" entry first in each list, and outside CN it shows English names.
     */
    public static class ScanFilterCategoryTask implements Runnable {
        public VodHelper hostCls;
        public Handler handler;
        public Context context;

        public ScanFilterCategoryTask(VodHelper hostCls, Context context, Handler handler) {
            this.handler = handler;
            this.hostCls = hostCls;
            this.context = context;
        }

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
                // kid -2, and top-level categories under pid 0. Any of these queries may return
                // null, and the steps below check for that.
                ArrayList<VODKind> langeKinds = dbMgr.queryVodKindsForPidKid(-4, -3);
                ArrayList<VODKind> areaKinds = dbMgr.queryVodKindsForPidKid(-4, -2);
                ArrayList<VODKind> categoryKinds = dbMgr.queryVodKindsForPid(0);
                // Outside CN, each source-language name is swapped for the English name of its
                // matching SrcName2Oth row. Names with no row stay unchanged. InitCkindMoviesTask
                // maps the English names back before it queries the server.
                if (!EXUtils.isCN(context)) {
                    // One prepared query is built with a placeholder argument, and parameter 0 is
                    // reset for every kind. This avoids building a new query per name.
                    Query<SrcName2Oth> query = dbMgr.getQueryForSrcName2Oth("");
                    int size = null == langeKinds ? 0 : langeKinds.size();
                    for (int i = 0; i < size; ++i) {
                        VODKind tVodKind = langeKinds.get(i);
                        query.setParameter(0, tVodKind.getName());
                        // unique() yields null when no row matches, which leaves that kind's name
                        // as it was.
                        SrcName2Oth tSrcName2Oth = query.unique();
                        if (null != tSrcName2Oth) {
                            tVodKind.setName(tSrcName2Oth.getEnName());
                        }
                    }
                    size = null == areaKinds ? 0 : areaKinds.size();
                    for (int i = 0; i < size; ++i) {
                        VODKind tVodKind = areaKinds.get(i);
                        query.setParameter(0, tVodKind.getName());
                        SrcName2Oth tSrcName2Oth = query.unique();
                        if (null != tSrcName2Oth) {
                            tVodKind.setName(tSrcName2Oth.getEnName());
                        }
                    }
                }
                // The same "all" label is later compared against in InitCkindMoviesTask,
                // ScanMoviesForServerTask and ScanMoviesTask to mean "no filter", so the label
                // must match in all of them.
                String tStrName = context.getString(R.string.all);
                if (null != langeKinds) {
                    // The prepended entry carries the list's own pid and kid, so choosing "all"
                    // hands the receiver a kind shaped like the list it came from.
                    VODKind kind = new VODKind();
                    kind.setName(tStrName);
                    kind.setPid(-4);
                    kind.setKid(-3);
                    langeKinds.add(0, kind);
                }
                if (null != areaKinds) {
                    VODKind kind = new VODKind();
                    kind.setName(tStrName);
                    kind.setPid(-4);
                    kind.setKid(-2);
                    areaKinds.add(0, kind);
                }
                if (null != categoryKinds) {
                    VODKind kind = new VODKind();
                    kind.setName(tStrName);
                    kind.setPid(0);
                    kind.setKid(0);
                    categoryKinds.add(0, kind);
                }
                // The bundle keys are string resources, so the receiver must read the lists with
                // the same resource strings. A list that was null is put in as null.
                Bundle mBundle = new Bundle();
                mBundle.putParcelableArrayList(context.getString(R.string.load_filter_area_datas), areaKinds);
                mBundle.putParcelableArrayList(context.getString(R.string.load_filter_language_datas), langeKinds);
                mBundle.putParcelableArrayList(context.getString(R.string.load_filter_category_datas), categoryKinds);
                // Code 23 is sent only if every step above succeeded; an exception skips the
                // message and goes straight to the catch.
                Utils.sendMsg(handler, mBundle, 23);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    public Future<?> scanMediaKindsForServerTask;
    public ScanMediaKindsForServerTask scanMediaKindsForServerTaskObj;

    /**
     * Starts a full reload of the kind tree from the server, replacing any reload already running.
     */
    public void scanMediaKindsForServer(Context c, Handler h) {
        stopScanMediaKindsForServerTask();
        scanMediaKindsForServerTaskObj = new ScanMediaKindsForServerTask(this, c, h);
        scanMediaKindsForServerTask = ExActer.Ins().submitTask(scanMediaKindsForServerTaskObj);
    }

    /**
     * Private, because only scanMediaKindsForServer stops this task before starting a new one.
     */
    private void stopScanMediaKindsForServerTask() {
        if (null != scanMediaKindsForServerTaskObj) {
            scanMediaKindsForServerTaskObj.release();
            scanMediaKindsForServerTaskObj = null;
        }
        if (null != scanMediaKindsForServerTask) {
            scanMediaKindsForServerTask.cancel(true);
            scanMediaKindsForServerTask = null;
        }
    }

    /**
     * Clears every stored kind and movie, fetches the category list and the tag list from the
     * server, lets the parsers store them, and sends the top-level kinds with code 1.
     */
    public static class ScanMediaKindsForServerTask implements Runnable {
        public VodHelper hostCls;
        public Handler handler;
        public Context context;

        public ScanMediaKindsForServerTask(VodHelper hostCls, Context context, Handler handler) {
            this.hostCls = hostCls;
            this.handler = handler;
            this.context = context;
        }

        public void release() {
            this.handler = null;
            this.context = null;
            this.hostCls = null;
        }

        @Override
        public void run() {
            // hostCls is null only if release already ran, for example when a stop came before
            // this task was scheduled, so the reload is skipped.
            if (null == hostCls) {
                return;
            }
            try {
                DBMgr tDbMgr = DBMgr.Ins();
                // The kind and movie tables and their caches are cleared before the fetch.
                // Anything reading them while the request runs sees empty tables.
                tDbMgr.clearVodKindDatas();
                tDbMgr.clearVodKindCache();
                tDbMgr.clearVodMovieDatas();
                tDbMgr.clearVodMovieCache();
                ActCls actCls = ExActer.Ins();
                // Builds a request object for method "1-1-13". Its Params "get" value picks what
                // the server returns: here "category", sorted by the sort field in ascending
                // order.
                REGCls regCls = actCls.genCommonREGClsForMethod("1-1-13");
                Params params = regCls.getParams();
                params.setGet("category");
                params.setOrder("sort:asc");
                int tCount = 0;
                String rVal = "";
                // Retry pattern used in every server task here: tCount++ < 3 passes for 0, 1 and
                // 2, so the call is made up to four times and stops at the first non-empty reply.
                // After four empty replies rVal stays empty and is still handed to the parser.
                do {
                    rVal = actCls.getOthMethodVal("1-1-13", regCls);
                    if (!TextUtils.isEmpty(rVal)) {
                        break;
                    }
                } while (tCount++ < 3);
                MLog.d(TAG, String.format("ScanMediaKindsForServerTask rVal=%s", rVal));
                VODKindParser kindParser = new VODKindParser();
                // The parser stores the kinds. They are then read back from the database instead
                // of being taken from the parser.
                kindParser.parse(context, rVal);
                // Only top-level kinds (pid 0) are sent. They are read before the tag fetch, so
                // the message does not depend on the second request.
                ArrayList<VODKind> kinds = DBMgr.Ins().queryVodKindsForPid(0);

                // filter
                rVal = "";
                tCount = 0;
                // A fresh request object is built for the second fetch instead of reusing the
                // first one, whose Params already carry "category".
                regCls = actCls.genCommonREGClsForMethod("1-1-13");
                params = regCls.getParams();
                params.setGet("tag");
                params.setOrder("sort:asc");
                do {
                    rVal = actCls.getOthMethodVal("1-1-13", regCls);
                    if (!TextUtils.isEmpty(rVal)) {
                        break;
                    }
                } while (tCount++ < 3);

                MLog.d(TAG, "ScanMediaKindsForServerTask filter " + rVal);

                // Nothing from the tag parse goes into the message. The parser is released right
                // after use.
                FilterCategoryParser fc = new FilterCategoryParser();
                fc.parse(context, rVal);
                fc.release();

                Bundle mBundle = new Bundle();
                mBundle.putParcelableArrayList(context.getString(R.string.load_datas), kinds);
                // Code 1 carries the top-level kinds under the load_datas key.
                Utils.sendMsg(handler, mBundle, 1);
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    public Future<?> scanCkindTask;
    public ScanCkindTask scanCkindTaskObj;

    /**
     * Starts a load of the child kinds of the given kind, replacing any such load in progress.
     */
    public void scanCkind(Context c, Handler h, VODKind kind) {
        stopScanCkind();
        scanCkindTaskObj = new ScanCkindTask(this, c, h, kind);
        scanCkindTask = ExActer.Ins().submitTask(scanCkindTaskObj);
    }

    private void stopScanCkind() {
        if (null != scanCkindTaskObj) {
            scanCkindTaskObj.release();
            scanCkindTaskObj = null;
        }
        if (null != scanCkindTask) {
            scanCkindTask.cancel(true);
            scanCkindTask = null;
        }
    }

    /**
     * Reads the children of one kind from the database, the kinds whose pid equals this kind's
     * kid, and sends them with code 2. It makes no server call.
     */
    public static class ScanCkindTask implements Runnable {
        public VodHelper hostCls;
        public Handler handler;
        public VODKind vodKind;
        public Context context;

        public ScanCkindTask(VodHelper hostCls, Context context, Handler handler, VODKind vodKind) {
            this.hostCls = hostCls;
            this.handler = handler;
            this.vodKind = vodKind;
            this.context = context;
        }

        public void release() {
            this.handler = null;
            this.vodKind = null;
            this.hostCls = null;
            this.context = null;
        }

        @Override
        public void run() {
            try {
                // A null vodKind, for example after a release, throws here. The catch then
                // swallows it and no message is sent.
                ArrayList<VODKind> ckinds = DBMgr.Ins().queryVodKindsForPid(vodKind.getKid());
                Bundle mBundle = new Bundle();
                mBundle.putParcelableArrayList(context.getString(R.string.load_datas), ckinds);
                Utils.sendMsg(handler, mBundle, 2);
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    public Future<?> initCkindMoviesTask;
    public InitCkindMoviesTask initCkindMoviesTaskObj;

    /**
     * Starts loading the first page of movies for a kind, replacing any first-page load still
     * running.
     */
    public void initCkindMovies(VODKind kind, Context c, Handler h, int inputType, String kindName) {
        stopInitCkindMovies();
        initCkindMoviesTaskObj = new InitCkindMoviesTask(this, kind, c, h, inputType, kindName);
        initCkindMoviesTask = ExActer.Ins().submitTask(initCkindMoviesTaskObj);
    }

    /**
     * Unlike several other stop methods, this one cancels the Future before releasing the task
     * object. Either way both fields end up null.
     */
    public void stopInitCkindMovies() {
        if (null != initCkindMoviesTask) {
            initCkindMoviesTask.cancel(true);
            initCkindMoviesTask = null;
        }
        if (null != initCkindMoviesTaskObj) {
            initCkindMoviesTaskObj.release();
            initCkindMoviesTaskObj = null;
        }
    }

    /**
     * Makes sure the kind is stored and fetches page 1 of its movies from the server into freshly
     * cleared movie tables. It then hands over to scanMovies, which sends the page.
     */
    public static class InitCkindMoviesTask implements Runnable {
        public VodHelper hostCls;
        public Handler handler;
        public VODKind vodKind;
        public int inputType = 0;
        public String exKindName;
        public Context context;

        public InitCkindMoviesTask(VodHelper hostCls, VODKind vodKind, Context context, Handler handler, int inputType, String exKindName) {
            this.hostCls = hostCls;
            this.vodKind = vodKind;
            this.handler = handler;
            this.inputType = inputType;
            this.exKindName = exKindName;
            this.context = context;
        }

        public void release() {
            this.handler = null;
            this.vodKind = null;
            this.hostCls = null;
            this.context = null;
        }

        @Override
        public void run() {
            // A task released before it ran has a null hostCls, and in that case nothing is done.
            if (null == hostCls) {
                return;
            }
            try {
                long curMs = System.currentTimeMillis();
                DBMgr tDBMgr = DBMgr.Ins();
                int nKid = vodKind.getKid();
                // Looks up the stored copy of the kind, so that its cached paging fields can be
                // kept when only the in-memory object is passed in.
                VODKind tVodKind = tDBMgr.queryVodKind(nKid);
                // The hot-search kind sends no letter or title, so the server's plain list is used
                // for it.
                boolean isHotKind = vodKind.getName().equals(context.getString(R.string.hot_search));
                boolean isCN = EXUtils.isCN(context);
                // A missing row is inserted from the caller's kind. An existing row is replaced
                // only when its name differs, so an unchanged kind keeps its stored paging state.
                if (null == tVodKind) {
                    tVodKind = vodKind;
                    tDBMgr.insertVodKind(tVodKind);
                } else {
                    if (!tVodKind.getName().equals(vodKind.getName())) {
                        tVodKind = vodKind;
                        tDBMgr.updateVodKind(tVodKind);
                    }
                }
                ActCls actCls = ExActer.Ins();
                REGCls regCls = actCls.genCommonREGClsForMethod("1-1-13");
                Params params = regCls.getParams();
                params.setGet("list");
                // Kind id -1 queries by the kind's name. inputType 0 or 1 sends it as a letter and
                // inputType 2 as a title. Any other inputType, or the hot-search kind, adds
                // neither.
                if (nKid == -1) {
                    if (!isHotKind) {
                        switch (inputType) {
                            case 0:
                            case 1: {
                                params.setLetter(vodKind.getName());
                                break;
                            }
                            case 2: {
                                params.setTitle(vodKind.getName());
                                break;
                            }
                        }
                    }
                } else if (vodKind.getPid() == -4) {
                    String tName = context.getString(R.string.all);
                    // exKindName must be a decimal integer here. Otherwise Integer.valueOf throws,
                    // the catch swallows it, and no page is loaded.
                    params.setCategory(Integer.valueOf(exKindName));
                    // The split uses a character class because '|' is a regex operator. The name
                    // needs at least four parts. Part 0 is not used, and parts 1 to 3 are area,
                    // language and year: "f|A|B|C" gives area A, language B, year C.
                    String[] reg = vodKind.getName().split("[|]");
                    String area = reg[1];
                    String lang = reg[2];
                    String other = reg[3];
                    boolean isAreaAll = area.equals(tName);
                    boolean isLangAll = lang.equals(tName);
                    boolean isOAll = other.equals(tName);
                    // Outside CN the filter values were shown in English (see
                    // ScanFilterCategoryTask). They are mapped back to source names through the
                    // EnName query, because the server is sent the source names.
                    if (!isCN) {
                        // Year is not translated; only area and language are looked up.
                        Query<SrcName2Oth> query = tDBMgr.getQueryForSrcName2OthForEnName("");
                        if (!isAreaAll) {
                            query.setParameter(0, area);
                            SrcName2Oth tSrcName2Oth = query.unique();
                            if (null != tSrcName2Oth) {
                                area = tSrcName2Oth.getSrcName();
                            }
                        }

                        if (!isLangAll) {
                            query.setParameter(0, lang);
                            SrcName2Oth tSrcName2Oth = query.unique();
                            if (null != tSrcName2Oth) {
                                lang = tSrcName2Oth.getSrcName();
                            }
                        }
                    }
                    // A value equal to the "all" label is sent as an empty string, which leaves
                    // that filter unset.
                    params.setArea(isAreaAll ? "" : area);
                    params.setLanguage(isLangAll ? "" : lang);
                    params.setYear(isOAll ? "" : other);
                } else {
                    // An ordinary kind queries by its own id as the category, newest first by
                    // ctime.
                    params.setCategory(nKid);
                    params.addOrderBy(new OrderbyItem("ctime", "desc"));
                }
                // Page size is 80 for kind -1 and 100 otherwise. ScanMoviesForServerTask uses the
                // same sizes, so both compute the same page boundaries.
                params.setPage(1);
                params.setNumber(nKid == -1 ? 80 : 100);
                int tCount = 0;
                String rVal = "";
                do {
                    rVal = actCls.getOthMethodVal("1-1-13", regCls);
                    if (!TextUtils.isEmpty(rVal)) {
                        break;
                    }
                } while (tCount++ < 3);

                // The movie tables are emptied only after the reply has arrived, just before
                // parsing. The previous kind's movies stay readable during the request.
                tDBMgr.clearVodMovieDatas();
                tDBMgr.clearVodMovieCache();
                VODMovieParser movieParser = new VODMovieParser();
                // The true flag is passed only from this first-page load; ScanMoviesForServerTask
                // passes false for later pages.
                movieParser.parse(context, rVal, tVodKind, true);
                movieParser.release();
                // Hands over with isUP false and isServer false, so ScanMoviesTask steps forward
                // one page and may still fall back to a server fetch if that page is empty.
                hostCls.scanMovies(vodKind, context, false, false, handler, inputType, exKindName);
                MLog.d(TAG, String.format("InitCkindMoviesTask cost %d ms", (System.currentTimeMillis() - curMs)));
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    public Future<?> scanMoviesForServerTask;
    public ScanMoviesForServerTask scanMoviesForServerTaskObj;

    /**
     * Starts a server fetch of the next or previous page for a kind, replacing any such fetch in
     * progress.
     */
    public void scanMoviesForServer(VODKind kind, Context c, boolean isUP, Handler h, int inputType, String kindName) {
        stopScanMoviesForServer();
        scanMoviesForServerTaskObj = new ScanMoviesForServerTask(this, kind, c, isUP, h, inputType, kindName);
        scanMoviesForServerTask = ExActer.Ins().submitTask(scanMoviesForServerTaskObj);
    }

    public void stopScanMoviesForServer() {
        if (null != scanMoviesForServerTask) {
            scanMoviesForServerTask.cancel(true);
            scanMoviesForServerTask = null;
        }
        if (null != scanMoviesForServerTaskObj) {
            scanMoviesForServerTaskObj.release();
            scanMoviesForServerTaskObj = null;
        }
    }

    /**
     * Fetches the next (isUP false) or previous (isUP true) server page of a kind's movies,
     * repeating while the parser asks for a reload. It saves the kind's paging state and then
     * calls scanMovies again with isServer true.
     */
    public static class ScanMoviesForServerTask implements Runnable {
        public VodHelper hostCls;
        public VODKind vodKind;
        public boolean isUP;
        public Handler handler;
        public int inputType = 0;
        public String exKindName;
        public Context context;

        public ScanMoviesForServerTask(VodHelper hostCls, VODKind vodKind, Context context, boolean isUP, Handler handler, int inputType,
                                String exKindName) {
            this.hostCls = hostCls;
            this.vodKind = vodKind;
            this.isUP = isUP;
            this.inputType = inputType;
            this.handler = handler;
            this.exKindName = exKindName;
            this.context = context;
        }

        public void release() {
            this.handler = null;
            this.vodKind = null;
            this.hostCls = null;
            this.context = null;
        }

        @Override
        public void run() {
            try {
                long curMs = System.currentTimeMillis();
                DBMgr tDBMgr = DBMgr.Ins();
                // An exception anywhere below, such as a null stored kind or a bad filter name, is
                // caught and ends the task without a message.
                int nKid = vodKind.getKid();
                boolean isCN = EXUtils.isCN(context);
                boolean needReboot = false;
                VODMovieParser movieParser = new VODMovieParser();
                ActCls actCls = ExActer.Ins();
                // the retry counter is shared by all page requests
                int tCount = 0;
                VODKind tVodKind;
                // Each pass re-reads the kind from the database, so it picks up the paging fields
                // the parser stored on the previous pass.
                do {
                    tVodKind = tDBMgr.queryVodKind(nKid);
                    int nPage = tVodKind.getCachePageIndex();
                    tVodKind.getCachePageMod();
                    // A negative cache index counts as 0. Example: a cached index of 0 moving
                    // forward requests page 1, and a cached index of 3 moving back requests page
                    // 2.
                    nPage = nPage > 0 ? nPage : 0;
                    nPage += isUP ? -1 : 1;
                    // A reload asked by the parser fetches the last page, where it moved the kind.
                    if (needReboot && nPage > tVodKind.getCachePageTotalNum()) {
                        nPage = tVodKind.getCachePageTotalNum();
                    }
                    // Pages beyond the cached total are not requested.
                    if (nPage <= tVodKind.getCachePageTotalNum()) {
                        // These sizes must stay the same as the ones InitCkindMoviesTask uses for
                        // page 1, or pages would overlap or skip movies.
                        int nPageMod = nKid == -1 ? 80 : 100;
                        REGCls regCls = actCls.genCommonREGClsForMethod("1-1-13");
                        Params params = regCls.getParams();
                        params.setGet("list");
                        if (nKid == -1) {
                            // The hot-search test here reads the stored kind's name, while the
                            // letter or title sent comes from the caller's kind.
                            if (!tVodKind.getName().equals(context.getString(R.string.hot_search))) {
                                switch (inputType) {
                                    case 0:
                                    case 1: {
                                        params.setLetter(vodKind.getName());
                                        break;
                                    }
                                    case 2: {
                                        params.setTitle(vodKind.getName());
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (vodKind.getPid() == -4) {
                                String tName = context.getString(R.string.all);
                                params.setCategory(Integer.valueOf(exKindName));
                                String[] reg = vodKind.getName().split("[|]");
                                String area = reg[1];
                                String lang = reg[2];
                                String other = reg[3];
                                boolean isAreaAll = area.equals(tName);
                                boolean isLangAll = lang.equals(tName);
                                boolean isOAll = other.equals(tName);
                                if (!isCN) {
                                    Query<SrcName2Oth> query = tDBMgr.getQueryForSrcName2OthForEnName("");
                                    if (!isAreaAll) {
                                        query.setParameter(0, area);
                                        SrcName2Oth tSrcName2Oth = query.unique();
                                        if (null != tSrcName2Oth) {
                                            area = tSrcName2Oth.getSrcName();
                                        }
                                    }

                                    if (!isLangAll) {
                                        query.setParameter(0, lang);
                                        SrcName2Oth tSrcName2Oth = query.unique();
                                        if (null != tSrcName2Oth) {
                                            lang = tSrcName2Oth.getSrcName();
                                        }
                                    }
                                }
                                params.setArea(isAreaAll ? "" : area);
                                params.setLanguage(isLangAll ? "" : lang);
                                params.setYear(isOAll ? "" : other);
                            } else {
                                params.setCategory(tVodKind.getKid());
                                params.addOrderBy(new OrderbyItem("ctime", "desc"));
                            }
                        }
                        // The server page number is the cache page index, which counts server
                        // pages and is separate from the UI page index.
                        params.setPage(nPage);
                        params.setNumber(nPageMod);
                        String rVal = "";
                        do {
                            rVal = actCls.getOthMethodVal("1-1-13", regCls);
                            if (!TextUtils.isEmpty(rVal)) {
                                break;
                            }
                        } while (tCount++ < 3);
                        // false marks a follow-up page. The parser adds these movies to the kind
                        // and sets the reload flag read below.
                        movieParser.parse(context, rVal, tVodKind, false);
                        movieParser.getVodMovies();
                        // Set on the in-memory kind; it is written back by updateVodKind after the
                        // loop.
                        tVodKind.setCachePageIndex(nPage);
                    }
                    // The flag comes from the last parse. When it is set, the loop re-reads the
                    // kind and requests again.
                    needReboot = movieParser.isNeedReboot();
                } while (needReboot);

                movieParser.release();
                // Fresh read taken before the update below, used to see whether the UI page index
                // moved while this task was fetching.
                VODKind oVodKind = tDBMgr.queryVodKind(nKid);
                MLog.d(TAG, String.format("uiPageIndex=%d new uiPageIndex=%d", tVodKind.getUiPageIndex(), oVodKind.getUiPageIndex()));
                // Stores the kind read at the start of the last pass, including the cache page
                // index set above.
                tDBMgr.updateVodKind(tVodKind);
                // The next scan runs only when the UI page index is unchanged. If another scan
                // moved it during the fetch, no stale page is pushed.
                if (oVodKind.getUiPageIndex() == tVodKind.getUiPageIndex()) {
                    // isServer true makes ScanMoviesTask send whatever the page now holds, even if
                    // it is empty. It does not call back here, so the two tasks cannot loop.
                    hostCls.scanMovies(vodKind, context, isUP, true, handler, inputType, exKindName);
                }
                MLog.d(TAG, String.format("ScanMoviesForServerTask cost %d ms", (System.currentTimeMillis() - curMs)));
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    public Future<?> scanMoviesTask;
    public ScanMoviesTask scanMoviesTaskObj;

    /**
     * Starts showing the next or previous UI page of a kind, replacing any page scan in progress.
     */
    public void scanMovies(VODKind kind, Context c, boolean isUP, boolean isServer, Handler h, int inputType, String kindName) {
        stopScanMovies();
        scanMoviesTaskObj = new ScanMoviesTask(this, kind, c, isUP, isServer, h, inputType, kindName);
        scanMoviesTask = ExActer.Ins().submitTask(scanMoviesTaskObj);
    }

    public void stopScanMovies() {
        if (null != scanMoviesTask) {
            scanMoviesTask.cancel(true);
            scanMoviesTask = null;
        }
        if (null != scanMoviesTaskObj) {
            scanMoviesTaskObj.release();
            scanMoviesTaskObj = null;
        }
    }

    /**
     * Moves a kind's UI page index by one and sends that page's stored movies with page and kind
     * text as code 3. It sends a first-page or last-page tip as code 6 instead at the ends, or
     * falls back to a server fetch when the page is not stored yet.
     */
    public static class ScanMoviesTask implements Runnable {
        public VodHelper hostCls;
        public VODKind vodKind;
        public boolean isUP;
        public Handler handler;
        public Class cls;
        public boolean isServer;
        public int inputType = 0;
        public String exKindName;
        public Context context;

        public ScanMoviesTask(VodHelper hostCls, VODKind vodKind, Context context, boolean isUP, boolean isServer, Handler handler, int inputType,
                       String exKindName) {
            this.hostCls = hostCls;
            this.cls = cls;
            this.vodKind = vodKind;
            this.isUP = isUP;
            this.isServer = isServer;
            this.handler = handler;
            this.inputType = inputType;
            this.exKindName = exKindName;
            this.context = context;
        }

        public void release() {
            this.handler = null;
            this.cls = null;
            this.vodKind = null;
            this.hostCls = null;
            this.context = null;
        }

        @Override
        public void run() {
            // Skipped when the task was released before it ran.
            if (null == hostCls) {
                return;
            }
            try {
                Resources resources = context.getResources();
                // Drops any code-6 tip still pending from an earlier boundary check (those are
                // posted with a 200 ms delay) before deciding what to show.
                Utils.removeMsg(handler, 6);
                DBMgr tDBMgr = DBMgr.Ins();
                long curMs = System.currentTimeMillis();
                int nKid = vodKind.getKid();
                VODKind tVodKind = tDBMgr.queryVodKind(nKid);
                // Boundary checks run only when the kind has movies. With a total of 0 the index
                // still moves, the lookup finds nothing and a server fetch is tried.
                int nTotal = tVodKind.getTotalMovieNum();
                int uiPageIndex = tVodKind.getUiPageIndex();
                if (nTotal > 0) {
                    // At UI page 0, moving back sends the first-page tip at the top right and
                    // leaves the stored index unchanged.
                    if (uiPageIndex == 0 && isUP) {
                        MLog.e(TAG, "first page, needn't load data again");
                        Bundle mBundle = new Bundle();
                        mBundle.putString(context.getString(R.string.info_key), context.getString(R.string.first_page_tips));
                        int xOffset = (int) resources.getDimension(R.dimen.vod_main_movie_first_page_tips_xoffset);
                        int yOffset = (int) resources.getDimension(R.dimen.vod_main_movie_first_page_tips_yoffset);
                        int textSize = (int) resources.getDimension(R.dimen.vod_main_movie_page_tips_textsize);

                        int[] toastParams = {Gravity.TOP | Gravity.RIGHT, xOffset, yOffset, textSize};
                        mBundle.putIntArray(context.getString(R.string.toast_params_key), toastParams);
                        Utils.sendMsg(handler, mBundle, 6, 200L);
                        return;
                    } else if (uiPageIndex + 1 == tVodKind.getUiPageTotalNum() && !isUP) {
                        MLog.e(TAG, "last page, needn't load data again");
                        Bundle mBundle = new Bundle();
                        mBundle.putString(context.getString(R.string.info_key), context.getString(R.string.last_page_tips));
                        int xOffset = (int) resources.getDimension(R.dimen.vod_main_movie_last_page_tips_xoffset);
                        int yOffset = (int) resources.getDimension(R.dimen.vod_main_movie_last_page_tips_yoffset);
                        int textSize = (int) resources.getDimension(R.dimen.vod_main_movie_page_tips_textsize);

                        int[] toastParams = {Gravity.BOTTOM | Gravity.RIGHT, xOffset, yOffset, textSize};
                        mBundle.putIntArray(context.getString(R.string.toast_params_key), toastParams);
                        Utils.sendMsg(handler, mBundle, 6, 200L);
                        return;
                    }
                }

                // The new index is tried first and saved only when the page is sent. A fallback to
                // the server leaves the stored index unchanged, so the rescan afterwards steps
                // from the same place.
                uiPageIndex += isUP ? -1 : 1;
                MLog.d(TAG, String.format("uiPageIndex=%d", uiPageIndex));
                // The cast assumes DBMgr returns an ArrayList; the null check below covers a null
                // result.
                ArrayList<VODMovie> lst = (ArrayList<VODMovie>) tDBMgr.queryVodMoviesForKind(nKid, uiPageIndex);
                int count = null == lst ? 0 : lst.size();
                // An empty page triggers a server fetch only when this scan did not itself come
                // from one; see ScanMoviesForServerTask.
                if (count == 0 && !isServer) {
                    hostCls.scanMoviesForServer(vodKind, context, isUP, handler, inputType, exKindName);
                } else {
                    // The new index is written to the caller's kind and to the stored row, so the
                    // next scan starts from it.
                    vodKind.setUiPageIndex(uiPageIndex);
                    tVodKind.setUiPageIndex(uiPageIndex);
                    tDBMgr.updateVodKind(tVodKind);
                    nTotal = tVodKind.getTotalMovieNum();
                    // Parent kind, used below only for an ordinary kind's text; it is looked up
                    // for every branch.
                    VODKind psVodKind = tDBMgr.queryVodKind(tVodKind.getPid());
                    String kindInfo = "";
                    String pageInfo = "";
                    // Kind -1 is labelled with the hot-search format or the search format. The
                    // search format uses exKindName when it is non-empty and the kind name
                    // otherwise.
                    if (nKid == -1) {
                        if (vodKind.getName().equals(context.getString(R.string.hot_search))) {
                            kindInfo = context.getString(R.string.hot_search_fmt, nTotal);
                        } else {
                            String tName = TextUtils.isEmpty(exKindName) ? vodKind.getName() : exKindName;
                            kindInfo = context.getString(R.string.search_kind_fmt, tName, nTotal);
                        }
                        // Pages are shown 1-based. Example: index 2 of 5 passes 3 and 5, and an
                        // empty kind passes 0 as the current page.
                        pageInfo = context.getString(R.string.main_page_fmt, nTotal > 0 ? tVodKind.getUiPageIndex() + 1 : 0, tVodKind.getUiPageTotalNum());
                    } else if (nKid == -4) {
                        String tName = context.getString(R.string.all);
                        StringBuilder filterBuilder = new StringBuilder();
                        String[] regs = vodKind.getName().split("[|]");
                        for (String reg : regs) {
                            if (!reg.equals(tName)) {
                                filterBuilder.append(reg).append("|");
                            }
                        }
                        if (filterBuilder.length() == 0) {
                            filterBuilder.append(context.getString(R.string.all));
                        } else {
                            // Strips the trailing separator left by the loop. A builder whose only
                            // '|' is at position 0 is left as it is.
                            int lastPos = filterBuilder.lastIndexOf("|");
                            if (lastPos > 0) {
                                filterBuilder.deleteCharAt(lastPos);
                            }
                        }
                        kindInfo = context.getString(R.string.filter_kind_fmt, filterBuilder, nTotal);
                        pageInfo = context.getString(R.string.main_page_fmt, nTotal > 0 ? tVodKind.getUiPageIndex() + 1 : 0, tVodKind.getUiPageTotalNum());
                    } else {
                        // An ordinary kind is labelled with its parent's name, its own name and
                        // the total.
                        kindInfo = context.getString(R.string.main_kind_fmt, psVodKind.getName(), tVodKind.getName(), nTotal);
                        pageInfo = context.getString(R.string.main_page_fmt, nTotal > 0 ? tVodKind.getUiPageIndex() + 1 : 0, tVodKind.getUiPageTotalNum());
                    }
                    // Code 3 carries the movie list, the page text and the kind text, each under
                    // its resource key.
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(context.getString(R.string.load_datas), lst);
                    bundle.putString(context.getString(R.string.page_info_key), pageInfo);
                    bundle.putString(context.getString(R.string.kind_info_key), kindInfo);
                    Utils.sendMsg(handler, bundle, 3);
                }
                MLog.d(TAG, String.format("ScanMoviesTask cost %d ms", (System.currentTimeMillis() - curMs)));
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    public Future<?> scanMovieDetailsTask;
    public ScanMovieDetailsTask scanMovieDetailsTaskObj;

    /**
     * Starts loading the details of one movie, replacing any detail load in progress.
     */
    public void scanMovieDetails(Context c, VODMovie movie, Handler h) {
        stopScanMovieDetails();
        scanMovieDetailsTaskObj = new ScanMovieDetailsTask(this, c, movie, h);
        scanMovieDetailsTask = ExActer.Ins().submitTask(scanMovieDetailsTaskObj);
    }

    public void stopScanMovieDetails() {
        if (null != scanMovieDetailsTaskObj) {
            scanMovieDetailsTaskObj.release();
            scanMovieDetailsTaskObj = null;
        }
        if (null != scanMovieDetailsTask) {
            scanMovieDetailsTask.cancel(true);
            scanMovieDetailsTask = null;
        }
    }

    /**
     * Fetches one movie's details from the server into freshly cleared detail and URL tables. It
     * copies the favourite, history and play-position state from the other database onto the
     * caller's movie object, then sends code 7.
     */
    public static class ScanMovieDetailsTask implements Runnable {
        public VodHelper hostCls;
        public Handler handler;
        public VODMovie vodMovie;
        public Context context;

        public ScanMovieDetailsTask(VodHelper hostCls, Context context, VODMovie vodMovie, Handler handler) {
            this.hostCls = hostCls;
            this.vodMovie = vodMovie;
            this.handler = handler;
            this.context = context;
        }

        public void release() {
            this.hostCls = null;
            this.vodMovie = null;
            this.handler = null;
            this.context = null;
        }

        @Override
        public void run() {
            try {
                long curMs = System.currentTimeMillis();
                DBMgr dbMgr = DBMgr.Ins();
                // Clearing first leaves only this movie's details and URLs stored once the parser
                // runs.
                dbMgr.clearVodMovieDetailDatas();
                dbMgr.clearVodMovieDetailCache();
                dbMgr.clearVodMovieUrlsDatas();
                dbMgr.clearVodMovieUrlsCache();
                ActCls actCls = ExActer.Ins();
                REGCls regCls = actCls.genCommonREGClsForMethod("1-1-13");
                Params params = regCls.getParams();
                params.setGet("detail");
                // The server is asked for "detail" with the movie's mid as the id.
                params.setId(String.valueOf(vodMovie.getMid()));
                int tCount = 0;
                String rVal = "";
                do {
                    rVal = actCls.getOthMethodVal("1-1-13", regCls);
                    if (!TextUtils.isEmpty(rVal)) {
                        break;
                    }
                } while (tCount++ < 3);
                VODDetailParser detailParser = new VODDetailParser();
                // The parser gets the movie as well as the reply.
                detailParser.parse(context, vodMovie, rVal);
                detailParser.release();
                // A matching row in the other database supplies the user state. Without one, the
                // movie keeps the values it already had.
                VODMovie fVODMovie = dbMgr.queryVodMovieForOthDB(vodMovie);
                if (null != fVODMovie) {
                    vodMovie.setIsFav(fVODMovie.getIsFav());
                    vodMovie.setIsHistory(fVODMovie.getIsHistory());
                    vodMovie.setPlayPos(fVODMovie.getPlayPos());
                }
                // Code 7 carries no data. The receiver works with the movie object it passed in,
                // which this task has updated.
                Utils.sendMsg(handler, 7);
                MLog.d(TAG, String.format("ScanMovieDetailsTask cost %d ms", (System.currentTimeMillis() - curMs)));
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    public Future<?> scanVodMoviePlayUrlTask;
    public ScanVodMoviePlayUrlTask scanVodMoviePlayUrlTaskObj;

    /**
     * Starts preparing the play URL for a movie, replacing any preparation in progress.
     */
    public void scanVodMoviePlayUrl(Context c, VODMovie movie, VODMovieDetail detail, Handler h) {
        stopScanVodMoviePlayUrl();
        scanVodMoviePlayUrlTaskObj = new ScanVodMoviePlayUrlTask(this, c, movie, detail, h);
        scanVodMoviePlayUrlTask = ExActer.Ins().submitTask(scanVodMoviePlayUrlTaskObj);
    }

    public void stopScanVodMoviePlayUrl() {
        if (null != scanVodMoviePlayUrlTask) {
            scanVodMoviePlayUrlTask.cancel(true);
            scanVodMoviePlayUrlTask = null;
        }
        if (null != scanVodMoviePlayUrlTaskObj) {
            scanVodMoviePlayUrlTaskObj.release();
            scanVodMoviePlayUrlTaskObj = null;
        }
    }

    /**
     * Picks the movie's URL, decides the resume progress from the stored play record, and sends
     * the URL with code 8. It then records the movie in history and stores the played URL.
     */
    public static class ScanVodMoviePlayUrlTask implements Runnable {
        public VodHelper hostCls;
        public VODMovie vodMovie;
        public Handler handler;
        public VODMovieDetail vodMovieDetail;
        public Context context;

        public ScanVodMoviePlayUrlTask(VodHelper hostCls, Context context, VODMovie vodMovie, VODMovieDetail vodMovieDetail, Handler handler) {
            this.hostCls = hostCls;
            this.vodMovie = vodMovie;
            this.handler = handler;
            this.vodMovieDetail = vodMovieDetail;
            this.context = context;
        }

        public void release() {
            this.vodMovieDetail = null;
            this.handler = null;
            this.vodMovie = null;
            this.context = null;
            this.hostCls = null;
        }

        @Override
        public void run() {
            try {
                DBMgr dbMgr = DBMgr.Ins();
                // A negative play position becomes 0 when the detail lists at least one URL, so
                // playback starts at the first entry.
                int pos = vodMovie.getPlayPos();
                if (pos < 0 && vodMovieDetail.getPlayUrlNum() > 0) {
                    pos = 0;
                    vodMovie.setPlayPos(pos);
                }
                VODMovieUrl movieUrl = dbMgr.queryVodMovieUrl(vodMovie);
                int recordProgress = 0;
                // Looks up the stored played record for this URL; null means it was never played.
                VODMovieUrl pVODMovieUrl = dbMgr.queryPlayedMovieUrl(movieUrl);
                int playedProgress = null == pVODMovieUrl ? 0 : pVODMovieUrl.getPlayProgress();
                // Progress is resumed only when it lies strictly between 0 and the total. Example:
                // 300 of 1000 resumes at 300, while 1000 of 1000 starts again at 0. The null case
                // short-circuits on the first test because playedProgress is then 0.
                if (playedProgress > 0 && playedProgress < pVODMovieUrl.getPlayTotalProgress()) {
                    recordProgress = playedProgress;
                }
                movieUrl.setPlayProgress(recordProgress);
                // The values differ only when a stored progress was reset to 0. The reset is saved
                // before the URL is sent.
                if (recordProgress != playedProgress) {
                    DBMgr.Ins().insertPlayedMovieUrl(movieUrl);
                }
                Bundle mBundle = new Bundle();
                // The receiver gets the same URL object, already carrying the chosen progress.
                mBundle.putParcelable(context.getString(R.string.load_datas), movieUrl);
                Utils.sendMsg(handler, mBundle, 8);

                // These writes come after the message, so the receiver does not wait for them.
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

    public Future<?> scanFavMovieTask;
    public ScanFavMovieTask scanFavMovieTaskObj;

    /**
     * Starts showing a page of the favourite or history list, replacing any such scan in progress.
     */
    public void scanFavMovie(Context c, Handler h, VODKind kind, boolean isUP, boolean resumeState) {
        stopScanFavMovie();
        scanFavMovieTaskObj = new ScanFavMovieTask(this, c, kind, h, isUP, resumeState);
        scanFavMovieTask = ExActer.Ins().submitTask(scanFavMovieTaskObj);
    }

    public void stopScanFavMovie() {
        if (null != scanFavMovieTaskObj) {
            scanFavMovieTaskObj.release();
            scanFavMovieTaskObj = null;
        }
        if (null != scanFavMovieTask) {
            scanFavMovieTask.cancel(true);
            scanFavMovieTask = null;
        }
    }

    /**
     * Pages the favourite list or the history list in steps of 10 from the database. The list is
     * chosen by the kind's name. It sends the page as code 3, or a first-page or last-page tip as
     * code 6 when stepping past either end.
     */
    public static class ScanFavMovieTask implements Runnable {
        public VodHelper hostCls;
        public Handler handler;
        public VODKind vodKind;
        public boolean isUP;
        public boolean resumeState;
        public Context context;

        public ScanFavMovieTask(VodHelper hostCls, Context context, VODKind vodKind, Handler handler, boolean isUP, boolean resumeState) {
            this.hostCls = hostCls;
            this.handler = handler;
            this.vodKind = vodKind;
            this.isUP = isUP;
            this.resumeState = resumeState;
            this.context = context;
        }

        public void release() {
            this.vodKind = null;
            this.hostCls = null;
            this.handler = null;
            this.context = null;
        }

        @Override
        public void run() {
            if (null == hostCls) {
                return;
            }
            try {
                Resources resources = context.getResources();
                DBMgr dbMgr = DBMgr.Ins();
                // The kind is treated as the favourite list only when its name equals the fav_jl
                // string; any other name pages the history list.
                boolean isFav = vodKind.getName().equals(context.getString(R.string.fav_jl));
                int nTotal = isFav ? dbMgr.queryFavMovieNum() : dbMgr.queryHistoryMovieNum();
                // Ceiling division by the page size of 10: 23 movies give 2 full pages plus 1, so
                // 3 pages, and 20 give exactly 2.
                int total = nTotal / 10;
                total += nTotal % 10 != 0 ? 1 : 0;
                // Counts are refreshed only on the caller's kind object; no database write
                // follows.
                if (vodKind.getTotalMovieNum() != nTotal) {
                    vodKind.setTotalMovieNum(nTotal);
                    vodKind.setUiPageTotalNum(total);
                }
                int uiPageIndex = vodKind.getUiPageIndex();
                if (nTotal > 0) {
                    // resumeState keeps the current index (only clamped below) and is used to
                    // redraw after an edit; otherwise the index steps by one.
                    if (!resumeState) {
                        uiPageIndex += isUP ? -1 : 1;
                        // Example: index 0 moving back gives -1, so the tip is sent and the stored
                        // index is left unchanged.
                        if (uiPageIndex < 0 && isUP) {
                            MLog.e(TAG, "first page, needn't load data again");
                            Bundle mBundle = new Bundle();
                            mBundle.putString(context.getString(R.string.info_key), context.getString(R.string.first_page_tips));
                            int xOffset = (int) resources.getDimension(R.dimen.vod_main_movie_first_page_tips_xoffset);
                            int yOffset = (int) resources.getDimension(R.dimen.vod_main_movie_first_page_tips_yoffset);
                            int textSize = (int) resources.getDimension(R.dimen.vod_main_movie_page_tips_textsize);

                            int[] toastParams = {Gravity.TOP | Gravity.RIGHT, xOffset, yOffset, textSize};
                            mBundle.putIntArray(context.getString(R.string.toast_params_key), toastParams);
                            Utils.sendMsg(handler, mBundle, 6, 200L);
                            return;
                        } else if (uiPageIndex >= total && !isUP) {
                            MLog.e(TAG, "last page, needn't load data again");
                            Bundle mBundle = new Bundle();
                            mBundle.putString(context.getString(R.string.info_key), context.getString(R.string.last_page_tips));
                            int xOffset = (int) resources.getDimension(R.dimen.vod_main_movie_last_page_tips_xoffset);
                            int yOffset = (int) resources.getDimension(R.dimen.vod_main_movie_last_page_tips_yoffset);
                            int textSize = (int) resources.getDimension(R.dimen.vod_main_movie_page_tips_textsize);

                            int[] toastParams = {Gravity.BOTTOM | Gravity.RIGHT, xOffset, yOffset, textSize};
                            mBundle.putIntArray(context.getString(R.string.toast_params_key), toastParams);
                            Utils.sendMsg(handler, mBundle, 6, 200L);
                            return;
                        }
                    }
                    // Clamps the index into 0 to total-1. Example: index 5 with 3 pages becomes 2,
                    // and -1 becomes 0.
                    uiPageIndex = uiPageIndex >= 0 ? uiPageIndex >= total ? total - 1 : uiPageIndex : 0;
                } else {
                    // An empty list always shows page index 0.
                    uiPageIndex = 0;
                }
                vodKind.setUiPageIndex(uiPageIndex);
                // The cast assumes an ArrayList; a null result is replaced by an empty list before
                // sending.
                ArrayList<VODMovie> lst = (ArrayList<VODMovie>) (isFav ? DBMgr.Ins().queryFavVodMovies(uiPageIndex) : dbMgr.queryHistoryVodMovies(uiPageIndex));
                Bundle mBundle = new Bundle();
                mBundle.putParcelableArrayList(context.getString(R.string.load_datas), null == lst ? new ArrayList<>() : lst);
                mBundle.putString(context.getString(R.string.kind_info_key), context.getString(R.string.fav_history_kind_fmt, vodKind.getName(), nTotal));
                // With no pages the current page is shown as 0; otherwise the 1-based index is
                // shown with the page count.
                mBundle.putString(context.getString(R.string.page_info_key), context.getString(R.string.main_page_fmt, total == 0 ? 0 : vodKind.getUiPageIndex() + 1, total));
                Utils.sendMsg(handler, mBundle, 3);
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Runs a one-off add, remove or clear of favourites or history. Nothing keeps its Future, so
     * no stop method reaches it.
     */
    public void handleFavHistoryDatasTask(Context c, VODKind kind, VODMovie movie, boolean insertOrDel, boolean isFav, Handler h) {
        ExActer.Ins().submitTask(new HandleFavHistoryDatasTask(this, c, kind, movie, insertOrDel, isFav, h));
    }

    /**
     * Applies one favourite or history change and, when a handler is given, redraws the list in
     * place.
     */
    public static class HandleFavHistoryDatasTask implements Runnable {
        public VodHelper hostCls;
        public Handler handler;
        public VODKind vodKind;
        public VODMovie vodMovie;
        public boolean insertOrDel;
        public boolean isFav;
        public Context context;

        public HandleFavHistoryDatasTask(VodHelper hostCls, Context context, VODKind vodKind, VODMovie vodMovie, boolean insertOrDel, boolean isFav, Handler handler) {
            this.hostCls = hostCls;
            this.vodKind = vodKind;
            this.handler = handler;
            this.insertOrDel = insertOrDel;
            this.vodMovie = vodMovie;
            this.isFav = isFav;
            this.context = context;
        }

        public void release() {
            this.handler = null;
            this.hostCls = null;
            this.vodKind = null;
            this.vodMovie = null;
            this.context = null;
        }

        @Override
        public void run() {
            try {
                DBMgr dbMgr = DBMgr.Ins();
                // The local flag starts from the caller's value, but when a kind is given its name
                // decides, as in ScanFavMovieTask.
                boolean isFav = this.isFav;
                if (null != vodKind) {
                    isFav = vodKind.getName().equals(context.getString(R.string.fav_jl));
                }
                // A null movie empties the whole chosen list; otherwise insertOrDel picks between
                // adding and removing the movie.
                if (null == vodMovie) {
                    if (isFav) {
                        dbMgr.emptyFavMovies();
                    } else {
                        dbMgr.emptyHistoryMovies();
                    }
                } else {
                    if (isFav) {
                        if (this.insertOrDel) {
                            dbMgr.insertFavMovie(vodMovie);
                        } else {
                            dbMgr.delFavMovie(vodMovie);
                        }
                    } else {
                        if (this.insertOrDel) {
                            dbMgr.insertHistoryMovie(vodMovie);
                        } else {
                            dbMgr.delHistoryMovie(vodMovie);
                        }
                    }
                }
                // The redraw uses isUP false and resumeState true, so the page index is kept and
                // only clamped. Example: deleting the only movie on page 2 of 11 favourites leaves
                // 10, one page, and index 1 clamps to 0.
                if (null != handler) {
                    hostCls.scanFavMovie(context, handler, vodKind, false, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    // observer
    public void addVodKindListener(OnVodKindListener listener) {
        // Adds only a non-null listener not already present, and counts it.
        if (null != listener && null != onVodKindListeners) {
            int index = onVodKindListeners.indexOf(listener);
            if (index < 0) {
                onVodKindListeners.add(listener);
                ++onVodKindListenerNum;
            }
        }
    }

    public void addVodMovieListener(OnVodMovieListener listener) {
        if (null != listener && null != onVodKindListeners) {
            int index = onVodMovieListeners.indexOf(listener);
            if (index < 0) {
                onVodMovieListeners.add(listener);
                ++onVodMovieListenerNum;
            }
        }
    }

    /**
     * Removes and uncounts only a listener that is present.
     */
    public void delVodKindListener(OnVodKindListener listener) {
        if (null != listener && null != onVodKindListeners) {
            int index = onVodKindListeners.indexOf(listener);
            if (index >= 0) {
                onVodKindListeners.remove(listener);
                --onVodKindListenerNum;
            }
        }
    }

    public void delVodMovieListener(OnVodMovieListener listener) {
        if (null != listener && null != onVodKindListeners) {
            int index = onVodMovieListeners.indexOf(listener);
            if (index >= 0) {
                onVodMovieListeners.remove(listener);
                --onVodMovieListenerNum;
            }
        }
    }

    /**
     * Empties and drops both observer lists. Running tasks are not stopped here.
     */
    public void release() {
        if (null != onVodMovieListeners) {
            onVodMovieListeners.clear();
            onVodMovieListeners = null;
        }
        if (null != onVodKindListeners) {
            onVodKindListeners.clear();
            onVodKindListeners = null;
        }
    }
}
