/*
 * Declares push notification operations: subscribing a device with a listener, unsubscribing, and
 * sending a message to a device by unique id. It also sends typed notifications about a movie, a
 * recording or a channel for a profile.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.sdp.notifications.NotificationListener;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public interface INotificationsDAO {
    void subscribe(String uniqueDeviceId, String serviceToken, NotificationListener listener) throws SdkException;
    /**
     * Unsubscribing takes no arguments and declares only TransportException, so callers need not
     * catch the wider SdkException.
     */
    void unsubscribe() throws TransportException;
    BasicResponse notifyByUID(String uniqueDeviceId, String message) throws SdkException;
    BasicResponse notifySafeByUID(String uniqueDeviceId, String message) throws SdkException;
    /**
     * The typed notification senders also declare NoSuchAlgorithmException and
     * UnsupportedEncodingException. The movie overload with offerId adds an offer to the same
     * call.
     */
    void sendVideoMovieNotificationToDevice(String protoVersion, Long profileId, Long contentId) throws SdkException, NoSuchAlgorithmException, UnsupportedEncodingException;
    void sendVideoMovieNotificationToDevice(String protoVersion, Long profileId, Long contentId, Long offerId) throws SdkException, NoSuchAlgorithmException, UnsupportedEncodingException;
    void sendNPVRNotificationToDevice(String protoVersion, Long profileId, Long recordId) throws SdkException, NoSuchAlgorithmException, UnsupportedEncodingException;
    void sendBroadcastChannelNotificationToDevice(String protoVersion, Long profileId, Long channelId) throws SdkException, NoSuchAlgorithmException, UnsupportedEncodingException;
}
