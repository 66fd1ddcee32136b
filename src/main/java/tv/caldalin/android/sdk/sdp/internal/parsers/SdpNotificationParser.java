/*
 * Turns a notification string in URL query form into an SdpNotification. splitQuery decodes the
 * key=value pairs into an ordered map, and parse reads five known keys from it, converting
 * "message" to Long and "state" to ServiceAccountState.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.caldalin.android.sdk.sdp.objects.SdpNotification;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState;

public class SdpNotificationParser {
    public static SdpNotification parse(String sdpNotification) throws UnsupportedEncodingException {
        if (sdpNotification == null) {
            throw new IllegalArgumentException("sdpNotification may not be null");
        }
        Map<String,String> params = splitQuery(sdpNotification.trim());
        String commandType = params.get("commandType");
        String commandName = params.get("commandName");
        String messageText = params.get("messageText");
        String messageString = params.get("message");
        String stateString = params.get("state");

        // An absent or empty message gives null, while a non-numeric one makes Long.parseLong
        // throw NumberFormatException.
        Long message = messageString != null && !messageString.isEmpty() ? Long.parseLong(messageString) : null;
        ServiceAccountState state = stateString != null ? ServiceAccountState.fromString(stateString) : null;

        return new SdpNotification(params, commandType, commandName, messageText, message, state);
    }

    public static Map<String, String> splitQuery(String url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String query;
        int pos = url.indexOf("?");
        // A '?' is only stripped when it is past index 0; for "?a=1" pos is 0, so the whole string
        // is split and the first key becomes "?a".
        if (pos > 0) {
            String link = url.substring(0, pos);
            query = url.substring(pos + 1);
        } else {
            query = url;
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            // A segment with no '=' is dropped, so "a&b=2" yields only b.
            if (idx < 0) {
                continue;
            }
            // Decoding happens after splitting, so an encoded '&' or '=' stays inside its value; a
            // repeated key overwrites the earlier value but keeps its first position in the map.
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }
}
