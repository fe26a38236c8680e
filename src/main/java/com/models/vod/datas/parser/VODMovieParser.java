/*
 * Turns one JSON page of movies for a VODKind into VODMovie objects, and writes the kind's paging
 * figures and the movies to the database. parse reads data.totalCount and data.list. When the
 * total changed, or on the first call, it recomputes the cache and UI page counts, may move the
 * kind's page indexes back, and sets needReboot. Each title is first looked up in the local
 * translation table; misses with Chinese or lowercase text are batched into newline-joined chunks
 * and sent for bulk translation after the loop. Callers read getVodMovies and isNeedReboot after
 * parse, which resets both at its start.
 */
package com.models.vod.datas.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.GarnoNix;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.garnonix.db.utils.TransUtils;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.db.cls.DBMgr;
import com.models.vod.utils.EXUtils;
import com.models.vod.utils.JsonHelper;
import com.renbevia.R;
import com.utils.AppMain;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Map;

public class VODMovieParser {
    public static final String TAG = "VODMovieParser";

    public JsonParser jsonParser;
    public ArrayList<VODMovie> vodMovies;
    public boolean needReboot;

    public VODMovieParser() {
        jsonParser = new JsonParser();
    }

    public ArrayList<VODMovie> getVodMovies() {
        return vodMovies;
    }

    public boolean isNeedReboot() {
        return needReboot;
    }

    /**
     * Leaves vodMovies null when content is empty; otherwise it ends with a new list, possibly
     * empty. It runs a database query per title when translation is on, plus translation calls, so
     * its cost grows with the item count.
     */
    public void parse(Context ctx, String content, VODKind vodKind, boolean isFirstCall) {
        vodMovies = null;
        needReboot = false;

        if (TextUtils.isEmpty(content)) {
            return;
        }

        JsonObject objs = jsonParser.parse(content).getAsJsonObject();
        if (objs == null) return;
        DBMgr dbMgr = DBMgr.Ins();
        JsonObject objs1 = JsonHelper.getAsObject(objs, "data");
        JsonArray arrays = objs1 != null ? JsonHelper.getAsArray(objs1, "list") : null;
        // A missing data object or list counts as zero items, which skips the loop and the movie
        // insert.
        int num = arrays == null ? 0 : arrays.size();
        MLog.d(TAG, String.format("VODMovieParser parse %d movies", num));
        //当前种类电影的总数目
        int totalCount = JsonHelper.getAsInt(objs1, "totalCount", 0);
        // The kind's stored total is compared with the new one to decide whether the paging
        // figures must be rebuilt.
        int oldTotalNum = vodKind.getTotalMovieNum();
        int vodKid = vodKind.getKid();
        int pid = vodKind.getPid();
        //缓存电影标题的总StringBuilder
        ArrayList<StringBuilder> sbForTitleList = new ArrayList<>(0);
        StringBuilder sbForTitle = new StringBuilder();
        //----------------------------------------------------小写字母正则
        ArrayList<StringBuilder> sbForTitleList2 = new ArrayList<>(0);
        StringBuilder sbForTitle2 = new StringBuilder();
        //标题需要翻译的电影在整个列表中的索引
        SparseIntArray indexArray = new SparseIntArray();
        int translateCount = 0;
        // One prepared query is reused for every title; its two parameters are set per item to the
        // title and the target language.
        Query<TranslationEntry> translationQuery = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
        int basePageNum;
        int basePageSize;
        // Kind -1 groups 80 movies per cache page and 8 per UI page; every other kind uses 100 and
        // 10.
        if (vodKid == -1) {
            basePageNum = 8;
            //全部页面每一个页的电影数目
            basePageSize = 80;
        } else {
            basePageNum = 10;
            //全部页面每一个页的电影数目
            basePageSize = 100;
        }
        //表示有增加或者减少;
        if (oldTotalNum != totalCount || isFirstCall) {
            //新的页总数
            int newTotalPageNum = totalCount / basePageSize;
            // Both page counts round up. With 250 movies and a kind other than -1, 250/100 gives 3
            // cache pages with remainder 50, and 250/10 gives 25 UI pages.
            int less = totalCount % basePageSize;
            if (less != 0) {
                newTotalPageNum++;
            }
            int newTotalBasePageNum = totalCount / basePageNum;
            if (totalCount % basePageNum != 0) {
                newTotalBasePageNum++;
            }
            // An empty kind or a first call resets the UI index to -1 and the cache index to 1.
            if (totalCount == 0 || isFirstCall) {
                vodKind.setUiPageIndex(-1);
                vodKind.setCachePageIndex(1);
            } else {
                // Only a shrinking total can leave the cached page past the end. Old 350, new 250
                // and cache index 4 give 3 cache pages, so the cache index becomes 3, the UI index
                // 24, and needReboot is set.
                if (totalCount < oldTotalNum) {
                    if (vodKind.getCachePageIndex() >= newTotalPageNum) {
                        vodKind.setUiPageIndex(newTotalBasePageNum > 1 ? (newTotalBasePageNum - 1) : -1);
                        vodKind.setCachePageIndex(newTotalPageNum);
                        needReboot = true;
                    }
                }
            }
            // The remainder is stored as the size of the last partial cache page, and is 0 when
            // the total divides evenly.
            vodKind.setCachePageMod(less);
            vodKind.setCachePageTotalNum(newTotalPageNum);
            vodKind.setUiPageTotalNum(newTotalBasePageNum);
            vodKind.setTotalMovieNum(totalCount);
            //更新种类表--------------------------------------
            dbMgr.updateVodKind(vodKind);
            dbMgr.clearVodKindCache();
        }

        HostUtil hostUtil = HostUtil.Ins();
        vodMovies = new ArrayList<>(num);
        String dstLang = EXUtils.getDstLang(ctx);
        MLog.d(TAG, "dstLang=" + dstLang);
        // Each item is parsed on its own; an item that throws is skipped, so vodMovies can be
        // shorter than num and the indexes in indexArray refer to positions in vodMovies.
        for (int i = 0; i < num; ++i) {
            try {
                // A chunk is closed once it reaches 4500 characters. The check runs before the
                // next append, so a chunk can exceed that by one title and its newline.
                if (sbForTitle.length() >= 4500) {
                    sbForTitleList.add(sbForTitle);
                    sbForTitle = new StringBuilder();
                }
                if (sbForTitle2.length() >= 4500) {
                    sbForTitleList2.add(sbForTitle2);
                    sbForTitle2 = new StringBuilder();
                }

                // The cast throws for an element that is not a JSON object.
                JsonObject objs2 = (JsonObject) arrays.get(i);
                VODMovie vodMovie = new VODMovie();
                String title = JsonHelper.getAsString(objs2, "title", "");
                vodMovie.setTitle(title);
                int mid = JsonHelper.getAsInt(objs2, "id", 0);
                vodMovie.setMid(mid);
                String imgUrl = JsonHelper.getAsString(objs2, "img", "");
                // Relative image paths get the current data host prefixed, so "/p/1.jpg" becomes
                // host + "/p/1.jpg"; values starting with http are kept as they are.
                if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http"))
                    imgUrl = String.format("%s%s", hostUtil.getCurDataHost(), imgUrl);
                vodMovie.setImg(imgUrl);
                vodMovie.setKid(vodKid);
                vodMovie.setPid(pid);
                vodMovie.setPlayPos(-1);//-1 表示播放首部
                if (AppMain.getTranslateOpen()) {
                    translationQuery.setParameter(0, title);
                    translationQuery.setParameter(1, dstLang);
                    // A stored translation replaces the title at once, and the movie is not
                    // queued.
                    TranslationEntry translationEntry = translationQuery.unique();
                    if (translationEntry != null) {
                        vodMovie.setTitle(translationEntry.getTranslationText());
                    } else if (TransUtils.isContainChinese(title)) {
                        sbForTitle.append(title)
                                .append("\n");
                        indexArray.put(translateCount++, vodMovies.size());
                    } else if (TransUtils.isContainLowerCase(title)) {
                        sbForTitle2.append(title)
                                .append("\n");
                        indexArray.put(translateCount++, vodMovies.size());
                    }
                }
                vodMovies.add(vodMovie);
                MLog.d(TAG, vodMovie.toString());
            } catch (Exception ignor) {
            }
        }
        // Movies are inserted whenever the response listed at least one item, whether or not
        // translation is on.
        if (num > 0) {
            if (AppMain.getTranslateOpen()) {
                //------------------------------------------翻译来自汉字的标题
                int size = sbForTitle.length();
                // The last unfinished chunk of each batch is added here; an empty one is not sent.
                if (size > 0) sbForTitleList.add(sbForTitle);
                //-------------------------------------------翻译来自小写字母的标题
                size = sbForTitle2.length();
                if (size > 0) sbForTitleList2.add(sbForTitle2);
                if (translateCount > 0) {
                    // Chinese batches use the source language from the app resources; lowercase
                    // batches pass an empty one instead.
                    String srcLang = ctx.getString(R.string.google_translation_def_src_lang);
                    ArrayMap<String, String> translationMap = new ArrayMap<>();
                    GarnoNix garnoNix = GarnoNix.Ins();
                    Map<String, String> tmpMap;
                    size = sbForTitleList.size();
                    for (int j = 0; j < size; ++j) {
                        StringBuilder sb = sbForTitleList.get(j);
                        tmpMap = garnoNix.translation(sb.toString(), srcLang, dstLang, "\n");
                        if (tmpMap != null) {
                            // The cast requires the translator to return a SimpleArrayMap. Results
                            // from all chunks merge into one map, which is later looked up by
                            // original title.
                            translationMap.putAll((SimpleArrayMap<String, String>) tmpMap);
                        }
                    }

                    size = sbForTitleList2.size();
                    for (int j = 0; j < size; ++j) {
                        StringBuilder sb = sbForTitleList2.get(j);
                        tmpMap = garnoNix.translation(sb.toString(), "", dstLang, "\n");
                        if (tmpMap != null) {
                            translationMap.putAll((SimpleArrayMap<String, String>) tmpMap);
                        }
                    }
                    VODMovie vodMovie;
                    // Queued movies still carry their original title, because only titles without
                    // a stored translation were queued; a missing or empty result leaves the title
                    // unchanged.
                    for (int j = 0; j < translateCount; ++j) {
                        vodMovie = vodMovies.get(indexArray.get(j));
                        String dstName = translationMap.get(vodMovie.getTitle());
                        if (!TextUtils.isEmpty(dstName)) {
                            vodMovie.setTitle(dstName);
                        }
                    }
                }

            }
            //更新电影表--------------------------------------
            dbMgr.insertVodMovies(vodMovies);
            dbMgr.clearVodMovieCache();
        }
    }

    /**
     * Drops the parser and results; parse cannot run afterwards because jsonParser is then null.
     */
    public void release() {
        jsonParser = null;
        vodMovies = null;
    }
}
