package com.google.android.play.core.install.model;

/** Stand-in for Play Core in-app updates (not served; see appupdate.AppUpdateManagerFactory): an update flow's result code. */
public final class ActivityResult {
    /** The update flow failed (besides Activity.RESULT_OK and RESULT_CANCELED). */
    public static final int RESULT_IN_APP_UPDATE_FAILED = 1;

    private ActivityResult() {
    }
}
