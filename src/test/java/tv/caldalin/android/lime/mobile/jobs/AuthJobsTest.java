/*
 * Covers sign-in, sign-out, account states and profile gates from the program's start. Each test
 * builds an AppDriver and often shapes its backend's account, settings or profile before launch.
 * It then drives the UI by view id or visible text and checks the activity, fragment, toast or
 * backend state. Some tests call the app's own entry points (showMessage, showWebForm,
 * showRegisterForm, showMessageDialog) in place of a build variant's button, and one sets
 * APP_VARIANT. settle is called after actions whose results are checked next, and the driver is
 * stopped after each test.
 */
package tv.caldalin.android.lime.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import tv.caldalin.android.lime.mobile.AppDriver;
import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.ui.dialog.LoginCodeFragmentDialog;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.BaseAuthorizationWebFormActivity;
import tv.caldalin.android.lime.mobile.ui.base.MedianetAuthorizationWebFormActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.LoginDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.PinDialogFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.MainFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsLoginFragment;
import tv.caldalin.android.sdk.sdp.dao.BasicDAO;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/** Sign in, sign out, account and profile gates, from the program's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
    private AppDriver d;

    @After
    public void stop() {
        // d is null when a test failed before it made its driver.
        if (d != null) d.stop();
    }

    @Test
    public void closedAccountGetsTheLoginDialogNotTheMainScreen() {
        d = new AppDriver(false, AppDriver.LINKED_UID);
        // The account state is set before launch so the first start already sees it.
        d.backend.account("serviceAccountState", "CLOSED");
        d.launch();
        assertTrue(d.screen(), d.activity() instanceof SplashActivity);
        assertNotNull(d.screen(), d.fragment(LoginDialogFragment.class));
    }

    @Test
    public void trialEndedAccountGetsTheLoginDialogTellingTheTrialHasEnded() {
        d = new AppDriver(false, AppDriver.LINKED_UID);
        d.backend.account("serviceAccountState", "TRIALCLOSED");
        d.launch();
        assertTrue(d.screen(), d.activity() instanceof SplashActivity);
        // its title says so (on screen the operator's help link stands in the title's place)
        assertEquals(d.activity().getString(R.string.trial_closed_title), ((TextView) d.view(R.id.tvDialogTitle)).getText().toString());
    }

    @Test
    public void deletedAccountIsToldItWasDeletedWithNoLoginDialog() {
        d = new AppDriver(false, AppDriver.LINKED_UID);
        d.backend.account("serviceAccountState", "DELETED");
        d.launch();
        assertTrue(d.screen(), d.activity() instanceof SplashActivity);
        // find looks for the deleted-account text formatted with this device's uid.
        assertNotNull(d.screen(), d.find(d.activity().getString(R.string.message_account_is_deleted_args_uid, AppDriver.LINKED_UID)));
        assertNull(d.screen(), d.fragment(LoginDialogFragment.class));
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

        // Tapping login with both fields empty shows the incorrect-credentials message and stays
        // on the main activity.
        d.click(R.id.btnDialogLogin);
        assertNotNull(d.screen(), d.find(d.activity().getString(R.string.message_login_or_password_incorrect)));
        assertTrue(d.screen(), d.activity() instanceof MainPhoneActivityNew);

        // the operator set a password with a character reserved in a query
        Activity before = d.activity();
        // The backend's password is changed before typing, so only that value signs in. Success
        // means the reserved character reached the backend unchanged.
        d.backend.account("password", "Fen&7731");
        d.type(R.id.etLogin, AppDriver.LOGIN);
        d.type(R.id.etPassword, "Fen&7731");
        d.click(R.id.btnDialogLogin);
        assertTrue(d.screen(), d.activity() instanceof MainPhoneActivityNew && d.activity() != before);
        assertNotNull(d.screen(), d.fragment(MainFragment.class));
    }

    @Test
    public void signOutUnlinksTheDeviceAndTheNextStartAsksToSignIn() {
        d = AppDriver.start(false);
        assertTrue(d.backend.linked(AppDriver.LINKED_UID));
        // MESSAGE_CLOSED_FROM_SPLASH runs LogoutTask and tells the account is closed
        ((ABaseMessageActivity) d.activity()).showMessage(EMessageType.MESSAGE_CLOSED_FROM_SPLASH);
        d.settle();
        assertFalse(d.backend.linked(AppDriver.LINKED_UID));
        assertNotNull(d.screen(), d.find(d.activity().getString(R.string.message_account_is_closed)));

        // OK on that message ends the process: the next start holds no session in memory
        ((BasicDAO) MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO()).setServiceAccount(null);
        d.restart();
        assertNotNull(d.screen(), d.fragment(LoginDialogFragment.class));
    }

    @Test
    public void profileAccessLevelChangeReachesTheBackend() {
        d = AppDriver.start(false);
        d.click("My");
        d.click("Profile");
        // the PIN overlay covers the settings: a tap on them asks for the PIN, a wrong one leaves them covered
        Spinner now = (Spinner) d.view(R.id.spinnerAccessLevelNow);
        // The tap goes through the root view, so the PIN overlay gets it instead of the spinner.
        tap(now);
        d.type(R.id.etInput, "9999");
        d.click(R.id.btnDialogOk);
        assertTrue(d.screen(), d.view(R.id.pinLayout).isShown());
        tap(now);
        d.type(R.id.etInput, "1234");
        d.click(R.id.btnDialogOk);
        assertFalse(d.screen(), d.view(R.id.pinLayout).isShown());
        // the current level 18+ lowered to 12+; leaving the screen saves the profile
        for (int i = 0; i < now.getCount(); i++) if (now.getItemAtPosition(i).toString().equals("12+")) now.setSelection(i);
        d.activity().onBackPressed();
        d.settle();
        // Profile 1 on the backend must now hold access level id 2, the id that 12+ stands at in
        // this data.
        assertEquals(2L, ((Number) d.backend.profile(1).get("currentAccessLevelId")).longValue());
    }

    /** A finger's tap on the middle of that view, through its window: whatever lies on top there gets it. */
    private void tap(View v) {
        // Fills the view's top-left corner in window coordinates, x first. For example, at (0,
        // 200) with a size of 300 by 40 the tap lands at (150, 220).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart and with meta state 0, make one tap.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        d.settle();
    }

    @Test
    public void contentAboveTheCurrentLevelAsksForThePinAndAWrongPinKeepsItLocked() {
        d = new AppDriver(false, AppDriver.LINKED_UID);
        // Level 2 is set on profile 1 before launch, so a title rated above it, such as the 16+
        // one clicked next, asks for the PIN.
        d.backend.profile(1, "currentAccessLevelId", 2);
        d.launch();
        d.click("Iron Road"); // 16+
        assertNotNull(d.screen(), d.fragment(PinDialogFragment.class));
        d.type(R.id.etInput, "9999");
        d.click(R.id.btnDialogOk);
        // A wrong PIN only raises the incorrect-PIN toast, and the main fragment stays visible.
        assertEquals(d.activity().getString(R.string.message_incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(d.screen(), d.fragment(MainFragment.class).isVisible());
    }

    @Test
    public void codeLoginAsMoyoNewShowsItEndsOnTheNotImplementedMessage() {
        d = new AppDriver(false, "ROBO-NEW").launch();
        // MOYO_NEW's splash shows the code dialog where this build shows the login dialog
        ((ABaseMessageActivity) d.activity()).showMessageDialog(LoginCodeFragmentDialog.getInstance());
        d.settle();
        d.type(R.id.etPromo, "482913");
        d.click(R.id.btnLogin);
        // The code ends on the connect-failed toast, the login block stays shown and the device
        // stays unlinked.
        assertEquals(d.activity().getString(R.string.message_connect_to_server_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(d.screen(), d.view(R.id.blockLogin).isShown());
        assertFalse(d.backend.linked("ROBO-NEW"));
    }

    @Test
    public void webFormAsMagticomSignsInWithTheOperatorsCodeAndRestartsIntoTheMainScreen() throws Exception {
        d = AppDriver.start(false);
        Activity main = d.activity();
        // MAGTICOM's My → Services opens it
        AuthorizationWithWebFormManager.Companion.showWebForm(main);
        d.settle();
        assertTrue(d.screen(), d.activity() instanceof BaseAuthorizationWebFormActivity);
        Intent request = d.activity().getIntent();
        WebView webView = (WebView) d.view(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        // The form's page load must carry this device's uid in a Device-Id header.
        assertEquals(AppDriver.LINKED_UID, web.getLastAdditionalHttpHeaders().get("Device-Id"));

        // the user signs in on the operator's page, which redirects to the app's address with a code
        HttpURLConnection form = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write(("login=" + AppDriver.LOGIN + "&password=" + AppDriver.PASSWORD).getBytes());
        // Handing that address to the WebViewClient is how the form gets the code. Afterwards the
        // backend must have logged a bind call that carries this uid.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, form.getHeaderField("Location"));
        d.settle();
        assertTrue(d.screen(), d.backend.calls.stream().anyMatch(c -> c.startsWith("magticom/bind") && c.contains(AppDriver.LINKED_UID)));

        // Android hands the form's result to the main screen, which starts the app again
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
        d.settle();
        assertTrue(d.backend.linked(AppDriver.LINKED_UID));
        // A new main activity instance shows that the app started again after linking.
        assertTrue(d.screen(), d.activity() instanceof MainPhoneActivityNew && d.activity() != main);
        assertNotNull(d.screen(), d.fragment(MainFragment.class));
    }

    @Test
    public void registerAsMedianetOpensThePortalsForm() {
        d = AppDriver.start(false);
        // MEDIANET's Register button (login dialog, settings) opens the form with no extras
        MedianetAuthorizationWebFormActivity.Companion.showRegisterForm((ABaseActivity) d.activity());
        d.settle();
        assertTrue(d.screen(), d.activity() instanceof MedianetAuthorizationWebFormActivity);
        // With no extras, the page loaded must be the class's URL constant itself.
        assertEquals(MedianetAuthorizationWebFormActivity.URL, shadowOf((WebView) d.view(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void voucherAsMedianetRefusesAnUnknownOneThenLinksTheDeviceAndRestartsIntoTheMainScreen() {
        d = new AppDriver(false, "ROBO-NEW");
        // MEDIANET's splash shows its voucher dialog where this build shows the login dialog
        BaseBuildConfigConstants.APP_VARIANT = EAppVariant.MEDIANET;
        d.launch();
        d.type(R.id.etMsReloadCode, "1111-2222-3333");
        // the button reads as an action before it is tapped
        d.click("Activate");
        // An unknown voucher produces a message naming it and leaves the device unlinked.
        assertNotNull(d.screen(), d.find("Voucher 1111-2222-3333 is not valid"));
        assertFalse(d.backend.linked("ROBO-NEW"));

        // The message is closed before the second attempt.
        d.click("OK");
        d.type(R.id.etMsReloadCode, "7305-1942-6618");
        // Here the button is found by id. The valid voucher links ROBO-NEW, and the app lands on
        // the main screen.
        d.click(R.id.btnActivate);
        assertTrue(d.backend.linked("ROBO-NEW"));
        assertTrue(d.screen(), d.activity() instanceof MainPhoneActivityNew);
        assertNotNull(d.screen(), d.fragment(MainFragment.class));
    }
}
