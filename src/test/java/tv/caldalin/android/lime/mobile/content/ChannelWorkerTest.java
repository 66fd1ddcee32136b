/*
 * Checks that ChannelWorker's static loaders fill the app's content provider from the backend that
 * AppDriver serves, and that EpgManager finds a programme on that backend by channel and start
 * time. Each test authorizes through MetaDataManager before loading anything. It then reads the
 * result back through the content resolver, a domain loader or a callback, and compares it with
 * what driver.backend returns.
 */
package tv.caldalin.android.lime.mobile.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.caldalin.android.lime.mobile.AppDriver;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.EpgGenreDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager;

/** The channel worker against the stand-in backend: channels, then their programme guide. */
@RunWith(RobolectricTestRunner.class)
public class ChannelWorkerTest {

    /**
     * A new driver is built for each test instance, and its backend supplies the expected values
     * that the assertions compare against.
     */
    private final AppDriver driver = new AppDriver(false, AppDriver.LINKED_UID);
    private final Context context = AppDriver.app();

    @After
    public void tearDown() {
        // As an @After method, this runs even when an assertion fails, so every test's driver is
        // shut down.
        driver.stop();
    }

    @Test
    public void loadsChannelsAndTheirEpgIntoTheDatabase() throws Exception {
        // Asserting the login on its own line means a failed authorization is reported apart from
        // a failed load.
        assertTrue(MetaDataManager.Companion.authorizeLogic(false));
        assertTrue(ChannelWorker.loadChannels(context));
        List<ChannelDomain> channels = ChannelWorker.getChannels(context);
        assertEquals(5, channels.size());

        // Channels are loaded first because the guide query below filters on the id of a stored
        // channel.
        assertTrue(ChannelWorker.loadChannelsEpg(context));
        long channelId = channels.get(0).channel.getId();
        // The channel id is bound as a selection argument, and a count above zero shows that at
        // least one programme row was stored for the first channel.
        try (Cursor c = context.getContentResolver().query(EPGContract.CONTENT_URI, EPGContract.PROJECTION,
                EPGContract.Names.CHANNEL_ID + " = ?", new String[]{String.valueOf(channelId)}, null)) {
            assertTrue(c.getCount() > 0);
        }
    }

    @Test
    public void loadsTheChannelsOfASubjectWhenNoneAreStored() throws Exception {
        assertTrue(MetaDataManager.Companion.authorizeLogic(false));
        assertTrue(ChannelWorker.loadChannelSubjects(context));
        // After the subjects load, subject 1 has exactly one row in the partial query.
        try (Cursor c = ContentPartiallyWorker.getPatiallyChannelSubject(context, 1)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void aProgrammeNotStoredIsFoundOnTheServerByItsChannelAndStart() throws Exception {
        assertTrue(MetaDataManager.Companion.authorizeLogic(false));
        assertTrue(ChannelWorker.loadChannels(context));
        // The backend's sdate is in seconds and getEpgByStartTime takes milliseconds, so for
        // example an sdate of 3600 is passed as 3600000.
        Map<String, Object> programme = driver.backend.programs(102).get(1);
        // The anonymous callback can only write to an effectively final holder, so the programme
        // found is kept here for the assertions.
        AtomicReference<EPGDomain> found = new AtomicReference<>();
        new EpgManager().getEpgByStartTime(102, ((Number) programme.get("sdate")).longValue() * 1000, new EpgManager.ICallback<EPGDomain>() {
            @Override
            public void onSuccess(EPGDomain epg) {
                found.set(epg);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        // Settling lets the callback run first; without it, found would still be null when it is
        // checked.
        driver.settle();
        assertNotNull(found.get());
        assertEquals(((Number) programme.get("id")).longValue(), (long) found.get().epg.getId());
    }

    @Test
    public void loadsTheGenresThatTheProgrammesCarry() throws Exception {
        assertTrue(MetaDataManager.Companion.authorizeLogic(false));
        assertTrue(ChannelWorker.loadEpgGenresDictionary(context));
        // Kids Planet's programmes are cartoons
        long genreId = ((Number) driver.backend.programs(103).get(0).get("genre")).longValue();
        // The genre id comes from channel 103's first programme on the backend, and its name is
        // read from the dictionary that was just loaded.
        assertEquals("Animation", EpgGenreDictionaryDomain.load(context.getContentResolver(), genreId).genre.getName());
    }
}
