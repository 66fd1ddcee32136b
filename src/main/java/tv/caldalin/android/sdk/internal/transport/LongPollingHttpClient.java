/*
 * Runs long-poll GET requests on background AsyncHttpClient threads, which use this client's
 * connection setup with the read timeout removed. A static map keyed by uri, shared by all
 * instances, records the threads. get refuses a uri whose thread is still alive and not
 * interrupted, and each instance keeps only its latest thread, replacing the previous one. stop
 * and stopAll interrupt threads through the map.
 */
package tv.caldalin.android.sdk.internal.transport;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.sdp.notifications.NotificationHandler;

public class LongPollingHttpClient extends SmartHttpClient {

    private AsyncHttpClient asyncHttpClient;
    private static Map<String, Thread> threads = new ConcurrentHashMap<>();

    @Deprecated
    public LongPollingHttpClient(Context context) {
        super(context);
    }

    public LongPollingHttpClient(Context ctx, IMetadataProvider metadataProvider) {
        super(ctx, metadataProvider);
    }

    @Override
    protected void initConnection(HttpURLConnection connection, IMetadataProvider metadataProvider) throws TransportException {
        super.initConnection(connection, metadataProvider);
        // Set after super, which sets 30000; 0 means wait indefinitely, so a poll can stay open
        // until the server answers.
        connection.setReadTimeout(0);
    }

    public void get(final String uri, final NotificationHandler notificationHandler) throws TransportException {
        // A thread that is alive but already interrupted does not block a new poll for the same
        // uri.
        if (threads.get(uri) != null && threads.get(uri).isAlive() && !threads.get(uri).isInterrupted())
            throw new IllegalArgumentException("Long Polling Client with uri " + uri + " already running");
        clearAsyncClient();
        asyncHttpClient = new AsyncHttpClient(this, uri, notificationHandler);
        asyncHttpClient.start();
        // The entry is written after start and overwrites any earlier entry for this uri.
        threads.put(uri, asyncHttpClient);
    }

    private void clearAsyncClient() {
        if (asyncHttpClient != null) {
            threads.remove(asyncHttpClient.uri);
            asyncHttpClient.interrupt();
            asyncHttpClient = null;
        }
    }

    public void stop(String uri) {
        // The entry stays in the map after the interrupt; a uri with no entry makes this call
        // throw NullPointerException.
        Thread thread = threads.get(uri);
        thread.interrupt();
    }

    public void stopAll() {
        Iterator<Map.Entry<String, Thread>> iter = threads.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Thread> mEntry = iter.next();
            try {
                // Finished threads are removed; live ones are only interrupted and stay in the map
                // until a later call finds them terminated.
                if (mEntry.getValue().getState() == Thread.State.TERMINATED)
                    iter.remove();
                else
                    mEntry.getValue().interrupt();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    public void printState() {
        for (Map.Entry<String, Thread> entry : threads.entrySet()) {
            try {
                java.lang.Thread.State state = entry.getValue().getState();
                Log.d(TAG, state.toString());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
