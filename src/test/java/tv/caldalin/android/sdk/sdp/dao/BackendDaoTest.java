/*
 * Tests the SDK's data-access objects end to end against a local Backend reached over HTTP. Each
 * test gets a fresh Backend and a DAOFactory from setUp, and tearDown stops the Backend, so no
 * recordings, favourites or quota carry from one test to the next. The provider's authorizeLogic
 * calls back into the same factory's authorization DAO. Tests check the parsed objects, and they
 * check how server error codes surface as SdpException types.
 */
package tv.caldalin.android.sdk.sdp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.Backend;
import tv.caldalin.android.sdk.BasicMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.SdpHttpUnauthorizedException;
import tv.caldalin.android.sdk.sdp.objects.Channel;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

/** The sdk's DAOs and transport against the stand-in backend (stubs/backend). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendDaoTest {
    /**
     * Started in each setUp and stopped in tearDown; its url() is the base both for requests and
     * for the stream URLs the tests expect.
     */
    private Backend backend;
    private DAOFactory daos;

    @Before
    public void setUp() {
        backend = Backend.start();
        // Re-authorizes on the session-expired answer, as the app's MetaDataManager does.
        BasicMetadataProvider provider = new BasicMetadataProvider("ROBO-0001", "ANDROID", "json", backend.url(), "/api/v1/", new Language("en")) {
            @Override
            public Boolean authorizeLogic(Boolean force) {
                try {
                    // daos is read when this method runs, not when the provider is built, so it
                    // refers to the factory assigned below; a non-null authorization means
                    // success, and an SdkException turns into false instead of propagating.
                    return daos.getAuthorizationDAO().authorize(getUID()) != null;
                } catch (SdkException e) {
                    return false;
                }
            }
        };
        daos = new DAOFactory(provider, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void authorizesLinkedDeviceAndRejectsUnknownOne() throws Exception {
        // The id is passed in lower case while the provider holds it in upper case, so this
        // expects the device lookup to ignore case.
        assertEquals("100200300", daos.getAuthorizationDAO().authorize("robo-0001").getServiceAccountNumber());
        try {
            daos.getAuthorizationDAO().authorize("PHONE-NEW");
            fail("unknown device authorized");
        } catch (SdpHttpUnauthorizedException e) {
            // The refusal carries the server's numeric code, and its additional fields come back
            // as strings.
            assertEquals(Integer.valueOf(77101), e.getCode());
            assertEquals("false", e.getAdditional().get("demoAvailable"));
        }
    }

    @Test
    public void listsChannelsAndTheEpgOfOneChannelAroundNow() throws Exception {
        List<Channel> channels = daos.getChannelDAO().getChannels();
        assertEquals(5, channels.size());
        assertTrue(channels.get(0).getUrl().startsWith(backend.url() + "/stream/live/"));

        Date now = new Date();
        // 3 × 3,600,000 ms puts the window three hours either side of now, six hours in all.
        Date from = new Date(now.getTime() - 3 * 3600_000L);
        Date to = new Date(now.getTime() + 3 * 3600_000L);
        List<EPG> epg = daos.getChannelDAO().getEpg(102L, from, to);
        assertFalse(epg.isEmpty());
        boolean onAir = false;
        for (EPG e : epg) {
            assertEquals(Long.valueOf(102), e.getChannelId());
            // An entry may straddle either edge; it only has to overlap the window.
            assertTrue(e.getEndDate().after(from) && e.getStartDate().before(to));
            // On air means start ≤ now < end; at least one entry must cover the current moment.
            onAir |= !e.getStartDate().after(now) && e.getEndDate().after(now);
        }
        assertTrue(onAir);
    }

    @Test
    public void listsMoviesForTheAccessLevelAndReadsOneMovie() throws Exception {
        IMetaContentDAO vod = daos.getMetaContentDAO();
        // Only the fourth argument differs between the two calls: level 4 expects six movies,
        // level 1 expects three.
        assertEquals(6, vod.getContent(MetaContentType.video, 1L, 4L, 0, 50).size());
        List<MetaContent> forKids = vod.getContent(MetaContentType.video, 1L, 1L, 0, 50);
        assertEquals(3, forKids.size());

        MetaContent movie = vod.getDetails(203L);
        assertEquals("Iron Road", movie.getName());
        assertEquals(backend.url() + "/stream/vod/203.m3u8", movie.getProviders().get(0).getAssets().get(0).getPlayURL());
    }

    @Test
    public void metaContentActionAcceptedByTheServerIsReportedSent() {
        assertTrue(daos.getStatisticsDAO().sendMetaContentAction(1L, "PLAY", 201));
    }

    @Test
    public void favouriteChannelIsAddedAndReadBack() throws Exception {
        daos.getFavoritesDAO().addFavorite("Channels", 1L, 103L);
        // The entry added under id 1 must not appear under id 2, so favourites are kept apart per
        // that argument.
        assertEquals(List.of(103L), daos.getFavoritesDAO().getFavorites("Channels", 1L).getValues());
        assertTrue(daos.getFavoritesDAO().getFavorites("Channels", 2L).getValues().isEmpty());
    }

    @Test
    public void wrongPasswordComesBackAsTheServersError() throws Exception {
        try {
            daos.getMultiRoomDAO().linkToAccount("demo", "wrong");
            fail("linked with a wrong password");
        } catch (SdpException e) {
            assertEquals(Integer.valueOf(1006), e.getCode());
            assertEquals("Wrong login or password", e.getMessage());
        }
    }

    @Test
    public void recordsAFutureProgramWithinTheQuotaAndRefusesAPastOne() throws Exception {
        long hour = 3600_000L;
        Date now = new Date();
        List<EPG> epg = daos.getChannelDAO().getEpg(101L, new Date(now.getTime() - 6 * hour), new Date(now.getTime() + 6 * hour));
        // This takes the first entry as finished and the last as upcoming, which holds only if the
        // list is in time order and the twelve-hour window reaches both kinds.
        EPG past = epg.get(0);
        EPG next = epg.get(epg.size() - 1);
        INPVRDAO npvr = daos.getNPVRDAO();
        try {
            npvr.create(past.getId());
            fail("recorded a program that is over");
        } catch (SdpException e) {
            assertEquals(Integer.valueOf(3002), e.getCode());
        }
        // Duration in seconds: for example, a 30-minute programme gives 1,800,000 / 1000 = 1800.
        // The test expects the quota used to equal exactly this, which means each fresh Backend
        // starts at zero.
        long length = (next.getEndDate().getTime() - next.getStartDate().getTime()) / 1000;
        assertEquals(Long.valueOf(length), npvr.create(next.getId()).getQuotaUsed());
        // The new recording is the only one on a fresh Backend, so it is at index 0.
        assertEquals(backend.url() + "/stream/npvr/" + next.getId() + ".m3u8", npvr.list().get(0).getDvrProgramUrl());
    }
}
