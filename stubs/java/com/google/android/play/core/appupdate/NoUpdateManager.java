package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play Core in-app updates (not served; see AppUpdateManagerFactory): the store's answer is
 * always "no update available" (the newest version is the installed one), so no flow starts and no
 * install state changes.
 */
class NoUpdateManager implements AppUpdateManager {
    private final Context mContext;

    NoUpdateManager(Context context) {
        mContext = context;
    }

    @Override
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        // The answer comes from the local package manager rather than a store, and the task is
        // already finished when it is returned.
        int installed;
        try {
            installed = (int) PackageInfoCompat.getLongVersionCode(mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return Task.forException(e);
        }
        return Task.forResult(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN, installed));
    }

    @Override
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        // nothing to update to
        return false;
    }

    /** No install runs here, so no state is ever reported to a listener. */
    @Override
    public void registerListener(InstallStateUpdatedListener listener) {
    }

    @Override
    public void unregisterListener(InstallStateUpdatedListener listener) {
    }

    @Override
    public Task<Void> completeUpdate() {
        return Task.forException(new IllegalStateException("No update has been downloaded"));
    }
}
