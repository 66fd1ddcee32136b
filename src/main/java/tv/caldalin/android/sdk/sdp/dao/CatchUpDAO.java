/*
 * Fetches the catch-up programme listing from the epg/listCatchUp endpoint under the SDP service
 * path and parses it into EPG entries with the inherited EPG parser.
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
import tv.caldalin.android.sdk.sdp.SdpHttpUnauthorizedException;
import tv.caldalin.android.sdk.sdp.objects.EPG;

public class CatchUpDAO extends BasicDAO implements ICatchUpDAO {

    public CatchUpDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    @Override
    public List<EPG> list(int from, int to, long toDate) throws SdkException {
        URIBuilder uri = new URIBuilder("epg/listCatchUp");
        InputStream is = null;
        try {
            uri.addParameter("lang", getLanguage());
            uri.addParameter("from", from);
            uri.addParameter("to", to);
            uri.addParameter("toDate", toDate);
            is = sendQueryToSdp(uri.toString());
            return getEPGParser().parse(is);
        } catch (SdpHttpUnauthorizedException e) {
            throw e;
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }
}
