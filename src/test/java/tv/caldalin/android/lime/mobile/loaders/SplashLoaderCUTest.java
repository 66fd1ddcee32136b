/*
 * Runs the splash loader's full first load once on the test thread and checks that it filled the
 * content-provider tables the screens read. The test first authorizes and stores a channel
 * favourite on the server. It then calls loadInBackgroundCustom directly and counts the rows under
 * each content URI. The driver is a field, so every test gets a new one, and tearDown stops it.
 */
package tv.caldalin.android.lime.mobile.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.caldalin.android.lime.mobile.AppDriver;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.db.provider.ChannelSubjectContract;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;
import tv.caldalin.android.lime.mobile.db.provider.ServiceContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.sdk.sdp.dao.FavoritesDAO;

/** The splash loader's first full load against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SplashLoaderCUTest {

    /**
     * Created with the LINKED_UID device on the phone layout (false), and never launched in this
     * test.
     */
    private final AppDriver driver = new AppDriver(false, AppDriver.LINKED_UID);
    private final Context context = AppDriver.app();

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * No projection, selection or order is given, so every row under the URI is counted;
     * try-with-resources closes the cursor.
     */
    private int count(Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void firstLoadFillsTheTablesTheScreensRead() throws Exception {
        // The splash screen authorizes (AuthorizationLoader) before it starts this loader.
        assertTrue(MetaDataManager.Companion.authorizeLogic(false));
        // A favourite the main profile keeps on the server.
        ((FavoritesDAO) MetaDataManager.Companion.getFactoryDAO().getFavoritesDAO()).addFavorite("Channels", 1L, 101L);

        SplashLoaderCU loader = new SplashLoaderCU(context, new Handler(Looper.getMainLooper()));
        // A response code of 0 is what the test accepts as a successful load.
        assertEquals(0, loader.loadInBackgroundCustom().getResp());

        // The channel table must hold exactly the five channels the backend lists (BackendDaoTest
        // also gets five); the other tables only have to be non-empty.
        assertEquals(5, count(ChannelContract.CONTENT_URI));
        assertTrue(count(ChannelSubjectContract.CONTENT_URI) > 0);
        assertTrue(count(EPGContract.CONTENT_URI) > 0);
        assertTrue(count(ServiceContract.CONTENT_URI) > 0);
        assertTrue(count(MetaContentContract.CONTENT_URI) > 0);
        // The favourite that was added on the server only before the load now appears in the local
        // store, so the load also brings favourites down.
        assertEquals(1, ContentWorker.getFavorites(context, "Channels").size());
    }
}
