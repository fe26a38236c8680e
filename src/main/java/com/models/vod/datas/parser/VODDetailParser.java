/*
 * Parses the "data.detail" object of a movie-detail JSON payload into a VODMovieDetail, its play
 * URLs and paging labels, then stores them through DBMgr. Title, area, language, director, actor
 * and plot are first looked up in the cached translation table, and cached texts are applied
 * immediately. Uncached short fields are collected into one newline-joined batch, and an uncached
 * plot is kept aside for its own call. Both are translated through GarnoNix only when the
 * translate switch is on. The play URLs take the movie's mid, so the caller must pass the movie
 * the payload belongs to.
 */
package com.models.vod.datas.parser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.GarnoNix;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.garnonix.db.utils.TransUtils;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.models.vod.datas.db.cls.DBMgr;
import com.models.vod.utils.EXUtils;
import com.models.vod.utils.JsonHelper;
import com.renbevia.R;
import com.utils.AppMain;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Map;

public class VODDetailParser {

    public static final String TAG = VODDetailParser.class.getSimpleName();
    /**
     * parse reads JSON through this field, so parse must not run after release has set it to null.
     */
    public JsonParser jsonParser = new JsonParser();

    public VODDetailParser() {

    }

    public void parse(Context context, VODMovie movie, String jsonData) {
        if(TextUtils.isEmpty(jsonData)) return;
        // getAsJsonObject throws IllegalStateException when the payload root is not a JSON object.
        JsonObject jsonObj = jsonParser.parse(jsonData).getAsJsonObject();
        if(jsonObj == null) return;
        VODMovieDetail detail = new VODMovieDetail();
        // A missing "data" or "detail" object returns before anything is stored.
        JsonObject tmp = JsonHelper.getAsObject(jsonObj, "data");
        if(tmp == null) return;
        JsonObject data = JsonHelper.getAsObject(tmp, "detail");
        if(data == null) return;

        DBMgr mgr = DBMgr.Ins();
        Query<TranslationEntry> translationEntryQ = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
        String dstLang = EXUtils.getDstLang(context);
        String tmpStr = null;
        StringBuilder transStrBuilder = new StringBuilder();

// 片名
        String title = JsonHelper.getAsString(data, "title");
        String lang = JsonHelper.getAsString(data, "language");
        String area = JsonHelper.getAsString(data, "area");
        String director = JsonHelper.getAsString(data, "director");
        String plot = JsonHelper.getAsString(data, "content");
        String actor = JsonHelper.getAsString(data, "actor");
        // Cache lookups for these fields run whatever the translate switch says. Only the network
        // calls further down depend on it.
        translationEntryQ.setParameter(0, title);
        translationEntryQ.setParameter(1, dstLang);
        TranslationEntry translationEntry = translationEntryQ.unique();
        // An uncached value is both kept in its field and added to the batch. The batch result is
        // later looked up by that same raw text.
        if(translationEntry == null) {
            transStrBuilder.append(title);
            transStrBuilder.append("\n");
        } else {
            title = translationEntry.getTranslationText();
        }

// 区域(area)
        translationEntryQ.setParameter(0, area);
        translationEntryQ.setParameter(1, dstLang);
        translationEntry = translationEntryQ.unique();
        if(translationEntry == null) {
            transStrBuilder.append(area);
            transStrBuilder.append("\n");
        } else {
            area = translationEntry.getTranslationText();
        }

// 语言(language)
        translationEntryQ.setParameter(0, lang);
        translationEntryQ.setParameter(1, dstLang);
        translationEntry = translationEntryQ.unique();
        if(translationEntry == null) {
            transStrBuilder.append(lang);
            transStrBuilder.append("\n");
        } else {
            lang = translationEntry.getTranslationText();
        }

// 导演：director
        translationEntryQ.setParameter(0, director);
        translationEntryQ.setParameter(1, dstLang);
        translationEntry = translationEntryQ.unique();
        if(translationEntry == null) {
            transStrBuilder.append(director);
            transStrBuilder.append("\n");
        } else {
            director = translationEntry.getTranslationText();
        }

// 主演(actor)
        translationEntryQ.setParameter(0, actor);
        translationEntryQ.setParameter(1, dstLang);
        translationEntry = translationEntryQ.unique();
        if(translationEntry == null) {
            transStrBuilder.append(actor);
            transStrBuilder.append("\n");
        } else {
            actor = translationEntry.getTranslationText();
        }

// 主要内容(content)
        translationEntryQ.setParameter(0, plot);
        translationEntryQ.setParameter(1, dstLang);
        translationEntry = translationEntryQ.unique();
        // The plot is kept out of the newline batch, so its own line breaks cannot split it into
        // separate entries.
        String singleLineStr = null;
        if(translationEntry == null) {
            // 简介没有缓存的译文时单独翻译
            singleLineStr = plot;
        } else {
            plot = translationEntry.getTranslationText();
        }

        detail.setTitle(title);
        detail.setArea(area);
        detail.setLanguage(lang);
        detail.setYear(JsonHelper.getAsString(data, "year"));
        detail.setDirector(director);
        detail.setActor(actor);
        detail.setContent(plot);
        detail.setImgUrl(JsonHelper.getAsString(data, "img"));
        // The "long" value is formatted into the duration through a string resource.
        detail.setDuration(context.getString(R.string.detail_duration_fmt, JsonHelper.getAsInt(data, "long")));
        ArrayList<VODMovieUrl> urls = new ArrayList<>();
        tmpStr = JsonHelper.getAsString(data, "url");
        // A non-empty string "url" means a single source. Otherwise "url" is read as an array, and
        // each element becomes a URL indexed from 0. A missing array gives zero URLs.
        if(TextUtils.isEmpty(tmpStr)) {
            JsonArray urlArray = JsonHelper.getAsArray(data, "url");
            int urlLen = urlArray == null ? 0 : urlArray.size();
            detail.setPlayUrlNum(urlLen);
            for(int i = 0; i < urlLen; i++) {
                tmpStr = urlArray.get(i).getAsString();
                VODMovieUrl mUrl = new VODMovieUrl();
                mUrl.setUrl(tmpStr);
                mUrl.setUrlIndex(i);
                mUrl.setMid(movie.getMid());
                urls.add(mUrl);
                MLog.d(TAG, mUrl.toString());
            }
        } else {
            detail.setPlayUrlNum(1);
            VODMovieUrl mUrl = new VODMovieUrl();
            mUrl.setUrl(tmpStr);
            mUrl.setUrlIndex(0);
            mUrl.setMid(movie.getMid());
            urls.add(mUrl);
            MLog.d(TAG, mUrl.toString());
        }

        ArrayList<String> pageTitles = new ArrayList<>();
        // URLs are paged in groups of 40. For 95 URLs, num is 2 and totalNum is 3, so the first
        // loop gives "1-40" and "41-80". With 80 URLs, num is 2 and totalNum is 2, so there is no
        // remainder page. Zero URLs give no titles.
        int num = detail.getPlayUrlNum() / 40;
        int totalNum = detail.getPlayUrlNum() % 40 == 0 ? num : num + 1;
        for(int i = 0; i < num; i++) {
            int end = (i + 1) * 40;
            if(end > detail.getPlayUrlNum()) {
                end = detail.getPlayUrlNum();
            }
            pageTitles.add(String.format("%d-%d", i * 40 + 1, end));
        }
        // This loop runs at most once and labels the partial last page. For 95 URLs, end starts at
        // 120, is clamped to 95, and gives "81-95".
        for(int i = 0; i < totalNum - num; i++) {
            int end = num * 40 + 40;
            if(end > detail.getPlayUrlNum()) {
                end = detail.getPlayUrlNum();
            }
            pageTitles.add(String.format("%d-%d", num * 40 + 1, end));
        }

        if(AppMain.getTranslateOpen()) {
            final String defSrcLang = context.getString(R.string.google_translation_def_src_lang);
            final String defDstLang = context.getString(R.string.google_translation_def_dst_lang);
            GarnoNix transMgr = GarnoNix.Ins();
            Map<String/*原始字符串*/, String/*翻译字符串*/> transResults = null;
            //批量翻译（片名、地区、语言、导演、主演）
            if(transStrBuilder.length() > 0) {
                final String batchTransSrcMsg = transStrBuilder.toString();
                // The whole batch is treated as the default source language when any part contains
                // Chinese. Otherwise it is treated as the default destination language.
                final String batchTransSrcLang = TransUtils.isContainChinese(batchTransSrcMsg)
                    ? defSrcLang/*有汉字*/
                    : defDstLang;
                transResults = transMgr.translation(batchTransSrcMsg, batchTransSrcLang, dstLang, "\n");
                if(transResults != null) {
                    // The result keys are the raw texts that were queued. A field that took a
                    // cached translation normally has no matching key and keeps its cached text.
                    tmpStr = transResults.get(title);
                    if(!TextUtils.isEmpty(tmpStr)) detail.setTitle(tmpStr);
                    tmpStr = transResults.get(actor);
                    if(!TextUtils.isEmpty(tmpStr)) detail.setActor(tmpStr);
                    tmpStr = transResults.get(lang);
                    if(!TextUtils.isEmpty(tmpStr)) detail.setLanguage(tmpStr);
                    tmpStr = transResults.get(area);
                    if(!TextUtils.isEmpty(tmpStr)) detail.setArea(tmpStr);
                    tmpStr = transResults.get(director);
                    if(!TextUtils.isEmpty(tmpStr)) detail.setDirector(tmpStr);
                }
            }
            //单独翻译
            if(!TextUtils.isEmpty(singleLineStr)) {
                final String singleLineTxt = singleLineStr;
                final String singleLineSrcLang = !TransUtils.isContainChinese(singleLineTxt)
                    ? defDstLang
                    : defSrcLang/*是汉字*/;
                // An empty separator sends the plot as one unit. The result is then read back
                // under a fixed key taken from string resources, not under the plot text.
                transResults = transMgr.translation(singleLineTxt, singleLineSrcLang, dstLang, "");
                if(transResults != null && !transResults.isEmpty()) {
                    tmpStr = transResults.get(context.getString(R.string.google_translation_single_line_key));
                    if(!TextUtils.isEmpty(tmpStr)) detail.setContent(tmpStr);
                }
            }
        }
        // The detail and its URLs are stored whether or not translation ran or succeeded, so
        // untranslated raw values are kept on failure.
        detail.setPageTitles(pageTitles);
        mgr.insertVodMovieDetail(detail);
        mgr.insertVodMovieUrls(urls);
    }

    public void release() {
        jsonParser = null;
    }
}
