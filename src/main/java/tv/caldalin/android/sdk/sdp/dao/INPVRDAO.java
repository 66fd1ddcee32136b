/*
 * Declares network recording operations: listing records and quota status, and creating or
 * cancelling single recordings, which return a QuotaStatus.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;
import tv.caldalin.android.sdk.sdp.objects.QuotaStatus;

public interface INPVRDAO {
    List<NPVRRecord> list() throws SdkException;
    List<QuotaStatus> quotaStatus() throws SdkException;
    QuotaStatus cancel(Long recordId) throws SdkException;
    QuotaStatus create(Long epgId) throws SdkException;
    /**
     * Series calls name the series by string and return a bare Object, so callers must know its
     * runtime type to use the result.
     */
    Object cancelSeries(String seriesName) throws SdkException;
    Object createSeries(long channelId, String seriesName) throws SdkException;
}
