/*
 * Turns a category list response into VODKind rows and stores them through DBMgr, then clears the
 * kind cache. A synthetic "all" kind is put first. Each kind gets a display name: a stored
 * translation when one exists, otherwise a segment of its slash-separated name. Names with no
 * stored translation are gathered into two newline-joined batches and sent to GarnoNix for
 * translation. The returned map, keyed by the original text, is applied only after every item has
 * been parsed. One greenDAO query is reused for every lookup by rebinding its two parameters.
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
import com.models.vod.datas.VODKind;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Map;

public class VODKindParser {
	
	public static final String TAG = VODKindParser.class.getSimpleName();
	
	/**
	 * release() sets this to null, so parse must not be called after release.
	 */
	public JsonParser jsonParser;
	
	public VODKindParser() {
		jsonParser = new JsonParser();
	}
	
	public void parse(Context context, String json) {
		if (TextUtils.isEmpty(json)) {
			return ;
		}
		
		// Malformed JSON or a non-object root throws from Gson here. This is outside the per-item
		// try, so the exception reaches the caller and nothing is stored.
		JsonObject jsonRoot = jsonParser.parse(json).getAsJsonObject();
		if (jsonRoot == null) {
			return ;
		}
		
		boolean isCN = com.models.crvod.utils.EXUtils.isCN(context);
		StringBuilder sb_CN = new StringBuilder();
		StringBuilder sb_LowerCase = new StringBuilder();
		
		boolean needGoogleTransaltion = false;
		int trans_langIndex = -1;
		context.getResources().getString(R.string.kind_hot);
		// Built once with placeholder parameters; each lookup below rebinds parameter 0 to the
		// name and parameter 1 to the destination language.
		Query<TranslationEntry> queryer = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
		do {
			// 获取目标翻译语种
			String dstLang = EXUtils.getDstLang(context);
			MLog.d(TAG, "dstLang=" + dstLang);
			
			String defDstLang = context.getString(R.string.google_translation_def_dst_lang);
			// When the destination language differs from the default one, the first name segment
			// is always used and looked up for a translation.
			needGoogleTransaltion = !dstLang.equals(defDstLang);
			MLog.d(TAG, String.format("VODKindParser isCN=%b", isCN));
			
			JsonObject jsonData = JsonHelper.getAsObject(jsonRoot, "data");
			JsonArray jsonArray = (jsonData != null) ? JsonHelper.getAsArray(jsonData, "category") : null;
			ArrayList<VODKind> vodKinds = new ArrayList<VODKind>();
			
			// 添加一个“全部”分类
			VODKind vodKind = new VODKind();
			vodKind.setPid(0);
			vodKind.setKid(-5);
			vodKind.setName(context.getString(R.string.all));
			vodKind.setUiPageIndex(-1);
			vodKind.setCachePageMod(0);
			vodKind.setCachePageIndex(-1);
			vodKind.setCachePageTotalNum(0);
			vodKind.setUiPageTotalNum(0);
			vodKind.setTotalMovieNum(0);
			vodKinds.add(vodKind);
			
			String langName;
			// A missing data object or category array gives size 0, so only the "all" kind is
			// stored.
			int size = (jsonArray == null) ? 0 : jsonArray.size();
			for (int i = 0; i < size; ++i) {
				try {
					JsonObject jsonItem = (JsonObject) jsonArray.get(i);
					vodKind = new VODKind();
					
					// 分解语言
					String kind_name = JsonHelper.getAsString(jsonItem, "name", "");
					// Example: "动作/Action" splits into two segments. With no translation needed
					// and isCN false, index 1 ("Action") is chosen. A name with no slash, or an
					// empty name, yields one segment and index 0.
					String[] langs = kind_name.split("/");
					int langLenght = langs.length;
					
					// 只有一种语言或者需要Google翻译时，取第一个名称并查找翻译；否则按中文环境选择名称
					boolean isDefLang = (langLenght == 1 || needGoogleTransaltion);
					if (isDefLang) {
						trans_langIndex = 0;
					}
					else if (langLenght > 1) {
						trans_langIndex = isCN ? 0 : 1;
					}
					else {
						trans_langIndex = 0;
					}
					langName = langs[trans_langIndex];
					
					// A missing pid defaults to -5 and a missing id defaults to 0.
					vodKind.setPid(JsonHelper.getAsInt(jsonItem, "pid", -5));
					vodKind.setKid(JsonHelper.getAsInt(jsonItem, "id", 0));
					vodKind.setUiPageIndex(-1);
					vodKind.setCachePageMod(0);
					vodKind.setCachePageIndex(-1);
					vodKind.setCachePageTotalNum(0);
					vodKind.setUiPageTotalNum(0);
					vodKind.setTotalMovieNum(0);
					
					// Bilingual names that need no translation keep the chosen segment and are
					// never looked up or queued.
					if (isDefLang) {
						queryer.setParameter(0, langName);
						queryer.setParameter(1, dstLang);
						TranslationEntry entry = queryer.unique();
						// Unmatched names go to sb_CN when they contain Chinese, otherwise to
						// sb_LowerCase when they contain lowercase letters. Any other name is kept
						// as is.
						if (null == entry) {
							if (TransUtils.isContainChinese(langName)) {
								sb_CN.append(langName).append("\n");
							}
							else if (TransUtils.isContainLowerCase(langName)) {
								sb_LowerCase.append(langName).append("\n");
							}
						}
						else {
							langName = entry.getTranslationText();
						}
					}
					
					vodKind.setName(langName);
					vodKinds.add(vodKind);
					MLog.d(TAG, vodKind.toString());
				} catch (Exception e) {
				}
			}
			
			// The list always holds at least the "all" kind, so this block runs on every parse
			// that reaches it.
			if ((size = vodKinds.size()) > 0) {
				int sb_CN_Len = sb_CN.length();
				int sb_LowerCaseLen = sb_LowerCase.length();
				String srcLang = context.getString(R.string.google_translation_def_src_lang);
				final String line = "\n";
				SimpleArrayMap<String, String> result = new ArrayMap<String, String>();
				GarnoNix gt = GarnoNix.Ins();
				if (sb_CN_Len > 0) {
					Map<String, String> map = gt.translation(sb_CN.toString(), srcLang, dstLang, line);
					if (null != map) {
						result.putAll((SimpleArrayMap<String, String>) map);
					}
				}
				if (sb_LowerCaseLen > 0) {
					Map<String, String> map = gt.translation(sb_LowerCase.toString(), "", dstLang, line);
					if (null != map) {
						result.putAll((SimpleArrayMap<String, String>) map);
					}
				}
				
				// The map is keyed by the original queued text, which is still each kind's name at
				// this point. A kind whose name has no non-empty entry keeps its name.
				if (!result.isEmpty()) {
					for (int i = 0; i < size; ++i) {
						vodKind = vodKinds.get(i);
						String key = vodKind.getName();
						String translation = result.get(key);
						if (!TextUtils.isEmpty(translation)) {
							vodKind.setName(translation);
						}
					}
				}
			}
			
			// The cache is cleared after the insert so later reads pick up the new rows.
			DBMgr dbMgr = DBMgr.Ins();
			dbMgr.insertVodKinds(vodKinds);
			dbMgr.clearVodKindCache();
		} while (false);
	}
	
	public void release() {
		jsonParser = null;
	}
	
}
