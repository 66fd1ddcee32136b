/*
 * Startup screen that shows the logo, runs a SplashLoaderCU to load data, and then replaces itself
 * with the main screen that fits the app mode. startNotificationSyncService starts or stops the
 * background update and notification services depending on catalog mode. The loader is kept in a
 * field so onDestroyView can stop it. A notification's extras on the launching intent decide
 * whether the main screen opens at a given channel. getLoginFragment supplies LoginMobileFragment
 * as the login screen.
 */
package tv.caldalin.android.lime.mobile.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.app.MobileApp;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.loaders.SplashLoaderCU;
import tv.caldalin.android.lime.mobile.services.MovieLoaderService;
import tv.caldalin.android.lime.mobile.services.NotificationService;
import tv.caldalin.android.lime.mobile.services.UpdateCurrentProgramInfoOfChannelsService;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.overall.fragments.SplashOverallFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainRemoteControlsActivity;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public class SplashFragment extends SplashOverallFragment {
    /**
     * Created in onCreateLoader and stopped and cleared in onDestroyView; null before the loader
     * exists and after teardown.
     */
    private SplashLoaderCU splashLoader;

    public static SplashOverallFragment getInstance(String user, String password) {
        SplashOverallFragment f = new SplashFragment();
        Bundle args = initArgs(user, password);
        f.setArguments(args);
        return f;
    }

    /**
     * Same as passing null for both the user and the password.
     */
    public static SplashOverallFragment getInstance() {
        return getInstance(null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The app variant decides which logo drawable the base class's image view shows.
        if (EAppVariant.Companion.isUseSplashScreen(BaseBuildConfigConstants.APP_VARIANT)) {
            ivLogoApp.setImageResource(R.drawable.splash);
        } else {
            ivLogoApp.setImageResource(R.drawable.logo_splash);
        }

        return view;
    }

    @Override
    public Loader<EResp> onCreateLoader(int id, Bundle args) {
        // Catalog mode is switched on in preferences every time the loader is created, before
        // loading starts.
        PreferenceUtils.putBoolean("key_app_catalog_mode", true);
        Log.d(SplashFragment.class.getName(), "onCreateLoader() loading data from EU");


        MobileApp mobileApp = (MobileApp) ((Activity) getContext()).getApplication();

        splashLoader = new SplashLoaderCU(mContext, getHandler());
        return splashLoader;
    }


    @Override
    protected void initViews(int id, EResp status) {
        super.initViews(id, status);
    }

    @Override
    public void onDestroyView() {
        // The drawable is released before the base teardown, so the image view no longer holds the
        // logo.
        ivLogoApp.setImageDrawable(null);
        super.onDestroyView();

        if (splashLoader != null) {
            splashLoader.stopLoading();
        }

        // Cleared so a later teardown does not stop the same loader again.
        splashLoader = null;
    }

    @Override
    public void startUiLogic() {
        // The splash activity is finished first; its intent can still be read afterwards to pick
        // the target screen.
        mContext.finish();

        Intent intent = mContext.getIntent();
        // A channel is opened only when both the channel and item extras are present; otherwise,
        // or if the channel extra lacks a long value, -1 is passed, meaning no channel.
        if (intent != null && intent.hasExtra("extra_notification_channel_id") && intent.hasExtra("extra_notification_item_id")) {
            startActivity(getMainActivityByAppMode(intent.getExtras().getLong("extra_notification_channel_id", -1L)));
        } else {
            startActivity(getMainActivityByAppMode(-1L));
        }
    }

    @Override
    public void startRemoteUiLogic() {
        mContext.finish();
        startActivity(getMainRemoteActivityByAppMode());
    }

    @Override
    protected void startNotificationSyncService(Intent intent, boolean isCatalogMode, boolean isUseNoActivityProgramCU) {
        // In catalog mode both update services are started; otherwise the same services are
        // stopped.
        if (isCatalogMode) {
            mContext.startService(new Intent(mContext, UpdateCurrentProgramInfoOfChannelsService.class));
            MovieLoaderService.Companion.startService(null, isUseNoActivityProgramCU);
        } else {
            mContext.stopService(new Intent(mContext, UpdateCurrentProgramInfoOfChannelsService.class));
            MovieLoaderService.Companion.stopUpdates();
        }

        // With an item id the notification service is started or stopped for that id with 4;
        // without one, -1 is passed with 1.
        if (intent.hasExtra("extra_notification_item_id")) {
            long notificationItemId = intent.getExtras().getLong("extra_notification_item_id");

            if (isCatalogMode) {
                NotificationService.Companion.start(notificationItemId, 4);
            } else {
                NotificationService.Companion.stop(notificationItemId, 4);
            }
        } else {
            if (isCatalogMode) {
                NotificationService.Companion.start(-1L, 1);
            } else {
                NotificationService.Companion.stop(-1L, 1);
            }
        }
    }

    @Override
    public BaseFragment getLoginFragment() {
        return LoginMobileFragment.newInstance();
    }


    // channelId of -1 means no channel to open
    private Intent getMainActivityByAppMode(long channelId) {

        // For example, channel 42 in PHONE_MODE opens MainPhoneActivityNew at channel 42. In any
        // mode other than phone or tablet, a channel id falls through to the switch below and is
        // dropped.
        if (channelId != -1) {
            switch (mContext.getAppMode()) {
                case PHONE_MODE:
                    return MainPhoneActivityNew.buildIntent(mContext, channelId, mContext.contentWidth,
                            mContext.contentHeight);

                case TABLET_MODE:
                    return MainTabletActivity.buildIntent(mContext, channelId, mContext.contentWidth,
                            mContext.contentHeight);

            }
        }


        switch (mContext.getAppMode()) {
            case PHONE_MODE:
                return MainPhoneActivityNew.buildIntent(mContext, mContext.contentWidth,
                         mContext.contentHeight);

            case TABLET_MODE:
            // Any mode other than PHONE_MODE, including unknown ones, opens the tablet activity.
            default:
                return MainTabletActivity.buildIntent(mContext, mContext.contentWidth,
                        mContext.contentHeight);
        }

    }

    private Intent getMainRemoteActivityByAppMode() {

        // Both paths build the same intent, so the app mode does not change the remote-control
        // screen.
        switch (mContext.getAppMode()) {
            case PHONE_MODE:
                return new Intent(getContext(), MainRemoteControlsActivity.class);
        }

        return new Intent(getContext(), MainRemoteControlsActivity.class);
    }
}
