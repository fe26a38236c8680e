/*
 * Checks a JSON array of update entries for a newer build of the running app. The constructor
 * records this app's package name and versionCode. parse streams through the array with a
 * JsonReader and hands each object to parseItem. parseItem sets serApkUrl only when an entry's
 * package_name equals this app and its numeric version is greater. getSerApkUrl then returns that
 * URL, or null if no entry qualified.
 */
package com.models.crvod.datas.parser;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.utils.MLog;
import com.utils.AppMain;

import java.io.IOException;
import java.io.StringReader;

public class UpdateParser {

    public static final String TAG = UpdateParser.class.getSimpleName();

    public String selfPckName;
    public int selfVerCode;
    public String serApkUrl;

    /**
     * If the package lookup fails, selfVerCode stays 0, so any entry with a positive version
     * counts as newer.
     */
    public UpdateParser() {
        selfPckName = AppMain.ctx().getPackageName();
        try {
            PackageInfo packageInfo = AppMain.ctx().getPackageManager().getPackageInfo(selfPckName, 0);
            selfVerCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
    }

    public String getSerApkUrl() {
        return serApkUrl;
    }

    public void parse(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }

        StringReader sr = new StringReader(jsonText);
        JsonReader jsonReader = new JsonReader(sr);
        try {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                JsonToken token = jsonReader.peek();
                MLog.d(TAG, "parse " + token);
                // Entries that are not objects are skipped, so only objects reach parseItem.
                if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    parseItem(jsonReader);
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                jsonReader.endArray();
            } catch (Exception ignored) {
            }
            try {
                jsonReader.close();
            } catch (Exception ignored) {
            }
            try {
                sr.close();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Reads one object; an error while reading it abandons that entry without touching serApkUrl.
     */
    private void parseItem(JsonReader jsonReader) {
        String url = null, version = null, packageName = null;

        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                JsonToken token = jsonReader.peek();
                MLog.d(TAG, "parseItem " + token);
                if (JsonToken.NAME.equals(token)) { //首先必须判断是否是JsonToken.NAME，否则会抛异常。
                    String name = jsonReader.nextName();
                    if (name.equals("url")) {
                        url = jsonReader.nextString();
                    } else if (name.equals("version")) {
                        version = jsonReader.nextString();
                    } else if (name.equals("package_name")) {
                        packageName = jsonReader.nextString();
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                jsonReader.endObject();
            } catch (Exception ignored) {

            }
        }

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(packageName)) {
            if (packageName.equals(selfPckName)) {
                try {
                    // The version must be a decimal integer: "105" against a selfVerCode of 104
                    // qualifies, while "1.0.5" throws and is ignored; each later qualifying entry
                    // overwrites the URL, so the last one wins.
                    int serVerCode = Integer.valueOf(version);
                    if (serVerCode > selfVerCode) {
                        serApkUrl = url;
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void release() {

    }
}
