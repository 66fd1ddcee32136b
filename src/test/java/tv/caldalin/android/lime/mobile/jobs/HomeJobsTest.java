/*
 * Tests the app's screens from launch through AppDriver: they tap by visible text or view id and
 * read the shown texts, the current activity and the fragments, against a backend whose content
 * Inbox can edit before launch. The backend records each request as a string in d.backend.calls,
 * and called checks with a regex that the app sent a request. Each test builds its own driver, and
 * the @After method stops it. Static state such as AppDriver.clockMs is changed only inside try
 * and restored in finally, so later tests see it unchanged.
 */
package tv.caldalin.android.lime.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.Inbox;

import tv.caldalin.android.lime.mobile.AppDriver;
import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.EProportions;
import tv.caldalin.android.lime.mobile.managers.ConfigManager;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.LoginDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.MessageLoaderDialogFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.SearchFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying.RemotePlayingChannelFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying.RemotePlayingMovieFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;
import tv.caldalin.android.lime.mobile.views.CustomEditText;
import tv.caldalin.android.smartplayer.preference.AspectRatioPreference;

/** Home screen, search, operator messages, settings and devices, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private AppDriver d;

    @After
    public void stop() {
        if (d != null) d.stop();
    }

    /**
     * Holds the list's monitor while streaming it. The first space-separated word of the pattern
     * is a cheap prefix filter before the full regex, so "multiroom/unlink .*" first needs a call
     * starting with "multiroom/unlink".
     */
    private boolean called(String call) {
        synchronized (d.backend.calls) {
            return d.backend.calls.stream().anyMatch(c -> c.startsWith(call.split(" ")[0]) && c.matches(call));
        }
    }

    @Test
    public void homeRowsComeFromTheBackendAndATapOpensTheMovie() {
        d = AppDriver.start(false);
        assertTrue(d.screen(), d.texts().containsAll(List.of("Top 10 programmes", "Harbour Lights", "Iron Road")));
        d.click("Laugh Lines");
        assertNotNull(d.screen(), d.fragment(MovieItemPlayFragment.class));
        assertTrue(d.screen(), d.texts().containsAll(List.of("Laugh Lines", "2018, France", "Comedy")));
    }

    @Test
    public void aMovieAndASeriesWithoutAnAccessLevelAreListedOnTheHomeRows() {
        d = new AppDriver(false, AppDriver.LINKED_UID);
        // accessLevel is removed before launch, so the app loads both items without it.
        Inbox.content(d.backend, 202L).remove("accessLevel");
        Inbox.content(d.backend, 301L).remove("accessLevel");
        d.launch();
        assertTrue(d.screen(), d.texts().containsAll(List.of("Harbour Lights", "Night Harbour", "Laugh Lines")));
    }

    @Test
    public void theMovieBannerAndARecommendationOpenTheirMovies() {
        d = AppDriver.start(false);
        // the banners turn every 8 s: the clock stays short of that while the user steps on to the movie's banner
        // (the stand-in draws an image in one colour from its name) and taps it
        long clock = AppDriver.clockMs;
        // 5 s stays below the 8 s turn, so the banner does not change by itself while the user
        // taps through.
        AppDriver.clockMs = 5_000;
        try {
            ImageView banner = (ImageView) d.view(R.id.image_button_banner);
            // At most two taps on next; the loop stops once pixel (0,0) has the colour expected
            // for banner201.png. If that colour never shows, the banner is still tapped and the
            // fragment assertion below fails.
            for (int i = 0; i < 2 && ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0) != ("banner201.png".hashCode() | 0xFF404040); i++) {
                d.click(R.id.image_button_next_banner);
            }
            d.click(banner);
        } finally {
            // The clock is restored in finally so other tests see the usual clock.
            AppDriver.clockMs = clock;
        }
        assertNotNull(d.screen(), d.fragment(MovieItemPlayFragment.class));
        // its card names the director and the cast
        assertTrue(d.screen(), d.texts().containsAll(List.of("Night Harbour", "DIRECTOR: Ada Lind", "CAST: Tom Berg - Captain")));
        d.activity().onBackPressed();
        d.settle();
        // the row shows each recommendation, the series among them
        List<String> t = d.texts();
        // Harbour Lights must appear after the Recommended heading, not only in an earlier row.
        assertTrue(d.screen(), t.contains("Recommended") && t.subList(t.indexOf("Recommended"), t.size()).contains("Harbour Lights"));
        d.click("The Quiet Sea");
        assertTrue(d.screen(), d.texts().containsAll(List.of("The Quiet Sea", "2022, United Kingdom", "Documentary")));
    }

    @Test
    public void searchFindsByATypedWordAndAnEmptyWordShowsNothing() {
        d = AppDriver.start(false);
        d.click(R.id.menuItemSearch);
        assertNotNull(d.screen(), d.fragment(SearchFragment.class));
        CustomEditText word = (CustomEditText) d.view(R.id.etSearch);
        word.setText("Harbour");
        d.settle();
        assertTrue(d.screen(), d.texts().containsAll(List.of("Night Harbour", "Harbour Lights")));
        // Clearing the word must empty the results, not just leave the last ones on screen.
        word.setText("");
        d.settle();
        assertFalse(d.screen(), d.texts().contains("Harbour Lights"));
    }

    @Test
    public void aMessageOpensInFullAndIsMarkedRead() {
        d = AppDriver.start(false);
        d.click("My");
        d.click("Messages");
        // The message text holds the backend's own URL, so it is built from d.backend.url().
        assertTrue(d.screen(), d.texts().contains("Our terms of use changed: " + d.backend.url() + "/license.txt"));
        d.click("Welcome to Northwave TV.");
        assertNotNull(d.screen(), d.fragment(MessageLoaderDialogFragment.class));
        assertTrue(d.screen(), d.texts().containsAll(List.of("Welcome", "OK")));
        // The braces are escaped for the regex, and .* allows other keys between id=1 and
        // status=2.
        assertTrue(d.backend.calls.toString(), called("messages/set_status \\{id=1, .*status=2\\}"));
    }

    @Test
    public void languageChoiceRestartsTheAppInIt() {
        d = AppDriver.start(false);
        d.click("Settings");
        d.click("Language");
        d.click("Русский");
        d.click("OK");
        // The restarted activity's configuration must carry the chosen locale.
        assertEquals("ru", d.activity().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(d.screen(), d.activity() instanceof MainPhoneActivityNew);
        // the labels come from values-ru
        d.click("Настройки");
        assertTrue(d.screen(), d.texts().containsAll(List.of("Язык", "Режим приложения")));
    }

    @Test
    public void appModeTabletRestartsInTabletMode() {
        d = AppDriver.start(false);
        d.click("Settings");
        d.click("App mode");
        d.click("Tablet");
        d.click("OK");
        assertTrue(d.screen(), d.activity() instanceof MainTabletActivity);
    }

    @Test
    public void aboutShowsTheVersionAndThisVariantHidesTheLicence() {
        d = AppDriver.start(false);
        d.click("Settings");
        d.click("About");
        assertTrue(d.screen(), d.texts().contains("Version 5.19.22"));
        // EAppVariant.showLicenseInfo is false for this variant: no licence button
        assertFalse(d.screen(), d.view(R.id.btnLicense).isShown());
    }

    @Test
    public void serverSettingsRefuseABadAddressAndTakeANewDeviceId() {
        // ROBO-NEW is not linked to the account, so launch stops at the splash; a long press on
        // the version label opens the server settings.
        d = new AppDriver(false, "ROBO-NEW").launch();
        d.view(R.id.tvAppVersion).performLongClick();
        d.settle();
        ((CustomEditText) d.view(R.id.etServerUrl)).setText("not an address");
        // This OK button's id comes from another package's R class.
        d.click(tv.beenius.mobile.balticum.R.id.btnDialogOk);
        String url = PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getString("key_server_url", "");
        // The bad address is refused, so the stored URL is still the backend's.
        assertEquals(d.backend.url(), url);
        assertEquals("The server address is not valid.", ShadowToast.getTextOfLatestToast());
        ((CustomEditText) d.view(R.id.etServerUrl)).setText(d.backend.url());
        ((CustomEditText) d.view(R.id.etDeviceUid)).setText(AppDriver.LINKED_UID);
        d.click(tv.beenius.mobile.balticum.R.id.btnDialogOk);
        assertTrue(d.screen(), d.activity() instanceof MainPhoneActivityNew);
    }

    @Test
    public void devicesListedAndThisOneRemovedFromTheAccount() {
        d = AppDriver.start(false);
        d.click("Settings");
        d.click("Devices");
        assertTrue(d.screen(), d.texts().containsAll(List.of("Living room", "STB-0002")));
        d.click(R.id.btnSettingsGetOutFromGroup);
        d.click("OK");
        // The unlink request must reach the backend before the app restarts.
        assertTrue(d.backend.calls.toString(), called("multiroom/unlink .*"));
        // no longer in the account: the restart asks for login and password
        assertTrue(d.screen(), d.activity() instanceof SplashActivity);
        assertNotNull(d.screen(), d.fragment(LoginDialogFragment.class));
    }

    @Test
    public void followingAnotherDeviceOpensWhatItPlays() throws Exception {
        d = new AppDriver(false, AppDriver.LINKED_UID);
        // the account's other device, STB-0002, plays the movie Laugh Lines (202): its media position, as it sets it
        Inbox.call(d.backend, "STB-0002", "mediaposition/set", Map.of("profileId", "1", "key", "202", "type", "VIDEOMOVIE", "action", "PLAY", "value", "60"));
        d.launch();
        d.click(R.id.tvExpandedMenu);
        // The device list opens in a popup window, which the driver's roots leave out, so
        // popupText finds the entry.
        d.click(popupText("Living room"));
        assertNotNull(d.screen(), d.fragment(RemotePlayingMovieFragment.class));
        assertTrue(d.screen(), d.texts().containsAll(List.of("Living room, now playing: Laugh Lines", "Laugh Lines", "Watch here")));
    }

    @Test
    public void playingAChannelOnAnotherDeviceSendsItThePlayCommand() throws Exception {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnTv);
        d.click("Northwave News");
        d.click(R.id.openInStb);
        d.click("STB (Living room)\nSTB-0002");
        // live (no position) to that device, and this one shows what it plays
        assertTrue(d.backend.calls.toString(), called("notifications/notify \\{notification=command\\?commandType=Control&commandName=playContent"
                + "&linkedId=101&linkedDiscriminator=BroadcastChannel, uuid=STB-0002\\}"));
        assertNotNull(d.screen(), d.fragment(RemotePlayingChannelFragment.class));
        // The remote screen's label ends with the channel name.
        assertTrue(d.screen(), d.texts().stream().anyMatch(t -> t.endsWith(" on Northwave News")));
    }

    @Test
    public void audioLanguageChoiceIsWhatThePlayerAsksFor() {
        d = AppDriver.start(false);
        d.click("Settings");
        d.click("Audio language");
        d.click("Lietuvių");
        // the players take the default audio track (and the subtitles' language) from ConfigManager
        assertEquals("LT", ConfigManager.Companion.getInst().audioTrackLanguage());
    }

    @Test
    public void pictureFormatChoiceIsWhatThePlayerApplies() {
        d = AppDriver.start(false);
        d.click("Settings");
        d.click("Picture format");
        d.click("Full screen");
        // kept when the screen is left; a channel without its own ratio plays in it
        d.activity().onBackPressed();
        d.settle();
        // The preference stores the ordinal of the chosen EProportions value.
        assertEquals(EProportions.THREE_OPTION.ordinal(), AspectRatioPreference.getType(AppDriver.app()));
    }

    /** The view showing that text in a popup window (which AppDriver.roots() leaves out). */
    @SuppressWarnings("unchecked")
    private static View popupText(String text) throws Exception {
        // Reads WindowManagerGlobal's mViews list of root views through reflection. Only roots
        // whose class name contains PopupWindow are searched, the first match is returned, and an
        // AssertionError is thrown when none shows the text.
        Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        ArrayList<View> found = new ArrayList<>();
        for (View root : (List<View>) ReflectionHelpers.getField(g, "mViews")) {
            if (root.getClass().getName().contains("PopupWindow")) root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        if (found.isEmpty()) throw new AssertionError("no popup shows " + text);
        return found.get(0);
    }
}
