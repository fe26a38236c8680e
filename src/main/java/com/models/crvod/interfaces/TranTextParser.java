package com.models.crvod.interfaces;

import com.models.vod.datas.SrcName2Oth;

import d.d.a;

import java.util.List;

/**
 * Collects translated text per tag and key, exposed as a map and a list.
 */
public interface TranTextParser {
    void parse(String tag, String key, String tran);
    a<String, String> getTranTextMap();
    List<SrcName2Oth> getTranTextList();
    int getTranTextNum();
    void release();
}
