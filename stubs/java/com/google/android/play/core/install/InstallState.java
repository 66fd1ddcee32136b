package com.google.android.play.core.install;

/**
 * Stand-in for Play Core in-app updates (not served; see appupdate.AppUpdateManagerFactory): the state
 * of an update's download and install.
 */
public class InstallState {
    private final int mInstallStatus;

    public InstallState(int installStatus) {
        mInstallStatus = installStatus;
    }

    /** One of model.InstallStatus. */
    public int installStatus() {
        return mInstallStatus;
    }
}
