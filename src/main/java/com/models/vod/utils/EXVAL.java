/*
 * Shared integer constants for the video module, extending the base VAL. They cover sentinel kind
 * and parent ids, input and keyboard types, page and cache sizes, and a retry timeout.
 */
package com.models.vod.utils;

import com.rendara.utils.VAL;

public class EXVAL extends VAL {
    public final static int DESIGN_HEIGHT = 720;
    /**
     * The SEARCH and FILTER ids are negative, TOP_LEVEL_KIND_PID is 0 and KIND_HOT_KID is
     * Integer.MAX_VALUE - 4.
     */
    public final static int SEARCH_PID_KID = -1;

    public final static int FILTER_AREA_KID = -2;
    public final static int FILTER_LANG_KID = -3;
    public final static int FILTER_PID = -4;

    /**
     * The TYPE_INPUT values 0 to 3 and the TYPE_KEY values 0 and 1 overlap, so a variable must
     * hold only one group.
     */
    public static final int TYPE_INPUT_PINYIN = 0;
    public static final int TYPE_INPUT_ZHUYIN = 1;
    public static final int TYPE_INPUT_TEXT = 2;
    public static final int TYPE_INPUT_NONE = 3;
    public static final int TYPE_KEY_FULL = 0;
    public static final int TYPE_KEY_T9 = 1;
    public static final int KIND_HOT_KID = Integer.MAX_VALUE - 4;
    public static final int GOOGLE_TRAN_TOTAL_CHAR_NUM_EACH = 5000;
    public static final int TYPE_MOVIE_FAV = 1;
    public static final int TYPE_MOVIE_HISTORY = 2;
    public static final int MAIN_MOVIE_PAGE_NUM = 10;
    public static final int SEARCH_MOVIE_PAGE_NUM = 8;
    /**
     * Expressed in milliseconds: 30 * 1000L is 30000, computed as a long.
     */
    public static final long RETRY_PLAY_TIMEOUT = 30 * 1000L;
    public static final int TOP_LEVEL_KIND_PID = 0;
    public static final int DETAIL_PLAY_URL_EACH_PAGE_NUM = 40;
    public static final int FILTER_YEAR_NUM = 40;
    public static final int CACHE_MOVIE_TOTAL_NUM = 100;
    public static final int SEARCH_CACHE_MOVIE_TOTAL_NUM = 80;
}
