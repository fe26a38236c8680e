/*
 * Holds a live channel list grouped by kind and tracks two positions in it: the playing one
 * (kindIndex, curChalIndex) and the selected one (selKindIndex, selChalIndex). scanChalList
 * cancels any earlier scan and submits a task through ExActer's submitTask. That task fetches the
 * list with a header built from UsrInfo, parses it, swaps in new kindVals and kindKeys, copies the
 * parser's counts and indexes, sets isListOk and notifies ExActer's listeners. Readers then reach
 * channels through kind names, and index lookups return something only after kindTotalNum has been
 * set above zero.
 */
package com.selvarel.helpers;

import android.text.TextUtils;

import com.datas.live.Chal;
import com.datas.live.Kind;
import com.selvarel.ExActer;
import com.selvarel.parsers.ChalListParser;
import com.rendara.cls.ActCls;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.CYUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.renbevia.R;
import com.utils.AppMain;
import com.utils.EXVAL;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Description : CR直播控制类
 * PackageName : com.selvarel.helpers
 */

public class CRLiveHelper {
    public static final String TAG = "CRLiveHelper";
    public Future<?> scanChalListTask;
    public ScanChalListTask scanChalListTaskObj;
    /**
     * Channels of each kind, keyed by the name getKindNameForIndex returns. kindKeys holds the
     * kinds in order.
     */
    public ArrayMap<String, ArrayList<Chal>> kindVals;
    public ArrayList<Kind> kindKeys;
    /**
     * Each scan copies these from the parser. The setters let callers move them, and no setter
     * checks its value against the list sizes.
     */
    public int chalTotalNum, curChalIndex, kindTotalNum, curKindChalNum, kindIndex, selChalIndex, selKindChalNum, selKindIndex;
    public AtomicBoolean isListOk = new AtomicBoolean(false);
    /**
     * An atomic reference, so a channel stored on one thread is visible to readers on others.
     */
    public AtomicReference<Chal> curPlayChal = new AtomicReference<>();

    public int getChalTotalNum() {
        return chalTotalNum;
    }

    /**
     * Recounts the current kind's channels on every call, then stores and returns the channel at
     * curChalIndex, or null when out of range. With 5 channels, index 4 gives the last one and
     * index 5 gives null.
     */
    public Chal getCurChal() {
        List<Chal> curKindChals = getKindChals(getCurKindName());
        // kindVals.get returns null for a name that is not in the map, which is counted here as
        // zero channels.
        curKindChalNum = (curKindChals == null) ? 0 : curKindChals.size();

        if (curChalIndex >= 0 && curKindChalNum > 0 && curChalIndex < curKindChalNum) {
            curPlayChal.set(curKindChals.get(curChalIndex));
        } else {
            curPlayChal.set(null);
        }

        return curPlayChal.get();
    }

    public int getCurChalIndex() {
        return curChalIndex;
    }

    public int getCurKindChalNum() {
        return curKindChalNum;
    }

    public String getCurKindName() {
        return getKindNameForIndex(kindIndex);
    }

    public Chal getCurPlayChal() {
        return curPlayChal.get();
    }

    public String getCurPlayChalName() {
        Chal chal = curPlayChal.get();
        return (chal == null || TextUtils.isEmpty(chal.getName())) ? "" : chal.getName();
    }

    public List<Chal> getKindChals(String keyStr) {
        // An empty name or a map not yet loaded gives an empty list, but an unknown name gives
        // null.
        return (!TextUtils.isEmpty(keyStr) && kindVals != null) ? kindVals.get(keyStr) : Collections.<Chal>emptyList();
    }

    public Kind getKindForIndex(int index) {
        // Returns null until a scan has filled kindKeys and set kindTotalNum.
        return (kindKeys != null && kindTotalNum > 0) ? kindKeys.get(index) : null;
    }

    public int getKindIndex() {
        return kindIndex;
    }

    public int getKindKeyIndex(Kind kStr) {
        // -1 for a null kind, before the first scan, or for a kind not in the list.
        return (kStr != null && kindKeys != null) ? kindKeys.indexOf(kStr) : -1;
    }

    public ArrayList<Kind> getKindKeys() {
        return kindKeys;
    }

    public String getKindNameForIndex(int index) {
        // A negative index or an unloaded list gives an empty name, which getKindChals then maps
        // to an empty list.
        Kind kStr = (index >= 0 && kindKeys != null && kindTotalNum > 0) ? kindKeys.get(index) : null;
        return (kStr == null || TextUtils.isEmpty(kStr.getName())) ? "" : kStr.getName();
    }

    public int getKindTotalNum() {
        return kindTotalNum;
    }

    public int getSelChalIndex() {
        return selChalIndex;
    }

    public int getSelKindChalNum() {
        return selKindChalNum;
    }

    public int getSelKindIndex() {
        return selKindIndex;
    }

    public String getSelKindName() {
        return getKindNameForIndex(selKindIndex);
    }

    public boolean isListOk() {
        return isListOk.get();
    }

    /**
     * The scan is stopped before the lists are cleared. Because isListOk and curPlayChal become
     * null, calling isListOk, getCurPlayChal or scanChalList afterwards would throw.
     */
    public void release() {
        stopScanChalList();

        if (kindVals != null) {
            kindVals.clear();
            kindVals = null;
        } else {

        }

        if (kindKeys != null) {
            kindKeys.clear();
            kindKeys = null;
        } else {

        }

        isListOk = null;
        isListOk = null;
        curPlayChal = null;
    }

    /**
     * isListOk is cleared first, so readers see the list as not ready from the moment a rescan
     * starts.
     */
    public void scanChalList(boolean isCR) {
        isListOk.set(false);
        stopScanChalList();
        scanChalListTaskObj = new ScanChalListTask(this, isCR);
        scanChalListTask = ExActer.Ins().submitTask(scanChalListTaskObj);
    }

    public boolean selAndPlayIsSameKind() {
        return (selKindIndex == kindIndex);
    }

    public void setChalTotalNum(int chalTotalNum) {
        this.chalTotalNum = chalTotalNum;
    }

    public void setCurChalIndex(int curChalIndex) {
        this.curChalIndex = curChalIndex;
    }

    public void setCurKindChalNum(int curKindChalNum) {
        this.curKindChalNum = curKindChalNum;
    }

    public void setCurPlayChal(Chal chal) {
        this.curPlayChal.set(chal);
    }

    public void setKindIndex(int kindIndex) {
        this.kindIndex = kindIndex;
    }

    public void setKindTotalNum(int kindTotalNum) {
        this.kindTotalNum = kindTotalNum;
    }

    public void setSelChalIndex(int selChalIndex) {
        this.selChalIndex = selChalIndex;
    }

    public void setSelKindChalNum(int selKindChalNum) {
        this.selKindChalNum = selKindChalNum;
    }

    public void setSelKindIndex(int selKindIndex) {
        this.selKindIndex = selKindIndex;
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

    public static class ScanChalListTask implements Runnable {
        public CRLiveHelper hostCls;
        public boolean isCR;

        public ScanChalListTask(CRLiveHelper hostCls, boolean isCR) {
            this.hostCls = hostCls;
            this.isCR = isCR;
        }

        public void release() {
            hostCls = null;
        }

        @Override
        public void run() {
            // Listeners are registered on the ExActer singleton, not on this helper, so they are
            // taken from there.
            ActCls cls = ExActer.Ins();
            try {
                OKHttpUtils okHttpUtils = OKHttpUtils.getIns();
                String valStr = "";
                UsrInfo uInfo = UsrInfo.Ins();
                CYUtil.genXak(uInfo);
                ArrayMap<String, String> hdMap = new ArrayMap<>();
                // The header value comes from uInfo after CYUtil.genXak has run on it, and the
                // same map is sent on every retry.
                hdMap.put(EXVAL.HEADER_KEYS[2], uInfo.getXak());
                int tryTimes = 0;

                // At most four requests; the loop stops on the first non-empty reply.
                do {
                    tryTimes++;
                    valStr = okHttpUtils.getUrlStr(AppMain.ctx().getString(R.string.cr_live_list_url), hdMap);
                } while (TextUtils.isEmpty(valStr) && tryTimes < 4);

                MLog.d(TAG, String.format("ScanChalListTask valStr = %s", valStr));
                ChalListParser cp = new ChalListParser();
                // The reply is parsed even when all four requests came back empty.
                cp.parse(valStr);
                // The fresh lists are filled before they replace the fields, so a reader never
                // sees them half filled.
                ArrayMap<String, ArrayList<Chal>> kindVals = new ArrayMap<>();
                ArrayList<Kind> kindKeys = new ArrayList<>();
                kindVals.putAll((java.util.Map<String, ArrayList<Chal>>) cp.getKindVals());
                kindKeys.addAll(cp.getKindKeys());
                hostCls.kindVals = kindVals;
                hostCls.kindKeys = kindKeys;

                hostCls.curChalIndex = cp.getCurChalIndex();
                // Selection starts on the playing channel, but selKindIndex and kindIndex are read
                // from separate parser values.
                hostCls.selChalIndex = cp.getCurChalIndex();
                hostCls.selKindIndex = cp.getSelKindIndex();
                hostCls.kindIndex = cp.getKindIndex();
                hostCls.curKindChalNum = cp.getCurKindChalNum();
                hostCls.chalTotalNum = cp.getChalTotalNum();
                // Counted from the copied keys rather than taken from the parser, so index lookups
                // match the list actually stored.
                hostCls.kindTotalNum = hostCls.kindKeys.size();
                // Ready only when both counts are positive. A failed fetch leaves this false, yet
                // listeners are still told the scan ended.
                hostCls.isListOk.set(hostCls.chalTotalNum > 0 && hostCls.kindTotalNum > 0);

                if (hostCls != null) {
                    List<OnActListener> hdList = cls.getActListeners();
                    int listenerNum = cls.getActListenerNum();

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
}
