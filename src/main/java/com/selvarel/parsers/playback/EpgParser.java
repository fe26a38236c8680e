/*
 * Parses the "list" array of a JSON EPG payload into EpgObj entries stored in a SparseArray, then
 * translates their titles into the target language. parse finds the "list" field and delegates to
 * parseListArr, which calls parseListItemObj once per element. parseListItemObj stores each valid
 * entry itself under epgNum. Titles are first resolved from the translation database where a
 * cached entry exists. The rest are batched into newline-separated chunks for GarnoNix, and its
 * results are mapped back by original title.
 */
package com.selvarel.parsers.playback;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.datas.playback.EpgObj;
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

public class EpgParser {
    public static final String TAG = "EpgParser";

    /**
     * Keys run from 0 to epgNum-1 with no gaps, because only entries that pass isDataOk are
     * stored, each at the current count.
     */
    public SparseArray<EpgObj> epgArr = new SparseArray<>();
    public int epgNum = 0;


    /**
     * Reads every element of the list array and returns nothing, since parseListItemObj does the
     * storing; endArray in finally positions the reader for the object loop in parse.
     */
    private void parseListArr(JsonReader reader){
        try{
            reader.beginArray();
            while (reader.hasNext()){
                parseListItemObj(reader);
            }
        }catch (Exception e){e.printStackTrace();}
        finally {
            try { reader.endArray(); } catch (Exception e){}
        }
    }


    /**
     * Copies the title plus two time strings and two timestamps by key, and skips null values and
     * unknown keys. A read error does not discard the entry: the fields set so far still go
     * through isDataOk, and the entry is stored if it passes.
     */
    private void parseListItemObj(JsonReader reader){
        EpgObj epg = new EpgObj();
        try{
            reader.beginObject();
            while (reader.hasNext()){
                JsonToken token = reader.peek();
                if(JsonToken.NAME.equals(token)){
                    String name = reader.nextName();
                    if(JsonToken.NULL.equals(reader.peek())){
                        reader.skipValue();
                    }else if(name.equals("title")){
                        epg.setTitle(reader.nextString());
                    }else if(name.equals("playtimes")){
                        epg.setPlayTimestamp(reader.nextString());
                    }else if(name.equals("endtime")){
                        epg.setShowEndTime(reader.nextString());
                    }else if(name.equals("playtime")){
                        epg.setShowPlayTime(reader.nextString());
                    }else if(name.equals("endtimes")){
                        epg.setEndTimestamp(reader.nextString());
                    }else {
                        reader.skipValue();
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
        finally {
            try { reader.endObject(); } catch (Exception e){}
        }

        // An entry that fails the check uses no index, so the next valid entry takes that slot.
        if(epg.isDataOk()){
            epgArr.put(epgNum++, epg);
        }
    }


    public EpgParser(){}

    public SparseArray<EpgObj> getEpgArr(){
        return epgArr;
    }

    public int getEpgNum(){
        return epgNum;
    }

    /**
     * Returns at once on null or empty data. epgNum is not checked before translation: with zero
     * entries each loop runs zero times and no request is made, though the query and target
     * language are still fetched.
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
                if(JsonToken.NAME.equals(token)){
                    String name = reader.nextName();
                    if(name.equals("list")){
                        parseListArr(reader);
                    }else {
                        reader.skipValue();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Consumes the root object's closing brace and closes both readers, ignoring any
            // errors.
            try { reader.endObject(); } catch (Exception e){}
            try { reader.close(); } catch (Exception e){}
            try { strReader.close(); } catch (Exception e){}
        }


        List<StringBuilder> zhChnList = new ArrayList<>(0);
        List<StringBuilder> zhHantList = new ArrayList<>(0);
        StringBuilder zhChnSb = new StringBuilder();
        StringBuilder zhHantSb = new StringBuilder();

        final Query<TranslationEntry> trans = TranslationDBMgr.Ins()
                .getTranslationEntryQuery("", "");
        String dstLan = EXUtils.getDstLang(context);
        MLog.d(TAG, "dstLang=" + dstLan);
        // Titles without a cached translation are collected into chunks of about 4500 chars per request
        for(int i=0; i<epgNum; i++){
            // The check runs before appending, so a chunk may exceed 4500 by one title. For
            // example, 4495 plus a 20-character title and newline gives 4516, which is flushed on
            // the next iteration.
            if(zhChnSb.length() >= 4500){
                zhChnList.add(zhChnSb);
                zhChnSb = new StringBuilder();
            }
            if(zhHantSb.length() >= 4500){
                zhHantList.add(zhHantSb);
                zhHantSb = new StringBuilder();
            }

            EpgObj epg = epgArr.get(i);
            String origin = epg.getTitle();
            // The shared query is rebound with this entry's title and the target language.
            trans.setParameter(0, origin);
            trans.setParameter(1, dstLan);
            TranslationEntry entry = trans.unique();
            if(null == entry){
                // Titles containing Chinese go to the first batch and titles with lowercase
                // letters to the second; any other title stays as it is unless it has a cached
                // translation.
                if(TransUtils.isContainChinese(origin)){
                    zhChnSb.append(origin);
                    zhChnSb.append("\n");
                }else if(TransUtils.isContainLowerCase(origin)){
                    zhHantSb.append(origin);
                    zhHantSb.append("\n");
                }
            }else{
                epg.setTitle(entry.getTranslationText());
            }
        }

        // Adds the last partial chunks, because the in-loop flush fires only on reaching the size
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

        // One request per chunk, and both batches use the same source-language resource; after
        // merging, a repeated title keeps the last value returned for it.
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

        // A title is replaced only where the service returned a non-empty translation for that
        // exact original text.
        if(!translations.isEmpty()){
            for(int i=0; i<epgNum; i++){
                EpgObj epg = epgArr.get(i);
                String origin = epg.getTitle();
                String translation = (String) translations.get(origin);
                if(!TextUtils.isEmpty(translation)){
                    epg.setTitle(translation);
                }
            }
        }
    }

    /**
     * getEpgArr returns null after this call, and epgNum keeps its value.
     */
    public void release(){
        epgArr = null;
    }

}
