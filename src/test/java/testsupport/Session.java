package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garnonix.db.GarnoNix;
import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.renbevia.R;
import com.selvarel.ExActer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the session engine the way the home screen does, records what it reports,
 * and sets the state a completed login leaves for the jobs behind the licence check.
 */
public class Session extends OnSimpleActListener {
    /**
     * Copy-on-write lists let waitFor conditions iterate while entries are added.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles msg once handleMessage returns, so a copy is what gets kept.
            Message copy = Message.obtain(msg);
            messages.add(copy);
        }
    };
    public ExActer exActer;

    /** Clears the singletons a previous test left, then calls ExActer.init as MainActivity does. */
    public Session(Context ctx) {
        if (ExActer.ins != null) ExActer.ins.release(ctx);
        GarnoNix.Ins().release();
        AppAdapter.getInstance().release();
        UsrInfo.Ins().release();
        HostUtil.Ins().release();
        Dev.Ins().release();
        exActer = ExActer.Ins();
        exActer.setManually(true);
        exActer.init(ctx, ctx.getString(R.string.api_inner_host), "9999", "forcetv", "conf",
                "com.android.ok.tv.fileprovider", "OKTV", true, 16166161);
        exActer.addActListener(this);
    }

    /** initApp (the translator's init), until it posts message 53. */
    public void initApp(Context ctx) {
        exActer.initApp(ctx, handler);
        // This fails with "timed out" if message 53 has not come within 30 s.
        waitFor(() -> message(53) != null, 30);
    }

    /** initApp, then on message 53 the login, as MainActivity's handler starts it. */
    public void startLogin(Context ctx) {
        initApp(ctx);
        exActer.setManually(false);
        exActer.stopInitTask(true);
        exActer.startInitTask(ctx, false);
    }

    /** The state a completed login leaves: account, token, login flag and cached host lists. */
    public void loggedIn(Context ctx, String dataHost) {
        AppAdapter app = AppAdapter.getInstance();
        // Host lists are stored as ';'-terminated strings, here holding one host each.
        app.saveStr(ctx.getString(R.string.cache_api_hosts), ctx.getString(R.string.api_inner_host) + ";");
        app.saveStr(ctx.getString(R.string.cache_data_hosts), dataHost + ";");
        HostUtil.Ins().init(ctx, ctx.getString(R.string.api_inner_host));
        UsrInfo usrInfo = UsrInfo.Ins();
        usrInfo.setUsrID("80000001");
        usrInfo.setUsrPS("123456");
        usrInfo.setUsrMAC("00:11:22:AA:BB:CC");
        usrInfo.setUsrSN("00:11:22:AA:BB:CC");
        // The expiry is an hour ahead in epoch seconds. At 1735729200 the token is
        // "80000001-1735732800-0-0-0".
        usrInfo.setUsrTOKEN("80000001-" + (System.currentTimeMillis() / 1000 + 3600) + "-0-0-0");
        exActer.loginOK.set(true);
        // the heartbeat that a completed login keeps waiting; while it runs, a network change
        // starts no new login
        exActer.initTask = new java.util.concurrent.CompletableFuture<>();
    }

    public Message message(int what) {
        // Gives the earliest message with that what; a later repeat is not returned.
        for (Message m : messages) if (m.what == what) return m;
        return null;
    }

    public String event(String prefix) {
        for (String e : events) if (e.startsWith(prefix)) return e;
        return null;
    }

    /**
     * Runs the main looper until the condition holds, failing after the given seconds; the
     * looper's clock moves on with real time, so delayed messages come when they are due.
     */
    public static void waitFor(BooleanSupplier condition, int seconds) {
        // The long literal keeps seconds * 1000 from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // Sleeping gives background threads real time, and idleFor then runs the
                // main-looper tasks due within the same 50 ms.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    @Override
    public void onAct(boolean isOK, String msg) {
        events.add("act " + isOK + " " + msg);
    }

    @Override
    public void onFeedBackLogNotify(String msg) {
        events.add("feedback " + msg);
    }

    @Override
    public void onUpdate(File apkF, String tips) {
        // apkF must not be null here.
        events.add("update " + apkF.getAbsolutePath());
    }

    @Override
    public void onPay(boolean isOK, String msg, String rechargeDays) {
        events.add("pay " + isOK + " " + rechargeDays + " " + msg);
    }

    @Override
    public void onGetDataOver() {
        events.add("data");
    }
}
