/*
 * Declares a single paged query, by offset and limit, that returns EPG entries for a content id.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.EPG;

public interface ICatchUpDAO {

    public List<EPG> list(int offset, int limit, long contentId) throws SdkException;

}
