/*
 * Routes Glide URL loads through a shared OkHttp client and a shared map of extra headers, both
 * built once in the static initializer and handed to the loader factory in registerComponents.
 * After init, each token event from ActCls and each setIsCR call merges fresh headers from ActCls
 * into that same map.
 */
package com.views;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.rendara.cls.ActCls;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.MLog;

import androidx.collection.ArrayMap;

import okhttp3.OkHttpClient;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 自定义GlideModule
 * 1，注册module
 * 2，重写registerComponents方法
 */
@GlideModule
public final class MGlideModule extends AppGlideModule {
    public static final String TAG = MGlideModule.class.getSimpleName();
    // 全局框架变量，用于获取http相关数据，如请求headers
    public static ActCls actCls;
    public static OkHttpClient okHttpClient;
    // extra headers
    public static ArrayMap<String, String> exHeaders;
    public static Context mCtx;
    public static boolean isCR = false;

    // 初始化操作者配置信息
    public static void init(final Context ctx, final ActCls actCls) {
        MGlideModule.actCls = actCls;
        // Keeps the application context rather than the caller's, so this static field does not
        // hold a short-lived context.
        if (ctx == null) mCtx = null;
        else mCtx = ctx.getApplicationContext();
        // Each call registers a new listener on the given ActCls.
        if (actCls != null) actCls.addActListener(new MOnActListener());
    }

    // 释放资源
    public static void release() {
        actCls = null;
        mCtx = null;
        // Only the static initializer creates exHeaders, so after this call updateHeaders returns
        // early even if init runs again.
        exHeaders = null;
        okHttpClient = null;
    }

    public static synchronized void setIsCR(final boolean val) {
        isCR = val;
        updateHeaders();
    }

    // 从ActCls获取最新的headers并合并到exHeaders
    public static synchronized void updateHeaders() {
        if (mCtx == null || actCls == null || exHeaders == null
            ) return;
        final Map<String, String> headers = actCls.reqInnerHeaders(mCtx, isCR);
        // putAll adds new keys and overwrites existing ones, but never removes keys left from
        // earlier merges.
        if (headers != null) exHeaders.putAll(headers);
    }

    static {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(10000L, TimeUnit.MILLISECONDS);
        // Redirect responses are returned as they are rather than followed.
        builder.followRedirects(false);
        okHttpClient = builder.build();
        // 初始化headers
        exHeaders = new ArrayMap<>();
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        MLog.d(TAG, "registerComponents");
        // Passes the same map instance that updateHeaders later fills.
        registry.replace(GlideUrl.class, InputStream.class, new EXOkHttpUrlLoader.Factory(okHttpClient, exHeaders));
    }


    public static class MOnActListener extends OnSimpleActListener {

        private MOnActListener() {}

        @Override
        public void onToken() {
            MLog.d(TAG, "onToken");
            updateHeaders();
        }
    }
}
