/*
 * Checks a JSON array of update entries for a newer build of the running app. The constructor
 * records the app's package name and versionCode. parse walks the array and hands each object to
 * parseItem, which sets serApkUrl when the entry names the same package with a higher integer
 * version. getSerApkUrl returns that url, or null when no entry qualified.
 */
package com.selvarel.parsers;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.utils.MLog;
import com.utils.AppMain;

import java.io.IOException;
import java.io.StringReader;

public class UpdateParser {
    public static final String TAG = "UpdateParser";

    public String selfPckName;
    public int selfVerCode;
    public String serApkUrl;

    public UpdateParser() {
        this.selfPckName = AppMain.ctx().getPackageName();
        try {
            // If the package lookup fails, selfVerCode stays 0, so any positive version counts as
            // newer.
            this.selfVerCode = AppMain.ctx().getPackageManager().getPackageInfo(this.selfPckName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
    }

    /**
     * Reads url, version and package_name from one object, skipping other keys.
     */
    private void parseItem(JsonReader reader) {
        String url = null;
        String ver = null;
        String pckName = null;
        try {
            reader.beginObject();

            JsonToken item = null;
            String itemName = null;
            while (reader.hasNext()) {
                item = reader.peek();
                MLog.d(TAG, "parseItem " + item);
                if (JsonToken.NAME.equals(item)) {
                    itemName = reader.nextName();
                    if (itemName.equals("url")) {
                        url = reader.nextString();
                        continue;
                    } else if (itemName.equals("version")) {
                        ver = reader.nextString();
                        continue;
                    } else if (itemName.equals("package_name")) {
                        pckName = reader.nextString();
                        continue;
                    }
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A read error, for example a JSON null for one of the three keys, clears all three so
            // the entry is ignored.
            url = ver = pckName = null;
        } finally {
            try { reader.endObject(); } catch (Exception x) {}
        }

        if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(ver) && !TextUtils.isEmpty(pckName)) {
            if(pckName.equals(this.selfPckName)) {
                try {
                    // The version text must parse as an integer; e.g. with selfVerCode 12, "13"
                    // sets serApkUrl, while "12" or a non-numeric value leaves it unchanged. A
                    // later qualifying entry overwrites an earlier one.
                    final int newVerCode = Integer.valueOf(ver);
                    if(newVerCode > this.selfVerCode)
                        this.serApkUrl = url;
                } catch (Exception x) {}
            }
        }
    }

    public String getSerApkUrl() {
        return serApkUrl;
    }

    public void parse(String jsonDat) {

        if (TextUtils.isEmpty(jsonDat))
            return;

        //解析开始//
        final StringReader sReader = new StringReader(jsonDat);
        final JsonReader jReader = new JsonReader(sReader);
        try {
            // Input must be a top-level array; elements that are not objects are skipped.
            jReader.beginArray();

            JsonToken item = null;
            while (jReader.hasNext()) {
                item = jReader.peek();
                MLog.d(TAG, "parse " + item);
                if (JsonToken.BEGIN_OBJECT.equals(item))
                    parseItem(jReader);
                else
                    jReader.skipValue();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try { jReader.endArray(); } catch (Exception xe) {}
            try { jReader.close(); } catch (Exception x) {}
            try { sReader.close(); } catch (Exception x) {}
        }
        //解析结束//
    }

    /**
     * Holds nothing to free; the parser's fields are left as they are.
     */
    public void release() {

    }
}
