/*
 * Parses the "data.category" array of a category payload into VODKind rows, picks or translates
 * each display name, and stores the rows through DBMgr before clearing the kind cache. Names may
 * hold variants separated by "/". Depending on the translate switch and the destination language,
 * either one variant is chosen or the first variant goes through the cached translation table.
 * Uncached Chinese or lowercase names are joined by newlines into two batches and sent to GarnoNix
 * after the loop. Returned translations are then matched back to kinds by their raw name.
 * genHotVODKind separately builds a synthetic "hot" kind that sits under a given top-level kind.
 */
package com.models.vod.datas.parser;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.GarnoNix;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.garnonix.db.utils.TransUtils;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.db.cls.DBMgr;
import com.models.vod.utils.EXUtils;
import com.models.vod.utils.JsonHelper;
import com.renbevia.R;
import com.utils.AppMain;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Map;

public class VODKindParser {

    public static final String TAG = VODKindParser.class.getSimpleName();
    public JsonParser jsonParser = new JsonParser();

    public VODKindParser() {}

    /**
     * The new kind sits under topKind through pid and takes Integer.MAX_VALUE - 4 as both kid and
     * sort. Its paging and count fields get the same initial values that parse gives fetched
     * kinds: page indexes -1, totals 0.
     */
    public VODKind genHotVODKind(VODKind topKind, String kindName) {
        VODKind hotKind = new VODKind();
        // 注：pid 取顶级分类的 kid；kid 与 sort 都设为 Integer.MAX_VALUE-4
        hotKind.setPid(topKind.getKid()/*是跟着顶级分类走的*/);
        hotKind.setKid(Integer.MAX_VALUE - 4);
        hotKind.setSort(Integer.MAX_VALUE - 4);
        hotKind.setName(kindName);
        hotKind.setUiPageIndex(-1);
        hotKind.setCachePageMod(0);
        hotKind.setCachePageIndex(-1);
        hotKind.setCachePageTotalNum(0);
        hotKind.setUiPageTotalNum(0);
        hotKind.setTotalMovieNum(0);
        return hotKind;
    }

    public void parse(Context context, String jsonData) {
        if(TextUtils.isEmpty(jsonData)) return;
        JsonObject jsonObj = JsonParser.parseString(jsonData).getAsJsonObject();
        if(jsonObj == null) return;
        VODKind kind;
        StringBuilder chineseStrBuilder = new StringBuilder(/*对于那些需要翻译的文本拼接起来调用一次翻译接口*/);
        StringBuilder lowercaseStrBuilder = new StringBuilder(/*对于那些需要翻译的文本拼接起来调用一次翻译接口*/);
        // The localized "hot" label may be replaced by a cached translation below.
        String hostTxt = context.getResources().getString(R.string.kind_hot);
        String tmpStr = null;
        JsonObject obj = null;

        Query<TranslationEntry> translationEntryQ = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
        String dstLang = EXUtils.getDstLang(context);
        MLog.d(TAG, "dstLang=" + dstLang);
        boolean mustTrans = false;
        if(AppMain.getTranslateOpen()) {
            // mustTrans holds only when the switch is on and the destination differs from the
            // default destination language. In that case every name goes through translation, even
            // names with several "/" variants.
            mustTrans = !dstLang.equals(context.getString(R.string.google_translation_def_dst_lang));
            // This branch runs only when the destination equals the default destination language
            // and that language is neither simplified nor traditional Chinese.
            if(!mustTrans
                && !dstLang.equals(context.getString(R.string.google_translation_def_simplified_chinese_lang))
                && !dstLang.equals(context.getString(R.string.google_translation_def_traditional_chinese_lang))) {
                // 查询热播
                translationEntryQ.setParameter(0, hostTxt);
                translationEntryQ.setParameter(1, dstLang);
                TranslationEntry translationEntry = translationEntryQ.unique();
                if(translationEntry == null) {
                    // A separate resource string, not hostTxt, is queued when no cached
                    // translation of the hot label exists.
                    chineseStrBuilder.append(context.getString(R.string.kind_hot_use_translation));/*热播*/
                    chineseStrBuilder.append("\n");
                } else {
                    hostTxt = translationEntry.getTranslationText();
                }
            }
        }

        JsonObject jsonObjData = JsonHelper.getAsObject(jsonObj, "data");
        JsonArray categoryData = jsonObjData == null ? null : JsonHelper.getAsArray(jsonObjData, "category");
        ArrayList<VODKind> list = new ArrayList<>();
        int totalCount = categoryData == null ? 0 : categoryData.size();
        boolean isCn = EXUtils.isCN(context);
        for(int i = 0; i < totalCount; i++) {
            // Any exception while reading one element, such as a non-object entry, skips only that
            // element.
            try {
                obj = categoryData.get(i).getAsJsonObject();
                kind = new VODKind();
                // A missing name defaults to "", which splits into one empty variant, so len is at
                // least 1.
                String[] name = JsonHelper.getAsString(obj, "name", "").split("/");
                int len = name.length;
                int haveHot = JsonHelper.getAsInt(obj, "have_hot", 0);
                int pid = JsonHelper.getAsInt(obj, "pid", 0);
                int kid = JsonHelper.getAsInt(obj, "id", 0);
                int sort = JsonHelper.getAsInt(obj, "sort", 0);
                kind.setPid(pid);
                kind.setKid(kid);
                kind.setSort(sort);
                kind.setUiPageIndex(-1);
                kind.setCachePageMod(0);
                kind.setCachePageIndex(-1);
                kind.setCachePageTotalNum(0);
                kind.setUiPageTotalNum(0);
                kind.setTotalMovieNum(0);
                if(AppMain.getTranslateOpen()) {
                    // Single-variant names, or every name under mustTrans, use variant 0 and
                    // follow the cache-then-batch path. Uncached names with neither Chinese nor
                    // lowercase letters keep their raw text.
                    if(len == 1 || mustTrans) {
                        tmpStr = name[0];
                        // 分类名称翻译
                        translationEntryQ.setParameter(0, tmpStr);
                        translationEntryQ.setParameter(1, dstLang);
                        TranslationEntry translationEntry = translationEntryQ.unique();
                        if(translationEntry == null) {
                            if(TransUtils.isContainChinese(tmpStr)) {
                                // 拼接字符串
                                chineseStrBuilder.append(tmpStr);
                                chineseStrBuilder.append("\n");
                            } else if(TransUtils.isContainLowerCase(tmpStr)) {
                                lowercaseStrBuilder.append(tmpStr);
                                lowercaseStrBuilder.append("\n");
                            }
                        } else {
                            tmpStr = translationEntry.getTranslationText();
                        }
                    } else if(len > 1) {
                        // 中文环境取第一个名称，否则取第二个
                        tmpStr = name[isCn ? 0 : 1];
                    } else {
                        tmpStr = name[0];
                    }
                } else {
                    tmpStr = len > 1 ? (AppMain.getTranslateOpen() ? name[1] : name[0]) : name[0];
                }
                kind.setName(tmpStr);
                list.add(kind);
                MLog.d(TAG, kind.toString());
            } catch(Exception ex) { }
        }
        int num = list.size();
        // Nothing is translated, stored or cleared when no category was parsed, so an empty or
        // malformed payload leaves the existing kinds in place.
        if(num > 0) {
// 翻译分类名称
            int chineseStrLen = chineseStrBuilder.length();
            int lowercaseStrLen = lowercaseStrBuilder.length();
            String srcLang = context.getString(R.string.google_translation_def_src_lang);
            SimpleArrayMap transResults = new ArrayMap<>();
            Map<String/*原始字符串*/, String/*翻译字符串*/> transResultsTmp = null;
            GarnoNix transMgr = GarnoNix.Ins();
            // Each builder goes out in a single call, with no length splitting. The Chinese batch
            // uses the default source language, and the lowercase batch passes an empty source
            // language.
            if(chineseStrLen > 0) {
                transResultsTmp = transMgr.translation(chineseStrBuilder.toString(), srcLang, dstLang, "\n");
                if(transResultsTmp != null) transResults.putAll((SimpleArrayMap) transResultsTmp);
            }
            if(lowercaseStrLen > 0) {
                transResultsTmp = transMgr.translation(lowercaseStrBuilder.toString(), "", dstLang, "\n");
                if(transResultsTmp != null) transResults.putAll((SimpleArrayMap) transResultsTmp);
            }
            if(!transResults.isEmpty()) {
                int mediaTypesCount = list.size();
                String nameValue;
                for(int i = 0; i < mediaTypesCount; i++) {
                    kind = list.get(i);
                    // Only kinds still holding their raw, queued name can match a result key.
                    // Cached or variant-picked names stay unchanged.
                    nameValue = (String) transResults.get(kind.getName());
                    if(!TextUtils.isEmpty(nameValue)) {
                        kind.setName(nameValue);
                    }
                }
            }
            // The kind cache is cleared after the insert, so it is emptied only once the new rows
            // have been written.
            DBMgr mgr = DBMgr.Ins();
            mgr.insertVodKinds(list);
            mgr.clearVodKindCache();
        }
    }

    /**
     * parse uses the static JsonParser.parseString, so clearing this field does not stop later
     * parse calls.
     */
    public void release() {
        jsonParser = null;
    }
}
