/*
 * Parses a JSON translation response for a language pair, then exposes the result as a count, a
 * list of SrcName2Oth and a source-to-translation map.
 */
package com.models.vod.interfaces;

import com.models.vod.datas.SrcName2Oth;

import androidx.collection.ArrayMap;

import java.util.List;

public interface TranTextParser {
    void parse(String json, String srcLang, String dstLang);
    int getTranTextNum();
    List<SrcName2Oth> getTranTextList();
    ArrayMap<String, String> getTranTextMap();
    void release();
}
