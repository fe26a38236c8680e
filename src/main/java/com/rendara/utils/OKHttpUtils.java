/*
 * Wraps one OkHttpClient behind a lazily created singleton and uses it to send blocking HTTP
 * requests. The client lives in a static field. initNetTools must run first, because it builds the
 * client with a custom DNS resolver. Before that call, and again after release, every request
 * method reaches a null client inside its try block and reports failure: null, or an HttpResult
 * carrying only an error message. Each request runs synchronously on the calling thread through
 * execute(). The String-returning methods read and close the body themselves, while pUrl and
 * getUrlBoby hand an open body to the caller.
 */
package com.rendara.utils;

import android.content.Context;

import com.rendara.data.HttpResult;

import androidx.collection.ArrayMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OKHttpUtils {
    public static final String TAG = OKHttpUtils.class.getSimpleName();
    /**
     * Static, so every OKHttpUtils instance shares it, including any made through the public
     * constructor. initNetTools or release on any instance replaces it for all of them.
     */
    public static OkHttpClient ohc;
    public static OKHttpUtils okHttpUtils;
    /**
     * Per-instance resolver plugged into the client, kept so it can be released when the client is
     * rebuilt or torn down.
     */
    public MHttpDns mHttpDns;

    /**
     * The unsynchronized check skips locking once the instance exists. The second check inside the
     * lock stops two racing threads from each creating an instance.
     */
    public static OKHttpUtils getIns() {
        if (null == okHttpUtils) {
            synchronized (OKHttpUtils.class) {
                if (null == okHttpUtils) {
                    okHttpUtils = new OKHttpUtils();
                }
            }
        }
        return okHttpUtils;
    }

    /**
     * Also clears the shared client, so requests return their failure value until initNetTools
     * runs again.
     */
    public void release() {
        if (null != mHttpDns) {
            mHttpDns.release();
            mHttpDns = null;
        }
        ohc = null;
    }

    public OKHttpUtils() {

    }

    public OkHttpClient getOhc() {
        return ohc;
    }

    /**
     * Calling this again releases the previous resolver before creating a new one, then rebuilds
     * the shared client around it.
     */
    public void initNetTools(Context context) {
        if (null != mHttpDns) {
            mHttpDns.release();
        }
        mHttpDns = new MHttpDns(context);

        //超时时间均为30秒，证书校验使用系统默认配置
        OkHttpClient.Builder clientBuidler = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .dns(mHttpDns)
                .retryOnConnectionFailure(false);
        // Connection failures are not retried, so they surface as exceptions and the request
        // methods return their failure value at once.
        ohc = clientBuidler.build();
    }

    /**
     * Posts json as a UTF-8 JSON body and returns the response text whatever the status code, so a
     * 500 error page comes back like a 200 body. Only an exception yields null: no client, a
     * timeout, or a connection or read failure.
     */
    public String getJsonUrlStr(String url, String json) {
        Call call;
        ResponseBody cbody = null;
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", body);
        Request req = builder.build();
        try {
            call = ohc.newCall(req);
            Call rc = call;
            Response crs = rc.execute(); //同步执行
            printHeaders(crs);
            MLog.d(TAG, String.format("url=%s code=%d", url, crs.code()));
            cbody = crs.body();
            String rstr = cbody.string();
            return rstr;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the body even when reading it throws.
            if (null != cbody) {
                try {
                    cbody.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Sends the same request as getJsonUrlStr but reports through HttpResult. The code is set as
     * soon as a response arrives. A failure while reading the body therefore leaves the code set,
     * the result unset and errMsg filled.
     */
    public HttpResult getJsonUrlStrNew(String url, String json) {
        Call call;
        ResponseBody cbody = null;
        HttpResult result = new HttpResult();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", body);
        Request req = builder.build();
        try {
            call = ohc.newCall(req);
            Call rc = call;
            Response crs = rc.execute(); //同步执行
            result.setCode(crs.code());
            printHeaders(crs);
            MLog.d(TAG, String.format("url=%s code=%d", url, result.getCode()));

            cbody = crs.body();
            String rstr = cbody.string();
            result.setResult(rstr);
        } catch (Exception e) {
            e.printStackTrace();
            result.setErrMsg(e.getMessage());
            MLog.e(TAG, "getJsonUrlStrNew "+e.getMessage());
        } finally {
            if (null != cbody) {
                try {
                    cbody.close();
                } catch (Exception ignored) {
                }
            }
            //任何情况下都返回结果对象
            return result;
        }
    }

    /**
     * Sends the headers and, when bodys is non-empty, a form-encoded POST in the iteration order
     * of bodys, so {a=1, b=2} becomes a=1&b=2. With bodys null or empty no method is set, so the
     * request goes out as a GET.
     */
    public String getJsonUrlStr(String url, Map<String, String> heads, ArrayMap<String, String> bodys) {

        ResponseBody cbody = null;
        Request.Builder builder = new Request.Builder();
        if (null != heads && heads.size() > 0) {
            String key = null;
            String val = null;
            for (Iterator<String> it = heads.keySet().iterator(); it.hasNext(); ) {
                key = it.next();
                val = heads.get(key);
                // header() replaces any earlier value of the same name, and map keys are unique,
                // so each entry yields one header.
                builder.header(key, val);
            }
        }
        if (null != bodys && bodys.size() > 0) {
            List<String> encodedNames = new ArrayList<>();
            List<String> encodedValues = new ArrayList<>();
            String key = null;
            String val = null;
            for (Iterator<String> it = bodys.keySet().iterator(); it.hasNext(); ) {
                key = it.next();
                val = bodys.get(key);

                // A null name or value throws here, outside the try block, so the exception
                // reaches the caller instead of turning into a null return.
                if (key == null) {
                    throw new NullPointerException("name == null");
                } else if (val == null) {
                    throw new NullPointerException("value == null");
                } else {
                    // FormBody.Builder escapes names and values with the same character set.
                    encodedNames.add(key);
                    encodedValues.add(val);
                }

            }
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (int i = 0; i < encodedNames.size(); i++) bodyBuilder.add(encodedNames.get(i), encodedValues.get(i));
            builder.method("POST", bodyBuilder.build());
        }
        builder.url(url);
        Request req = builder.build();
        try {
            Call call = ohc.newCall(req);
            Call rc = call;
            Response crs = rc.execute(); //同步执行
            MLog.d(TAG, String.format("url=%s code=%d", url, crs.code()));

            cbody = crs.body();
            String rstr = cbody.string();
            return rstr;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cbody) {
                try {
                    cbody.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Sends a GET with optional headers. It returns the body text for any status code and null on
     * an exception.
     */
    public String getUrlStr(String url, Map<String, String> heads) {
        ResponseBody cbody = null;
        Request.Builder builder = new Request.Builder();
        if (null != heads && heads.size() > 0) {
            String key = null;
            String val = null;
            for (Iterator<String> it = heads.keySet().iterator(); it.hasNext(); ) {
                key = it.next();
                val = heads.get(key);
                builder.header(key, val);
            }
        }

        builder.url(url);
        Request req = builder.build();
        try {
            Call call = ohc.newCall(req);
            Call rc = call;
            Response crs = rc.execute(); //同步执行
            MLog.d(TAG, String.format("url=%s code=%d", url, crs.code()));

            cbody = crs.body();
            String rstr = cbody.string();
            return rstr;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cbody) {
                try {
                    cbody.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Does nothing, so callers may pass a null response, as getUrlBoby does before its own null
     * check.
     */
    public void printHeaders(Response crs) {
    }

    /**
     * Returns the body still open: the caller owns it and must close it to release the response.
     * Returns null when pUrl failed.
     */
    public ResponseBody getUrlBoby(String url) {
        Response pUrl = pUrl(url);
        printHeaders(pUrl);
        if (null == pUrl) {
            return null;
        }
        return pUrl.body();
    }
    /**
     * A null from pUrl makes pUrl.body() throw inside the try, and the catch turns that into a
     * null return.
     */
    public String getUrlStr(String url) {
        MLog.d(TAG, "getUrlStr " + url);
        Response pUrl = pUrl(url);
        ResponseBody b = null;
        try {
            b = pUrl.body();
            String bstr = b.string();
            return bstr;
        } catch (Exception e) {
            //请求或读取失败时返回null
        } finally {
            if (null != b) {
                // Reached only when body() succeeded; this close() is not wrapped in its own try.
                b.close();
            }
        }
        return null;
    }

    /**
     * Sends a plain GET and returns the live Response, whose body stays open until the caller
     * closes it. Any failure, including a missing client, gives null.
     */
    public Response pUrl(String url) {


        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request req = builder.build();
        Call call = null;
        try {
            call = ohc.newCall(req);
            Call rc = call;
            Response crs = rc.execute(); //同步执行
            return crs;
        } catch (Exception e) {
            //请求失败时返回null
        }
        return null;
    }
}
