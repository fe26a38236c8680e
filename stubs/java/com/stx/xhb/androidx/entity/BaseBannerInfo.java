package com.stx.xhb.androidx.entity;

/** Stand-in for the XBanner library's item type (not served): what a banner item offers. */
public interface BaseBannerInfo {
    String getXBannerUrl();

    String getXBannerTitle();
}
