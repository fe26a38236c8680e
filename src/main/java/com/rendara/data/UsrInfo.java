/*
 * Holds one user's credentials and session values in a shared instance. The five-slot string array
 * (ID, password, MAC, serial, token) is saved as a newline-separated file under the app root path.
 * writeUserInfo saves the array, or hands off to CYUtil for two device types, and then creates
 * empty dot-prefixed marker files beside it. readUserInfo loads the file only when one of those
 * markers exists, checks the MAC, and refills MAC and serial from device helpers when either is
 * empty. confName must be set first, because reading, writing and deleting return early when it is
 * empty.
 */
package com.rendara.data;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.utils.CYUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class UsrInfo {
    public static final String TAG = "UsrInfo";
    public static UsrInfo ins = null;
    public final int USR_INFO_NUM = 5;
    /**
     * isInfoOK needs all five slots non-empty; reset fills them with empty strings, not null.
     */
    public String[] usrInfos = new String[USR_INFO_NUM]; //索引 用户名，密码，mac，设备sn, TOKEN

    public String getAddStr() {
        return addStr;
    }

    public void setAddStr(String addStr) {
        this.addStr = addStr;
    }

    public String addStr;
    public String confName; //本地存储文件名
    public String msgStr;
    public String xak;
    public String ipStr;
    public int tlen;
    /**
     * setExpire stores 0 for unparsable input; release sets this to null, which is why setExpire
     * and getExpire check for null.
     */
    public AtomicInteger expire = new AtomicInteger(0);
    public long sysTime;
    public boolean isNeedPS;
    public boolean needPay;
    public long expireTimeStamp;

    public long tokenTime;// token 过期时间戳（毫秒）
    public String needCheckPackageInfoForUpdate;

    /**
     * Creates the shared instance on first call under the class lock; after release clears ins,
     * the next call builds a fresh one with reset defaults.
     */
    public static UsrInfo Ins() {
        if (ins == null) {
            synchronized (UsrInfo.class) {
                if (ins == null) {
                    ins = new UsrInfo();
                }
            }
        }
        return ins;
    }

    public UsrInfo() {
        reset();
    }

    /**
     * Returns false at the first null or empty slot, so true means all five are filled.
     */
    public boolean isInfoOK() {
        boolean isInfoOK = false;
        for (int i = 0; i < USR_INFO_NUM; i++) {
            if (TextUtils.isEmpty(usrInfos[i])) {
                return isInfoOK;
            }
        }
        isInfoOK = true;
        return isInfoOK;
    }


    /**
     * Silently does nothing without confName or a context; an exception during loading resets
     * every field before the MAC/serial fallback runs.
     */
    public void readUserInfo(Context context) {
        if (TextUtils.isEmpty(confName)) {
            return;
        }
        if (context == null) {
            return;
        }
        int devId = Dev.Ins().getDevType();

        StringBuilder stringBuilder = new StringBuilder();
        try {
            boolean usrFileOld = false;
            stringBuilder.append(Utils.getRootPath(context));
            stringBuilder.append(File.separator);
            // Remembers the end of "root/" so the builder can be cut back to the directory prefix
            // for each marker path.
            int length = stringBuilder.length();
            stringBuilder.append(confName);
            String mPath = stringBuilder.toString();

            // 用户信息仅在对应的隐藏标记文件存在时才读取
            String fileNameNew = Utils.enF(mPath);
            if (!TextUtils.isEmpty(fileNameNew)) {
                stringBuilder.setLength(length);
                stringBuilder.append(".");
                stringBuilder.append(fileNameNew);
                File usrFileNew = new File(stringBuilder.toString());
                if (usrFileNew.exists()) {
                    usrFileOld = true;
                }
            }

            File usrFile = new File(mPath);
            if (!usrFileOld) { //再检查以修改时间命名的标记文件
                stringBuilder.setLength(length);
                // The second accepted marker is a dot plus the data file's modification time in
                // milliseconds, e.g. a file modified at 1000 ms gives ".1000"; a missing data file
                // has lastModified 0, giving ".0".
                stringBuilder.append(".").append(usrFile.lastModified());
                File usrFileOld1 = new File(stringBuilder.toString());
                if (usrFileOld1.exists()) {
                    usrFileOld = true;
                }
            }

            if (usrFileOld) {
                // For these two device types the values are loaded by CYUtil.in rather than parsed
                // from the file here.
                if (devId == 17177173 || devId == 17177172) {
                    CYUtil.in(context);
                } else {
                    String infos = Utils.getFileContentForPath(mPath);
                    if (!TextUtils.isEmpty(infos)) {
                        // Line i fills slot i; "a\nb\nc\nd\ne\n" splits into five parts because
                        // trailing empty strings are dropped, and fewer lines leave the remaining
                        // slots unchanged.
                        String[] uis = infos.split("\n");
                        int length1 = uis.length;
                        for (int i = 0; i < length1; i++) {
                            usrInfos[i] = uis[i];
                        }
                    }
                }

                String mac = getUsrMAC();
                boolean isMacMyFormate = false;
                if (!TextUtils.isEmpty(mac)) {
                    // The MAC is kept if either jyMac or jyMacLong accepts it; otherwise slot 2 is
                    // set to null so the fallback below replaces it.
                    if (Utils.jyMac(mac) || Utils.jyMacLong(mac)) {
                        isMacMyFormate = true;
                    }
                }
                if (!isMacMyFormate) {
                    MLog.dWithLog(TAG, "mac is err");
                    setUsrMAC(null);
                } else {
                    MLog.dWithLog(TAG, "mac is ok");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            reset();
        }
        // Runs whether or not a marker was found, so a first launch with no saved file still gets
        // MAC and serial values.
        if (TextUtils.isEmpty(getUsrMAC()) || TextUtils.isEmpty(getUsrSN())) {

            if (devId == 18188181) {
                usrInfos[2] = Utils.getOemID(context);
                // getUsrMAC now returns the value just stored in slot 2, so the serial becomes a
                // copy of it.
                usrInfos[3] = getUsrMAC();
            } else if (devId == 17177173 || devId == 17177172) {
                usrInfos[2] = Utils.getOemID(context);
                // Slot 3 is not set here; this branch relies on CYUtil.nsG for it.
                CYUtil.nsG();
            } else {
                usrInfos[2] = Utils.getDevID(context);
                usrInfos[3] = getUsrMAC();
            }
        }
        MLog.dWithLog(TAG, "readUserInfo " + confName + " " + getUsrID());
    }

    /**
     * Leaves confName, xak, msgStr, tokenTime and expireTimeStamp untouched; the "xxx.xxx.xxx.xxx"
     * and "xxx" placeholders are what ipIsOK and addrIsOK treat as unset.
     */
    public void reset() {
        tlen = 0;
        expire.set(0);
        sysTime = 0;
        Arrays.fill(usrInfos, "");
        isNeedPS = false;
        needPay = false;
        ipStr = "xxx.xxx.xxx.xxx";
        addStr = "xxx";
    }

    /**
     * Deletes only zero-length files whose names start with a dot in the root directory; the
     * markers are created empty, so they are removed here.
     */
    public void clearOldUsrInfo(Context context) {
        File rootDir = new File(Utils.getRootPath(context));
        if (!rootDir.exists()) {
            return;
        }
        File[] files = rootDir.listFiles((dir, name) -> !TextUtils.isEmpty(name) && name.startsWith("."));
        // listFiles returns null when the directory cannot be listed, so that case also returns
        // quietly.
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            if (file.length() == 0) {
                file.delete();
            }
        }
    }

    /**
     * Writes nothing unless confName, context and all five slots are present.
     */
    public void writeUserInfo(Context context) {
        MLog.dWithLog(TAG, "writeUserInfo " + this.confName + " " + this.getUsrID());
        if (TextUtils.isEmpty(confName)) {
            return;
        }
        if (context == null) {
            return;
        }
        if (!isInfoOK()) {
            return;
        }
        // Clearing old markers first means only the markers created below remain afterwards.
        clearOldUsrInfo(context);

        StringBuilder stringBuilder = new StringBuilder();
        // Deleting before saving makes the save create the file anew.
        File upfOld = new File(Utils.getRootPath(context), confName);
        if (upfOld.exists()) {
            upfOld.delete();
        }
        boolean isSaveOk = false;
        int devId = Dev.Ins().getDevType();
        if (devId == 17177173 || devId == 17177172) {
            isSaveOk = CYUtil.out(context);
        } else {
            stringBuilder.setLength(0);
            for (int i = 0; i < USR_INFO_NUM; i++) {
                String t = usrInfos[i];
                // Every slot is followed by a newline, giving five lines that readUserInfo splits
                // back by index.
                stringBuilder.append(t).append("\n");
            }
            String mPath = upfOld.getAbsolutePath();
            isSaveOk = Utils.saveFileContentForPath(mPath, stringBuilder.toString());//写用户信息。
        }

        if (isSaveOk) {
            // 写入后创建读取时校验用的隐藏标记文件
            String fileNameNew = Utils.enF(upfOld.getAbsolutePath());
            if (!TextUtils.isEmpty(fileNameNew)) {
                stringBuilder.setLength(0);
                stringBuilder.append(Utils.getRootPath(context));
                stringBuilder.append(File.separator);
                stringBuilder.append(".");
                // Remembers the end of "root/." so the second marker reuses the same prefix.
                int length = stringBuilder.length();
                stringBuilder.append(fileNameNew);
                File usrFileOld = new File(stringBuilder.toString());
                if (!usrFileOld.exists()) {
                    try {
                        // A failure to create a marker is ignored; the saved data file stays in
                        // place either way.
                        usrFileOld.createNewFile();
                    } catch (Exception e) {
                    }
                }

                stringBuilder.setLength(length);
                // This marker is named after the first marker's modification time in milliseconds.
                stringBuilder.append(usrFileOld.lastModified());
                File uufOld = new File(stringBuilder.toString());
                if (!uufOld.exists()) {
                    try {
                        uufOld.createNewFile();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Removes only the data file; marker files stay until clearOldUsrInfo runs during the next
     * write.
     */
    public void delUserInfo(Context context) {
        if (TextUtils.isEmpty(confName)) {
            return;
        }
        if (context == null) {
            return;
        }
        File upf = new File(Utils.getRootPath(context), confName);
        if (upf.exists()) {
            upf.delete();
        }
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    /**
     * Drops the shared reference and clears several fields; later Ins() calls construct a new
     * instance.
     */
    public void release() {
        ins = null;
        usrInfos = null;
        confName = null;
        expire = null;
        needCheckPackageInfoForUpdate = null;
        msgStr = null;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[UsrInfo:").append("UsrID=")
                .append(getUsrID()).append("UsrPS=").append(getUsrPS())
                .append("UsrTOKEN=").append(getUsrTOKEN()).append("UsrMAC=")
                .append(getUsrMAC()).append("UsrSN=")
                .append(getUsrSN()).toString();
    }

    public long getSysTime() {
        // Zero or negative means no time has been set, so the device clock is used.
        if (sysTime <= 0) {
            return java.lang.System.currentTimeMillis();
        }
        return sysTime;
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    public String getConfName() {
        return confName;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    public void setExpire(String exp) {
        if (expire != null) {
            try {
                // Non-numeric or null input stores 0.
                expire.set(Integer.parseInt(exp));
            } catch (Exception e) {
                expire.set(0);
            }
        }
    }

    public String getExpire() {
        return String.valueOf(expire == null ? 0 : expire.get());
    }

    public String getXak() {
        return xak;
    }

    public void setXak(String xak) {
        this.xak = xak;
    }

    public String getIpStr() {
        return ipStr;
    }

    public void setIpStr(String ipStr) {
        this.ipStr = ipStr;
    }

    public boolean ipIsOK() {
        // The placeholder set by reset counts as no IP.
        return !TextUtils.isEmpty(ipStr) && !ipStr.equals("xxx.xxx.xxx.xxx");
    }

    public boolean addrIsOK() {
        return !TextUtils.isEmpty(addStr) && !addStr.equals("xxx");
    }

    public long getExpireTimeStamp() {
        return expireTimeStamp;
    }

    public void setExpireTimeStamp(long expireTimeStamp) {
        this.expireTimeStamp = expireTimeStamp;
    }

    public int getTlen() {
        return tlen;
    }

    public void setTlen(int tlen) {
        this.tlen = tlen;
    }

    public String getUsrID() {
        return usrInfos[0];
    }

    public String getUsrPS() {
        return usrInfos[1];
    }

    public String getUsrTOKEN() {
        return usrInfos[4];
    }

    public String getUsrMAC() {
        return usrInfos[2];
    }

    public String getUsrSN() {
        return usrInfos[3];
    }

    public void setUsrID(String v) {
        usrInfos[0] = v;
    }

    public void setUsrPS(String v) {
        MLog.dWithLog(TAG, "setUsrPS");
        usrInfos[1] = v;
    }

    public void setUsrTOKEN(String v) {
        usrInfos[4] = v;
    }

    public void setUsrMAC(String v) {
        usrInfos[2] = v;
    }

    public void setUsrSN(String v) {
        usrInfos[3] = v;
    }

    public boolean isNeedPS() {
        return isNeedPS;
    }

    public void setNeedPS(boolean isNeedPS) {
        this.isNeedPS = isNeedPS;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    /**
     * Expired when the token time minus the current time is at most 0; a token time of 0 therefore
     * always counts as expired, since the clock fallback is positive.
     */
    public boolean tokenExpired() {
        long tokenTime = getTokenTime();
        long nowTime = getSysTime();
        MLog.d(TAG, "tokenExpired " + tokenTime + " " + nowTime);
        return tokenTime - getSysTime() <= 0;
    }

    public long getTokenTime() {
        // Parsing happens only while no positive time is cached or set; once positive, the value
        // is reused.
        if (tokenTime <= 0) {
            String token = getUsrTOKEN();
            if (!TextUtils.isEmpty(token)) {
                String[] split = token.split("-");
                // The token must split on "-" into exactly five parts; the second part is read as
                // seconds, so "a-100-b-c-d" gives 100000 ms, and a non-numeric second part throws
                // NumberFormatException to the caller.
                if (split.length == 5) {
                    tokenTime = new Date(Long.parseLong(split[1]) * 1000).getTime();
                }
            }
        }
        return tokenTime;
    }

    public void setTokenTime(long tokenTime) {
        // A positive value set here takes priority over parsing the token.
        this.tokenTime = tokenTime;
    }

    public void setNeedCheckPackageInfoForUpdate(String needCheckPackageInfoForUpdate) {
        this.needCheckPackageInfoForUpdate = needCheckPackageInfoForUpdate;
    }

    public String getNeedCheckPackageInfoForUpdate() {
        return needCheckPackageInfoForUpdate;
    }
}
