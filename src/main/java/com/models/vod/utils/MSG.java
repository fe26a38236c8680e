/*
 * Message codes for the video module's handlers, covering loading, playback, seeking, payment,
 * scrolling and retry. The codes run from 1 to 25 without gaps or repeats.
 */
package com.models.vod.utils;

public class MSG {
    public static final int LOAD_PKINDS = 1;
    public static final int LOAD_CKINDS = 2;
    public static final int LOAD_MOVIES = 3;
    public static final int LOAD_SER_CKINDS = 4;
    public static final int LOAD_SER_MOVIES = 5;
    public static final int LOAD_MOVIES_INFO = 6;
    public static final int LOAD_MOVIE_DETAIL = 7;
    public static final int PLAY_URL = 8;
    public static final int DETAIL_SHOW_HIDE_CENTER = 9;
    public static final int LOAD_SPEED = 10;
    public static final int UPDATE_SEEKBAR_PROGRESS = 11;
    public static final int EXEC_SEEK = 12;
    public static final int HIDE_VIDEO_CTRL = 13;
    public static final int HIDE_T9_WINDOW = 14;
    public static final int PAY = 15;
    public static final int CHANGE_PS = 16;
    public static final int SHOW_DETAILS = 17;
    public static final int SHOW_ACT = 18;
    public static final int HANDLE_SCROLL = 19;
    public static final int HIDE_SCROLL_TEXT = 20;
    public static final int PAY_VAL = 21;
    public static final int EXEC_PAY = 22;
    public static final int LOAD_FILTER_CATEGORY = 23;
    public static final int SCAN_PLAY_URL = 24;
    /**
     * A new code should take 26 so that every code stays distinct.
     */
    public static final int RETRY = 25;
}
