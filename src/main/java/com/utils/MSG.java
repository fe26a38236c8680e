/*
 * Integer codes for Handler messages, matched against Message.what by the screens that post and
 * handle them. They are plain ints rather than an enum, so the compiler does not check that a
 * posted or handled code is one of those listed here.
 */
package com.utils;

public class MSG {

    /**
     * None of these codes is 0, which is the what value of a Message obtained without setting one.
     */
    public static final int EXEC_PAY           = 1; //第一次进入计时收费
    public static final int PAY_VAL            = 2; //剩余计时收费：几天几时
    public static final int LOGIN_RESULT       = 3; //主界面 login 结果处理
    public static final int HAVE_UPDATE        = 4; //有版本升级，弹出
    public static final int SHOW_TOAST_MSG     = 5; //显示文字提示信息
    public static final int HIDE_SCROLL_TEXT   = 6; //隐藏滚动字幕
    public static final int SHOW_SCROLL_TEXT   = 7; //显示滚动字幕
    public static final int EXEC_LOGIN_TEXT    = 8; //单点登陆，设定频道期满
    public static final int JUMP_CHAL          = 9; //未来时间播放跳转到下载提示跳转到下一频道
    public static final int RETRY              = 10;//点播缓冲效果
    public static final int PLAY_OK            = 11;//开始
    public static final int UPDATE_SPEED       = 12;//网速
    public static final int INTO_UI            = 13;//UI线程其他线程调用
    public static final int SHOW_LOGIN_MSG     = 14; //显示登陆提示：期满或其他异常
    public static final int HIDE_LIST          = 15; //隐藏频道预览
    public static final int HIDE_BOTTOM        = 16; //隐藏频道详情列表
    public static final int HIDE_CENTER        = 17; //隐藏频道详情列表
    public static final int SHOW_BOTTOM        = 18; //显示频道详情列表
    public static final int SHOW_CENTER        = 19; //显示频道详情列表
    public static final int NUM_PLAY           = 20; //重新播放视频
    /**
     * SHOW_LIST (21) pairs with HIDE_LIST (15), so show and hide codes are not always numbered
     * next to each other; look them up by name.
     */
    public static final int SHOW_LIST          = 21; //播放直播显示预览列表
    public static final int HIDE_LOGIN         = 22;
    public static final int MSG_SHOW_LOAD      = 23; //缓存状态显示
    public static final int MSG_HIDE_LOAD      = 24; //隐藏缓存状态
    public static final int SCAN_FILTER_MOVIES = 25; //电影文件(列表)刷新
    public static final int MSG_UPDATE_DETAILS = 26; //更新点播详情
    public static final int MSG_HIDE_SEEK_BAR  = 27; //隐藏进度条
    public static final int MSG_SHOW_SEEK_BAR  = 28; //显示进度条
    public static final int MSG_HIDE_JUMP      = 29; //隐藏显示下文件倒计时
    public static final int MSG_PLAY           = 30; //开始播放
    public static final int MSG_SEEK           = 31; //前进、后退播放
    public static final int MSG_UPDATE_PROGRESS= 32;
    public static final int PLAY_URL           = 32; //单播开始
    public static final int UPDATE_CURR_CHAL   = 33; //频道刷新
    public static final int EXIT_APP           = 34; //退出APP
    public static final int LOGIN_OVER         = 35; //登陆结束
    public static final int CHANGE_PS          = 36; //设置密码
    public static final int FORCE_STOP_ACT     = 37; //强制结束
    /**
     * The numbering skips 38 here, and INIT_OK and SHOW_PAY_RANK jump to 53 and 54, so this class
     * uses none of the values 40 to 52.
     */
    public static final int SHOW_NOTICE        = 39; //显示公告
    public static final int INIT_OK            = 53; //初始化ok
    public static final int SHOW_PAY_RANK      = 54; //PopupMain
}
