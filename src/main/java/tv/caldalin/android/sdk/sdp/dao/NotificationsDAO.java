/*
 * Sends and receives device notifications through the service backend. subscribe opens a
 * long-polling GET against the service endpoint and gives each response to a
 * DefaultNotificationHandler that wraps the caller's listener. unsubscribe stops every poll held
 * by the shared LongPollingHttpClient. The notify methods build a notifications/notify or
 * notifications/notifysafe query, send it with sendQueryToSdp and parse the reply with the common
 * response parser. The play-content helpers format a command string and send it through
 * notifyByUID.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.LongPollingHttpClient;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.notifications.DefaultNotificationHandler;
import tv.caldalin.android.sdk.sdp.notifications.NotificationListener;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public class NotificationsDAO extends BasicDAO implements INotificationsDAO {
    /**
     * Lookup table from a nibble value 0–15 to its lowercase hex character, used by encodeHex.
     */
    private final static char[] DIGITS_LOWER =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * A single client is created in the constructor and shared by subscribe and unsubscribe, so
     * unsubscribe stops polls started by any earlier subscribe on this instance.
     */
    private LongPollingHttpClient longPollingHttpClient;

    public NotificationsDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
        longPollingHttpClient = new LongPollingHttpClient(context, metadataProvider);
    }

    @Override
    public void subscribe(String sessionId, String args, NotificationListener l) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("notifications/subscribe");
        uriBuilder.addParameter("uuid", sessionId);
        uriBuilder.addParameter("topics", args);

        longPollingHttpClient.get(metadataProvider.getServiceEndpoint() + uriBuilder.toString(), new DefaultNotificationHandler(l));
    }

    @Override
    public void unsubscribe() throws TransportException {
        longPollingHttpClient.stopAll();
    }

    @Override
    public BasicResponse notifyByUID(String userId, String notificationArgs) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("notifications/notify");
        InputStream inputStream = null;
        try {
            uriBuilder.addParameter("uuid", URLEncoder.encode(userId, "utf-8"));
            uriBuilder.addParameter("notification", URLEncoder.encode(notificationArgs, "UTF-8"));

            inputStream = sendQueryToSdp(uriBuilder.toString());
            return getCommonResponseParser().parse(inputStream);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Writes two characters per byte, high nibble first, so the output is exactly twice the input
     * length; with DIGITS_LOWER the byte 0xA7 gives toDigits[10] then toDigits[7], that is "a7".
     * An empty array gives an empty result.
     */
    protected static char[] encodeHex(byte[] data, char[] toDigits) {
        int l = data.length;
        char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the unsigned shift keeps a negative byte, which is sign-extended to
            // int, from producing an index above 15.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }

    /**
     * Hashes a fixed prefix followed by uid, encoded as UTF-8, and returns the 16-byte MD5 digest
     * as 32 lowercase hex characters. NoSuchAlgorithmException propagates if the platform has no
     * MD5.
     */
    protected static String generateUidHashMD5(String uid) throws NoSuchAlgorithmException {
        MessageDigest mDigest = MessageDigest.getInstance("MD5");
        mDigest.reset();
        mDigest.update(("UID_HASH_SALT_PLACEHOLDER" + uid).getBytes(Charset.forName("UTF8")));
        byte[] resultByte = mDigest.digest();
        return new String(encodeHex(resultByte, DIGITS_LOWER));
    }

    @Override
    public BasicResponse notifySafeByUID(String userId, String notificationArgs) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("notifications/notifysafe");
        InputStream inputStream = null;
        try {
            String uid = URLEncoder.encode(userId, "utf-8");
            uriBuilder.addParameter("notification", URLEncoder.encode(notificationArgs, "UTF-8"));
            uriBuilder.addParameter("secret", generateUidHashMD5(userId.toLowerCase()));
            uriBuilder.addParameter("uuid", uid);

            inputStream = sendQueryToSdp(uriBuilder.toString());
            return getCommonResponseParser().parse(inputStream);
        } catch (IOException e) {
            throw new TransportException(e);
        } catch (Exception e) {
            throw new SdkException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public void sendVideoMovieNotificationToDevice(String uid, Long movieId, Long position) throws SdkException, NoSuchAlgorithmException, UnsupportedEncodingException {
        sendVideoMovieNotificationToDevice(uid, movieId, position, null);
    }

    @Override
    public void sendVideoMovieNotificationToDevice(String uid, Long movieId, Long position, Long providerId) throws SdkException, NoSuchAlgorithmException, UnsupportedEncodingException {
        notifyByUID(uid, generatePlayContentNotification(movieId, "VideoMovie", position, providerId));
    }

    @Override
    public void sendBroadcastChannelNotificationToDevice(String uid, Long broadcastChannelId, Long broadcastChannelPosition) throws SdkException, NoSuchAlgorithmException, UnsupportedEncodingException {
        notifyByUID(uid, generatePlayContentNotification(broadcastChannelId, "BroadcastChannel", broadcastChannelPosition, null));
    }

    @Override
    public void sendNPVRNotificationToDevice(String uid, Long programId, Long position) throws SdkException, NoSuchAlgorithmException, UnsupportedEncodingException {
        notifyByUID(uid, generatePlayContentNotification(programId, "NpvrProgram", position, null) );
    }

    /**
     * Builds a relative command string with a fixed commandType and commandName plus the given id,
     * discriminator, position and provider id. This string is the notification value that
     * notifyByUID URL-encodes. How a null value, such as the absent providerId, appears is decided
     * by URIBuilder.
     */
    protected String generatePlayContentNotification(Long movieId, String discriminator, Long position, Long providerId) {
        URIBuilder uriBuilder = new URIBuilder("command");
        uriBuilder.addParameter("commandType", "Control");
        uriBuilder.addParameter("commandName", "playContent");
        uriBuilder.addParameter("linkedId", movieId);
        uriBuilder.addParameter("linkedDiscriminator", discriminator);
        uriBuilder.addParameter("position", position);
        uriBuilder.addParameter("providerId", providerId);

        return uriBuilder.toString();
    }

}
