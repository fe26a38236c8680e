/*
 * Runs an Android client's account session in the background. `init` stores app and device
 * settings, then `startInitTask` submits an `InitTask` that logs in, keeps a heartbeat loop going
 * and reports each result to the registered `OnActListener` objects. The nested `Runnable` classes
 * share the outer instance's thread pools, user info and listener lists, and each one nulls its
 * own references in a finally block. An activity lifecycle callback counts started activities,
 * registers a connectivity receiver while the app is in the foreground, and calls `onStop` when
 * the last activity stops; the receiver restarts the session when the network returns. Side tasks
 * handle network speed, card payment, update downloads, ping diagnostics, public IP lookup and FTP
 * log upload; `init` must run before `startInitTask`, and `release` ends the instance.
 */
package com.rendara.cls;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rendara.R;
import com.rendara.data.Dev;
import com.rendara.data.HttpResult;
import com.rendara.data.Params;
import com.rendara.data.PingHelper;
import com.rendara.data.REGCls;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.handler.LoginParser;
import com.rendara.handler.Parser119;
import com.rendara.handler.PayParser;
import com.rendara.interfaces.OnActListener;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.FileLog;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;

import androidx.collection.ArrayMap;

import okhttp3.ResponseBody;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ActCls {
    public static final String TAG = "ActCls";// 源码名称
    /**
     * The add and del methods keep these counts in step with the listener lists. Every
     * notification loop in this class iterates up to these counts rather than the list size, so
     * the lists should change only through those methods.
     */
    public int speedListenerNum, actListenerNum;// 速度监听回调和账号操作回调个数
    /**
     * Each handle is the most recent submission of its side task. Each start method calls the
     * matching stop method first, which cancels with interrupt and clears the handle, so at most
     * one of each task is tracked at a time.
     */
    public Future<?> updateSpeedTask, payTask, feedBackLogTask, handlePubIPTask;
    public UpdateSpeedTask updateSpeedTaskObj;// 更新网速及用量任务对象
    public PayTask payTaskObj;// 支付任务对象
    public FeedBackLogTask feedBackLogTaskObj;// 反馈日志任务
    /**
     * Both maps are keyed by package name. `downloadUpdate` writes them together, and `release`
     * cancels or releases every entry before dropping them.
     */
    public ArrayMap<String, Future<DownloadUpdateTask>> updateTaskMap = new ArrayMap<>();// 更新任务与其包名映射
    public ArrayMap<String, DownloadUpdateTask> updateTaskObjMap = new ArrayMap<>();// 更新任务对象与其包名映射
    /**
     * Non-null while a login/heartbeat task is submitted; `startInitTask` relies on it to avoid
     * starting a second one unless forced.
     */
    public Future<?> initTask;// 初始化任务，可能为登陆一次，也可能为循环心跳
    /**
     * Set once by `init` and never reset; `startInitTask` throws while it is still false.
     */
    public boolean inited;// 是否执行过初始化了
    public UsrInfo usrInfo;// 用户信息类
    public List<OnSpeedListener> speedListeners;// 速度监听者
    public HostUtil hostUtil;// 主机类
    public Dev dev;// 设备信息类
    public List<OnActListener> actListeners;// 账号操作监听者
    /**
     * `taskPool` has 10 threads shared by the init, ping, pay, feedback, speed and public IP
     * tasks. Each login round uses one thread for itself plus two for pings. `downloadPool` has 20
     * threads, used only by `downloadUpdate`.
     */
    public ExecutorService taskPool, downloadPool;//任务线程池
    public MReceiver mReceiver;//广播接收者
    public MActivityLifeCycleListener mActivityLifeCycleListener;//activity生命周期监听器
    public AppAdapter appAdapter;// sp类，存储一些持久变量
    /**
     * `loginOK` is written by the heartbeat loop and read by listeners. `loginSerErr` stops the
     * connectivity receiver from restarting the session. `manually` makes `startInitTask` refuse
     * to start. `release` sets all three to null, which is why their accessors check for null.
     */
    public AtomicBoolean loginOK, loginSerErr, manually;//是否登陆过或者手动停止了

    /**
     * Takes the shared singletons and creates both thread pools right away. Lifecycle callbacks
     * are registered only in `init`, and the broadcast receiver only on the first activity start
     * after that.
     */
    public ActCls() {
        usrInfo = UsrInfo.Ins();
        hostUtil = HostUtil.Ins();
        loginOK = new AtomicBoolean(false);
        loginSerErr = new AtomicBoolean(false);
        manually = new AtomicBoolean(false);//默认未手动停止
        dev = Dev.Ins();
        actListeners = new ArrayList<>();
        speedListeners = new ArrayList<>();
        taskPool = Executors.newFixedThreadPool(10);//初始化线程池
        downloadPool = Executors.newFixedThreadPool(20);//下载线程池，更新文件使用
        mReceiver = new MReceiver(this);
        mActivityLifeCycleListener = new MActivityLifeCycleListener(this);
        appAdapter = AppAdapter.getInstance();
    }

    /**
     * Reads false once `release` has set the flag to null.
     */
    private boolean isLoginSerErr() {
        return loginSerErr != null && loginSerErr.get();
    }

    /*生成开启或检测线路时要请求的json数据*/
    private String genJsonStr(String method, REGCls regCls) {
        // `GsonBuilder.setVersion` makes Gson skip fields whose `@Since` value is above the given
        // version, or whose `@Until` value is at or below it. The version chosen here therefore
        // decides which annotated `REGCls` fields appear in the request.
        String jsonStr = "";
        int devType = Dev.Ins().getDevType();
        // These two device types always serialize with version 2.0, whatever the method; every
        // other device type chooses by method.
        if (devType == 17177172 || devType == 17177173) {
            jsonStr = new GsonBuilder().setVersion(2.0).create().toJson(regCls);
        } else {
            Gson gson = null;
            // Login `1-1-2` uses 1.1 when the stored ID or password is empty and 1.2 when both are
            // present. `1-1-3` and any unlisted method use 1.3, `1-1-6` uses 1.4 and `1-1-13` uses
            // 1.5.
            switch (method) {
                case "1-1-2":
                    if (TextUtils.isEmpty(usrInfo.getUsrID()) || TextUtils.isEmpty(usrInfo.getUsrPS())) {
                        gson = new GsonBuilder().setVersion(1.1).create();
                    } else {
                        gson = new GsonBuilder().setVersion(1.2).create();
                    }
                    break;
                case "1-1-3":
                    gson = new GsonBuilder().setVersion(1.3).create();
                    break;
                case "1-1-6":
                    gson = new GsonBuilder().setVersion(1.4).create();
                    break;
                case "1-1-13":
                    gson = new GsonBuilder().setVersion(1.5).create();
                    break;
                default:
                    gson = new GsonBuilder().setVersion(1.3).create();

            }
            jsonStr = gson.toJson(regCls);
        }
        return jsonStr;
    }

    /*启动处理公网ip任务*/
    private void startHandlePubIPTask(Context context) {
        // Cancels an earlier lookup first, so repeated connectivity broadcasts leave at most one
        // tracked IP task.
        stopHandlePubIPTask();
        handlePubIPTask = submitTask(new HandlePubIPTask(this, context));
    }

    /*动态注册广播*/
    private void regReceiver(Context ctx) {
        MLog.d(TAG, "regReceiver");
        // Registers for the connectivity broadcast only. `onActivityStarted` calls this when the
        // app enters the foreground, and `unRegReceiver` undoes it when the last activity stops.
        if (ctx == null || mReceiver == null) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ctx.registerReceiver(mReceiver, filter);
    }

    /*设置是否登陆ok*/
    synchronized private void setLoginOK(boolean loginOK) {
        // The null check turns a late call after `release` into a no-op. The method is
        // synchronized on this instance, the same lock as `init`, `startInitTask` and
        // `stopInitTask`.
        if (this.loginOK != null) this.loginOK.set(loginOK);
    }

    /*设置是否登陆服务器出问题了*/
    synchronized private void setLoginSerErr(boolean loginSerErr) {
        if (this.loginSerErr != null) this.loginSerErr.set(loginSerErr);
    }

    /*开启ping主机任务*/
    private PingHelper startPingHostTask(String host) {
        // Returns null for an empty host, so callers must cope with a null helper. `InitTask` only
        // touches its helpers inside try blocks or behind a null check.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        PingHelper pingHelper = new PingHelper();
        // The helper is marked running before submission. `PingHostTask` clears that flag and
        // stores its transcript in the helper when it finishes.
        pingHelper.setRunning(true);
        pingHelper.setHost(host);
        pingHelper.setTask(submitTask(new PingHostTask(this, pingHelper)));
        return pingHelper;
    }

    /*停止处理公网ip任务*/
    private void stopHandlePubIPTask() {
        if (handlePubIPTask != null) {
            handlePubIPTask.cancel(true);
            handlePubIPTask = null;
        }
    }

    /*停止ping主机任务，不可复用*/
    private void stopPingHostTask(Future<?> pingTask) {
        if (pingTask != null) {
            pingTask.cancel(true);
        }
    }

    /*动态反注册广播*/
    private void unRegReceiver(Context ctx) {
        MLog.d(TAG, "unRegReceiver");
        if (ctx == null) return;
        // Android's `unregisterReceiver` throws `IllegalArgumentException` when the receiver is
        // not registered; the exception is swallowed here, so a repeated unregister is harmless.
        try {
            ctx.unregisterReceiver(mReceiver);
        } catch (Exception ignored) {
        }
    }

    /*上传日志，成功返回true，失败返回false*/
    public static boolean uploadLog(Context ctx) {
        // Returns false for a null context, a non-positive connect reply, a failed login or any
        // exception. The finally block runs logout and disconnect with their errors ignored.
        if (ctx == null) return false;
        FTPClient ftp = new FTPClient();
        boolean result = false;
        InputStream is = null;
        try {
            // Host, port, user name and password all come from app resources.
            ftp.connect(InetAddress.getByName(ctx.getString(R.string.feedback_ftp_host)), ctx.getResources().getInteger(R.integer.feedback_ftp_port));
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                return false;
            }
            if (!ftp.login(ctx.getString(R.string.feedback_ftp_user), ctx.getString(R.string.feedback_ftp_password))) {
                return false;
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            // In passive mode the client opens the data connection to the server.
            ftp.enterLocalPassiveMode();
            // Uploads the same file that `wLog` and `wNetLog` append to.
            File f1 = new File(Utils.getRootPath(ctx), "dream_log.txt");
            is = new FileInputStream(f1);
            Dev dev = Dev.Ins();
            UsrInfo usrInfo = UsrInfo.Ins();
            // The remote name joins the app ID, user ID, MAC, the time string from
            // `Utils.genGMT8_FullTime` and the local file name with dashes, in the form
            // `appID-userID-MAC-time-dream_log.txt`.
            String fileName = String.format("%s-%s-%s-%s-%s", dev.getAppID(), usrInfo.getUsrID(), usrInfo.getUsrMAC(), Utils.genGMT8_FullTime(), f1.getName());
            // `storeFile` returns true only when the transfer completed, and that value becomes
            // the method's result.
            result = ftp.storeFile(fileName, is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception ignored) {
            }
            try {
                ftp.logout();
            } catch (Exception ignored) {
            }
            try {
                ftp.disconnect();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /*写日志到文件*/
    public static void wLog(Context ctx, String log) {
        if (ctx == null) return;
        File f1 = new File(Utils.getRootPath(ctx), "dream_log.txt");
        // Once the log exceeds 2,000,000 bytes it is deleted and recreated empty before this entry
        // is appended. A missing file has length 0 and skips this step.
        if (f1.length() > 2000000) {
            f1.delete();
            try {
                f1.createNewFile();
            } catch (Exception ignored) {
            }
        }
        FileOutputStream fos = null;
        StringBuilder sb = new StringBuilder();
        try {
            String packageName = ctx.getPackageName();
            // Each entry starts with two newlines and puts the time, package name, version code
            // and message on separate labelled lines.
            String the_log = sb.append("\n").append("\n").append("time").append(": ").append(Utils.genGMT8_FullTime())
                    .append("\n").append("app").append(": ").append(packageName)
                    .append("\n").append("version").append(": ").append(Utils.getVerCode(ctx, packageName))
                    .append("\n").append("log").append(": ").append(log).toString();
            // Append mode lets entries accumulate; `FileOutputStream` creates the file if it is
            // missing.
            fos = new FileOutputStream(f1, true);
            fos.write(the_log.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "wLog error");
        } finally {
            try {
                // `fos` is still null when building the entry or opening the file failed, and the
                // resulting exception on close is ignored.
                fos.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Follows the same rotation and append rules as `wLog`, but the entry records one network
     * call's function, host, request and response.
     */
    public static void wNetLog(Context ctx, String function, String host, String request, String response) {
        if (ctx == null) return;
        File f1 = new File(Utils.getRootPath(ctx), "dream_log.txt");
        if (f1.length() > 2000000) {
            f1.delete();
            try {
                f1.createNewFile();
            } catch (Exception ignored) {
            }
        }
        FileOutputStream fos = null;
        StringBuilder sb = new StringBuilder();
        try {
            String packageName = ctx.getPackageName();
            String the_log = sb.append("\n").append("\n").append("time").append(": ").append(Utils.genGMT8_FullTime())
                    .append("\n").append("app").append(": ").append(packageName)
                    .append("\n").append("version").append(": ").append(Utils.getVerCode(ctx, packageName))
                    .append("\n").append("function").append(": ").append(function)
                    .append("\n").append("host").append(": ").append(host)
                    .append("\n").append("request").append(": ").append(request)
                    .append("\n").append("response").append(": ").append(response).toString();
            fos = new FileOutputStream(f1, true);
            fos.write(the_log.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "wLog error");
        } finally {
            try {
                fos.close();
            } catch (Exception ignored) {
            }
        }
    }

    /*添加账号操作监听者*/
    public void addActListener(OnActListener listener) {
        // `indexOf` compares with `equals`, so a listener is registered once. The counter moves
        // only when the list actually changes.
        if (listener != null && actListeners != null && actListeners.indexOf(listener) < 0) {
            actListeners.add(listener);
            ++actListenerNum;
        }
    }

    /*添加速度监听者*/
    public void addSpeedListener(OnSpeedListener listener) {
        if (listener != null && speedListeners != null && speedListeners.indexOf(listener) < 0) {
            speedListeners.add(listener);
            ++speedListenerNum;
        }
    }

    /*删除账号操作监听者*/
    public void delActListener(OnActListener listener) {
        // Removing a listener that is not registered does nothing and leaves the counter
        // unchanged.
        if (listener != null && actListeners != null && actListeners.indexOf(listener) >= 0) {
            actListeners.remove(listener);
            --actListenerNum;
        }
    }

    /*删除速度监听者*/
    public void delSpeedListener(OnSpeedListener listener) {
        if (listener != null && speedListeners != null && speedListeners.indexOf(listener) >= 0) {
            speedListeners.remove(listener);
            --speedListenerNum;
        }
    }

    /*下载更新文件，同一包名正在下载时不再重复下载*/
    public void downloadUpdate(Context ctx, UpdateApp updateApp) {
        // `updateApp` must be non-null; its package name keys both task maps.
        String updateAppPackageName = updateApp.getPackageName();
        try {
            // If a task for this package exists and still reports downloading, the new request is
            // dropped. With no entry the `get` returns null, the call throws, and the catch treats
            // that as "no running task".
            boolean oldDownload = updateTaskObjMap.get(updateAppPackageName).isDownloadIng();
            if (oldDownload) return;
        } catch (Exception ignored) {
        }
        //取消掉老的未完成的下载任务
        DownloadUpdateTask oldUdt = updateTaskObjMap.get(updateAppPackageName);
        // A finished task, whose downloading flag was already cleared by its own `release`, is
        // released again and its future cancelled. This leaves one entry per package in each map.
        if (oldUdt != null) {
            oldUdt.release();
            updateTaskObjMap.remove(updateAppPackageName);
        }
        Future<DownloadUpdateTask> oldTask = updateTaskMap.get(updateAppPackageName);
        if (oldTask != null) {
            oldTask.cancel(true);
            updateTaskMap.remove(updateAppPackageName);
        }
        DownloadUpdateTask udt = new DownloadUpdateTask(updateApp, ctx, this);//生成任务对象
        // Runs on `downloadPool`, so downloads do not occupy `taskPool` threads.
        Future<?> task = downloadPool.submit(udt);
        updateTaskObjMap.put(updateAppPackageName, udt);
        // The cast is unchecked. In the shown code the stored futures are used only for
        // cancellation.
        updateTaskMap.put(updateAppPackageName, (Future<DownloadUpdateTask>) task);
    }

    /*开始反馈日志*/
    public void feedBackLog(Context ctx) {
        // Any earlier upload is stopped first. The application context is passed, so the task
        // holds no activity reference.
        stopFeedBack();
        feedBackLogTaskObj = new FeedBackLogTask(this, ctx.getApplicationContext());
        feedBackLogTask = taskPool.submit(feedBackLogTaskObj);
    }


    /*生成普通接口请求实体类，usrInfo里所有值都不为空时才生成，否则返回null，不含其他参数*/
    public REGCls genCommonREGClsForMethod(String method) {
        // All five user values must be non-empty, otherwise null is returned.
        // `getOthMethodVal(String)` then answers with an empty string.
        REGCls regCls = new REGCls();//生成请求实体对象
        String usrID = usrInfo.getUsrID();
        String usrPS = usrInfo.getUsrPS();
        String usrSN = usrInfo.getUsrSN();
        String usrTOKEN = usrInfo.getUsrTOKEN();
        String usrMAC = usrInfo.getUsrMAC();
        if (!TextUtils.isEmpty(usrID) && !TextUtils.isEmpty(usrPS) && !TextUtils.isEmpty(usrSN) && !TextUtils.isEmpty(usrTOKEN) && !TextUtils.isEmpty(usrMAC)) {
            Params params = new Params();
            params.setClient_id(usrID);
            params.setPassword(usrPS);
            params.setSn(usrSN);
            params.setToken(usrTOKEN);
            params.setHardware(dev.getHardware());
            params.setVersion(dev.getVerCode());
            params.setDevice_id(usrMAC);

            com.rendara.data.System system = new com.rendara.data.System();
            system.setFrom(dev.getAppID());
            system.setVersion("V1");
            system.setNonce(Utils.genNonceStr());
            regCls.setMethod(method);
            regCls.setSystem(system);
            regCls.setParams(params);


            // `CYUtil.genS` is read as signature at index 0 and timestamp at index 1, both
            // generated for this method name.
            String[] ss = CYUtil.genS(method);
            regCls.getSystem().setTime(ss[1]);
            regCls.getSystem().setSign(ss[0]);
            MLog.d(TAG, String.format("genCommonREGClsForMethod method=%s regCls -> %s", method, regCls));
            return regCls;
        }
        return null;
    }


    public int getActListenerNum() {
        return actListenerNum;
    }

    /*取所有的账号操作监听者*/
    public List<OnActListener> getActListeners() {
        return actListeners;
    }

    /*得到手动停止状态*/
    public boolean getManually() {
        return manually != null && manually.get();
    }

    /*获取可能其他接口的返回结果，依据固定方法和参数，如获取开关设置*/
    public String getOthMethodVal(String method) {
        // An empty string from this overload can mean incomplete user data, logged here, or an
        // empty reply from the two-argument overload.
        REGCls regCls = genCommonREGClsForMethod(method);
        if (regCls == null) {
            MLog.d(TAG, String.format("method=%s usrInfo data member null -> %s", method, usrInfo));
            return "";
        }
        return getOthMethodVal(method, regCls);
    }

    /*获取可能其他接口的返回结果，自定义方法和入参*/
    public String getOthMethodVal(String method, REGCls regCls) {
        if (regCls == null) {
            MLog.d(TAG, "getOthMethodVal regCls null");
            return "";
        }
        // Serialized with the method-specific Gson version and sent to the current API host
        // through `OKHttpUtils`; the reply string is returned unchanged.
        String jsonStr = genJsonStr(method, regCls);

        String valStr = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(), jsonStr);
        MLog.d(TAG, String.format("method=%s valStr -> %s", method, valStr));
        return valStr;
    }

    /*开始初始化*/
    synchronized public void init(Context ctx, String innerHost, String appID, String appKey, String confName, String provider, String contentTag, boolean showTips, int devType) {
        // Only the first call has any effect; later calls are ignored whatever their arguments,
        // since nothing resets `inited`.
        if (!inited) {
            Application app = (Application) ctx.getApplicationContext();
            // Registering the lifecycle callbacks here is what later drives `regReceiver`,
            // `unRegReceiver` and `onStop` as activities start and stop.
            app.registerActivityLifecycleCallbacks(mActivityLifeCycleListener);

            OKHttpUtils.getIns().initNetTools(app);
            appAdapter.init(app);
            // These device settings are read later: the inner host by `InitTask`'s host setup, the
            // device type by `InitTask` and `genJsonStr`, the app ID by every request.
            dev.setInnerHost(innerHost);
            dev.setDevType(devType);
            dev.setAppID(appID);
            dev.setAppKey(appKey);
            dev.setProvider(provider);
            dev.setContentTag(contentTag);
            dev.setShowTips(showTips);

            usrInfo.setConfName(confName);//配置文件名
            MLog.init(app);
            inited = true;
        }
    }

    /*是否登陆ok*/
    public boolean isLoginOK() {
        return loginOK != null && loginOK.get();
    }

    /*页面不再展示，关闭一些后台任务*/
    public void onStop() {
        MLog.d(TAG, "onStop");
        stopFeedBack();
        stopInitTask(true);
        stopPay();
        stopUpdateSpeed();
    }

    /*开始支付*/
    synchronized public void pay(Context ctx, String cardStr, String cardPSStr) {
        // Stops any running payment first, so only one payment task is tracked; the card values go
        // to `PayTask` unchanged.
        stopPay();
        payTaskObj = new PayTask(this, ctx, cardStr, cardPSStr);
        payTask = taskPool.submit(payTaskObj);

    }

    /*清除动态资源*/
    public void release(Context ctx) {
        //activity设置
        if (mActivityLifeCycleListener != null) {
            // The lifecycle listener goes first, so no further start or stop callbacks reach this
            // object. Then come the download maps, both pools, the login and speed tasks, and
            // finally the shared singletons. Because the pools are nulled, the start methods
            // cannot be used after this.
            mActivityLifeCycleListener.release();
            mActivityLifeCycleListener = null;
        }
        if (speedListeners != null) {
            speedListeners.clear();
            speedListeners = null;
        }
        //更新任务
        if (updateTaskMap != null) {
            // Every download future is cancelled with interrupt before its map is dropped.
            ArrayMap<String, Future<DownloadUpdateTask>> tmp = updateTaskMap;
            for (String key : tmp.keySet()) {
                Future<DownloadUpdateTask> f1 = tmp.get(key);
                if (f1 != null) {
                    f1.cancel(true);
                }
            }
            updateTaskMap.clear();
            updateTaskMap = null;
        }

        if (updateTaskObjMap != null) {
            ArrayMap<String, DownloadUpdateTask> tmp = updateTaskObjMap;
            for (String key : tmp.keySet()) {
                DownloadUpdateTask f1 = tmp.get(key);
                if (f1 != null) {
                    f1.release();
                }
            }
            updateTaskObjMap.clear();
            updateTaskObjMap = null;
        }

        if (speedListeners != null) {
            speedListeners.clear();
            speedListeners = null;
        }


        if (taskPool != null) {
            // `shutdownNow` interrupts running tasks. Sleeping heartbeat and speed loops therefore
            // end through their catch blocks, and their finally blocks release them.
            taskPool.shutdownNow();
            taskPool = null;
        }

        if (downloadPool != null) {
            downloadPool.shutdownNow();
            downloadPool = null;
        }

        // Runs before `loginOK` is nulled further down, so the flag is first set to false.
        stopInitTask(true);
        stopUpdateSpeed();


        if (usrInfo != null) {
            usrInfo.release();
            usrInfo = null;
        }

        if (hostUtil != null) {
            hostUtil.release();
            hostUtil = null;
        }

        loginSerErr = null;
        loginOK = null;
        manually = null;
        dev = null;

        if (actListeners != null) {
            actListeners.clear();
            actListeners = null;
        }

        if (appAdapter != null) {
            appAdapter.release();
            appAdapter = null;
        }

        OKHttpUtils.getIns().release();

    }

    /*我们自动添加的header头，considerTokenExpired是否考虑token过期的情况，true忽略token状态*/
    public Map<String, String> reqInnerHeaders(Context ctx, boolean considerTokenExpired) {
        // Returns null when user info is gone, or when the token has expired and expiry counts.
        // Otherwise it returns a map of whichever of user ID, token and API key were added.
        if (usrInfo == null) return null;
        if ((!considerTokenExpired) && usrInfo.tokenExpired()) {
            MLog.e(TAG, "reqInnerHeaders tokenExpired");
            return null;
        }
        boolean needPutServerHeaders = false;
        ArrayMap<String, String> serverHeaders = new ArrayMap<>();
        try {
            String usrID = usrInfo.getUsrID();
            String usrTOKEN = usrInfo.getUsrTOKEN();
            if (!TextUtils.isEmpty(usrID)) {//不为空时添加，为空不添加
                serverHeaders.put(ctx.getString(R.string.http_headers_userid), usrInfo.getUsrID());
                needPutServerHeaders = true;
            }
            if (!TextUtils.isEmpty(usrTOKEN)) {//不为空时添加，为空不添加
                serverHeaders.put(ctx.getString(R.string.http_headers_usertoken), usrInfo.getUsrTOKEN());
                needPutServerHeaders = true;
            }
            if (considerTokenExpired) {
                // `genXak` stores the key on `usrInfo`, where `getXak` reads it back.
                CYUtil.genXak(usrInfo);
                serverHeaders.put(ctx.getString(R.string.http_headers_xapikey), usrInfo.getXak());
                needPutServerHeaders = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "reqInnerHeaders err: " + e.getMessage());
        }
        MLog.d(TAG, "reqInnerHeaders over");
        // Returns null when no header was added, including when the first step threw.
        return needPutServerHeaders ? serverHeaders : null;
    }


    /*设置是否本工具手动停止了*/
    synchronized public void setManually(boolean manually) {
        // While true, `startInitTask` returns false without submitting, so the connectivity
        // receiver cannot restart the session either.
        if (this.manually != null) this.manually.set(manually);
    }

    /*添加一个任务，不要尝试使用还未初始化的对象*/
    synchronized public boolean startInitTask(Context ctx) {
        return startInitTask(ctx, false);
    }

    /*启动更新网速定时器任务*/
    public void startUpdateSpeed() {
        // Replaces any running speed task; the new one reports to the speed listeners every 1.5
        // seconds.
        stopUpdateSpeed();
        updateSpeedTaskObj = new UpdateSpeedTask(this);
        updateSpeedTask = taskPool.submit(updateSpeedTaskObj);
    }

    /*停止反馈日志*/
    public void stopFeedBack() {
        // The task object is released before its future is cancelled. A task still running then
        // sees a null context: its upload returns false, and its next use of the context throws
        // inside its own try, so no result is reported.
        if (feedBackLogTaskObj != null) {
            feedBackLogTaskObj.release();
            feedBackLogTaskObj = null;
        }
        if (feedBackLogTask != null) {
            feedBackLogTask.cancel(true);
            feedBackLogTask = null;
        }
    }

    /*停止循环初始化和心跳*/
    synchronized public void stopInitTask(boolean context) {
        // The boolean decides whether `loginOK` is reset. `InitTask` passes false on its
        // early-return device path, so the login it just reported stays true.
        MLog.d(TAG, "stopInitTask" + this.initTask);
        if (context) {
            setLoginOK(false);
        }
        if (initTask != null) {
            // `cancel(true)` interrupts the task's thread, ending a heartbeat sleep; the task's
            // finally block then releases it.
            initTask.cancel(true);
            initTask = null;
        }
    }

    /*停止支付*/
    public void stopPay() {
        if (payTask != null) {
            payTask.cancel(true);
            payTask = null;
        }
        if (payTaskObj != null) {
            payTaskObj.release();
            payTaskObj = null;
        }
    }

    /*停止更新网速定时器任务*/
    public void stopUpdateSpeed() {
        if (updateSpeedTask != null) {
            updateSpeedTask.cancel(true);
            updateSpeedTask = null;
        }
        if (updateSpeedTaskObj != null) {
            updateSpeedTaskObj.release();
            updateSpeedTaskObj = null;
        }
    }

    /*提交任务并开始执行*/
    public Future<?> submitTask(Runnable run) {
        // A null runnable gives a null future. The ping and public IP tasks are submitted through
        // this method.
        return run == null ? null : taskPool.submit(run);
    }

    /*启动初始化后台任务（登陆及心跳），
     * 已有任务且不强制重启时，返回true
     * 其余情况（含手动停止时），返回false*/
    synchronized public boolean startInitTask(Context ctx, boolean enforce) {
        return startInitTask(ctx, "", "", enforce);
    }

    synchronized public boolean startInitTask(Context ctx, String newUsrID, String newUsrPS, boolean enforce) {
        MLog.d(TAG, "startInitTask");
        if (!inited) {
            throw new IllegalArgumentException("must first call init method");
        }
        if (initTask != null && (!enforce)) {
            return true;
        }

        // The old task is cancelled and `loginOK` cleared even when the manual-stop check below
        // then refuses to start a new one.
        stopInitTask(true);

        if (getManually()) {
            return false;
        }
        // Non-empty new credentials replace the stored ones inside `InitTask` before the first
        // request.
        initTask = taskPool.submit(new InitTask(this, ctx, newUsrID, newUsrPS));

        return false;
    }

    /*账户信息初始化的任务，完成账户登陆及心跳*/
    public static class InitTask implements Runnable {
        public Context mCtx;
        public ActCls hostCls;
        /**
         * Keeps the heartbeat loop going until `release` sets it false. The loop also ends by
         * return, interruption or any exception.
         */
        public boolean isRunning;
        public String newUsrID, newUsrPS;
        /**
         * Fresh helpers are created each round, one pinging the current API host and one the
         * `ping_check_host` resource. Their transcripts are logged when a round fails, and a 100
         * loss value on the second one turns the login message into the `net_bad` text.
         */
        public PingHelper pingTask, ping8888Task;


        public InitTask(ActCls hostCls, Context ctx, String newUsrID, String newUsrPS) {
            this.hostCls = hostCls;
            isRunning = true;
            this.newUsrID = newUsrID;
            this.newUsrPS = newUsrPS;
            this.mCtx = ctx;
        }

        /**
         * Logs whatever transcript each `PingHostTask` has stored so far. A null helper or any
         * failure is swallowed, so one bad helper does not skip the other.
         */
        private void handlePing() {
            try {
                String pingResult = pingTask.getQueue();
                if (!TextUtils.isEmpty(pingResult)) MLog.dWithLog(TAG, String.format("%s", pingResult));
            } catch (Exception ignored) {
            }
            try {
                String ping8888Result = ping8888Task.getQueue();
                if (!TextUtils.isEmpty(ping8888Result)) MLog.dWithLog(TAG, String.format("%s", ping8888Result));
            } catch (Exception ignored) {
            }
        }

        /**
         * Each helper is released in its own try, so a null or failing one does not keep the other
         * from being released.
         */
        private void releasePing() {
            try {
                pingTask.release();
            } catch (Exception ignored) {

            }
            try {
                ping8888Task.release();
            } catch (Exception ignored) {

            }
            ping8888Task = null;
            pingTask = null;
        }

        /**
         * Called from `run`'s finally block, so every exit path, including interruption, stops the
         * loop flag and drops the references.
         */
        public void release() {
            isRunning = false;
            releasePing();
            mCtx = null;
            hostCls = null;
        }

        @Override
        public void run() {
            try {
                // Clears the server-error flag at each start, so a later failure is judged afresh
                // by the connectivity receiver.
                hostCls.setLoginSerErr(false);
                hostCls.dev.checkHardware(mCtx);//核对硬件号，是否文件丢失了
                hostCls.hostUtil.init(mCtx, hostCls.dev.getInnerHost());
                // User info is reset and reread from the config file on every run, so each start
                // begins from the stored account.
                hostCls.usrInfo.reset();//重置用户信息
                hostCls.usrInfo.readUserInfo(mCtx);//读取配置的账号数据


                // Non-empty new credentials override the ones just read from the config.
                if (!TextUtils.isEmpty(newUsrID)) {//切换账号
                    hostCls.usrInfo.setUsrID(newUsrID);
                }
                if (!TextUtils.isEmpty(newUsrPS)) {//切换账号
                    hostCls.usrInfo.setUsrPS(newUsrPS);
                }

                // `onActivityStarted` removes `app_inited` on the first foreground entry of each
                // process. This block therefore runs once per process, clearing the cached notice
                // text, notice duration and image URLs.
                String appInited = mCtx.getString(R.string.app_inited);
                if (!hostCls.appAdapter.getB(appInited)) {//已安装并第一次执行sdk
                    hostCls.appAdapter.remove(mCtx.getString(R.string.notice_text));
                    hostCls.appAdapter.remove(mCtx.getString(R.string.notice_duration));
                    hostCls.appAdapter.remove(mCtx.getString(R.string.cache_img_urls));
                    hostCls.appAdapter.saveB(appInited, true);
                }

                /*公用数据项*/
                Params params = new Params();
                // `params` and `system` are reused every round. The loop refreshes only the
                // method, ID, password, token, time, sign and nonce.
                params.setDevice_id(hostCls.usrInfo.getUsrMAC());
                params.setSn(hostCls.usrInfo.getUsrSN());
                params.setVersion(Dev.Ins().getVerCode());
                params.setHardware(Dev.Ins().getHardware());
                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(hostCls.dev.getAppID());
                system.setVersion("V1");

                /*实体，统一参数，具体method会在do while循环下面完成统一输入*/
                REGCls regCls = new REGCls();
                regCls.setSystem(system);
                regCls.setParams(params);
                //开始执行账号初始化或者心跳操作
                int type = hostCls.dev.getDevType();
                // One device type skips the server entirely. All four user fields become the
                // package name, `loginOK` is set, listeners get a null message, and the task stops
                // itself without clearing `loginOK`.
                if (type == 17177171) {
                    String testVal = mCtx.getPackageName();
                    hostCls.setLoginOK(true);
                    hostCls.usrInfo.setUsrSN(testVal);
                    hostCls.usrInfo.setUsrTOKEN(testVal);
                    hostCls.usrInfo.setUsrPS(testVal);
                    hostCls.usrInfo.setUsrID(testVal);
                    for (int i = 0; i < hostCls.actListenerNum; i++) {
                        OnActListener listener = hostCls.actListeners.get(i);
                        if (listener != null) {
                            listener.onAct(hostCls.isLoginOK(), null);
                        }
                    }
                    hostCls.stopInitTask(false);
                    return;
                }

                // Device type 17177173 uses `1-1-9`, whose case stops the task after one reply.
                // All other types start with login `1-1-2` and move to heartbeat `1-1-3` after a
                // success.
                String defReqMethod = type == 17177173 ? "1-1-9" : "1-1-2";//默认执行方法，token过期时切回此方法
                String curReqMethod = defReqMethod;//当前执行方法，默认为登陆，登陆ok后为心跳
                // The failure budget allows one host-switching retry per configured API host
                // before an empty or error reply is passed on to parsing.
                int curContinueErrNum = hostCls.hostUtil.getApiHostNum();//接口域名个数
                LoginParser loginParser = new LoginParser(mCtx, TextUtils.isEmpty(newUsrID) ? hostCls.usrInfo.getUsrID() : newUsrID, TextUtils.isEmpty(newUsrPS) ? hostCls.usrInfo.getUsrPS() : newUsrPS);//登陆解析器
                // Login and heartbeat replies are cached per config name. When both files exist,
                // the first round replays them instead of calling the server.
                String oldLoginDataPath = Utils.getRootPath(mCtx) + File.separator + hostCls.usrInfo.getConfName() + "_ser_req_login.json";
                String oldHeartDataPath = Utils.getRootPath(mCtx) + File.separator + hostCls.usrInfo.getConfName() + "_ser_req_heart.json";
                String oldSerReqLoginData = Utils.getFileContentForPath(oldLoginDataPath);
                String oldSerReqHeartData = Utils.getFileContentForPath(oldHeartDataPath);
                boolean useOldData = !TextUtils.isEmpty(oldSerReqLoginData) && !TextUtils.isEmpty(oldSerReqHeartData);
                // In no-data-API mode the cache is used only if an API host that answered earlier
                // has been saved.
                if (hostCls.hostUtil.getApiHostsNoDataApi()) {
                    if (TextUtils.isEmpty(hostCls.appAdapter.getStr(mCtx.getString(R.string.cache_spec_api_hosts)))) {
                        useOldData = false;
                    }
                }
                if (useOldData) {
                    MLog.d(TAG, "have oldSerReqLoginData and oldSerReqHeartData, parse it");
                }
                boolean loginJustOK = false;//刚登陆成功时，下一轮不判断token过期
                do {
                    // An expired token forces a fresh login and deletes both cache files, unless
                    // the previous round had just logged in.
                    boolean curTokenExpired = hostCls.usrInfo.tokenExpired();//判断token是否过期
                    MLog.d(TAG, "curTokenExpired = " + curTokenExpired);
                    if (curTokenExpired && !loginJustOK) {
                        hostCls.setLoginOK(false);//设置登陆失败，因为此时需要继续执行登陆操作
                        curReqMethod = defReqMethod;//直接切换为默认操作
                        useOldData = false;
                        Utils.deleteFilePath(oldLoginDataPath);
                        Utils.deleteFilePath(oldHeartDataPath);
                        MLog.d(TAG, "token expired, login again");
                    }
                    // Signature, time and nonce are regenerated every round for the method about
                    // to be sent.
                    String[] ss = CYUtil.genS(curReqMethod);
                    params.setClient_id(hostCls.usrInfo.getUsrID());
                    params.setPassword(loginParser.getUsrPS());
                    system.setTime(ss[1]);
                    system.setSign(ss[0]);
                    system.setNonce(Utils.genNonceStr());
                    params.setToken(hostCls.usrInfo.getUsrTOKEN());
                    regCls.setMethod(curReqMethod);

                    /*依据版本判断生成json*/
                    String jsonStr = hostCls.genJsonStr(curReqMethod, regCls);
                    // The previous round's pings are released, and two new ones run alongside this
                    // request so their output can be logged if the round fails.
                    releasePing();
                    String apiHost = hostCls.hostUtil.getCurApiHost();//api 主机名
                    MLog.d(TAG, "apiHost = " + apiHost);
                    pingTask = hostCls.startPingHostTask(apiHost);
                    ping8888Task = hostCls.startPingHostTask(mCtx.getString(R.string.ping_check_host));
                    // Makes up to four attempts (`tmpReqNum` 0 to 3) against the same host,
                    // stopping at the first non-empty body. With cached data, every attempt
                    // replays the same string.
                    int tmpReqNum = 0;
                    HttpResult httpResult;
                    String valStr;
                    do {
                        if (useOldData) {
                            httpResult = new HttpResult();
                            // `Integer.MAX_VALUE` marks a replayed reply. Being above 602, an
                            // empty or error replay skips the host-switch retry below.
                            httpResult.setCode(Integer.MAX_VALUE);
                            // Only login and heartbeat have cached replies; any other method gets
                            // a null result here, which counts as empty.
                            switch (curReqMethod) {
                                case "1-1-2":
                                    httpResult.setResult(oldSerReqLoginData);
                                    break;
                                case "1-1-3":
                                    httpResult.setResult(oldSerReqHeartData);
                                    break;
                            }
                        } else {
                            httpResult = OKHttpUtils.getIns().getJsonUrlStrNew(apiHost, jsonStr);
                        }
                        valStr = httpResult.getResult();
                        if (!TextUtils.isEmpty(valStr)) break;
                    } while (tmpReqNum++ < 3);

                    int resultCode = httpResult.getCode();//code状态码
                    // The round summary of public IP, location, host, method, code, error and body
                    // is logged. The `1-1-9` path also writes it to `login_log_name.log` when
                    // login fails.
                    String dwStr = String.format(Locale.getDefault(), "ipaddr=%s %s\nhost=%s\nmethod=%s\ncode:%d\nerr:%s\nvalStr=%s", hostCls.usrInfo.getIpStr(), hostCls.usrInfo.getAddStr(), apiHost, curReqMethod, resultCode, httpResult.getErrMsg(), valStr);
                    MLog.dWithLog(TAG, dwStr);
                    long endSleepT;
                    // For empty or error replies, the ping output is logged first. While budget
                    // remains and the code is at most 602, the loop waits so that ping handling
                    // plus sleep total 7 seconds, then switches host. With 3 hosts, failures
                    // leaving 2, 1 and 0 retry, and a fourth leaving -1 falls through to parsing.
                    if (TextUtils.isEmpty(valStr) || Utils.jsonIsErr(valStr)) {
                        endSleepT = System.currentTimeMillis();
                        handlePing();
                        endSleepT = System.currentTimeMillis() - endSleepT;
                        MLog.d(TAG, "endSleepT = " + endSleepT);
                        --curContinueErrNum;
                        if (curContinueErrNum >= 0 && resultCode <= 602) {
                            endSleepT = Math.max(7000 - endSleepT, 0);
                            MLog.eWithLog(TAG, "server data empty, sleep " + endSleepT);
                            Thread.sleep(endSleepT);
                            hostCls.hostUtil.switchNextApiHost();
                            loginJustOK = false;
                            // In a do-while, `continue` jumps to the `isRunning` check, so a
                            // released task ends here instead of retrying.
                            continue;
                        } else {
                            MLog.eWithLog(TAG, "server data empty, timeout, needn't retry");
                        }
                    }
                    // Reached both by usable replies and by an exhausted budget; the full budget
                    // is restored either way.
                    curContinueErrNum = hostCls.hostUtil.getApiHostNum();
                    switch (curReqMethod) {
                        case "1-1-2":
                            hostCls.setLoginOK(loginParser.parse(valStr, curReqMethod));
                            hostCls.setLoginSerErr(loginParser.isLoginSerErr());
                            // Re-login requests are honoured only for live replies. When
                            // `isNeedPS` is set the loop waits 30 seconds on the same host;
                            // otherwise it moves to the next host.
                            if (loginParser.isNeedReLogin() && (!useOldData)) {
                                MLog.dWithLog(TAG, "switch host ,login again");
                                if (hostCls.usrInfo.isNeedPS()) {
                                    Thread.sleep(30000);//默认放为30秒查看一次ps
                                } else {
                                    hostCls.hostUtil.switchNextApiHost();
                                }
                                loginJustOK = false;
                                continue;//重新登陆
                            } else {
                                MLog.d(TAG, "BuildConfig.METHOD_LOGIN result " + hostCls.isLoginOK());
                                if (hostCls.isLoginOK()) {//登陆成功即开始执行心跳，不再执行登陆，直到token过期
                                    // A successful live login reply is saved, so the next start
                                    // can replay it.
                                    if (!TextUtils.isEmpty(valStr) && (!useOldData)) {
                                        Utils.saveFileContentForPath(oldLoginDataPath, valStr);
                                    }
                                    curReqMethod = "1-1-3";
                                    loginJustOK = true;
                                    // In no-data-API mode the host that answered is pinned and
                                    // saved, which enables the cache check near the start of `run`
                                    // on a later start.
                                    if (hostCls.hostUtil.getApiHostsNoDataApi()) {
                                        hostCls.hostUtil.setHostForCurApi(apiHost);
                                        hostCls.appAdapter.saveStr(mCtx.getString(R.string.cache_spec_api_hosts), apiHost);
                                    }
                                } else {
                                    loginJustOK = false;
                                }
                                // The `no_act_tips` message is built from user ID, SN, parser
                                // code, parser message joined with the HTTP code, MAC and
                                // hardware. A 100 loss value on the second ping first replaces the
                                // parser message with `net_bad`.
                                for (int i = 0; i < hostCls.actListenerNum; i++) {
                                    OnActListener listener = hostCls.actListeners.get(i);
                                    if (listener != null) {
                                        if (ping8888Task != null && ping8888Task.getLossPkgNum() == 100) {
                                            loginParser.setMsgStr(mCtx.getString(R.string.net_bad));
                                        }
                                        String msgStr = mCtx.getString(R.string.no_act_tips, hostCls.usrInfo.getUsrID(), hostCls.usrInfo.getUsrSN(), loginParser.getCode(), loginParser.getMsgStr() + "-" + resultCode, hostCls.usrInfo.getUsrMAC(), hostCls.dev.getHardware());
                                        listener.onAct(hostCls.isLoginOK(), msgStr);//传递账号登陆结果消息
                                        if (loginParser.isNoticeHaveUpdate()) {
                                            listener.onInfo(loginParser.getNoticeStr(), loginParser.getNoticeShowTimeout());//传递通知
                                        }
                                    }
                                }
                            }
                            break;
                        case "1-1-3":
                            // The heartbeat reply refreshes `loginOK`. On success the answering
                            // host is pinned, a live reply is cached, and listeners receive
                            // notices, images and `onToken`.
                            hostCls.setLoginOK(loginParser.parse(valStr, curReqMethod));//刷新登陆状态
                            hostCls.setLoginSerErr(loginParser.isLoginSerErr());
                            MLog.d(TAG, "BuildConfig.METHOD_HEART result " + hostCls.isLoginOK());
                            if (hostCls.isLoginOK()) {
                                if (hostCls.hostUtil.getApiHostsNoDataApi()) {
                                    hostCls.hostUtil.setHostForCurApi(apiHost);
                                    hostCls.appAdapter.saveStr(mCtx.getString(R.string.cache_spec_api_hosts), apiHost);
                                }
                                if (!TextUtils.isEmpty(valStr) && (!useOldData)) {
                                    Utils.saveFileContentForPath(oldHeartDataPath, valStr);
                                }
                                for (int i = 0; i < hostCls.actListenerNum; i++) {//图片与通知传递
                                    OnActListener listener = hostCls.actListeners.get(i);
                                    if (listener != null) {
                                        if (loginParser.isNoticeHaveUpdate()) {//有通知更新
                                            listener.onInfo(loginParser.getNoticeStr(), loginParser.getNoticeShowTimeout());
                                        }

                                        if (loginParser.isImgHaveUpdate()) {//有图片更新
                                            listener.onImg(hostCls.appAdapter.getSysImgUrls(mCtx));
                                        }
                                        listener.onToken();
                                    }
                                }
                            }

                            if (loginParser.isNeedReLogin() || (!hostCls.isLoginOK())) {//需要重新登陆或心跳失败时，切回登陆
                                curReqMethod = "1-1-2";
                                useOldData = false;
                                MLog.d(TAG, "stop heart, login again");
                                loginJustOK = false;
                                continue;
                            } else {
                                hostCls.hostUtil.syncApiAndDataHost(hostCls.hostUtil.getCurApiHost());//心跳成功的情况下，同步接口与数据域名
                                MLog.d(TAG, "next heart sleep " + loginParser.getNextHeartDelay());
                                // Waits for the delay the parser read from the reply. An interrupt
                                // from `stopInitTask` or `shutdownNow` during this sleep ends the
                                // task through the catch.
                                Thread.sleep(loginParser.getNextHeartDelay());
                                // From the first heartbeat on, every round talks to the server, so
                                // cached data is replayed at most once per start.
                                useOldData = false;
                                loginJustOK = false;
                            }
                            break;
                        case "1-1-9":
                            Parser119 parser119 = new Parser119(mCtx);
                            hostCls.setLoginOK(parser119.parse(valStr));
                            hostCls.setLoginSerErr(parser119.isLoginSerErr());
                            for (int i = 0; i < hostCls.actListenerNum; i++) {
                                OnActListener listener = hostCls.actListeners.get(i);
                                String msgStr = parser119.getMsgStr();
                                // When the parser gives no message and the body contains the
                                // `err_503` text, `"503"` is shown as the message.
                                if (TextUtils.isEmpty(msgStr) && valStr.contains(mCtx.getResources().getString(R.string.err_503))) {
                                    msgStr = "503";
                                }
                                listener.onAct(hostCls.isLoginOK(), mCtx.getString(R.string.no_act_tips, "", hostCls.usrInfo.getUsrMAC(), parser119.getCode(), msgStr, hostCls.usrInfo.getUsrMAC(), Dev.Ins().getHardware()));//传递账号登陆结果消息
                                // A failed result writes the round summary to `login_log_name.log`
                                // once for each listener.
                                if (!hostCls.isLoginOK()) {
                                    FileLog fileLog = new FileLog(mCtx, "login_log_name.log", 0);
                                    fileLog.writeLog(dwStr);
                                    fileLog.release();
                                }
                                if (parser119.needUpdateImgUrl()) {//有图片更新
                                    MLog.d(TAG, "img have update");
                                    parser119.setNeedUpdateImgUrl(false);
                                    listener.onImg(parser119.getImgUrls());
                                }
                                if (parser119.needUpdateNotice()) {//有通知更新
                                    MLog.d(TAG, "notice have update");
                                    parser119.setNeedUpdateNotice(false);
                                    listener.onInfo(parser119.getNoticeStr(), parser119.getNoticeTime());//传递通知
                                }
                            }
                            // `stopInitTask(true)` clears `loginOK`, so the failure block below
                            // also runs on this path.
                            hostCls.stopInitTask(true);//停止任务
                            break;
                    }

                    // A false `loginOK` ends the task. The log upload starts, listeners are told,
                    // both cache files are deleted so the next start asks the server, and
                    // `loginOK` is cleared.
                    if (!hostCls.isLoginOK()) {//开始反馈日志
                        hostCls.feedBackLog(mCtx);
                        String startStr = mCtx.getString(R.string.feedback_start_tips);
                        for (int i = 0; i < hostCls.actListenerNum; i++) {
                            OnActListener listener = hostCls.actListeners.get(i);
                            if (listener != null) listener.onFeedBackLogNotify(startStr);
                        }
                        Utils.deleteFilePath(oldLoginDataPath);
                        Utils.deleteFilePath(oldHeartDataPath);
                        hostCls.stopInitTask(true);
                        return;
                    }

                    // Each update app held by the login parser is passed to `downloadUpdate` on
                    // every successful round; packages already downloading are skipped there.
                    List<com.rendara.data.UpdateApp> updateApps = loginParser.getUpdateApps();//取新版本
                    int updateAppNum = updateApps == null ? 0 : updateApps.size();
                    for (int i = 0; i < updateAppNum; i++) {
                        UpdateApp updateApp = updateApps.get(i);
                        hostCls.downloadUpdate(mCtx, updateApp);//开始下载
                    }
                } while (isRunning);//手动停止心跳后，也就不再做相应处理了

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /*网络变化广播接收者*/
    public static class MReceiver extends BroadcastReceiver {
        /**
         * Cleared by `release`; `onReceive` ignores broadcasts once it is null.
         */
        public ActCls hostCls;

        public MReceiver(ActCls hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on connectivity changes with a usable network. It restarts the public IP
            // lookup and, unless the last login reported a server error, calls the non-forced
            // `startInitTask`, which keeps a running task.
            if (hostCls == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (Utils.isNetAvailable(context)) {
                    hostCls.startHandlePubIPTask(context);//开始获取公网ip地址
                    if (hostCls.isLoginSerErr()) {//登陆服务器出问题时不再重启初始化任务
                        return;
                    }
                    hostCls.startInitTask(context);
                }
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    /*检测当前activity所属状态，统一管理当前app是在前台还是后台，
     * 进而控制广播的注册与解注册。
     * */
    public static class MActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {
        /**
         * Held weakly, so this listener does not keep the last created activity alive.
         */
        public WeakReference<Activity> curActivityRef;
        /**
         * `foregroundCount` counts activities that are started and not yet stopped.
         */
        public AtomicInteger foregroundCount, bufferCount;
        /**
         * Holds activities seen in create or start and drops them on destroy; stop callbacks for
         * activities not in this list are ignored.
         */
        public CopyOnWriteArrayList<Activity> activities;
        public ActCls hostCls;
        /**
         * Set on this listener's first foreground entry, so the `app_inited` flag is removed once
         * per process.
         */
        public boolean appInited;

        public Activity getCurActivity() {
            return curActivityRef == null ? null : curActivityRef.get();
        }

        public MActivityLifeCycleListener(ActCls hostCls) {
            this.hostCls = hostCls;
            appInited = false;
            curActivityRef = null;
            foregroundCount = new AtomicInteger(0);
            bufferCount = new AtomicInteger(0);
            activities = new CopyOnWriteArrayList<>();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            MLog.d(TAG, "onActivityCreated " + activity);
            curActivityRef = new WeakReference<>(activity);
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            MLog.d(TAG, "onActivityStarted " + activity);
            // Activities created before these callbacks were registered are added here, so their
            // later stop is still counted.
            if (activities.indexOf(activity) < 0) activities.add(activity);
            // The step from 0 to 1 started activities marks entry to the foreground and registers
            // the connectivity receiver.
            if (foregroundCount.get() <= 0) {
                MLog.d(TAG, "onActivityStarted is foreground");
                if (!appInited) {//本进程第一次进入前台
                    if (hostCls.appAdapter != null) {
                        hostCls.appAdapter.remove(activity.getString(R.string.app_inited));//删除app开启标志
                    }
                    appInited = true;
                }
                if (hostCls != null) {//程序在前台注册广播
                    hostCls.regReceiver(activity.getApplicationContext());//动态注册广播
                }
            }
            foregroundCount.incrementAndGet();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            MLog.d(TAG, "onActivityStopped " + activity);
            if (activities.indexOf(activity) < 0) {
                MLog.d(TAG, "onActivityStopped activity err");
                return;
            }
            // Reaching 0 marks the background. The receiver is unregistered even during a
            // configuration change; only `onStop` is skipped then.
            if (foregroundCount.decrementAndGet() <= 0) {
                MLog.d(TAG, "onActivityStopped is background");
                try {
                    hostCls.unRegReceiver(activity.getApplicationContext());
                } catch (Exception ignored) {
                }//设为后台时释放广播
                // a restart (language pick) is no trip to the background: the session keeps on
                if (hostCls != null && !activity.isChangingConfigurations()) hostCls.onStop();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MLog.d(TAG, "onActivityPaused");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MLog.d(TAG, "onActivityResumed");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            MLog.d(TAG, "onActivitySaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            MLog.d(TAG, "onActivityDestroyed " + activity);
            // A destroyed activity leaves the list, so a later stop for it is ignored.
            if (activities.indexOf(activity) >= 0)
                activities.remove(activity);
        }

        /**
         * The counters are left as they are. With `hostCls` null, later callbacks skip receiver
         * registration and `onStop`.
         */
        public void release() {
            activities.clear();
            hostCls = null;
        }
    }

    /*更新网速及流量任务*/
    public static class UpdateSpeedTask implements Runnable {
        public ActCls hostCls;//事件强耦合工具框架对象
        /**
         * Set true when `run` starts and false by `release`; checked once per 1.5-second pass.
         */
        public boolean isRunning;

        public UpdateSpeedTask(ActCls hostCls) {
            this.hostCls = hostCls;
        }

        public void release() {
            hostCls = null;
            isRunning = false;
        }

        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            try {
                long oldRxBytes = 0;//计算实时网速
                long oldByteTime = 0;//计算实时网速
                long rxBytes, queueTime, diffTime, rxSDiff, speed;
                DecimalFormat df;
                isRunning = true;
                while (isRunning) {
                    rxBytes = TrafficStats.getTotalRxBytes();
                    queueTime = System.currentTimeMillis();
                    rxSDiff = rxBytes - oldRxBytes;
                    diffTime = queueTime - oldByteTime;
                    // When no new bytes arrived, `sb` keeps the previous text and listeners
                    // receive it again.
                    if (rxSDiff != 0) {//有数据波动
                        if (diffTime != 0) {
                            sb.setLength(0);
                            // Integer bytes per millisecond, times 1000, gives bytes per second,
                            // and dividing by 1024 gives KB/s. Example: 3,000,000 bytes over 1,500
                            // ms gives 2000 * 1000 / 1024 = 1953, shown as 1953 / 1024.0 =
                            // `1.91MB/S`. Fewer bytes than milliseconds yield 0.
                            speed = rxSDiff / diffTime * 1000 / 1024;
                            if (speed < 1000) {//小于1000kb用kb表示
                                sb.append(speed);
                                sb.append("KB/S");
                            } else {//否则用M表示
                                df = new DecimalFormat("#.##");
                                sb.append(df.format(speed / 1024.0));
                                sb.append("MB/S");
                            }
                        }
                    }
                    // `stopUpdateSpeed` interrupts the sleep below and releases this task, so the
                    // loop ends through the catch or the `isRunning` check.
                    for (int i = 0; i < hostCls.speedListenerNum; i++) {
                        OnSpeedListener listener = hostCls.speedListeners.get(i);
                        if (listener != null) listener.onSpeed(sb.toString());
                    }
                    Thread.sleep(1500);
                    // Baselines move forward after the sleep, so each interval spans about 1.5
                    // seconds plus the time spent notifying listeners.
                    oldRxBytes = rxBytes;
                    oldByteTime = queueTime;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /*反馈log任务*/
    public static class FeedBackLogTask implements Runnable {
        public Context context;//上下文
        public ActCls hostCls;

        public FeedBackLogTask(ActCls hostCls, Context ctx) {
            this.hostCls = hostCls;
            this.context = ctx;
        }

        public void release() {
            context = null;
            hostCls = null;
        }

        @Override
        public void run() {
            MLog.d(TAG, "FeedBackLogTask start");
            try {
                // Makes up to four uploads with no delay between them: one, then one more for each
                // of `tmp` 3, 2 and 1 passing the `> 0` test.
                int tmp = 3;
                boolean bl = false;
                do {
                    bl = ActCls.uploadLog(context);
                    if (bl) break;
                } while (tmp-- > 0);
                // The result text is the feedback title plus the ok or bad string, padded with
                // four newlines, and goes to every listener.
                String resultStr = String.format("%s %s\n\n\n\n", context.getString(R.string.feedback), context.getString(bl ? R.string.feedback_ok : R.string.feedback_bad));
                MLog.d(TAG, "FeedBackLogTask resultStr = " + resultStr);
                OnActListener actListener;
                for (int i = 0; i < hostCls.actListenerNum; i++) {
                    actListener = hostCls.actListeners.get(i);
                    if (actListener != null) actListener.onFeedBackLogNotify(resultStr);
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /*下载新版本任务*/
    public static class DownloadUpdateTask implements Runnable {
        public Context mCtx;//上下文
        public ActCls hostCls;
        public UpdateApp updateApp;
        /**
         * True from construction until `release`. `downloadUpdate` reads it to skip duplicates,
         * and `run`'s finally releases the task, so a finished task no longer blocks a new one.
         */
        public boolean downloadIng;//是否正在下载

        public DownloadUpdateTask(UpdateApp updateApp, Context mCtx, ActCls hostCls) {
            this.updateApp = updateApp;
            this.mCtx = mCtx;
            this.hostCls = hostCls;
            downloadIng = true;
        }

        public boolean isDownloadIng() {
            return downloadIng;
        }

        public void release() {
            downloadIng = false;
            mCtx = null;
            updateApp = null;
            hostCls = null;
        }

        @Override
        public void run() {
            InputStream inputStream = null;
            ResponseBody responseBody = null;
            FileOutputStream fos = null;
            try {
                MLog.d(TAG, String.format("DownloadUpdateTask %s", updateApp));
                String downloadUrl = updateApp.getUrl();
                if (TextUtils.isEmpty(downloadUrl)) {
                    MLog.e(TAG, "downloadUrl null");
                    return;
                } else if (!downloadUrl.startsWith("http")) {
                    // Relative URLs are joined to the current data host, adding a slash only when
                    // one is missing: `files/a.apk` and `/files/a.apk` both become host +
                    // `/files/a.apk`.
                    downloadUrl = String.format(downloadUrl.startsWith("/") ? "%s%s" : "%s/%s", HostUtil.Ins().getCurDataHost(), downloadUrl);
                }
                MLog.d(TAG, String.format("DownloadUpdateTask url %s", downloadUrl));
                // The name keeps the leading slash found by `lastIndexOf` and drops all
                // whitespace; for example `.../app v2.apk` gives `/appv2.apk`.
                String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/")).replaceAll("\\s", "");
                String storePath = Utils.getRootPath(mCtx) + File.separator + fileName;//存放路径
                File outFile = new File(storePath);
                // Makes up to four passes. Each pass first checks an existing file: if its version
                // code is at least `updateApp`'s version, listeners get `onUpdate` and the task
                // returns; otherwise the file is deleted and downloaded again. A completed
                // download is reported by the next pass's check.
                int retryNum = 0;
                do {
                    try {
                        if (outFile.exists()) {//已有文件且版本足够时直接通知更新
                            MLog.d(TAG, "DownloadUpdateTask verify " + outFile.getAbsolutePath());
                            PackageInfo packageInfo = Utils.getDiskApkPackageInfo(mCtx, storePath);
                            int diskVersion = packageInfo == null ? 0 : packageInfo.versionCode;
                            MLog.d(TAG, "DownloadUpdateTask verify diskVersion=" + diskVersion + " updateAppVer=" + updateApp.getVersion());
                            if (packageInfo != null && diskVersion >= updateApp.getVersion()) {
                                for (int i = 0; i < hostCls.actListenerNum; i++) {
                                    OnActListener listener = hostCls.actListeners.get(i);
                                    if (listener != null) listener.onUpdate(outFile, updateApp.getTips());
                                }
                                return;
                            }
                            outFile.delete();
                        }
                        // A 512,000-byte buffer; the body is streamed straight to the file without
                        // holding it in memory.
                        byte[] buf = new byte[512000];
                        int reqNum = 0;
                        // Makes up to four requests until a body comes back. If it is still null,
                        // `byteStream` throws into the catch below and the pass ends.
                        do {
                            responseBody = OKHttpUtils.getIns().pUrl(downloadUrl).body();
                        }
                        while (responseBody == null && reqNum++ < 3);
                        inputStream = responseBody.byteStream();
                        fos = new FileOutputStream(outFile);
                        int len = 0;
                        while ((len = inputStream.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MLog.e(TAG, "DownloadUpdateTask download err:" + e.getMessage());
                    } finally {
                        // Closes all three resources after every pass, whether or not it
                        // succeeded; null ones are skipped through the ignored exceptions.
                        try {
                            fos.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            responseBody.close();
                        } catch (Exception ignored) {
                        }
                    }
                    MLog.d(TAG, "DownloadUpdateTask download over");
                } while (retryNum++ < 3);
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /*支付任务*/
    public static class PayTask implements Runnable {
        public Context mCtx;//上下文
        public ActCls hostCls;
        public String cardId, cardPs;

        public PayTask(ActCls hostCls, Context mCtx, String cardID, String cardPs) {
            this.mCtx = mCtx;
            this.cardId = cardID;
            this.cardPs = cardPs;
            this.hostCls = hostCls;
        }

        public void release() {
            mCtx = null;
            hostCls = null;
            cardPs = null;
            cardId = null;
        }

        @Override
        public void run() {
            try {
                // Builds a `1-1-6` request from the stored user data plus the card number and
                // password, signed the same way as the other requests.
                REGCls regCls = new REGCls();
                Params params = new Params();
                params.setClient_id(hostCls.usrInfo.getUsrID());
                params.setPassword(hostCls.usrInfo.getUsrPS());
                params.setSn(hostCls.usrInfo.getUsrSN());
                params.setToken(hostCls.usrInfo.getUsrTOKEN());
                params.setCard_sn(cardId);
                params.setCard_pwd(cardPs);
                params.setDevice_id(hostCls.usrInfo.getUsrMAC());
                params.setHardware(Dev.Ins().getHardware());
                params.setVersion(Dev.Ins().getVerCode());

                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(hostCls.dev.getAppID());
                system.setVersion("V1");
                regCls.setMethod("1-1-6");
                regCls.setSystem(system);
                regCls.setParams(params);

                String[] ss = CYUtil.genS("1-1-6");
                regCls.getSystem().setTime(ss[1]);
                regCls.getSystem().setSign(ss[0]);

                String jsonStr = hostCls.genJsonStr("1-1-6", regCls);
                String apiHost = hostCls.hostUtil.getCurApiHost();//api 主机名
                String valStr;
                int tmpInt = 0;
                // Makes up to four attempts against one host, stopping at the first non-empty
                // reply.
                do {
                    valStr = OKHttpUtils.getIns().getJsonUrlStr(apiHost, jsonStr);
                    if (!TextUtils.isEmpty(valStr)) {
                        break;
                    }
                } while (tmpInt++ < 3);
                MLog.d(TAG, String.format("PayTask valStr -> %s", valStr));
                PayParser payParser = new PayParser();
                payParser.parse(valStr);
                // Success requires a non-empty parser message equal to one fixed string. Any other
                // outcome is reported as failure, with the host, request JSON and raw reply as the
                // status text.
                boolean payOK = true;
                String statusText = mCtx.getString(R.string.pay_success);
                if (!TextUtils.isEmpty(payParser.getMsg())) {
                    if (!payParser.getMsg().equals("\u6210\u529f")) {
                        payOK = false;
                        statusText = String.format("%s\n%s\n%s", apiHost, jsonStr, valStr);
                    }
                } else {
                    payOK = false;
                    statusText = String.format("%s\n%s\n%s", apiHost, jsonStr, valStr);
                }
                OnActListener actListener;
                // Listeners receive the outcome together with the recharge days the parser
                // extracted.
                for (int i = 0; i < hostCls.actListenerNum; i++) {
                    actListener = hostCls.actListeners.get(i);
                    if (actListener != null) actListener.onPay(payOK, statusText, payParser.getRechargeDays());
                }
                payParser.release();
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /*ping主机操作*/
    public static class PingHostTask implements Runnable {
        public PingHelper pingHelper;
        public ActCls hostCls;

        public PingHostTask(ActCls hostCls, PingHelper pingHelper) {
            this.hostCls = hostCls;
            this.pingHelper = pingHelper;
        }

        public void release() {
            pingHelper = null;
            hostCls = null;
        }

        @Override
        public void run() {
            String host = "";
            Process process = null;
            BufferedReader reader = null;
            try {
                host = pingHelper.getHost();
                int start = 0;
                if (host.startsWith("http://")) start = 7;
                else if (host.startsWith("https://")) start = 8;
                char[] chars = host.toCharArray();
                int len = chars.length;
                StringBuilder sb = new StringBuilder();
                char c;
                for (int i = start; i < len && (c = chars[i]) != ':' && c != '/'; i++) {
                    sb.append(c);
                }
                host = sb.toString().trim();
                MLog.d(TAG, "PingHostTask " + host);
                if (TextUtils.isEmpty(host)) {
                    host = "ping null";
                    return;
                }
                // `Runtime.exec` splits this string on whitespace, so the surrounding newlines do
                // not become arguments. `waitFor` blocks until ping exits, and only then is its
                // output read.
                String pingCMD = String.format("\nping -c 4 %s\n", host);
                process = Runtime.getRuntime().exec(pingCMD);
                process.waitFor();
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                sb.setLength(0);
                sb.append("\n");
                sb.append(pingCMD);
                List<String> results = new ArrayList<>();
                String rl;
                while ((rl = reader.readLine()) != null) {
                    MLog.d(TAG, "PingHostTask result: " + rl);
                    sb.append("\t");
                    sb.append(rl);
                    sb.append("\n");
                    results.add(rl);
                }
                // The transcript, which starts with the command line, becomes the result published
                // to the helper.
                if (TextUtils.isEmpty(sb.toString())) {
                    host = "ping null";
                } else {
                    host = sb.toString();
                }
                sb.setLength(0);
                int size = results.size();
                String perResult;
                String[] perResults;
                // Scans lines from the end for the packet-loss summary and keeps the digits before
                // `%`. For example, `4 packets transmitted, 3 received, 25% packet loss, time
                // 3004ms` gives 25.
                for (int i = size - 1; i >= 0; i--) {
                    perResult = results.get(i);
                    if (!TextUtils.isEmpty(perResult)) {
                        if (perResult.contains("packet loss")) {
                            perResults = perResult.split(",");
                            for (String str : perResults) {
                                if (str.contains("packet loss")) {
                                    for (char ch : str.toCharArray()) {
                                        if (ch == '%') break;
                                        else if (ch >= '0' && ch <= '9') {
                                            sb.append(ch);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Stays 100 when no summary line was found or the digits do not parse; `InitTask`
                // reports that value on its second helper as a bad network.
                int lossNum = 100;
                if (sb.length() > 0) try {
                    lossNum = Integer.parseInt(sb.toString());
                } catch (Exception ignored) {
                }
                pingHelper.setLossPkgNum(lossNum);
                MLog.d(TAG, "lossPkgNum = " + lossNum);
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    process.destroy();
                } catch (Exception ignored) {
                }
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
                // The finally block publishes a result and clears the running flag on every path.
                // The result is the transcript, `ping null` for an empty host, or the last value
                // of `host` if an exception came first.
                try {
                    if (pingHelper != null) {
                        pingHelper.setQueue(host);
                    }
                } catch (Exception ignored) {
                }
                try {
                    pingHelper.setRunning(false);
                } catch (Exception ignored) {
                }
                release();
            }
        }
    }

    /*开始新线程处理公网ip地址*/
    public static class HandlePubIPTask implements Runnable {
        public ActCls hostCls;
        public Context context;

        public HandlePubIPTask(ActCls hostCls, Context context) {
            this.hostCls = hostCls;
            this.context = context;
        }

        public void release() {
            this.hostCls = null;
            this.context = null;
        }

        @Override
        public void run() {
            try {
                // Index 1 is stored as the IP and index 0 as the address. Each is persisted only
                // when `UsrInfo` reports it valid, and every listener is then told the lookup
                // finished.
                String[] pubIPInfo = Utils.getPubIPInfo();
                UsrInfo usrInfo = UsrInfo.Ins();
                usrInfo.setIpStr(pubIPInfo[1]);
                usrInfo.setAddStr(pubIPInfo[0]);

                AppAdapter appAdapter = AppAdapter.getInstance();
                if (usrInfo.ipIsOK()) appAdapter.saveStr(context.getString(R.string.uip), usrInfo.getIpStr());
                if (usrInfo.addrIsOK()) appAdapter.saveStr(context.getString(R.string.uaddr), usrInfo.getAddStr());
                //通知公网ip获取完成
                for (int i = 0; i < hostCls.actListenerNum; i++) {
                    OnActListener listener = hostCls.actListeners.get(i);
                    listener.onPubIpAddOver();
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }
}
