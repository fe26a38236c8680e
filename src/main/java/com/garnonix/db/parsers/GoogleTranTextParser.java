package com.garnonix.db.parsers;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a translator reply into pairs of source and translated line, matched by position after
 * splitting both on the delimiter, and caches the pairs in the translation database.
 */
public class GoogleTranTextParser {

    public ArrayMap<String, String> tranTextMap;
    public int tranTextNum;

    public void parse(Context context, String srcText, String srcLang, String jsonText, String dstLang, String delimiter) {
        // Reset first, so an early return leaves a null map and a count of 0, not the previous
        // call's result.
        tranTextMap = null;
        tranTextNum = 0;
        if (TextUtils.isEmpty(jsonText) || TextUtils.isEmpty(srcText)) {
            return;
        }
        // The first element holds the sentence segments; each segment's first item is a piece of
        // the translated text.
        JsonArray segments = JsonParser.parseString(jsonText).getAsJsonArray().get(0).getAsJsonArray();
        StringBuilder tranText = new StringBuilder();
        for (JsonElement segment : segments) {
            JsonArray segArr = segment.getAsJsonArray();
            // A segment that is empty or has a null first item adds nothing.
            if (segArr.size() > 0 && !(segArr.get(0) instanceof JsonNull)) {
                tranText.append(segArr.get(0).getAsString());
            }
        }

        // split reads the delimiter as a regex and drops trailing empty pieces. For example,
        // "a\nb\n" split on "\n" gives 2 lines.
        String[] srcNames = srcText.split(delimiter);
        String[] tranNames = tranText.toString().split(delimiter);
        // Pairs are kept only when both sides split into the same number of lines.
        if (srcNames.length != tranNames.length) {
            return;
        }
        tranTextMap = new ArrayMap<>();
        List<TranslationEntry> entries = new ArrayList<>();
        for (int i = 0; i < srcNames.length; i++) {
            String src = srcNames[i].trim();
            String tran = tranNames[i].trim();
            // A repeated source line keeps its last translation in the map, though every pair is
            // still written to the cache.
            tranTextMap.put(src, tran);
            entries.add(new TranslationEntry(null, src, tran, srcLang, dstLang));
        }
        // The entries are cached before the count is set. If the insert throws, the map is filled
        // but tranTextNum stays 0.
        TranslationDBMgr.Ins().insertTranslationEntrys(entries);
        tranTextNum = srcNames.length;
    }

    public ArrayMap<String, String> getTranTextMap() {
        return tranTextMap;
    }

    public int getTranTextNum() {
        return tranTextNum;
    }
}
