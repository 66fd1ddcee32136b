/*
 * Fetches the user's recommendation feeds: banners and items as RecomContent lists, and channels
 * as ChannelInfo lists. Each public overload fills in defaults, meaning no access level and the
 * language from getLanguage(), then delegates to a private method. That method builds a userfeed
 * query, sends it through sendQueryToSdp and parses the stream with the matching parser from
 * BasicDAO. IO failures become TransportException, and the response stream is closed in every
 * case.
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
import tv.caldalin.android.sdk.sdp.objects.ChannelInfo;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.RecomContent;

public class RecommenderDAO extends BasicDAO implements IRecommenderDAO {

    public RecommenderDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    @Override
    public List<RecomContent> getBanners() throws SdkException {
        // A null access level is passed on to the query builder unchanged.
        return getBanners(null);
    }

    @Override
    public List<RecomContent> getBanners(Long accessLevelId) throws SdkException {
        // The language is read on every call, so a change in what getLanguage returns applies to
        // the next request.
        return getBanners(accessLevelId, getLanguage());
    }

    @Override
    public List<RecomContent> getItems() throws SdkException {
        return getItems(null);
    }

    @Override
    public List<RecomContent> getItems(Long accessLevelId) throws SdkException {
        return getItems(accessLevelId, getLanguage());
    }

    @Override
    public List<ChannelInfo> getChannels() throws SdkException {
        return getChannels(getLanguage());
    }

    /**
     * Differs from getItems only in the path and takes the same parameters. accessLevelId can be
     * null here; whether the parameter is sent then depends on URIBuilder.
     */
    private List<RecomContent> getBanners(Long accessLevelId, Language language) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("userfeed/banners");
        InputStream inputStream = null;
        try {
            uriBuilder.addParameter("accessLevelId", accessLevelId);
            uriBuilder.addParameter("lang", language);

            inputStream = sendQueryToSdp(uriBuilder.toString());
            return getRecomContentParser().parse(inputStream);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    private List<RecomContent> getItems(Long accessLevelId, Language language) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("userfeed/items");
        InputStream inputStream = null;
        try {
            uriBuilder.addParameter("accessLevelId", accessLevelId);
            uriBuilder.addParameter("lang", language);

            inputStream = sendQueryToSdp(uriBuilder.toString());
            return getRecomContentParser().parse(inputStream);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Channels take only the lang parameter and no access level, and are parsed into ChannelInfo
     * rather than RecomContent.
     */
    private List<ChannelInfo> getChannels(Language language) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("userfeed/channels");
        InputStream inputStream = null;
        try {
            uriBuilder.addParameter("lang", language);

            inputStream = sendQueryToSdp(uriBuilder.toString());
            return getChannelInfoParser().parse(inputStream);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }
}
