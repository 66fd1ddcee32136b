package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play Core in-app updates (not served; see AppUpdateManagerFactory): checks for, starts and
 * completes an update of the app.
 */
public interface AppUpdateManager {
    Task<AppUpdateInfo> getAppUpdateInfo();

    /** Starts the update flow for the given type; returns whether a flow was started. */
    boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode);

    void registerListener(InstallStateUpdatedListener listener);

    void unregisterListener(InstallStateUpdatedListener listener);

    /** Installs a downloaded flexible update. */
    Task<Void> completeUpdate();
}
