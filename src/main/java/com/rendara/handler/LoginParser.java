/*
 * Turns a raw login server response into public result fields and writes parts of it into shared
 * stores: the UsrInfo singleton, AppAdapter key-value storage and HostUtil. parse resets all
 * per-call state first. It then handles three failure cases with code -1: empty input, an HTML
 * error page (whose title becomes the message) and non-JSON text. Otherwise it reads code and msg
 * and passes the data object through the app, client and server handlers in that order.
 * handleParserResult ends every path, mapping the code to pay and password flags and persisting
 * the credentials. Callers read the outcome through the getters after each parse.
 */
package com.rendara.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.R;
import com.rendara.data.Dev;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.HostUtil;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.MLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 *         Description:
 *                      json数据解析器
 */
public class LoginParser {
    public static final String    TAG               = "LoginParser";

    //120000 两分钟
    public static final long      TOKEN_OFFSETTIME = 120000;

    public Context                mCtx;
    public AppAdapter             appAdapter;
    /**
     * Starts as the constructor's account and is replaced by a non-empty client_id from the
     * response; handleParserResult copies it into UsrInfo.
     */
    public String                 usrID;
    public String                 usrPS;

    //进入解析后的公有属性
    public int                    code;
    /**
     * Set only when the response lists an image URL that is absent from the cached list.
     */
    public boolean                imgHaveUpdate;
    /**
     * Set when the incoming notice text differs from the stored text, or when the stored text is
     * empty.
     */
    public boolean                noticeHaveUpdate;
    /**
     * Set when the token's remaining lifetime is zero or less, or when the code is 10015.
     */
    public boolean                needReLogin;

    public String                 msgStr;
    /**
     * Milliseconds until the token expires, shortened by TOKEN_OFFSETTIME when it is longer than
     * that margin. It stays 0 when there is no usable token.
     */
    public long                   nextHeartDelay;
    /**
     * Holds -1 after reset, which means no notice was handled. It is set to 0 or the notice's
     * seconds only when the notice changed.
     */
    public long                   noticeShowTimeout;
    /**
     * Loaded from storage by reset, so each parse compares the new notice against the last saved
     * one.
     */
    public String                 noticeStr;

    /**
     * Used only to format times for the debug log.
     */
    public SimpleDateFormat       sdf;
    public List<UpdateApp>        updateApps;
    public boolean                loginSerErr;

    /**
     * reset must run after mCtx and appAdapter are assigned, because it reads the stored notice
     * text through them. The credentials are set afterwards; reset does not touch them.
     */
    public LoginParser(Context ctx, String usrID, String usrPS) {
        this.mCtx     = ctx;
        appAdapter    = AppAdapter.getInstance();
        sdf           = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        updateApps    = new ArrayList<>();
        reset();
        this.usrID    = usrID;
        this.usrPS    = usrPS;
    }

    private void clearDatas() {
        if(updateApps != null) {
            updateApps.clear();
        }
    }

    /**
     * When "app" is missing, appObj is null. In that case the contact, notice and image handlers
     * return at once, which leaves stored notices untouched, while handleUpgradeTag still empties
     * updateApps.
     */
    private void handleAppTag(JsonObject json, String serverPath) {
        if(json == null) {
            return;
        }
        JsonObject appObj = JsonHelper.getAsObject(json, "app");
        handleContactTag(appObj);
        handleNoticeTag(appObj, serverPath);
        handleImgTag(appObj, serverPath);
        handleUpgradeTag(appObj);
    }

    private void handleClientTag(JsonObject json) {
        if(json == null) {
            return;
        }

        JsonObject obj = JsonHelper.getAsObject(json, "client");
        if(obj == null) {
            return;
        }

        String expireTime = JsonHelper.getAsString(obj,"expire_time");    //到期时间
        String clientId   = JsonHelper.getAsString(obj,"client_id"  );    //用户帐号
        String password   = JsonHelper.getAsString(obj,"password"   );    //用户密码
        String duration   = JsonHelper.getAsString(obj,"duration"   );    //相对到期时间的描述
        String token      = JsonHelper.getAsString(obj,"token"      );    //令牌
        MLog.d(TAG, "expireTime = " + expireTime);
        MLog.d(TAG, "duration = " + duration);

        // A value of 0 makes the token branch below stop after storing the token, without
        // computing timing.
        long serverSecond = JsonHelper.getAsLong(obj, "time");

        UsrInfo usrInfo = UsrInfo.Ins();
        // A null or non-numeric expire_time stores 0 as the expiry timestamp.
        try {
            long expTime = Long.parseLong(expireTime);
            usrInfo.setExpireTimeStamp(expTime);
        } catch(Exception e) {
            usrInfo.setExpireTimeStamp(0);
        }

        // Only non-empty values replace the credentials, so a response without them keeps the ones
        // passed in.
        if(!TextUtils.isEmpty(clientId)) {
            this.usrID = clientId;
        }

        if(!TextUtils.isEmpty(password)) {
            this.usrPS = password;
        }

        if(!TextUtils.isEmpty(duration)) {
            usrInfo.setExpire(duration);
        }

        // An empty token clears the stored token and token time, and nextHeartDelay keeps its
        // reset value of 0.
        if(TextUtils.isEmpty(token)) {
            usrInfo.setUsrTOKEN("");
            usrInfo.setTokenTime(0);
        } else {
            usrInfo.setUsrTOKEN(token);

            if(serverSecond == 0) {
                return;
            }

            // The token must split into exactly five dash-separated parts. The second part is read
            // as the expiry in epoch seconds.
            String[] tokenSubs = token.split("-");
            if(tokenSubs.length != 5) {
                return;
            }

            long serverTime = new Date(serverSecond * 1000).getTime();
            long devTime = System.currentTimeMillis();

            //取最大值
            long curTime = Math.max(devTime, serverTime);

            //取token的到期时间
            Date tokenDate = new Date(Long.parseLong(tokenSubs[1]) * 1000);
            MLog.d(TAG, "tokenTime " + sdf.format(tokenDate));
            MLog.d(TAG, "ser Time " + sdf.format(new Date(serverTime)));
            MLog.d(TAG, "dev Time " + devTime);
            MLog.d(TAG, "cur Time " + curTime);

            //离token失效还有多久
            long delayTime = tokenDate.getTime() - curTime;
            // Example: an expiry 600000 ms after curTime gives 600000, which is above 120000 and
            // so drops to 480000. A delay of 90000 is kept as is. Zero or less sets needReLogin
            // and the value stays non-positive.
            nextHeartDelay = delayTime;

            if(nextHeartDelay <= 0) {
                this.needReLogin = true;
            }

            if(!this.needReLogin && nextHeartDelay > TOKEN_OFFSETTIME) {
                nextHeartDelay -= TOKEN_OFFSETTIME;
            }

            // The stored system time is the later of the device and server clocks, so a slow
            // device clock cannot stretch the token's life.
            usrInfo.setSysTime(curTime);
            usrInfo.setTokenTime(tokenDate.getTime());
        }
    }

    /**
     * Saves the "contact" value under the key taken from the contact_key resource.
     */
    private void handleContactTag(JsonObject appObj) {
        if(appObj == null) {
            return;
        }

        String sysContactKey = mCtx.getString(R.string.contact_key);
        String contact       = JsonHelper.getAsString(appObj, "contact");
        appAdapter.saveStr(sysContactKey, contact);
    }

    private void handleImgTag(JsonObject appObj, String serverPath) {
        if(appObj == null) {
            return;
        }

        // A serverPath of exactly "1-1-2" skips image handling; handleNoticeTag has the same
        // guard.
        if(!TextUtils.isEmpty(serverPath) && serverPath.equals("1-1-2")) {
            return;
        }

        String contentTag = Dev.Ins().getContentTag();
        JsonObject imgObj = JsonHelper.getAsObject(appObj, "img");
        if(imgObj == null) {
            return;
        }
        // The URL list is chosen by the device's content tag inside the "img" object.
        JsonArray imgArr  = JsonHelper.getAsArray(imgObj,  contentTag);
        int       imgSize = imgArr  == null ? 0 : imgArr.size();
        if(imgSize <= 0) {
            return;
        }

        List<String> oldImgUrls = appAdapter.getSysImgUrls(mCtx);
        List<String> newImgUrls = new ArrayList<>(imgSize);

        int oldSize  = oldImgUrls == null ? 0 : oldImgUrls.size();
        // The loop drops empty URLs and repeats. Example: with cached [a, b], a response of [b, a]
        // or [a] leaves the flag false, while [a, c] sets it because c is new.
        for(int i = 0; i < imgSize; i++) {
            String imgUrl = imgArr.get(i).getAsString();
            if(TextUtils.isEmpty(imgUrl)) {
                continue;
            }
            if(newImgUrls.indexOf(imgUrl) >= 0) {
                continue;
            }
            if(oldSize <= 0 || oldImgUrls.indexOf(imgUrl) < 0) {
                this.imgHaveUpdate = true;
            }
            newImgUrls.add(imgUrl);
        }

        // The cache is replaced by the deduplicated new list only when the flag is set.
        if(this.imgHaveUpdate) {
            appAdapter.cacheSysImgUrls(mCtx, newImgUrls);
        }
    }

    /**
     * A missing notice object, an empty array or empty text all pass ("", 0), which clears any
     * stored notice. Only the first array element is read.
     */
    private void handleNoticeTag(JsonObject appObj, String serverPath) {
        if(appObj == null) {
            return;
        }

        if(!TextUtils.isEmpty(serverPath) && serverPath.equals("1-1-2")) {
            return;
        }

        String contentTag = Dev.Ins().getContentTag();
        JsonObject noticeObj = JsonHelper.getAsObject(appObj, "notice");
        if(noticeObj == null) {
            handleNoticeTagDatas("", 0);
            return;
        }
        JsonArray noticeArr = JsonHelper.getAsArray(noticeObj, contentTag);
        int noticeSize = noticeArr == null ? 0 : noticeArr.size();
        if(noticeSize <= 0) {
            handleNoticeTagDatas("", 0);
            return;
        }

        JsonObject noticeContentObj = noticeArr.get(0).getAsJsonObject();
        String txt = JsonHelper.getAsString(noticeContentObj, "txt");
        if(TextUtils.isEmpty(txt)) {
            handleNoticeTagDatas("", 0);
            return;
        }

        String timeStr = JsonHelper.getAsString(noticeContentObj, "time");
        // This local shadows the field; handleNoticeTagDatas decides whether the field gets it.
        long noticeShowTimeout = 0;
        try {
            // "time" is in seconds, as every reader of the duration takes it. Unparsable input
            // leaves it at 0.
            noticeShowTimeout = Long.parseLong(timeStr);
        } catch(Exception e) {
        }

        handleNoticeTagDatas(txt, noticeShowTimeout);
    }

    /**
     * Example: stored "A" and incoming "A" leave everything unchanged. Incoming "B" saves "B" and
     * its duration. Incoming "" removes the text key and saves duration 0. If both stored and
     * incoming are empty, the flag is still set and the same removal runs.
     */
    private void handleNoticeTagDatas(String sysNoticeStr, long sysNoticeShowTimeout) {
        String sysNoticeTextKey     = mCtx.getString(R.string.notice_text);
        String sysNoticeDurationKey = mCtx.getString(R.string.notice_duration);
        if(TextUtils.isEmpty(this.noticeStr) || !sysNoticeStr.equals(this.noticeStr)) {
            this.noticeHaveUpdate = true;
            this.noticeStr        = sysNoticeStr;
        }

        if(this.noticeHaveUpdate) {
            if(TextUtils.isEmpty(this.noticeStr)) {
                appAdapter.remove(sysNoticeTextKey);

                this.noticeShowTimeout = 0;
            } else {
                appAdapter.saveStr(sysNoticeTextKey, this.noticeStr);

                this.noticeShowTimeout = sysNoticeShowTimeout;
            }
            // The duration key is written in both branches, so it always matches the text that was
            // kept or removed.
            appAdapter.saveLong(sysNoticeDurationKey, this.noticeShowTimeout);
        }
    }

    /**
     * Returns true only for codes 0, 10012, 10017 and 10020. The -1 set by the error paths in
     * parse falls to default and returns false. 10015 also clears CYUtil data and requests a new
     * login, and 10016 sets needPay and loginSerErr.
     */
    private boolean handleParserResult() {

        boolean codeIsTrue = true;
        UsrInfo usrInfo = UsrInfo.Ins();

        usrInfo.setMsgStr(msgStr);
        switch(this.code) {
            case 10012:
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS (false);
                break;

            case 10015:
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS (true );
                CYUtil.clear(mCtx);
                codeIsTrue    = false;
                needReLogin   = true;
                break;

            case 10016:
                usrInfo.setNeedPay(true);
                usrInfo.setNeedPS (false);
                codeIsTrue     = false;
                loginSerErr    = true;
                break;

            case 10017:
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS (false);
                break;

            case 10020:
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS (false);
                break;

            case 0:
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS (false);
                break;

            default:
                codeIsTrue = false;
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS (false);
                break;
        }

        // For the device type 17177171, credentials are neither copied into UsrInfo nor written.
        if(Dev.Ins().getDevType() != 17177171) {
            // Both parser credentials must be non-empty to overwrite UsrInfo. The write below
            // checks UsrInfo itself, so credentials stored earlier can still be written.
            if(!TextUtils.isEmpty(usrID) && !TextUtils.isEmpty(usrPS)) {
                usrInfo.setUsrID(usrID);
                usrInfo.setUsrPS(usrPS);
            }

            if(!TextUtils.isEmpty(usrInfo.getUsrID()) && !TextUtils.isEmpty(usrInfo.getUsrPS())) {
                //保证账号密码都存在的情况下才写入
                usrInfo.writeUserInfo(mCtx);
            }
        }

        return codeIsTrue;
    }

    /**
     * The whole data object goes to HostUtil, which reads the server host entries from it.
     */
    private void handleServerTag(JsonObject json) {
        HostUtil.Ins().handleServerHosts(mCtx, json);
    }

    /**
     * Builds the candidate map from the app's own package plus a configured package list, then
     * matches it against the server's "upgrade" entries. Candidates the server does not mention
     * stay in the map with their local version and no URL set.
     */
    private void handleUpgradeTag(JsonObject appObj) {
        if(updateApps == null) {
            return;
        }

        updateApps.clear();
        if(appObj == null) {
            return;
        }

        JsonArray updateArr = JsonHelper.getAsArray(appObj,"upgrade");
        int updateSize      = updateArr == null ? 0 : updateArr.size();
        if(updateSize == 0) {
            return;
        }

        Resources  res          = mCtx.getResources();
        // Tips are matched to configured names by array index; a missing tip falls back to
        // selfTip.
        String[]   autoPkgNames = res.getStringArray(R.array.key_need_check_update_packages);
        String[]   autoPkgTips  = res.getStringArray(R.array.key_need_check_update_tips);
        String     selfTip      = res.getString(R.string.self_check_update_tips);

        int nameSize = autoPkgNames == null ? 0 : autoPkgNames.length;
        int tipSize  = autoPkgTips  == null ? 0 : autoPkgTips .length;

        PackageManager packageManager = mCtx.getPackageManager();

        //由包名映射UpdateApp
        ArrayMap<String, UpdateApp> updateMap = new ArrayMap<>();

        //主程序自身
        String selfPkgName = mCtx.getPackageName();
        // If the app's own package info cannot be read, the app itself is left out of the
        // candidates.
        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo(selfPkgName, 0);
            UpdateApp update = new UpdateApp();
            update.setPackageName(selfPkgName);
            update.setVersion    (pkgInfo.versionCode);
            update.setTips       (selfTip);
            updateMap.put(selfPkgName, update);
        } catch(Exception e) {

        }

        for(int i = 0; i < nameSize; i++) {
            String curName = autoPkgNames[i];
            if(TextUtils.isEmpty(curName)) {
                continue;
            }
            if(curName.equals(selfPkgName)) {
                continue;
            }

            // Each configured entry has the form "name-flag". For example, "pkg-1" gives the name
            // "pkg" and the flag "1".
            String[] pNs = curName.split("-");
            if(pNs.length < 2) {
                continue;
            }

            int curVer = 0;
            curName = pNs[0];
            MLog.d(TAG, "parseUpgrade " + curName);
            PackageInfo pi = null;
            try {
                pi = packageManager.getPackageInfo(curName, 0);
                curVer = pi.versionCode;
            } catch(PackageManager.NameNotFoundException e) {
            }

            // Here && binds tighter than ||. Flag "0" always adds the package, with version 0 if
            // it is not installed. Flag "1" adds it only when installed. Any other flag skips it.
            if(pNs[1].equals("0") ||
                    pNs[1].equals("1") && pi != null) {
                UpdateApp update = new UpdateApp();
                update.setPackageName(curName);
                update.setTips       (i < tipSize ? autoPkgTips[i] : selfTip);
                update.setVersion    (curVer);
                updateMap.put(curName, update);
            }
        }

        for(int i = 0; i < updateSize; i++) {
            JsonObject obj = updateArr.get(i).getAsJsonObject();
            String pkgName = JsonHelper.getAsString(obj,"packagename");
            UpdateApp update = updateMap.get(pkgName);
            if(update == null) {
                continue;
            }

            String version = JsonHelper.getAsString(obj,"version");
            int newVersion = 0;
            // An unparsable version stays 0, so the entry is removed by the check below unless the
            // local version is negative.
            try {
                newVersion = Integer.parseInt(version);
            } catch (Exception e) {
            }

            if(newVersion <= update.getVersion()) {
                //服务器版本不高于本地, 不需要更新
                updateMap.remove(pkgName);
                continue;
            }

            String url = JsonHelper.getAsString(obj,"url");
            // An entry with an empty URL stays in the map with its local version and tip.
            if(TextUtils.isEmpty(url)) {
                continue;
            }
            update.setUrl(url);
            update.setVersion(newVersion);
            // Here i is the position in the server array, not in the configured list, so the tip
            // is picked by the server's order.
            update.setTips(i < tipSize ? autoPkgTips[i] : selfTip);
        }

        // The result keeps the ArrayMap's key order, which is not the order of the server array.
        Iterator keys = updateMap.keySet().iterator();
        while(keys.hasNext()) {
            updateApps.add(updateMap.get(keys.next()));
        }
    }

    /**
     * Clears per-parse results before each parse. code becomes -1, and noticeShowTimeout becomes
     * -1 until a notice is handled.
     */
    private void reset() {
        clearDatas();

        imgHaveUpdate        = false;
        noticeHaveUpdate     = false;
        needReLogin          = false;
        loginSerErr          = false;

        code                 = -1;
        msgStr               = null;
        nextHeartDelay       = 0;

        noticeShowTimeout    = -1;
        // With no adapter, the stored notice is treated as empty.
        noticeStr            = appAdapter == null ? "" : appAdapter.getStr(mCtx.getString(R.string.notice_text));
    }

    public int getCode() {
        return code;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public long getNextHeartDelay() {
        return nextHeartDelay;
    }

    public long getNoticeShowTimeout() {
        return noticeShowTimeout;
    }

    public String getNoticeStr() {
        return noticeStr;
    }

    public List<UpdateApp> getUpdateApps() {
        return updateApps;
    }

    public String getUsrID() {
        return usrID;
    }

    public String getUsrPS() {
        return usrPS;
    }

    public boolean isImgHaveUpdate() {
        return imgHaveUpdate;
    }

    public boolean isLoginSerErr() {
        return loginSerErr;
    }

    public boolean isNeedReLogin() {
        return needReLogin;
    }

    public boolean isNoticeHaveUpdate() {
        return noticeHaveUpdate;
    }

    public boolean parse(String srcStr, String serverPath) {
        reset();

        if(TextUtils.isEmpty(srcStr)) {
            this.msgStr = "JNULL";
            this.code   = -1;    //没有错码
            return handleParserResult();
        }

        // Detects an HTML error page. For example, "<head><title>502 Bad Gateway</title></head>"
        // gives msgStr "502 Bad Gateway". The title must be non-empty, and the end tag must come
        // after the start tag.
        String serverErrFlag = "<head><title>";
        int    startIdx      = srcStr.indexOf(serverErrFlag);
        String endErrFlag    = "</title></head>";
        int    endIdx        = srcStr.indexOf(endErrFlag);
        if(startIdx >= 0 && endIdx - startIdx - serverErrFlag.length() > 0) {
            this.msgStr = srcStr.substring(startIdx + serverErrFlag.length(), endIdx);
            this.code   = -1;    //没有错码
            return handleParserResult();
        }

        JsonObject json = null;
        try {
            json = JsonParser.parseString(srcStr).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "LoginParser parse: " + e.getMessage());
        }
        if(json == null) {
            //服务器返回的数据不是json
            this.msgStr = "JFmtErr";
            this.code   = -1;    //没有错码
            return handleParserResult();
        }

        //与上层交流的错误码
        this.code = JsonHelper.getAsInt(json,"code");
        //报错信息
        this.msgStr = JsonHelper.getAsString(json,"msg" );
        //数据
        JsonObject dataObj = JsonHelper.getAsObject(json,"data");
        // Without a data object no handlers run, so updateApps stays empty and the notice and
        // token fields keep their reset values.
        if (dataObj != null) {
            handleAppTag(dataObj, serverPath);
            handleClientTag(dataObj);
            handleServerTag(dataObj);
        }
        return handleParserResult();
    }

    /**
     * After this call the list is empty and the context and adapter references are gone.
     */
    public void release() {
        clearDatas  ();

        appAdapter  = null;
        noticeStr   = null;
        msgStr      = null;
        mCtx        = null;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    /**
     * The value is replaced during parse whenever the response carries a non-empty client_id.
     */
    public void setUsrID(String usrID) {
        this.usrID = usrID;
    }

    public void setUsrPS(String usrPS) {
        this.usrPS = usrPS;
    }
}
