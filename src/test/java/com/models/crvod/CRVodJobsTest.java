/*
 * Drives the CR VOD screen under Robolectric through three journeys: the timed disclaimer and
 * password setup with the login gate behind them, browsing and paging the kind lists and movie
 * grid into a played and favourited series, and the menu's filter and search windows. Each test
 * sends the connectivity broadcast first and releases the CR VOD database afterwards. Static
 * helpers wait for a fragment, a laid-out list or a label before asserting, and keys go through
 * press or VodJobsTest.dpad, which pause briefly after each key. openMain stores the agreed flag
 * and the password 1234 first, so the later tests go straight to password entry.
 */
package com.models.crvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.models.crvod.data.db.cls.DBMgr;
import com.models.crvod.exact.CRVODHelper;
import com.models.crvod.fragments.DetailFragment;
import com.models.crvod.fragments.MainFragment;
import com.models.crvod.fragments.PasswordFragment;
import com.models.crvod.fragments.ReliefFragment;
import com.models.crvod.newvod.MainActivity;
import com.models.vod.VodJobsTest;
import com.models.vod.datas.VODKind;
import com.rendara.utils.AppAdapter;
import com.renbevia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandIns;
import testsupport.Session;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The CR VOD jobs, from com.models.crvod.newvod.MainActivity: disclaimer, password, browsing. */
@RunWith(RobolectricTestRunner.class)
public class CRVodJobsTest {
    Context ctx;
    Session session;

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        session = new Session(ctx);
        ctx.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        // Releases the CR VOD database only when a test created its instance; ins is left null
        // otherwise.
        if (DBMgr.ins != null) DBMgr.ins.release();
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    static MainActivity launch() {
        // setup() carries the activity through create, start and resume; the fragment appears
        // later, so launch waits for it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.waitFor(() -> shown(activity) != null, 30);
        return activity;
    }

    static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The disclaimer counts down 3, 2, 1, 0 in steps of three seconds, then offers its buttons. */
    static void countDown(MainActivity activity) {
        // Fails at once if the screen opened on anything but the disclaimer. Each idleFor advances
        // the main looper's clock by three seconds, so the label reads 2, 1 and 0 in turn and the
        // buttons show after twelve seconds in all.
        assertTrue(shown(activity) instanceof ReliefFragment);
        for (String count : new String[]{"2", "1", "0"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(count, textOf(activity, R.id.relief_count_v));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relief_agree_v).getVisibility());
    }

    static void password(MainActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void disclaimerPasswordAndTheLoginGate() {
        // a stop at the last step of the count starts it again on return
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity leaving = shown.get();
        Session.waitFor(() -> shown(leaving) != null, 30);
        // Nine seconds of looper time take the count from 3 to 0, the last step before the buttons
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("0", textOf(leaving, R.id.relief_count_v));
        // Leaving and coming back at that point; countDown then expects 2 after three more
        // seconds, so the count must have started over from 3 rather than carried on.
        shown.pause().stop().restart().start().resume();
        countDown(leaving);
        leaving.findViewById(R.id.relief_disagree_v).performClick();
        assertTrue(leaving.isFinishing());

        MainActivity activity = launch();
        countDown(activity);
        activity.findViewById(R.id.relief_agree_v).performClick();
        Session.waitFor(() -> shown(activity) instanceof PasswordFragment, 30);
        // A first visit, with no password stored, titles the page for setting one.
        assertEquals(ctx.getString(R.string.set_ps), textOf(activity, R.id.password_title_v));
        // a new password: empty and unconfirmed ones are refused
        activity.findViewById(R.id.password_ok_v).performClick();
        assertEquals(ctx.getString(R.string.cr_vod_password_not_is_empty), textOf(activity, R.id.password_tips_v));
        password(activity, R.id.new_password_edit_v, "1234");
        password(activity, R.id.confirm_password_edit_v, "12");
        activity.findViewById(R.id.password_ok_v).performClick();
        // With 1234 and 12 the two fields differ, so the tip changes to the mismatch message.
        assertEquals(ctx.getString(R.string.cr_vod_password_error_twice), textOf(activity, R.id.password_tips_v));
        password(activity, R.id.confirm_password_edit_v, "1234");
        activity.findViewById(R.id.password_ok_v).performClick();
        // without the login the screen closes and tells the home screen why
        Session.waitFor(activity::isFinishing, 30);
        // The closing screen answers its caller with RESULT_OK and an INFO_KEY extra rather than a
        // plain cancel.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("INFO_KEY"));

        // agreed once: the next start asks for the password, and only the right one opens
        session.loggedIn(ctx, StandIns.DATA_HOST);
        session.initApp(ctx);
        MainActivity again = launch();
        assertTrue(shown(again) instanceof PasswordFragment);
        password(again, R.id.input_password_edit_v, "9999");
        again.findViewById(R.id.password_ok_v).performClick();
        // A wrong password keeps the password page and only changes the tip.
        assertEquals(ctx.getString(R.string.cr_vod_input_error_please_again), textOf(again, R.id.password_tips_v));
        password(again, R.id.input_password_edit_v, "1234");
        again.findViewById(R.id.password_ok_v).performClick();
        Session.waitFor(() -> shown(again) instanceof MainFragment, 30);
        assertFalse(again.isFinishing());
    }

    static RecyclerView list(Activity activity, int id, int count) {
        return list(activity.getWindow().getDecorView(), id, count);
    }

    static RecyclerView list(View root, int id, int count) {
        // Waits until the adapter holds exactly count items, no adapter update is pending and at
        // least one child is laid out, since text and click read views by position and a matching
        // count alone can come before layout.
        Session.waitFor(() -> {
            RecyclerView rv = root.findViewById(id);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count
                    && !rv.hasPendingAdapterUpdates() && rv.getChildCount() > 0;
        }, 30);
        return root.findViewById(id);
    }

    static String text(RecyclerView rv, int position, int textId) {
        View item = rv.getLayoutManager().findViewByPosition(position);
        // A textId of 0 means the item view is itself the TextView, as in the kind lists.
        return ((TextView) (textId == 0 ? item : item.findViewById(textId))).getText().toString();
    }

    static void press(Activity activity, int keyCode) {
        // A down and an up, as from a remote; then a 300 ms pause in real time lets work the key
        // started run before the next key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        long until = System.currentTimeMillis() + 300;
        Session.waitFor(() -> System.currentTimeMillis() > until, 5);
    }

    static void click(RecyclerView rv, int position) {
        // Waits until the position has a laid-out view and no adapter update is pending, so the
        // click lands on the item bound for that position.
        Session.waitFor(() -> !rv.hasPendingAdapterUpdates() && rv.getLayoutManager().findViewByPosition(position) != null, 30);
        rv.getLayoutManager().findViewByPosition(position).performClick();
    }

    /** Agreed and with a password: the main screen after the password, behind the licence check. */
    MainActivity openMain() {
        // Storing the agreed flag and a password under the app's preference keys skips the
        // disclaimer and password setup; the launch then shows password entry, where 1234 opens
        // the main screen.
        AppAdapter.getInstance().saveB(ctx.getString(R.string.cr_vod_relief_flag), true);
        AppAdapter.getInstance().saveStr(ctx.getString(R.string.cr_vod_password_key), "1234");
        session.loggedIn(ctx, StandIns.DATA_HOST);
        session.initApp(ctx);
        MainActivity activity = launch();
        password(activity, R.id.input_password_edit_v, "1234");
        activity.findViewById(R.id.password_ok_v).performClick();
        return activity;
    }

    @Test
    public void browsePagePlayAndFavourite() {
        MainActivity activity = openMain();

        // the "all" kind comes first; kinds without a parent fall under it
        RecyclerView parents = list(activity, R.id.main_kind_l_list, 2);
        assertEquals(ctx.getString(R.string.all), text(parents, 0, 0));
        assertEquals("Topics", text(parents, 1, 0));
        RecyclerView children = list(activity, R.id.main_kind_r_list, 2);
        assertEquals("Featured", text(children, 0, 0));
        // Twelve movies per page; with the label 1/2 the kind spans two pages.
        RecyclerView grid = list(activity, R.id.main_content_list, 12);
        assertEquals("Midnight Tale", text(grid, 0, R.id.main_movie_text_v));
        assertEquals("1/2", textOf(activity, R.id.main_content_page_v));
        // of all 23 movies in the server's list
        assertEquals("Featured|21 of 23", textOf(activity, R.id.main_content_kind_v));
        // into the grid, and a page down from its second row
        Session.waitFor(() -> parents.getFocusedChild() != null, 30);
        // The first Right moves focus from the parent kinds to the child kinds, the second into
        // the grid.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Session.waitFor(() -> children.getFocusedChild() != null, 30);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Session.waitFor(() -> grid.getFocusedChild() != null, 30);
        // Position 6 opens the second row, which makes the rows six wide; Down from there turns to
        // page 2, which holds 9 movies: 12 + 9 = 21, as the label counts.
        grid.getLayoutManager().findViewByPosition(6).requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        Session.waitFor(() -> textOf(activity, R.id.main_content_page_v).equals("2/2"), 30);
        assertEquals("Featured 12", text(list(activity, R.id.main_content_list, 9), 0, R.id.main_movie_text_v));
        // the kind was stored with 300 movies, and the server now has fewer: after the page that
        // shows it, the new last page is fetched once and the scan ends
        VODKind featured = DBMgr.Ins().queryVodKind(((MainFragment) shown(activity)).curSelVOdKind.getKid());
        featured.setTotalMovieNum(300);
        featured.setCachePageTotalNum(3);
        featured.setUiPageTotalNum(25);
        DBMgr.Ins().updateVodKind(featured);
        // Counts the list requests made so far, so the wait below sees only the ones this move
        // causes.
        long listed = StandIns.requests().stream().filter(r -> r.startsWith("/cr/api/list")).count();
        grid.getLayoutManager().findViewByPosition(6).requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Exactly two more list requests, and the scan task finished rather than waiting between
        // fetches; a third request would mean the scan kept going past the new last page.
        Session.waitFor(() -> StandIns.requests().stream().filter(r -> r.startsWith("/cr/api/list")).count() == listed + 2
                && CRVODHelper.Ins().scanMoviesForServerTask.isDone(), 30);

        // a series: its episodes come as "vurl" objects, and play from the media host
        click(parents, 1);
        Session.waitFor(() -> textOf(activity, R.id.main_content_kind_v).startsWith("Collection"), 30);
        click(list(activity, R.id.main_content_list, 1), 0);
        Session.waitFor(() -> shown(activity) instanceof DetailFragment
                && textOf(activity, R.id.details_main_title).startsWith("Late Collection"), 30);
        DetailFragment detail = (DetailFragment) shown(activity);
        // Clearing the record of opened media makes entry 0 the open this play causes.
        IjkMediaPlayer.OPENED.clear();
        activity.findViewById(R.id.details_op_play).performClick();
        Session.waitFor(() -> detail.videoView.isPlaying(), 30);
        // The episode URL is built on DATA_HOST, the host the session logged in to.
        assertEquals(StandIns.DATA_HOST + "/vod/7003/1.m3u8?long=20", IjkMediaPlayer.OPENED.get(0).get("url"));
        activity.findViewById(R.id.details_op_fav).performClick();
        activity.onBackPressed();
        // Back on the main screen; the favourite click counts once the favourites hold one movie,
        // and playing alone put the movie in the history.
        Session.waitFor(() -> shown(activity) instanceof MainFragment && DBMgr.Ins().queryFavMovieNum() == 1, 30);
        assertEquals(1, DBMgr.Ins().queryHistoryMovieNum());
        // CR VOD keeps its own favourites, apart from VOD's
        assertEquals(0, com.models.vod.datas.db.cls.DBMgr.Ins().queryFavMovieNum());
    }

    @Test
    public void filterOnATranslatedArea() {
        MainActivity activity = openMain();
        RecyclerView parents = list(activity, R.id.main_kind_l_list, 2);
        list(activity, R.id.main_content_list, 12);
        Session.waitFor(() -> parents.getFocusedChild() != null, 30);
        // MENU while a parent kind has focus opens the main menu window.
        press(activity, KeyEvent.KEYCODE_MENU);
        MainFragment main = (MainFragment) shown(activity);
        // The menu field starts null, so both the field and the showing window are awaited.
        Session.waitFor(() -> main.mainMenuWindow != null && main.mainMenuWindow.window.isShowing(), 30);
        main.mainMenuWindow.window.getContentView().findViewById(R.id.main_menu_filter).performClick();
        // the areas come translated ("all" first); a pick is sent by its source name
        RecyclerView areas = list(main.filterWindow.window.getContentView(), R.id.vod_filter_area_rv, 4);
        assertEquals("South Korea", text(areas, 2, R.id.vod_filter_category_item_text_v));
        click(areas, 2);
        // The kind label gains the picked area's translated name, and one movie matches it.
        Session.waitFor(() -> textOf(activity, R.id.main_content_kind_v).contains("South Korea"), 30);
        assertEquals("Seoul Rain", text(list(activity, R.id.main_content_list, 1), 0, R.id.main_movie_text_v));
        // another parent kind ends the filter
        click(parents, 1);
        Session.waitFor(() -> textOf(activity, R.id.main_content_kind_v).startsWith("Collection"), 30);
    }

    @Test
    public void searchFromTheMenu() {
        MainActivity activity = openMain();
        RecyclerView parents = list(activity, R.id.main_kind_l_list, 2);
        list(activity, R.id.main_content_list, 12);
        Session.waitFor(() -> parents.getFocusedChild() != null, 30);
        // search, from the menu: the hot list (for CR VOD, every movie, newest first), then
        // initials from the full keyboard
        press(activity, KeyEvent.KEYCODE_MENU);
        MainFragment main = (MainFragment) shown(activity);
        Session.waitFor(() -> main.mainMenuWindow != null && main.mainMenuWindow.window.isShowing(), 30);
        main.mainMenuWindow.window.getContentView().findViewById(R.id.main_menu_search).performClick();
        // Eight movies, the whole hot list, before any key is typed.
        RecyclerView found = list(activity, R.id.search_content_list, 8);
        assertEquals("Midnight Tale", text(found, 0, R.id.search_movie_text_v));
        RecyclerView keys = list(activity, R.id.search_key_rv, 38);
        // by D-pad alone, from Pinyin: Right to Full, Down to the first key (a); keys in rows of 6
        VodJobsTest.dpad(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 2, KeyEvent.KEYCODE_DPAD_DOWN);
        // Key indices, six to a row from a at 0: Down 3 gives 18, s; Up 1 and Right 5 give 18 − 6
        // + 5 = 17, r; Left 5 gives 12, m; Down 4 gives 12 + 24 = 36, del.
        VodJobsTest.dpad(activity, KeyEvent.KEYCODE_DPAD_DOWN, 3, KeyEvent.KEYCODE_DPAD_CENTER); // s
        VodJobsTest.dpad(activity, KeyEvent.KEYCODE_DPAD_UP, 1, KeyEvent.KEYCODE_DPAD_RIGHT, 5, KeyEvent.KEYCODE_DPAD_CENTER); // r
        VodJobsTest.dpad(activity, KeyEvent.KEYCODE_DPAD_LEFT, 5, KeyEvent.KEYCODE_DPAD_CENTER); // m
        VodJobsTest.dpad(activity, KeyEvent.KEYCODE_DPAD_DOWN, 4, KeyEvent.KEYCODE_DPAD_CENTER); // del
        // After del removes m, the typed keys are s and r, and the only match left is Seoul Rain.
        Session.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.search_content_list)).getAdapter().getItemCount() == 1
                && text(activity.findViewById(R.id.search_content_list), 0, R.id.search_movie_text_v).equals("Seoul Rain"), 30);
    }
}
