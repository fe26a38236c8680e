package com.rendara.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.gson.JsonParser;
import com.rendara.R;
import com.utils.AppMain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General helpers of the session engine and the screens: files under the app's root path,
 * device facts, network state and handler messages. Every sendMsg form ignores a null handler.
 */
public class Utils {
    public static final String TAG = "Utils";
    /**
     * One shared SecureRandom for nonces and random digits.
     */
    public static final SecureRandom RANDOM = new SecureRandom();

    //region files

    /** The app's own files folder; update APKs, logs and the account file live here. */
    public static String getRootPath(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath();
    }

    /** The file's text, or null when it cannot be read. */
    public static String getFileContentForPath(String path) {
        try {
            File f = new File(path);
            // Returns null for both a missing file and a read error; callers cannot tell which.
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean saveFileContentForPath(String path, String content) {
        // Overwrites the file. Returns false when it cannot be written, for example when the
        // folder is missing.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteFilePath(String path) {
        // An empty path does nothing, and the delete result is not checked.
        if (!TextUtils.isEmpty(path)) new File(path).delete();
    }

    /** Keeps a copy of downloaded data under the root path, for diagnosis. */
    public static void saveDataToSD(Context ctx, String name, String data) {
        if (ctx == null || data == null) return;
        saveFileContentForPath(getRootPath(ctx) + File.separator + name, data);
    }

    /** Name of the marker file that vouches for an account file: the md5 of its path. */
    public static String enF(String path) {
        // Returns "" for an empty path.
        return TextUtils.isEmpty(path) ? "" : CYUtil.md5(path);
    }

    public static PackageInfo getDiskApkPackageInfo(Context ctx, String apkPath) {
        return ctx.getPackageManager().getPackageArchiveInfo(apkPath, 0);
    }

    /** Opens the system installer on an APK shared through the app's FileProvider. */
    public static void installAPKF(Context ctx, String authority, File apk) {
        Uri uri = FileProvider.getUriForFile(ctx, authority, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content Uri. authority must match the app's declared FileProvider.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(intent);
    }

    //endregion

    //region text

    /** Time in China (GMT+8), as used in uploaded file names, for example 20250101083000. */
    public static String genGMT8_FullTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // Fixed to GMT+8 whatever the device's time zone; Locale.US keeps the digits ASCII.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(new Date());
    }

    /** A random request nonce of 16 letters and digits. */
    public static String genNonceStr() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        // Each of the 16 characters is picked uniformly from 62 symbols.
        for (int i = 0; i < 16; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    /** A random number of len digits. */
    public static String genDiffNum(int len) {
        StringBuilder sb = new StringBuilder();
        // The result may begin with 0; len 0 gives "".
        for (int i = 0; i < len; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    /** True when the text is not JSON. */
    public static boolean jsonIsErr(String json) {
        try {
            // Any exception, including one from null input, counts as not JSON.
            JsonParser.parseString(json);
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /** A MAC written with colons, for example 00:11:22:AA:BB:CC. */
    public static boolean jyMac(String mac) {
        // Needs exactly six pairs separated by colons; hyphens or other separators fail.
        return mac != null && mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
    }

    /** A MAC written without separators, for example 001122AABBCC. */
    public static boolean jyMacLong(String mac) {
        return mac != null && mac.matches("[0-9A-Fa-f]{12}");
    }

    //endregion

    //region device

    public static int getVerCode(Context ctx, String packageName) {
        try {
            // Returns 0 when the package is not installed.
            return ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The device MAC, which is its account key: the first network interface that has one, else a
     * locally administered MAC derived from the Android id.
     */
    public static String getDevID(Context ctx) {
        try {
            // Interfaces come in the order the system lists them, and the first real MAC wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Skips missing, short and all-zero addresses. The OR is 0 only when every byte is
                // 0.
                if (mac != null && mac.length == 6 && (mac[0] | mac[1] | mac[2] | mac[3] | mac[4] | mac[5]) != 0) {
                    return formatMac(mac);
                }
            }
        } catch (Exception ignored) {
        }
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] mac = new byte[6];
        String md5 = CYUtil.md5(androidId);
        // Takes the first six bytes of the hex md5, so the same Android id always gives the same
        // MAC.
        for (int i = 0; i < 6; i++) mac[i] = (byte) Integer.parseInt(md5.substring(i * 2, i * 2 + 2), 16);
        // Clears the multicast bit and sets the locally administered bit, so 0xA1 becomes 0xA2.
        mac[0] = (byte) ((mac[0] & 0xFC) | 0x02);
        return formatMac(mac);
    }

    /** The id of an OEM device: its MAC. */
    public static String getOemID(Context ctx) {
        return getDevID(ctx);
    }

    private static String formatMac(byte[] mac) {
        // %02X on a byte prints two digits even for negative values, so (byte) 0xA2 prints as
        // "A2".
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
    }

    public static String getCpuName() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = br.readLine()) != null) {
                // The first matching line wins, and the text after its colon is returned trimmed.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        // Used when neither line is found or the file cannot be read.
        return Build.HARDWARE;
    }

    /** Total memory in MB, for example "2048M". */
    public static String getTotalMemory(Context ctx) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // >> 20 turns bytes into MB, rounding down: 2147483648 gives "2048M".
        return (mi.totalMem >> 20) + "M";
    }

    /** Size of the data partition in MB, for example "8192M". */
    public static String getTotalDiskSpace(Context ctx) {
        StatFs sf = new StatFs(ctx.getFilesDir().getAbsolutePath());
        return (sf.getTotalBytes() >> 20) + "M";
    }

    /** The kind of network in use: "wifi", "eth", another type name, or "none". */
    public static String getNetHardwareFlag(Context ctx) {
        NetworkInfo info = isNetAvailableWithInfo(ctx);
        if (info == null) return "none";
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "eth";
            default:
                // Other network types use their type name in lower case, for example "mobile".
                return String.valueOf(info.getTypeName()).toLowerCase(Locale.US);
        }
    }

    /** The active network when it is connected, else null. */
    public static NetworkInfo isNetAvailableWithInfo(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetAvailable(Context ctx) {
        return isNetAvailableWithInfo(ctx) != null;
    }

    /**
     * Asks the IP lookup service (R.string.pub_ip_url) for the public address. Its answer reads
     * like "IP: 1.2.3.4 from: City Country"; returns {address, ip}, "xxx" parts when unknown.
     */
    public static String[] getPubIPInfo() {
        String[] info = {"xxx", "xxx.xxx.xxx.xxx"};
        String body = OKHttpUtils.getIns().getUrlStr(AppMain.ctx().getString(R.string.pub_ip_url));
        // The "xxx" parts are returned unchanged when the request gives nothing.
        if (TextUtils.isEmpty(body)) return info;
        // The first dotted quad in the answer is taken as the IP, with one to three digits per
        // part.
        Matcher m = Pattern.compile("(\\d{1,3}\\.){3}\\d{1,3}").matcher(body);
        if (m.find()) {
            info[1] = m.group();
            String addr = body.substring(m.end()).replaceFirst("^[^:：]*[:：]", "").trim();
            if (!addr.isEmpty()) info[0] = addr;
        }
        return info;
    }

    //endregion

    //region handler messages

    public static void sendMsg(Handler handler, int what) {
        // A delay of 0 sends at once.
        sendMsg(handler, what, 0L);
    }

    public static void sendMsg(Handler handler, int what, long delay) {
        if (handler != null) handler.sendEmptyMessageDelayed(what, delay);
    }

    public static void sendMsg(Handler handler, Object obj, int what) {
        if (handler != null) handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public static void sendMsg(Handler handler, Bundle data, int what) {
        sendMsg(handler, data, what, 0L);
    }

    public static void sendMsg(Handler handler, Bundle data, int what, long delay) {
        if (handler == null) return;
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessageDelayed(msg, delay);
    }

    public static void sendMsgArg1(Handler handler, int arg1, int what) {
        // arg2 is always 0.
        if (handler != null) handler.sendMessage(handler.obtainMessage(what, arg1, 0));
    }

    public static void sendMsgArg12(Handler handler, int arg1, int arg2, int what, long delay) {
        if (handler != null) handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2), delay);
    }

    public static void removeMsg(Handler handler, int what) {
        // Removes every pending message with that what, including delayed ones.
        if (handler != null) handler.removeMessages(what);
    }

    //endregion
}
