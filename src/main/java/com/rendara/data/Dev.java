/*
 * Holds device and app settings in one lazily created shared instance, plus a hardware string and
 * version name taken once from a Context. Callers reach it through Ins(), fill the public fields
 * with setters, and call checkHardware before reading getHardware or getVerCode. release drops the
 * shared instance.
 */
package com.rendara.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.rendara.utils.Utils;

public class Dev {
    public static Dev ins;
    public String innerHost;
    public String appID, appKey, contentTag;
    public String hardware, verCode;
    public int devType;
    public String provider;
    public boolean isShowTips;

    /**
     * Double-checked creation: the outer null test skips locking once ins exists, and the inner
     * test stops two threads that both saw null from each building an instance.
     */
    public static Dev Ins() {
        if (ins == null) {
            synchronized (Dev.class) {
                if (ins == null) {
                    ins = new Dev();
                }
            }
        }
        return ins;
    }

    public void checkHardware(Context context) {
        if (!TextUtils.isEmpty(hardware)) { // 仅初始化时生成一次
            return;
        }
        String cpu = Utils.getCpuName();
        String mem = Utils.getTotalMemory(context);
        String disk = Utils.getTotalDiskSpace(context);
        String net = Utils.getNetHardwareFlag(context);

        // Five parts in fixed order, each separated by a hyphen: model first, then the cpu,
        // memory, disk and network values from Utils.
        hardware = String.format("%s-%s-%s-%s-%s", Build.MODEL, cpu, mem, disk, net);
        try {
            // If the package lookup fails, verCode keeps its prior value, which is null on a fresh
            // instance. Because hardware is already set by then, later calls return early and do
            // not retry the lookup.
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public String getAppID() {
        return appID;
    }
    public String getAppKey() {
        return appKey;
    }
    public String getContentTag() {
        return contentTag;
    }
    public int getDevType() {
        return devType;
    }
    public String getHardware() {
        return hardware;
    }
    public String getInnerHost() {
        return innerHost;
    }
    public String getProvider() {
        return provider;
    }
    public String getVerCode() {
        return verCode;
    }

    public boolean isShowTips() {
        return isShowTips;
    }

    /**
     * Clears only the static reference, so the next Ins() builds a new instance with every field
     * at its default, while holders of the old object keep its values.
     */
    public void release() {
        ins = null;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }
    public void setDevType(int devType) {
        this.devType = devType;
    }
    public void setInnerHost(String innerHost) {
        this.innerHost = innerHost;
    }
    public void setProvider(String provider) {
        this.provider = provider;
    }
    public void setShowTips(boolean showTips) {
        isShowTips = showTips;
    }
}
