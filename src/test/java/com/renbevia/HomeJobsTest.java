/*
 * Drives MainActivity under Robolectric from the package's launcher intent and checks the home
 * screen's jobs: the activation dialog, paying by card, changing user, the update download, banner
 * images, the screen tiles, the hidden menu, language, user info and exit. Each test calls
 * start(), which keeps the ActivityController in a field so later steps can reach a recreated or
 * restarted activity. The static helpers wait for dialogs, click their buttons and then drain the
 * main looper, read the newest toast, and count requests recorded by StandIns. Singletons such as
 * UsrInfo, ExActer, SPUtils and the MGlideModule fields live across steps.
 */
package com.renbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.renbevia.crlive.CRLiveAct;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.selvarel.ExActer;
import com.utils.AppMain;
import com.views.EXOkHttpStreamFetcher;
import com.views.MGlideModule;
import com.views.dialogs.CardDialog;
import com.views.dialogs.ChangePsDialog;
import com.views.dialogs.DownloadDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import standin.StandIns;
import testsupport.Session;

/** The home screen, from the launcher start: activation, pay, change user, update, tiles, exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Application context, set again before each test.
     */
    Context ctx;
    /**
     * Replaced before each test and again between the two rounds of the exit test.
     */
    Session session;
    /**
     * Set by start() and reused by tests that recreate, restart or resume the home screen.
     */
    ActivityController<MainActivity> controller;

    /**
     * Runs once for the whole class, before any test.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        session = new Session(ctx);
        // Sent as a sticky broadcast, so a connectivity receiver that registers later during
        // start() still receives it straight away.
        ctx.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        // Releases Glide after each test, so the next test builds Glide again.
        Glide.tearDown();
    }

    /** The app as the launcher starts it. */
    MainActivity start() {
        // The same intent the launcher sends; it is null if the package declares no launcher
        // activity.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // setup() takes the activity through create, start, resume and making it visible, so its
        // dialogs and views can be checked at once.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return controller.get();
    }

    /**
     * Waits up to the given number of seconds for a showing dialog of the given type. The last
     * lookup returns null if none is showing by then.
     */
    static <T extends Dialog> T shown(Class<T> type, int seconds) {
        Supplier<T> latest = () -> { // the newest one open, whatever opened after it (the update)
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Scans from the end of Robolectric's shown-dialogs list. If a CardDialog was
            // dismissed and then opened again, the later instance is found first.
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
            }
            return null;
        };
        Session.waitFor(() -> latest.get() != null, seconds);
        return latest.get();
    }

    static AlertDialog actDialog(MainActivity main) {
        // Waits up to 30 seconds until the activity's actDialog field is set and showing.
        Session.waitFor(() -> main.actDialog != null && main.actDialog.isShowing(), 30);
        return (AlertDialog) main.actDialog;
    }

    static void click(DialogInterface dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Runs the work that the click posted, such as a dismissal or the next dialog, before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long logins(String text) {
        // Counts recorded requests that contain the quoted marker "1-1-2" and also the given text.
        // With an empty text, every request with the marker counts.
        return StandIns.requests().stream().filter(r -> r.contains("\"1-1-2\"") && r.contains(text)).count();
    }

    static String toast() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Reads the toast_text view of the newest shown toast. It gives "" when no toast has
        // shown, so a waitFor that compares toast() with a message stays false until one appears.
        return toasts.isEmpty() ? "" : ((TextView) toasts.get(toasts.size() - 1).getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void homeScreenShowsTilesClockNetworkBannerAndNotice() {
        MainActivity main = start();
        assertTrue(main.loginDialog.isShowing());
        // Waits up to 30 seconds for the notice text to arrive after start.
        Session.waitFor(() -> "Welcome to OKTV: new channels every week.".equals(main.noticeV.content), 30);
        for (int id : new int[]{R.id.main_live_root_v, R.id.main_vod_root_v, R.id.main_playback_root_v,
                R.id.main_crlive_root_v, R.id.main_crvod_root_v, R.id.main_userInfo_root_v}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // The clock text must begin with today's date in yyyy/MM/dd followed by a line break.
        assertTrue(main.timeDateV.getText().toString().startsWith(
                new java.text.SimpleDateFormat("yyyy/MM/dd\n").format(new java.util.Date())));
        assertTrue(main.timeDateV.showState2); // a mobile network
        assertNotNull(((ImageView) main.xBanner.getChildAt(0)).getDrawable());
        assertEquals("Language", main.langV.getText().toString());
    }

    @Test
    public void refusedActivationOffersPayAndExit() {
        MainActivity main = start();
        AlertDialog act = actDialog(main);
        // While the activation dialog is up, no login dialog is held.
        assertNull(main.loginDialog);
        assertTrue(UsrInfo.Ins().isNeedPay());
        assertEquals("Pay", act.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", act.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void payRefusedThenPaidRecordsAndLogsInAgain() {
        MainActivity main = start();
        click(actDialog(main), DialogInterface.BUTTON_POSITIVE);
        CardDialog card = shown(CardDialog.class, 5);
        // Counted before the submit, so the last wait needs at least one new login request after
        // the pay goes through.
        long before = logins("");
        card.submitBtn.performClick(); // empty fields: not logged in, so the pay goes out as it is
        // The refusal dialog swaps the roles: "Again" is on the negative button and "Exit" on the
        // positive one, unlike the activation dialog.
        AlertDialog refused = shown(AlertDialog.class, 30);
        assertEquals("Recharging…", toast());
        assertEquals("Again", refused.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Exit", refused.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The 30 given here is the value expected in the PAY_RANK preferences once the recharge
        // succeeds.
        StandIns.addPaidCard("66660001", "4321", 30);
        // "Again" opens a new CardDialog, and shown() picks that newer instance over the dismissed
        // one.
        click(refused, DialogInterface.BUTTON_NEGATIVE);
        card = shown(CardDialog.class, 5);
        card.editIDView.setText("66660001");
        card.editPSView.setText("4321");
        card.submitBtn.performClick();
        Session.waitFor(() -> "Recharge succeeded".equals(toast()), 30);
        assertTrue(SPUtils.getInstance("PAY_RANK").getAll().containsValue("30"));
        Session.waitFor(() -> logins("") > before, 30);
    }

    @Test
    public void changeUserSendsTheNewIdAndPasswordToTheNextLogin() {
        // With a stored account, the activation dialog's positive button reads "Change user"
        // rather than "Pay".
        UsrInfo usrInfo = UsrInfo.Ins(); // an account stored by an earlier login
        usrInfo.setUsrID("70000001");
        usrInfo.setUsrPS("111111");
        usrInfo.setUsrMAC("00:11:22:AA:BB:CC");
        usrInfo.setUsrSN("00:11:22:AA:BB:CC");
        usrInfo.setUsrTOKEN("t");
        usrInfo.writeUserInfo(ctx);
        MainActivity main = start();
        AlertDialog act = actDialog(main);
        assertEquals("Change user", act.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(act, DialogInterface.BUTTON_POSITIVE);
        ChangePsDialog change = shown(ChangePsDialog.class, 5);
        change.editIDView.setText("70000002");
        change.editPSView.setText("222222");
        change.submitBtn.performClick();
        // Matches only a login request carrying the new id followed by the new password, in that
        // order.
        Session.waitFor(() -> logins("\"client_id\":\"70000002\",\"password\":\"222222\"") > 0, 30);
    }

    @Test
    public void newerApkGivesTheDownloadDialogAndInstallGoesThroughTheFileProvider() {
        MainActivity main = start();
        // Waits up to 30 seconds, because the download dialog opens only after the check for a
        // newer APK.
        DownloadDialog download = shown(DownloadDialog.class, 30);
        download.downBtn.performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Drops the last path segment, the file name, so only the provider authority and its root
        // path are compared. For example, ".../root/app.apk" becomes ".../root/".
        assertEquals("content://com.android.ok.tv.fileprovider/root/", install.getData().toString().replaceAll("[^/]*$", ""));
        // The install leaves the activation dialog showing behind it.
        assertTrue(main.actDialog.isShowing());
    }

    @Test
    public void heartbeatBannerImagesLoadThroughGlideWithTheUserHeaders() {
        session.loggedIn(ctx, StandIns.DATA_HOST);
        MainActivity main = start();
        // One relative path and one full address on the data host; both are expected to be fetched
        // from that host.
        main.mOnActListener.onImg(Arrays.asList("/img/ad1.png", StandIns.DATA_HOST + "/img/ad2.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.xBanner.getChildCount());
        Session.waitFor(() -> ((ImageView) main.xBanner.getChildAt(0)).getDrawable() != null
                && ((ImageView) main.xBanner.getChildAt(1)).getDrawable() != null, 30);
        // Each recorded image request begins with its path, then the userid header sent with it.
        assertTrue(StandIns.requests().stream().anyMatch(r -> r.startsWith("/img/ad1.png userid=80000001")));
        assertTrue(StandIns.requests().stream().anyMatch(r -> r.startsWith("/img/ad2.png userid=80000001")));
        // an address that OkHttp can't take fails its load, and a failure that comes after
        // Glide's cleanup is dropped
        List<Exception> failed = new ArrayList<>();
        DataFetcher.DataCallback<InputStream> glide = new DataFetcher.DataCallback<InputStream>() {
            @Override public void onDataReady(InputStream data) { }
            @Override public void onLoadFailed(Exception e) { failed.add(e); }
        };
        // Only a single failure is expected, and it is counted as soon as loadData returns.
        new EXOkHttpStreamFetcher(MGlideModule.okHttpClient, new GlideUrl("http//img/ad1.png"), null).loadData(Priority.NORMAL, glide);
        assertEquals(1, failed.size());
        EXOkHttpStreamFetcher cleaned = new EXOkHttpStreamFetcher(MGlideModule.okHttpClient, new GlideUrl(StandIns.DATA_HOST + "/img/ad1.png"), null);
        cleaned.loadData(Priority.NORMAL, glide);
        // Calls onFailure by hand after cleanup, with the same callback; the test passes as long
        // as nothing is thrown.
        cleaned.cleanup();
        cleaned.onFailure(cleaned.call, new IOException("Canceled"));
    }

    @Test
    public void tilesOpenTheirScreensAndARefusedScreenBringsBackTheActivationDialog() {
        MainActivity main = start();
        // Dismissed first, so the clicks below reach the tiles.
        actDialog(main).dismiss();
        ShadowActivity shadow = shadowOf(main);
        Object[][] tiles = {{R.id.main_live_root_v, LiveAct.class}, {R.id.main_vod_root_v, com.models.vod.newvod.MainActivity.class},
                {R.id.main_playback_root_v, PlaybackAct.class}, {R.id.main_crlive_root_v, CRLiveAct.class},
                {R.id.main_crvod_root_v, com.models.crvod.newvod.MainActivity.class}, {R.id.main_userInfo_root_v, UserInfoActivity.class}};
        Intent playback = null;
        for (Object[] tile : tiles) {
            main.findViewById((Integer) tile[0]).performClick();
            // Each tile starts its screen for a result; the playback intent is kept for the second
            // half of the test.
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(((Class<?>) tile[1]).getName(), started.intent.getComponent().getClassName());
            if (tile[1] == PlaybackAct.class) playback = started.intent;
        }
        // Starts the playback screen with the intent the tile sent, then waits up to 30 seconds
        // for it to finish on its own.
        Activity refused = Robolectric.buildActivity(PlaybackAct.class, playback).setup().get();
        Session.waitFor(refused::isFinishing, 30);
        // Gives the finished screen's result code and intent back to the home screen, as its
        // activity result.
        shadow.receiveResult(playback, shadowOf(refused).getResultCode(), shadowOf(refused).getResultIntent());
        assertTrue(actDialog(main).isShowing());
    }

    @Test
    public void threeNoticeClicksWithinTwoSecondsOpenThe18PlusMenu() throws Exception {
        MainActivity main = start();
        main.noticeV.performClick();
        main.noticeV.performClick();
        // A sleep longer than two seconds breaks the run, so the next click is counted as the
        // first of a new run.
        Thread.sleep(2500); // the count starts again
        main.noticeV.performClick();
        // One click into the new run is not enough to open the menu.
        assertNull(main.crdialog);
        main.noticeV.performClick();
        // This makes three clicks within the window, so crdialog is created and shown.
        main.noticeV.performClick();
        main.crdialog.findViewById(R.id.main_cr_live).performClick();
        assertEquals(CRLiveAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Choosing an entry starts its screen and closes the menu.
        assertFalse(main.crdialog.isShowing());
        // Three quick clicks open the same menu again.
        for (int i = 0; i < 3; i++) main.noticeV.performClick();
        main.crdialog.findViewById(R.id.main_cr_vod).performClick();
        assertEquals(com.models.crvod.newvod.MainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languagePickSavesItAndRecreatesTheScreenInIt() {
        MainActivity main = start();
        main.langV.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rv = popup.getContentView().findViewById(R.id.resolution_rv);
        // The popup offers four languages.
        assertEquals(4, rv.getAdapter().getItemCount());
        // Measuring and laying out the list makes it build view holders; without that,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 240, 400);
        // Position 2, the third entry, is expected to store zh-CN.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zh-CN", AppAdapter.getInstance().getStr(ctx.getString(R.string.app_language)));
        assertFalse(AppMain.getTranslateOpen());
        // After the pick the controller holds a new activity instance, which uses the Chinese
        // locale.
        MainActivity recreated = controller.get();
        assertTrue(recreated != main);
        assertEquals("zh", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void userInfoPaysListsPaymentsAndShowsTheLinkUntilBack() {
        // A stored payment, keyed by its time, with 90 as its value; the user screen shows it as
        // "90天".
        SPUtils.getInstance("PAY_RANK").put("2026-01-01 10:00:00", "90");
        MainActivity main = start();
        actDialog(main);
        main.findViewById(R.id.main_userInfo_root_v).performClick();
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        UserInfoActivity user = info.get();
        assertTrue(user.pay_rank.getText().toString().contains("2026-01-01 10:00:00     90天"));

        StandIns.addPaidCard("66660002", "5678", 60);
        user.pay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CardDialog card = shown(CardDialog.class, 5);
        card.editIDView.setText("66660002");
        card.editPSView.setText("5678");
        card.submitBtn.performClick();
        // The new 60-day payment joins the list only after the recharge succeeds.
        Session.waitFor(() -> user.pay_rank.getText().toString().contains("     60天"), 30);
        assertEquals("Recharge succeeded", toast());

        Spanned link = (Spanned) user.message.getText();
        // Calls the first clickable span in the message, which loads its address into the web
        // view.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(user.message);
        assertEquals("https://download.example/", shadowOf(user.webView).getLastLoadedUrl());
        // The first back hides the web view; the second finishes the screen.
        user.onBackPressed();
        assertFalse(user.webView.isShown());
        user.onBackPressed();
        assertTrue(user.isFinishing());
        info.pause().stop().destroy();
        // After the user screen is gone, the home screen keeps the same ExActer instance.
        controller.restart().resume(); // back on the home screen, its session still runs
        assertTrue(ExActer.Ins() == main.exActer);
    }

    @Test
    public void backAndTheActivationExitReleaseTheSessionAndEndTheProcess() {
        SecurityManager previous = System.getSecurityManager();
        int[] status = {-1};
        // Turns System.exit into a recorded status and a SecurityException, so the test JVM keeps
        // running. checkPermission allows everything else, including putting back the earlier
        // manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            // First round exits through back, second through the activation dialog's negative
            // button.
            for (boolean viaDialog : new boolean[]{false, true}) {
                status[0] = -1;
                MainActivity main = start();
                AlertDialog act = actDialog(main);
                try {
                    if (viaDialog) click(act, DialogInterface.BUTTON_NEGATIVE);
                    else main.onBackPressed();
                } catch (SecurityException expected) {
                }
                // Both paths exit with status 0 and clear ExActer.ins.
                assertEquals(0, status[0]);
                assertNull(ExActer.ins);
                // A new Session for the next round's start.
                session = new Session(ctx);
            }
        } finally {
            // Puts back the earlier manager, so later code can exit as usual, and resets the
            // static Glide client and headers that otherwise last into later tests.
            System.setSecurityManager(previous);
            // what a new process would have again
            MGlideModule.okHttpClient = new OkHttpClient();
            MGlideModule.exHeaders = new ArrayMap<>();
        }
    }
}
