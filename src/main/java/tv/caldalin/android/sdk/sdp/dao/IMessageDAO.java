/*
 * Declares message loading, per-message status updates and a registration id update. The loads
 * declare SdkException, while updateGcmRegId and setStatus declare SdpException.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.Message;

public interface IMessageDAO {

    public boolean updateGcmRegId(String gcmRegId) throws SdpException;

    public List<Message> loadMessages() throws SdkException;

    /**
     * Messages are addressed by a primitive int id, while setStatus takes status as a boxed
     * Integer.
     */
    public Message loadMessage(int messageId) throws SdkException;

    public void setStatus(int messageId, Integer status) throws SdpException;

}
