package com.utils;

/**
 * BannerInfo's type
 * */
public enum BannerInfoType {
    /**
     * Used when the image comes from a local resource.
     */
    RES,//本地资源
    URL,//网络图片
    NONE//占一个尺寸
}
