/*
 * Parses one page of a kind's movie list and stores the movies through DBMgr. When the server's
 * totalCount differs from the stored one, or a flush is forced, it first recomputes the kind's
 * paging and saves the kind. Each parse resets vodMovies and needReboot, and the caller reads them
 * through the getters after parse returns. Titles without a stored translation are queued into
 * newline-joined chunks and translated in batches. transMovieIndexs remembers where each queued
 * movie sits in vodMovies, so the results can be written back afterwards.
 */
package com.models.crvod.datas.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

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
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Map;

public class VODMovieParser {
	
	public static final String TAG = VODMovieParser.class.getSimpleName();
	public JsonParser jsonParser;
	
	/**
	 * Stays null when the input is empty.
	 */
	public ArrayList<VODMovie> vodMovies;
	/**
	 * Set only when the total shrank and the kind's cache page index is at or beyond the new cache
	 * page count.
	 */
	public boolean needReboot;
	
	public VODMovieParser() {
		jsonParser = new JsonParser();
	}
	
	public ArrayList<VODMovie> getVodMovies() {
		return vodMovies;
	}
	
	public boolean isNeedReboot() {
		return needReboot;
	}
	
	public void parse(Context context, String json, VODKind vodKind, boolean forceFlush) {
		vodMovies = null;
		needReboot = false;
		if (TextUtils.isEmpty(json)) {
			return ;
		}
		
		JsonObject jsonRoot = jsonParser.parse(json).getAsJsonObject();
		if (jsonRoot == null) {
			return ;
		}
		
		DBMgr dbMgr = DBMgr.Ins();
		
		JsonObject jsonData = JsonHelper.getAsObject(jsonRoot, "data");
		JsonArray jsonArray = (jsonData != null) ? JsonHelper.getAsArray(jsonData, "list") : null;
		int size = (jsonArray == null) ? 0 : jsonArray.size();
		MLog.d(TAG, String.format("VODMovieParser parse %d movies", size));
		
		int oldTotal = vodKind.getTotalMovieNum();
		int newTotal = JsonHelper.getAsInt(jsonData, "totalCount", 0);
		
		// Kid -1 uses smaller pages. Both settings keep 12 UI pages per cache page.
		int movieNumPerCachePage = 144;
		int movieNumPerUIPage = 12;
		if (vodKind.getKid() == -1) {
			movieNumPerCachePage = 96;
			movieNumPerUIPage = 8;
		}
		
		if (oldTotal != newTotal || forceFlush) {
			// Both page counts use ceiling division. Example: a total of 300 gives 300/144 = 2
			// remainder 12, so 3 cache pages, and 300/12 = 25 remainder 0, so 25 UI pages.
			int cachePageTotal = newTotal / movieNumPerCachePage;
			int cacheSpareMovies = newTotal % movieNumPerCachePage;
			if (cacheSpareMovies != 0) {
				++cachePageTotal;
			}
			
			int uiPageTotal = newTotal / movieNumPerUIPage;
			int uiSpareMovies = newTotal % movieNumPerUIPage;
			if (uiSpareMovies != 0) {
				++uiPageTotal;
			}
			
			// An empty result or a forced flush moves the cache index back to page 1 and the UI
			// index to -1.
			if (newTotal == 0 || forceFlush) {
				vodKind.setUiPageIndex(-1);
				vodKind.setCachePageIndex(1);
			} else if (newTotal < oldTotal) {
				if (vodKind.getCachePageIndex() >= cachePageTotal) {
					vodKind.setUiPageIndex(uiPageTotal > 1 ? uiPageTotal-1 : -1);
					vodKind.setCachePageIndex(cachePageTotal);
					needReboot = true;
				}
			}
			vodKind.setCachePageMod(cacheSpareMovies);
			vodKind.setCachePageTotalNum(cachePageTotal);
			vodKind.setUiPageTotalNum(uiPageTotal);
			vodKind.setTotalMovieNum(newTotal);
			dbMgr.updateVodKind(vodKind);
			dbMgr.clearVodKindCache();
		}
		
		final String line = "\n";
		int pid = vodKind.getPid();
		int kid = vodKind.getKid();
		int recordIndex = 0;
		// 每段待翻译文本的最大长度
		int MAX_LENGTH = 4500;
		ArrayList<StringBuilder> sb_CNs = new ArrayList<StringBuilder>(0);
		StringBuilder sb_CN = new StringBuilder();
		ArrayList<StringBuilder> sb_LowerCases = new ArrayList<StringBuilder>(0);
		StringBuilder sb_LowerCase = new StringBuilder();
		// Keys run 0, 1, 2… in queue order. Each value is vodMovies.size() before the add, which
		// is the index the movie is about to get.
		SparseIntArray transMovieIndexs = new SparseIntArray();
		Query<TranslationEntry> queryer = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
		// 获取目标翻译语种
		String dstLang = EXUtils.getDstLang(context);
		vodMovies = new ArrayList<VODMovie>(size);
		String host = context.getString(R.string.cr_vod_host);
		VODMovie vodMovie;
		for (int i = 0; i < size; ++i) {
			try {
				if (sb_CN.length() >= MAX_LENGTH) {
					sb_CNs.add(sb_CN);
					sb_CN = new StringBuilder();
				}
				if (sb_LowerCase.length() >= MAX_LENGTH) {
					sb_LowerCases.add(sb_LowerCase);
					sb_LowerCase = new StringBuilder();
				}
				
				JsonObject jsonItem = (JsonObject) jsonArray.get(i);
				vodMovie = new VODMovie();
				
				String title = JsonHelper.getAsString(jsonItem, "title", "");
				vodMovie.setTitle(title);
				
				int mid = JsonHelper.getAsInt(jsonItem, "id", 0);
				String img = JsonHelper.getAsString(jsonItem, "img", "");
				// Relative image paths get the host prefix. The "http" check also matches https
				// URLs.
				if (!TextUtils.isEmpty(img) && !img.startsWith("http")) {
					img = String.format("%s%s", host, img);
				}
				
				vodMovie.setMid(mid);
				vodMovie.setImg(img);
				vodMovie.setKid(kid);
				vodMovie.setPid(pid);
				vodMovie.setPlayPos(-1);
				
				queryer.setParameter(0, title);
				queryer.setParameter(1, dstLang);
				TranslationEntry entry = queryer.unique();
				// A stored translation is applied at once, and the title is not queued.
				if (null != entry) {
					vodMovie.setTitle(entry.getTranslationText());
				} else {
					if (TransUtils.isContainChinese(title)) {
						sb_CN.append(title).append(line);
						transMovieIndexs.put(recordIndex++, vodMovies.size());
					} else if (TransUtils.isContainLowerCase(title)) {
						sb_LowerCase.append(title).append(line);
						transMovieIndexs.put(recordIndex++, vodMovies.size());
					}
				}
				
				vodMovies.add(vodMovie);
				MLog.d(TAG, vodMovie.toString());
			} catch (Exception e) {
			}
		}
		
		// The unfinished last chunks are added here, since the loop only flushes a chunk once it
		// is full.
		if (size > 0) {
			if (sb_CN.length() > 0) {
				sb_CNs.add(sb_CN);
			}
			if (sb_LowerCase.length() > 0) {
				sb_LowerCases.add(sb_LowerCase);
			}
			if (recordIndex > 0) {
				String srcLang = context.getString(R.string.google_translation_def_src_lang);
				SimpleArrayMap<String, String> result = new ArrayMap<String, String>();
				GarnoNix gt = GarnoNix.Ins();
				int sz_CNs = sb_CNs.size();
				for (int i = 0; i < sz_CNs; ++i) {
					Map<String, String> map = gt.translation(sb_CNs.get(i).toString(), srcLang, dstLang, line);
					if (null != map) {
						result.putAll((SimpleArrayMap<String, String>) map);
					}
				}
				sz_CNs = sb_LowerCases.size();
				for (int i = 0; i < sz_CNs; ++i) {
					Map<String, String> map = gt.translation(sb_LowerCases.get(i).toString(), "", dstLang, line);
					if (null != map) {
						result.putAll((SimpleArrayMap<String, String>) map);
					}
				}
				
				// Iterating i over 0..size-1 relies on the keys being contiguous from 0. The
				// lookup key is the untranslated title still held by the movie.
				for (int i = 0; i < transMovieIndexs.size(); ++i) {
					vodMovie = vodMovies.get(transMovieIndexs.get(i));
					String key = vodMovie.getTitle();
					String value = result.get(key);
					if (!TextUtils.isEmpty(value)) {
						vodMovie.setTitle(value);
					}
				}
			}
			
			// Movies are stored even when translation returns nothing; such titles stay as parsed.
			dbMgr.insertVodMovies(vodMovies);
			dbMgr.clearVodMovieCache();
		}
	}
	
	/**
	 * Reads only data.totalCount and returns 0 for empty input.
	 */
	public int parseTotalCount(Context context, String json) {
		if (TextUtils.isEmpty(json)) {
			return 0;
		}
		
		JsonObject jsonRoot = jsonParser.parse(json).getAsJsonObject();
		if (jsonRoot == null) {
			return 0;
		}
		
		JsonObject jsonData = JsonHelper.getAsObject(jsonRoot, "data");
		return JsonHelper.getAsInt(jsonData, "totalCount", 0);
	}
	
	public void release() {
		jsonParser = null;
		vodMovies = null;
	}
	
}
