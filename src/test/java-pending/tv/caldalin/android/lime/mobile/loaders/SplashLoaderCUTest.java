package tv.caldalin.android.lime.mobile.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.Backend;
import tv.caldalin.android.lime.mobile.DataTestApp;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.db.provider.ChannelSubjectContract;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;
import tv.caldalin.android.lime.mobile.db.provider.ServiceContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

/** The splash loader's first full load against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class SplashLoaderCUTest {

    private Backend backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        try {
            // The app's merged manifest starts WorkManager; here it is started by hand once.
            WorkManager.initialize(context, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyStarted) {
        }
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "robo-android-id");
        PreferenceUtils.putString(PreferenceUtils.KEY_SERVER_URL, backend.url());
        PreferenceUtils.putString(PreferenceUtils.KEY_SERVER_DEVICE_UID, "ROBO-0001");
        MetaDataManager.Companion.resetDataManager();
        // The splash screen authorizes (AuthorizationLoader) before it starts this loader.
        assertTrue(MetaDataManager.Companion.authorizeLogic(false));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private int count(Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void firstLoadFillsTheTablesTheScreensRead() {
        SplashLoaderCU loader = new SplashLoaderCU(context, new Handler(Looper.getMainLooper()));
        assertEquals(0, loader.loadInBackgroundCustom().getResp());

        assertEquals(5, count(ChannelContract.CONTENT_URI));
        assertTrue(count(ChannelSubjectContract.CONTENT_URI) > 0);
        assertTrue(count(EPGContract.CONTENT_URI) > 0);
        assertTrue(count(ServiceContract.CONTENT_URI) > 0);
        assertTrue(count(MetaContentContract.CONTENT_URI) > 0);
    }
}
