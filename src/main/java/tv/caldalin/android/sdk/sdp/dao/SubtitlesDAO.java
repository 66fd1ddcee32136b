/*
 * Wraps three subtitle requests: set, get and delete. Each one builds a URI and sends it with
 * sendQueryToSdp. It then parses the stream with a parser from BasicDAO and closes the stream in
 * finally. Only IOException is caught here and rethrown as TransportException.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Subtitles;

public class SubtitlesDAO extends BasicDAO implements ISubtitlesDAO {
    public SubtitlesDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    @Override
    public BasicResponse setSubtitles(Long profileId, Long recordKey, String type, String lang, String key, String fileKey) throws SdkException {
        // Every parameter is added unconditionally here, whereas get and delete add their optional
        // arguments only when they are non-null.
        URIBuilder uri = new URIBuilder("subtitlepid/set");
        InputStream in = null;
        try {
            uri.addParameter("profileId", profileId);
            uri.addParameter("key", recordKey);
            uri.addParameter("type", type);
            uri.addParameter("langCode", lang);
            // name and extra are URL-encoded as UTF-8 before being added, so "my file.srt" is sent
            // as "my+file.srt"; a null key or fileKey is passed on as null.
            uri.addParameter("name", key != null ? URLEncoder.encode(key, "UTF-8") : null);
            uri.addParameter("extra", fileKey != null ? URLEncoder.encode(fileKey, "UTF-8") : null);
            in = sendQueryToSdp(uri.toString());
            return getCommonResponseParser().parse(in);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public List<Subtitles> getSubtitles(Long profileId) throws SdkException {
        URIBuilder uri = new URIBuilder("subtitlepid/get");
        InputStream in = null;
        try {
            // profileId is optional; when it is null, the request goes out with no filter
            // parameter.
            if (profileId != null) {
                uri.addParameter("profileId", profileId);
            }
            in = sendQueryToSdp(uri.toString());
            return getSubtitlesParser().parse(in);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }


    @Override
    public BasicResponse deleteSubtitles(String key, Long profileId) throws SdkException {
        URIBuilder uri = new URIBuilder("subtitlepid/delete");
        InputStream in = null;
        try {
            // Unlike the name in setSubtitles, the key is added here without URL encoding.
            if (key != null) {
                uri.addParameter("key", key);
            }
            if (profileId != null) {
                uri.addParameter("profileId", profileId);
            }
            in = sendQueryToSdp(uri.toString());
            return getCommonResponseParser().parse(in);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
