/*
 * Parses tag, key and translation strings, exposing results as a map, list and count; has release.
 */
package com.models.crvod.interfaces;

import com.models.vod.datas.SrcName2Oth;

import androidx.collection.ArrayMap;

import java.util.List;

public interface TranTextParser {
    void parse(String tag, String key, String tran);
    ArrayMap<String, String> getTranTextMap();
    List<SrcName2Oth> getTranTextList();
    int getTranTextNum();
    void release();
}
