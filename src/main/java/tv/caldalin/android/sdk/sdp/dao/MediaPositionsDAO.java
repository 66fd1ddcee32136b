/*
 * Talks to the SDP service about saved playback positions. Each method builds a query on a
 * mediaposition path with URIBuilder, adds the language from getLanguage and its own parameters,
 * sends it with sendQueryToSdp and parses the returned stream. Setting and deleting use the common
 * response parser and return a BasicResponse, while reading uses the media positions parser. An
 * IOException from sending or parsing is rethrown as TransportException, and the stream is closed
 * in finally whether the call succeeds or fails.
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
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.MediaPosition;

public class MediaPositionsDAO extends BasicDAO implements IMediaPositionsDAO {

    public MediaPositionsDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    @Override
    public BasicResponse setMediaPosition(long profileId, Long contentId, String mediaType, String action, Long timestamp) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("mediaposition/set");
        InputStream inputStream = null;
        try {
            // profileId is primitive here and so is always sent, while the read and delete calls
            // add it only when it is non-null.
            uriBuilder.addParameter("profileId", profileId);
            uriBuilder.addParameter("lang", getLanguage());
            // The content id travels as the key parameter and the timestamp as value.
            uriBuilder.addParameter("key", contentId);
            uriBuilder.addParameter("type", mediaType);
            uriBuilder.addParameter("action", action);
            uriBuilder.addParameter("value", timestamp);
            inputStream = sendQueryToSdp(uriBuilder.toString());
            return getCommonResponseParser().parse(inputStream);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            // Runs on every path, so the response stream is released even when parsing fails.
            IOUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public List<MediaPosition> getMediaPosition(Long profileId) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("mediaposition/get");
        InputStream inputStream = null;
        try {
            uriBuilder.addParameter("lang", getLanguage());
            if (profileId != null) {
                uriBuilder.addParameter("profileId", profileId);
            }
            inputStream = sendQueryToSdp(uriBuilder.toString());
            // Reading uses the dedicated media positions parser instead of the common response
            // parser, which yields a list.
            return getMediaPositionsParser().parse(inputStream);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public BasicResponse deleteMediaPosition(String key, Long profileId) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("mediaposition/delete");
        InputStream inputStream = null;
        try {
            uriBuilder.addParameter("lang", getLanguage());
            if (profileId != null) {
                uriBuilder.addParameter("profileId", profileId);
            }
            uriBuilder.addParameter("key", key);
            inputStream = sendQueryToSdp(uriBuilder.toString());
            return getCommonResponseParser().parse(inputStream);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public BasicResponse deleteAllMediaPositions(Long profileId) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("mediaposition/delete");
        InputStream inputStream = null;
        try {
            uriBuilder.addParameter("lang", getLanguage());
            if (profileId != null) {
                uriBuilder.addParameter("profileId", profileId);
            }
            inputStream = sendQueryToSdp(uriBuilder.toString());
            return getCommonResponseParser().parse(inputStream);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }
}
