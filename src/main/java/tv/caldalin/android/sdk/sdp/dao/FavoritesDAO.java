/*
 * Manages favorites lists on the SDP: replace a whole list, read it, add one value and remove one
 * value. Each method formats type into the path preferences/favorite<type>/<action>, adds lang and
 * profile parameters, sends the query with sendQueryToSdp and parses the stream. Reads use the
 * favorites parser; the three writes use the common response parser. An IOException from the try
 * block is rethrown as TransportException, any other SdkException passes through unchanged, and
 * the stream is closed in finally.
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
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;

public class FavoritesDAO extends BasicDAO implements IFavoritesDAO {

    public FavoritesDAO(final Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /**
     * Unlike the other three methods, this one adds profileId without a null check, and values
     * receives the whole list.
     */
    public BasicResponse setFavorites(String type, Long profileId, List<Long> values) throws SdkException {
        // type is inserted verbatim: type "Video" gives preferences/favoriteVideo/set, and a null
        // type gives favoritenull through String.format.
        final URIBuilder builder = new URIBuilder(String.format("preferences/favorite%s/set", type));
        InputStream ism = null;
        try {
            builder.addParameter("profileId", profileId);
            builder.addParameter("lang", getLanguage());
            builder.addParameter("values", values);
            ism = sendQueryToSdp(builder.toString());
            return getCommonResponseParser().parse(ism);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }
    }

    /**
     * profileId is optional here; when it is null the parameter is left out and only lang is sent.
     */
    public FavoriteItem getFavorites(String type, Long profileId) throws SdkException {
        final URIBuilder builder = new URIBuilder(String.format("preferences/favorite%s/get", type));
        InputStream ism = null;
        try {
            builder.addParameter("lang", getLanguage());

            if (profileId != null) {
                builder.addParameter("profileId", profileId);
            }

            ism = sendQueryToSdp(builder.toString());
            return getFavoritesParser().parse(ism);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }
    }

    /**
     * Sends a single value rather than a list; profileId is omitted when null.
     */
    public BasicResponse addFavorite(String type, Long profileId, Long value) throws SdkException {
        final URIBuilder builder = new URIBuilder(String.format("preferences/favorite%s/add", type));
        InputStream ism = null;
        try {
            builder.addParameter("lang", getLanguage());

            if (profileId != null) {
                builder.addParameter("profileId", profileId);
            }

            builder.addParameter("values", value);
            ism = sendQueryToSdp(builder.toString());
            return getCommonResponseParser().parse(ism);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }
    }

    /**
     * Mirrors addFavorite, using the remove action on the same path scheme.
     */
    public BasicResponse removeFavorite(String type, Long profileId, Long value) throws SdkException {
        final URIBuilder builder = new URIBuilder(String.format("preferences/favorite%s/remove", type));
        InputStream ism = null;
        try {
            builder.addParameter("lang", getLanguage());

            if (profileId != null) {
                builder.addParameter("profileId", profileId);
            }

            builder.addParameter("values", value);
            ism = sendQueryToSdp(builder.toString());
            return getCommonResponseParser().parse(ism);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }
    }
}
