/*
 * Runs the ExActer session jobs end to end under Robolectric against the servers that
 * StandIns.start brings up: login refusal, API host failover, log upload by FTP, card payment,
 * update download, notice and the channel lists. Before each test, setUp builds a new Session,
 * which releases the singletons and calls ExActer.init again. The test then starts a job and pumps
 * the main looper through Session.waitFor until the expected listener event or handler message
 * appears, or the timeout in seconds fails it. The assertions read what the job left in UsrInfo,
 * HostUtil, the files on disk or the helpers.
 */
package com.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.SparseArray;

import com.datas.playback.EpgObj;
import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;
import com.rendara.utils.HostUtil;
import com.rendara.utils.Utils;
import com.renbevia.R;
import com.selvarel.helpers.CRLiveHelper;
import com.selvarel.helpers.LiveHelper;
import com.selvarel.helpers.PlayBackHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;
import testsupport.Session;

/** The session jobs, started as the home screen starts them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    Context ctx;
    Session session;

    /**
     * Static and run once, so all tests share the same servers and whatever state StandIns keeps
     * between them.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // A fresh Session per test releases the singletons an earlier test left, so results do not
        // hang on test order.
        session = new Session(ctx);
    }

    @Test
    public void loginIsRefusedAndAsksForPayment() {
        session.startLogin(ctx);
        // Session.onAct records this event as "act <isOK> <msg>", and event matches it by prefix.
        Session.waitFor(() -> session.event("act") != null, 60);
        UsrInfo usrInfo = UsrInfo.Ins();
        String mac = usrInfo.getUsrMAC();
        assertTrue(Utils.jyMac(mac));
        // The expected text is the no_act_tips resource filled with an empty first argument, the
        // MAC twice, 10016 and the server's reason, so changing that resource or its argument
        // order breaks this check.
        assertEquals("act false " + ctx.getString(R.string.no_act_tips, "", mac, 10016, "must pay-200", mac, Dev.Ins().getHardware()),
                session.event("act"));
        assertTrue(usrInfo.isNeedPay());
        assertFalse(session.exActer.isLoginOK());
        // the refusal creates no account
        assertEquals("", usrInfo.getUsrID());
        // "conf" is the name Session hands to ExActer.init, and the refused login must leave no
        // such file under the root path.
        assertFalse(new File(Utils.getRootPath(ctx), "conf").exists());
    }

    @Test
    public void loginMovesToTheNextApiHostWhenOneDoesNotAnswer() {
        // The ';' separates two API hosts; nothing answers on port 1 of localhost, so the login
        // can only succeed through the second entry.
        String seed = "http://127.0.0.1:1/api/YOUR_APP_ID;" + ctx.getString(R.string.api_inner_host);
        session.exActer.dev.setInnerHost(seed);
        session.startLogin(ctx);
        Session.waitFor(() -> session.event("act") != null, 60);
        assertTrue(session.event("act").contains("must pay"));
        // HostUtil keeps the host that answered, so the current API host is the second seed entry,
        // not the first.
        assertEquals(ctx.getString(R.string.api_inner_host), HostUtil.Ins().getCurApiHost());
    }

    @Test
    public void refusedLoginSendsTheLogByFtp() {
        session.startLogin(ctx);
        String done = ctx.getString(R.string.feedback) + " " + ctx.getString(R.string.feedback_ok);
        // The feedback_ok event comes after the refused login and the FTP transfer, hence the
        // longer wait; events keeps every entry, so the earlier start-tips event can still be
        // checked afterwards.
        Session.waitFor(() -> session.event("feedback " + done) != null, 90);
        assertNotNull(session.event("feedback " + ctx.getString(R.string.feedback_start_tips)));
        // The name must start with 9999--, the value Session passes to init, then the MAC, and end
        // with -dream_log.txt; any such file counts.
        File[] uploaded = StandIns.FTP_HOME.toFile().listFiles((dir, name) ->
                name.startsWith("9999--" + UsrInfo.Ins().getUsrMAC()) && name.endsWith("-dream_log.txt"));
        assertTrue(uploaded != null && uploaded.length > 0);
    }

    @Test
    public void cardRechargeIsUnpaidUntilTheCardIsPaid() {
        session.startLogin(ctx);
        Session.waitFor(() -> session.event("act") != null, 60);
        // The server does not know card 55501 with 9911 yet, so this first pay reports false.
        session.exActer.pay(ctx, "55501", "9911");
        Session.waitFor(() -> session.event("pay") != null, 30);
        assertTrue(session.event("pay").startsWith("pay false"));
        // event returns the first match by prefix, so without clearing, the second wait would see
        // the old pay event at once.
        session.events.clear();

        StandIns.addPaidCard("55501", "9911", 30);
        session.exActer.pay(ctx, "55501", "9911");
        Session.waitFor(() -> session.event("pay") != null, 30);
        // Session.onPay writes the flag, then the recharge days, then the message; 30 is the day
        // count given to addPaidCard.
        assertEquals("pay true 30 " + ctx.getString(R.string.pay_success), session.event("pay"));
    }

    @Test
    public void updateDownloadsTheNewerApk() throws Exception {
        session.exActer.checkUpdate(ctx);
        Session.waitFor(() -> session.event("update") != null, 30);
        // The update event carries the APK path after the "update " prefix.
        File apk = new File(session.event("update").substring("update ".length()));
        // The paths are compared in canonical form, so the reported path may differ in form but
        // must resolve to oktv.apk under the root path.
        assertEquals(new File(Utils.getRootPath(ctx), "oktv.apk").getAbsolutePath(), apk.getCanonicalPath());
        PackageInfo info = Utils.getDiskApkPackageInfo(ctx, apk.getAbsolutePath());
        assertEquals("com.android.ok.tv", info.packageName);
        assertEquals(20210921, info.versionCode);
    }

    @Test
    public void noticeReachesTheHandler() {
        session.exActer.ShowNotice(ctx, session.handler);
        // The notice arrives on the Session handler as a message with what 39, and the text is in
        // obj.
        Session.waitFor(() -> session.message(39) != null, 30);
        assertEquals("Welcome to OKTV: new channels every week.", session.message(39).obj);
    }

    @Test
    public void listsBehindTheLicenceCheck() {
        // loggedIn sets up the account, a token that is valid for an hour, the login flag and host
        // lists that point at DATA_HOST, so the list jobs pass the licence check without a login.
        session.loggedIn(ctx, StandIns.DATA_HOST);
        session.initApp(ctx);

        LiveHelper live = new LiveHelper();
        live.scanChalList();
        Session.waitFor(live::isListOk, 30);
        // Kind index 1 is the first category after All, and the assertion reads it by its display
        // name.
        assertEquals(6, live.getChalTotalNum());
        assertEquals("News", live.getKindForIndex(1).getTrueName());
        assertEquals("/live/news24.m3u8", live.getCurChal().getUrl());

        CRLiveHelper cr = new CRLiveHelper();
        cr.scanChalList(true);
        Session.waitFor(cr::isListOk, 30);
        assertEquals(3, cr.getChalTotalNum());

        PlayBackHelper playback = new PlayBackHelper();
        playback.scanChalList(ctx);
        Session.waitFor(playback::isListOk, 60);
        // Seven catch-up dates; index 0 is used below as today's date.
        assertEquals(7, playback.getDateArr().size());
        assertEquals("CCTV One", playback.getChalArr().get(0).getName());
        assertEquals("Sports Channel", playback.getChalArr().get(2).getName());

        // The EPG comes back through the listener rather than a return value, and the
        // AtomicReference holds it for the waitFor condition.
        AtomicReference<SparseArray<EpgObj>> epg = new AtomicReference<>();
        playback.addOnEpgListener(epg::set);
        String today = playback.getDateArr().get(0).getDate();
        playback.updateEpg("cctv1", today, ctx);
        Session.waitFor(() -> epg.get() != null, 60);
        assertEquals(3, epg.get().size());
        assertEquals("Network News", epg.get().get(1).getTitle());
        assertEquals("19:00", epg.get().get(1).getShowPlayTime());
    }
}
