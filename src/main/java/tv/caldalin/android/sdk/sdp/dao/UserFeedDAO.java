/*
 * Fetches the top programs and the channel list. Each request sends the path with a language
 * parameter and, for programs, an access level. It parses the reply with a parser from BasicDAO.
 * Any exception is wrapped in SdpException, and the stream is always closed.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.TopChannel;
import tv.caldalin.android.sdk.sdp.objects.TopProgram;

public class UserFeedDAO extends BasicDAO implements IUserFeedDAO {

    public UserFeedDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    @Override
    public List<TopProgram> getTopPrograms() throws SdpException {
        // Passes a null access level, which is then added to the query as is.
        return getTopPrograms(null);
    }

    @Override
    public List<TopChannel> getTopChannels(Language lang) throws SdkException {
        // Uses the language given by the caller; only the program overloads fall back to
        // getLanguage.
        return getChannels(lang);
    }

    @Override
    public List<TopProgram> getTopPrograms(Long accessLevel) throws SdpException {
        // Uses the DAO's current language from getLanguage.
        return getTopPrograms(getLanguage(), accessLevel);
    }

    public List<TopProgram> getTopPrograms(Language lang, Long accessLevel) throws SdpException {
        URIBuilder uri = new URIBuilder("userfeed/topPrograms");
        // Both lang and accessLevelId are added without null checks.
        uri.addParameter("lang", lang);
        uri.addParameter("accessLevelId", accessLevel);
        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            return getTopProgramParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public List<TopChannel> getChannels(Language lang) throws SdpException {
        URIBuilder uri = new URIBuilder("userfeed/channels");
        uri.addParameter("lang", lang);
        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());

            // The reply is parsed into TopChannel objects even though the endpoint is the general
            // channel list.
            return getTopChannelsParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
