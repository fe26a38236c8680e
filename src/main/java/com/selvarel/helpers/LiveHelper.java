/*
 * Holds the live channel list grouped by kind, along with the kind and channel indices being
 * watched and being selected, and rebuilds that list on a background task. scanChalList clears
 * isListOk, cancels any running scan and submits a ScanChalListTask. That task fetches the list
 * string, parses it with ChalListParser, swaps new containers into kindKeys and kindVals, copies
 * the parser's indices and counts, and notifies every OnActListener through onGetDataOver. Readers
 * such as getCurChal and getKindChals turn an index into a kind name through kindKeys, then look
 * up that name's channels in kindVals. release nulls isListOk and curPlayChal, so calls that use
 * them must not follow it.
 */
package com.selvarel.helpers;

import android.text.TextUtils;

import com.datas.live.Chal;
import com.datas.live.Kind;
import com.selvarel.ExActer;
import com.selvarel.parsers.ChalListParser;
import com.rendara.cls.ActCls;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.MLog;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 直播信息的类
 *
 */
public class LiveHelper extends CRLiveHelper {
    public static final String TAG = "LiveHelper";

    /**
     * Ordered kinds: a kind's position here is the value kept in kindIndex and selKindIndex, and
     * its name is the key into kindVals.
     */
    public ArrayList<Kind> kindKeys;//列表中的种类标签
    /**
     * Maps a kind name to its channels; a channel's position in its list is what curChalIndex and
     * selChalIndex refer to.
     */
    public ArrayMap<String, ArrayList<Chal>> kindVals;//列表中的频道信息
    /**
     * Set from kindKeys.size() after each scan; while it is zero, getKindForIndex and
     * getKindNameForIndex return nothing.
     */
    public int kindTotalNum;//类别个数
    public int chalTotalNum;//频道总个数
    /**
     * Cleared when a scan starts and set by the worker thread when the scan ends, hence atomic; it
     * is true only when both the channel total and the kind total are positive.
     */
    public AtomicBoolean isListOk = new AtomicBoolean(false);//列表数据是否获取成功
    public int selChalIndex;//选中频道的id
    public int kindIndex;//收看的节目所在的列表Id
    public int selKindIndex;//选中节目的列表id
    public int selKindChalNum;//选中节目所在列表的频道个数
    public int curKindChalNum;//收看节目所在列表的频道个数
    public int curChalIndex;//当前节目的频道id
    /**
     * Future of the running scan, kept so a new scan or release can cancel it.
     */
    public Future<?> scanChalListTask;
    public ScanChalListTask scanChalListTaskObj;
    /**
     * Rewritten by every getCurChal call and by setCurPlayChal; holds null when the watched index
     * is out of range.
     */
    public AtomicReference<Chal> curPlayChal = new AtomicReference<>();//当前播放的频道信息

    public LiveHelper() {

    }

    /**
     * Cancels with interruption, then detaches the task from this helper; the task's own finally
     * block calls release as well, which only nulls its reference again.
     */
    private void stopScanChalList() {
        if (this.scanChalListTask != null) {
            scanChalListTask.cancel(true);
            this.scanChalListTask = null;
        }
        if (this.scanChalListTaskObj != null) {
            this.scanChalListTaskObj.release();
            this.scanChalListTaskObj = null;
        }
    }

    public int getChalTotalNum() {
        return chalTotalNum;
    }

    /**
     * Resolves the watched channel from kindIndex and curChalIndex, refreshing curKindChalNum and
     * curPlayChal as side effects. Example: with kinds [A, B], kindIndex 1 and B holding 5
     * channels, curChalIndex 2 yields B's third channel, while curChalIndex 5 yields null.
     */
    public Chal getCurChal() {
        List<Chal> chalList = this.getKindChals(this.getCurKindName());
        // getKindChals returns null for a name missing from kindVals, so the null case counts as
        // zero channels.
        curKindChalNum = chalList == null ? 0 : chalList.size();
        Chal curPlayChal = null;
        // curChalIndex must lie within the current kind's channel list.
        if (this.curChalIndex >= 0 && this.curChalIndex < this.curKindChalNum) {
            curPlayChal = chalList.get(this.curChalIndex);
        }
        this.curPlayChal.set(curPlayChal);
        return this.curPlayChal.get();
    }

    public int getCurChalIndex() {
        return curChalIndex;
    }

    public int getCurKindChalNum() {
        return curKindChalNum;
    }

    public String getCurKindName() {
        return this.getKindNameForIndex(this.kindIndex);
    }

    public Chal getCurPlayChal() {
        return curPlayChal.get();
    }

    /**
     * Never returns null: gives "" when no channel is playing or its name is empty.
     */
    public String getCurPlayChalName() {
        Chal chal = curPlayChal.get();
        String name = chal == null ? "" : chal.getName();
        name = TextUtils.isEmpty(name) ? "" : name;
        return name;
    }

    /**
     * Gives an empty list when kind is empty or nothing is loaded, but null for a non-empty name
     * that is not a key.
     */
    public List<Chal> getKindChals(String kind) {
        if (!TextUtils.isEmpty(kind) && this.kindVals != null) {
            return this.kindVals.get(kind);
        }
        return Collections.emptyList();
    }

    /**
     * index must lie in 0..kindTotalNum-1; ArrayList.get throws for values outside that range.
     */
    public Kind getKindForIndex(int index) {
        Kind kindObj = null;
        if (this.kindKeys != null && this.kindTotalNum > 0) {
            kindObj = this.kindKeys.get(index);
        }
        return kindObj;
    }

    public int getKindIndex() {
        return kindIndex;
    }

    /**
     * Returns -1 for a null kind, an absent list or a kind not found; the match uses Kind.equals.
     */
    public int getKindKeyIndex(Kind kindObj) {
        int kindIndex = -1;
        if (kindObj != null && this.kindKeys != null) {
            kindIndex = this.kindKeys.indexOf(kindObj);
        }
        return kindIndex;
    }

    public ArrayList<Kind> getKindKeys() {
        return kindKeys;
    }

    /**
     * A negative index or an empty list gives ""; an index at or above the list size must not be
     * passed, since get would throw.
     */
    public String getKindNameForIndex(int index) {
        Kind kindObj = null;
        if (index >= 0 && this.kindKeys != null && this.kindTotalNum > 0) {
            kindObj = this.kindKeys.get(index);
        }
        String name = kindObj == null ? "" : kindObj.getName();
        name = TextUtils.isEmpty(name) ? "" : name;
        return name;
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
        return this.getKindNameForIndex(this.selKindIndex);
    }

    public boolean isListOk() {
        return this.isListOk.get();
    }

    public void release() {
        this.stopScanChalList();

        if (this.kindVals != null) {
            this.kindVals.clear();
            this.kindVals = null;
        }

        if (this.kindKeys != null) {
            kindKeys.clear();
            this.kindKeys = null;
        }

        this.isListOk = null;
        this.isListOk = null;
        this.curPlayChal = null;
    }

    /** The live screen asks as the CR one does; this list is always the live one (1-1-4). */
    @Override
    public void scanChalList(boolean isCR) {
        scanChalList();
    }

    /**
     * isListOk is cleared before the old task is cancelled, so readers see "not ready" for the
     * whole time the replacement runs.
     */
    public void scanChalList() {
        this.isListOk.set(false);

        this.stopScanChalList();

        this.scanChalListTaskObj = new ScanChalListTask(this);
        this.scanChalListTask = ExActer.Ins().submitTask(this.scanChalListTaskObj);
    }

    /**
     * True when the selected list and the watched list share the same kind index.
     */
    public boolean selAndPlayIsSameKind() {
        return this.selKindIndex == this.kindIndex;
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

    public void setCurPlayChal(Chal curPlayChal) {
        this.curPlayChal.set(curPlayChal);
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

    /**
     * Static, so it holds the helper only through hostCls; release drops that reference once the
     * run ends.
     */
    public static class ScanChalListTask implements Runnable {
        public LiveHelper hostCls;

        public ScanChalListTask(LiveHelper hostCls) {
            this.hostCls = hostCls;
        }

        public void release() {
            this.hostCls = null;
        }

        @Override
        public void run() {
            // The shared ExActer instance supplies both the list string and the listener list.
            ActCls host = ExActer.Ins();
            // These locals first capture the lists held before the scan; fresh containers are then
            // filled here and only stored in the fields once complete, so a reader never sees a
            // list change mid-parse.
            ArrayMap<String, ArrayList<Chal>> kindVals = hostCls.kindVals;
            ArrayList<Kind> kindKeys = hostCls.kindKeys;
            try {
                int num = 0;
                String valStr;
                // first request plus up to 3 retries while the result is empty
                while (true) {
                    valStr = host.getOthMethodVal("1-1-4");
                    if (!TextUtils.isEmpty(valStr) || num++ >= 3) {
                        break;
                    }
                }

                MLog.d(TAG, String.format("ScanChalListTask valStr = %s", valStr));
                ChalListParser parser = new ChalListParser();
                parser.parse(valStr);
                kindVals = new ArrayMap<>();
                kindKeys = new ArrayList<>();

                kindVals.putAll((java.util.Map<String, ArrayList<Chal>>) parser.getKindVals());
                kindKeys.addAll(parser.getKindKeys());
                hostCls.kindVals = kindVals;
                hostCls.kindKeys = kindKeys;

                // The selected channel is seeded with the same index as the current one, so the
                // selection starts on the playing channel.
                hostCls.curChalIndex = parser.getCurChalIndex();
                hostCls.selChalIndex = parser.getCurChalIndex();
                hostCls.selKindIndex = parser.getSelKindIndex();
                hostCls.kindIndex = parser.getKindIndex();
                hostCls.curKindChalNum = parser.getCurKindChalNum();
                hostCls.chalTotalNum = parser.getChalTotalNum();
                // The kind total comes from the new list's size, not from the parser.
                hostCls.kindTotalNum = hostCls.kindKeys.size();

                // Example: a parse giving 40 channels in 0 kinds leaves this false, yet listeners
                // below are still notified.
                hostCls.isListOk.set(!(hostCls.chalTotalNum <= 0 || hostCls.kindTotalNum <= 0));
                if (hostCls != null) {
                    List<OnActListener> listeners = host.getActListeners();
                    int num2 = host.getActListenerNum();
                    // Loops up to getActListenerNum rather than the list's size.
                    for (int i = 0; i < num2; i++) {
                        listeners.get(i).onGetDataOver();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, detaching the finished task from the helper.
                release();
            }
        }
    }
}
