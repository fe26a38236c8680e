/*
 * Translates a string joined by a split marker between two languages, using the given
 * TranTextParser to build the result map.
 */
package com.models.vod.interfaces;

import androidx.collection.ArrayMap;

public interface Translationer {
    ArrayMap<String, String> translation(String str, String src, String dst, String split, TranTextParser parser);
    void release();
}
