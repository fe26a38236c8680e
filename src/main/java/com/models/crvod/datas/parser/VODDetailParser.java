/*
 * Builds and stores the detail record and play URLs for one movie from a response's data.detail
 * object. Title, area, language, director, actor and content are each looked up in the local
 * translation table for the target language, and hits replace the text. The short fields that miss
 * are sent to GarnoNix together in one newline-separated request, while content that misses is
 * sent alone. Play URLs come from a single "url" field or else the "vurl" array, and page labels
 * group them by 40. The detail and the URLs, tagged with the given movie's mid, are inserted
 * through DBMgr.
 */
package com.models.crvod.datas.parser;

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
import com.models.crvod.data.db.cls.DBMgr;
import com.models.crvod.utils.JsonHelper;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Map;

public class VODDetailParser {

    public static final String TAG = VODDetailParser.class.getSimpleName();

    public JsonParser jsonParser = new JsonParser();

    public void parse(Context context, VODMovie movie, String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        // A top-level value that is not a JSON object throws here instead of returning null.
        JsonObject resultJsonObject = jsonParser.parse(jsonText).getAsJsonObject();

        if (resultJsonObject == null) {
            return;
        }

        VODMovieDetail movieDetail = new VODMovieDetail();

        JsonObject dataJsonObj = JsonHelper.getAsObject(resultJsonObject, "data");
        if (dataJsonObj == null)
            return;
        JsonObject detailJsonObj = JsonHelper.getAsObject(dataJsonObj, "detail");
        if (detailJsonObj == null)
            return;

        DBMgr dbMgr = DBMgr.Ins();
        // One prepared query is rebound for each field: parameter 0 is the text and parameter 1
        // the target language; unique() gives null on a miss.
        Query<TranslationEntry> transQuery = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
        String dstLang = EXUtils.getDstLang(context);
        StringBuilder needTransSB = new StringBuilder();
        String title = JsonHelper.getAsString(detailJsonObj, "title");
        String language = JsonHelper.getAsString(detailJsonObj, "language");
        String area = JsonHelper.getAsString(detailJsonObj, "area");
        String director = JsonHelper.getAsString(detailJsonObj, "director");
        String content = JsonHelper.getAsString(detailJsonObj, "content");
        String actor = JsonHelper.getAsString(detailJsonObj, "actor");

        TranslationEntry entry;
        transQuery.setParameter(0, title);
        transQuery.setParameter(1, dstLang);
        entry = transQuery.unique();
        if (entry == null) {
            // On a miss the field keeps its source text, which later serves as the key for reading
            // its translation back from the result map.
            needTransSB.append(title).append("\n");
        } else {
            title = entry.getTranslationText();
        }

        transQuery.setParameter(0, area);
        transQuery.setParameter(1, dstLang);
        entry = transQuery.unique();
        if (entry == null) {
            needTransSB.append(area).append("\n");
        } else {
            area = entry.getTranslationText();
        }

        transQuery.setParameter(0, language);
        transQuery.setParameter(1, dstLang);
        entry = transQuery.unique();
        if (entry == null) {
            needTransSB.append(language).append("\n");
        } else {
            language = entry.getTranslationText();
        }

        transQuery.setParameter(0, director);
        transQuery.setParameter(1, dstLang);
        entry = transQuery.unique();
        if (entry == null) {
            needTransSB.append(director).append("\n");
        } else {
            director = entry.getTranslationText();
        }

        transQuery.setParameter(0, actor);
        transQuery.setParameter(1, dstLang);
        entry = transQuery.unique();
        if (entry == null) {
            needTransSB.append(actor).append("\n");
        } else {
            actor = entry.getTranslationText();
        }

        // Content is kept out of the line batch: it is translated on its own with an empty
        // delimiter, and its result is read from a fixed resource key rather than by its own text.
        String needTransContent = "";
        transQuery.setParameter(0, content);
        transQuery.setParameter(1, dstLang);
        entry = transQuery.unique();
        if (entry == null) {
            needTransContent = content;
        } else {
            content = entry.getTranslationText();
        }



        // Cached or source values go in now; the translation step below overrides only the fields
        // it gets a non-empty result for.
        movieDetail.setTitle(title);
        movieDetail.setArea(area);

        movieDetail.setLanguage(language);
        movieDetail.setYear(JsonHelper.getAsString(detailJsonObj, "year"));

        movieDetail.setDirector(director);
        movieDetail.setActor(actor);
        movieDetail.setContent(content);
        movieDetail.setImgUrl(JsonHelper.getAsString(detailJsonObj, "img"));

        String duration = context.getString(R.string.detail_duration_fmt, JsonHelper.getAsInt(detailJsonObj, "long"));
        movieDetail.setDuration(duration);

        ArrayList<VODMovieUrl> movieUrls = new ArrayList<>();
        // A non-empty "url" wins over "vurl", giving exactly one URL with index 0.
        String singleUrl = JsonHelper.getAsString(detailJsonObj, "url");
        if (TextUtils.isEmpty(singleUrl)) {
            JsonArray vurl = JsonHelper.getAsArray(detailJsonObj, "vurl");
            int len = vurl == null ? 0 : vurl.size();
            movieDetail.setPlayUrlNum(len);
            for (int i=0; i<len; ++i) {
                // Each "vurl" element must be an object, or getAsJsonObject throws; urlIndex
                // follows array order from 0.
                JsonObject _urlItemObj = vurl.get(i).getAsJsonObject();
                VODMovieUrl movieUrl = new VODMovieUrl();
                movieUrl.setUrl(JsonHelper.getAsString(_urlItemObj, "url"));
                movieUrl.setUrlIndex(i);
                movieUrl.setMid(movie.getMid());
                movieUrls.add(movieUrl);
                MLog.d(TAG, movieUrl.toString());
            }
        } else {
            movieDetail.setPlayUrlNum(1);
            VODMovieUrl movieUrl = new VODMovieUrl();
            movieUrl.setUrl(singleUrl);
            movieUrl.setUrlIndex(0);
            movieUrl.setMid(movie.getMid());
            movieUrls.add(movieUrl);
            MLog.d(TAG, movieUrl.toString());
        }

        ArrayList<String> pageTitles = new ArrayList<>();
        final int MAX_PAGE_NUM = 40;
        // Rounds the URL count up to whole pages of 40: 95 URLs give 95/40 = 2 with remainder 15,
        // so 3 pages labelled "1-40", "41-80" and "81-95"; zero URLs give no pages.
        int pageTitleNum = movieDetail.getPlayUrlNum() / MAX_PAGE_NUM;
        if (movieDetail.getPlayUrlNum() % MAX_PAGE_NUM != 0) {
            pageTitleNum += 1;
        }

        for (int i=0; i< pageTitleNum; ++i) {
            int startNum = MAX_PAGE_NUM * i, endNum;
            if (movieDetail.getPlayUrlNum() < (startNum + MAX_PAGE_NUM)) {
                endNum = movieDetail.getPlayUrlNum();
            } else {
                endNum = startNum + MAX_PAGE_NUM;
            }
            // The pre-increment makes labels 1-based, while endNum is already the inclusive last
            // number.
            pageTitles.add(String.format("%d-%d", ++startNum, endNum));
        }
        String srcLang = context.getString(R.string.google_translation_def_src_lang);
        String defLangDst = context.getString(R.string.google_translation_def_dst_lang);
        GarnoNix trans = GarnoNix.Ins();
        if (needTransSB.length() > 0) {
            String needTrans = needTransSB.toString();
            // If any Chinese appears anywhere in the batch, the configured source language is
            // passed; otherwise the default destination-language resource is passed as the source.
            String detectLanguage = TransUtils.isContainChinese(needTrans) ? srcLang :defLangDst;
            Map<String, String> key2valueMap = trans.translation(needTrans, detectLanguage, dstLang, "\n");
            if (key2valueMap != null) {
                // Each lookup uses the field's current value, so fields already filled from the
                // cache normally find no entry and keep their cached text.
                String newTitle = key2valueMap.get(title);
                if (!TextUtils.isEmpty(newTitle)) {
                    movieDetail.setTitle(newTitle);
                }
                String newActor = key2valueMap.get(actor);
                if (!TextUtils.isEmpty(newActor)) {
                    movieDetail.setActor(newActor);
                }
                String newLanguage = key2valueMap.get(language);
                if (!TextUtils.isEmpty(newLanguage)) {
                    movieDetail.setLanguage(newLanguage);
                }
                String newArea = key2valueMap.get(area);
                if (!TextUtils.isEmpty(newArea)) {
                    movieDetail.setArea(newArea);
                }
                String newDirector = key2valueMap.get(director);
                if (!TextUtils.isEmpty(newDirector)) {
                    movieDetail.setDirector(newDirector);
                }
            }
        }

        if (!TextUtils.isEmpty(needTransContent)) {
            String detectLanguage = TransUtils.isContainChinese(needTransContent) ? srcLang :defLangDst;
            Map<String, String> key2valueMap = trans.translation(needTransContent, detectLanguage, dstLang, "");
            if (key2valueMap != null) {
                if (!key2valueMap.isEmpty()) {
                    // A single-entry translation returns its text under the fixed key named in
                    // resources, not under the source text.
                    String newContent = key2valueMap.get(context.getString(R.string.google_translation_single_line_key));
                    if (!TextUtils.isEmpty(newContent)) {
                        movieDetail.setContent(newContent);
                    }
                }
            }
        }
        movieDetail.setPageTitles(pageTitles);

        dbMgr.insertVodMovieDetail(movieDetail);
        dbMgr.insertVodMovieUrls(movieUrls);
    }

    public void release() {
        // After this, parse can no longer be used, since it calls methods on jsonParser.
        jsonParser = null;
    }
}
