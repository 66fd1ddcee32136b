package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play Core's tasks (com.google.android.play:core, not served; see
 * appupdate.AppUpdateManagerFactory): the finished result (or failure) of an update request. Success
 * listeners are called on the main thread.
 */
public class Task<T> {
    private final T mResult;
    private final Exception mException;

    private Task(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        // A failed task never reaches any listener. Play Core's Task also offers failure listeners
        // and getException().
        if (mException == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(mResult));
        }
        return this;
    }
}
