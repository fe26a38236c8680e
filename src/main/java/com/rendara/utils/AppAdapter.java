/*
 * Lazily created singleton over one preferences file. Every read and write goes through sp(),
 * which opens the file on first use when init has not run; writes use apply, so they return before
 * the data reaches disk. Lists of strings are kept as Gson JSON text, and release drops both the
 * handle and the instance so the next getInstance starts afresh.
 */
package com.rendara.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendara.R;
import com.utils.AppMain;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide store of small persistent values in one SharedPreferences file. It works before
 * init: until then the file is opened through the application context of AppMain. Missing keys
 * read as false, "", -1 (int), 0 (long) and null (object).
 */
public class AppAdapter {
    public static final String TAG = "AppAdapter";
    public static final String PREF_NAME = "app_adapter";
    public static AppAdapter ins;
    public SharedPreferences sp;
    public Gson gson = new Gson();

    public static AppAdapter getInstance() {
        // The lock is taken only while no instance exists; the second null check keeps two threads
        // that raced past the first one from each creating an instance.
        if (ins == null) {
            synchronized (AppAdapter.class) {
                if (ins == null) {
                    ins = new AppAdapter();
                }
            }
        }
        return ins;
    }

    public void init(Application app) {
        sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences sp() {
        if (sp == null) {
            // Without init the same file name is opened through AppMain's context, so values read
            // before and after init agree.
            sp = AppMain.ctx().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return sp;
    }

    public boolean getB(String key) {
        return sp().getBoolean(key, false);
    }

    public void saveB(String key, boolean val) {
        // apply updates the in-memory copy at once, so a read right after a save sees the new
        // value.
        sp().edit().putBoolean(key, val).apply();
    }

    public String getStr(String key) {
        return sp().getString(key, "");
    }

    public void saveStr(String key, String val) {
        sp().edit().putString(key, val).apply();
    }

    public int getInt(String key) {
        return sp().getInt(key, -1);
    }

    public void saveInt(String key, int val) {
        sp().edit().putInt(key, val).apply();
    }

    public long getLong(String key) {
        return sp().getLong(key, 0L);
    }

    public void saveLong(String key, long val) {
        sp().edit().putLong(key, val).apply();
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }

    /** Reads a list of strings saved by saveObj, or null. */
    public Object getObj(String key) {
        String json = getStr(key);
        // An unset key reads as "" and gives null; any stored JSON is decoded as
        // ArrayList<String>, whatever type was saved.
        return json.isEmpty() ? null : gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    /** Saves a list of strings as JSON. */
    public void saveObj(String key, Object val) {
        saveStr(key, gson.toJson(val));
    }

    @SuppressWarnings("unchecked")
    public List<String> getSysImgUrls(Context ctx) {
        return (List<String>) getObj(ctx.getString(R.string.cache_img_urls));
    }

    public void cacheSysImgUrls(Context ctx, List<String> imgUrls) {
        saveObj(ctx.getString(R.string.cache_img_urls), imgUrls);
    }

    public void release() {
        sp = null;
        // After this, getInstance builds a new instance whose handle is reopened on its first
        // access.
        ins = null;
    }
}
