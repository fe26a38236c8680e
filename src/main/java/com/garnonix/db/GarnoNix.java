/*
 * Translates text through a Google Translate web endpoint. translation unescapes a few HTML
 * entities, then builds a request token by running a bundled JavaScript asset (V8 first, Rhino if
 * that gives nothing). It then picks a host and target language and sends requests until
 * GoogleTranTextParser yields a non-empty map. One shared instance comes from Ins(), and init must
 * run first, because translation returns null while mContext is unset. release clears the context,
 * the client and the shared reference, so the next Ins() builds a fresh instance that needs init
 * again.
 */
package com.garnonix.db;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.R;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.interfaces.Translationer;
import com.garnonix.db.parsers.GoogleTranTextParser;

import androidx.collection.ArrayMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class GarnoNix implements Translationer {
    
    public static final String TAG = "GarnoNix";
    
    public static final String BASE_HOST = "https://translate.google.com";
    public static final String BASE_HOST_CN = "https://translate.google.cn";
    public static final String SINGLE_INTERFACE = "/translate_a/single?";
    
    /**
     * Placeholders are filled in this order: source language, target language, interface language,
     * token, then the URL-encoded text.
     */
    public static final String AUTO2EN_PARAMS_FMT =
        "client=webapp&sl=%s&tl=%s&hl=%s"
            + "&dt=at&dt=bd&dt=ex&dt=ld&dt=md&dt=qca&dt=rw&dt=rm&dt=sos&dt=ss&dt=t&source=bh&ssel=0&tsel=0&kc"
            + "=1&tk=%s&q=%s";
    
    public Context mContext = null;
    
    public String defSrcLang;
    public String defDstLang;
    public AtomicInteger cookieCount = new AtomicInteger(0);
    /**
     * Selects which host string resource getBaseHost returns; it starts true, so the CN host is
     * used until changed.
     */
    public AtomicBoolean isCN = new AtomicBoolean(true);
    /**
     * When true, getBaseHost skips its network probe and uses isCN as it was set.
     */
    public AtomicBoolean specifyIsCN = new AtomicBoolean(false);
    /**
     * Set after the first probe so getBaseHost runs the probe at most once per instance.
     */
    public AtomicBoolean isCNChecked = new AtomicBoolean(false);
    /**
     * Lets init run its setup only once per instance.
     */
    public AtomicBoolean inited = new AtomicBoolean(false);
    public OkHttpClient ohc = null;
    
    public static GarnoNix ins = null;
    
    /**
     * Redirects are not followed, so a 3xx reply's own body is what getStrFromSer reads back.
     */
    public GarnoNix(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.followRedirects(false);
        ohc = builder.build();
    }
    
    /**
     * Creates the shared instance lazily under the class lock; release sets ins back to null, so a
     * later call creates a new one.
     */
    public static GarnoNix Ins() {
        if (ins == null) {
            synchronized (GarnoNix.class) {
                if (ins == null) {
                    ins = new GarnoNix();
                }
            }
        }
        return ins;
    }
    
    /**
     * Returns "" before init. An empty code, or one missing from every "code" field of the asset's
     * JSON array, falls back to defDstLang; for example "xx" not in the list yields defDstLang.
     * The asset is read and parsed on every call.
     */
    private String checkCountryCode(String countryCode) {
        if (null == mContext) {
            return "";
        }
        if (TextUtils.isEmpty(countryCode)) {
            return defDstLang;
        }
        
        boolean contain = false;
        JsonArray items = null;
        String content = this.getFileContentForAssets(mContext, "translation/country_code.json");
        content = content.trim();
        items = JsonParser.parseString(content).getAsJsonArray();
        JsonObject codeObject = null;
        for (int i = 0, size = items.size(); i < size; i++) {
            codeObject = items.get(i).getAsJsonObject();
            if (countryCode.equals(codeObject.get("code").getAsString())) {
                contain = true;
                break;
            }
        }
        
        if (!contain) {
            return defDstLang;
        }
        
        return countryCode;
    }
    
    /**
     * Copies each header pair onto the builder and uses the full URL string as given; no method is
     * set, so OkHttp's default GET applies.
     */
    private Request genCommonRequest(String baseHost, ArrayMap<String, String> reqHeader) {
        Request.Builder builder = new Request.Builder();
        if ((null == reqHeader ? 0 : reqHeader.size()) > 0) {
            for (String name : reqHeader.keySet()) {
                builder.header(name, reqHeader.get(name));
            }
        }
        builder.url(baseHost);
        return builder.build();
    }
    
    /**
     * An exception or an empty V8 result sends the text to Rhino instead; if both fail, "" is
     * returned, and translation stops on that.
     */
    private String genTkk(String content) {
        String TKK = null;
        
        try {
            TKK = getTkkForV8(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (TextUtils.isEmpty(TKK)) {
            try {
                TKK = getTkkForRhino(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if(TextUtils.isEmpty(TKK)){
            TKK = "";
        }
        
        return TKK;
    }
    
    /**
     * Reads the whole asset into memory and decodes it with the platform default charset; returns
     * null for an empty name or any read error.
     */
    private String getFileContentForAssets(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            byte[] buffer = new byte[1024];
            int len = 0;
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            // read returns -1 at end of stream; the check also stops on a zero-length read.
            while ((len = is.read(buffer)) > 0) {
                builder.write(buffer, 0, len);
            }
            return new String(builder.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            String.format("getFileContentForAssets %s err", fileName);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        
        return null;
    }
    
    /**
     * Without retry, one request is made. With retry, the loop repeats while the body is empty:
     * retryCnt++ < 3 passes at counts 0, 1 and 2 and fails at 3, so at most four requests. Any
     * non-empty body ends the loop whatever the HTTP status, and request exceptions are swallowed,
     * leaving result empty.
     */
    private String getStrFromSer(String baseHost, ArrayMap<String, String> reqHeader, boolean retry) {
        String result = "";
        ResponseBody body = null;
        int retryCnt = 0;
        try {
            do {
                Call reqClient = null;
                body = null;
                
                try {
                    Request request = genCommonRequest(baseHost, reqHeader);
                    reqClient = ohc.newCall(request);
                    body = reqClient.execute().body();
                    result = body.string();
                } catch (Exception e) {
                    // 请求失败时按重试次数再次请求
                } finally {
                    // Closing in finally releases the connection even when string() throws.
                    if (null != body) {
                        body.close();
                        body = null;
                    }
                }
            } while (TextUtils.isEmpty(result) && retry && retryCnt++ < 3);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        
        return result;
    }
    
    /**
     * Evaluates the asset in a fresh Rhino scope, looks up the global function token and calls it
     * with q as its only argument; the result is cast to String. If the asset is empty or token is
     * not a function, "" is returned.
     */
    private String getTkkForRhino(String q) {
    
        String RESULT_FUNCTION = "token";
        String TKK_SIGN_ASSET_PATH = "js/google_tran.js";
        
        String tkk = "";
        
        String sign = null;
        // 获取rhino包中的Context
        org.mozilla.javascript.Context ctx = (org.mozilla.javascript.Context.enter());
        // 使用解释模式运行脚本
        ctx.setOptimizationLevel(-1);
        // 获取script执行环境，用来执行script中的方法或属性
        ScriptableObject scope = ctx.initStandardObjects();
        
        sign = getFileContentForAssets(this.mContext, TKK_SIGN_ASSET_PATH);
        if(!TextUtils.isEmpty(sign)){
            // 执行脚本
            ctx.evaluateString(scope, sign, null, 1, null);
            
            Object obj = scope.get(RESULT_FUNCTION, scope);
            
            if (obj instanceof Function) {
                Function jsFunction = (Function) obj;
                // 相当于执行script函数，thisObj和scope相同，args是函数参数数组。
                tkk = (String) jsFunction.call(ctx, scope, scope, new Object[]{q});
            }
        }
        org.mozilla.javascript.Context.exit();
        return tkk;
    }
    
    /**
     * Builds a new V8 runtime for each call, runs the asset, calls the global function token with
     * q, then closes the parameter array and the runtime. An empty asset gives "".
     */
    private String getTkkForV8(String q) {
        String RESULT_FUNCTION = "token";
        String TKK_SIGN_ASSET_PATH = "js/google_tran.js";
        
        String tkk = "";
        
        String sign = getFileContentForAssets(mContext, TKK_SIGN_ASSET_PATH);
        
        
        if (!TextUtils.isEmpty(sign)) {
            V8 runtime = V8.createV8Runtime();
            runtime.executeScript(sign);
            V8Array parameters = new V8Array(runtime).push(q);
            if (!parameters.isReleased()) {
                tkk = runtime.executeStringFunction(RESULT_FUNCTION, parameters);
                parameters.close();
            }
            runtime.close();
        }
        
        return tkk;
    }
    
    public ArrayMap<String, String> genReqHeader() {
    
        ArrayMap<String, String> headers = new ArrayMap<>();
        
        Calendar.getInstance().get(Calendar.YEAR);
        headers.put("authority", BASE_HOST.substring(8));
        headers.put("pragma", "no-cache");
        headers.put("cache-control", "no-cache");
        headers.put("dnt", "1");
        headers.put("upgrade-insecure-requests", "1");
        headers.put("user-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/81.0.4044.138 Safari/537.36");
        headers.put("accept",
            "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,"
                + "application/signed-exchange;v=b3;q=0.9");
        headers.put("x-client-data", "CIy2yQEIpbbJAQjBtskBCKmdygEI0K/KAQi8sMoBCO21ygEIjrrKAQ==");
        headers.put("sec-fetch-site", "none");
        headers.put("sec-fetch-mode", "navigate");
        headers.put("sec-fetch-user", "?1");
        headers.put("sec-fetch-dest", "document");
        headers.put("accept-language", "zh-CN,zh;q=0.9");
        
        return headers;
    }
    
    /**
     * Returns the BASE_HOST_CN constant when there is no context; otherwise it returns the string
     * resource chosen by isCN. The probe runs only when neither isCNChecked nor specifyIsCN is
     * set. Afterwards isCN is set to true and the check is marked done, so later calls go straight
     * to the resource lookup.
     */
    public String getBaseHost() {
        if(null == mContext){
            return BASE_HOST_CN;
        }
        if (!isCNChecked.get() && !specifyIsCN.get()) {
            ArrayMap<String, String> headers;
            try {
                headers = new ArrayMap<>();
                
                headers.put("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q"
                        + "=0.8,application/signed-exchange;v=b3;q=0.9");
                headers.put("Pragma", "no-cache");
                headers.put("Cache-Control", "no-cache");
                headers.put("Accept-Encoding", "gzip, deflate");
                headers.put("Accept-Language", "zh-CN,zh;q=0.9");
                headers.put("Host", "myip.ipip.net");
                headers.put("Cookie", "_ga=GA1" + ".2.296277931"
                    + ".1581162259; __jsluid_h=128ec373581af27d38e4a14eee33d463; "
                    + "Hm_lvt_123ba42b8d6d2f680c91cb43c1e2be64=1584150878,1584150971"
                    + ",1584153769,1585842586; __cfduid=" + UUID.randomUUID());
                headers.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36"
                    + " (KHTML, like Gecko) Chrome/81.0.4044.138 Safari/537.36");
                
                // A single attempt (retry false) to the URL held in the pub_ip_url resource; the
                // response text is not used.
                getStrFromSer(mContext.getString(R.string.pub_ip_url), headers, false);
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
                isCN.set(true); // 查询失败表示墙了，用中国的地址访问
            }
            isCN.set(true);
            isCNChecked.set(true);
        }
        
        return mContext.getString(isCN.get() ? R.string.translate_host_cn : R.string.translate_host);
    }

    /**
     * Synchronized, and guarded by inited so later calls are ignored. mContext is assigned before
     * changeIsCN because that method returns early without a context; the caller's flags are
     * applied only because of this order. The call to getBaseHost then runs the probe during init
     * unless specifyIsCN is true.
     */
    public synchronized void init(Context context, boolean isCN, boolean specifyIsCN){
    
        if(this.inited.get()){
            return;
        }
        mContext = context.getApplicationContext();
        Resources resources = context.getResources();
        defSrcLang = resources.getString(R.string.google_translation_def_src_lang);
        defDstLang = resources.getString(R.string.google_translation_def_dst_lang);
    
        changeIsCN(isCN, specifyIsCN);
    
        TranslationDBMgr.Ins().init(context);
    
        getBaseHost();
        
        this.inited.set(true);
    }
    
    /**
     * Has no effect before init has set the context.
     */
    public synchronized void changeIsCN(boolean isCN, boolean specifyIsCN){
        if(null == mContext){
            return;
        }
        this.isCN.set(isCN);
        this.specifyIsCN.set(specifyIsCN);
    }
    
    public boolean isInited(){
        return null == inited ? false : inited.get();
    }
    
    @Override
    public void release() {
        if (null == mContext) {
            return;
        }
        mContext = null;
        ohc = null;
        TranslationDBMgr.Ins().release();
    
        ins = null;
    }
    
    @Override
    public Map<String, String> translation(String srcText, String srcLang, String dstLang,
        String newWord) {
    
        Map<String, String> result = null;
        
        if(TextUtils.isEmpty(srcText) || null == mContext){
            return result;
        }
    
        // "amp;" is stripped first so that double-escaped entities still unwrap. For example,
        // "&amp;lt;" becomes "&lt;" and then "<". A plain "&amp;" becomes "&".
        srcText = srcText.replaceAll("amp;", "").trim().replaceAll("&quot;", "\"").trim()
            .replaceAll("&lt;", "<").trim().replaceAll("&gt;", ">").trim()
            .replaceAll("&nbsp;", " ").trim().
            replaceAll("&iexcl;", "?").trim();
    
        // The token is computed from the cleaned text, the same string later encoded as q, so both
        // must stay in step.
        String tkk = this.genTkk(srcText);
        if(TextUtils.isEmpty(tkk)){
            return result;
        }
        
        String baseUrl;
        String tempUrl;
        ArrayMap<String, String> headers = this.genReqHeader();
    
        GoogleTranTextParser parser = new GoogleTranTextParser();
    
        // Replaces an empty or unlisted target code with defDstLang.
        dstLang = this.checkCountryCode(dstLang);
    
        String sl = srcLang;
        String hl = "";
    
        // With no source language the request asks for auto-detection and uses defSrcLang as the
        // interface language; otherwise both match, so "ja" gives sl=hl="ja".
        if (TextUtils.isEmpty(srcLang)) {
            hl = defSrcLang;
            sl = "auto";
        }else{
            hl = sl;
        }
        baseUrl = this.getBaseHost();
    
        String oldSL = sl;
        String oldTL = dstLang;
        String oldHL = hl;
    
        String.format("srcText=%s\nsl=%s\ntl=%s\nhl=%s", srcText, oldSL, oldTL, oldHL);
        String params = "";
        try {
            params = String.format(AUTO2EN_PARAMS_FMT, sl, dstLang, hl, tkk,
                URLEncoder.encode(srcText, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        // Up to three passes, each backed by getStrFromSer's own four-request limit, so at most
        // twelve requests. One parser is reused across passes; a pass with no parsed entries moves
        // on to the next.
        for (int i = 0; i < 3; i++) {
            try {
                tempUrl = String.format("%s%s%s", baseUrl, SINGLE_INTERFACE, params);
                String strFromSer = this.getStrFromSer(tempUrl, headers, true);
    
                // The parser gets the interface language, the checked target language and newWord
                // unchanged, together with the raw response body.
                parser.parse(mContext, srcText, oldHL, strFromSer, oldTL, newWord);
                if (parser.getTranTextNum() <= 0) {
                    continue;
                }
    
                result = parser.getTranTextMap();
                if (result.size() > 0) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }
        
        return result;
    }
}
