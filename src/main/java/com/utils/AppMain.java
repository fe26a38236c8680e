/*
 * Application subclass that stores itself in a static field so static helpers anywhere can reach a
 * Context and Resources. At startup it builds the ExoPlayer user agent and a Chinese-locale flag.
 * The data source builders read that user agent and showToast inflates through the same context,
 * so none of these helpers work before onCreate has run.
 */
package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.renbevia.R;

import java.util.Locale;

public class AppMain extends Application {

    public static Context mCtx;

    public static String userAgent;
    
    public static boolean translateIsOpen;

    public static boolean isBackground;
    public static boolean isCN;

    public static boolean isCN() {
        return isCN;
    }

    public static boolean isBackground() {
        return isBackground;
    }




    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because ctx(), res(), showToast and both data source builders all dereference
        // mCtx.
        mCtx = this;

        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        // getLanguage returns "zh" for both simplified and traditional Chinese locales, so either
        // sets the flag; it is computed once and does not follow a later locale change.
        isCN = Locale.getDefault().getLanguage().contains("zh");
   }

    public static boolean useExtensionRenderers() {
        return false;
    }

    /**
     * @return DataSource.Factory
     */
    public static DataSource.Factory buildDataSourceFactory(TransferListener listener) {
        // DefaultDataSourceFactory handles local files, assets and content URIs itself and passes
        // HTTP(S) URIs to the factory built below; the same listener is attached to both.
        return new DefaultDataSourceFactory(mCtx, listener, buildHttpDataSourceFactory(listener));
    }

    /**
     * @return  HttpDataSource.Factory
     */
    public static HttpDataSource.Factory buildHttpDataSourceFactory(TransferListener listener) {
        return new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(listener);
    }

    public static Context ctx() {return mCtx;}
    public static Resources res() {return mCtx.getResources();}

    public static void setTranslateOpen(Boolean isOpen) {
        // A null argument throws NullPointerException when it is unboxed into the primitive field.
        translateIsOpen = isOpen;
    }
    public static Boolean getTranslateOpen() {
        return translateIsOpen;
    }

    public static String toSer(String... args) {
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        // Joins the arguments in order; no arguments give an empty string, and a null element is
        // appended as "null".
        for(String ss: args) sb.append(ss);
        return sb.toString();
    }

    /**
     * 显示自定义Toast(原生写法)
     * @param str 带显示的文本
     */
    public static void showToast(String str) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.toast_layout, null);
        TextView textView = view.findViewById(R.id.toast_text);
        textView.setText(str);

        Toast toast = new Toast(mCtx);
        int offY = (int) res().getDimension(R.dimen.show_toast_yOffset);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offY);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

}
