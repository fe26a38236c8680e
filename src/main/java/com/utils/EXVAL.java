/*
 * Project-wide constants layered on VAL: intent and preference keys, request header names, focus
 * scale factors, player and decoder codes, paging sizes, an EPG path format and movie filter keys.
 */
package com.utils;

import com.rendara.utils.VAL;

/**
 * VAL: 老代码
 * EXVAL：项目代码
 * */
public class EXVAL extends VAL {

    public static final int MAIN_START_ACT = 0;

    public static final String[] HEADER_KEYS = new String[]{"userid", "usertoken", "X-Api-key"};  // 请求头

    public static final String FILE_KEY = "FILE_KEY";
    public static final String NUM_KEY = "NUM_KEY";
    public static final String INFO_KEY = "INFO_KEY";
    public static final String HOST_KEY = "host";
    public static final String IMG_KEY = "img_key";
    public static final String MOVIE_KEY = "movie";

    /**
     * A factor of 1.05 enlarges by 5 percent, while ScaleBig at 1.0 leaves the size unchanged.
     */
    public static final float ALL_APP_ScaleBig = 1.05f;
    public static final float ScaleBig = 1.f;
    public static final long ScaleDuration = 100;

    public static final int OP_ONCE_NUM = 600;

    //视频解码方式
    public static final String DEC_INDEX = "dec_index";
    public static final String DEC_CHANGED = "dec_changed";

    //播放器选择
    public static final int PV_PLAYER__Auto = 0;
    /**
     * These match the values of the PV_PLAYER__ constants in LiveSettings.
     */
    public static final int PV_PLAYER__AndroidMediaPlayer = 1;
    public static final int PV_PLAYER__IjkMediaPlayer = 2;
    public static final int PV_PLAYER__IjkExoMediaPlayer = 3;

    //直播
    public static final String LIVE_CURCHAL = "CUR-CHAL";
    public static final String LIVE_CURKIND = "CUR-KIND";
    public static final String LIVE_FAVLIST = "FAV-LIST";
    public static final String LIVE_DECINDEX= "DEC-INDEX";
    /**
     * The CR_LIVE_ keys hold the same strings as the LIVE_ keys above, so both sets name the same
     * entry in any one preference file.
     */
    public static final String CR_LIVE_CURCHAL = "CUR-CHAL";
    public static final String CR_LIVE_CURKIND = "CUR-KIND";
    public static final String CR_LIVE_FAVLIST = "FAV-LIST";
    public static final int MEDIA_CODEC = 0;
    public static final int SOFT_CODEC = 1;

    //region 媒体界面，分页显示媒体数量 参数
    public static final int NUM_IN_PAGE_SEARCH = 8;
    /**
     * A right shift by one halves the page size: 8 gives 4 here, and 10 gives 5 below.
     */
    public static final int HALF_NUM_IN_PAGE_SEARCH = NUM_IN_PAGE_SEARCH >> 1;
    public static final int NUM_IN_PAGE_MAIN = 10;
    public static final int HALF_NUM_IN_PAGE_MAIN = NUM_IN_PAGE_MAIN >> 1;
    //endregion

    public static final String PAY_VAL = "pay_val";
    public static final String PAY_MSG = "pay_msg";
    public static final String PAY_RANK = "PAY_RANK";

    /**
     * Filled by String.format with three arguments, each replacing one %s in order.
     */
    public static final String EPG_FMT = "%s/dvr/mt9txb8x/epg/%s/%s.json";

    //分辨率
    public static final int DESIGN_WIDTH = 1280;

    //电影条件筛选参数
    public static final String M_NAME     = "M_NAME";
    public static final String M_KIND     = "M_KIND";
    public static final String M_CKIND    = "M_CKIND";
    public static final String M_AREA     = "M_AREA";
    public static final String M_LANGUAGE = "M_LANGUAGE";
    public static final String M_YEAR     = "M_YEAR";
    public static final String M_LETTER   = "M_LETTER";
    public static final String M_ACTOR    = "M_ACTOR";
    public static final String M_DIRECTOR = "M_DIRECTOR";

    /**
     * Thresholds for the fling check in OnRecyclerItemTouchListener: vertical travel must exceed
     * 50 px and vertical velocity must exceed 10.
     */
    public static final int minVelocity = 10;
    public static final int verticalMinistance = 50;
    public static final String rechargeDays = "rechargeDays";

}
