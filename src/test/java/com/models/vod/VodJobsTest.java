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

import com.models.vod.datas.db.cls.DBMgr;
import com.models.vod.fragments.MainFragment;
import com.models.vod.newvod.MainActivity;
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
        if (DBMgr.ins != null) DBMgr.ins.release();
    }

    @Test
    public void opensOnlyBehindTheLicenceCheck() {
        ActivityController<MainActivity> refused = Robolectric.buildActivity(MainActivity.class).setup();
        Session.waitFor(() -> refused.get().isFinishing(), 10);
        assertEquals(Activity.RESULT_OK, shadowOf(refused.get()).getResultCode());
        assertTrue(shadowOf(refused.get()).getResultIntent().hasExtra("INFO_KEY"));

        session.loggedIn(ctx, StandIns.DATA_HOST);
        session.initApp(ctx);
        ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = open.get();
        assertTrue(!activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.renbevia.R.id.main_fragment_container) instanceof MainFragment);
    }

    MainActivity open() {
        session.loggedIn(ctx, StandIns.DATA_HOST);
        session.initApp(ctx);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static RecyclerView list(Activity activity, int id, int count) {
        Session.waitFor(() -> {
            RecyclerView rv = activity.findViewById(id);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() > 0;
        }, 30);
        return activity.findViewById(id);
    }

    static String text(RecyclerView rv, int position, int textId) {
        View item = rv.getLayoutManager().findViewByPosition(position);
        return ((TextView) (textId == 0 ? item : item.findViewById(textId))).getText().toString();
    }

    /** A key press on the remote, delivered to the focused view. */
    static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Session.waitFor(() -> true, 1);
    }

    /** Moves the focus to a grid item, as the system's D-pad navigation does, then presses a key there. */
    static void pageTo(Activity activity, int gridId, int pageTextId, int keyCode, int position, String page) {
        TextView pageV = activity.findViewById(pageTextId);
        RecyclerView grid = activity.findViewById(gridId);
        Session.waitFor(() -> grid.getLayoutManager().findViewByPosition(position) != null, 30);
        grid.getLayoutManager().findViewByPosition(position).requestFocus();
        press(activity, keyCode);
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

        RecyclerView grid = list(activity, R.id.main_content_list, 10);
        assertEquals("Action 001", text(grid, 0, R.id.main_movie_text_v));
        TextView pageV = activity.findViewById(R.id.main_content_page_v);
        assertEquals("1/11", pageV.getText().toString());
        // from the kind lists into the grid
        Session.waitFor(() -> parents.getFocusedChild() != null, 30);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Session.waitFor(() -> children.getFocusedChild() != null, 30);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Session.waitFor(() -> grid.getFocusedChild() != null, 30);
        for (int page = 2; page <= 10; page++) pageTo(activity, R.id.main_content_list, R.id.main_content_page_v, KeyEvent.KEYCODE_DPAD_DOWN, 5, page + "/11");
        assertEquals("Action 091", text(grid, 0, R.id.main_movie_text_v));
        assertEquals(100, DBMgr.Ins().queryVodMoviesForKind(11, 0).size() * 10);
        // page 11 is past the first server page of 100: it comes from the server
        pageTo(activity, R.id.main_content_list, R.id.main_content_page_v, KeyEvent.KEYCODE_DPAD_DOWN, 5, "11/11");
        Session.waitFor(() -> grid.getAdapter().getItemCount() == 5, 30);
        assertEquals("Action 101", text(grid, 0, R.id.main_movie_text_v));
        pageTo(activity, R.id.main_content_list, R.id.main_content_page_v, KeyEvent.KEYCODE_DPAD_UP, 0, "10/11");
        assertEquals("Action 091", text(grid, 0, R.id.main_movie_text_v));
    }
}
