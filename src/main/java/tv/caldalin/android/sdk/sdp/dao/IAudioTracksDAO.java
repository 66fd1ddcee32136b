/*
 * Declares three audio track operations tied to a profile id: a list read returning
 * AudioTrackInfo, a set call and a delete call, the two writes returning BasicResponse.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.AudioTrackInfo;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public interface IAudioTracksDAO {

    public List<AudioTrackInfo> getAudioTracks(Long profileId) throws SdkException;

    /**
     * Takes the track id, the profile id and seven descriptive strings, one of them named tmp.
     */
    public BasicResponse setAudioTrack(Long audioTrackId, Long profileId, String tmp,
                                       String codec, String language, String fullTitle, String description, String channels) throws SdkException;

    /**
     * Deletion is keyed by a language string and profile, not by track id.
     */
    public BasicResponse deleteAudioTrack(String language, Long profileId) throws SdkException;
}
