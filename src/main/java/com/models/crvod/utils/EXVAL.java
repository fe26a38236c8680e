/*
 * Shared constants for the VOD screens, added on top of VAL: design height, keyboard and input
 * types, reserved kind ids, and page and cache sizes.
 */
package com.models.crvod.utils;

import com.rendara.utils.VAL;

public class EXVAL extends VAL {
    public final static int DESIGN_HEIGHT = 720;

    public final static int TYPE_KEY_FULL = 0;
    public final static int TYPE_KEY_T9 = 1;

    public final static int TYPE_INPUT_PINYIN = 0;
    public final static int TYPE_INPUT_ZHUYIN = 1;
    public final static int TYPE_INPUT_TEXT = 2;
    public final static int TYPE_INPUT_NONE = 3;

    public final static float MOVIE_IMG_ROTATE = 90f;

    public final static int RELIEF_COUNT = 3;

    public final static int TYPE_MOVIE_FAV = 1;
    public final static int TYPE_MOVIE_HISTORY = 2;

    /**
     * Zero and the negative values are fixed kind ids, each distinct from the others.
     */
    public final static int TOP_LEVEL_KIND_PID = 0;
    public final static int SEARCH_PID_KID = -1;
    public final static int FILTER_AREA_KID = -2;
    public final static int FILTER_LANG_KID = -3;
    public final static int FILTER_PID = -4;
    public final static int CR_ALL_PKIND_KID = -5;

    /**
     * Evaluates to 8.
     */
    public final static int SEARCH_MOVIE_PAGE_NUM = 16 / 2;
    public final static int MAIN_MOVIE_PAGE_NUM = 12;
    /**
     * 12 × 8 = 96.
     */
    public final static int SEARCH_CACHE_MOVIE_TOTAL_NUM = MAIN_MOVIE_PAGE_NUM * 8;
    /**
     * 12 × 12 = 144.
     */
    public final static int CACHE_MOVIE_TOTAL_NUM = MAIN_MOVIE_PAGE_NUM * 12;
    public final static int DETAIL_PLAY_URL_EACH_PAGE_NUM = 40;
    /**
     * Same value, 40.
     */
    public final static int FILTER_YEAR_NUM = DETAIL_PLAY_URL_EACH_PAGE_NUM;

    public final static int GOOGLE_TRAN_TOTAL_TEXT_NUM = 1000;
    public final static int GOOGLE_TRAN_TOTAL_CHAR_NUM_EACH = 5000;
}
