/*
 * Reads a JSON response whose "data" object holds "area" and "language" string arrays, turns each
 * non-empty entry into a VODKind row and stores the rows through DBMgr. Each name is first looked
 * up in the local translation table for the device's target language, and a hit replaces the name
 * at once. Misses are gathered into newline-separated batches, split by whether the text contains
 * Chinese or lowercase Latin letters, and sent to GarnoNix for translation. The merged
 * source-to-translated map then renames the matching kinds, and every rename, cached or fresh, is
 * also saved as a SrcName2Oth pair.
 */
package com.models.crvod.datas.parser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.GarnoNix;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.garnonix.db.utils.TransUtils;
import com.rendara.utils.MLog;
import com.models.crvod.data.db.cls.DBMgr;
import com.models.crvod.utils.JsonHelper;
import com.models.vod.datas.SrcName2Oth;
import com.models.vod.datas.VODKind;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterCategoryParser {

    public static final String TAG = FilterCategoryParser.class.getSimpleName();

    /**
     * Returns without writing anything when the text is empty, is not a JSON object, or has no
     * "data" object; otherwise it always finishes by inserting both lists, even if they are empty.
     */
    public void parse(Context context, String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }

        // Malformed JSON makes Gson throw here rather than return quietly.
        JsonElement resultElement = new JsonParser().parse(jsonText);
        JsonObject resultJsonObject = null;
        if (resultElement != null && resultElement.isJsonObject()) {
            resultJsonObject = resultElement.getAsJsonObject();
        }
        if (resultJsonObject == null)
            return;
        JsonObject dataJsonObject = JsonHelper.getAsObject(resultJsonObject, "data");
        if (dataJsonObject == null)
            return;

        ArrayList<VODKind> vodKinds = new ArrayList<>();
        // (source name, translated name) pairs, by which a picked filter is sent in the source name
        List<SrcName2Oth> srcName2Oths = new ArrayList<>();

        List<StringBuilder> containChildList = new ArrayList<>(); //按约4500字符分段
        List<StringBuilder> containLowerCaseList = new ArrayList<>(); //按约4500字符分段
        StringBuilder containChildSB = new StringBuilder();
        StringBuilder containLowerCaseSB = new StringBuilder();
        // One prepared query serves every lookup: parameter 0 is rebound to the source text and
        // parameter 1 to the target language before each unique() call, which gives null when no
        // row matches.
        Query<TranslationEntry> transQuery = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
        String dstLang = EXUtils.getDstLang(context);
        MLog.d(TAG, "dstLang=" + dstLang);
        JsonArray areaJsonArray = JsonHelper.getAsArray(dataJsonObject, "area");
        // A missing "area" array counts as zero entries, so the loop is skipped.
        int areaJsonArrayLen = areaJsonArray == null ? 0: areaJsonArray.size();
        for (int i=0; i<areaJsonArrayLen; ++i) {
            JsonElement jsonElement = areaJsonArray.get(i);
            String value = jsonElement.getAsString();
            if (!TextUtils.isEmpty(value)) {
                transQuery.setParameter(0, value);
                transQuery.setParameter(1, dstLang);
                TranslationEntry entry = transQuery.unique();
                // On a miss the kind keeps its source name for now and is renamed later only if a
                // batch translation returns it; values with neither Chinese nor lowercase letters,
                // such as "USA", join no batch and stay unchanged.
                if (entry == null) {
                    if (TransUtils.isContainChinese(value)) { //先申请中文转目标语言
                        // The size is checked before appending, so a batch closes only after it
                        // has already passed 4500 characters; a batch at 4495 still takes "Hong
                        // Kong\n" and reaches 4505, and the next value starts a new batch.
                        if (containChildSB.length() > 4500) {
                            //超过4500个字符
                            containChildList.add(containChildSB);
                            containChildSB = new StringBuilder();
                        }
                        // The trailing newline matches the "\n" delimiter given to translation, so
                        // each line maps back to exactly one name.
                        containChildSB.append(value).append("\n");
                    } else if (TransUtils.isContainLowerCase(value)) { //若有英文小写字母直接申请目标语言
                        if (containLowerCaseSB.length() > 4500) {
                            containLowerCaseList.add(containLowerCaseSB);
                            containLowerCaseSB = new StringBuilder();
                        }
                        containLowerCaseSB.append(value).append("\n");
                    }
                } else {
                    srcName2Oths.add(new SrcName2Oth(null, value, entry.getTranslationText()));
                    value = entry.getTranslationText();
                }
                VODKind vodKind = new VODKind();
                // Area kinds get pid -4 and kid -2; the language loop below uses the same pid with
                // kid -3.
                vodKind.setPid(-4);
                vodKind.setKid(-2);
                vodKind.setName(value);
                vodKinds.add(vodKind);
            }
        }

        JsonArray languageJsonArray = JsonHelper.getAsArray(dataJsonObject, "language");
        int languageJsonArrayLen = languageJsonArray == null ? 0: languageJsonArray.size();
        // Same steps as the area loop, and it shares the same batch builders, so area and language
        // names can travel in one request.
        for (int i=0; i<languageJsonArrayLen; ++i) {
            JsonElement jsonElement = languageJsonArray.get(i);
            String value = jsonElement.getAsString();
            if (!TextUtils.isEmpty(value)) {
                transQuery.setParameter(0, value);
                transQuery.setParameter(1, dstLang);
                TranslationEntry entry = transQuery.unique();
                if (entry == null) {
                    if (TransUtils.isContainChinese(value)) { //先申请中文转目标语言
                        if (containChildSB.length() > 4500) {
                            //超过4500个字符
                            containChildList.add(containChildSB);
                            containChildSB = new StringBuilder();
                        }
                        containChildSB.append(value).append("\n");
                    } else if (TransUtils.isContainLowerCase(value)) { //若有英文小写字母直接申请目标语言
                        if (containLowerCaseSB.length() > 4500) {
                            containLowerCaseList.add(containLowerCaseSB);
                            containLowerCaseSB = new StringBuilder();
                        }
                        containLowerCaseSB.append(value).append("\n");
                    }
                } else {
                    srcName2Oths.add(new SrcName2Oth(null, value, entry.getTranslationText()));
                    value = entry.getTranslationText();
                }
                VODKind vodKind = new VODKind();
                vodKind.setPid(-4);
                vodKind.setKid(-3);
                vodKind.setName(value);
                vodKinds.add(vodKind);
            }
        }

        // Flushes the last partial batches; without this, names appended after the final split
        // would never be translated.
        if (containChildSB.length() > 0) {
            containChildList.add(containChildSB);
        }
        if (containLowerCaseSB.length() > 0) {
            containLowerCaseList.add(containLowerCaseSB);
        }
        int containChildListLen = containChildList.size();
        int containLowerCaseListLen = containLowerCaseList.size();
        // Results from all batches merge into one map, so a later batch overwrites an earlier one
        // for the same source text.
        SimpleArrayMap<String, String> key2value = new ArrayMap<>();
        GarnoNix trans = GarnoNix.Ins();
        String srcLang = context.getString(R.string.google_translation_def_src_lang);
        for (int i=0; i<containChildListLen; ++i) {
            Map<String, String> key2valueMap = trans.translation(containChildList.get(i).toString(), srcLang, dstLang, "\n");
            if (key2valueMap != null) {
                // The cast requires translation to return a SimpleArrayMap-based map such as
                // ArrayMap; any other Map type would throw ClassCastException.
                key2value.putAll((SimpleArrayMap<String, String>) key2valueMap);
            }
        }
        for (int i=0; i<containLowerCaseListLen; ++i) {
            Map<String, String> key2valueMap = trans.translation(containLowerCaseList.get(i).toString(), "", dstLang, "\n");
            if (key2valueMap != null) {
                key2value.putAll((SimpleArrayMap<String, String>) key2valueMap);
            }
        }
        //将翻译后的结果赋给vodKind列表
        if (key2value.size() > 0) {
            int vodKindsLen = vodKinds.size();
            // Lookup is by each kind's current name, so cache hits, which already carry translated
            // names, normally find nothing here and keep their cached text.
            for (int i=0; i<vodKindsLen; ++i) {
                VODKind vodKind = vodKinds.get(i);
                String curKindName = key2value.get(vodKind.getName());
                if (!TextUtils.isEmpty(curKindName)) {
                    srcName2Oths.add(new SrcName2Oth(null, vodKind.getName(), curKindName));
                    vodKind.setName(curKindName);
                }
            }
        }
        
        DBMgr.Ins().insertVodKinds(vodKinds);
        DBMgr.Ins().insertSrcName2Oths(srcName2Oths);
    }

    public void release() {

    }
}
