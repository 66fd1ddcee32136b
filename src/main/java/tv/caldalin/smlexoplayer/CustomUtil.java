/*
 * Guesses the ExoPlayer content type of a media URI, first from its path suffix or scheme and
 * otherwise from a MIME string. When no extension is given and the scheme starts with http, it
 * returns -1 at once and sends a HEAD request on a background AsyncTask. The result then reaches
 * the listener on the calling thread's looper. In every other case the type is returned and, if a
 * listener is given, also reported to it synchronously before the return.
 */
package tv.caldalin.smlexoplayer;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

class CustomUtil {

    /**
     * Receives the type together with the stream index that was passed in, so one listener can
     * serve several streams.
     */
    interface ContentTypeListener {
        void onContentTypeKnown(int type, int streamIndex);
    }

    private static final String TAG = "CustomUtil";

    private static final String VIDEO_DASH = "video/vnd.mpeg.dash.mpd";
    private static final String APP_DASH = "application/dash+xml";
    private static final String APP_M3U8 = "application/x-mpegURL";
    private static final String APP_HLS = "application/vnd.apple.mpegurl";

    /**
     * The checks run in a fixed order: a .m3u8 path wins over a udp scheme, and the extension is
     * consulted only after every suffix and scheme test fails. The extension is matched as a MIME
     * type, not as a file suffix.
     */
    static int inferContentType(final String uri, String extension, final String userAgent, final Map<String, String> requestHeaders, final int streamIndex, ContentTypeListener listener) {
        Uri parsedUri = Uri.parse(uri);
        // A URI equal to Uri.EMPTY returns TYPE_OTHER without notifying the listener.
        if (Uri.EMPTY.equals(parsedUri)) {
            return C.TYPE_OTHER;
        }
        String path = parsedUri.getPath();
        String scheme = parsedUri.getScheme();
        int retval;
        if (path != null && path.endsWith(".m3u8")) {
            retval = C.TYPE_HLS;
        } else if (path != null && path.endsWith(".mpd")) {
            retval = C.TYPE_DASH;
        } else if (path != null && (path.endsWith(".ism") || path.endsWith("Manifest"))) {
            retval = C.TYPE_SS;
        } else if (scheme != null && (scheme.equals("udp") || scheme.equals("igmp"))) {
            retval = 3;
        } else if (listener != null && TextUtils.isEmpty(extension) && scheme != null && scheme.startsWith("http")) {
            // special kind of not easily determinated media url:
            // acquire content type over http
            Log.v(TAG, "check type for uri " + uri);
            // Created on the caller's thread before the task starts, so the background result is
            // posted back to that thread.
            Handler resultHandler = Util.createHandlerForCurrentLooper();
            new AsyncTask<Void,Void,Void>() {
                @Override
                protected Void doInBackground(Void... v) {
                    String mime = requestContentType(uri, userAgent, requestHeaders);
                    int type = determineTypeByMime(mime);
                    Log.i(TAG, "uri " + uri + " is determined to be " + type + " from requested mime type " + mime);
                    resultHandler.post(() -> listener.onContentTypeKnown(type, streamIndex));
                    return null;
                }
            }.execute();
            // Marks the type as pending; the real value arrives only through the listener.
            return -1;
        } else {
            retval = determineTypeByMime(extension);
        }

        Log.i(TAG, "uri " + uri + " is determined to be " + retval);

        if (listener != null) {
            listener.onContentTypeKnown(retval, streamIndex);
        }
        return retval;
    }

    private static String requestContentType(final String uriAsString, final String userAgent, final Map<String, String> requestHeaders) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(uriAsString);
            connection = (HttpURLConnection) url.openConnection();
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (requestHeaders != null) {
                for (Map.Entry<String, String> i : requestHeaders.entrySet()) {
                    connection.setRequestProperty(i.getKey(), i.getValue());
                }
            }

            // An Accept-Encoding supplied by the caller is kept; otherwise an empty value is sent.
            if (!connection.getRequestProperties().containsKey("Accept-Encoding")) {
                connection.setRequestProperty("Accept-Encoding", "");
            }

            connection.setRequestMethod("HEAD");
            // Half-second limits on connecting and reading keep the callback from waiting long. A
            // timeout goes through the IOException path and returns null, which maps to
            // TYPE_OTHER.
            connection.setConnectTimeout(500);
            connection.setReadTimeout(500);
            connection.connect();

            return connection.getContentType();
        } catch (IOException e) {
            Log.e("CustomUtil", "failed to request content type of " + uriAsString + ": " + e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Uses an exact, case-sensitive match. A Content-Type with parameters appended, such as a
     * charset, falls through to TYPE_OTHER, and so does null.
     */
    private static int determineTypeByMime(String mime) {
        if (mime != null) {
            Log.v(TAG, "checking mime: " + mime);
            if (mime.equals(APP_DASH) || mime.equals(VIDEO_DASH)) {
                return C.TYPE_DASH;
            } else if (mime.equals(APP_HLS) || mime.equals(APP_M3U8)) {
                return C.TYPE_HLS;
            }
        }
        return C.TYPE_OTHER;
    }
}
