/*
 * Loads playback data: a channel list, a window of seven dates ending today, and per-channel,
 * per-date programme lists fetched on demand. scanChalList will not start a scan while
 * scanChalListIng is set. Its task rebuilds dateArr, fetches and parses the channel list, sets
 * isListOk and notifies every OnActListener. updateEpg submits an UpdateEpg task, which caches
 * programme arrays in epgArr by channel id and then by date, fetches over HTTP only on a cache
 * miss, and hands the result to the registered OnEpgListeners. epgArr is created by the scan, so
 * updateEpg depends on a scan having run first.
 */
package com.selvarel.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.datas.playback.Chal;
import com.datas.playback.ChalDate;
import com.datas.playback.EpgObj;
import com.selvarel.ExActer;
import com.selvarel.parsers.playback.ChalListParser;
import com.selvarel.parsers.playback.EpgParser;
import com.interfaces.playback.OnEpgListener;
import com.rendara.cls.ActCls;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.utils.AppMain;

import androidx.collection.ArrayMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 回看数据获取类
 *
 */
public class PlayBackHelper extends ActCls {
    public static final String TAG = "PlayBackHelper";
    public SparseArray<Chal> chalArr;//频道数组
    public SparseArray<ChalDate> dateArr;//日期数组
    /**
     * Outer key is the channel id; inner key is the date string passed to updateEpg.
     */
    public ArrayMap<String, ArrayMap<String, SparseArray<EpgObj>>> epgArr;//频道-日期-节目的多维数组
    public int chalNum;//频道个数
    public int dateNum;//日期个数
    /**
     * onEpgListenerNum mirrors the list's size; add and delete keep it in step, and UpdateEpg
     * loops up to it.
     */
    public List<OnEpgListener> onEpgListeners = new ArrayList<>();
    public int onEpgListenerNum = 0;
    public AtomicBoolean isListOk = new AtomicBoolean(false);
    /**
     * Set when a scan is submitted and reset in the task's finally block, whether the scan
     * succeeds or fails.
     */
    public AtomicBoolean scanChalListIng = new AtomicBoolean(false);

    public PlayBackHelper() {

    }

    /**
     * Duplicates are ignored through indexOf, so each listener is called once per update.
     */
    public void addOnEpgListener(OnEpgListener listener) {
        if (listener != null) {
            if (this.onEpgListeners.indexOf(listener) < 0) {
                this.onEpgListeners.add(listener);
                this.onEpgListenerNum++;
            }
        }
    }

    public void delOnEpgListener(OnEpgListener listener) {
        if (listener != null) {
            if (this.onEpgListeners.indexOf(listener) >= 0) {
                this.onEpgListeners.remove(listener);
                this.onEpgListenerNum--;
            }
        }
    }

    public SparseArray<Chal> getChalArr() {
        return chalArr;
    }

    public SparseArray<ChalDate> getDateArr() {
        return dateArr;
    }

    public boolean isListOk() {
        return this.isListOk.get();
    }

    /**
     * Nulls the listener list and both flags, so scanChalList, updateEpg and isListOk must not be
     * called afterwards.
     */
    public void release() {
        if (this.onEpgListeners != null) {
            this.onEpgListeners.clear();
            this.onEpgListeners = null;
        }
        if (this.chalArr != null) {
            this.chalArr.clear();
            this.chalArr = null;
        }
        if (this.dateArr != null) {
            this.dateArr.clear();
            this.dateArr = null;
        }
        if (this.epgArr != null) {
            this.epgArr.clear();
            this.epgArr = null;
        }
        this.isListOk = null;
        this.scanChalListIng = null;
    }

    /**
     * isListOk is cleared before submitting, so readers see "not ready" for the whole scan.
     */
    public void scanChalList(Context context) {
        if (!this.scanChalListIng.get()) {
            this.isListOk.set(false);
            this.scanChalListIng.set(true);
            ExActer.Ins().submitTask(new ScanChalListTask(this, context));
        }
    }

    public void updateEpg(String chalId, String date, Context context) {
        MLog.d(TAG, "updateEpg " + chalId + " " + date);
        ExActer.Ins().submitTask(new UpdateEpg(PlayBackHelper.this, chalId, date, context));
    }

    /**
     * Static task that clears the old maps in place before replacing them, so holders of the
     * previous maps see them emptied.
     */
    public static class ScanChalListTask implements Runnable {
        public PlayBackHelper actCls;
        public Context context;

        public ScanChalListTask(PlayBackHelper actCls, Context context) {
            this.actCls = actCls;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                if (actCls.epgArr != null) {
                    actCls.epgArr.clear();
                }
                if (actCls.chalArr != null) {
                    actCls.chalArr.clear();
                }

                actCls.epgArr = new ArrayMap<String, ArrayMap<String, SparseArray<EpgObj>>>();
                // Builds the date list: index 0 is today, and index i is i days earlier, down to
                // index 6.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                Calendar calendar = Calendar.getInstance();
                actCls.dateArr = new SparseArray<ChalDate>();
                ChalDate tempDate = new ChalDate();
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekId runs from 0 to
                // 6.
                tempDate.setWeekId(calendar.get(Calendar.DAY_OF_WEEK) - 1);
                tempDate.setDate(sdf.format(calendar.getTime()));
                actCls.dateArr.put(0, tempDate);
                int i = 1;
                while (i < 7) {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    tempDate = new ChalDate();
                    tempDate.setWeekId(calendar.get(Calendar.DAY_OF_WEEK) - 1);
                    tempDate.setDate(sdf.format(calendar.getTime()));
                    actCls.dateArr.put(i, tempDate);
                    i++;
                }
                // Fixed at 7 to match the loop above.
                actCls.dateNum = 7;
                String chalList = ExActer.Ins().getOthMethodVal("1-1-8");
                ChalListParser parser = new ChalListParser();
                parser.parse(this.context, chalList);
                // The raw list is saved to storage only when it is non-empty.
                if (!TextUtils.isEmpty(chalList)) {
                    Utils.saveDataToSD(AppMain.ctx(), "chalList.txt", chalList);
                }
                if (actCls != null) {
                    actCls.chalArr = parser.getChalArr();
                    actCls.chalNum = parser.getChalNum();
                    // dateNum is always 7 here, so the flag depends only on the parser reporting
                    // at least one channel.
                    actCls.isListOk.set(!(actCls.chalNum <= 0 || actCls.dateNum <= 0));
                    int num = ExActer.Ins().getActListenerNum();
                    List<OnActListener> actListeners = ExActer.Ins().getActListeners();
                    for (i = 0; i < num; i++) {
                        actListeners.get(i).onGetDataOver();
                    }
                }
                parser.release();
            } catch (Exception e) {

            } finally {
                if (actCls != null) {
                    actCls.scanChalListIng.set(false);
                    actCls = null;
                }
            }
        }
    }

    public class UpdateEpg implements Runnable {
        public PlayBackHelper hostCls;
        public String chalId;
        public String date;
        public Context context;

        public UpdateEpg(PlayBackHelper hostCls, String chalId, String date, Context context) {
            this.hostCls = hostCls;
            this.chalId = chalId;
            this.date = date;
            this.context = context;
        }

        @Override
        public void run() {
            if (hostCls == null) {
                return;
            }
            SparseArray<EpgObj> epgs = null;
            if (!TextUtils.isEmpty(chalId) && !TextUtils.isEmpty(date)) {
                int epgsNum = -1;
                // A channel entry is created when it is missing or holds no dates.
                ArrayMap<String, SparseArray<EpgObj>> epgedChal = hostCls.epgArr.get(chalId);
                epgsNum = epgedChal == null ? 0 : epgedChal.size();
                if (epgsNum <= 0) {
                    hostCls.epgArr.put(chalId, new ArrayMap<String, SparseArray<EpgObj>>());
                    epgedChal = hostCls.epgArr.get(chalId);
                }
                epgs = epgedChal.get(date);
                // -1 marks a date not yet cached; a cached empty array has size 0, counts as a hit
                // and is not fetched again.
                epgsNum = epgs == null ? -1 : epgs.size();
                if (epgsNum < 0) {
                    // The URL is built from the current data host, the channel id and the date.
                    String url = String.format("%s/dvr/mt9txb8x/epg/%s/%s.json", HostUtil.Ins().getCurDataHost(), chalId, date);
                    String dataStr = OKHttpUtils.getIns().getJsonUrlStr(url, hostCls.reqInnerHeaders(AppMain.ctx(), false), null);
                    Utils.saveDataToSD(AppMain.ctx(), String.format("%s_list.txt", date), dataStr);

                    EpgParser parser = new EpgParser();
                    parser.parse(context, dataStr);
                    // The parsed array is stored before being handed out, so later calls for the
                    // same channel and date are served from the cache.
                    epgedChal.put(date, parser.getEpgArr());
                    parser.getEpgNum();
                    epgs = parser.getEpgArr();
                }
            }
            // Listeners receive null when chalId or date is empty.
            for (int i = 0; i < hostCls.onEpgListenerNum; i++) {
                hostCls.onEpgListeners.get(i).onUpdateEpg(epgs);
            }
            // Dropping the host makes any further run of this same task return at once.
            hostCls = null;
        }
    }
}
