/*
 * Reads typed values from a Gson JsonObject without throwing: a null object, a missing key or a
 * value that fails conversion all yield the default, which is "", null, 0 or 0L, or the value the
 * caller passes.
 */
package com.rendara.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class JsonHelper {
    public static String getAsString(JsonObject json, String key){
        return getAsString(json, key, "");
    }

    /**
     * A JSON null passes has(), but getAsString throws on it, so the default is returned; a number
     * such as 5 comes back as "5".
     */
    public static String getAsString(JsonObject json, String key, String defValue){
        try {
            if (json != null  &&  json.has(key)) {
                return json.get(key).getAsString();
            }
        }
        catch (Exception e) {
            return defValue;
        }
        return defValue;
    }

    /**
     * A value that is not an array makes getAsJsonArray throw, so the result is null.
     */
    public static JsonArray getAsArray(JsonObject json, String key){
        try {
            if (json != null  &&  json.has(key)) {
                return json.get(key).getAsJsonArray();
            }
        }
        catch (Exception e) {
            return null;
        }
        return null;
    }

    public static JsonObject getAsObject(JsonObject json, String key){
        try {
            if (json != null  &&  json.has(key)) {
                return json.get(key).getAsJsonObject();
            }
        }
        catch (Exception e) {
            return null;
        }
        return null;
    }

    public static int getAsInt(JsonObject json, String key){
        return getAsInt(json, key, 0);
    }

    /**
     * A string such as "abc" makes getAsInt throw NumberFormatException, which gives the default.
     */
    public static int getAsInt(JsonObject json, String key, int defValue){
        try {
            if (json != null  &&  json.has(key)) {
                return json.get(key).getAsInt();
            }
        }
        catch (Exception e) {
            return defValue;
        }
        return defValue;
    }

    public static long getAsLong(JsonObject json, String key){
        return getAsLong(json, key, 0);
    }

    public static long getAsLong(JsonObject json, String key, long defValue){
        try {
            if (json != null  &&  json.has(key)) {
                return json.get(key).getAsLong();
            }
        }
        catch (Exception e) {
            return defValue;
        }
        return defValue;
    }
}
