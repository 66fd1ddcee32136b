package tv.caldalin.android.lime.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tv.caldalin.android.lime.mobile.AppDriver;
import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.LoginDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.PinDialogFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.MainFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsLoginFragment;

/** Sign in, sign out, account and profile gates, from the program's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
    private AppDriver d;

    @After
    public void stop() {
        if (d != null) d.stop();
    }

    @Test
    public void closedAccountGetsTheLoginDialogNotTheMainScreen() {
        d = new AppDriver(false, AppDriver.LINKED_UID);
        d.backend.account("serviceAccountState", "CLOSED");
        d.launch();
        assertTrue(d.screen(), d.activity() instanceof SplashActivity);
        assertNotNull(d.screen(), d.fragment(LoginDialogFragment.class));
    }

    @Test
    public void signInFromSettingsRefusesEmptyFieldsThenRestartsIntoTheMainScreen() {
        // without multiroom nor single-device logout, settings' Devices is the login form
        d = new AppDriver(false, AppDriver.LINKED_UID);
        d.backend.account("multiroom", false);
        d.backend.setting("logoutOneDeviceEnabled", false);
        d.launch();
        d.click("Settings");
        d.click("Devices");
        assertNotNull(d.screen(), d.fragment(SettingsLoginFragment.class));

        d.click(R.id.btnDialogLogin);
        assertNotNull(d.screen(), d.find(d.activity().getString(R.string.message_login_or_password_incorrect)));
        assertTrue(d.screen(), d.activity() instanceof MainPhoneActivityNew);

        d.type(R.id.etLogin, AppDriver.LOGIN);
        d.type(R.id.etPassword, AppDriver.PASSWORD);
        d.click(R.id.btnDialogLogin);
        assertTrue(d.screen(), d.activity() instanceof MainPhoneActivityNew);
        assertNotNull(d.screen(), d.fragment(MainFragment.class));
    }

    @Test
    public void contentAboveTheCurrentLevelAsksForThePinAndAWrongPinKeepsItLocked() {
        d = new AppDriver(false, AppDriver.LINKED_UID);
        d.backend.profile(1, "currentAccessLevelId", 2);
        d.launch();
        d.click("Iron Road"); // 16+
        assertNotNull(d.screen(), d.fragment(PinDialogFragment.class));
        d.type(R.id.etInput, "9999");
        d.click(R.id.btnDialogOk);
        assertEquals(d.activity().getString(R.string.message_incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(d.screen(), d.fragment(MainFragment.class).isVisible());
    }
}
