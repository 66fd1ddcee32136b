package com.google.android.play.core.tasks;

/** Stand-in for Play Core's tasks (not served; see appupdate.AppUpdateManagerFactory): told a task's result. */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
