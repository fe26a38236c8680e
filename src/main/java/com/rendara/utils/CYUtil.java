package com.rendara.utils;

import android.content.Context;
import android.util.Base64;

import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Request signing and the account file of the global device types.
 * genS signs a method with the app id, the app key and the time; genXak derives the API key of
 * the data requests from the account. in/out keep the account in "<conf>.cy" under the root path,
 * Base64 encoded, and nsG derives the device SN from its MAC.
 */
public class CYUtil {

    /** Returns {sign, time}: time in epoch seconds, sign = md5(appID + method + time + appKey). */
    public static String[] genS(String method) {
        Dev dev = Dev.Ins();
        // Epoch seconds, for example 1700000000. The same string goes into the sign and is
        // returned for the request.
        String time = String.valueOf(java.lang.System.currentTimeMillis() / 1000);
        return new String[]{md5(dev.getAppID() + method + time + dev.getAppKey()), time};
    }

    /** Sets the account's API key: md5(user id + token + appKey). */
    public static void genXak(UsrInfo usrInfo) {
        // The parts are joined without separators, so the order id, token, key matters.
        usrInfo.setXak(md5(usrInfo.getUsrID() + usrInfo.getUsrTOKEN() + Dev.Ins().getAppKey()));
    }

    /** Reads the account file into UsrInfo. */
    public static void in(Context context) {
        String data = Utils.getFileContentForPath(accountPath(context));
        // A missing or empty file leaves UsrInfo unchanged.
        if (data == null || data.isEmpty()) return;
        String[] infos = new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8).split("\n");
        UsrInfo usrInfo = UsrInfo.Ins();
        // Extra lines are ignored; with fewer lines, the remaining fields keep their values.
        for (int i = 0; i < infos.length && i < usrInfo.USR_INFO_NUM; i++) {
            usrInfo.usrInfos[i] = infos[i];
        }
    }

    /** Writes UsrInfo to the account file; true when saved. */
    public static boolean out(Context context) {
        // A field that holds "\n" would split into two fields on read. A null field is written as
        // "null".
        String data = String.join("\n", UsrInfo.Ins().usrInfos);
        return Utils.saveFileContentForPath(accountPath(context),
                Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    /** Sets the SN of a device that has none, from its MAC. */
    public static void nsG() {
        UsrInfo usrInfo = UsrInfo.Ins();
        // Gives 16 upper-case hex digits: the first half of the md5 of the MAC.
        usrInfo.setUsrSN(md5(usrInfo.getUsrMAC()).substring(0, 16).toUpperCase());
    }

    /** Deletes the account file. */
    public static void clear(Context context) {
        Utils.deleteFilePath(accountPath(context));
    }

    private static String accountPath(Context context) {
        // The path depends on the conf name, so in, out and clear must run after the name is set.
        return Utils.getRootPath(context) + File.separator + UsrInfo.Ins().getConfName() + ".cy";
    }

    public static String md5(String text) {
        try {
            // String.valueOf makes a null text hash as "null". The result is 32 lowercase hex
            // digits, or "" if MD5 fails.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
