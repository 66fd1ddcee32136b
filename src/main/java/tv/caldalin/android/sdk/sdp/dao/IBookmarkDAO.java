/*
 * Declares bookmark list, save and delete operations; the writes return BasicResponse.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;

public interface IBookmarkDAO {

    /**
     * Both ids are boxed Long, so either may be null at the type level.
     */
    public List<Bookmark> getBookmarks(Long bookmarkId, Long profileId) throws SdkException;

    /**
     * Takes no profile id, unlike the get and delete methods; position and duration are primitive
     * long.
     */
    public BasicResponse setBookmark(long contentId, String description, long position, long duration, String title) throws SdkException;

    public BasicResponse deleteBookmark(long bookmarkId, Long profileId, Long contentId) throws SdkException;
}
