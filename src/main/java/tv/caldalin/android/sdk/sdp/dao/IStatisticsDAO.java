/*
 * Declares analytics senders: several sendEvent overloads of growing width, a player status
 * report, an auth event and a content action.
 */
package tv.caldalin.android.sdk.sdp.dao;

import tv.caldalin.android.sdk.SdkException;

public interface IStatisticsDAO {
    void sendEvent(String appName, String systemName, String language) throws SdkException;
    void sendEvent(String category, String action, String customVar, Long contentId, Long profileId, String customStr1) throws SdkException;
    void sendEvent(String category, String action, String customVar, String userId, Long contentId, Long profileId, String version, String customStr1, String customStr2, String customStr3, Integer contentCategoryId, Long contentType) throws SdkException;
    /**
     * This widest overload repeats the twelve arguments of the one above and appends a stat id, a
     * currency and a content cost.
     */
    void sendEvent(String category, String action, String customVar, String userId, Long contentId, Long profileId, String version, String customStr1, String customStr2, String customStr3, Integer contentCategoryId, Long contentType, Long statId, String currency, Integer contentCost) throws SdkException;
    void sendPlayerStatus(String version, String userId, String app, Long timecode, String contentId, Integer contentCategoryId) throws SdkException;
    void sendAuthEvent(String userId, String version, String status, String failure) throws SdkException;
    /**
     * Unlike the others, it declares no checked exception and reports success as a boolean. It
     * takes primitives, so none of its arguments can be null.
     */
    boolean sendMetaContentAction(long cid, String type, int action);
}
