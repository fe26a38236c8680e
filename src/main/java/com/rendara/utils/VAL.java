/*
 * Shared constants for timeouts, retry limits, build-type codes, file names and read/write modes,
 * all static and final so other code reads them without creating an instance.
 */
package com.rendara.utils;

public class VAL {

    public static final long HEART_DEF_TIMEOUT = 3000L;
    public static final String SPEED_KEY = "speed";
    public static final long REFRESH_SPEED_DURATION = 1500L;
    /**
     * 版本类型
     */
    public static final int TYPE_DEV_NO_LOGIN = 17177171;
    public static final int TYPE_DEV_GLOBAL = 17177172;
    public static final int TYPE_DEV_GLOBAL_119 = 17177173;
    /**
     * 版本, OEM版本
     */
    public static final int TYPE_DEV_OEM = 18188181;
    /**
     * 版本, 代理商版本
     */
    public static final int TYPE_DEV_DEALER = 16166161;

    public static final int MAX_TRY_COUNT_NET_ERR = 3;

    /**
     * Written as 30 * 1000L, which is 30 seconds when read as milliseconds, in the same form as
     * NETWORK_RETRY_TIMEOUT below.
     */
    public static final long NEED_PS_RETRY_TIMEOUT = 30 * 1000L;

    /**
     * Both suffixes end in .json and differ only in their middle part, so names built from the
     * same prefix never collide.
     */
    public static final String SER_REQ_HEART_FILE_NAME_SUFFIX = "_ser_req_heart.json";
    public static final String SER_REQ_LOGIN_FILE_NAME_SUFFIX = "_ser_req_login.json";
    /**
     * 判断超时, 网络原因
     */
    public static final long NETWORK_RETRY_TIMEOUT = 7 * 1000L;

    public static final int NETWORK_RETRY_TOTAL = 3;

    public static final long PING_MAX_TIMEOUT = 5000L;
    public static final long PING_MIN_TIMEOUT = 500L;

    /**
     * 日志限制大小
     */
    public static final int LOG_LIMIT_SIZE = 2000000;

    /**
     * 日志文件名
     */
    public static final String LOG_FILE_NAME = "dream_log.txt";

    public static final String LOGIN_LOG_NAME = "login_log_name.log";

    /**
     * The two modes are the distinct ints 0 and 1, so they can be compared directly.
     */
    public static final int WRITE_MODE = 0;
    public static final int READ_MODE = 1;
}
