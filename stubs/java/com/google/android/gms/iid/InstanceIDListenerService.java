package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for GMS InstanceIDListenerService (play-services-iid, not served): a service that calls
 * onTokenRefresh() when it is started with the action com.google.android.gms.iid.InstanceID (the
 * intent filter the manifest gives it), then stops.
 */
public class InstanceIDListenerService extends Service {
    static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    /** Called when the tokens must be fetched again. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Here onTokenRefresh runs only when something starts the service with this action; no GMS
        // process sends it.
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
