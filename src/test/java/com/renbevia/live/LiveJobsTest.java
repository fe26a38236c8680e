/*
 * Tests the two live-TV activities end to end under Robolectric, with StandIns started once per
 * class. Each test builds a fresh Session, re-sends the connectivity broadcast and clears
 * IjkMediaPlayer.OPENED. OPENED is the list of maps holding the URL and options of each stream the
 * player opened. Most checks read that list through opened(), which waits until the newest entry
 * has a given URL. Input goes through press and swipe, which dispatch events and then drain the
 * main looper, and through pin, which types into the PIN dialog. Timed behaviour is reached by
 * moving the paused looper clock with idleFor.
 */
package com.renbevia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.AppAdapter;
import com.renbevia.R;
import com.renbevia.crlive.CRLiveAct;
import com.views.dialogs.CRPSDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.StandIns;
import testsupport.Session;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The live (LiveAct, list 1-1-4) and CR live (CRLiveAct, cr.json) players. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    Context ctx;
    /**
     * Set in setUp for every test. Its loggedIn and initApp calls prepare the state that the
     * activities read at start.
     */
    Session session;

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once for the whole class, so all tests share the same servers.
        StandIns.start();
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        session = new Session(ctx);
        ctx.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // OPENED is static and outlives each test. Without clearing it, opened() and the reads at
        // index 0 would see entries from an earlier test.
        IjkMediaPlayer.OPENED.clear();
    }

    /**
     * Fills the four boxes of the newest CRPSDialog with one digit each. digits must have at least
     * four characters, or substring throws. The tests expect the dialog to act on the fourth digit
     * with no further input.
     */
    static void pin(String digits) {
        CRPSDialog dialog = (CRPSDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 4; i++) dialog.editTexts[i].setText(digits.substring(i, i + 1));
    }

    static void press(Activity activity, int keyCode) {
        // A full press is sent as down and then up. idle() then runs the main-thread tasks these
        // events posted, before the test goes on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The URL the player opened last, once it is the given one. */
    static Map<String, String> opened(String url) {
        // Waits, with limit 30, until the newest entry has exactly this URL. Earlier entries are
        // ignored, so a host switch may first open a different URL without failing the wait.
        Session.waitFor(() -> !IjkMediaPlayer.OPENED.isEmpty()
                && IjkMediaPlayer.OPENED.get(IjkMediaPlayer.OPENED.size() - 1).get("url").equals(url), 30);
        return IjkMediaPlayer.OPENED.get(IjkMediaPlayer.OPENED.size() - 1);
    }

    @Test
    public void crLiveAsksThePinThenTheLogin() {
        // No login state is set through session here, so the activity starts logged out.
        ActivityController<CRLiveAct> controller = Robolectric.buildActivity(CRLiveAct.class).setup();
        CRLiveAct activity = controller.get();
        // The PIN dialog must already be the latest dialog right after setup, before any idling.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CRPSDialog);
        CRPSDialog dialog = (CRPSDialog) ShadowDialog.getLatestDialog();
        // the digits can be read: light on dark boxes
        for (android.widget.EditText box : dialog.editTexts) {
            // getCurrent() gives the drawable for the box's present state, so a state-list
            // background is checked as it is shown now. The box must have luminance below 0.3 and
            // the text above 0.7.
            assertTrue(box.getBackground().getCurrent() instanceof ColorDrawable);
            assertTrue(Color.luminance(((ColorDrawable) box.getBackground().getCurrent()).getColor()) < 0.3f);
            assertTrue(Color.luminance(box.getCurrentTextColor()) > 0.7f);
        }
        pin("1234");
        // After a wrong PIN the clock moves one second. The dialog must still be open, with its
        // error view visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.isShowing());
        assertEquals(android.view.View.VISIBLE, dialog.errV.getVisibility());
        // 1818 is the PIN these tests treat as correct. The dialog closes at once, without any
        // idling.
        pin("1818");
        assertFalse(dialog.isShowing());
        // not logged in: back to the home screen with the reason
        Session.waitFor(activity::isFinishing, 30);
        // The finishing activity leaves an INFO_KEY extra in its result intent.
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("INFO_KEY"));
    }

    @Test
    public void crLivePlaysWithTheApiKeyAndSwitchesHostOnError() {
        // two data hosts, the first of which does not answer
        session.loggedIn(ctx, "http://127.0.0.1:47099;" + StandIns.DATA_HOST);
        // The hosts are passed as one string joined by ';', with the unreachable one first.
        session.initApp(ctx);
        CRLiveAct activity = Robolectric.buildActivity(CRLiveAct.class).setup().get();
        pin("1818");
        Session.waitFor(() -> IjkMediaPlayer.OPENED.size() >= 1, 30);
        // The first open goes to the first host. opened() then waits for the same path on the
        // second host, which shows the switch after the error.
        assertEquals("http://127.0.0.1:47099/live/night1.m3u8", IjkMediaPlayer.OPENED.get(0).get("url"));
        Map<String, String> played = opened(StandIns.DATA_HOST + "/live/night1.m3u8");
        // The CR stream carries userid and an X-Api-key header. The LiveAct test checks that the
        // plain live player leaves that header out.
        assertEquals("80000001", played.get("userid"));
        assertTrue(played.containsKey("X-Api-key"));
        Session.waitFor(() -> activity.binding.videoview.isPlaying(), 30);
        // Once playback runs, the bottom bar shows the name of the channel being played.
        assertEquals("Night One", activity.bottomLayoutBinding.bottomChalNameV.getText().toString());
    }

    /**
     * Logs in against one data host and starts LiveAct. Unlike CRLiveAct, no dialog may appear.
     */
    LiveAct openLive() {
        session.loggedIn(ctx, StandIns.DATA_HOST);
        session.initApp(ctx);
        LiveAct activity = Robolectric.buildActivity(LiveAct.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        return activity;
    }

    @Test
    public void liveChannelsByKeysNumbersAndTheList() {
        LiveAct activity = openLive();
        // news24 is the channel opened first on start.
        Map<String, String> first = opened(StandIns.DATA_HOST + "/live/news24.m3u8");
        assertEquals("80000001", first.get("userid"));
        assertFalse(first.containsKey("X-Api-key"));

        // up and down move through the kind, round its ends
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        // UP from the first channel wraps round to worldnews, at the other end of the kind. Two
        // DOWNs then pass news24 and reach kidsland, whose URL in the list has a different host.
        opened(StandIns.DATA_HOST + "/live/worldnews.m3u8");
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        opened("http://127.0.0.1:47080/live/kidsland.m3u8");

        // a channel number, then one that does not exist
        press(activity, KeyEvent.KEYCODE_3);
        // A digit is applied only after a pause, so the clock moves three seconds before each
        // check. Key 3 plays sports1; key 9 matches no channel and shows err_chal_id in the custom
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        opened(StandIns.DATA_HOST + "/live/sports1.m3u8");
        press(activity, KeyEvent.KEYCODE_9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        android.widget.TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(ctx.getString(R.string.err_chal_id), toast.getText().toString());

        // the list: kinds and channels, a pick plays, and it hides after ten seconds
        press(activity, KeyEvent.KEYCODE_ENTER);
        // ENTER opens listWindow, which holds the kind list and the channel list.
        assertTrue(activity.listWindow.isShowing());
        ListView kinds = activity.listLayoutBinding.kindList;
        // There are seven kinds. Later steps use index 5 for Favourites and index 6 for the
        // decoder.
        assertEquals(7, kinds.getAdapter().getCount());
        ListView chals = activity.listLayoutBinding.chalList;
        Session.waitFor(() -> chals.getChildCount() > 0, 30);
        // The fifth laid-out row (position 4) plays moviemax. Child index and position agree only
        // while the list is scrolled to the top.
        chals.performItemClick(chals.getChildAt(4), 4, 4);
        opened(StandIns.DATA_HOST + "/live/moviemax.m3u8");
        press(activity, KeyEvent.KEYCODE_ENTER);
        // ENTER is pressed again, then 11 s of looper time pass, one more than the ten seconds the
        // list stays up, so it must be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(activity.listWindow.isShowing());
    }

    /**
     * Waits until any toast exists, then reads the toast_text view of the latest one. A toast left
     * from an earlier step also satisfies the wait.
     */
    static String toastText() {
        Session.waitFor(() -> ShadowToast.getLatestToast() != null, 30);
        return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Sends down, move and up at x = 600, 20 ms apart, with the move halfway along. For example,
     * 500 to 200 puts the move at 350. The test expects an upward swipe to go to worldnews and a
     * downward swipe to return to news24.
     */
    static void swipe(Activity activity, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 600, (fromY + toY) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 600, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipesVolumeFavouritesAndDecoder() {
        LiveAct activity = openLive();
        opened(StandIns.DATA_HOST + "/live/news24.m3u8");
        swipe(activity, 500, 200);
        opened(StandIns.DATA_HOST + "/live/worldnews.m3u8");
        swipe(activity, 200, 500);
        opened(StandIns.DATA_HOST + "/live/news24.m3u8");

        AudioManager audio = activity.audioManager;
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // RIGHT raises and LEFT lowers the music stream by one step. The +1 check holds only if
        // the starting volume is below that stream's maximum.
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // a long press makes the channel a favourite, and it stays one
        press(activity, KeyEvent.KEYCODE_ENTER);
        ListView chals = activity.listLayoutBinding.chalList;
        Session.waitFor(() -> chals.getChildCount() > 2, 30);
        // The long-click listener is called directly on row 2, Sports 1, and must return true.
        assertTrue(chals.getOnItemLongClickListener().onItemLongClick(chals, chals.getChildAt(2), 2, 2));
        // FAV-LIST is read from AppAdapter as a list of channel names, in the order they were
        // added.
        Session.waitFor(() -> AppAdapter.getInstance().getObj("FAV-LIST") != null, 30);
        assertEquals(List.of("Sports 1"), AppAdapter.getInstance().getObj("FAV-LIST"));
        assertEquals("Sports 1 is now a favourite", toastText());
        chals.getOnItemLongClickListener().onItemLongClick(chals, chals.getChildAt(3), 3, 3);
        Session.waitFor(() -> List.of("Sports 1", "Sports 2").equals(AppAdapter.getInstance().getObj("FAV-LIST")), 30);

        // in the Favourites kind, play the second, remove the first, then switch the decoder
        ListView kinds = activity.listLayoutBinding.kindList;
        // All seven kinds must be laid out before Favourites (index 5) is clicked, since
        // getChildAt reaches only laid-out rows.
        Session.waitFor(() -> kinds.getChildCount() == 7, 30);
        kinds.performItemClick(kinds.getChildAt(5), 5, 5);
        // Favourites now holds two channels. Clicking the second one plays sports2.
        Session.waitFor(() -> chals.getAdapter().getCount() == 2 && chals.getChildCount() == 2, 30);
        chals.performItemClick(chals.getChildAt(1), 1, 1);
        opened(StandIns.DATA_HOST + "/live/sports2.m3u8");
        press(activity, KeyEvent.KEYCODE_ENTER);
        Session.waitFor(() -> activity.listWindow.isShowing() && chals.getChildCount() == 2, 30);
        // After ENTER shows the list again, long-pressing row 0 removes Sports 1 and leaves Sports
        // 2.
        chals.getOnItemLongClickListener().onItemLongClick(chals, chals.getChildAt(0), 0, 0);
        Session.waitFor(() -> List.of("Sports 2").equals(AppAdapter.getInstance().getObj("FAV-LIST")), 30);
        // the list shows the favourites left
        Session.waitFor(() -> chals.getChildCount() == 1, 30);
        assertEquals("Sports 1 is no longer a favourite", toastText());

        // the decoder kind: software decoding opens the playing channel again without MediaCodec
        kinds.performItemClick(kinds.getChildAt(6), 6, 6);
        Session.waitFor(() -> chals.getAdapter().getCount() == 2 && chals.getChildCount() == 2, 30);
        chals.performItemClick(chals.getChildAt(1), 1, 1);
        Session.waitFor(() -> "0".equals(IjkMediaPlayer.OPENED.get(IjkMediaPlayer.OPENED.size() - 1).get("mediacodec")), 30);
        assertEquals(StandIns.DATA_HOST + "/live/sports2.m3u8", IjkMediaPlayer.OPENED.get(IjkMediaPlayer.OPENED.size() - 1).get("url"));
        assertEquals(1, AppAdapter.getInstance().getInt("dec_index"));
    }

    @Test
    public void bufferingShowsTheLoadViewAndANewTokenReachesThePlayer() {
        LiveAct activity = openLive();
        opened(StandIns.DATA_HOST + "/live/news24.m3u8");
        // The test waits until playback runs and the centre window is hidden, so that the later
        // showing can only come from the buffering report.
        Session.waitFor(() -> activity.binding.videoview.isPlaying() && !activity.centerWindow.isShowing(), 30);
        // the device player reports that it buffers
        IjkMediaPlayer player = (IjkMediaPlayer) activity.binding.videoview.mediaPlayer;
        // The listener stored on the player is called directly with BUFFERING_START. idle() then
        // runs the UI work it posts.
        player.onInfoListener.onInfo(player, IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.centerWindow.isShowing());

        // a heartbeat renews the token: the player sends the new one
        String token = "80000001-" + (System.currentTimeMillis() / 1000 + 7200) + "-1-1-1";
        UsrInfo.Ins().setUsrTOKEN(token);
        // Every registered listener is told of the new token. The videoview's usertoken header
        // must match it at once, with no idling.
        for (OnActListener listener : session.exActer.getActListeners()) listener.onToken();
        assertEquals(token, activity.binding.videoview.headers.get("usertoken"));
    }
}
