/*
 * Reads, sets and deletes content bookmarks by building GET queries against the SDP service path
 * and parsing each reply with a parser inherited from BasicDAO. Every query carries the language,
 * optional identifiers are added only when non-null, and the response stream is closed in a
 * finally block.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.SdpHttpUnauthorizedException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;

public class BookmarkDAO extends BasicDAO implements IBookmarkDAO {

    public BookmarkDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    @Override
    public List<Bookmark> getBookmarks(Long profileId, Long contentId) throws SdkException {
        URIBuilder uri = new URIBuilder("content/bookmark/get");
        InputStream is = null;
        try {
            uri.addParameter("lang", getLanguage());
            if (profileId != null) {
                uri.addParameter("profileId", profileId);
            }
            if (contentId != null) {
                uri.addParameter("contentId", contentId);
            }
            is = sendQueryToSdp(uri.toString());
            return getBookmarkListParser().parse(is);
        } catch (SdpHttpUnauthorizedException e) {
            throw e;
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    @Override
    public BasicResponse setBookmark(long contentId, String type, long value, long profileId, String comment) throws SdkException {
        URIBuilder uri = new URIBuilder("content/bookmark/set");
        InputStream is = null;
        try {
            uri.addParameter("profileId", profileId);
            uri.addParameter("lang", getLanguage());
            uri.addParameter("contentId", contentId);
            uri.addParameter("type", type);
            uri.addParameter("value", value);
            uri.addParameter("comment", comment);
            is = sendQueryToSdp(uri.toString());
            return getSingleCommonResponseParser().parse(is);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    @Override
    public BasicResponse deleteBookmark(long profileId, Long contentId, Long bookmarkId) throws SdkException {
        URIBuilder uri = new URIBuilder("content/bookmark/delete");
        InputStream is = null;
        try {
            uri.addParameter("lang", getLanguage());
            uri.addParameter("profileId", profileId);
            if (contentId != null) {
                uri.addParameter("contentId", contentId);
            }
            if (bookmarkId != null) {
                // The bookmark id is sent under the name value, the same name setBookmark uses for
                // the bookmark's value.
                uri.addParameter("value", bookmarkId);
            }
            is = sendQueryToSdp(uri.toString());
            return getSingleCommonResponseParser().parse(is);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }
}
