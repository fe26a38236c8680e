/*
 * Holds one cached pair of source and translated text with both languages; GoogleTranTextParser
 * builds these with a null id, one per split line, and stores the whole batch at once.
 */
package com.garnonix.db.datas;

/**
 * Entity of table "TRANSLATION_ENTRY": one cached translation of a source text into a language.
 */
public class TranslationEntry {
    public Long id;
    /**
     * This is one line of the split source text, trimmed, so a lookup has to trim the same way to
     * match it.
     */
    public String srcText;
    public String translationText;
    /**
     * srcLang and dstLang hold exactly what the parser was given for the translator call.
     */
    public String srcLang;
    public String dstLang;

    public TranslationEntry() {
    }

    public TranslationEntry(Long id, String srcText, String translationText, String srcLang, String dstLang) {
        this.id = id;
        this.srcText = srcText;
        this.translationText = translationText;
        this.srcLang = srcLang;
        this.dstLang = dstLang;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSrcText() {
        return srcText;
    }

    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    public String getTranslationText() {
        return translationText;
    }

    public void setTranslationText(String translationText) {
        this.translationText = translationText;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public String getDstLang() {
        return dstLang;
    }

    public void setDstLang(String dstLang) {
        this.dstLang = dstLang;
    }
}
