/*
 * Maps a source name to its English name in the VOD cache database; DBMgr looks rows up by either
 * column and takes the first match.
 */
package com.models.vod.datas;

/**
 * Entity of table "SRC_NAME2_OTH": a source (Chinese) name and its English name.
 */
public class SrcName2Oth {
    public Long id;
    /**
     * This is the exact-match key of getQueryForSrcName2Oth.
     */
    public String srcName;
    public String enName;

    public SrcName2Oth() {
    }

    public SrcName2Oth(Long id, String srcName, String enName) {
        this.id = id;
        this.srcName = srcName;
        this.enName = enName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSrcName() {
        return srcName;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }
}
