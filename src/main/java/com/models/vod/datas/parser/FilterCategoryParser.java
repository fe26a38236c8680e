/*
 * Turns the "area" and "language" arrays of a JSON payload into VODKind filter entries and stores
 * them through DBMgr, together with source-to-translated name pairs. When the translate switch is
 * on, each name is first looked up in the cached translation table. Cached names are replaced at
 * once. Uncached names are queued into newline-joined batches, split into those containing Chinese
 * and those containing lowercase letters. After both arrays are read, every batch is sent to
 * GarnoNix. Kinds whose original name comes back as a result key are renamed before both lists are
 * inserted.
 */
package com.models.vod.datas.parser;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.GarnoNix;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.garnonix.db.utils.TransUtils;
import com.rendara.utils.MLog;
import com.models.vod.datas.SrcName2Oth;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.db.cls.DBMgr;
import com.models.vod.utils.EXUtils;
import com.models.vod.utils.JsonHelper;
import com.renbevia.R;
import com.utils.AppMain;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Map;

public class FilterCategoryParser {

    public static final String TAG = FilterCategoryParser.class.getSimpleName();

    public FilterCategoryParser() {

    }

    public void parse(Context context, String jsonData) {
        // Empty input, a non-object root or a missing "data" object ends parsing before anything
        // is written, so the database keeps its previous rows.
        if(TextUtils.isEmpty(jsonData)) return;
        JsonElement jsonElem = JsonParser.parseString(jsonData);
        JsonObject jsonObj = jsonElem != null && jsonElem.isJsonObject() ? jsonElem.getAsJsonObject() : null;
        if(jsonObj == null) return;
        jsonObj = JsonHelper.getAsObject(jsonObj, "data");
        if(jsonObj == null) return;
        DBMgr mgr = DBMgr.Ins();
        ArrayList<VODKind> list = new ArrayList<>();
        // (source name, translated name) pairs, by which a picked filter is sent in the source name
        ArrayList<SrcName2Oth> srcName2Oths = new ArrayList<>();
        // Each finished batch is kept here. One StringBuilder per batch is later sent as a single
        // translation call.
        ArrayList<StringBuilder> chineseStrBuilderList = new ArrayList<>();
        ArrayList<StringBuilder> lowercaseStrBuilderList = new ArrayList<>();
        StringBuilder chineseStrBuilder = new StringBuilder();
        StringBuilder lowercaseStrBuilder = new StringBuilder();

        // One reusable query, rebound for every lookup: parameter 0 is the source text and
        // parameter 1 is the destination language.
        Query<TranslationEntry> translationEntryQ = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
        String dstLang = EXUtils.getDstLang(context);
        MLog.d(TAG, "dstLang=" + dstLang);

// 地区
        JsonArray arrays = JsonHelper.getAsArray(jsonObj, "area");
        int currLen = arrays == null ? 0 : arrays.size();
        for(int i = 0; i < currLen; i++) {
            VODKind kind;
            // Blank entries are skipped, so they never produce a kind.
            String str = arrays.get(i).getAsString();
            if(TextUtils.isEmpty(str)) continue;
            if(AppMain.getTranslateOpen()) {
                translationEntryQ.setParameter(0, str);
                translationEntryQ.setParameter(1, dstLang);
                TranslationEntry translationEntry = translationEntryQ.unique();
                // No cached translation exists. The raw name is kept for now and may be replaced
                // after the batch translation below.
                if(translationEntry == null) {
                    // 只有含汉字或小写字母的文本才需要翻译
                    if(TransUtils.isContainChinese(str)) {
                        // 拼接字符串，超长时另起一段
                        if(chineseStrBuilder.length() > 4500) {
                            // The length is checked before appending, so a batch can run past 4500
                            // by one entry. For example, a builder at 4600 characters is closed,
                            // and the next name starts a new builder.
                            chineseStrBuilderList.add(chineseStrBuilder);
                            chineseStrBuilder = new StringBuilder();
                        }
                        chineseStrBuilder.append(str);
                        chineseStrBuilder.append("\n");
                    } else if(TransUtils.isContainLowerCase(str)) {
                        if(lowercaseStrBuilder.length() > 4500) {
                            lowercaseStrBuilderList.add(lowercaseStrBuilder);
                            lowercaseStrBuilder = new StringBuilder();
                        }
                        // Names with neither Chinese nor lowercase letters are not queued and keep
                        // their raw text.
                        lowercaseStrBuilder.append(str);
                        lowercaseStrBuilder.append("\n");
                    }
                } else {
                    // Recording the pair lets a chosen filter be mapped back to the source name
                    // the server expects.
                    srcName2Oths.add(new SrcName2Oth(null, str, translationEntry.getTranslationText()));
                    str = translationEntry.getTranslationText();
                }
                kind = new VODKind();
                // Area entries share pid -4 with language entries but take kid -2, while languages
                // take kid -3, so the two groups stay apart in storage.
                kind.setPid(-4);
                kind.setKid(-2);
                kind.setName(str);
                list.add(kind);
            } else {
                kind = new VODKind();
                kind.setPid(-4);
                kind.setKid(-2);
                kind.setName(str);
                list.add(kind);
            }
        }
// 语言
        arrays = JsonHelper.getAsArray(jsonObj, "language");
        currLen = arrays == null ? 0 : arrays.size();
        for(int i = 0; i < currLen; i++) {
            VODKind kind;
            String str = arrays.get(i).getAsString();
            if(TextUtils.isEmpty(str)) continue;
            // 判断翻译开关
            if(AppMain.getTranslateOpen()) {
                translationEntryQ.setParameter(0, str);
                translationEntryQ.setParameter(1, dstLang);
                TranslationEntry translationEntry = translationEntryQ.unique();
                if(translationEntry == null) {
                    // 只有含汉字或小写字母的文本才需要翻译
                    if(TransUtils.isContainChinese(str)) {
                        // 拼接字符串，超长时另起一段
                        if(chineseStrBuilder.length() > 4500) {
                            chineseStrBuilderList.add(chineseStrBuilder);
                            chineseStrBuilder = new StringBuilder();
                        }
                        chineseStrBuilder.append(str);
                        chineseStrBuilder.append("\n");
                    } else if(TransUtils.isContainLowerCase(str)) {
                        if(lowercaseStrBuilder.length() > 4500) {
                            lowercaseStrBuilderList.add(lowercaseStrBuilder);
                            lowercaseStrBuilder = new StringBuilder();
                        }
                        lowercaseStrBuilder.append(str);
                        lowercaseStrBuilder.append("\n");
                    }
                } else {
                    srcName2Oths.add(new SrcName2Oth(null, str, translationEntry.getTranslationText()));
                    str = translationEntry.getTranslationText();
                }
                kind = new VODKind();
                kind.setPid(-4);
                kind.setKid(-3);
                kind.setName(str);
                list.add(kind);
            } else {
                kind = new VODKind();
                kind.setPid(-4);
                kind.setKid(-3);
                kind.setName(str);
                list.add(kind);
            }
        }
        // The last, still-open builders are added here. Without this step, any batch under 4500
        // characters would never be translated.
        if(chineseStrBuilder.length() > 0)
            chineseStrBuilderList.add(chineseStrBuilder);
        if(lowercaseStrBuilder.length() > 0)
            lowercaseStrBuilderList.add(lowercaseStrBuilder);
        int caCount = chineseStrBuilderList.size();
        int calCount = lowercaseStrBuilderList.size();
        Map<String/*原始字符串*/, String/*翻译字符串*/> transResultsTmp = null;
        // Results from all batches are merged into one map keyed by original text. A later batch
        // overwrites an earlier one on a duplicate key.
        SimpleArrayMap transResults = new ArrayMap<>();
        GarnoNix transMgr = GarnoNix.Ins();
        String srcLang = context.getString(R.string.google_translation_def_src_lang);
        for(int j = 0; j < caCount; j++) {
            // The cast requires the returned map to be a SimpleArrayMap. The Chinese batches use
            // the default source language from resources, while the lowercase batches pass an
            // empty source language.
            transResultsTmp = transMgr.translation(chineseStrBuilderList.get(j).toString(), srcLang, dstLang, "\n");
            if(transResultsTmp != null) transResults.putAll((SimpleArrayMap) transResultsTmp);
        }
        for(int j = 0; j < calCount; j++) {
            transResultsTmp = transMgr.translation(lowercaseStrBuilderList.get(j).toString(), "", dstLang, "\n");
            if(transResultsTmp != null) transResults.putAll((SimpleArrayMap) transResultsTmp);
        }
        if(transResults.size() > 0) {
            int mediaTypesCount = list.size();
            String nameValue;
            VODKind kind;
            for(int i = 0; i < mediaTypesCount; i++) {
                kind = list.get(i);
                // Only names that still hold their raw, queued text can match a key. Names already
                // replaced from the cache, or never queued, stay as they are.
                nameValue = (String) transResults.get(kind.getName());
                if(!TextUtils.isEmpty(nameValue)) {
                    srcName2Oths.add(new SrcName2Oth(null, kind.getName(), nameValue));
                    kind.setName(nameValue);
                }
            }
        }
        // Kinds and name pairs are always inserted, even when translation is off or the arrays are
        // empty. In those cases the lists may be empty.
        mgr.insertVodKinds(list);
        mgr.insertSrcName2Oths(srcName2Oths);
    }

    public void release() {}
}
