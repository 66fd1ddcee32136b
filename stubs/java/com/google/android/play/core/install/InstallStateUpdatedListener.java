package com.google.android.play.core.install;

/**
 * Stand-in for Play Core in-app updates (not served; see appupdate.AppUpdateManagerFactory): told when an
 * update's install state changes.
 */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
