package tv.caldalin.android.lime.mobile.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.Backend;
import tv.caldalin.android.lime.mobile.DataTestApp;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

/** The channel worker against the stand-in backend: channels, then their programme guide. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ChannelWorkerTest {

    private Backend backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "robo-android-id");
        PreferenceUtils.putString(PreferenceUtils.KEY_SERVER_URL, backend.url());
        PreferenceUtils.putString(PreferenceUtils.KEY_SERVER_DEVICE_UID, "ROBO-0001");
        MetaDataManager.Companion.resetDataManager();
        assertTrue(MetaDataManager.Companion.authorizeLogic(false));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loadsChannelsAndTheirEpgIntoTheDatabase() {
        assertTrue(ChannelWorker.loadChannels(context));
        List<ChannelDomain> channels = ChannelWorker.getChannels(context);
        assertEquals(5, channels.size());

        assertTrue(ChannelWorker.loadChannelsEpg(context));
        long channelId = channels.get(0).channel.getId();
        try (Cursor c = context.getContentResolver().query(EPGContract.CONTENT_URI, EPGContract.PROJECTION,
                EPGContract.Names.CHANNEL_ID + " = ?", new String[]{String.valueOf(channelId)}, null)) {
            assertTrue(c.getCount() > 0);
        }
    }
}
