/*
 * Translates a keyed text through a TranTextParser, returning a string map; has release.
 */
package com.models.crvod.interfaces;

import androidx.collection.ArrayMap;

public interface Translationer {
    ArrayMap<String, String> translation(String key, String text, String type, String src, TranTextParser textParser);
    void release();
}
