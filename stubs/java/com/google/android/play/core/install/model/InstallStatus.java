package com.google.android.play.core.install.model;

/** Stand-in for Play Core in-app updates (not served; see appupdate.AppUpdateManagerFactory): install states. */
public final class InstallStatus {
    public static final int UNKNOWN = 0;
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
