package com.garnonix.db.interfaces;

import java.util.Map;

/**
 * Translates lines of text, joined by newWord, from srcLang into dstLang; the result maps each
 * source line to its translation.
 */
public interface Translationer {
    /**
     * newWord is the separator that joins the lines in srcText.
     */
    Map<String, String> translation(String srcText, String srcLang, String dstLang, String newWord);
    void release();
}
