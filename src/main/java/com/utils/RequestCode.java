package com.utils;

/**
 * 界面请求码
 */
public class RequestCode {

    /**
     * 请求进入地址页
     */
    public final static int DetailViewActCode = 0;

    /**
     * 请求进入搜索页
     */
    public final static int SearchActCode = 1;



}
