/*
 * Base activity that routes fragments into a menu container, swaps the toolbar for a search bar
 * and back, shows progress overlays, and picks a login dialog according to the build's app
 * variant. Every login dialog reports to one shared response listener: success writes preference
 * flags, starts the splash activity and finishes this one, while failures show a message or toast.
 * Lifecycle hooks come in pairs: onStart and onStop register and unregister the network receiver,
 * and onResume wires the toolbar buttons and registers the update listener that onStop
 * unregisters. Activity results go to web-form authorization handlers or the update manager.
 * Picture-in-picture callbacks are forwarded to pipController, so subclasses must call
 * setupPipController before those callbacks arrive.
 */
package tv.caldalin.android.lime.mobile.ui.tablet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.LoginTask;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.managers.UpdateManager;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseServiceAccountAnalyzeActivity;
import tv.caldalin.android.lime.mobile.ui.base.ActivityPipController;
import tv.caldalin.android.lime.mobile.ui.base.BaseAuthorizationWebFormActivity;
import tv.caldalin.android.lime.mobile.ui.base.MedianetAuthorizationWebFormActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;
import tv.caldalin.android.lime.mobile.ui.base.utils.toolbar.EToolbarElement;
import tv.caldalin.android.lime.mobile.ui.dialog.LoginCodeFragmentDialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.ui.dialogs.LoginDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.MedianetCustomLoginDialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.TringLoginDialogFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.sdk.sdp.dao.AuthorizationDAO;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

@SuppressLint("Registered")
public abstract class BaseTabletActivity extends ABaseServiceAccountAnalyzeActivity {
    static final String TAG = "BaseTabletActivity";
    /**
     * True while the search bar is hidden; showSearchContainer and hideSearchContainer set it
     * first, before changing any toolbar element.
     */
    protected boolean hideSearchBlock = true;
    private View mMainProgress;
    /**
     * Created in onCreate and then used by onResume, onStop, onActivityResult and
     * upgradeApplication, so those depend on onCreate having run first.
     */
    private UpdateManager updateManager;
    /**
     * Manager to control PictureInPicture feature in activities.
     * It is created by {@link #setupPipController()}.
     */
    protected ActivityPipController pipController;
    /**
     * Shared by every login dialog shown from showLoginDialog, including the trial action, so each
     * login path ends in the same three outcomes.
     */
    private LoginTask.IResponseListener loginResponseListener = new LoginTask.IResponseListener() {

        @Override
        public void onLoginIncorrect(String response) {
            // Text sent back by the server is shown as it is; an empty response falls back to the
            // generic wrong-credentials message.
            if (!TextUtils.isEmpty(response)) {
                showMessage(EMessageType.MESSAGE_WITH_TEXT, response);
            } else {
                showMessage(EMessageType.MESSAGE_INCORRECT_LOGIN_PASSWORD);
            }
        }

        @Override
        public void onLoginCorrect() {
            // Both flags are written before the splash activity is started.
            PreferenceUtils.putBoolean("key_first_update", false);
            PreferenceUtils.putBoolean("key_data_base_reload", true);

            startActivity(SplashActivity.Companion.buildIntent(getBaseContext()));
            // This goes through the override below, so the finish overlay appears before the
            // activity closes.
            finish();
        }

        @Override
        public void onError(String response) {
            // Unlike onLoginIncorrect, non-empty error text is shown as a toast rather than
            // through showMessage.
            if (!TextUtils.isEmpty(response)) {
                ToastUtils.show(getBaseContext(), response);
            } else {
                showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED);
            }
        }
    };

    public void showLoginDialog() {
        // The variant is a build constant, so only one branch runs in a given build; any variant
        // not listed gets the plain LoginDialogFragment.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MOYO_NEW) {
            showDialog(LoginCodeFragmentDialog.getInstance());
        } else if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.TRING) {
            showDialog(TringLoginDialogFragment.Companion.newInstance(loginResponseListener, true, false, false));
        } else if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
            AuthorizationDAO authorizationDAO = (AuthorizationDAO) MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO();
            ServiceAccount serviceAccount = authorizationDAO.getServiceAccount();
            // The account state picks the dialog mode: TRIALCLOSED sets the trial flag, CLOSED
            // sets the content-over flag, and any other state leaves both false.
            boolean isTrialAccount = serviceAccount.getServiceAccountState() == ServiceAccountState.TRIALCLOSED;
            boolean isContentOver = serviceAccount.getServiceAccountState() == ServiceAccountState.CLOSED;

            MedianetCustomLoginDialog dialog = MedianetCustomLoginDialog.Companion.newInstance(isTrialAccount, isContentOver, true);
            dialog.setActionListeners(new MedianetCustomLoginDialog.ActionListeners() {
                @Override
                public void onLoginOrRegisterAction() {
                    LoginDialogFragment dialog = (LoginDialogFragment) LoginDialogFragment.newInstance(loginResponseListener);
                    showDialog(dialog);
                }

                @Override
                public void onTrialAction() {
                    // The trial path marks the user as a demo user and then reuses the success
                    // callback, so it relaunches through the splash activity just as a real login
                    // does.
                    PreferenceUtils.putBoolean("key_demo_user", true);
                    loginResponseListener.onLoginCorrect();
                }
            });

            // This dialog is placed as a fragment in the menu container through addFragmentOnTop
            // instead of being shown with showDialog.
            addFragmentOnTop(dialog);
        } else {
            showDialog((LoginDialogFragment) LoginDialogFragment.newInstance(loginResponseListener));
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // pipController is only assigned in setupPipController; this callback and the other
        // forwarding ones dereference it without a null check.
        pipController.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        pipController.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is a global AppCompat switch, so repeating it on every create simply sets the same
        // value again.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // showRestartSnackbar is passed as the manager's callback, and needLatestAppVersion is
        // inherited from the superclass.
        updateManager = new UpdateManager(this, appUpdateManager -> showRestartSnackbar(appUpdateManager), needLatestAppVersion);
        int statusBarColor = EAppVariant.Companion.statusBarColor(BaseBuildConfigConstants.APP_VARIANT);
        // A value of -1 means the variant defines no color, and the window keeps its default
        // status bar color.
        if (statusBarColor != -1) {
            getWindow().setStatusBarColor(statusBarColor);
        }
    }

    protected void setupPipController() {
        pipController = new ActivityPipController(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pipController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        pipController.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because it is unregistered in onStop, the network receiver is active only between start
        // and stop.
        BaseApp.getInstance().getConnectNetworkManager().registerReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The toolbar listeners are attached again on every resume.
        setOnClickListenerForElement(EToolbarElement.BTN_NAVIGATION, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickNavigationBtn();
            }
        });

        setOnClickListenerForElement(EToolbarElement.BTN_BACK, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // BaseTabletActivity.super calls the superclass implementation directly, bypassing
                // any onBackPressed override in this class or its subclasses; nothing happens when
                // the back stack is empty.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    BaseTabletActivity.super.onBackPressed();
                }
            }
        });

        setOnClickListenerForElement(EToolbarElement.EXPANDED_MENU, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });

        // The listener is registered before the status check and unregistered in onStop.
        updateManager.registerUpdateListener();
        updateManager.checkUpdateStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseApp.getInstance().getConnectNetworkManager().unregisterReceiver(this);
        updateManager.unregisterUpdateListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onClickNavigationBtn() {

    }

    public abstract void showPopupWindow(View anchorView);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from one web-form request goes to the authorization manager and also to the
        // update manager, a result from the other goes only to its own handler, and only the
        // remaining codes reach the update manager and super.
        if (requestCode == BaseAuthorizationWebFormActivity.Companion.getRESULT_AUTH_WEB_FORM()) {
            AuthorizationWithWebFormManager.Companion.onActivityResult(requestCode, resultCode, data, this);
            updateManager.checkResult(requestCode, resultCode);
        } else if (requestCode == MedianetAuthorizationWebFormActivity.RESULT_AUTH_WEB_FORM) {
            MedianetAuthorizationWebFormActivity.Companion.onActivityResult(requestCode, resultCode, data, this);
        } else {
            updateManager.checkResult(requestCode, resultCode);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void replaceMenuFrame(BaseFragment baseFragment) {
        replaceFrame(R.id.containerMenuFrame, baseFragment);
    }

    public void replaceParentContainerInnerFrame(BaseFragment baseFragment) {
        BaseFragment curFragment = getCurFragment();
        // Nothing happens when there is no current fragment or when it is not a
        // BaseParentFragment.
        if (curFragment != null && curFragment instanceof BaseParentFragment) {
            ((BaseParentFragment) curFragment).replaceParentContentInnerFrame(baseFragment);
        }
    }

    public void replaceParentContainerInnerFrameIfNotExist(BaseFragment baseFragment) {
        BaseFragment curFragment = getCurFragment();

        if (curFragment != null && curFragment instanceof BaseParentFragment) {
            BaseParentFragment parentFragment = (BaseParentFragment) curFragment;
            // The parent's inner frame is filled only while it is still empty, so an existing
            // inner fragment is never replaced here.
            if (parentFragment.isContentEmpty()) {
                parentFragment.replaceParentContentInnerFrame(baseFragment);
            }
        }
    }

    protected void resetBackStack(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // The loop checks the count again after each pass, so it ends only if every
            // super.onBackPressed call removes an entry.
            while (fragmentManager.getBackStackEntryCount() > 0) {
                super.onBackPressed();
            }
        }
    }

    public void addFragmentOnTop(BaseFragment baseFragment) {
        // replaceFrame tags the fragment with its class simple name and back stack position, which
        // getCurFragment later matches against back stack entry names.
        replaceFrame(R.id.containerMenuFrame, baseFragment);
    }

    public void replaceTopFragment(BaseFragment baseFragment){
        // This wrapper and the next two all target containerMenuFrame, and each delegates to a
        // differently named superclass method for the same container.
        replaceTopFragment(R.id.containerMenuFrame, baseFragment);
    }

    public void addFragmentOnTopWithMenu(BaseFragment baseFragment){
        addFragment(R.id.containerMenuFrame, baseFragment);
    }

    public void addFragmentAvoidBackStack(BaseFragment baseFragment) {
        addFragmentAvoidBackStack(R.id.containerMenuFrame, baseFragment);
    }

    public void addFragmentWithResetToFirst(BaseFragment baseFragment) {
        // The back stack is emptied before the new fragment is placed on top.
        resetBackStack(getSupportFragmentManager());
        addFragmentOnTop(baseFragment);
    }

    /**
     * show progress at top container
     */
    @Override
    public void setVisibilityMainProgress(int visibility) {
        // Cached lazily; if the layout lacks this view it stays null and the lookup is repeated on
        // later calls.
        if (mMainProgress == null) {
            mMainProgress = findViewById(R.id.containerHomeProgress);
        }
        if (mMainProgress != null) {
            mMainProgress.setVisibility(visibility);
        }
    }

    public void setVisibilityFinishProgress(int visibility) {
        // Unlike the main progress view, this one is looked up again on every call.
        View progressFonContainer = findViewById(R.id.containerFinishProgress);
        if (progressFonContainer != null) {
            progressFonContainer.setVisibility(visibility);
        }
    }

    public BaseFragment getCurFragment() {
        FragmentManager manager = getSupportFragmentManager();

        if (manager.getBackStackEntryCount() > 0) {
            // With 3 back stack entries this reads entry 2's name and returns the fragment tagged
            // with it, or null if no fragment has that tag.
            final String fragmentName = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
            return (BaseFragment) manager.findFragmentByTag(fragmentName);
        } else {
            return null;
        }
    }

    public void showSearchContainer() {
        hideSearchBlock = false;

        hideViewElement(EToolbarElement.CONTENT_TOOLBAR);
        hideViewElement(EToolbarElement.TITLE);
        hideViewElement(EToolbarElement.EXPANDED_MENU);
        showViewElement(EToolbarElement.SEARCH_EDIT_TEXT);

        // The search frame is optional in the layout, so its absence is tolerated here and in
        // hideSearchContainer.
        if (findViewById(R.id.containerSearchFrame) != null) {
            findViewById(R.id.containerSearchFrame).setVisibility(View.VISIBLE);
        }
    }

    public void hideSearchContainer() {
        hideSearchBlock = true;

        showViewElement(EToolbarElement.CONTENT_TOOLBAR);
        showViewElement(EToolbarElement.TITLE);
        // The expanded menu is shown again only for variants that use multiroom; for the rest it
        // stays hidden after the search bar closes.
        if (EAppVariant.Companion.isUseMultiroom(BaseBuildConfigConstants.APP_VARIANT)) {
            showViewElement(EToolbarElement.EXPANDED_MENU);
        }
        hideViewElement(EToolbarElement.SEARCH_EDIT_TEXT);

        if (findViewById(R.id.containerSearchFrame) != null) {
            findViewById(R.id.containerSearchFrame).setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        setVisibilityFinishProgress(View.VISIBLE);
        super.finish();
    }

    private BaseFragment getCurrFragment(FragmentManager manager) {
        // Returns null in each failing case: an empty back stack, a null entry, or no fragment
        // with that tag.
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entryBack =
                    manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1);

            if (entryBack != null) {
                Fragment fragment = manager.findFragmentByTag(entryBack.getName());
                if (fragment != null) {
                    return (BaseFragment) fragment;
                }
            }
        }
        return null;
    }

    /*
     * PIN PROTECT
     * **********************************************************************************************
     */
    protected void checkMovieAccessLevel(final MediaPositionDomain mediaPosition, final String reservedTimeStamp,
                                         AccessToContentManager.AccessToContentUtilsStateForMovie accessState) {
        // showPlayPage runs only from the PIN listener's onOkPin, and its body here is empty, so
        // playback depends on a subclass override.
        AccessToContentManager.onAccessDeniedForMovie(BaseTabletActivity.this, accessState,
                new APinListener() {

                    @Override
                    public void onOkPin() {
                        showPlayPage(mediaPosition, reservedTimeStamp);
                    }
                });
    }

    protected void checkChannelAccessLevel(final MediaPositionDomain mediaPosition, final String reservedTimeStamp,
                                           AccessToContentManager.AccessToContentStateForChannel accessState) {
        AccessToContentManager.onAccessDeniedForChannel(BaseTabletActivity.this, accessState,
                new APinListener() {

                    @Override
                    public void onOkPin() {
                        showPlayPage(mediaPosition, reservedTimeStamp);
                    }
                });
    }

    // UPDATE
    // ***********************************************************************************************

    /**
     * Displays the snackbar notification, allowing the user to restart app.
     */
    public void showRestartSnackbar(AppUpdateManager appUpdateManager) {
        // The snackbar is anchored on the coordinatorLayer view and uses LENGTH_INDEFINITE, so it
        // stays until its action is tapped or it is dismissed.
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.coordinatorLayer),
                getString(R.string.upgrade_message),
                Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(
                getString(R.string.upgrade_action_label),
                view -> appUpdateManager.completeUpdate());

        snackbar.setActionTextColor(getResources().getColor(R.color.tab_text_accent));
        snackbar.show();
    }

    @Override
    public void upgradeApplication() {
        Log.i(TAG, "APK will be upgraded by command");
        // Unlike showRestartSnackbar, this path calls forceUpdate directly and asks the user for
        // nothing.
        updateManager.forceUpdate();
    }

    protected void showPlayPage(MediaPositionDomain mediaPosition, String reservedTimeStamp) {

    }

    public abstract boolean showMessageChangeNetworkConnection();

    protected CharSequence formatExpandedText(int stringId) {
        CharSequence txt = getString(stringId);

        // Only this string is styled; for any other id the plain text from getString is returned
        // unchanged.
        if (stringId == R.string.login_to_multiscreen) {
            SpannableString ss = new SpannableString(txt);
            // The span runs from 0 to the full length with inclusive flags, so text later inserted
            // at either end is also bold; the extra color span is added only for one variant.
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            if (EAppVariant.MEDIANET == BaseBuildConfigConstants.APP_VARIANT) {
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_blue)), 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            txt = ss;
        }
        return txt;
    }
}
