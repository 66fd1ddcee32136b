/*
 * Declares three getToken overloads that yield a DRMToken. They differ only in whether a profile
 * id and a format string are supplied.
 */
package tv.caldalin.android.sdk.sdp.dao;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;

/**
 * SDP DRM logic interface.
 *
 */
public interface IDRMDAO {

    /**
     * Widest overload: both others omit profileId, and the shortest also omits format.
     */
    public DRMToken getToken(Long profileId, String contentType, String contentId, Long channelId, Long mediaId,
                             String format) throws SdkException;

    public DRMToken getToken(String contentType, String contentId, Long channelId, Long mediaId) throws SdkException;

    public DRMToken getToken(String contentType, String contentId, Long channelId, Long mediaId, String format) throws SdkException;
}
