/*
 * Runs the app's startup screen. When the activity is created, it optionally runs a backend speed
 * test (LIME variant only), then loads device settings into preferences on the thread pool, then
 * checks the app version, and only then starts the authorization loader. The loader's EResp result
 * reaches initViews, which turns each numeric response code into one of four outcomes: a message,
 * a login or PIN dialog, a loader restart, or the start of the main or remote UI. Progress updates
 * from the loaders come back through mHandler and drive the progress bar and text. Subclasses
 * supply startNotificationSyncService, which is called with different flags on success, on a
 * remote device and when the view is destroyed.
 */
package tv.caldalin.android.lime.mobile.ui.overall.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.AuthorizationLoader;
import tv.caldalin.android.lime.mobile.loaders.async.SplashLoader;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.LoginTask;
import tv.caldalin.android.lime.mobile.managers.ConfigManager;
import tv.caldalin.android.lime.mobile.managers.dataManagers.DeviceManager;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.fake.EmptyFragment;
import tv.caldalin.android.lime.mobile.ui.dialog.LoginCodeFragmentDialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.LoginDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.MedianetCustomLoginDialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.SettingsChangeServerParamsDialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.TringLoginDialogFragment;
import tv.caldalin.android.lime.mobile.ui.overall.IRunnerLogic;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.PermissionUtils;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.SnackbarUtils;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.sdk.sdp.dao.BasicDAO;
import tv.caldalin.android.sdk.sdp.dao.DAOFactory;
import tv.caldalin.android.sdk.sdp.objects.CheckVersion;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public abstract class SplashOverallFragment extends BaseLoaderFragment<EResp> implements
        IRunnerLogic,
        PermissionUtils.PermResult {
    /**
     * Instance field built from the class name and used only as the log tag in this class.
     */
    public final String TAG = SplashOverallFragment.class.getName();

    /**
     * What codes for the private handler: SHOW_LOGIN opens the login dialog, with the demo option
     * hidden for PRIME_TEL; SHOW_LOGIN_WITHOUT_DEMO always hides it; SHOW_PASS opens the PIN
     * prompt.
     */
    public static final int SHOW_LOGIN = 123;
    public static final int SHOW_PASS = 124;
    public static final int SHOW_LOGIN_WITHOUT_DEMO = 165;

    /**
     * Fixed id for the authorization loader. The splash loader runs under mCustomRandomIdLoader
     * instead, so each loader can be restarted and destroyed on its own.
     */
    private static final int ID_AUTHORIZATION_LOADER = 12376476;             // loader Id

    /**
     * Bundle keys written by initArgs and read back in onActivityCreated.
     */
    protected static final String ARG_LOGIN = "a_l";
    protected static final String ARG_PASSWORD = "a_p";

    protected ImageView ivLogoApp;                          // app logo
    // Logic
    protected String mLogin = null;
    protected String mPassword = null;
    /**
     * Together these two flags defer the UI start: case 0 starts the UI only when
     * canStartMainActivity is true, and otherwise onResume starts it later once
     * splashLoaderComplete is set.
     */
    protected boolean canStartMainActivity = true;     // cleared on LONG click on version text view, when the Change settings dialog is shown
    protected boolean showMessage = false;             // set while the Change settings dialog is shown; onResume() then starts the UI logic
    protected boolean splashLoaderComplete = false;    // marks that the splash loader has completed


    private ProgressBar progressBar;
    private TextView tvProgress;
    private TextView tvItems;
    private TextView tvDeviceUid;
    private TextView tvAppVersion;

    /**
     * Receives progress from both loaders. Messages that arrive while the fragment is detached or
     * hidden are dropped. Every message is consumed by returning true, but only what == 2 has any
     * effect.
     */
    private Handler mHandler = new Handler(msg -> {
        if (!isAdded() || !isVisible()) {
            return true;
        }

        // progress update from the loader
        if (msg.what == 2) {
            // A value of -1 means the message carries no progress. For example, 40 sets the bar to
            // 40 and formats splash_progress with 40 into tvProgress.
            int progress = SplashLoader.getIntDataMessage(msg);
            if (progress != -1 && progressBar != null) {
                progressBar.setProgress(progress);
                tvProgress.setText(
                        String.format(SplashOverallFragment.this.getString(R.string.splash_progress), progress)
                );
            }
            // The item text is updated independently of the progress value, and only when it is
            // non-empty and the layout has a tvItems view.
            String items = SplashLoader.getStrDataMessage(msg);
            if (!TextUtils.isEmpty(items) && tvItems != null) {
                tvItems.setText(items);
            }
        }

        return true;
    });

    /**
     * Built with the no-argument Handler, so it binds to the looper of the thread that constructs
     * the fragment. initViews sends messages here instead of opening dialogs directly, which
     * defers the dialog to a later loop pass.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_LOGIN) {
                boolean showDemo;
                // The PRIME_TEL variant never offers the demo option on the plain SHOW_LOGIN path.
                if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.PRIME_TEL) {
                    showDemo = false;
                } else {
                    showDemo = true;
                }
                showLoginDialog(showDemo);
            } else if (msg.what == SHOW_LOGIN_WITHOUT_DEMO) {
                showLoginDialog(false);
            } else if (msg.what == SHOW_PASS) {
                showPassword();
            }
        }
    };

    /**
     * Callbacks for the authorization loader. The loader shares mHandler as it is at creation
     * time, so its progress updates reach the same views. Its result goes straight to initViews
     * with the loader's id, and reset needs no cleanup.
     */
    LoaderManager.LoaderCallbacks<EResp> authorizationLoaderCallback = new LoaderManager.LoaderCallbacks<EResp>() {
        @Override
        public Loader<EResp> onCreateLoader(int id, Bundle args) {
            return new AuthorizationLoader(mContext, mHandler);
        }

        @Override
        public void onLoadFinished(Loader<EResp> loader, EResp data) {
            initViews(loader.getId(), data);
        }

        @Override
        public void onLoaderReset(Loader<EResp> loader) {
        }
    };

    /**
     * Passes IFrame.EMPTY to the base fragment, since the splash screen carries no frame of its
     * own.
     */
    public SplashOverallFragment() {
        super(IFrame.EMPTY);
    }

    /**
     * Builds the argument bundle that onActivityCreated requires. Either value may be null, and
     * then the splash loader starts without that credential.
     */
    protected static Bundle initArgs(String login, String password) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_LOGIN, login);
        bundle.putString(ARG_PASSWORD, password);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the base class flag mBackLocked for the whole life of this fragment.
        mBackLocked = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout depends on the app variant, and findViews expects every layout to contain the
        // ids it looks up. Only tvItems is treated as optional.
        View view = inflater.inflate(getResIdByAppVariant(), container, false);
        findViews(view);

        return view;
    }

    /**
     * Fetches the device settings for the current UID and app version on the thread pool. It
     * stores them in ConfigManager, then copies each group into preferences. postRun is handed
     * back through handleResult on success and on failure alike, so the startup chain continues
     * even when the settings cannot be loaded.
     */
    protected  void loadAndSaveDeviceSettings(Runnable postRun) {
        BaseApp.getThreadPoolScheduler().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceSetting deviceSetting = MetaDataManager.Companion.getFactoryDAO().getSettingDAO().getDeviceSettings(tv.caldalin.android.lime.mobile.content.MetaDataManager.Companion.getInst().getUID(), MetaDataManager.Companion.getInst().getAppVersion());

                    // ConfigManager receives the settings before any preference is written, so it
                    // holds them even if a later preference setter throws.
                    ConfigManager.Companion.getInst().setDeviceSettings(deviceSetting);

                    PreferenceUtils.setPlayerVolumeBrightnessEnabled(deviceSetting);
                    PreferenceUtils.setLoginHelpUrl(mContext, deviceSetting);
                    PreferenceUtils.setPlayerSettings(deviceSetting);
                    PreferenceUtils.setPaymentSettings(deviceSetting);

                    PreferenceUtils.setLogoutOneDeviceEnabled(deviceSetting);

                    PreferenceUtils.setLiveGamesPathSettings(deviceSetting);
                    PreferenceUtils.setVideoQualitiesAliasNames(deviceSetting);
                    PreferenceUtils.setUseSmartMedia(deviceSetting);
                    PreferenceUtils.setNonSkipableAdvInterval(deviceSetting);
                    PreferenceUtils.setVisibleNonSkipableAdvIntervalProgress(deviceSetting);
                    PreferenceUtils.setSubtitlesBackgroundStyleColor(deviceSetting);
                    PreferenceUtils.setSubtitlesBackgroundStyleOpacity(deviceSetting);
                    PreferenceUtils.setSubtitlesBottomMarginDp(deviceSetting);
                    PreferenceUtils.setBitrateSettings(deviceSetting);

                    BaseApp.getThreadPoolScheduler().handleResult(postRun);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "Error while load device settings: " + e.getMessage());

                    // If an exception is thrown partway, the setters that already ran keep their
                    // values; the rest keep whatever was stored before.
                    BaseApp.getThreadPoolScheduler().handleResult(postRun);
                }
            }
        });
    }

    /**
     * Asks DeviceManager for the current version info. If the reported version compares at or
     * below BaseBuildConfigConstants.VERSION_NAME, authorization proceeds; if it is newer, the
     * block or obsolete dialog is shown. A failed check still proceeds to authorization. Both
     * paths first make sure the fragment is still added.
     */
    protected void checkVersion() {
        DeviceManager.Companion.getInstance().checkAppVersion(null, new DeviceManager.ICallback<CheckVersion>() {
            @Override
            public void onSuccess(CheckVersion response) {
                if (isAdded()) {
                    if (response.compareTo(BaseBuildConfigConstants.VERSION_NAME) <= 0) {
                        restartAuthorizationLoader();
                    } else {
                        processBlockAppOption(response.blocked);
                    }
                }
            }

            @Override
            public void onError(Throwable ex) {
                Log.e(TAG, "Error while check app version: " + ex.getMessage());

                if (isAdded()) {
                    restartAuthorizationLoader();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with a bundle such as
        // the one initArgs builds.
        mLogin = getArguments().getString(ARG_LOGIN);
        mPassword = getArguments().getString(ARG_PASSWORD);

        // Fixes the startup order: speed test, then device settings, then version check. The
        // version check in turn starts the authorization loader.
        trySpeedTestAndSetBackend(() -> loadAndSaveDeviceSettings(this::checkVersion));
    }

    /**
     * For non-LIME variants postExecute runs at once on the calling thread. For LIME, the blocking
     * test runs on the pool and postExecute is handed back through handleResult.
     */
    protected void trySpeedTestAndSetBackend(final Runnable postExecute) {
        if (EAppVariant.LIME != BaseBuildConfigConstants.APP_VARIANT) {
            postExecute.run();
            return;
        }

        BaseApp.getThreadPoolScheduler().execute(() -> {
            trySpeedTestAndSetBackend();
            BaseApp.getThreadPoolScheduler().handleResult(postExecute);
        });
    }

    /**
     * Does nothing for non-LIME variants, and also when any non-empty server url is stored or the
     * speed test flag is already set. Once a test succeeds, the flag makes every later launch skip
     * it.
     */
    protected void trySpeedTestAndSetBackend() {
        if (BaseBuildConfigConstants.APP_VARIANT != EAppVariant.LIME) {
            return;
        }

        // check if manual set server url
        if (!TextUtils.isEmpty(PreferenceUtils.getString("key_server_url", ""))) {
            return;
        }

        // check if we already did the speed test
        if (PreferenceUtils.getBoolean("key_backend_test_speed", false)) {
            return;
        }

        // Both tests run one after the other on the calling thread, and each blocks for a full
        // network round trip.
        long primaryUrlTime = speedTest("");
        long secondaryUrlTime = speedTest("");

        // if a test failed, leave the backend unchanged so the test runs again next time
        if (primaryUrlTime == -1 || secondaryUrlTime == -1) {
            return;
        }

        // record fact of speed test
        PreferenceUtils.putString("key_server_url", "");
        PreferenceUtils.putBoolean("key_backend_test_speed", true);
        MetaDataManager.Companion.resetDataManager();
    }

    /**
     *
     * @param baseUrl base url prepended to the service path
     * @return  time in millis to complete test, -1 if test failed
     */
    private long speedTest(String baseUrl) {
        // Measures the wall-clock time of one blocking sendQuery to the DAO's service path
        // prefixed with baseUrl. For example, a start of 1000 ms and a stop of 1250 ms returns
        // 250. It returns -1 when there is no basic DAO or when the query throws, and a very fast
        // reply can return 0.
        BasicDAO basicDAO = (BasicDAO)MetaDataManager.Companion.getFactoryDAO().getBasicDAO();
        String testUrl = baseUrl + MetaDataManager.Companion.getFactoryDAO().metadataProvider.getServicePath();
        if (basicDAO != null) {
            try {
                long startT = System.currentTimeMillis();
                basicDAO.sendQuery(testUrl, 0);
                long stopT = System.currentTimeMillis();
                long result = stopT - startT;
                Log.d(TAG, "speedTest, test url: " + testUrl + ", elapsedMs: " + result);
                return result;
            } catch (Exception ex) {
                Log.e(TAG, "speedTest ERROR with url: " + testUrl + " ERROR: " + ex.getMessage());
                return -1;
            }
        }

        return -1;
    }

    /**
     * blockingApp chooses between two dialogs. When true, the second button reads exit and closes
     * the app. When false, it reads ok and proceeds to authorization. The update button opens a
     * store page and then exits the app in both cases.
     */
    private void processBlockAppOption(boolean blockingApp) {
        final String message;
        final int btnId;
        if (blockingApp) {
            message = getString(R.string.dialog_text_app_blocked_by_version);
            btnId = R.string.btn_exit;
        } else {
            message = getString(R.string.dialog_text_app_obsolete);
            btnId = R.string.btn_ok;
        }
        ADialog dialog = AlertDialogFragment.newInstanceTwoButtons(
                getString(R.string.dialog_title_alert),
                message,
                new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                        final Intent updateApp = new Intent(Intent.ACTION_VIEW);
                        updateApp.setData(Uri.parse("https://play.google.com/store/apps/details?id=tv.beenius.mobile.balticum"));
                        startActivity(updateApp);
                        SplashActivity.Companion.exitApp(mContext);
                    }

                    @Override
                    public void doCancelClick() {
                        // Cancel and close share the same decision, driven by which label was
                        // chosen above.
                        if (btnId == R.string.btn_exit) {
                            SplashActivity.Companion.exitApp(mContext);
                        } else if (btnId == R.string.btn_ok) {
                            restartAuthorizationLoader();
                        }
                    }

                    @Override
                    public void doCloseClick() {
                        if (btnId == R.string.btn_exit) {
                            SplashActivity.Companion.exitApp(mContext);
                        } else if (btnId == R.string.btn_ok) {
                            restartAuthorizationLoader();
                        }
                    }
                },
                getString(R.string.btn_update),
                getString(btnId));
        // Keeps the update button visible in both modes before the activity shows the dialog.
        dialog.setOkBtnVisible(true);
        mContext.showMessageDialog(dialog);
    }

    /**
     * Callback for this fragment's own loader id. It reads mLogin and mPassword at creation, so a
     * restart after code 4 builds a loader without credentials.
     */
    @Override
    public Loader<EResp> onCreateLoader(int id, Bundle args) {
        return new SplashLoader(mContext, mHandler, mLogin, mPassword);
    }

    /**
     * restartLoader drops any existing loader under this id and starts a new one, so every call
     * runs authorization again from scratch.
     */
    protected void restartAuthorizationLoader() {
        mContext.getSupportLoaderManager().restartLoader(ID_AUTHORIZATION_LOADER, null, authorizationLoaderCallback);
    }

    /**
     * Uses this fragment as the callbacks, so the new SplashLoader comes from onCreateLoader
     * above.
     */
    protected void restartSplashLoader() {
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    protected void updateToolBar() {
    }

    /**
     * This is the deferred UI start: it runs only when the settings dialog was opened
     * (showMessage) and a splash result with code 0 or 17 has arrived. The cancel button of that
     * dialog also calls onResume directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (showMessage && splashLoaderComplete) {
            startUiLogic();
        }
    }

    /**
     * Destroys both loaders so neither delivers into a destroyed view, then calls
     * startNotificationSyncService with both flags false. After this, getHandler returns null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.getSupportLoaderManager().destroyLoader(ID_AUTHORIZATION_LOADER);
        mContext.getSupportLoaderManager().destroyLoader(mCustomRandomIdLoader);

        startNotificationSyncService(mContext.getIntent(), false, false);

        mHandler = null;
    }

    @Override
    protected void initViews(int loaderId, EResp data) {
        super.initViews(loaderId, data);
        if (!isAdded() || data == null) {
            return;
        }

        switch (data.getResp()) {
            case -2:
                showMessage(EMessageType.MESSAGE_ERROR_ONLINE);
                break;
            case -1:
                // error reported by the server
                if (!TextUtils.isEmpty(data.getMes())) {
                    String serverErrorMessage = data.getMes();
                    // Transport failures reported as raw exception text are replaced with the
                    // localized connect-to-operator message before display.
                    if (serverErrorMessage.contains("TransportException")
                            || serverErrorMessage.contains("failed to connect to")) {
                        serverErrorMessage = getContext()
                                .getString(R.string.error_connect_to_operator_service, "Northwave");
                    }
                    mContext.showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED_FROM_SERVER, serverErrorMessage);
                } else {
                    showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED);
                }
                break;
            // Success: starts the sync service with runUi and isAuthorised both true and marks the
            // splash result complete. If the long-press settings dialog has cleared
            // canStartMainActivity, the UI start is left to onResume.
            case 0:
                // START MAIN ACTIVITY
                startNotificationSyncService(mContext.getIntent(), true, true);
                splashLoaderComplete = true;
                if (canStartMainActivity) {
                    startUiLogic();
                }
                break;
            case 1:
                showFragment(EmptyFragment.newInstance());
                break;
            case 2:
                showFragment(getLoginFragment());
                break;
            case 3:
                // After the server text (or the generic wrong-password text), SHOW_LOGIN is queued
                // so the login dialog follows.
                if (!TextUtils.isEmpty(data.getMes())) {
                    showMessage(EMessageType.MESSAGE_WITH_TEXT, data.getMes());
                } else {
                    showMessage(EMessageType.MESSAGE_INCORRECT_LOGIN_PASSWORD);
                }

                handler.sendEmptyMessage(SHOW_LOGIN);
                break;
            case 4:
                // retry without the login and password passed in arguments
                mLogin = null;
                mPassword = null;
                restartSplashLoader();
                break;
            case 5:
                showMessage(EMessageType.MESSAGE_FULL_BLOCKED);
                break;
            case 6:
                onAccountClosed();
                break;
            case 7:
                showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED);
                break;
            // Code 8 takes no action.
            case 8:
                break;
            case 9:
                showMessage(EMessageType.MESSAGE_CHANGE_SETTINGS);
                break;
            case 10:
                showMessage(EMessageType.MESSAGE_CHANGE_SERVER);
                break;
            case 11:
                handler.sendEmptyMessage(SHOW_LOGIN);
                break;
            case 14:
                showMessage(EMessageType.MESSAGE_DEVICE_TIME_DESYNC);
                break;
            case 15:
                handler.sendEmptyMessage(SHOW_PASS);
                break;
            case 16:
                handler.sendEmptyMessage(SHOW_LOGIN_WITHOUT_DEMO);
                break;
            // Remote device: the sync service starts with runUi false and isAuthorised true, and
            // the remote UI runs instead of the normal one, under the same deferral rule as code
            // 0.
            case 17:
                // remote device
                startNotificationSyncService(mContext.getIntent(), false, true);
                splashLoaderComplete = true;
                if (canStartMainActivity) {
                    startRemoteUiLogic();
                }
                break;
            case 19:
                showMessage(EMessageType.MESSAGE_PARTIAL_BLOCKED);
                break;
            case 20:
                // Both confirming and closing the no-Wi-Fi message run the splash loader again.
                ABaseMessageActivity.MessageOkCallback messageListener = new ABaseMessageActivity.MessageOkCallback() {
                    @Override
                    public void onMessageOk() {
                        restartSplashLoader();
                    }

                    @Override
                    public void onMessageClose() {
                        restartSplashLoader();
                    }
                };
                mContext.showMessage(EMessageType.MESSAGE_USE_APP_WITHOUT_WIFI, messageListener);
                break;
            // The outdated-version message exits the app when it is closed.
            case 21:
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                        mContext.getString(R.string.dialog_text_app_outdated_need_upgrade),
                        new ABaseMessageActivity.MessageCallback() {
                            @Override
                            public void onMessageClose() {
                                SplashActivity.Companion.exitApp(mContext);
                            }
                        });
                break;
            case 22:
                onAccountTrialClosed();
                break;
            case 23:
                onAccountDeleted();
                break;
            case 24:
                // The demo-used message leads back to the login dialog once it is closed.
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                        mContext.getString(R.string.dialog_text_demo_already_used),
                        new ABaseMessageActivity.MessageCallback() {
                            @Override
                            public void onMessageClose() {
                                handler.sendEmptyMessage(SHOW_LOGIN);
                            }
                        });
                break;

            // Handles every unlisted code, for example 12, 13 or 18. The splash loader is retried
            // unless the device type equals the factory's REMOTE value; with no DAO factory,
            // nothing happens.
            default:
                // restart the splash loader unless this is a remote device
                DAOFactory factory = MetaDataManager.Companion.getFactoryDAO();
                if (factory != null && !factory.metadataProvider.getDeviceType().equals(factory.REMOTE)) {
                    restartSplashLoader();
                }
                break;
        }
    }

    /**
     * Leads to the login dialog in its trial-closed form.
     */
    public void onAccountTrialClosed() {
        showLoginDialogTrialClosed();
    }

    /**
     * Leads to the login dialog in its account-closed form.
     */
    public void onAccountClosed() {
        showLoginDialogAccountClosed();
    }

    /**
     * Shows the deleted-account alert with the device UID filled into the text. Every button,
     * including close and cancel, exits the app.
     */
    public void onAccountDeleted() {
        String uid = MetaDataManager.Companion.getInst().getUID();
        ADialog dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                getString(R.string.message_account_is_deleted_args_uid, new Object[]{uid}),
                new ADialog.IBtnListener() {
                    private void exitApp() {
                        SplashActivity.Companion.exitApp(mContext);
                    }

                    @Override
                    public void doOkClick(String inputValue) {
                        exitApp();
                    }

                    @Override
                    public void doOkClick() {
                        exitApp();
                    }

                    @Override
                    public void doCloseClick() {
                        exitApp();
                    }

                    @Override
                    public void doCancelClick() {
                        exitApp();
                    }
                });
        mContext.showDialog(dialog);
    }

    /**
     * Shows the dialog through the activity's fragment manager under the tag "dialog_tag". It is
     * cancelable only for MEDIANET and keeps its instance across configuration changes. A null
     * dialog is ignored.
     */
    public void showDialog(ADialog dialog) {
        if (dialog != null) {
            dialog.setCancelable(BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET);
            dialog.setRetainInstance(true);
            dialog.show(getActivity().getSupportFragmentManager(), "dialog_tag");
        }
    }

    private void showLoginDialogTrialClosed() {
        showLoginDialog(false, true, false);
    }

    private void showLoginDialogAccountClosed() {
        showLoginDialog(false, false, true);
    }

    private void showLoginDialog(boolean show) {
        showLoginDialog(show, false, false);
    }

    /**
     * Chooses the login UI by variant. MOYO_NEW ignores all three flags. TRING passes all of them
     * on. MEDIANET adds its dialog as a fragment. The default path checks trial-closed first, then
     * account-closed, and only then uses show for the plain dialog.
     */
    private void showLoginDialog(boolean show, boolean isTrialClosed, boolean isAccountClosed) {
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MOYO_NEW) {
            ADialog loginCodeFragment = LoginCodeFragmentDialog.getInstance();
            showDialog(loginCodeFragment);
        } else if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.TRING) {
            showDialog(TringLoginDialogFragment.Companion.newInstance(loginResponseListener, show, isTrialClosed, isAccountClosed));
        } else if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
            MedianetCustomLoginDialog dialog = MedianetCustomLoginDialog.Companion.newInstance(isTrialClosed, isAccountClosed, show);
            dialog.setActionListeners(new MedianetCustomLoginDialog.ActionListeners() {
                @Override
                public void onLoginOrRegisterAction() {
                    ADialog loginDialogFragment = LoginDialogFragment.newInstance(loginResponseListener);
                    showDialog(loginDialogFragment);
                }

                @Override
                public void onTrialAction() {
                    PreferenceUtils.putBoolean("key_demo_user", true);
                    loginResponseListener.onLoginCorrect();
                }
            });
            showFragment(dialog);
        } else {
            if (isTrialClosed) {
                ADialog loginDialogFragment = LoginDialogFragment
                        .newInstanceTrialClosed(loginResponseListener);
                showDialog(loginDialogFragment);
            } else if (isAccountClosed) {
                showDialog(LoginDialogFragment
                        .newInstanceAccountClosed(loginResponseListener));
            } else {
                ADialog loginDialogFragment = LoginDialogFragment
                        .newInstance(show, loginResponseListener);
                showDialog(loginDialogFragment);
            }
        }
    }

    /**
     * Correct PIN: marks the password as entered and restarts the splash activity. Wrong PIN:
     * opens the prompt again and clears the mark. Cancel: finishes the activity.
     */
    public void showPassword() {
        AccessToContentManager.showMessageBlockedByPin(mContext, new APinListener() {
            @Override
            public void onOkPin() {
                MetaDataManager.Companion.setPassEntered(true);
                restartActivity();
            }

            @Override
            public void onFalsePin() {
                showPassword();
                MetaDataManager.Companion.setPassEntered(false);
            }

            @Override
            public void onCancelPin() {
                mContext.finish();
                MetaDataManager.Companion.setPassEntered(false);
            }
        });
    }

    /**
     * Shared by every login dialog. On success it clears the first-update flag and sets database
     * reload before restarting, so the new splash run starts with those preferences.
     */
    private LoginTask.IResponseListener loginResponseListener = new LoginTask.IResponseListener() {
        @Override
        public void onLoginIncorrect(String message) {
            if (!TextUtils.isEmpty(message)) {
                showMessage(EMessageType.MESSAGE_WITH_TEXT, message);
            } else {
                showMessage(EMessageType.MESSAGE_INCORRECT_LOGIN_PASSWORD);
            }
        }

        @Override
        public void onLoginCorrect() {
            PreferenceUtils.putBoolean("key_first_update", false);
            PreferenceUtils.putBoolean("key_data_base_reload", true);
            restartActivity();
        }

        @Override
        public void onError(String message) {
            // A non-empty error is shown as a toast; otherwise the generic connection-failure
            // message appears.
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.show(getContext(), message);
            } else {
                showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED);
            }
        }
    };

    /**
     * Starts a new SplashActivity and finishes the current one. It needs an attached activity and
     * context.
     */
    private void restartActivity() {
        Intent intent = SplashActivity.Companion.buildIntent(getContext());
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!PermissionUtils.checkRequestPermissionsResult(requestCode, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void granted(int requestCode) {
        // Shows a snackbar, then restarts the splash loader only for request code 1.
        SnackbarUtils.showShort(R.string.permission_granted);
        if (requestCode == 1) {
            restartSplashLoader();
        }
    }

    @Override
    public void notGranted(int requestCode) {
        // Shows a snackbar, then restarts the splash loader only for request code 0.
        SnackbarUtils.showShort(R.string.permission_granted_not);
        if (requestCode == 0) {
            restartSplashLoader();
        }
    }

    /**
     * Posts the fragment add into containerFrame so it runs after the current callback, such as
     * onLoadFinished, has returned.
     */
    protected void showFragment(final BaseFragment fragment) {
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                mContext.addFragment(R.id.containerFrame, fragment);
            }
        });
    }

    /**
     * A null type is ignored. Three types become alert dialogs instead of activity messages:
     * PARTIAL_BLOCKED and DEVICE_TIME_DESYNC continue into the app when dismissed, and
     * FULL_BLOCKED_FROM_SPLASH closes it. Every other type is posted to the activity.
     */
    protected void showMessage(final EMessageType messageType) {
        if (messageType == null) {
            return;
        }

        // some message types are shown as alert dialogs
        if (messageType.equals(EMessageType.MESSAGE_PARTIAL_BLOCKED)) {
            showAlertDialog(getString(messageType.getMesResId()));
            return;
        } else if (messageType.equals(EMessageType.MESSAGE_FULL_BLOCKED_FROM_SPLASH)) {
            // A blocker reason stored in preferences takes precedence; the type's default string
            // is used only when none is stored.
            String savedBlockerReason = PreferenceUtils.getString("key_saved_blocker_reason", "");
            if (TextUtils.isEmpty(savedBlockerReason)) {
                savedBlockerReason = getString(messageType.getMesResId());
            }
            showAlertDialogForCloseApp(savedBlockerReason);
            return;
        } else if (messageType.equals(EMessageType.MESSAGE_DEVICE_TIME_DESYNC)) {
            showAlertDialog(getString(messageType.getMesResId()));
            return;
        }

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mContext.showMessage(messageType);
            }
        });
    }

    /**
     * Posts the typed message with custom text to the activity. A null type shows nothing.
     */
    protected void showMessage(final EMessageType messageType, final String message) {
        if (messageType == null) {
            return;
        }
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mContext.showMessage(messageType, message);
            }
        });
    }

    /**
     * Whichever button dismisses this alert, including close and cancel, calls
     * authorizationComplete, so the app still starts after the warning.
     */
    protected void showAlertDialog(String msg) {
        final ADialog alertD = AlertDialogFragment.newInstanceOk(
                getString(R.string.dialog_title_alert), msg, new ADialog.IBtnListener() {
                    @Override
                    public void doOkClick(String str) {
                        authorizationComplete();
                    }

                    @Override
                    public void doOkClick() {
                        authorizationComplete();
                    }

                    @Override
                    public void doCloseClick() {
                        authorizationComplete();
                    }

                    @Override
                    public void doCancelClick() {
                        authorizationComplete();
                    }
                });
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mContext.showDialog(alertD);
            }
        });
    }

    /**
     * Every button of this alert finishes the hosting activity.
     */
    protected void showAlertDialogForCloseApp(String msg) {
        final ADialog alertD = AlertDialogFragment.newInstanceOk(
                getString(R.string.dialog_title_alert), msg, new ADialog.IBtnListener() {
                    @Override
                    public void doOkClick(String str) {
                        getActivity().finish();
                    }

                    @Override
                    public void doOkClick() {
                        getActivity().finish();
                    }

                    @Override
                    public void doCloseClick() {
                        getActivity().finish();
                    }
                    @Override
                    public void doCancelClick() {
                        getActivity().finish();
                    }
                });
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mContext.showDialog(alertD);
            }
        });
    }

    /**
     * Starts the sync service as on a successful login, then the main UI unless the settings
     * dialog has cleared canStartMainActivity.
     */
    protected void authorizationComplete() {
        startNotificationSyncService(mContext.getIntent(), true, true);
        if (canStartMainActivity) {
            startUiLogic();
        }
    }

    private void findViews(View view) {
        // Binds the views and fills in the UID and version. A long press on the version opens the
        // server settings dialog and defers any pending UI start. The PRIME_TEL and BALTCOM
        // variants are styled last.
        SnackbarUtils.initLayout(mContext.findRootElement());
        tvDeviceUid = view.findViewById(R.id.tvDeviceUid);
        tvAppVersion = view.findViewById(R.id.tvAppVersion);
        progressBar = view.findViewById(R.id.progressBar);
        tvProgress = view.findViewById(R.id.tvProgress);
        ivLogoApp = view.findViewById(R.id.ivLogoApp);
        tvItems = view.findViewById(R.id.tvItems);

        tvDeviceUid.setText(tv.caldalin.android.lime.mobile.content.MetaDataManager.Companion.getInst().getUID());
        tvAppVersion.setText(MetaDataManager.Companion.getInst().getAppVersion());
        tvAppVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clearing canStartMainActivity makes codes 0 and 17 skip the UI start. Setting
                // showMessage lets onResume perform it later.
                canStartMainActivity = false;
                showMessage = true;
                SettingsChangeServerParamsDialog dialog = SettingsChangeServerParamsDialog.newInstance(new SettingsChangeServerParamsDialog.IBtnOkListener() {
                    @Override
                    public void onClickBtnCancel() {
                        // Cancel re-runs onResume so the deferred start happens if the splash
                        // result has already arrived. Ok does nothing here.
                        onResume();
                    }

                    @Override
                    public void onClickBtnOk() {
                    }
                });
                mContext.showDialog(dialog);
                return true;
            }
        });

        // PRIME_TEL recolors every splash text with one color resource. tvItems may be absent from
        // the layout, so it is checked for null.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.PRIME_TEL) {
            int textColor = ContextCompat.getColor(getContext(), R.color.splash_screen_text);
            tvDeviceUid.setTextColor(textColor);
            tvAppVersion.setTextColor(textColor);
            tvProgress.setTextColor(textColor);
            if (tvItems != null) {
                tvItems.setTextColor(textColor);
            }
        }

        setSplashScreenStyle(view);
    }

    private void setSplashScreenStyle(View view) {
        // Only BALTCOM recolors the progress drawable. mutate() keeps the color filter from
        // reaching other users of the same drawable state.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.BALTCOM) {
            final Drawable pbNormalDrawable = progressBar.getProgressDrawable().mutate();
            pbNormalDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.splash_screen_pb_normal),
                    PorterDuff.Mode.SRC_IN);
            progressBar.setProgressDrawable(pbNormalDrawable);

            final Drawable pbActiveDrawable = progressBar.getProgressDrawable().mutate();
            pbActiveDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.splash_screen_pb_active),
                    PorterDuff.Mode.SRC_IN);
            progressBar.setProgressDrawable(pbActiveDrawable);
        }
    }

    /**
     * Loaders read mHandler only when they are created, so replacing it through the setter affects
     * loaders created afterwards.
     */
    public Handler getHandler() {
        return mHandler;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Variants flagged by isUseSplashScreen share one layout. Otherwise BALTCOM has its own
     * layout, and every other variant uses the default.
     */
    private int getResIdByAppVariant() {
        if (EAppVariant.Companion.isUseSplashScreen(BaseBuildConfigConstants.APP_VARIANT)) {
            return R.layout.fragment_splash_screen;
        } else {
            switch (BaseBuildConfigConstants.APP_VARIANT) {
                case BALTCOM:
                    return R.layout.fragment_splash_baltcom;
                default:
                    return R.layout.fragment_splash;
            }
        }
    }

    /**
     * runUi and isAuthorised are passed as true and true on success or after an authorization
     * alert, false and true on a remote device, and false and false when the view is destroyed.
     */
    protected abstract void startNotificationSyncService(Intent intent, boolean runUi, boolean isAuthorised);

}
