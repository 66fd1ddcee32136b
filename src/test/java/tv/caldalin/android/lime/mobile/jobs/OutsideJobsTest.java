package tv.caldalin.android.lime.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import tv.caldalin.android.smartplayer.views.drawable.SeekBarDurationProgressBackground;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;

import stubs.backend.Backend;
import tv.caldalin.android.lime.mobile.AppDriver;
import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.PurchaseDomain;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.BuyContentEvent;
import tv.caldalin.android.lime.mobile.gcm.GcmUtils;
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer;
import tv.caldalin.android.lime.mobile.services.MyFirebaseMessagingService;
import tv.caldalin.android.lime.mobile.services.RemoteControlsNotificationService;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainRemoteControlsActivity;
import tv.caldalin.android.lime.mobile.ui.DynamicLinksActivity;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;
import tv.caldalin.android.smartplayer.objects.ReconnectManager;
import tv.caldalin.android.smartplayer.objects.ReconnectScheduler;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
import tv.caldalin.android.lime.mobile.ui.base.movies.BaseMovieItemInfoFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ChannelsFragment;

/** Jobs that reach outside the app: the store, push, dynamic links, remote control, update, ads, statistics. */
@RunWith(RobolectricTestRunner.class)
public class OutsideJobsTest {
    private AppDriver d;

    /** Runs the intent services the app started, as the system would, and returns how many ran. */
    /** What a box's own long poll receives next ("" when nothing within a second). */
    private String boxPoll(String uuid) throws java.io.IOException {
        Backend.pollSeconds = 1;
        try (java.io.InputStream in = new java.net.URL(d.backend.url() + "/api/v1/notifications/subscribe?uuid=" + uuid).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @After
    public void stop() {
        if (d != null) d.stop();
    }

    @Test
    public void storePurchaseOfAMovieEndsUnpaidAndTheMovieStaysLocked() {
        d = AppDriver.start(false);
        shadowOf(AccountManager.get(d.activity())).addAccount(new Account("viewer@example.com", "com.google"));
        // a recurrent (type 3) offer sold through the store: the only kind the code hands to the store
        BusProvider.getInstanceBus().post(new BuyContentEvent(3, 201, "vod.201", 0, 100, "Night Harbour", true, 0));
        d.settle();

        assertTrue(ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(l -> l.msg.startsWith("Purchase flow for vod.201")));
        assertTrue(PurchaseDomain.load(AppDriver.app(), MetaDataManager.Companion.getDeviceId(AppDriver.app())).isEmpty());
    }

    @Test
    public void remoteControlKeysAndTypedTextReachTheBox() throws Exception {
        d = AppDriver.start(false);
        // OPTIMA's splash opens the remote control instead of the main screen (SplashFragment.startRemoteUiLogic)
        d.launch(MainRemoteControlsActivity.class);
        d.click(R.id.remoteBtn5);
        d.click(R.id.remoteSearch);
        d.type(R.id.remoteControlsSearchText, "harbour");
        d.click(R.id.remoteControlsSearchBtn);
        // AppDriver runs the RemoteControlsNotificationService starts, as Android would
        // the account's one set-top box was linked without asking
        assertEquals("command?commandType=Control&commandName=appCommand&action=keyPress&keyCode=53", boxPoll("STB-0002"));
        assertEquals("openSearch?text=harbour", boxPoll("STB-0002"));
    }

    @Test
    public void aVersionBelowTheBlockingMinimumIsRefusedAndTheAppExits() {
        d = new AppDriver(false, AppDriver.LINKED_UID);
        d.backend.minimalVersion("99.0.0", true);
        d.launch();
        assertTrue(d.screen(), d.activity() instanceof SplashActivity);
        assertNotNull(d.screen(), d.find(AppDriver.app().getString(R.string.dialog_text_app_blocked_by_version)));

        d.click("Exit");
        assertTrue(d.activity() == null || d.activity().isFinishing());
    }

    @Test
    public void onTheMainScreenTheStoreReportsNoUpdate() {
        d = AppDriver.start(false);
        assertTrue(d.screen(), d.activity() instanceof MainPhoneActivityNew);
        // UpdateManager asked the store on the main screen and started no update flow
        assertTrue(ShadowLog.getLogsForTag("UpdateManager").stream().anyMatch(l -> l.msg.startsWith("appUpdateInfo.installStatus")));
        assertTrue(ShadowLog.getLogsForTag("UpdateManager").stream().noneMatch(l -> l.msg.startsWith("New version")));
    }

    /** Opens Laugh Lines (in the subscribed Movie Club) from the movies tab and presses play. */
    private void playAMovie() {
        d.click(R.id.tabBtnMovie);
        d.click("Laugh Lines");
        d.click(R.id.btnMoviePayOrPlay);
    }

    @Test
    public void leavingThePlayingAppGoesPictureInPicture() {
        d = AppDriver.start(false);
        playAMovie();
        assertTrue(d.screen(), LimeMoviePlayer.getInstance((FragmentActivity) d.activity()).isPlayerShown());

        // the Home key: Android tells the activity the user is leaving
        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(d.activity());
        assertTrue(d.activity().isInPictureInPictureMode());
    }

    @Test
    public void anExternalDisplayBlocksPlaybackWhereTheBackendSaysSo() {
        d = new AppDriver(false, AppDriver.LINKED_UID);
        d.backend.setting("isPlayingBlockedByScreen", true);
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        d.launch();
        playAMovie();

        assertFalse(d.screen(), LimeMoviePlayer.getInstance((FragmentActivity) d.activity()).isPlayerShown());
        assertNotNull(d.screen(), d.find(AppDriver.app().getString(R.string.error_playback_when_external_display_connected)));
    }

    @Test
    public void statisticsOfTheSignInAndOfTheMoviePlayerReachTheBackend() {
        d = AppDriver.start(false);
        playAMovie();
        d.settle();

        List<String> events = d.backend.careEvents;
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.contains("e=AUTH") && e.contains("values=SUCCESS")));
        // the purchased movie's player reports its status (MoviePlayer.addOttSpy -> OttSpyManager -> playerStatus)
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.contains("e=PLAYER_STATUS")));
    }

    @Test
    public void aMovieStoppedByALostConnectionPlaysAgainWhenTheNetworkReturns() throws Exception {
        d = AppDriver.start(false);
        playAMovie();
        LimeMoviePlayer player = (LimeMoviePlayer) LimeMoviePlayer.getInstance((FragmentActivity) d.activity());
        player.stop();
        // as the player's error callback does when the stream's connection breaks (ExoSmartPlayerCallback.onError)
        new ReconnectManager().createTaskForReconnectPlayContent(AppDriver.app(), 0, 42);
        JobInfo job = AppDriver.app().getSystemService(JobScheduler.class).getPendingJob(ReconnectScheduler.reconnectSchedulerId);
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

        // the network is back: the system runs the job, which starts the reconnect service
        JobParameters params = (JobParameters) java.util.Arrays.stream(JobParameters.class.getConstructors()).filter(c -> c.getParameterCount() == 13).findFirst().get().newInstance(
                null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
        Robolectric.setupService(ReconnectScheduler.class).onStartJob(params);
        // AppDriver runs the ReconnectPlayPlayerService it starts, as Android would
        d.settle();

        // the movie screen took the position from the reconnect and started the movie again
        assertEquals(42, d.fragment(MovieItemPlayFragment.class).getMMovieProgress());
        assertTrue(d.screen(), player.isPlayerShown());
        assertEquals(d.backend.url() + "/stream/vod/202.m3u8", player.getUrl());
    }

    @Test
    public void aChannelsAdvertsFromItsSmartMediaTimelineAreMarkedOnTheSeekBar() {
        d = new AppDriver(false, AppDriver.LINKED_UID);
        for (long id = 101; id <= 103; id++) d.backend.channel(id, "nonSkipAdv", true);
        d.launch();
        d.click(R.id.tabBtnTv);
        // the player asked the stream's metadata.json for the programme's adverts and marks those it got: the channel's
        // breaks in the seed, a start and an end each
        String[] channels = {"Northwave News", "Sport Arena", "Kids Planet"};
        int[] breaks = {1, 2, 0};
        for (int i = 0; i < channels.length; i++) {
            if (i > 0) d.click("Back");
            d.click(channels[i]);
            SeekBar seekBar = (SeekBar) d.view(R.id.seek_bar_duration);
            Drawable progress = ((LayerDrawable) seekBar.getProgressDrawable().getCurrent()).findDrawableByLayerId(android.R.id.progress);
            List<Double> marks = ((SeekBarDurationProgressBackground) progress).getAdvertisementList();
            assertEquals(d.screen(), 2 * breaks[i], marks.size());
            assertTrue(marks.toString(), marks.isEmpty() || 0 < marks.get(0) && marks.get(0) < marks.get(1) && marks.get(1) < 1);
        }
    }

    @Test
    public void pushMessageIsShownOnTheMainScreen() {
        d = AppDriver.start(false);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("sdp_body", "command=show&messageText=Storm warning: the match moves to channel 2").build());
        d.settle();

        assertNotNull(d.screen(), d.find("Storm warning: the match moves to channel 2"));
    }

    @Test
    public void aRefreshedGcmTokenReachesTheBackendOnce() {
        d = AppDriver.start(false);
        // GMS tells the app to fetch its token again (GcmInstanceIDListenerService's intent filter)
        AppDriver.app().startService(new Intent("com.google.android.gms.iid.InstanceID").setPackage(AppDriver.app().getPackageName()));
        d.settle();
        // a later registration finds the token sent
        GcmUtils.startRegistreGcmService(AppDriver.app(), true);
        d.settle();

        List<String> sent = d.backend.calls.stream().filter(c -> c.startsWith("messages/updateGcmRegId")).collect(java.util.stream.Collectors.toList());
        assertEquals(List.of("messages/updateGcmRegId {regId=" + PreferenceUtils.getString("gcm_token", "") + "}"), sent);
    }

    /**
     * Shares what the player plays by its own share button (shown in the LIME variant); the user leaves the program and taps the
     * link, which Android hands to the activity whose filter takes it. The shared screen shows, not covered. Returns the link.
     */
    private Uri shareAndOpenTheLink(String host, String title, Class<? extends Fragment> screen, String... texts) {
        d.view(R.id.share_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(AppDriver.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri link = Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(host, link.getHost());
        assertEquals(title, link.getQueryParameter("st"));
        d.activity().finish();
        d.settle();
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(DynamicLinksActivity.class.getName(), AppDriver.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        AppDriver.app().startActivity(view);
        d.settle();
        assertTrue(d.screen(), d.fragment(screen) != null && d.fragment(screen).getView().isShown());
        assertTrue(d.screen(), d.texts().containsAll(List.of(texts)));
        return link;
    }

    @Test
    public void aLinkThatCarriesNoDeepLinkStillOpensTheApp() {
        d = new AppDriver(false, AppDriver.LINKED_UID);
        // a link of the dynamic link domain without its link parameter: the lookup finds no pending link
        AppDriver.app().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/")).addCategory(Intent.CATEGORY_BROWSABLE).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        d.settle();
        assertEquals(d.screen(), MainPhoneActivityNew.class, d.activity().getClass());
    }

    @Test
    public void aMovieSharedOnThePhoneOpensFromItsLink() {
        d = AppDriver.start(false);
        playAMovie();
        Uri link = shareAndOpenTheLink("links.example", "Laugh Lines", BaseMovieItemInfoFragment.class, "Laugh Lines", "2018, France");
        assertEquals("https://shared.example?type=movie&id=202", link.getQueryParameter("link"));
        assertEquals(d.screen(), MainPhoneActivityNew.class, d.activity().getClass());
    }

    @Test
    public void aMovieSharedOnTheTabletOpensFromItsLink() {
        d = AppDriver.start(true);
        playAMovie();
        Uri link = shareAndOpenTheLink("tvlink.example", "Laugh Lines", BaseMovieItemInfoFragment.class, "Laugh Lines", "2018, France");
        assertEquals("https://media.example?type=movie&id=202", link.getQueryParameter("link"));
        assertEquals(d.screen(), MainTabletActivity.class, d.activity().getClass());
    }

    /** Plays Northwave News from the TV tab and returns its programme on air, as the backend serves it. */
    private Map<String, Object> playAProgramme() {
        d.click(R.id.tabBtnTv);
        d.click("Northwave News");
        long now = System.currentTimeMillis() / 1000;
        return d.backend.programs(101).stream().filter(e -> ((Number) e.get("sdate")).longValue() <= now && ((Number) e.get("fdate")).longValue() > now).findFirst().get();
    }

    @Test
    public void aProgrammeSharedOnThePhoneOpensFromItsLink() {
        d = AppDriver.start(false);
        Map<String, Object> on = playAProgramme();
        Uri link = shareAndOpenTheLink("links.example", "Northwave News / " + on.get("name"), EpgPlayFragment.class, (String) on.get("name"));
        assertEquals("https://shared.example?type=epg&epg_id=" + on.get("id") + "&channel_id=101", link.getQueryParameter("link"));
        // Back from it shows the main page under it, with its rows
        d.activity().onBackPressed();
        d.settle();
        Fragment main = d.fragment(tv.caldalin.android.lime.mobile.ui.phone_new.fragments.MainFragment.class);
        assertTrue(d.screen(), main != null && main.isVisible() && d.texts().containsAll(List.of("Night Harbour", "Harbour Lights")));
    }

    @Test
    public void aProgrammeSharedOnTheTabletOpensFromItsLink() {
        d = AppDriver.start(true);
        Map<String, Object> on = playAProgramme();
        Uri link = shareAndOpenTheLink("tvlink.example", "Northwave News / " + on.get("name"), ChannelsFragment.class, (String) on.get("name"));
        assertEquals("https://media.example?type=epg&epg_id=" + on.get("id") + "&channel_id=101", link.getQueryParameter("link"));
        // Back from it shows the main page under it, with its rows
        d.activity().onBackPressed();
        d.settle();
        Fragment main = d.fragment(tv.caldalin.android.lime.mobile.ui.tablet.fragments.MainFragment.class);
        assertTrue(d.screen(), main != null && main.isVisible() && d.texts().containsAll(List.of("Night Harbour", "Harbour Lights")));
    }
}
