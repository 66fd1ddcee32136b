/*
 * Declares read, save, delete-one and delete-all operations on a profile's saved media positions;
 * the writes return BasicResponse.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.MediaPosition;

/**
 * User media positions interface.
 *
 */
public interface IMediaPositionsDAO {

    /**
     * Saved playback positions for a profile.
     */
    public List<MediaPosition> getMediaPosition(Long profileId) throws SdkException;

    /**
     * profileId is a primitive long here, so unlike in the other methods it cannot be null;
     * contentId and timestamp are boxed.
     */
    public BasicResponse setMediaPosition(long profileId, Long contentId, String mediaType, String action, Long timestamp) throws SdkException;

    /**
     * The entry to delete is identified by a String id together with the profile.
     */
    public BasicResponse deleteMediaPosition(String id, Long profileId) throws SdkException;

    public BasicResponse deleteAllMediaPositions(Long profileId) throws SdkException;

}
