/*
 * Runs one long-poll subscription on its own thread. Each loop fetches the uri through the shared
 * LongPollingHttpClient, reads the whole body into a string and hands it to the
 * NotificationHandler, then polls again at once. A transport failure pauses the loop for
 * ReconnectTimeout before retrying; any other error retries immediately. interrupt() both sets the
 * thread's flag and clears the client and handler, and run() stops on either.
 */
package tv.caldalin.android.sdk.internal.transport;

import android.util.Log;

import java.io.InputStream;

import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.sdp.notifications.NotificationHandler;

public class AsyncHttpClient extends Thread {
    private LongPollingHttpClient httpClient;
    private NotificationHandler notificationHandler;
    public String uri;
    /**
     * Pause after a TransportException so an unreachable server is not polled in a tight loop.
     */
    private static int ReconnectTimeout = 10 * 1000; // 10 seconds
    public static String TAG = "HttpClient";

    public AsyncHttpClient(LongPollingHttpClient httpClient, String uri, NotificationHandler notificationHandler) {
        this.httpClient = httpClient;
        this.uri = uri;
        this.notificationHandler = notificationHandler;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            // interrupt() clears the fields, so work on local copies
            LongPollingHttpClient client = httpClient;
            // This null check ends the loop when interrupt() lands during the sleep below, because
            // catching InterruptedException clears the flag that the while condition tests.
            if (client == null)
                break;
            InputStream input = null;
            try {
                NotificationHandler handler = notificationHandler;
                input = client.getAsInputStream(uri);
                String content = IOUtils.toString(input);
                handler.handleResponse(content);
            } catch (TransportException e) {
                Log.w(TAG, e);

                try {
                    Thread.sleep(ReconnectTimeout);
                } catch (InterruptedException e1) {
                    Log.w(TAG, e1);
                }
            } catch (Throwable e) {
                // A null or empty message falls back to toString, which at least names the
                // exception class.
                String msg = e.getMessage();
                if (msg == null || msg.isEmpty())
                    msg = e.toString();
                Log.w(BasicHttpClient.TAG,msg);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
        httpClient = null;
        notificationHandler = null;
    }

}
