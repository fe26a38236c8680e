/*
 * Feeds hand-built JSON answers to LoginParser and checks both its getters and the singletons it
 * writes: UsrInfo, AppAdapter and HostUtil. These singletons are process-wide, so setUp releases
 * them and Dev before each test and seeds the device and user fields. answer and client build the
 * reply envelope. The second argument of parse is the method id, and the same JSON parsed as
 * "1-1-2" or "1-1-3" is expected to act differently.
 */
package com.rendara.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rendara.data.Dev;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The login/heartbeat answers (methods 1-1-2, 1-1-3) and what they leave in the session. */
@RunWith(RobolectricTestRunner.class)
public class LoginParserTest {
    Context ctx;
    /**
     * Epoch seconds, taken once per test instance. It is used for the client's time field and as
     * the base for token expiries.
     */
    long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Release comes first so that the values set next are not lost, and no state from an
        // earlier test remains.
        AppAdapter.getInstance().release();
        UsrInfo.Ins().release();
        HostUtil.Ins().release();
        Dev.Ins().release();
        Dev.Ins().setDevType(16166161);
        Dev.Ins().setContentTag("OKTV");
        UsrInfo.Ins().setConfName("conf");
        UsrInfo.Ins().setUsrMAC("00:11:22:AA:BB:CC");
        UsrInfo.Ins().setUsrSN("00:11:22:AA:BB:CC");
    }

    /**
     * For example, answer(0, "{}") gives {"code":0,"msg":"m0","data":{"client":{}}}.
     */
    String answer(int code, String client) {
        return "{\"code\":" + code + ",\"msg\":\"m" + code + "\",\"data\":{\"client\":" + client + "}}";
    }

    /**
     * The token embeds the expiry in epoch seconds, so each test sets the expiry relative to now.
     */
    String client(long tokenExpiry) {
        return "{\"client_id\":\"80000001\",\"password\":\"123456\",\"duration\":\"30\",\"time\":" + now
                + ",\"token\":\"80000001-" + tokenExpiry + "-0-0-0\"}";
    }

    @Test
    public void passCodesLogInAndStoreTheAccount() {
        // Each of these four codes must count as a successful login that needs no new login.
        for (int code : new int[]{0, 10012, 10017, 10020}) {
            LoginParser parser = new LoginParser(ctx, "", "");
            assertTrue("code " + code, parser.parse(answer(code, client(now + 3600)), "1-1-2"));
            assertFalse(parser.isNeedReLogin());
        }
        LoginParser parser = new LoginParser(ctx, "", "");
        parser.parse(answer(0, client(now + 3600)), "1-1-2");
        UsrInfo usrInfo = UsrInfo.Ins();
        assertEquals("80000001", usrInfo.getUsrID());
        assertEquals("123456", usrInfo.getUsrPS());
        assertEquals("30", usrInfo.getExpire());
        assertFalse(usrInfo.tokenExpired());
        // the next heartbeat comes two minutes before the token runs out
        long delay = parser.getNextHeartDelay();
        // With expiry one hour ahead, the delay is 3600000 ms minus two minutes, i.e. 3480000 ms.
        // The lower bound allows 5 s for time that passes between building the answer and
        // computing the delay.
        assertTrue(String.valueOf(delay), delay > 3600_000 - 125_000 && delay <= 3600_000 - 120_000);

        // the account survives a restart: conf plus its marker files
        usrInfo.reset();
        // reset empties the in-memory fields, and readUserInfo must bring them back from what the
        // login saved.
        usrInfo.readUserInfo(ctx);
        assertEquals("80000001", usrInfo.getUsrID());
        assertEquals("123456", usrInfo.getUsrPS());
        assertEquals("00:11:22:AA:BB:CC", usrInfo.getUsrMAC());
    }

    @Test
    public void refusalsSetTheirFlags() {
        LoginParser parser = new LoginParser(ctx, "", "");
        // 10016 sets need-pay and the server-error flag but asks for no new login. Code and
        // message are both kept.
        assertFalse(parser.parse(answer(10016, "{}"), "1-1-2"));
        assertTrue(UsrInfo.Ins().isNeedPay());
        assertTrue(parser.isLoginSerErr());
        assertFalse(parser.isNeedReLogin());
        assertEquals(10016, parser.getCode());
        assertEquals("m10016", parser.getMsgStr());

        // 10015 sets need-password and a new login, and clears the need-pay flag left by 10016.
        assertFalse(parser.parse(answer(10015, "{}"), "1-1-2"));
        assertTrue(UsrInfo.Ins().isNeedPS());
        assertFalse(UsrInfo.Ins().isNeedPay());
        assertTrue(parser.isNeedReLogin());

        // An unknown code sets neither flag.
        assertFalse(parser.parse(answer(10099, "{}"), "1-1-2"));
        assertFalse(parser.isNeedReLogin());
        assertFalse(parser.isLoginSerErr());

        // For an HTML page, its title becomes the message with code -1. Other non-JSON text gives
        // JFmtErr, and empty text gives JNULL.
        assertFalse(parser.parse("<html><head><title>502 Bad Gateway</title></head></html>", "1-1-2"));
        assertEquals("502 Bad Gateway", parser.getMsgStr());
        assertEquals(-1, parser.getCode());
        assertFalse(parser.parse("not json", "1-1-2"));
        assertEquals("JFmtErr", parser.getMsgStr());
        assertFalse(parser.parse("", "1-1-2"));
        assertEquals("JNULL", parser.getMsgStr());
    }

    @Test
    public void anExpiredTokenAsksForANewLogin() {
        LoginParser parser = new LoginParser(ctx, "", "");
        // The token expired a minute ago, so a heartbeat answer asks for a new login.
        parser.parse(answer(0, client(now - 60)), "1-1-3");
        assertTrue(parser.isNeedReLogin());
        assertTrue(UsrInfo.Ins().tokenExpired());
    }

    @Test
    public void heartbeatCarriesNoticeImagesAndUpdates() {
        String app = "{\"contact\":\"support@local\",\"notice\":{\"OKTV\":[{\"txt\":\"Welcome\",\"time\":\"15\"}]},"
                + "\"img\":{\"OKTV\":[\"/img/a.jpg\",\"/img/a.jpg\",\"/img/b.jpg\"]},"
                + "\"upgrade\":[{\"packagename\":\"com.android.ok.tv\",\"version\":\"20210921\",\"url\":\"/apk/ok.apk\"},"
                + "{\"packagename\":\"com.other\",\"version\":\"9\",\"url\":\"/apk/other.apk\"}]}";
        // The app block holds a notice, three image paths with one repeated, and two upgrade
        // entries.
        String json = "{\"code\":0,\"data\":{\"app\":" + app + ",\"client\":" + client(now + 3600) + "}}";

        LoginParser login = new LoginParser(ctx, "", "");
        login.parse(json, "1-1-2");
        // a login answer leaves notice and images alone
        assertFalse(login.isNoticeHaveUpdate());
        assertFalse(login.isImgHaveUpdate());

        LoginParser heart = new LoginParser(ctx, "", "");
        heart.parse(json, "1-1-3");
        assertTrue(heart.isNoticeHaveUpdate());
        assertEquals("Welcome", heart.getNoticeStr());
        // The notice time "15" comes back as the number 15 and is also stored under the
        // notice_duration key.
        assertEquals(15, heart.getNoticeShowTimeout());
        assertEquals(15, AppAdapter.getInstance().getLong(ctx.getString(com.rendara.R.string.notice_duration)));
        assertTrue(heart.isImgHaveUpdate());
        // The repeated path is stored once, and the first-seen order is kept.
        assertEquals(List.of("/img/a.jpg", "/img/b.jpg"), AppAdapter.getInstance().getSysImgUrls(ctx));
        List<UpdateApp> updates = heart.getUpdateApps();
        // Only one of the two upgrade entries is returned, with its version string parsed to a
        // number.
        assertEquals(1, updates.size());
        assertEquals("/apk/ok.apk", updates.get(0).getUrl());
        assertEquals(20210921, updates.get(0).getVersion());

        // the same notice again is no update; an older version is no update
        LoginParser again = new LoginParser(ctx, "", "");
        // A second heartbeat with the same notice and images is compared against what the first
        // one stored, so neither flag is set. A lower version gives no update.
        again.parse(json.replace("20210921", "20210920"), "1-1-3");
        assertFalse(again.isNoticeHaveUpdate());
        assertFalse(again.isImgHaveUpdate());
        assertTrue(again.getUpdateApps().isEmpty());
    }

    @Test
    public void serverHostsFeedTheHostLists() {
        HostUtil hosts = HostUtil.Ins();
        // Seeds the host lists with one api URL.
        hosts.init(ctx, "http://api.seed.example/api/APP");
        String server = "{\"api\":\"api/APP\",\"vod\":\"\",\"hosts\":[{\"type\":\"live\",\"url\":\"http://h1:8080\"},"
                + "{\"type\":\"VOD\",\"url\":\"http://v1\"},{\"type\":\"live\",\"url\":\"https://h2\"},{\"url\":\"ftp://bad\"}]}";
        new LoginParser(ctx, "", "").parse("{\"code\":0,\"data\":{\"server\":" + server + "}}", "1-1-2");

        // The two live hosts with api/APP appended, plus the seed, give three api hosts. The same
        // two live hosts are the data hosts, and the VOD entry becomes the vod host. The untyped
        // ftp entry is counted nowhere.
        assertEquals(3, hosts.getApiHostNum());
        assertEquals(2, hosts.getDataHostNum());
        assertEquals("http://h1:8080/api/APP", hosts.getCurApiHost());
        assertEquals("http://h1:8080", hosts.getCurDataHost());
        assertEquals("http://v1", hosts.getCurVodHost());
        // failures rotate through the server's api hosts, then the seed, then round again
        assertEquals("https://h2/api/APP", hosts.switchNextApiHost());
        assertEquals("http://api.seed.example/api/APP", hosts.switchNextApiHost());
        assertEquals("http://h1:8080/api/APP", hosts.switchNextApiHost());
        assertEquals("https://h2", hosts.switchNextDataHost());
        assertEquals("http://h1:8080", hosts.switchNextDataHost());
        // after a heartbeat the data host follows the api host
        hosts.syncApiAndDataHost("https://h2/api/APP");
        assertEquals("https://h2", hosts.getCurDataHost());

        // the lists are cached and come back on the next start
        hosts.release();
        HostUtil again = HostUtil.Ins();
        again.init(ctx, "http://api.seed.example/api/APP");
        assertEquals(3, again.getApiHostNum());
        assertEquals("http://h1:8080", again.getCurDataHost());

        // an answer without hosts keeps the lists
        new LoginParser(ctx, "", "").parse("{\"code\":0,\"data\":{\"server\":{\"api\":\"x\"}}}", "1-1-3");
        assertEquals(3, again.getApiHostNum());
    }

    @Test
    public void payAnswer() {
        PayParser parser = new PayParser();
        // recharge_days, sent as the number 30, comes back as the string "30". A refusal without
        // data leaves it null but keeps msg.
        parser.parse("{\"code\":0,\"msg\":\"\u6210\u529f\",\"data\":{\"client\":{\"recharge_days\":30}}}");
        assertEquals("\u6210\u529f", parser.getMsg());
        assertEquals("30", parser.getRechargeDays());
        PayParser refused = new PayParser();
        refused.parse("{\"code\":10016,\"msg\":\"unpaid\"}");
        assertEquals("unpaid", refused.getMsg());
        assertNull(refused.getRechargeDays());
    }
}
