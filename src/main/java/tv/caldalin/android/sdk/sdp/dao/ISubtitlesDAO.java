/*
 * Declares subtitle operations: listing Subtitles for a content id, and setting or deleting a
 * subtitle entry, each returning a BasicResponse.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Subtitles;

public interface ISubtitlesDAO {
    List<Subtitles> getSubtitles(Long contentId) throws SdkException;
    BasicResponse setSubtitles(Long id, Long subtitleId, String format, String lang, String template, String type) throws SdkException;
    BasicResponse deleteSubtitles(String format, Long subtitleId) throws SdkException;
}
