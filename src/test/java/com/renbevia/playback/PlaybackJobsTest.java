/*
 * Tests PlaybackAct through its channel, date and programme RecyclerViews and its video view.
 * list() waits until a list holds an exact item count, its adapter updates are applied and rows
 * are laid out. text() reads a row's text either from the row itself or from a child view. Without
 * a login the activity closes at once; with one, picking a channel, a day and a programme plays a
 * recorded stream.
 */
package com.renbevia.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandIns;
import testsupport.Session;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Catch-up TV from PlaybackAct: channels, the week, a day's programmes, and playing one. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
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
    }

    /**
     * The exact count and the absence of pending updates ensure the rows read next belong to the
     * new data. A list with more or fewer items never satisfies the wait.
     */
    static RecyclerView list(PlaybackAct activity, int id, int count) {
        RecyclerView rv = activity.findViewById(id);
        Session.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count
                && !rv.hasPendingAdapterUpdates() && rv.getChildCount() > 0, 60);
        return rv;
    }

    /**
     * id 0 means the row view is itself the TextView. findViewByPosition returns null for a row
     * that is not laid out, which makes this throw.
     */
    static String text(RecyclerView rv, int position, int id) {
        return ((TextView) (id == 0 ? rv.getLayoutManager().findViewByPosition(position)
                : rv.getLayoutManager().findViewByPosition(position).findViewById(id))).getText().toString();
    }

    @Test
    public void closesWithoutTheLogin() {
        PlaybackAct activity = Robolectric.buildActivity(PlaybackAct.class).setup().get();
        // With no loggedIn call, setup() alone leaves the activity finishing with INFO_KEY in its
        // result.
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("INFO_KEY"));
    }

    @Test
    public void channelsWeekProgrammesAndPlaying() {
        session.loggedIn(ctx, StandIns.DATA_HOST);
        session.initApp(ctx);
        PlaybackAct activity = Robolectric.buildActivity(PlaybackAct.class).setup().get();
        RecyclerView chals = list(activity, R.id.playback_chal_rv, 3);
        assertEquals("CCTV One", text(chals, 0, 0));
        assertEquals("Sports Channel", text(chals, 2, 0));
        RecyclerView dates = list(activity, R.id.playback_date_rv, 7);
        String today = activity.helper.getDateArr().get(0).getDate();
        // The first date row must end with today's date minus its first five characters.
        assertTrue(text(dates, 0, 0).endsWith(today.substring(5)));

        // today's programmes of the first channel, then another channel and day
        RecyclerView epg = list(activity, R.id.playback_epg_rv, 3);
        assertEquals("Network News", text(epg, 1, R.id.epg_title_v));
        assertEquals("19:00-19:30", text(epg, 1, R.id.epg_time_v));
        chals.getLayoutManager().findViewByPosition(2).performClick();
        // The third channel has one programme for today.
        list(activity, R.id.playback_epg_rv, 1);
        // Both days have one programme, so the size alone cannot show the change. The wait also
        // needs the start timestamp to differ from today's.
        String todays = activity.epgs.get(0).getPlayTimestamp();
        dates.getLayoutManager().findViewByPosition(1).performClick();
        Session.waitFor(() -> activity.epgs.size() == 1 && !todays.equals(activity.epgs.get(0).getPlayTimestamp()), 30);
        RecyclerView sports = list(activity, R.id.playback_epg_rv, 1);
        assertEquals("Football Night", text(sports, 0, R.id.epg_title_v));

        // a programme plays from the channel's URL between its times, with the user headers
        IjkMediaPlayer.OPENED.clear();
        sports.getLayoutManager().findViewByPosition(0).performClick();
        Session.waitFor(() -> activity.videoView.isPlaying(), 30);
        Map<String, String> opened = IjkMediaPlayer.OPENED.get(0);
        String start = activity.epgs.get(0).getPlayTimestamp(), end = activity.epgs.get(0).getEndTimestamp();
        // The URL is the channel's dvr path, with starttime and endtime equal to the programme's
        // own timestamps.
        assertEquals(StandIns.DATA_HOST + "/dvr/sports1/index.m3u8?starttime=" + start + "&endtime=" + end, opened.get("url"));
        assertEquals("80000001", opened.get("userid"));
        // 7200_000 ms is two hours, the length of the played range.
        assertEquals(7200_000, activity.videoView.getDuration());
    }
}
