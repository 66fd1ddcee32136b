/*
 * Application subclass that wraps its base context with the stored locale before attachment, then
 * at creation reads the app mode and builds one instance of each shared manager, reached through
 * getInstance and the getters. The locale manager made in attachBaseContext is reused by
 * onConfigurationChanged, which reapplies the locale and restarts the process when the app follows
 * the system language and that language changes. Activities report their lifecycle through four
 * methods that set two flags, and one static thread pool scheduler is shared by all callers.
 */
package tv.caldalin.android.lime.mobile.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.Date;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.IEnumUtils;
import tv.caldalin.android.lime.mobile.managers.ConnectNetworkManager;
import tv.caldalin.android.lime.mobile.managers.ContentFiltersManager;
import tv.caldalin.android.lime.mobile.managers.EpgImageManager;
import tv.caldalin.android.lime.mobile.managers.LocaleManager;
import tv.caldalin.android.lime.mobile.managers.SendCareStatisticManager;
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.Scheduler;
import tv.caldalin.android.lime.mobile.utils.ThreadPoolScheduler;
import tv.caldalin.android.smartplayer.managers.ProjectVariablesManager;

public class BaseApp extends BaseOptionsApp {

    private static final String TAG = "BaseApp";

    private static BaseApp instance;
    /**
     * Created when the class loads, so it exists even before any application instance does.
     */
    private static ThreadPoolScheduler scheduler = new ThreadPoolScheduler();
    private EAppMode mAppMode;
    private TimeMetricsManager timeMetricsManager;
    private ContentFiltersManager contentFiltersManager;
    private ProjectVariablesManager projectVariablesManager;
    private ConnectNetworkManager connectNetworkManager;
    private EpgImageManager epgImageManager;
    private SendCareStatisticManager statisticManager;
    private LocaleManager localeManager;

    private boolean activityCreated;
    private boolean activityVisible;

    /**
     * Returns the instance recorded by the constructor; only when none exists yet does it
     * construct one, whose constructor then records itself.
     */
    public static BaseApp getInstance() {
        if (instance == null) {
            instance = new BaseApp();
        }
        return instance;
    }

    public BaseApp() {
        instance = this;
    }

    public static Scheduler getThreadPoolScheduler() {
        return scheduler;
    }

    /**
     * Managers are built only after super.onCreate and before MetaDataManager receives this
     * application, so the getters return null if read before this runs.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: start " + new Date().getTime());
        super.onCreate();
        initBuildConfig();
        MetaDataManager.Companion.initInst(this);

        Log.d(TAG, "onCreate: end " + new Date().getTime());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Created here because this runs before onCreate and onConfigurationChanged relies on it;
        // super receives the context returned by setLocale.
        localeManager = new LocaleManager(base);
        base = localeManager.setLocale(base);
        super.attachBaseContext(base);
        Log.d(TAG, "attachBaseContext");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Copied before super runs, and it is compared below with newConfig to find a system
        // language change.
        Configuration oldConfig = new Configuration(getResources().getConfiguration());
        super.onConfigurationChanged(newConfig);
        localeManager.setLocale(this);
        // When following the system language, restart the process if the system language changed
        if (getInstance().getLocaleManager().getLanguage().equalsIgnoreCase("system")) {
            // From API 25 only the first locale of each list is compared: a switch from en to de
            // restarts, while en-US to en-GB keeps en and does not. Older versions compare the
            // single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                LocaleList newLanguages = newConfig.getLocales();
                LocaleList oldLanguages = oldConfig.getLocales();
                if (!newLanguages.get(0).getLanguage().equals(oldLanguages.get(0).getLanguage())) {
                    PreferenceUtils.putBoolean("key_first_update", false);
                    ProcessPhoenix.triggerRebirth(this);
                }
            } else {
                if (!newConfig.locale.getLanguage().equals(oldConfig.locale.getLanguage())) {
                    PreferenceUtils.putBoolean("key_first_update", false);
                    ProcessPhoenix.triggerRebirth(this);
                }
            }
        }
        Log.d(TAG, "onConfigurationChanged: " + newConfig.locale.getLanguage());
    }

    private void initBuildConfig() {
        // A stored key_app_mode wins over the build default, so once setAppMode has persisted a
        // mode, APP_MODE no longer affects startup.
        mAppMode = IEnumUtils.valueOfIgnoreCase(EAppMode.class, PreferenceUtils.getString("key_app_mode", BaseBuildConfigConstants.APP_MODE));
        timeMetricsManager = new TimeMetricsManager();
        contentFiltersManager = new ContentFiltersManager();
        projectVariablesManager = new ProjectVariablesManager();
        connectNetworkManager = new ConnectNetworkManager();
        epgImageManager = new EpgImageManager();
        // APP_VARIANT is read at this moment, so overrideConfig must already have run for a
        // non-null variant to be passed.
        statisticManager = new SendCareStatisticManager(BaseBuildConfigConstants.APP_VARIANT);
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Visibility is one flag, not a count, so the most recent resume or pause call decides it.
     */
    public void activityResumed() {
        activityVisible = true;
    }

    public void activityPaused() {
        activityVisible = false;
    }

    public boolean isActivityCreated() {
        return activityCreated;
    }

    public void activityCreated() {
        activityCreated = true;
    }

    public void activityDestroed() {
        activityCreated = false;
    }

    public EAppMode getAppMode() {
        return mAppMode;
    }

    public LocaleManager getLocaleManager() {
        return localeManager;
    }

    public TimeMetricsManager getTimeMetricsManager() {
        return timeMetricsManager;
    }

    public ContentFiltersManager getContentFiltersManager() {
        return contentFiltersManager;
    }

    public ProjectVariablesManager getProjectVariablesManager() {
        return projectVariablesManager;
    }

    public ConnectNetworkManager getConnectNetworkManager() {
        return connectNetworkManager;
    }

    public EpgImageManager getEpgImageManager() {
        return epgImageManager;
    }

    public SendCareStatisticManager getStatisticManager() {
        return statisticManager;
    }

    /**
     * The in-memory mode always changes, but it is persisted only when no mode is stored yet. For
     * example, calls with A then B leave B in memory and A in preferences, so after a restart
     * initBuildConfig reads A.
     */
    public void setAppMode(EAppMode mAppMode) {
        this.mAppMode = mAppMode;
        if (!PreferenceUtils.contains("key_app_mode")) {
            PreferenceUtils.putString("key_app_mode", mAppMode.name());
        }
    }
}
