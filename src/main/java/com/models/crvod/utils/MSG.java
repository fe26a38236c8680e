/*
 * Defines the message codes that views post through a Handler and that its receiver switches on.
 * The 27 values run without gaps from 0x1 to 0x1b, so each code is unique.
 */
package com.models.crvod.utils;

public class MSG {
    /*************************************模块消息定义*******************************************/
    public static final int LOAD_PKINDS = 0x1;//最上层类别获取
    public static final int LOAD_CKINDS = 0x2;
    public static final int LOAD_MOVIES = 0x3;
    public static final int LOAD_SER_CKINDS = 0x4;
    public static final int LOAD_SER_MOVIES = 0x5;
    public static final int LOAD_MOVIES_INFO = 0x6;
    public static final int LOAD_MOVIE_DETAIL = 0x7;
    public static final int PLAY_URL = 0x8;
    public static final int DETAIL_SHOW_HIDE_CENTER = 0x9;
    public static final int LOAD_SPEED = 0xa;

    /**
     * These playback, payment and UI-state codes continue the same numbering. A new code must take
     * a value not already used above, such as 0x1c, or the handler would treat two different
     * messages as one.
     */
    public static final int UPDATE_SEEKBAR_PROGRESS = 0xb;
    public static final int EXEC_SEEK = 0xc;
    public static final int HIDE_VIDEO_CTRL = 0xd;
    public static final int HIDE_T9_WINDOW = 0xe;
    public static final int PAY = 0xf;
    public static final int CHANGE_PS = 0x10;
    public static final int SHOW_DETAILS = 0x11;
    public static final int SHOW_ACT = 0x12;
    public static final int HANDLE_SCROLL = 0x13;
    public static final int HIDE_SCROLL_TEXT = 0x14;
    public static final int PAY_VAL = 0x15;
    public static final int EXEC_PAY = 0x16;
    public static final int LOAD_FILTER_CATEGORY = 0x17;
    public static final int RELIEF_AGREE = 0x18;
    public static final int PASSWORD_OK = 0x19;
    public static final int HIDE_START_IMG = 0x1a;
    public static final int SHOW_START_IMG = 0x1b;
}
