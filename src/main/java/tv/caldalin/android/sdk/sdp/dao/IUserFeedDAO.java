/*
 * Declares feed lookups for top programs, optionally for one channel, and for top channels in a
 * given Language.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.TopChannel;
import tv.caldalin.android.sdk.sdp.objects.TopProgram;

public interface IUserFeedDAO {
    List<TopProgram> getTopPrograms(Long channelId) throws SdpException;
    List<TopProgram> getTopPrograms() throws SdpException;
    /**
     * Top channels declare SdkException, while the program lookups declare SdpException.
     */
    List<TopChannel> getTopChannels(Language language) throws SdkException;
}
