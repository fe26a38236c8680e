/*
 * Drives the VOD screen under Robolectric against the StandIns servers: the licence gate, the kind
 * tree and a paged movie grid fed from cache and server pages, the filter window, full-key and T9
 * search, episode play with resume, favourites and history, and the language switch. Each test
 * logs in through Session before launching unless it checks the gate itself, and tearDown releases
 * the VOD database and clears the CR VOD fragment observer. Helpers wait on laid-out lists and
 * labels before reading them, and the key helpers pause 300 ms in real time after each key. dpad
 * is public and also drives CRVodJobsTest's search.
 */
package com.models.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovieUrl;
import com.models.vod.datas.db.cls.DBMgr;
import com.models.vod.fragments.DetailFragment;
import com.models.vod.fragments.FavHistoryFragment;
import com.models.vod.fragments.MainFragment;
import com.models.vod.fragments.VodSearchFragment;
import com.models.vod.newvod.MainActivity;
import com.renbevia.R;
import com.utils.AppMain;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import standin.StandIns;
import testsupport.Session;

/** The VOD jobs, from com.models.vod.newvod.MainActivity, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class VodJobsTest {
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
        // the system's sticky connectivity broadcast, which the screens listen for
        ctx.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        // Releases the VOD database only when a test created its instance.
        if (DBMgr.ins != null) DBMgr.ins.release();
        // the fragments of the screen a test left open go with it
        com.models.crvod.utils.FragmentObserver.ins = null;
    }

    @Test
    public void opensOnlyBehindTheLicenceCheck() {
        // With no login the activity finishes by itself, replying RESULT_OK with an INFO_KEY extra
        // to the screen that opened it.
        ActivityController<MainActivity> refused = Robolectric.buildActivity(MainActivity.class).setup();
        Session.waitFor(() -> refused.get().isFinishing(), 10);
        assertEquals(Activity.RESULT_OK, shadowOf(refused.get()).getResultCode());
        assertTrue(shadowOf(refused.get()).getResultIntent().hasExtra("INFO_KEY"));

        // Once the session is logged in and initialised, the same launch stays open and shows the
        // main fragment.
        session.loggedIn(ctx, StandIns.DATA_HOST);
        session.initApp(ctx);
        ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = open.get();
        assertTrue(!activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.renbevia.R.id.main_fragment_container) instanceof MainFragment);
    }

    /**
     * Logs in and launches without waiting; callers wait on the lists they read.
     */
    MainActivity open() {
        session.loggedIn(ctx, StandIns.DATA_HOST);
        session.initApp(ctx);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static RecyclerView list(Activity activity, int id, int count) {
        // Waits for exactly count items and at least one laid-out child, since text reads views by
        // position.
        Session.waitFor(() -> {
            RecyclerView rv = activity.findViewById(id);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() > 0;
        }, 30);
        return activity.findViewById(id);
    }

    static String text(RecyclerView rv, int position, int textId) {
        View item = rv.getLayoutManager().findViewByPosition(position);
        // A textId of 0 means the item view is itself the TextView.
        return ((TextView) (textId == 0 ? item : item.findViewById(textId))).getText().toString();
    }

    /** A key press on the remote, delivered to the focused view. */
    static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // 300 ms of real time after the key lets the work it started run before the next key.
        long until = System.currentTimeMillis() + 300;
        Session.waitFor(() -> System.currentTimeMillis() > until, 5);
    }

    /** Moves the focus to a grid item, as the system's D-pad navigation does, then presses a key there. */
    static void pageTo(Activity activity, int gridId, int pageTextId, int keyCode, int position, String page) {
        TextView pageV = activity.findViewById(pageTextId);
        RecyclerView grid = activity.findViewById(gridId);
        // findViewByPosition is null until the position is laid out, hence the wait before
        // focusing.
        Session.waitFor(() -> grid.getLayoutManager().findViewByPosition(position) != null, 30);
        grid.getLayoutManager().findViewByPosition(position).requestFocus();
        press(activity, keyCode);
        // waitFor fails with an AssertionError; it is rethrown naming the page the label actually
        // shows, which is what a failing paging step needs.
        try { Session.waitFor(() -> pageV.getText().toString().equals(page), 30); } catch (AssertionError e) { throw new AssertionError("page " + pageV.getText() + " not " + page); }
    }

    @Test
    public void kindTreeAndMovieListsPageThroughCacheAndServer() {
        MainActivity activity = open();
        RecyclerView parents = list(activity, R.id.main_kind_l_list, 2);
        assertEquals("电影", text(parents, 0, 0));
        assertEquals("电视剧", text(parents, 1, 0));
        RecyclerView children = list(activity, R.id.main_kind_r_list, 2);
        assertEquals("动作", text(children, 0, 0));
        assertEquals("喜剧", text(children, 1, 0));
        // the filter tags are in the database too
        assertEquals(3, DBMgr.Ins().queryVodKindsForPidKid(-4, -2).size());

        // Ten movies per page over 11 pages, so the kind holds between 101 and 110 movies.
        RecyclerView grid = list(activity, R.id.main_content_list, 10);
        assertEquals("Action 001", text(grid, 0, R.id.main_movie_text_v));
        TextView pageV = activity.findViewById(R.id.main_content_page_v);
        assertEquals("1/11", pageV.getText().toString());
        // from the kind lists into the grid
        Session.waitFor(() -> parents.getFocusedChild() != null, 30);
        // Two Rights carry focus from the parent kinds through the child kinds into the grid.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Session.waitFor(() -> children.getFocusedChild() != null, 30);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Session.waitFor(() -> grid.getFocusedChild() != null, 30);
        // Down from position 5 turns the page; nine presses reach page 10, whose first movie is
        // number (10 − 1) × 10 + 1 = 91.
        for (int page = 2; page <= 10; page++) pageTo(activity, R.id.main_content_list, R.id.main_content_page_v, KeyEvent.KEYCODE_DPAD_DOWN, 5, page + "/11");
        assertEquals("Action 091", text(grid, 0, R.id.main_movie_text_v));
        assertEquals(100, DBMgr.Ins().queryVodMoviesForKind(11, 0).size() * 10);
        // page 11 is past the first server page of 100: it comes from the server
        pageTo(activity, R.id.main_content_list, R.id.main_content_page_v, KeyEvent.KEYCODE_DPAD_DOWN, 5, "11/11");
        // Page 11 holds 5 movies, so the kind has 105: ten full pages and five more, the first
        // numbered 101.
        Session.waitFor(() -> grid.getAdapter().getItemCount() == 5, 30);
        assertEquals("Action 101", text(grid, 0, R.id.main_movie_text_v));
        // the kind was stored with 300 movies, and the server now has fewer: the reload fetches
        // the new last page once and ends, so the next paging still runs
        VODKind action = DBMgr.Ins().queryVodKind(11);
        action.setTotalMovieNum(300);
        action.setCachePageTotalNum(3);
        action.setUiPageTotalNum(30);
        DBMgr.Ins().updateVodKind(action);
        // Requests made so far; the match below looks only at later ones.
        int asked = StandIns.requests().size();
        grid.getLayoutManager().findViewByPosition(0).requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // The later requests, joined into one string, must hold a body with "page":3 and after it
        // one with "page":2: the claimed third cache page first, then the new last one.
        Session.waitFor(() -> StandIns.requests().subList(asked, StandIns.requests().size()).toString().matches(".*\"page\":3.*\"page\":2.*"), 30);
        // Up from position 0 goes back a page, and the label reads 10/11 again rather than a count
        // out of 30, so the claimed 30 pages did not stay.
        pageTo(activity, R.id.main_content_list, R.id.main_content_page_v, KeyEvent.KEYCODE_DPAD_UP, 0, "10/11");
        assertEquals("Action 091", text(grid, 0, R.id.main_movie_text_v));
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    static void click(RecyclerView rv, int position) {
        // Waits for the position to be laid out with no pending adapter update before clicking it.
        Session.waitFor(() -> !rv.hasPendingAdapterUpdates() && rv.getLayoutManager().findViewByPosition(position) != null, 30);
        rv.getLayoutManager().findViewByPosition(position).performClick();
    }

    static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the menu and picks an option of the filter window: row 0 category, 1 area, 2 language. */
    static void filter(MainActivity activity, int row, int position) {
        // main_tips_v opens the main menu here; the menu window is then read straight from the
        // fragment without a wait.
        activity.findViewById(R.id.main_tips_v).performClick();
        MainFragment main = (MainFragment) shown(activity);
        main.mainMenuWindow.window.getContentView().findViewById(R.id.main_menu_filter).performClick();
        int[] rows = {R.id.vod_filter_category_rv, R.id.vod_filter_area_rv, R.id.vod_filter_lang_rv};
        RecyclerView rv = main.filterWindow.window.getContentView().findViewById(rows[row]);
        // Waits until the row has an item at position before clicking it.
        Session.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position, 30);
        click(rv, position);
    }

    @Test
    public void filterByCategoryAreaAndLanguage() {
        MainActivity activity = open();
        list(activity, R.id.main_content_list, 10);
        filter(activity, 0, 1);
        // Each pick narrows the last: 108 movies, then 2, then 1, and the label joins the picks
        // with |.
        Session.waitFor(() -> textOf(activity, R.id.main_content_kind_v).equals("电影 (108)"), 30);
        filter(activity, 1, 2);
        Session.waitFor(() -> textOf(activity, R.id.main_content_kind_v).equals("电影|香港 (2)"), 30);
        filter(activity, 2, 2);
        Session.waitFor(() -> textOf(activity, R.id.main_content_kind_v).equals("电影|香港|粤语 (1)"), 30);
        assertEquals("开心鬼", text(list(activity, R.id.main_content_list, 1), 0, R.id.main_movie_text_v));
        // another parent kind ends the filter
        click(list(activity, R.id.main_kind_l_list, 2), 1);
        Session.waitFor(() -> textOf(activity, R.id.main_content_kind_v).contains("国产"), 30);
    }

    @Test
    public void filterOnTranslatedAreaAndLanguage() {
        // what the home screen's pick of English leaves: translation on, the app in English
        AppMain.setTranslateOpen(true);
        com.models.vod.utils.EXUtils.switchLanguage(ctx, "en");
        try {
            MainActivity activity = open();
            list(activity, R.id.main_content_list, 10);
            filter(activity, 0, 1);
            filter(activity, 1, 2);
            // Only the end of the label is checked: the picks come through translated, and the
            // kind name before them is not asserted.
            Session.waitFor(() -> textOf(activity, R.id.main_content_kind_v).endsWith("|Hong Kong (2)"), 30);
            filter(activity, 2, 2);
            Session.waitFor(() -> textOf(activity, R.id.main_content_kind_v).endsWith("|Hong Kong|Cantonese (1)"), 30);
            // The movie title itself stays as the server sent it.
            assertEquals("开心鬼", text(list(activity, R.id.main_content_list, 1), 0, R.id.main_movie_text_v));
        } finally {
            // Turns translation back off even when an assertion fails, so tests after this one
            // start without it.
            AppMain.setTranslateOpen(false);
        }
    }

    @Test
    public void searchWithFullKeysAndT9() {
        MainActivity activity = open();
        list(activity, R.id.main_content_list, 10);
        activity.findViewById(R.id.search_v).performClick();
        // the hot list comes first
        RecyclerView found = list(activity, R.id.search_content_list, 3);
        assertEquals("山海情", text(found, 0, R.id.search_movie_text_v));
        RecyclerView keys = list(activity, R.id.search_key_rv, 38);
        // by D-pad alone, from Pinyin: Right to Full, then Down lands on the first key (a); keys in rows of 6
        dpad(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 2, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down must land on position 0, key a, before moves are counted from it.
        Session.waitFor(() -> keys.getFocusedChild() != null && keys.getChildAdapterPosition(keys.getFocusedChild()) == 0, 30);
        // Keys run six to a row from a at 0: Right 3 gives 3, d; Down 1 and Left 2 give 3 + 6 − 2
        // = 7, h; Down 3 gives 7 + 18 = 25, z; the later Down 2 and Left 1 give 25 + 12 − 1 = 36,
        // del.
        dpad(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 3, KeyEvent.KEYCODE_DPAD_CENTER); // d
        dpad(activity, KeyEvent.KEYCODE_DPAD_DOWN, 1, KeyEvent.KEYCODE_DPAD_LEFT, 2, KeyEvent.KEYCODE_DPAD_CENTER); // h
        dpad(activity, KeyEvent.KEYCODE_DPAD_DOWN, 3, KeyEvent.KEYCODE_DPAD_CENTER); // z
        // keyBuilder holds the typed letters; it is read from the search fragment now shown.
        assertEquals("dhz", ((VodSearchFragment) shown(activity)).keyBuilder.toString());
        dpad(activity, KeyEvent.KEYCODE_DPAD_DOWN, 2, KeyEvent.KEYCODE_DPAD_LEFT, 1, KeyEvent.KEYCODE_DPAD_CENTER); // del
        // del drops z, leaving dh; the page label 1/1 and a single result must both hold.
        Session.waitFor(() -> textOf(activity, R.id.search_movies_page_v).equals("1/1")
                && ((RecyclerView) activity.findViewById(R.id.search_content_list)).getAdapter().getItemCount() == 1, 30);
        assertEquals("大话西游", text(activity.findViewById(R.id.search_content_list), 0, R.id.search_movie_text_v));

        // T9: the group keys open a window whose directions pick a letter
        activity.findViewById(R.id.search_t9key_v).performClick();
        // The T9 pad has 11 keys.
        RecyclerView t9 = list(activity, R.id.search_key_rv, 11);
        VodSearchFragment search = (VodSearchFragment) shown(activity);
        click(t9, 5); // pqrs6: centre p, left q, up r, right s
        // The popup's directions go to its key listener: Right on pqrs6 picks s, and Left on ghi3
        // below picks h.
        t9key(search, KeyEvent.KEYCODE_DPAD_RIGHT);
        click(t9, 2); // ghi3: left h
        t9key(search, KeyEvent.KEYCODE_DPAD_LEFT);
        Session.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.search_content_list)).getAdapter().getItemCount() == 1
                && text(activity.findViewById(R.id.search_content_list), 0, R.id.search_movie_text_v).equals("山海情"), 30);
        // The typed letters are s and h, one per group key.
        assertEquals("sh", search.keyBuilder.toString());
    }

    /**
     * D-pad keys as the system delivers them: each goes to the focused view first, and an arrow
     * that no one takes moves the focus that way. Arguments: key, times, key, times, ..., a last
     * key pressed once.
     */
    public static void dpad(Activity activity, int... keys) {
        // Arguments are read two at a time; when the last key has no count after it, i + 1 runs
        // past the end and it is pressed once. For (RIGHT, 2, DOWN): RIGHT twice at i = 0, then
        // DOWN once at i = 2.
        for (int i = 0; i < keys.length; i += 2) {
            for (int n = i + 1 < keys.length ? keys[i + 1] : 1; n > 0; n--) {
                int key = keys[i];
                boolean taken = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                // Focus is read after the down event, so a view that moved focus while handling
                // the key is where the search starts.
                View focused = activity.getWindow().getDecorView().findFocus();
                // Keys other than the four arrows map to 0 and never move focus.
                int direction = key == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : key == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                        : key == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : key == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
                // Focus moves only when no view took the key and a view lies that way;
                // requestFocus is given the direction too.
                if (!taken && direction != 0 && focused != null && focused.focusSearch(direction) != null) focused.focusSearch(direction).requestFocus(direction);
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
                // The same 300 ms real-time pause as press, after each single press.
                long until = System.currentTimeMillis() + 300;
                Session.waitFor(() -> System.currentTimeMillis() > until, 5);
            }
        }
    }

    /** A key on the T9 popup, which holds the key focus on a device: it reaches the popup root's listener. */
    static void t9key(VodSearchFragment search, int keyCode) {
        // The listener is called directly with the popup's root view and only a down event; no up
        // event follows.
        View root = search.t9Window.rootV;
        search.t9Window.mOnKeyListener.onKey(root, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        long until = System.currentTimeMillis() + 300;
        Session.waitFor(() -> System.currentTimeMillis() > until, 5);
    }

    /** The series of kind 国产: 电视剧 on the left, then its first child. */
    static DetailFragment openSeries(MainActivity activity) {
        click(list(activity, R.id.main_kind_l_list, 2), 1);
        Session.waitFor(() -> textOf(activity, R.id.main_content_kind_v).startsWith("电视剧|国产"), 30);
        click(list(activity, R.id.main_content_list, 1), 0);
        // The detail page is ready once its title starts with the series name.
        Session.waitFor(() -> shown(activity) instanceof DetailFragment
                && textOf(activity, R.id.details_main_title).startsWith("山海情"), 30);
        return (DetailFragment) shown(activity);
    }

    @Test
    public void detailPlaysAnEpisodeAndResumesIt() {
        MainActivity activity = open();
        list(activity, R.id.main_content_list, 10);
        DetailFragment detail = openSeries(activity);
        assertEquals("Director: Kong Sheng", textOf(activity, R.id.details_dy));
        // 45 episodes, in pages of 40
        activity.findViewById(R.id.details_op_juji).performClick();
        // Two page tabs, 1-40 and 41-45; the second holds 5 episodes.
        RecyclerView pages = list(activity, R.id.details_list_up, 2);
        assertEquals("41-45", text(pages, 1, 0));
        click(pages, 1);
        RecyclerView episodes = list(activity, R.id.details_list_down, 5);
        IjkMediaPlayer.OPENED.clear();
        // Position 2 on the 41-45 page is episode 40 + 2 + 1 = 43, the number in the opened URL.
        click(episodes, 2);
        Session.waitFor(() -> detail.videoView.isPlaying(), 30);
        Map<String, String> opened = IjkMediaPlayer.OPENED.get(IjkMediaPlayer.OPENED.size() - 1);
        assertEquals(StandIns.DATA_HOST + "/vod/2001/43.m3u8?long=45", opened.get("url"));
        // The player also gets the session's user id, and a usertoken that starts with that id and
        // a dash.
        assertEquals("80000001", opened.get("userid"));
        assertTrue(opened.get("usertoken").startsWith("80000001-"));

        // leaving the page keeps the position, and playing the episode again resumes there
        Session.waitFor(() -> detail.videoView.getCurrentPosition() > 1500, 30);
        VODMovieUrl url = detail.vodMovieUrl;
        activity.onBackPressed();
        Session.waitFor(() -> shown(activity) instanceof MainFragment, 30);
        // Going back stored the progress against that episode's URL row.
        int saved = DBMgr.Ins().queryPlayedMovieUrl(url).getPlayProgress();
        assertTrue(String.valueOf(saved), saved > 1500);
        click(list(activity, R.id.main_content_list, 1), 0);
        Session.waitFor(() -> shown(activity) instanceof DetailFragment, 30);
        DetailFragment again = (DetailFragment) shown(activity);
        Session.waitFor(() -> activity.findViewById(R.id.details_op_play) != null && textOf(activity, R.id.details_main_title).startsWith("山海情"), 30);
        activity.findViewById(R.id.details_op_play).performClick();
        Session.waitFor(() -> again.videoView.isPlaying(), 30);
        // Playing the series again starts at or after the stored position, on episode index 42:
        // zero-based, 43 − 1.
        assertTrue(again.videoView.getCurrentPosition() >= saved);
        assertEquals(42, again.vodMovieUrl.getUrlIndex());
    }

    @Test
    public void favouritesAndHistoryListDeleteAndEmpty() {
        MainActivity activity = open();
        list(activity, R.id.main_content_list, 10);
        click(list(activity, R.id.main_content_list, 10), 0);
        Session.waitFor(() -> shown(activity) instanceof DetailFragment && textOf(activity, R.id.details_main_title).startsWith("Action 001"), 30);
        // The button label flips at once, before any database wait.
        activity.findViewById(R.id.details_op_fav).performClick();
        assertEquals("Unfavourite", textOf(activity, R.id.details_op_fav));
        activity.findViewById(R.id.details_op_play).performClick();
        // Playing puts the movie in the history.
        Session.waitFor(() -> DBMgr.Ins().queryHistoryMovieNum() == 1, 30);
        activity.onBackPressed();
        Session.waitFor(() -> shown(activity) instanceof MainFragment && DBMgr.Ins().queryFavMovieNum() == 1, 30);
        click(list(activity, R.id.main_content_list, 10), 1);
        Session.waitFor(() -> shown(activity) instanceof DetailFragment && textOf(activity, R.id.details_main_title).startsWith("Action 002"), 30);
        activity.findViewById(R.id.details_op_fav).performClick();
        activity.onBackPressed();
        Session.waitFor(() -> shown(activity) instanceof MainFragment && DBMgr.Ins().queryFavMovieNum() == 2, 30);

        activity.findViewById(R.id.fav_v).performClick();
        Session.waitFor(() -> shown(activity) instanceof FavHistoryFragment, 30);
        RecyclerView favs = list(activity, R.id.fav_history_content_list, 2);
        // The movie favourited last is listed first.
        assertEquals("Action 002", text(favs, 0, R.id.main_movie_text_v));
        assertEquals("Favourites (2)", textOf(activity, R.id.fav_history_content_kind_v));
        // delete one: into the grid, MENU on a movie, then confirm
        Session.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.fav_history_kind_l_list)).getFocusedChild() != null, 30);
        // Two Rights move focus from the left kind list through the right list into the grid.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Session.waitFor(() -> favs.getFocusedChild() != null, 30);
        // MENU on the focused movie asks to delete it, and confirm accepts.
        press(activity, KeyEvent.KEYCODE_MENU);
        confirm();
        list(activity, R.id.fav_history_content_list, 1);
        // Action 002 was the focused movie, so Action 001 remains.
        assertEquals("Action 001", text(favs, 0, R.id.main_movie_text_v));
        // history lists the movie played
        click(list(activity, R.id.fav_history_kind_l_list, 2), 1);
        Session.waitFor(() -> textOf(activity, R.id.fav_history_content_kind_v).equals("History (1)"), 30);
        // empty all: the action on the right, then confirm
        click(list(activity, R.id.fav_history_kind_r_list, 1), 0);
        confirm();
        Session.waitFor(() -> textOf(activity, R.id.fav_history_content_kind_v).equals("History (0)"), 30);
        // Emptying the history leaves the favourites untouched.
        assertEquals(0, DBMgr.Ins().queryHistoryMovieNum());
        assertEquals(1, DBMgr.Ins().queryFavMovieNum());
    }

    @Test
    public void languagePickReopensTheScreen() {
        session.loggedIn(ctx, StandIns.DATA_HOST);
        session.initApp(ctx);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        list(activity, R.id.main_content_list, 10);
        activity.findViewById(R.id.main_tips_v).performClick();
        ((MainFragment) shown(activity)).mainMenuWindow.window.getContentView().findViewById(R.id.main_menu_language).performClick();
        // The language list lives in a popup window, reached through the application's latest
        // popup rather than the activity's views.
        RecyclerView langs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.language_rv);
        click(langs, 1); // English
        // Picking a language recreates the activity: the controller then holds a new instance.
        Session.waitFor(() -> controller.get() != activity, 30);
        // on a device both instances share one activity record: finishing the old one closes the screen
        assertTrue(!activity.isFinishing());
        MainActivity again = controller.get();
        assertTrue(!again.isFinishing());
        list(again, R.id.main_kind_l_list, 2);
        list(again, R.id.main_content_list, 10);
    }

    static void confirm() {
        // Waits for a showing dialog, presses its positive button, then resets the shadow so the
        // next call waits for a new dialog instead of finding this one.
        Session.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
    }
}
