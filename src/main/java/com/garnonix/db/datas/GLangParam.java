/*
 * Holds one language-code row; the full constructor fills every column, and the empty one leaves
 * them null for the setters.
 */
package com.garnonix.db.datas;

/**
 * Entity of table "GLANG_PARAM": a language code and its language.
 */
public class GLangParam {
    public Long id;
    public String code;
    public String lang;

    public GLangParam() {
    }

    public GLangParam(Long id, String code, String lang) {
        this.id = id;
        this.code = code;
        this.lang = lang;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
