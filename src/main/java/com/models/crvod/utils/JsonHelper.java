/*
 * Reads typed values out of a Gson JsonObject without throwing. When the object is null, the key
 * is absent, or the stored element cannot be converted, each getter returns a fallback instead:
 * the caller's default, 0, "" or null.
 */
package com.models.crvod.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class JsonHelper {
    public static int getAsInt(JsonObject jo, String key) {
        return getAsInt(jo, key, 0);
    }

    /**
     * Gson converts numeric strings too, so {"n":"12"} gives 12. {"n":"x"}, a nested object or a
     * JSON null all throw inside the try, and the method returns defaultVal.
     */
    public static int getAsInt(JsonObject jo, String key, int defaultVal) {
        if (jo == null || !jo.has(key)) {
            return defaultVal;
        }
        try {
            return jo.get(key).getAsInt();
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Has no overload that takes a default: a missing key and a conversion failure both give 0,
     * the same as a stored 0.
     */
    public static long getAsLong(JsonObject jo, String key) {
        if (jo == null || !jo.has(key)) {
            return 0;
        }
        try {
            return jo.get(key).getAsLong();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAsString(JsonObject jo, String key) {
        return getAsString(jo, key, "");
    }

    public static String getAsString(JsonObject jo, String key, String defaultVal) {
        if (jo == null || !jo.has(key)) {
            return defaultVal;
        }
        try {
            return jo.get(key).getAsString();
        } catch (Exception e) {

        }
        return defaultVal;
    }

    /**
     * Returns null rather than throwing when the key holds an array or a primitive, so callers
     * must null-check before reading fields.
     */
    public static JsonObject getAsObject(JsonObject jo, String key) {
        if (jo == null || !jo.has(key)) {
            return null;
        }
        try {
            return jo.get(key).getAsJsonObject();
        } catch (Exception e) {

        }
        return null;
    }

    public static JsonArray getAsArray(JsonObject jo, String key) {
        if (jo == null || !jo.has(key)) {
            return null;
        }
        try {
            return jo.get(key).getAsJsonArray();
        } catch (Exception e) {

        }
        return null;
    }
}
