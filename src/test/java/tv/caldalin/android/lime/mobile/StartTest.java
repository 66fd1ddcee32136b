package tv.caldalin.android.lime.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program starts from its manifest and reaches the main screen against the stand-in backend. */
@Ignore("until MobileApp, SplashActivity and the main screens are in the build; the classes are named as text till then")
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String UI = "tv.caldalin.android.lime.mobile.ui.";
    private AppDriver d;

    @After
    public void stop() {
        if (d != null) d.stop();
    }

    @Test
    public void phoneStartReachesTheMainScreenWithTheBackendsChannels() throws Exception {
        d = AppDriver.start(false);
        onMainScreen(UI + "phone_new.MainPhoneActivityNew", UI + "phone_new.fragments.MainFragment");
    }

    @Test
    public void tabletStartReachesTheMainScreenWithTheBackendsChannels() throws Exception {
        d = AppDriver.start(true);
        onMainScreen(UI + "tablet.MainTabletActivity", UI + "tablet.fragments.MainFragment");
    }

    @Test
    public void deviceNotLinkedIsRefusedAWrongPasswordThenSignsIn() throws Exception {
        d = new AppDriver(false, "ROBO-NEW").launch();
        Class<?> login = Class.forName(UI + "dialogs.LoginDialogFragment");
        assertNotNull(d.screen(), d.fragment(login));

        d.type(R.id.etLogin, AppDriver.LOGIN);
        d.type(R.id.etPassword, "wrong");
        d.click(R.id.btnDialogLogin);
        assertEquals(UI + "SplashActivity", d.activity().getClass().getName());
        assertNotNull(d.screen(), d.fragment(login));
        assertTrue(d.screen(), d.texts().stream().anyMatch(t -> t.startsWith("Wrong login or password")));

        d.type(R.id.etLogin, AppDriver.LOGIN);
        d.type(R.id.etPassword, AppDriver.PASSWORD);
        d.click(R.id.btnDialogLogin);
        onMainScreen(UI + "phone_new.MainPhoneActivityNew", UI + "phone_new.fragments.MainFragment");
    }

    private void onMainScreen(String activity, String fragment) throws Exception {
        assertEquals(d.screen(), activity, d.activity().getClass().getName());
        assertNotNull(d.screen(), d.fragment(Class.forName(fragment)));
        assertTrue(d.screen(), d.texts().contains("Northwave News"));
    }
}
