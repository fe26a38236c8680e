/*
 * Turns a translation response into source-to-translated name pairs. The first column of the
 * nested result array is joined into one translated string, split by the same delimiter as the
 * source text, and paired index by index. Pairs are saved through DBMgr and kept in a list and a
 * map for the getters until release() or the next parse clears them.
 */
package com.models.crvod.datas.parser;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.rendara.utils.MLog;
import com.models.crvod.data.db.cls.DBMgr;
import com.models.crvod.interfaces.TranTextParser;
import com.models.vod.datas.SrcName2Oth;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;

public class GoogleTranTextParser implements TranTextParser {

    public static final String TAG = GoogleTranTextParser.class.getSimpleName();

    public List<SrcName2Oth> srcName2Oths = null;
    public ArrayMap<String, String> tranTextMap;
    /**
     * parse does not reset this count, so after a failed parse it still reports the previous
     * result.
     */
    public int srcName2OthNum;

    @Override
    public void parse(String srcText, String jsonText, String delimiter) {
        srcName2Oths = null;
        tranTextMap = null;
        if (TextUtils.isEmpty(jsonText) || TextUtils.isEmpty(srcText)) {
            return;
        }
        JsonArray itemResult = new JsonParser().parse(jsonText).getAsJsonArray();
        if (itemResult == null) {
            return;
        }

        if (itemResult.size() == 0) {
            return;
        }

        // Expects element 0 to be an array of segments, each an array whose element 0 is a
        // translated fragment; the casts throw ClassCastException on any other shape.
        itemResult = (JsonArray) itemResult.get(0);
        int itemResultLen = itemResult == null ? 0 : itemResult.size();
        if (itemResultLen == 0) {
            return;
        }

        srcName2Oths = new ArrayList<>();
        tranTextMap = new ArrayMap<>();


        StringBuilder tranText = new StringBuilder();

        for (int i=0; i<itemResultLen; ++i) {
            JsonArray _subArr = (JsonArray) itemResult.get(i);
            int _subArrSize = _subArr == null ? 0: _subArr.size();
            if (_subArrSize > 0) {
                JsonElement _item = _subArr.get(0);
                MLog.d(TAG, _item.toString());
                if (!(_item instanceof JsonNull)) {
                    tranText.append(_item.getAsString());
                }
            }
        }

        // split treats the delimiter as a regex and drops trailing empty strings, so "北京\n上海\n"
        // yields two names, not three.
        String[] srcName = srcText.split(delimiter);
        String[] tranName = tranText.toString().split(delimiter);
        // When the counts differ, nothing is paired or stored, and the list and map stay empty
        // rather than null.
        if (srcName.length == tranName.length) {
            int len = tranName.length;
            for (int i=0; i<len; ++i) {
                String srcNameItem = srcName[i].trim();
                String tranNameItem = tranName[i].trim();
                SrcName2Oth srcName2Oth = new SrcName2Oth();
                srcName2Oth.setSrcName(srcNameItem);
                srcName2Oth.setEnName(tranNameItem);
                srcName2Oths.add(srcName2Oth);
                tranTextMap.put(srcNameItem, tranNameItem);
            }
            DBMgr.Ins().insertSrcName2Oths(srcName2Oths);
            srcName2OthNum = len;
        }
    }

    @Override
    public List<SrcName2Oth> getTranTextList() {
        return srcName2Oths;
    }

    @Override
    public ArrayMap<String, String> getTranTextMap() {
        return tranTextMap;
    }

    @Override
    public int getTranTextNum() {
        return srcName2OthNum;
    }

    @Override
    public void release() {
        srcName2Oths = null;
        tranTextMap = null;
    }


}
