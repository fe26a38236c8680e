/*
 * Builds the home screen of a TV app: clickable tiles open live, on-demand, playback and user-info
 * screens, and an ad banner, a clock and two scrolling text bars fill the rest. Activation and
 * login run through ExActer, whose callbacks in MOnActListener pack their results into messages
 * for MHandler, so every dialog and view change happens on the main thread in handleMessage. Each
 * static nested helper reaches the activity through a hostCls field that release() clears, and
 * every callback returns early once it is null. onStart registers the activation listener and
 * NetReceiver, execExStop removes them, and execExDestroy frees the shared resources and ends the
 * process unless the activity is being rebuilt.
 */
package com.renbevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.coorchice.library.SuperTextView;
import com.selvarel.ExActer;
import com.garnonix.db.GarnoNix;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.stx.xhb.androidx.XBanner;
import com.renbevia.crlive.CRLiveAct;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;
import com.utils.BannerInfoType;
import com.utils.ResBannerInfo;
import com.utils.ScaleAnimUtils;
import com.views.MGlideModule;
import com.views.MarqueeView;
import com.views.dialogs.CardDialog;
import com.views.dialogs.ChangePsDialog;
import com.views.dialogs.DownloadDialog;
import com.views.dialogs.LangWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MainActivity extends BaseActivity{
    public static final String TAG = "WinTV31/Main";

    static{
        // Runs once when the class is first loaded, before any instance exists, so the native
        // init() called in onCreate can be resolved.
        System.loadLibrary("cherry");
    }
    /* libcherry 中实现的本地方法 */
    private native void init();
    private native void releaseApp();


    /* UI分层：直播，点播2，回放，用户信息 */
    public SuperTextView       timeDateV;//时间栏
    public FrameLayout         mainScrollRootV;
    public MarqueeView         scrollV;
    public FrameLayout         liveRootV;
    public TextView            mainUsrInfoV;
    public FrameLayout         vodRootV;
    public FrameLayout         playbackRootV;
    public FrameLayout         userInfoV;
    public FrameLayout         crliveRootV,crvodRootV;
    public MarqueeView                noticeV;
    public Dialog             actDialog;//激活对话框
    /* 每次弹出新的dialog前，都要检查是否已经存在dialog */
    public ProgressDialog      loginDialog;//登录
    public AlertDialog     crdialog;
    public Button langV;
    public View    ReView;

    public SimpleDateFormat dateFormat;
    /**
     * Passed, together with confStr and comIdStr, straight into exActer.init in onCreate; nothing
     * else in this class reads these three strings.
     */
    public String keyStr = "forcetv";
    public String confStr = "conf";
    public String comIdStr = "9999";
    /* 激活服务器验证 */
    public ExActer exActer;
    public MOnActListener mOnActListener;
    public boolean               actIsTaskRoot;//在这个栈中是否是根

    public MHandler mHandler;
    public XBanner xBanner;
    /* 定时更新及状态栏时间更新 */
    public NetReceiver netReceiver;
    public ScaleAnimUtils scaleAnimUtils;
    public MOnFocusChangeListener mOnFocusChangeListener;
    public MOnClickListener mOnClickListener;

    public AtomicBoolean isRestarted;//在程序运行过程中Activity是否重建过
    public MXBannerAdapter mxBannerAdapter;
    public AlertDialog payDialog;
////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void execExDestroy() {
        // Only the task-root instance owns the shared resources; a second instance that was not
        // the root returns after the base teardown and leaves them alone.
        super.execExDestroy();
        if(!actIsTaskRoot){
            return;
        }
        if(!isActRestarted()) {//Activity被意外销毁的，则无需释放ExActer
            if (exActer != null) {
                exActer.release(this);
                exActer = null;
            }
        }
        // The listener, banner adapter and receiver drop their activity reference here, so any
        // callback that arrives later returns at its hostCls null check.
        if(mOnActListener != null){
            mOnActListener.release();
            mOnActListener = null;
        }
        if(mxBannerAdapter != null){
            mxBannerAdapter.release();
            mxBannerAdapter = null;
        }

        if(netReceiver != null){
            netReceiver.release();
            netReceiver = null;
        }

        // When the activity is not being rebuilt, global image, database and player resources are
        // freed and System.exit(0) ends the whole process, so nothing is left running after the
        // home screen goes away.
        if(!isActRestarted()) {
            GarnoNix.Ins().release();
            MGlideModule.release();
            IjkMediaPlayer.native_profileEnd();
            System.exit(0);
        }
    }

    @Override
    public void execExStop() {
        // Mirrors onStart: the activation listener is removed, banner autoplay stops and the
        // receiver is unregistered; onStart adds all three again when the screen returns.
        super.execExStop();
        if(!actIsTaskRoot){
            return;
        }
        if(exActer != null){
            exActer.delActListener(mOnActListener);
        }
        if(xBanner != null){
            xBanner.stopAutoPlay();
        }
        unregReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen opened from here uses request code 0, so returning from any of them while
        // login is still not OK shows the activation dialog again with the INFO_KEY text the child
        // put in the result.
        if(requestCode == 0){
            if(!ExActer.Ins().isLoginOK()) {
                if (data != null) {
                    String infoMsg = data.getStringExtra("INFO_KEY");
                    showActDialog(infoMsg);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs this activity's stop and destroy steps first, then the default back handling
        // finishes the activity.
        execStop();
        execDestroy();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved here because execExStop and execExDestroy check it later to decide whether this
        // instance owns the shared resources.
        actIsTaskRoot = isTaskRoot();
        if(!actIsTaskRoot){//不是任务栈根
            Intent intent = getIntent();
            if(intent != null){
                String action = intent.getAction();
                // A launcher start that lands on top of an existing task would create a second
                // home screen; it closes at once and the existing one stays in front.
                if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                        Intent.ACTION_MAIN.equals(action)){
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.activity_main);
        // A fresh start has no saved state and reads false; a rebuilt instance reads back the flag
        // stored in onSaveInstanceState under the same resource key.
        isRestarted = new AtomicBoolean(
                savedInstanceState == null ? false :
                        savedInstanceState.getBoolean(getString(R.string.act_restart))
                );

        // Native init, the Glide memory clear and the player libraries belong to the process
        // rather than to one activity, so a rebuilt instance skips them.
        if(!isRestarted.get()) {//初始化主进程相关数据
            init();
            Glide.get(AppMain.ctx()).clearMemory();
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        String tag = String.format("dev %dx%d-%f"
                , dm.widthPixels
                , dm.heightPixels
                , dm.density
        );

        // The pattern puts the date on the first line and the time followed by the full weekday
        // name on the second, matching the two-line clock view.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd\nHH:mm     EEEE");
        mHandler = new MHandler(this);
        // Queues handler code 8 with arg1 set to 1, which opens the login progress dialog; case 3
        // later sends arg1 0 to close it.
        Utils.sendMsgArg1(mHandler, 1, 8);//显示登录提示
        /* 激活服务器验证 */
        scaleAnimUtils = new ScaleAnimUtils();
        exActer = ExActer.Ins();
        // Manual mode is set before init; handler code 53 switches it off before retrying the
        // login after the network comes back.
        exActer.setManually(true);
        exActer.init(AppMain.ctx(), getString(R.string.api_inner_host), comIdStr, keyStr, confStr, "com.android.ok.tv.fileprovider", "OKTV",true, 16166161);

        // The listener is kept in a field so that execExStop can remove it and onStart can add the
        // same object back.
        exActer.addActListener(mOnActListener = new MOnActListener(this));//激活活动接口
        timeDateV = (SuperTextView)findViewById(R.id.main_net_time_v);
        mainScrollRootV = (FrameLayout)findViewById(R.id.main_scroll_root_v);
        scrollV = (MarqueeView) findViewById(R.id.main_scroll_text_v);

        liveRootV = (FrameLayout)findViewById(R.id.main_live_root_v);
        mainUsrInfoV = (TextView)findViewById(R.id.main_usr_info_v);
        vodRootV = (FrameLayout)findViewById(R.id.main_vod_root_v);
        playbackRootV = (FrameLayout)findViewById(R.id.main_playback_root_v);
        crliveRootV = (FrameLayout)findViewById(R.id.main_crlive_root_v);
        crvodRootV = (FrameLayout)findViewById(R.id.main_crvod_root_v);
        noticeV = (MarqueeView) findViewById(R.id.notice_v);
        langV = (Button)findViewById(R.id.home_lang_btn_v);
        userInfoV = (FrameLayout)findViewById(R.id.main_userInfo_root_v);

        xBanner = (XBanner) findViewById(R.id.home_ad_root_v);
        // The adapter must be attached before any banner data is set, since it is what turns each
        // ResBannerInfo into an image.
        xBanner.loadImage(mxBannerAdapter = new MXBannerAdapter(this));
        // Shows the built-in ad until the activation callback delivers remote images through
        // onImg.
        loadDefAds();

        /* 清除用户信息栏外层各父View的背景 */
        View tV = (View)mainUsrInfoV.getParent();
        while((tV = (View) tV.getParent()) != null){
            tV.setBackgroundResource(0);
        }
        /* 滚动条 */
        scrollV.setTextColor(Color.WHITE);
        scrollV.setTextSize(getResources()
                .getDimension(R.dimen.main_scroll_text_size));
        scrollV.setTextSpeed(0.8f);

        mOnFocusChangeListener = new MOnFocusChangeListener(this);

        mOnClickListener = new MOnClickListener(this);
        liveRootV.setOnClickListener(mOnClickListener);
        vodRootV.setOnClickListener(mOnClickListener);
        langV.setOnClickListener(mOnClickListener);
        playbackRootV.setOnClickListener(mOnClickListener);

        // The two age-gated tiles use the shared scale helper and come to the front when focused;
        // the other four tiles get HomeFocusListener instead in OnFocusChangeListener().
        crliveRootV.setOnFocusChangeListener(mOnFocusChangeListener);
        crliveRootV.setOnClickListener(mOnClickListener);

        crvodRootV.setOnClickListener(mOnClickListener);
        crvodRootV.setOnFocusChangeListener(mOnFocusChangeListener);


        noticeV.setOnClickListener(mOnClickListener);
        userInfoV.setOnClickListener(mOnClickListener);
        OnFocusChangeListener();
        // The image module is set up once per process with the activation object; a rebuilt
        // activity reuses the existing setup.
        if(!isRestarted.get()) {
            MGlideModule.init(this, exActer);
        }

        // Called last because it is given mHandler, and the handler's cases touch the views and
        // listeners set up above.
        exActer.initApp(this, mHandler);
    }
    /**
     * Gives each of the four main tiles its own HomeFocusListener, which scales the tile up by 10%
     * on focus and back down on loss.
     */
    public void OnFocusChangeListener() {
        liveRootV.setOnFocusChangeListener(new HomeFocusListener());

        vodRootV.setOnFocusChangeListener(new HomeFocusListener());

        playbackRootV.setOnFocusChangeListener(new HomeFocusListener());

        userInfoV.setOnFocusChangeListener(new HomeFocusListener());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the result of isActRestarted() so that a rebuilt instance reads it back in
        // onCreate and skips the one-time process setup.
        outState.putBoolean(getString(R.string.act_restart), isActRestarted());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning to the home screen resets the image module's age-gated mode flag, which the
        // age-gated screens opened from here may have set.
        MGlideModule.setIsCR(false);
        if(exActer != null) {
            exActer.addActListener(mOnActListener);
        }
        // Refreshes the clock straight away, since the receiver registered next only updates it on
        // the next minute tick or time change.
        refreshDateTime();
        regReceiver();

        if(exActer != null) {
            // Gets the handler so that the notice text can come back as handler code 39, which
            // fills the notice bar.
            exActer.ShowNotice(this, mHandler);
        }
        if(xBanner != null){
            xBanner.startAutoPlay();
        }
    }

    /**
     * Opened by the third quick click on the notice bar; any dialog already open is dismissed
     * first so that only one exists.
     */
    private void showCRdialog() {
        if (crdialog != null) {
            crdialog.dismiss();
            crdialog = null;
        }
        crdialog = new AlertDialog.Builder(MainActivity.this).create();
        crdialog.setMessage("18+");
        crdialog.setCanceledOnTouchOutside(false);
        crdialog.show();
        MainActivity.keyBuffer.setLength(0);
        // 使用自定义布局作为对话框内容
        Window window = crdialog.getWindow();
        window.setContentView(R.layout.cr_dialog_layout);
        ImageView MCRLive = crdialog.findViewById(R.id.main_cr_live);
        ImageView MCRVod = crdialog.findViewById(R.id.main_cr_vod);
        // Both buttons open their screen with request code 0, so onActivityResult applies the same
        // login check on return, and they close the dialog and clear the shared key buffer.
        MCRLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, CRLiveAct.class);
                MainActivity.this.startActivityForResult(i, 0);
                crdialog.dismiss();
                MainActivity.keyBuffer.setLength(0);
            }
        });
        MCRVod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, com.models.crvod.newvod.MainActivity.class);
                MainActivity.this.startActivityForResult(i, 0);
                crdialog.dismiss();
                MainActivity.keyBuffer.setLength(0);
            }
        });
    }

    /**
     * A single local drawable entry; the adapter handles it in its RES branch.
     */
    private void loadDefAds(){
        List<ResBannerInfo> data = new ArrayList<>(1);
        ResBannerInfo e = new ResBannerInfo();
        e.setImgResId(R.drawable.home_def_ad);
        e.setType(BannerInfoType.RES);
        data.add(e);
        xBanner.setBannerData(data);
    }

    private void regReceiver(){
        // The receiver object is created once and kept, because unregReceiver unregisters it
        // without clearing the field; each onStart registers the same instance again.
        if(netReceiver == null) {
            netReceiver = new NetReceiver(this);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // ACTION_TIME_TICK fires once a minute and is only delivered to receivers registered in
        // code, which is why the receiver is registered here rather than declared in the manifest.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(netReceiver, intentFilter);
    }

    private void unregReceiver(){
        if(netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
    }

    private void refreshDateTime(){
        timeDateV.setText(dateFormat.format(new Date()));
    }

    /**
     * The dialog cannot be cancelled, so the user has to choose a button: the positive one opens
     * the card payment dialog (code 1) when payment is needed, otherwise the credential change
     * dialog (code 36); the negative one leaves the app through onBackPressed.
     */
    private void showActDialog(final String msg){
        hideActDialog();
        actDialog = new AlertDialog.Builder(MainActivity.this
                , android.R.style.Theme_Dialog)
                .setCancelable(false)
                .setTitle(AppMain.res()
                        .getString(R.string.tips))
                .setMessage(msg)
                .setPositiveButton(UsrInfo.Ins().isNeedPay() ?
                                AppMain.res().getString(R.string.pay_kind) :
                                AppMain.res().getString(R.string.change_usr)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int ret;

                                ret = UsrInfo.Ins().isNeedPay() ? 1 : 36;

                                Utils.sendMsg(mHandler, ret);
                            }
                        })
                .setNegativeButton(AppMain.res().getString(R.string.exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        })
                .create();
        actDialog.show();
        // Clears the field on any dismissal, so hideActDialog and the next showActDialog never
        // dismiss a dialog that is already gone.
        actDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.this.actDialog = null;
            }
        });
    }

    private void hideActDialog(){
        if(actDialog != null){
            actDialog.dismiss();
            actDialog = null;
        }
    }

    /**
     * Choosing to enter again sends code 1, which opens a new card payment dialog; choosing exit
     * only closes this dialog.
     */
    private void showPayErrDialog(){
        hidePayErrDialog();

        payDialog = new AlertDialog.Builder(MainActivity.this)
                .setMessage(AppMain.res().getString(R.string.card_pay_err))
                .setNegativeButton(AppMain.res().getString(R.string.again_input), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Utils.sendMsg(mHandler, 1);
                    }
                })
                .setPositiveButton(AppMain.res().getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        payDialog.show();
    }

    private void hidePayErrDialog(){
        if(payDialog != null){
            payDialog.dismiss();
            payDialog = null;
        }
    }

    private void showLogingTips(){
        hideLogingTips();
        // The title is empty, so the dialog shows only the logging-in text; since it cannot be
        // cancelled it stays up until handler code 8 arrives with arg1 0.
        loginDialog = ProgressDialog.show(MainActivity.this
                , ""
                , AppMain.res().getString(R.string.logining));
        loginDialog.setCancelable(false);
    }

    private void hideLogingTips(){
        if(loginDialog != null){
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
    public static class NetReceiver extends BroadcastReceiver{
        public MainActivity hostCls;

        public NetReceiver(MainActivity hostCls) {
            this.hostCls = hostCls;
        }

        public void release(){
            hostCls = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(hostCls == null){
                return;
            }
            String action = intent.getAction();

            // Both network indicators are switched off first, then at most one is switched back
            // on: state for Wi-Fi, state2 for any other connection type; with no network both stay
            // off.
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo networkInfo = Utils.isNetAvailableWithInfo(context);
                hostCls.timeDateV.setShowState(false);
                hostCls.timeDateV.setShowState2(false);
                if(networkInfo != null){
                    if(networkInfo.getType() != ConnectivityManager.TYPE_WIFI){
                        hostCls.timeDateV.setShowState2(true);
                    }else{
                        hostCls.timeDateV.setShowState(true);
                    }
                }
            }else if(action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)){
                hostCls.refreshDateTime();
            }
        }
    }

    public static class MXBannerAdapter implements XBanner.XBannerAdapter {
        public MainActivity hostCls;

        public MXBannerAdapter(MainActivity hostCls) {
            this.hostCls = hostCls;
        }

        public void release() {
            hostCls = null;
        }


        @Override
        public void loadBanner(XBanner banner, Object model, View view, int position) {
            // A null activity, a model that is not ResBannerInfo or a view that is not an
            // ImageView leaves the page as it is.
            if (hostCls == null || model == null ||
                    !(model instanceof ResBannerInfo) ||
                    !(view instanceof ImageView)) {
                return;
            }

            ResBannerInfo info = (ResBannerInfo) model;
            ImageView imageView = (ImageView) view;

            if (BannerInfoType.RES == info.getType()) {
                int resId = info.getImgResId();
                // A resource id of 0 or below counts as unset, and the ImageView keeps whatever it
                // already showed.
                if(resId > 0){
                    imageView.setImageResource(resId);
                }
            }else if (BannerInfoType.URL == info.getType()) {//云端URL，一般是相对初始化地址的URL，需要拼接下
                String url = info.getXBannerUrl();


                if (!TextUtils.isEmpty(url)) {
                    // Only a URL that does not begin with "http" (which also matches "https") gets
                    // the current data host in front; for example a relative "/ad/1.jpg" becomes
                    // that host followed by "/ad/1.jpg", and an absolute URL is loaded unchanged.
                    if(!url.startsWith("http")) {
                        url = HostUtil.Ins().getCurDataHost() + url;
                    }

                    Glide.with(view.getContext())
                            .load(url)
                            .into(imageView);
                }
            }//END:else if (BannerInfoType.URL == info.getType())
        }
    }

    /* 静态Handler，通过hostCls访问宿主Activity，release()解除引用 */
    public static class MHandler extends Handler {
        public MainActivity hostCls;

        public MHandler(MainActivity hostCls) {
            this.hostCls = hostCls;
        }

        public void release(){
            hostCls = null;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after release() find hostCls null and are dropped.
            if(hostCls == null){
                return;
            }

            switch(msg.what){
                // Code 1 opens the card payment dialog near the top of the screen, offset down by
                // the CardDialog_yOffset dimension.
                case 1: {
                    CardDialog dialog =
                            new CardDialog(hostCls, R.style.DialogMenu );//两个参数，一是context，二是style
                    //Window是dialog的辅助类
                    Window window = dialog.getWindow();
                    //window.getAttributes()获取到LayoutParams，以设置窗口显示的位置
                    WindowManager.LayoutParams params = window.getAttributes();
                    //设置窗口停靠的位置，在Gravity.xxx方法中设置,默认居中（Gravity.CENTER）
                    window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    params.y = (int) AppMain.res().getDimension(R.dimen.CardDialog_yOffset);
                    window.setAttributes(params);

                    dialog.setCancelable(false);
                    //设置监听接口
                    dialog.setOnResultListener(new CardDialog.OnResultListener() {
                        @Override
                        public void onResult(String usrID, String usrPS, boolean isPay) {
                            if(isPay){
                                AppMain.showToast(AppMain.res().getString(R.string.paying));
                            }

                            // With both ID and password filled in, the payment always goes ahead;
                            // if either is empty it only goes ahead while login is not OK, so a
                            // logged-in user who leaves a field blank gets no call.
                            if(!TextUtils.isEmpty(usrID) &&
                                    !TextUtils.isEmpty(usrPS)

                                ){
                                hostCls.exActer.pay(hostCls, usrID, usrPS);
                            }else{
                                if(!ExActer.Ins().isLoginOK()) {
                                    hostCls.exActer.pay(hostCls, usrID, usrPS);
                                }
                            }
                        }
                    });
                    dialog.show();//显示
                }
                break;

                case 2: {
                    // Code 2 carries the payment result that onPay packed: on success the success
                    // text goes out as code 5, which shows it as a toast, and the payment is
                    // recorded; on failure an error dialog adds the server message.
                    Bundle data = msg.getData();
                    boolean isPayOK = data.getBoolean("pay_val", false);
                    String payMsg = data.getString("pay_msg");

                    if(isPayOK){
                        String rechargeDays = data.getString("rechargeDays");
                        hostCls.hidePayErrDialog();
                        Utils.sendMsg(this
                                , AppMain.res().getString(R.string.num_and_ps_right)
                                , 5);

                        /* 存储缴费时间 */
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());
                        String rankTime = formatter.format(curDate);

                        // Stored under a key that is the payment time to the second, with the
                        // recharge days as the value; two payments in the same second share one
                        // key and the later value replaces the earlier.
                        SPUtils.getInstance("PAY_RANK").put(rankTime, rechargeDays);
                        /* 存储缴费时间 */
                        if(!ExActer.Ins().isLoginOK()) {
                            hostCls.exActer.startInitTask(hostCls, false);
                        }
                        break;
                    }

                    new AlertDialog.Builder(hostCls)
                            .setMessage(
                                    String.format("%s\n%s",
                                            AppMain.res().getString(R.string.card_pay_err),
                                            payMsg)
                            )
                            .setCancelable(false)
                            .setNegativeButton(AppMain.res().getString(R.string.again_input), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Entering again sends code 1 through this same handler, which
                                    // opens a fresh card payment dialog.
                                    Utils.sendMsg(MHandler.this, 1);
                                }
                            })
                            .setPositiveButton(AppMain.res().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if(!ExActer.Ins().isLoginOK()) {
                                        hostCls.exActer.startInitTask(hostCls, false);
                                    }
                                }
                            })
                            .create()
                            .show();
                }//END:case 2: {
                break;

                // Code 3 follows each activation result: it fills in the underlined user line when
                // an ID is known, closes the login progress dialog through code 8 with arg1 0, and
                // if login still failed shows the activation dialog with the text carried in
                // msg.obj.
                case 3: {
                    UsrInfo usrInfo = UsrInfo.Ins();
                    String usrID = usrInfo.getUsrID();

                    if(!TextUtils.isEmpty(usrID)) {
                        hostCls.mainUsrInfoV.setText(AppMain.res()
                                .getString(R.string.usr_info_fmt, usrID, usrInfo.getExpire()));//用户信息已更新
                        TextPaint tp = hostCls.mainUsrInfoV.getPaint();
                        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    }

                    Utils.sendMsgArg1(this, 0, 8);

                    if(!ExActer.Ins().isLoginOK()) {
                        hostCls.showActDialog((String) msg.obj);
                    }
                }
                break;

                case 4: {
                    Bundle data = msg.getData();

                    if (data != null) {
                        File apkF;
                        String infoMsg;

                        apkF = (File) data.getSerializable("FILE_KEY");
                        infoMsg = data.getString("INFO_KEY");
                        // The download dialog only opens when the update file exists; a null file
                        // counts as missing, and the message is dropped.
                        if ((apkF != null ? apkF.exists() : false)) {
                            DownloadDialog dd = new DownloadDialog(hostCls
                                    , R.style.Dialog, infoMsg);
                            dd.setApkF(apkF);
                            dd.show();
                        }
                    }
                }//END:case 4: {
                break;

                case 5: {
                    String str = (String)msg.obj;

                    if(!TextUtils.isEmpty(str)){
                        AppMain.showToast(str);
                    }
                }
                break;

                // Code 6 stops the scrolling text and hides its bar; case 7 schedules it to end a
                // notice.
                case 6: {
                    hostCls.scrollV.stopRoll();
                    hostCls.mainScrollRootV.setVisibility(View.GONE);
                }
                break;

                case 7: {
                    Bundle data = msg.getData();

                    if(data != null){
                        String infoMsg = data.getString("INFO_KEY");
                        // The notice length comes in seconds and is turned into milliseconds for
                        // the delayed code 6; for example NUM_KEY 30 gives 30000, so the bar hides
                        // 30 seconds later.
                        long delayS = data.getLong("NUM_KEY") * 1000;

                        hostCls.mainScrollRootV.setVisibility(View.VISIBLE);
                        hostCls.scrollV.setContent(infoMsg);
                        Utils.sendMsg(hostCls.mHandler, 6, delayS);
                    }
                }
                break;

                case 8: {
                    int showLogingTips;

                    showLogingTips = msg.arg1;

                    // An arg1 of 1 shows the login progress dialog, 0 hides it, and any other
                    // value does nothing.
                    if(showLogingTips == 1){
                        hostCls.showLogingTips();
                    }else if(showLogingTips == 0){
                        hostCls.hideLogingTips();
                    }
                }
                break;

                case 36://修改信息
                {
                	ChangePsDialog dialog =
                            new ChangePsDialog(hostCls, R.style.DialogMenu );//两个参数，一是context，二是style
                    //Window是dialog的辅助类
                    Window window = dialog.getWindow();
                    //window.getAttributes()获取到LayoutParams，以设置窗口显示的位置
                    WindowManager.LayoutParams params = window.getAttributes();
                    //设置窗口停靠的位置，在Gravity.xxx方法中设置,默认居中（Gravity.CENTER）
                    window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    params.y = (int) AppMain.res().getDimension(R.dimen.CardDialog_yOffset);
                    window.setAttributes(params);

                    dialog.setCancelable(false);

                    dialog.setOnResultListener(new ChangePsDialog.OnResultListener() {
                        @Override
                        public void onResult(String usrID, String usrPS) {
                            MLog.d(TAG, "id = " + usrID);

                                // The new ID and password are written into UsrInfo before the
                                // login task restarts with them.
                                UsrInfo usrInfo = UsrInfo.Ins();

                                usrInfo.setUsrID(usrID);
                                usrInfo.setUsrPS(usrPS);

                            hostCls.exActer.startInitTask(hostCls, usrID, usrPS, true);
                        }
                    });
                    dialog.show();//显示
                }
                break;

                case 39: {//公告
                    hostCls.noticeV.setContent(msg.obj.toString());
                    hostCls.noticeV.setTextSpeed(0.9f);
                    hostCls.noticeV.setTextColor(Color.WHITE);
                    hostCls.noticeV.setTextSize(hostCls.getResources()
                            .getDimension(R.dimen.main_scroll_text_size));
                }
                break;

                // Code 53 retries login: it switches off manual mode and does nothing more until
                // the network is up, then restarts the login task if login is not OK, or replays a
                // successful activation so the user line and update check run again.
                case 53:
                    if(hostCls.exActer != null){//必须在onCreate中初始化
                        hostCls.exActer.setManually(false);
                        if(Utils.isNetAvailable(hostCls)){//网络通畅了才能重连
                            // Clearing the flag means the activity no longer counts as rebuilt
                            // from this point on.
                            hostCls.isRestarted.set(false);
                            if(!ExActer.Ins().isLoginOK()) {
                                hostCls.exActer.stopInitTask(true);//停止可能未完成的task
                                hostCls.exActer.startInitTask(AppMain.ctx(), false);
                            }else{
                                if(hostCls.mOnActListener != null){
                                    hostCls.mOnActListener.onAct(true, "");
                                }
                            }
                        }
                    }
                    break;
            }
        }//END:public void handleMessage(Message msg) {
    }

    public static class MOnActListener extends OnSimpleActListener{
        public MainActivity hostCls;

        public MOnActListener(MainActivity hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onAct(boolean isOK, String usrID) {
            MLog.d(TAG, "onAct " + isOK + " " + usrID);

            if(hostCls == null){
                return;
            }

            // Every activation result goes through handler code 3, so the dialogs and the user
            // line are updated on the main thread.
            Utils.sendMsg(hostCls.mHandler, usrID, 3);

            hostCls.exActer.checkUpdate(hostCls);
        }

        @Override
        public void onImg(final List<String> imgs) {
            if(hostCls == null || hostCls.xBanner == null){
                return;
            }
            // The callback may arrive on a worker thread, so the banner is changed on the UI
            // thread, and hostCls is checked again there because release() can run before the
            // posted block does.
            hostCls.runOnUiThread( ()-> {
                    if(hostCls == null || hostCls.xBanner == null){
                        return;
                    }
                    hostCls.xBanner.stopAutoPlay();
                    int size = imgs == null ? 0 : imgs.size();

                    // An empty or null list leaves the current banner data in place with autoplay
                    // stopped.
                    if (size == 0) {
                        return;
                    }

                    List<ResBannerInfo> data = new ArrayList<>(size);

                    for (int i = 0; i < size && imgs != null; i++) {
                        ResBannerInfo e = new ResBannerInfo();
                        e.setImgUrl(imgs.get(i));
                        e.setType(BannerInfoType.URL);
                        // Each remote image becomes a URL entry; the adapter adds the data host to
                        // relative paths when the page is drawn.
                        data.add(e);//放在后面显示
                    }

                    if (hostCls != null && hostCls.xBanner != null) {
                        hostCls.xBanner.setBannerData(data);
                    }
                }
            );
        }

        @Override
        public void onPay(boolean isOK, String tips, String rechargeDays) {
            if(hostCls == null){
                return;
            }

            Bundle data = new Bundle();
            data.putBoolean("pay_val", isOK);
            data.putString("pay_msg", tips);
            data.putString("rechargeDays", rechargeDays);

            Utils.sendMsg(hostCls.mHandler, data, 2);
        }

        @Override
        public void onInfo(String infoMsg2, long delayS2) {
            if(hostCls == null){
                return;
            }

            // An empty message or a delay of zero hides the scrolling bar right away through code
            // 6; otherwise code 7 shows the text and schedules the hide.
            if(TextUtils.isEmpty(infoMsg2) || delayS2 == 0){
                Utils.sendMsg(hostCls.mHandler, 6);
            } else {
                Bundle data = new Bundle();
                data.putString("INFO_KEY", infoMsg2);
                data.putLong("NUM_KEY", delayS2);

                Utils.sendMsg(hostCls.mHandler, data, 7);
            }
        }

        @Override
        public void onUpdate(File apkF, String infoMsg) {
            if(hostCls == null){
                return;
            }

            Bundle data = new Bundle();
            data.putSerializable("FILE_KEY", apkF);
            data.putString("INFO_KEY", infoMsg);

            Utils.sendMsg(hostCls.mHandler, data, 4);
        }

        public void release(){
            hostCls = null;
        }


    }


    /**
     * Static, so the buffer is shared by every instance; the age-gated dialog and its two buttons
     * clear it.
     */
    public static StringBuffer keyBuffer = new StringBuffer();
    /**
     * Counts quick clicks on the notice bar; the third click in a row opens the age-gated dialog.
     */
    public int count=0;


    /**
     * An inner, non-static class because it touches no activity state; each main tile gets its own
     * instance.
     */
    public class HomeFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {//得到焦点
                AnimationSet animationSet = new AnimationSet(true); //创建动画集

                // Scales from 1.0 to 1.1 on both axes around the view's centre over 500 ms, and
                // fillAfter keeps the enlarged size after the animation ends.
                ScaleAnimation scale1 = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale1.setDuration(500);//设置动画持续时间
                scale1.setFillAfter(true);

                animationSet.addAnimation(scale1);

                animationSet.setFillAfter(true);//设置动画的最后一个运行效果为保持

                v.clearAnimation();//首先清除上个动画效果

                v.startAnimation(animationSet);//播放动画
            } else {//失去焦点

                AnimationSet animationSet = new AnimationSet(true);

                // The reverse scale from 1.1 back to 1.0; starting a new animation on the view
                // replaces the one that was holding it enlarged.
                ScaleAnimation scale1 = new ScaleAnimation(1.1f, 1, 1.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale1.setDuration(500);
                scale1.setFillAfter(true);

                animationSet.addAnimation(scale1);

                animationSet.setFillAfter(true);

                v.startAnimation(animationSet);
            }
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener{
        public MainActivity hostCls;

        public MOnFocusChangeListener(MainActivity hostCls) {
            this.hostCls = hostCls;
        }

        public void release(){
            hostCls = null;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hostCls == null){
                return;
            }
            // The shared helper scales the view, and a focused view is raised above its siblings
            // so the enlarged tile is not covered by the one next to it.
            hostCls.scaleAnimUtils.scaleVFocus(v, hasFocus);

            if(hasFocus){
              // Set only on the two age-gated tiles, which are FrameLayouts, so the cast holds for
              // them.
              FrameLayout fv = (FrameLayout)v;
            fv.bringToFront();
            }
        }
    }

    public static class MOnClickListener implements View.OnClickListener{
        public MainActivity hostCls;

        public MOnClickListener(MainActivity hostCls) {
            this.hostCls = hostCls;
        }

        public void release(){
            hostCls = null;
        }

        @Override
        public void onClick(View v) {
            if(hostCls == null){
                return;
            }

            Intent intent = null;

            // Tiles that open a screen set intent; the language button and the notice bar handle
            // the click themselves and leave intent null, so neither of them stops this activity.
            switch (v.getId()) {
                case R.id.main_live_root_v:
                    intent = new Intent(hostCls, LiveAct.class);
                    break;

                case R.id.main_vod_root_v:
                    intent = new Intent(hostCls, com.models.vod.newvod.MainActivity.class);
                    break;

                case R.id.main_crlive_root_v: {
                    intent = new Intent(hostCls, CRLiveAct.class);
                }
                break;

                case R.id.main_crvod_root_v: {
                    intent = new Intent(hostCls, com.models.crvod.newvod.MainActivity.class);
                }
                break;

                case R.id.home_lang_btn_v: {
                    new LangWindow(hostCls)
                            .show((View) v.getParent());
                }
                break;
                case R.id.main_playback_root_v:
                    intent = new Intent(hostCls, PlaybackAct.class);
                    break;

                case R.id.notice_v: {
                    // 2秒内连续点击3次弹出对话框
                    hostCls.count++;
                    // Each click that does not reach three starts a thread that resets the count
                    // two seconds later; for example clicks at 0, 0.5 and 1.0 seconds count 1, 2
                    // and 3 and open the dialog, while a two-second gap after the first click sets
                    // the count back to 0.
                    if(hostCls.count == 3){
                        hostCls.showCRdialog();
                        hostCls.ReView = hostCls.noticeV;
                        hostCls.count = 0;
                    }else{
                        new Thread(){
                            public void run(){
                                try {
                                    int flag=hostCls.count;
                                    Thread.sleep(2000);
                                    hostCls.count = 0;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                super.run();
                            }
                        }.start();
                    }


                }
                break;
                case R.id.main_userInfo_root_v: {
                    intent = new Intent(hostCls, UserInfoActivity.class);
                }
                break;
            }//END:switch (v.getId()) {

            // Every screen opens with request code 0, and the home screen's own stop steps run at
            // once, removing the listener, stopping the banner and unregistering the receiver
            // until onStart brings them back.
            if(intent != null){
                hostCls.startActivityForResult(intent, 0);
                hostCls.execStop();
            }
        }//END:public void onClick(View v) {
    }

}
