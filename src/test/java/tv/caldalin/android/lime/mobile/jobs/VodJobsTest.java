/*
 * Drives the app through AppDriver on phone and tablet layouts and checks the movie and series
 * screens against the backend the driver serves. The tests cover the genre filter, details cards,
 * playback URLs, favourites, a rental, saved positions, continue watching and a missing movie.
 * Each test acts by clicking texts or view ids and settling. It then asserts on the texts shown,
 * the current fragment, the movie player's URL and position, and the favourites, purchases and
 * positions the backend recorded. Most tests start through AppDriver.start; the position test
 * builds its driver so that validatedNetwork can run before launch.
 */
package tv.caldalin.android.lime.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.Inbox;

import tv.caldalin.android.lime.mobile.AppDriver;
import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.loaders.async.MovieByIdWithDrmLoader;
import tv.caldalin.android.lime.mobile.model.MetaContentState;
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer;
import tv.caldalin.android.lime.mobile.ui.base.movies.BaseMovieItemInfoFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.ContinueWatchingListsFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsPurchasedFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteHistoryFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteMoviesFragment;
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService;

/** Movies, series, favourites, continue watching and purchases, from the program's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class VodJobsTest {
    /**
     * The driver is set at the start of each test and stays null if that start throws, which is
     * why stop checks it.
     */
    private AppDriver d;

    @After
    public void stop() {
        if (d != null) d.stop();
    }

    @Test
    public void phoneMoviesFilterByGenreOpenDetailsAndPlayTheAsset() {
        // The phone tests pass false here and the tablet test passes true.
        d = AppDriver.start(false);
        d.click(R.id.tabBtnMovie);
        d.click(R.id.ivFilter);
        d.click("Comedy");
        assertTrue(d.screen(), d.texts().containsAll(List.of("Laugh Lines", "Paper Kites")));
        assertFalse(d.screen(), d.texts().contains("Night Harbour"));
        // The filter icon is clicked again before the card opens; openAndPlayLaughLines then
        // asserts that the filter's frame covers none of the play button.
        d.click(R.id.ivFilter);
        openAndPlayLaughLines();
    }

    @Test
    public void tabletMoviesOpenDetailsAndPlayTheAsset() {
        d = AppDriver.start(true);
        d.click(R.id.tabBtnMovie);
        assertTrue(d.screen(), d.texts().containsAll(List.of("Night Harbour", "Laugh Lines", "Iron Road")));
        openAndPlayLaughLines();
    }

    @Test
    public void phoneSeriesListSeasonsEpisodesAndPlayAnEpisode() {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnSeries);
        d.click("Harbour Lights");
        // This asserts that the player view covers none of the series title before the seasons are
        // read.
        d.clearOfPlayer(d.find("Harbour Lights"));
        assertTrue(d.screen(), d.texts().containsAll(List.of("Season 1", "Season 2", "1. The Lamp", "2. Fog")));
        d.click("Season 2");
        assertTrue(d.screen(), d.texts().containsAll(List.of("1. New Keeper", "2. Storm")));
        d.click("2. Storm");
        // The episode heading combines the year with the season and episode numbers, here S2E2.
        assertTrue(d.screen(), d.texts().contains("2020 / S2E2. Storm"));
        d.click(R.id.btnMoviePayOrPlay);
        // The URL carries the chosen episode's asset id, so a different episode or season would
        // give a different path.
        assertEquals(d.backend.url() + "/stream/vod/3122.m3u8", player().getUrl());
    }

    @Test
    public void phoneSeriesEpisodeShownStartsWhenTheInternetReturnsWhileAnotherSeasonIsListed() {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnSeries);
        d.click("Harbour Lights");
        d.clearOfPlayer(d.find("Harbour Lights"));
        d.click("Season 2");
        // nothing plays and the list shows season 2, while the episode shown is still S1E1
        d.activity().sendBroadcast(new Intent(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER));
        d.settle();
        assertEquals(d.backend.url() + "/stream/vod/3111.m3u8", player().getUrl());
    }

    @Test
    public void phoneFavouriteMovieAddedInThePlayerListedAndClearedOnTheServer() {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnMovie);
        d.click("Laugh Lines");
        d.click(R.id.btnMoviePayOrPlay);
        d.click(R.id.favorite);
        // The backend now holds movie 202 in profile 1's Movies favourites; after Clear all the
        // set must be empty again.
        assertEquals(Set.of(202L), d.backend.favorites(1, "Movies"));
        back();
        back();
        d.click("My");
        d.click("Favourite movies");
        assertNotNull(d.screen(), d.fragment(FavoriteMoviesFragment.class));
        assertTrue(d.screen(), d.texts().contains("Laugh Lines"));
        // Clear all asks for confirmation, and the list only empties after OK.
        d.click("Clear all");
        d.click("OK");
        assertFalse(d.screen(), d.texts().contains("Laugh Lines"));
        assertEquals(Set.of(), d.backend.favorites(1, "Movies"));
    }

    @Test
    public void phoneRentalBoughtFromTheBackendIsListedInPurchasesAtTheNextStart() {
        d = AppDriver.start(false);
        d.click(R.id.tabBtnMovie);
        d.click("Iron Road");
        // The card's button text begins with the price; after the rental no text may start with
        // "Buy for".
        assertTrue(d.screen(), d.texts().stream().anyMatch(t -> t.startsWith("Buy for 2.99 EUR")));
        d.click(R.id.btnMoviePayOrPlay);
        assertTrue(d.screen(), d.texts().stream().anyMatch(t -> t.startsWith("Rent for 2.99 EUR")));
        d.click("OK");
        // Exactly one purchase, id 203, must reach the backend.
        assertEquals(List.of(203L), d.backend.purchases().stream().map(p -> ((Number) p.get("id")).longValue()).toList());
        assertFalse(d.screen(), d.texts().stream().anyMatch(t -> t.startsWith("Buy for")));

        // the user leaves the program and starts it again: the start finds the purchase
        d.activity().finish();
        d.settle();
        d.launch();
        d.click("My");
        d.click("Purchases");
        assertNotNull(d.screen(), d.fragment(SettingsPurchasedFragment.class));
        assertTrue(d.screen(), d.texts().contains("Iron Road"));
    }

    @Test
    public void phoneMoviePausedPartWayIsKeptOnTheServerAndOfferedToResumeAfterTheNextStart() throws Exception {
        // The driver is built here instead of through start, so that validatedNetwork runs before
        // launch.
        d = new AppDriver(false, AppDriver.LINKED_UID);
        d.validatedNetwork();
        d.launch();
        d.click(R.id.tabBtnMovie);
        d.click("Laugh Lines");
        d.click(R.id.btnMoviePayOrPlay);
        d.surfaces();
        // Twenty one-second idles of the main looper, each with a short real sleep, let playback
        // run for about 20 s, which the assertion on at relies on.
        for (int s = 0; s < 20; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        d.click(R.id.playPause);
        // The loop settles up to 100 times until the backend has stored any position for profile
        // 1.
        for (int i = 0; i < 100 && d.backend.positions(1).isEmpty(); i++) d.settle();
        // The position is stored under the movie key "202" in seconds.
        long at = ((Number) d.backend.positions(1).get("202").get("value")).longValue();
        assertTrue("position " + at, at >= 20);
        back();
        d.click("Laugh Lines");
        // The prompt shows minutes and seconds split from at; for example, 83 s reads "Continue
        // from 00:01:23?".
        assertTrue(d.screen(), d.texts().contains(String.format("Continue from 00:%02d:%02d?", at / 60, at % 60)));

        // another screen of the account goes on to 25 minutes; the next start's sync brings that position
        Inbox.call(d.backend, AppDriver.LINKED_UID, "mediaposition/set",
                Map.of("profileId", "1", "key", "202", "type", "VIDEOMOVIE", "action", "PAUSE", "value", "1500"));
        d.restart();
        assertTrue(d.screen(), d.texts().contains("Continue watching"));
        d.click(R.id.tabBtnMovie);
        d.click("Laugh Lines");
        // 1500 s shows as 00:25:00, so the restart picked up the position from the backend instead
        // of the earlier local one.
        assertTrue(d.screen(), d.texts().contains("Continue from 00:25:00?"));

        // the row's first tile opens the full continue-watching list, and the history is under My
        d.restart();
        View row = (View) d.find("Continue watching").getParent();
        d.click(((ViewGroup) row.findViewById(R.id.categoryList)).getChildAt(0));
        assertNotNull(d.screen(), d.fragment(ContinueWatchingListsFragment.class));
        Thread.sleep(1500); // the rows take one tap in 1.5 s (of the wall clock)
        d.click("Laugh Lines"); // from this list the movie plays on at once from its position
        d.surfaces();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(d.backend.url() + "/stream/vod/202.m3u8", player().getUrl());
        // The player position is in milliseconds, so 1_500_000 is the synced 1500 s.
        assertTrue("at " + player().getCurrentPosition(), player().getCurrentPosition() >= 1_500_000);
        d.restart();
        d.click("My");
        d.click("History");
        assertNotNull(d.screen(), d.fragment(FavoriteHistoryFragment.class));
        d.click("Laugh Lines"); // it played on a little past 25:00 before the restart
        // Only the prefix is matched because playback moved a little past 25:00 and the exact
        // seconds vary.
        assertTrue(d.screen(), d.texts().stream().anyMatch(t -> t.startsWith("Continue from 00:25:")));
    }

    @Test
    public void movieTheServerNoLongerHasLoadsAsAStateWithoutContent() throws Exception {
        d = AppDriver.start(false);
        // The loader runs synchronously for id 299, which the backend has no movie for, and yields
        // a state with null content and asset id 0.
        MetaContentState state = new MovieByIdWithDrmLoader(d.activity(), 299).loadInBackgroundCustom();
        assertNull(state.getContent());
        assertEquals(0, state.assetId);
    }

    private void back() {
        // Settling after the back press lets the popped screen appear before the next click looks
        // for its texts.
        d.activity().onBackPressed();
        d.settle();
    }

    private LimeMoviePlayer player() {
        // The instance is cast to LimeMoviePlayer so the tests can read its URL and position.
        return (LimeMoviePlayer) LimeMoviePlayer.getInstance((FragmentActivity) d.activity());
    }

    /** Laugh Lines is in the subscribed Movie Club: its details show, and play starts its asset. */
    private void openAndPlayLaughLines() {
        // Both callers reach this with the movie list on screen, so the title text is there to
        // click.
        d.click("Laugh Lines");
        assertNotNull(d.screen(), d.fragment(BaseMovieItemInfoFragment.class));
        assertTrue(d.screen(), d.texts().containsAll(List.of("2018, France", "Comedy")));
        // nothing stands over the card: the filter's movable frame (the tablet card's layout has one), empty, covers none of it
        View frame = d.activity().findViewById(R.id.parentFrameMovable0);
        Rect watch = new Rect(), over = new Rect();
        d.view(R.id.btnMoviePayOrPlay).getGlobalVisibleRect(watch);
        // The check fails only when the frame exists, is visible and overlaps the play button; a
        // frame that is absent or not visible passes.
        assertFalse(d.screen(), frame != null && frame.getGlobalVisibleRect(over) && Rect.intersects(watch, over));
        // Both the play button and the movie name must lie outside the player view before play is
        // clicked.
        d.clearOfPlayer(d.view(R.id.btnMoviePayOrPlay));
        d.clearOfPlayer(d.fragment(BaseMovieItemInfoFragment.class).requireView().findViewById(R.id.tvMovieName));
        d.click(R.id.btnMoviePayOrPlay);
        // Playing Laugh Lines starts the asset of movie 202, the same one the favourites and
        // position tests use.
        assertEquals(d.backend.url() + "/stream/vod/202.m3u8", player().getUrl());
    }
}
