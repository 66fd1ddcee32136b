/*
 * Declares channel lookups in three forms: all, paged, or by id list. It also declares EPG queries
 * in several shapes and channel description maps keyed by Long id.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Channel;
import tv.caldalin.android.sdk.sdp.objects.EPG;

/**
 * SDP channel logic interface.
 *
 */
public interface IChannelDAO {

    public List<Channel> getChannels() throws SdkException;

    /**
     * Paging arguments are boxed Integers, so null is expressible.
     */
    public List<Channel> getChannels(Integer offset, Integer limit) throws SdkException;

    public List<Channel> getChannels(List<Long> channelId) throws SdkException;

    /**
     * The widest EPG query: it combines an id list, a time window and paging.
     */
    public List<EPG> getEpg(List<Long> channelId, Date startTime, Date endTime, Integer offset, Integer limit) throws SdkException;

    /**
     * Single-channel form that takes the id as a String, unlike the Long ids elsewhere in this
     * interface.
     */
    public List<EPG> getEpg(String channelId) throws SdkException;

    public List<EPG> getEpg(Long channelId, Date date, Date toDate) throws SdkException;

    public List<EPG> getEpgByIds(List<Long> id) throws SdkException;

    /**
     * Returns a map from Long id to description text; the plural form takes a list of ids.
     */
    public Map<Long, String> getDescription(Long channelId) throws SdkException;

    public Map<Long, String> getDescriptions(List<Long> channelId) throws SdkException;
}
