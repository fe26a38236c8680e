/*
 * Writes log messages through ActCls.wLog using a Context stored by init; the *WithLog methods
 * pass only the message text, not the tag.
 */
package com.rendara.utils;

import android.content.Context;

import com.rendara.cls.ActCls;

public class MLog {
    public static Context context;
    public static void init(Context ctx){
        context = ctx;
    }

    public static void d(String tag, String msg) {
    }
    public static void e(String tag, String msg) {
    }

    public static void iWithLog(String tag, String msg) {
        ActCls.wLog(context, msg);
    }
    public static void dWithLog(String tag, String msg) {
        ActCls.wLog(context, msg);
    }
    public static void eWithLog(String tag, String msg) {
        ActCls.wLog(context, msg);
    }
    public static void vWithLog(String tag, String msg) {
        ActCls.wLog(context, msg);
    }

    /**
     * Drops the stored Context; later *WithLog calls pass null.
     */
    public static void release(){
        context = null;
    }
}
