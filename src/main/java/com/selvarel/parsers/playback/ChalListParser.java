/*
 * Parses a JSON channel-list payload into Chal objects held in a SparseArray, then replaces
 * channel names with translations into the target language from EXUtils.getDstLang. parse drives
 * the work: it finds the top-level "data" array and hands it to parseData. parseData calls
 * parseItem for each element and stores each accepted Chal under a running index. Names are first
 * looked up in the translation database. Names with no cached entry are batched into
 * newline-separated chunks for GarnoNix, and its results are matched back by original name.
 */
package com.selvarel.parsers.playback;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.datas.playback.Chal;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.garnonix.db.GarnoNix;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.garnonix.db.utils.TransUtils;
import com.rendara.utils.MLog;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import org.greenrobot.greendao.query.Query;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChalListParser {
    public static final String TAG = com.selvarel.parsers.ChalListParser.class.getSimpleName();

    /**
     * Count of accepted channels, which is also the next free key in chalArr, so keys run from 0
     * to chalNum-1 with no gaps.
     */
    public int chalNum = 0;
    public SparseArray<Chal> chalArr = new SparseArray<>();

    /**
     * Consumes one JSON array of channel objects; non-object elements are skipped, and items
     * rejected by parseItem use no index. For the elements A, 5, B, invalid C, D, the stored keys
     * are 0, 1, 2 for A, B, D, with ids 1, 2, 3.
     */
    private void parseData(JsonReader reader){
        try{
            reader.beginArray();
            while (reader.hasNext()){
                MLog.d(TAG, "parseData");
                if(!JsonToken.BEGIN_OBJECT.equals(reader.peek())){
                    reader.skipValue();
                    continue;
                }
                Chal chal = parseItem(reader);
                if(null != chal){
                    // Ids are one-based, one above the zero-based array key.
                    chal.setId(chalNum + 1);
                    chalArr.put(chalNum++, chal);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Consumes the array's closing bracket so the object loop in parse can read the next
            // name; an error here after an earlier failure is ignored.
            try { reader.endArray(); } catch (Exception e){}
        }
    }


    /**
     * Reads the string values of channelid, name and url from one object and skips null values and
     * other keys. Returns null on any read error or when the filled Chal fails isDataOK.
     */
    private Chal parseItem(JsonReader reader){
        Chal chal = new Chal();
        try{
            reader.beginObject();
            while (reader.hasNext()){
                JsonToken token = reader.peek();
                MLog.d(TAG, "parseItem " + token);
                if(JsonToken.NAME.equals(token)){
                    String name = reader.nextName();
                    if(JsonToken.NULL.equals(reader.peek())){
                        reader.skipValue();
                    }else if(name.equals("channelid")){
                        chal.setChannelId(reader.nextString());
                    }else if(name.equals("name")){
                        chal.setName(reader.nextString());
                    }else if(name.equals("url")){
                        chal.setUrl(reader.nextString());
                    }else {
                        reader.skipValue();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            chal = null;
        }finally {
            // On success the loop stops before the closing brace, so this endObject consumes it
            // and leaves parseData positioned at the next array element.
            try { reader.endObject(); } catch (Exception e){}
        }

        if(null != chal && chal.isDataOK()){
            return chal;
        }

        return null;
    }


    public ChalListParser(){}

    public SparseArray<Chal> getChalArr(){
        return chalArr;
    }

    public int getChalNum(){
        return chalNum;
    }

    /**
     * Does nothing on null or empty data. A malformed token ends reading, but channels parsed
     * before it are kept, and both readers are closed in finally.
     */
    public void parse(Context context, String data){
        if(TextUtils.isEmpty(data)){
            return;
        }

        StringReader strReader = new StringReader(data);
        JsonReader reader = new JsonReader(strReader);
        try{
            reader.beginObject();
            while (reader.hasNext()){
                JsonToken token = reader.peek();
                MLog.d(TAG, "parse " + token);
                if(JsonToken.NAME.equals(token)){
                    String name = reader.nextName();
                    if(name.equals("data")){
                        parseData(reader);
                    }else {
                        reader.skipValue();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try { reader.endObject(); } catch (Exception e){e.printStackTrace();}
            try { reader.close(); } catch (Exception e){e.printStackTrace();}
            try { strReader.close(); } catch (Exception e){e.printStackTrace();}
        }

        // With no channels the database query and translation service are never touched.
        if(chalNum <= 0){
            return;
        }

        List<StringBuilder> zhChnList = new ArrayList<>(0);
        List<StringBuilder> zhHantList = new ArrayList<>(0);
        StringBuilder zhChnSb = new StringBuilder();
        StringBuilder zhHantSb = new StringBuilder();

        // One query object serves every name; both of its parameters are rebound on each iteration
        // before unique() is called.
        final Query<TranslationEntry> trans = TranslationDBMgr.Ins()
                .getTranslationEntryQuery("", "");
        String dstLan = EXUtils.getDstLang(context);
        MLog.d(TAG, "dstLang=" + dstLan);
        // Names without a cached translation are collected into chunks of about 4500 chars per request
        for(int i=0; i<chalNum; i++){
            // The size check runs before appending, so a chunk can exceed 4500 by one name. A
            // chunk at 4490 plus a 30-character name and newline reaches 4521 and is flushed at
            // the start of the next iteration.
            if(zhChnSb.length() >= 4500){
                zhChnList.add(zhChnSb);
                zhChnSb = new StringBuilder();
            }
            if(zhHantSb.length() >= 4500){
                zhHantList.add(zhHantSb);
                zhHantSb = new StringBuilder();
            }

            Chal chal = chalArr.get(i);
            String origin = chal.getName();
            trans.setParameter(0, origin);
            trans.setParameter(1, dstLan);
            TranslationEntry entry = trans.unique();
            if(null == entry){
                // Names containing Chinese go to the first batch and names with lowercase letters
                // to the second; a name matching neither keeps its text unless a cached entry
                // exists.
                if(TransUtils.isContainChinese(origin)){
                    zhChnSb.append(origin);
                    zhChnSb.append("\n");
                }else if(TransUtils.isContainLowerCase(origin)){
                    zhHantSb.append(origin);
                    zhHantSb.append("\n");
                }
            }else{
                // A cached translation is applied at once, and that name is not sent to the
                // service.
                chal.setName(entry.getTranslationText());
            }
        }

        // Adds the final partial chunks, which the in-loop check only flushes on reaching the size
        // limit.
        int zhChnRemain = zhChnSb.length();
        int zhChtRemain = zhHantSb.length();
        if(zhChnRemain > 0){
            zhChnList.add(zhChnSb);
        }
        if(zhChtRemain > 0){
            zhHantList.add(zhHantSb);
        }

        int zhChnNum = zhChnList.size();
        int zhChtNum = zhHantList.size();
        String def_src_lan = context.getString(R.string.google_translation_def_src_lang);
        SimpleArrayMap translations = new ArrayMap<>();
        GarnoNix gtranslationer = GarnoNix.Ins();

        // Each chunk is one request with newline as separator. A null result is skipped, and
        // putAll lets a later chunk overwrite a duplicate key from an earlier one.
        for (int i=0; i<zhChnNum; i++){
            StringBuilder builder = zhChnList.get(i);
            Map<String, String> result = gtranslationer.translation(builder.toString(),
                    def_src_lan, dstLan, "\n");
            if(null != result){
                translations.putAll((SimpleArrayMap) result);
            }
        }
        for (int i=0; i<zhChtNum; i++){
            StringBuilder builder = zhHantList.get(i);
            Map<String, String> result = gtranslationer.translation(builder.toString(),
                    def_src_lan, dstLan, "\n");
            if(null != result){
                translations.putAll((SimpleArrayMap) result);
            }
        }

        // Results are keyed by original text, so each name must match exactly; a name with no
        // entry or an empty translation keeps its current value.
        if(!translations.isEmpty()){
            for(int i=0; i<chalNum; i++){
                Chal chal = chalArr.get(i);
                String origin = chal.getName();
                String translation = (String) translations.get(origin);
                if(!TextUtils.isEmpty(translation)){
                    chal.setName(translation);
                }
            }
        }
    }

    /**
     * Drops the array reference, so getChalArr returns null afterwards while chalNum keeps its
     * value.
     */
    public void release(){
        chalArr = null;
    }
}
