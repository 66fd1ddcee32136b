package com.google.android.play.core.appupdate;

/**
 * Stand-in for Play Core in-app updates (not served; see AppUpdateManagerFactory): what the store says
 * about an update of the app.
 */
public class AppUpdateInfo {
    private final int mUpdateAvailability;
    private final int mInstallStatus;
    private final int mAvailableVersionCode;

    AppUpdateInfo(int updateAvailability, int installStatus, int availableVersionCode) {
        mUpdateAvailability = updateAvailability;
        mInstallStatus = installStatus;
        mAvailableVersionCode = availableVersionCode;
    }

    /** One of UpdateAvailability. */
    public int updateAvailability() {
        return mUpdateAvailability;
    }

    /** One of InstallStatus. */
    public int installStatus() {
        return mInstallStatus;
    }

    public int availableVersionCode() {
        return mAvailableVersionCode;
    }

    /** Whether an update of this AppUpdateType may start: only when one is available. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        // appUpdateType is ignored. In Play Core the answer depends on the type as well as on
        // availability.
        return mUpdateAvailability == com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE;
    }
}
