package com.models.crvod.interfaces;

import d.d.a;

/**
 * Translates text through a parser; release frees what it holds.
 */
public interface Translationer {
    a<String, String> translation(String key, String text, String type, String src, TranTextParser textParser);
    void release();
}
