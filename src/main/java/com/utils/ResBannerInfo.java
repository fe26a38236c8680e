/*
 * Holds one banner entry for the XBanner library: a type tag, a drawable resource id and an image
 * URL. The library reads only the URL through getXBannerUrl, and the title it gets is always
 * empty.
 */
package com.utils;

import com.stx.xhb.androidx.entity.BaseBannerInfo;

public class ResBannerInfo implements BaseBannerInfo {
    /**
     * Starts as NONE until setType is called; nothing here ties the tag to which of imgResId or
     * imgUrl is filled.
     */
    public BannerInfoType type = BannerInfoType.NONE;
    public int imgResId;
    public String imgUrl;

    public int getImgResId() {
        return imgResId;
    }

    public BannerInfoType getType() {
        return type;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setType(BannerInfoType type) {
        this.type = type;
    }

    @Override
    public String getXBannerUrl() {
        // Null until setImgUrl is called, so an entry given only a resource id reports a null URL.
        return imgUrl;
    }

    @Override
    public String getXBannerTitle() {
        return "";
    }
}
