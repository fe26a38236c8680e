/*
 * Reads typed values from a Gson JsonObject without throwing. Each getter returns its default when
 * the object is null, the key is absent, or Gson's conversion throws.
 */
package com.models.vod.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class JsonHelper {

    /**
     * Returns null on failure. For example, a key holding JSON null passes has() but fails
     * getAsJsonArray, and that exception is swallowed.
     */
    public static JsonArray getAsArray(JsonObject jsonObject, String key) {
        JsonArray jsonArray = null;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                jsonArray = jsonObject.get(key).getAsJsonArray();
            } catch (Exception ignored) {
            }
        }
        return jsonArray;
    }

    public static int getAsInt(JsonObject jsonObject, String key) {
        return getAsInt(jsonObject, key, 0);
    }

    /**
     * Has no overload that takes a default: failures always give 0.
     */
    public static long getAsLong(JsonObject jsonObject, String key) {
        long o = 0;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                o = jsonObject.get(key).getAsLong();
            } catch (Exception ignored) {
            }
        }
        return o;
    }

    public static JsonObject getAsObject(JsonObject jsonObject, String key) {
        JsonObject res = null;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                res = jsonObject.get(key).getAsJsonObject();
            } catch (Exception ignored) {
            }
        }
        return res;
    }

    /**
     * Missing or unconvertible values come back as "", never null.
     */
    public static String getAsString(JsonObject jsonObject, String key) {
        return getAsString(jsonObject, key, "");
    }

    /**
     * Gson parses numeric strings, so "12" gives 12, while "abc" throws NumberFormatException and
     * defVal is returned.
     */
    public static int getAsInt(JsonObject jsonObject, String key, int defVal) {
        int o = defVal;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                o = jsonObject.get(key).getAsInt();
            } catch (Exception ignored) {

            }
        }
        return o;
    }

    public static String getAsString(JsonObject jsonObject, String key, String defVal) {
        String o = defVal;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                o = jsonObject.get(key).getAsString();
            } catch (Exception ignored) {

            }
        }
        return o;
    }
}
