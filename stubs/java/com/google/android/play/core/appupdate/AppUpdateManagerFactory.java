package com.google.android.play.core.appupdate;

import android.content.Context;

/**
 * Stand-in for Play Core in-app updates (com.google.android.play:core, not served). There is no app store
 * here: the manager it makes reports that no update is available, so no update flow ever starts.
 */
public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new NoUpdateManager(context.getApplicationContext());
    }
}
