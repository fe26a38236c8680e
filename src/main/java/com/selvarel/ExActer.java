/*
 * Runs the app's background jobs through one shared instance: an update check, setup of the
 * GarnoNix layer, a channel-list scan, a notice fetch, and picking an HLS stream from a web page.
 * Every starter except ShowNotice first cancels and releases the previous run of the same job. It
 * then builds a Runnable holding the host, a Context or a Handler, passes it to submitTask
 * inherited from ActCls, and keeps the returned Future so a later call can cancel it. Results go
 * back through Handler messages, the host's downloadUpdate, or onGetDataOver on the registered
 * listeners. Each task except ShowNoticeTask drops its references in a finally block when run
 * ends.
 */
package com.selvarel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selvarel.parsers.ChalListParser;
import com.selvarel.parsers.UpdateParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.garnonix.db.GarnoNix;
import com.rendara.cls.ActCls;
import com.rendara.data.UpdateApp;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.renbevia.R;
import com.utils.AppMain;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Description : 提取相关类
 */

public class ExActer extends ActCls {
    public static final String TAG = "ExActer";
    /**
     * Created lazily by Ins and cleared by release, so the next Ins call after a release builds a
     * fresh instance.
     */
    public static ExActer ins;

    /**
     * Each Future is kept with its Runnable in the field that follows it, so a stop method can
     * cancel the Future and release the Runnable together.
     */
    public Future<?> scanChalListTask;
    public ScanChalListTask scanChalListTaskObj;

    public Future<?> checkUpdateTask;
    public CheckUpdateTask checkUpdateTaskObj;

    public Future<?> initAppTask;
    public InitAppTask initAppTaskObj;

    public Future<?> parseYoutubeTask;
    public ParseYoutubeTask parseYoutubeTaskObj;

    /**
     * Double-checked creation: the outer test skips the lock once an instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static ExActer Ins() {
        if (ins == null) {
            synchronized (ExActer.class) {
                if (ins == null) {
                    ins = new ExActer();
                } else {

                }
            }
        } else {

        }
        return ins;
    }

    /**
     * Calling this when nothing is running does nothing, so starters can call it every time.
     */
    private void stopCheckUpdateTask() {
        if (checkUpdateTask != null) {
            checkUpdateTask.cancel(true);
            checkUpdateTask = null;
        } else {

        }

        // Releasing the Runnable matters when cancel comes too late to stop it: a run already in
        // progress then finds its fields null and ends through its own catch block.
        if (checkUpdateTaskObj != null) {
            checkUpdateTaskObj.release();
            checkUpdateTaskObj = null;
        } else {

        }
    }

    private void stopInitApp() {
        if (initAppTask != null) {
            initAppTask.cancel(true);
            initAppTask = null;
        } else {

        }

        if (initAppTaskObj != null) {
            initAppTaskObj.release();
            initAppTaskObj = null;
        } else {

        }
    }

    private void stopScanChalList() {
        if (scanChalListTask != null) {
            scanChalListTask.cancel(true);
            scanChalListTask = null;
        } else {

        }

        if (scanChalListTaskObj != null) {
            scanChalListTaskObj.release();
            scanChalListTaskObj = null;
        } else {

        }
    }

    /**
     * Keeps no Future, so repeated calls can run side by side and none of them can be cancelled
     * from here.
     */
    public void ShowNotice(Context ctx, Handler hd) {
        submitTask(new ShowNoticeTask(this, ctx, hd));
    }

    /**
     * The old Future is cancelled and its Runnable released before the new pair replaces the
     * fields, so the fields only ever refer to the newest check.
     */
    public void checkUpdate(Context ctx) {
        stopCheckUpdateTask();
        checkUpdateTaskObj = new CheckUpdateTask(this, ctx);
        checkUpdateTask = submitTask(checkUpdateTaskObj);
    }

    public void initApp(Context ctx, Handler hd) {
        stopInitApp();
        initAppTaskObj = new InitAppTask(this, ctx, hd);
        initAppTask = submitTask(initAppTaskObj);
    }

    public void parseYoutube(String url, Handler hd) {
        stopparseYoutube();
        parseYoutubeTaskObj = new ParseYoutubeTask(url, hd);
        parseYoutubeTask = submitTask(parseYoutubeTaskObj);
    }

    /**
     * After this, Ins returns a new instance. Only the scan is stopped here; update, init and
     * parse tasks that are still running keep their own references to this object.
     */
    @Override
    public void release(Context ctx) {
        super.release(ctx);
        stopScanChalList();
        ins = null;
    }

    public void scanChalList() {
        stopScanChalList();
        scanChalListTaskObj = new ScanChalListTask(this);
        scanChalListTask = submitTask(scanChalListTaskObj);
    }

    public void stopparseYoutube() {
        if (parseYoutubeTask != null) {
            parseYoutubeTask.cancel(true);
            parseYoutubeTask = null;
        } else {

        }

        if (parseYoutubeTaskObj != null) {
            parseYoutubeTaskObj.release();
            parseYoutubeTaskObj = null;
        } else {

        }
    }

    /**
     * Fetches update data from the update_url string resource and parses it. It then passes an
     * UpdateApp with this app's package name and the parsed APK URL to the host's downloadUpdate.
     */
    public static class CheckUpdateTask implements Runnable {
        public ExActer hostCls;
        public Context context;

        public CheckUpdateTask(ExActer hostCls, Context ctx) {
            this.hostCls = hostCls;
            this.context = ctx;
        }

        public void release() {
            this.context = null;
            this.hostCls = null;
        }

        @Override
        public void run() {
            try {
                String valStr = "";
                String updateUrl = context.getString(R.string.update_url);
                int tryTimes = 0;
                // At most four attempts: a non-empty reply ends the loop at once, otherwise it
                // stops when tryTimes reaches 4. An empty final reply still goes on to the parser.
                do {
                    tryTimes++;
                    valStr = OKHttpUtils.getIns().getUrlStr(updateUrl);
                } while (TextUtils.isEmpty(valStr) && tryTimes < 4);
                MLog.d(TAG, "jsonStr=" + valStr);
                UpdateParser parser = new UpdateParser();
                parser.parse(valStr);
                String url = parser.getSerApkUrl();
                UpdateApp aInfo = new UpdateApp();
                aInfo.setPackageName(AppMain.ctx().getPackageName());
                aInfo.setUrl(url);
                hostCls.downloadUpdate(context, aInfo);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and after any exception, so the task never holds the Context
                // after it finishes.
                release();
            }
        }
    }

    /**
     * Sets up GarnoNix on a worker thread. It sends message 53 only when the init reports done and
     * a Handler was given.
     */
    public static class InitAppTask implements Runnable {
        public ExActer hostCls;
        public Handler handler;
        public Context context;

        public InitAppTask(ExActer hostCls, Context ctx, Handler hd) {
            this.hostCls = hostCls;
            this.handler = hd;
            this.context = ctx;
        }

        public void release() {
            this.context = null;
            this.handler = null;
            this.hostCls = null;
        }

        @Override
        public void run() {
            try {
                GarnoNix.Ins().init(context, true, false);
                if (GarnoNix.Ins().isInited()) {
                    if (handler != null) {
                        handler.sendEmptyMessage(53);
                    } else {

                    }
                } else {

                }
                // If the Future was cancelled with interruption, sleep throws
                // InterruptedException, which the catch block below handles.
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Downloads a page and cuts out the manifest URL that follows the hlsManifestUrl key, then
     * downloads that manifest. It sends one URL to the Handler with code 32: the first variant
     * whose resolution ends in 720, else the last variant listed, else the manifest URL itself.
     */
    public static class ParseYoutubeTask implements Runnable {
        public Handler handler;
        public String url;

        public ParseYoutubeTask(String url, Handler hd) {
            this.url = url;
            this.handler = hd;
        }

        public void release() {
            this.url = null;
            this.handler = null;
        }

        @Override
        public void run() {
            try {
                String playList;
                playList = "";
                // The do-while(false) runs once and lets break leave early when the page cannot be
                // fetched, so nothing is sent in that case.
                do {
                    int retry = 0;

                    // retry++ < 3 compares before it increments, so retry values 0, 1 and 2 allow
                    // a repeat and 3 stops it: at most four page requests.
                    do {
                        playList = OKHttpUtils.getIns().getUrlStr(url);
                    } while (TextUtils.isEmpty(playList) && retry++ < 3);

                    if (TextUtils.isEmpty(playList)) {
                        break;
                    } else {
                        String manifestUrlsStr = playList.substring(playList.indexOf("hlsManifestUrl"), playList.indexOf("m3u8") + 4);
                        manifestUrlsStr = manifestUrlsStr.substring(manifestUrlsStr.indexOf("https")).replaceAll("\\\\", "");
                        MLog.d(TAG, "playListStr = " + manifestUrlsStr);
                        playList = "";

                        // the retry counter of the page request carries over to the manifest request
                        do {
                            playList = OKHttpUtils.getIns().getUrlStr(manifestUrlsStr);
                        } while (TextUtils.isEmpty(playList) && retry++ < 3);

                        // The raw manifest text is written to storage before it is parsed.
                        Utils.saveDataToSD(AppMain.ctx(), "youtube.m3u8", playList);
                        String[] contentStr = playList.split("\n");
                        // Emptied here so that a non-empty value after the loop means a 720
                        // variant was found.
                        playList = "";
                        String resolutionStr = null;
                        boolean isStreamInf = false;

                        int len = contentStr.length;
                        List<String> resolutionList = new ArrayList<>(len);
                        List<String> urlList = new ArrayList<>(len);

                        // A #EXT-X-STREAM-INF line records its RESOLUTION and sets isStreamInf.
                        // The next non-empty line is taken as that variant's URL, and an empty
                        // line resets both.
                        for (int i = 0; i < len; i++) {
                            String line = contentStr[i];

                            if (TextUtils.isEmpty(line)) {
                                resolutionStr = null;
                                isStreamInf = false;
                            } else {
                                int contentLen = line.length();


                                if (line.startsWith("#EXT-X-STREAM-INF")) {
                                    // 11 is the length of RESOLUTION=, so start points at the
                                    // value. For RESOLUTION=1280x720,CODECS=... tempStr begins
                                    // 1280x720, and cutting at the comma leaves 1280x720.
                                    int start = line.indexOf("RESOLUTION=") + 11;

                                    if (start < contentLen) {
                                        String tempStr = line.substring(start);
                                        int rIndex = tempStr.indexOf(",");
                                        // RESOLUTION may be the last attribute without a trailing comma
                                        resolutionStr = (rIndex >= 0 ? tempStr.substring(0, rIndex) : tempStr).trim();
                                    }

                                    // Set even when no resolution was read. The URL branch also
                                    // needs a non-empty resolutionStr, so a variant without one is
                                    // not collected.
                                    isStreamInf = true;
                                } else if (isStreamInf && !TextUtils.isEmpty(resolutionStr)) {
                                    resolutionList.add(resolutionStr);
                                    urlList.add(line.trim());

                                    // Matches WIDTHxHEIGHT values such as 1280x720. The first
                                    // match wins, and break ends the scan with that line as the
                                    // result.
                                    if (resolutionStr.endsWith("720")) {
                                        playList = line;
                                        break;
                                    } else {

                                    }

                                    // Cleared after each collected URL, so the next URL needs its
                                    // own STREAM-INF line.
                                    resolutionStr = null;
                                    isStreamInf = false;
                                }
                            }
                        }

                        MLog.d(TAG, resolutionList.toString());
                        MLog.d(TAG, urlList.toString());

                        if (TextUtils.isEmpty(playList)) {
                            int count = urlList.size();

                            // With no 720 match, the last collected variant is used. With none
                            // collected, the manifest URL itself is sent.
                            if (count > 0) {
                                playList = urlList.get(count - 1);
                            } else {
                                playList = manifestUrlsStr;
                            }
                        } else {

                        }

                        Utils.sendMsg(handler, playList, 32);
                        Thread.sleep(1);
                    }
                } while (false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Asks the host's getOthMethodVal with 1-1-4 up to four times and passes a non-empty reply to
     * ChalListParser. It then calls onGetDataOver on the registered listeners.
     */
    public static class ScanChalListTask implements Runnable {
        public ExActer hostCls;

        public ScanChalListTask(ExActer hostCls) {
            this.hostCls = hostCls;
        }

        public void release() {
            hostCls = null;
        }

        @Override
        public void run() {
            try {
                String valStr = "";
                int tryTimes = 0;
                do {
                    tryTimes++;
                    valStr = hostCls.getOthMethodVal("1-1-4");
                } while (TextUtils.isEmpty(valStr) && tryTimes < 4);
                MLog.d(TAG, String.format("ScanChalListTask valStr = %s", valStr));

                if (!TextUtils.isEmpty(valStr)) {
                    ChalListParser cp = new ChalListParser();
                    cp.parse(valStr);
                    cp.release();
                } else {

                }

                // Listeners are called even when every reply was empty, so onGetDataOver also
                // marks a scan that got no data.
                if (hostCls != null) {
                    List<OnActListener> hdList = hostCls.getActListeners();
                    // The loop bound comes from getActListenerNum, not from the list's size, so
                    // the two counts must agree.
                    int listenerNum = hostCls.getActListenerNum();

                    for (int i = 0; i < listenerNum; i++) {
                        hdList.get(i).onGetDataOver();
                    }
                } else {

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Downloads the notice_url resource with a new OkHttpClient and reads it as a JSON array of
     * objects. It sends the notice field of the last element to the Handler with code 39; an empty
     * array sends an empty string.
     */
    public static class ShowNoticeTask implements Runnable {
        public ExActer exActer;
        public Context context;
        public Handler handler;

        public ShowNoticeTask(ExActer exActer, Context context, Handler handler) {
            this.exActer = exActer;
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(context.getString(R.string.notice_url));
            Request req = builder.build();
            String content = "";
            String neinhalt = "";
            try {
                Call call = client.newCall(req);
                // An IOException is logged and leaves content empty.
                content = call.execute().body().string();
            } catch (IOException e1) {
                e1.printStackTrace();
                content = "";
            }
            JsonParser parser = new JsonParser();  //创建JSON解析器
            JsonArray array = parser.parse(content).getAsJsonArray(); //转成json数组
            // Each pass overwrites neinhalt, so only the last object's notice is kept.
            for (int i = 0; i < array.size(); i++) {    //遍历所有对象
                neinhalt = array.get(i).getAsJsonObject().get("notice").getAsString();
            }
            Message msg = new Message();
            msg.what = 39;
            msg.obj = neinhalt.toString();
            Utils.sendMsg(handler, msg.obj.toString(), 39);
        }
    }
}
