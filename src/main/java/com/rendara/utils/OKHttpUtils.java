package com.rendara.utils;

import android.content.Context;

import com.rendara.data.HttpResult;

import d.d.a;

import g.b0;
import g.c0;
import g.e0;
import g.e_2;
import g.q;
import g.t;
import g.v;
import g.w;
import g.y;
import g.z;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OKHttpUtils {
    public static final String TAG = OKHttpUtils.class.getSimpleName();
    public static w ohc;
    public static OKHttpUtils okHttpUtils;
    public MHttpDns mHttpDns;

    /**
     * Lazily creates the single shared instance. The client in ohc is static, so every instance
     * uses the same one.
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
     * After this call, requests fail until initNetTools runs again. The request methods catch the
     * resulting exception and return null, or a result with only an error message.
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

    public w getOhc() {
        return ohc;
    }

    /**
     * Call this before any request, because ohc is null until then. Calling it again releases the
     * old DNS helper and replaces the shared client for all callers.
     */
    public void initNetTools(Context context) {
        if (null != mHttpDns) {
            mHttpDns.release();
        }
        // The DNS helper is passed to the client builder below, so a new client is built each time
        // the helper is replaced.
        mHttpDns = new MHttpDns(context);

        //超时时间均为30秒，证书校验使用系统默认配置
        w.b clientBuidler = new w.b()
                .a(30L, TimeUnit.SECONDS)
                .c(30L, TimeUnit.SECONDS)
                .b(30L, TimeUnit.SECONDS)
                .a(mHttpDns)
                .a(false);
        // Every timeout is 30 seconds, so a blocked synchronous call can hold the calling thread
        // for up to that long per phase.
        ohc = clientBuidler.b();
    }

    /**
     * Sends a synchronous JSON POST. Returns the body text, or null on any failure. The HTTP
     * status code is only logged, so an error page is returned like a success.
     */
    public String getJsonUrlStr(String url, String json) {
        e_2 call;
        e0 cbody = null;
        b0 body = b0.a(v.b("application/json; charset=utf-8"), json);
        z.a builder = new z.a();
        builder.a(url);
        builder.a("POST", body);
        z req = builder.a();
        try {
            call = ohc.a(req);
            y rc = (y) call;
            c0 crs = rc.a(); //同步执行
            printHeaders(crs);
            MLog.d(TAG, String.format("url=%s code=%d", url, crs.d));
            // The body is closed in finally whether or not reading it succeeds.
            cbody = crs.h;
            String rstr = cbody.l();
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
     * Unlike getJsonUrlStr, this always returns a non-null result. If the request fails before a
     * response arrives, only the error message is set and the code keeps its default.
     */
    public HttpResult getJsonUrlStrNew(String url, String json) {
        e_2 call;
        e0 cbody = null;
        HttpResult result = new HttpResult();
        b0 body = b0.a(v.b("application/json; charset=utf-8"), json);
        z.a builder = new z.a();
        builder.a(url);
        builder.a("POST", body);
        z req = builder.a();
        try {
            call = ohc.a(req);
            y rc = (y) call;
            c0 crs = rc.a(); //同步执行
            result.setCode(crs.d);
            printHeaders(crs);
            MLog.d(TAG, String.format("url=%s code=%d", url, result.getCode()));

            cbody = crs.h;
            String rstr = cbody.l();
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
     * Sends form data. With no body entries, no method is set, so the request goes out with the
     * builder's default method rather than POST.
     */
    public String getJsonUrlStr(String url, a<String, String> heads, a<String, String> bodys) {

        e0 cbody = null;
        z.a builder = new z.a();
        if (null != heads && heads.size() > 0) {
            String key = null;
            String val = null;
            for (Iterator<String> it = heads.keySet().iterator(); it.hasNext(); ) {
                key = it.next();
                val = heads.get(key);
                builder.a(key, val);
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

                // A null key or value throws outside the try block, so it reaches the caller
                // instead of turning into a null return.
                if (key == null) {
                    throw new NullPointerException("name == null");
                } else if (val == null) {
                    throw new NullPointerException("value == null");
                } else {
                    // Names and values are escaped with the same character set and flags.
                    encodedNames.add(t.a(key, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
                    encodedValues.add(t.a(val, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
                }

            }
            q bodyBuilder = new q(encodedNames, encodedValues);
            builder.a("POST", bodyBuilder);
        }
        builder.a(url);
        z req = builder.a();
        try {
            e_2 call = ohc.a(req);
            y rc = (y) call;
            c0 crs = rc.a(); //同步执行
            MLog.d(TAG, String.format("url=%s code=%d", url, crs.d));

            cbody = crs.h;
            String rstr = cbody.l();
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
     * Performs a synchronous request with optional headers. Returns the body text, or null on
     * failure.
     */
    public String getUrlStr(String url, Map<String, String> heads) {
        e0 cbody = null;
        z.a builder = new z.a();
        if (null != heads && heads.size() > 0) {
            String key = null;
            String val = null;
            for (Iterator<String> it = heads.keySet().iterator(); it.hasNext(); ) {
                key = it.next();
                val = heads.get(key);
                builder.a(key, val);
            }
        }

        builder.a(url);
        z req = builder.a();
        try {
            e_2 call = ohc.a(req);
            y rc = (y) call;
            c0 crs = rc.a(); //同步执行
            MLog.d(TAG, String.format("url=%s code=%d", url, crs.d));

            cbody = crs.h;
            String rstr = cbody.l();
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
     * Currently a no-op. getUrlBoby may pass null here, so any future body must handle null.
     */
    public void printHeaders(c0 crs) {
    }

    /**
     * The returned body is left open, and the caller must close it. Returns null when the request
     * fails.
     */
    public e0 getUrlBoby(String url) {
        c0 pUrl = pUrl(url);
        printHeaders(pUrl);
        if (null == pUrl) {
            return null;
        }
        return pUrl.h;
    }
    public String getUrlStr(String url) {
        MLog.d(TAG, "getUrlStr " + url);
        c0 pUrl = pUrl(url);
        e0 b = null;
        try {
            // If pUrl returned null, this throws inside the try block, and the method returns
            // null.
            b = pUrl.h;
            String bstr = b.l();
            return bstr;
        } catch (Exception e) {
            //请求或读取失败时返回null
        } finally {
            if (null != b) {
                b.close();
            }
        }
        return null;
    }

    /**
     * Returns the raw response, or null on failure. The caller owns the response and its body.
     */
    public c0 pUrl(String url) {


        z.a builder = new z.a();
        builder.a(url);
        z req = builder.a();
        e_2 call = null;
        try {
            call = ohc.a(req);
            y rc = (y) call;
            c0 crs = rc.a(); //同步执行
            return crs;
        } catch (Exception e) {
            //请求失败时返回null
        }
        return null;
    }
}
