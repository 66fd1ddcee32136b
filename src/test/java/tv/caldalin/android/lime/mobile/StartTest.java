/*
 * Checks that the phone layout, the tablet layout and a device that is not yet linked all reach
 * the main screen. Each test keeps its AppDriver in d so the @After method can stop it.
 * onMainScreen holds the shared checks on the activity class, the main fragment and the row
 * titles. Every assertion passes d.screen() as its message, so a failure prints what was on
 * screen.
 */
package tv.caldalin.android.lime.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.LoginDialogFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;

/** The program starts from its manifest and reaches the main screen against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppDriver d;

    @After
    public void stop() {
        // d is null when a test failed before it made its driver, and stop is skipped then.
        if (d != null) d.stop();
    }

    @Test
    public void phoneStartReachesTheMainScreenWithTheBackendsChannels() {
        d = AppDriver.start(false);
        onMainScreen(MainPhoneActivityNew.class, tv.caldalin.android.lime.mobile.ui.phone_new.fragments.MainFragment.class);
    }

    @Test
    public void tabletStartReachesTheMainScreenWithTheBackendsChannels() {
        d = AppDriver.start(true);
        onMainScreen(MainTabletActivity.class, tv.caldalin.android.lime.mobile.ui.tablet.fragments.MainFragment.class);
    }

    @Test
    public void deviceNotLinkedIsRefusedAWrongPasswordThenSignsIn() {
        // ROBO-NEW is a uid other than AppDriver.LINKED_UID, so the app starts unlinked and shows
        // the login dialog first.
        d = new AppDriver(false, "ROBO-NEW").launch();
        assertNotNull(d.screen(), d.fragment(LoginDialogFragment.class));

        d.type(R.id.etLogin, AppDriver.LOGIN);
        d.type(R.id.etPassword, "wrong");
        d.click(R.id.btnDialogLogin);
        // A wrong password keeps the splash activity and the login dialog open, and shows a text
        // starting with the wrong-credentials message.
        assertTrue(d.screen(), d.activity() instanceof SplashActivity);
        assertNotNull(d.screen(), d.fragment(LoginDialogFragment.class));
        assertTrue(d.screen(), d.texts().stream().anyMatch(t -> t.startsWith("Wrong login or password")));

        d.type(R.id.etLogin, AppDriver.LOGIN);
        d.type(R.id.etPassword, AppDriver.PASSWORD);
        d.click(R.id.btnDialogLogin);
        onMainScreen(MainPhoneActivityNew.class, tv.caldalin.android.lime.mobile.ui.phone_new.fragments.MainFragment.class);
    }

    private void onMainScreen(Class<? extends Activity> activity, Class<?> mainFragment) {
        // Compares exact classes, so a subclass of the expected activity fails here.
        assertEquals(d.screen(), activity, d.activity().getClass());
        assertNotNull(d.screen(), d.fragment(mainFragment));
        // the seed's titles in the main screen's rows (the channel row shows logos only)
        assertTrue(d.screen(), d.texts().containsAll(java.util.List.of("Night Harbour", "Harbour Lights")));
    }
}
