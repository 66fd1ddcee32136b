package tv.caldalin.android.lime.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import tv.caldalin.android.lime.mobile.AppDriver;
import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer;
import tv.caldalin.android.lime.mobile.player.ZalaChannelPlayer;
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseEpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.my.MyListFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteRecordsFragment;
import tv.caldalin.android.smartplayer.SmartPlayer;
import tv.caldalin.android.smartplayer.exo.ExoSmartPlayer;
import tv.caldalin.smlexoplayer.Player;

/** TV jobs from the program's start: channel list, guide and live playback, catch-up, recordings, reminders. */
@RunWith(RobolectricTestRunner.class)
public class TvJobsTest {
    private AppDriver d;
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * The guide lists a day's programs: the tests run in a time zone where it is 11:50 now, so that the programs
     * around now (a finished one an hour and more ago, the next ones) are in today's guide whenever they run, and
     * no channel's program changes while a test runs (several change at noon).
     */
    @Before
    public void noon() {
        int utc = (int) (System.currentTimeMillis() / 1000 % 86400);
        setZone(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((42600 - utc) / 60 * 60)));
    }

    private static void setZone(TimeZone zone) {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
    }

    @After
    public void stop() {
        if (d != null) d.stop();
        setZone(zone);
    }

    /** The recordings list's row that shows this text. */
    private View recordingRow(String text) {
        View rec = d.find(text);
        assertNotNull(d.screen(), rec);
        while (!(rec.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) rec = (View) rec.getParent();
        return rec;
    }

    /** The channel's program on air now, as the backend serves it. */
    private Map<String, Object> onAir(long channelId) {
        long now = System.currentTimeMillis() / 1000;
        for (Map<String, Object> e : d.backend.programs(channelId)) {
            if (((Number) e.get("sdate")).longValue() <= now && ((Number) e.get("fdate")).longValue() > now) return e;
        }
        throw new AssertionError("nothing on air on " + channelId);
    }

    /** Taps the row of a list or grid that shows that text. */
    private void tapItem(String text) {
        View v = d.find(text);
        assertNotNull(text + " not on screen: " + d.texts(), v);
        while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (!(v.getParent() instanceof AdapterView)) {
            d.click(text);
            return;
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        d.settle();
    }

    @Test
    public void channelListByCategoryShowsEachChannelsCurrentProgram() {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnTv);
        assertTrue(d.screen(), d.texts().containsAll(List.of("Northwave News", onAir(101).get("name"), "Sport Arena", onAir(102).get("name"))));

        tapItem("Sport");
        assertTrue(d.screen(), d.texts().containsAll(List.of("Sport Arena", onAir(102).get("name"))));
        assertFalse(d.screen(), d.texts().contains("Northwave News"));
    }

    @Test
    public void favouriteChannelAddedAndRemovedInThePlayerIsKeptOnTheServer() {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnTv);
        tapItem("Northwave News");
        d.click(R.id.favorite);
        assertEquals(java.util.Set.of(101L), d.backend.favorites(1, "Channels"));
        d.click(R.id.favorite);
        assertEquals(java.util.Set.of(), d.backend.favorites(1, "Channels"));
    }

    @Test
    public void channelGuideAndLivePlaybackThenSwitchingChannel() throws Exception {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnTv);
        tapItem("Northwave News");
        assertNotNull(d.screen(), d.fragment(BaseEpgPlayFragment.class));
        // the guide lists the channel's programs, the one on air among them; the player plays the channel's live URL
        assertTrue(d.screen(), d.texts().containsAll(List.of("TV guide. Northwave News", onAir(101).get("name"))));
        ZalaChannelPlayer player = LimeChannelPlayer.getInstance((FragmentActivity) d.activity());
        assertEquals(d.backend.url() + "/stream/live/101/index.m3u8", player.getUrl());
        playsToReady();

        // a swipe over the channel's logo switches to the next channel
        swipeLeft(d.view(R.id.logoContainer));
        assertEquals(d.screen(), d.backend.url() + "/stream/live/102/index.m3u8", player.getUrl());
        assertTrue(d.screen(), d.texts().containsAll(List.of("TV guide. Sport Arena", onAir(102).get("name"))));
        playsToReady();
    }

    /** The screen's channel player, given its surface, plays to READY with no "Playback failed." shown. */
    private void playsToReady() throws InterruptedException {
        d.surfaces();
        SmartPlayer sp = null;
        for (int i = 0; i < 40 && (sp == null || sp.getPlaybackStateSP() != Player.STATE_READY); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            sp = LimeChannelPlayer.getInstance((FragmentActivity) d.activity()).getControlSmartPlayer().getSmartPlayer();
        }
        assertEquals(d.screen(), Player.STATE_READY, sp == null ? -1 : sp.getPlaybackStateSP());
        assertFalse(d.screen(), d.texts().contains("Playback failed."));
    }

    /** The program of the channel {@code shift} programs from the one on air (-1 the one before). */
    private Map<String, Object> program(long channelId, int shift) {
        List<Map<String, Object>> l = d.backend.programs(channelId);
        return l.get(l.indexOf(onAir(channelId)) + shift);
    }

    /** The guide's row of that program (found by its start time), opened by a tap. */
    private View openRow(Map<String, Object> e) {
        String time = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(((Number) e.get("sdate")).longValue() * 1000));
        View v = d.find(time);
        assertNotNull(time + " not in the guide: " + d.texts(), v);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        d.click(v.findViewById(R.id.epg_title_item));
        return v;
    }

    @Test
    public void catchUpPlaysAPastProgramFromItsStart() throws Exception {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnTv);
        for (long id : new long[] {101, 102}) {
            if (id == 102) d.click("Back");
            tapItem(id == 101 ? "Northwave News" : "Sport Arena");
            if (id == 101) {
                // on the first channel the user watches live a while before choosing the program
                playsToReady();
                for (int s = 0; s < 40; s++) { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); Thread.sleep(50); }
            }
            // a program whose catch-up window (an hour either side of its start) is wholly past
            Map<String, Object> past = program(id, -1);
            for (int k = 2; ((Number) past.get("sdate")).longValue() + 3660 > System.currentTimeMillis() / 1000; k++) past = program(id, -k);
            View row = openRow(past);
            d.click(row.findViewById(R.id.play));
            // the player plays the channel's archive (TSTV) URL for that program, from the program's start
            ZalaChannelPlayer player = LimeChannelPlayer.getInstance((FragmentActivity) d.activity());
            assertEquals(d.screen(), d.backend.url() + "/stream/dvr/" + id + "/index.m3u8", player.getUrl());
            assertEquals(((Number) past.get("id")).longValue(), player.epgId);
            assertEquals(past.get("name"), ((TextView) d.view(R.id.tvTitle)).getText().toString());
            playsToReady();
            // it plays at the program's start, give or take the clock that settling moves on (after the tap too, where live played)
            long at = ((ExoSmartPlayer) player.getControlSmartPlayer().getSmartPlayer()).getPlayer().getCurrentPositionAbs();
            assertEquals(d.screen(), ((Number) past.get("sdate")).longValue() * 1000, at, 90e3);
        }
    }

    @Test
    public void recordAProgramFromTheGuideListItWithinTheQuotaAndCancelIt() {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnTv);
        tapItem("Northwave News");
        Map<String, Object> next = program(101, 1);
        View row = openRow(next);
        d.click(row.findViewById(R.id.addRecordLayout));
        d.click("OK");
        // the row's recording mark shows its picture
        View mark = row.findViewById(R.id.ivRecordIndicator);
        assertTrue(d.screen(), mark.isShown() && mark.getBackground() != null);

        d.click("Back");
        d.click("Back");
        d.click(R.id.tabBtnMy);
        tapItem("Recordings");
        // listed, and the quota counts its length against the account's 10 hours
        long length = ((Number) next.get("fdate")).longValue() - ((Number) next.get("sdate")).longValue();
        assertTrue(d.screen(), d.texts().containsAll(List.of((String) next.get("name"), "Northwave News",
                "Used: " + hhmm(length) + ", available: " + hhmm(36000 - length) + " of 10:00")));

        View rec = recordingRow((String) next.get("name"));
        d.click(rec.findViewById(R.id.addRecordLayout));
        d.click("OK");
        assertFalse(d.screen(), d.texts().contains(next.get("name")));
    }

    @Test
    public void aRecordingKeepsItsMarkInTheGuideWhenTheServerCannotListTheRecordings() throws Exception {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnTv);
        tapItem("Northwave News");
        Map<String, Object> next = program(101, 1);
        d.click(openRow(next).findViewById(R.id.addRecordLayout));
        d.click("OK");
        d.click("Back");
        d.click("Back");
        // the server is out of reach when the user opens the recordings
        d.backend.stop();
        d.click(R.id.tabBtnMy);
        tapItem("Recordings");
        for (int i = 0; i < 2; i++) {
            d.activity().onBackPressed();
            d.settle();
        }
        Thread.sleep(1500); // the tabs take one tap in 1.5 s (of the wall clock), and My was tapped just before
        d.click(R.id.tabBtnTv);
        tapItem("Northwave News");
        assertTrue(d.screen(), openRow(next).findViewById(R.id.ivRecordIndicator).isShown());
    }

    @Test
    public void seriesRecordingRefusedBeyondTheQuotaThenRecordedListedAndCancelled() {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnTv);
        tapItem("Sport Arena");
        Map<String, Object> episode = program(102, 1);
        for (int k = 2; !"Match Review".equals(episode.get("name")); k++) episode = program(102, k);
        View row = openRow(episode);
        // the series' coming episodes (the guide's next four days) need more than the account's 10 hours: refused
        d.click(row.findViewById(R.id.addRecordLayout));
        d.click("Record all episodes");
        assertEquals("The recording could not be set.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(d.screen(), row.findViewById(R.id.ivRecordIndicator).isShown());

        d.backend.account("npvrQuota", 7 * 86400);
        d.click(row.findViewById(R.id.addRecordLayout));
        d.click("Record all episodes");
        assertTrue(d.screen(), row.findViewById(R.id.ivRecordIndicator).isShown());

        d.click("Back");
        d.click("Back");
        d.click(R.id.tabBtnMy);
        tapItem("Recordings");
        View rec = recordingRow("Match Review");
        d.click(rec.findViewById(R.id.addRecordLayout));
        d.click("Cancel the series recording");
        // the list is loaded again when the user comes back to it
        d.activity().onBackPressed();
        d.settle();
        // the list's row (the toolbar still shows the title "Recordings")
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        d.fragment(MyListFragment.class).getView().findViewsWithText(rows, "Recordings", View.FIND_VIEWS_WITH_TEXT);
        d.click(rows.get(0));
        assertNotNull(d.screen(), d.fragment(FavoriteRecordsFragment.class));
        assertFalse(d.screen(), d.texts().contains("Match Review"));
    }

    @Test
    public void aFinishedRecordingPlaysFromTheRecordingsList() {
        // the account's recorder has recorded a programme that is over
        d = new AppDriver(false, AppDriver.LINKED_UID);
        Map<String, Object> past = program(101, -1);
        stubs.backend.Inbox.recorded(d.backend, ((Number) past.get("id")).longValue());
        d.launch();
        d.click(R.id.tabBtnMy);
        tapItem("Recordings");
        View rec = recordingRow((String) past.get("name"));
        d.click(rec.findViewById(R.id.play));
        // the player plays the recording's own URL, as the backend lists it
        assertNotNull(d.screen(), d.fragment(tv.caldalin.android.lime.mobile.ui.phone_new.fragments.PlayerFragment.class));
        assertEquals(d.screen(), d.backend.url() + "/stream/npvr/" + past.get("id") + ".m3u8",
                LimeChannelPlayer.getInstance((FragmentActivity) d.activity()).getUrl());
    }

    @Test
    public void reminderOnAFutureProgramSetsItsAlarmsIsListedAndRemoved() {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnTv);
        tapItem("Northwave News");
        // two programs on, so that it is still to come whatever the time
        Map<String, Object> next = program(101, 2);
        View row = openRow(next);
        d.click(row.findViewById(R.id.addNotificationLayout));
        // the row's reminder mark shows its picture
        android.widget.ImageView mark = row.findViewById(R.id.ivNotificationIndicator);
        assertTrue(d.screen(), mark.isShown() && mark.getDrawable() != null);
        // its alarms: five minutes before and at its start
        long start = ((Number) next.get("sdate")).longValue() * 1000;
        assertNotNull(alarmAt(start - 5 * 60_000));
        assertNotNull(alarmAt(start));

        d.click("Back");
        d.click("Back");
        d.click(R.id.tabBtnMy);
        tapItem("Reminders");
        assertTrue(d.screen(), d.texts().containsAll(List.of((String) next.get("name"), "Northwave News")));
        d.click(R.id.btnRemove);
        assertFalse(d.screen(), d.texts().contains(next.get("name")));
        assertNull(alarmAt(start - 5 * 60_000));
        assertNull(alarmAt(start));
    }

    @Test
    public void reminderAlarmPostsTheProgramsNotification() throws Exception {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnTv);
        tapItem("Northwave News");
        Map<String, Object> next = program(101, 2);
        d.click(openRow(next).findViewById(R.id.addNotificationLayout));
        // the user has left the program when the programme starts: its alarm reaches the app, which posts the notification
        d.home();
        alarmAt(((Number) next.get("sdate")).longValue() * 1000).operation.send();
        d.settle();
        List<String> posted = new java.util.ArrayList<>();
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            posted.add(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
        }
        assertTrue(posted.toString(), posted.contains(next.get("name") + " starts now on Northwave News."));
    }

    private static ShadowAlarmManager.ScheduledAlarm alarmAt(long ms) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (a.getTriggerAtMs() == ms) return a;
        }
        return null;
    }

    @Test
    public void tabletChannelListByCategoryBesideTheChosenChannelsGuide() throws Exception {
        d = AppDriver.start(true);
        d.click(R.id.tabBtnTv);
        // channels with their current programs, and the first channel's guide beside them
        assertTrue(d.screen(), d.texts().containsAll(List.of("Northwave News", onAir(101).get("name"), "Sport Arena",
                onAir(102).get("name"), "TV guide. Northwave News")));

        d.click("Sport Arena"); // a tablet row has its own click listener, no list item listener
        assertTrue(d.screen(), d.texts().contains("TV guide. Sport Arena"));
        assertEquals(d.backend.url() + "/stream/live/102/index.m3u8", LimeChannelPlayer.getInstance((FragmentActivity) d.activity()).getUrl());
        playsToReady();
        tapItem("Sport");
        assertFalse(d.screen(), d.texts().contains("Northwave News"));
        assertTrue(d.screen(), d.texts().containsAll(List.of("Sport Arena", onAir(102).get("name"), "TV guide. Sport Arena")));
    }

    @Test
    public void tabletChannelRowsLieClearOfThePlayingPreview() throws Exception {
        d = AppDriver.start(true);
        d.click(R.id.tabBtnTv);
        d.click("All");
        d.click("Sport Arena");
        playsToReady();
        // every row of the channel list, its play icon too, shows whole beside the floating preview
        assertTrue(d.screen(), d.view(R.id.media_player).getGlobalVisibleRect(new Rect()));
        ListView list = (ListView) d.view(R.id.lvCurProgramms);
        assertTrue(d.screen(), list.isShown() && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            d.clearOfPlayer(list.getChildAt(i));
            d.clearOfPlayer(list.getChildAt(i).findViewById(R.id.play));
        }
    }

    @Test
    public void aChannelOfAnUnsubscribedPackageIsBlockedAndPlaysAfterSubscribing() throws Exception {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnTv);
        tapItem("Cinema One");
        // its package Cinema Plus is not subscribed: the app's block, no player
        assertTrue(d.screen(), d.texts().contains("Playing and buying are blocked for this account."));
        assertNull(d.screen(), d.fragment(BaseEpgPlayFragment.class));
        d.click("OK");
        d.click("Back");
        Thread.sleep(1500); // the tabs take one tap in 1.5 s (of the wall clock), and TV was tapped just before
        d.click(R.id.tabBtnMy);
        tapItem("Services");
        d.click(((View) d.find("Cinema Plus:").getParent()).findViewById(R.id.btnPay));
        d.click("OK");
        assertNotNull(d.screen(), d.find("Unsubscribe"));
        for (int i = 0; i < 2; i++) {
            d.activity().onBackPressed();
            d.settle();
        }
        d.click(R.id.tabBtnTv);
        tapItem("Cinema One");
        assertEquals(d.screen(), d.backend.url() + "/stream/live/104/index.m3u8", LimeChannelPlayer.getInstance((FragmentActivity) d.activity()).getUrl());
        playsToReady();
    }

    @Test
    public void servicesStillSubscribeAfterAMovieOpenedFromThemIsLeft() {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnMy);
        tapItem("Services");
        // a movie of Movie Club opens from its row, and back returns to the services
        ViewGroup movies = ((View) d.find("Movie Club:").getParent().getParent()).findViewById(R.id.rootForChannels);
        d.click(((ViewGroup) movies.getChildAt(0)).getChildAt(0));
        assertNotNull(d.screen(), d.fragment(MovieItemPlayFragment.class));
        d.activity().onBackPressed();
        d.settle();
        d.click(((View) d.find("Cinema Plus:").getParent()).findViewById(R.id.btnPay));
        d.click("OK");
        assertNotNull(d.screen(), d.find("Unsubscribe"));
    }

    private static String hhmm(long seconds) {
        return String.format("%02d:%02d", seconds / 3600, seconds / 60 % 60);
    }

    private void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, x0 = v.getWidth() * 0.9f, x1 = v.getWidth() * 0.1f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y, 0));
        d.settle();
    }
}
