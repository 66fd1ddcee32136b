/*
 * Asks the metadictionary/filter endpoint for the ids that match the given filters and parses the
 * reply into a list of Longs. type and the current language are always added, and each other
 * filter is added only when it is set. Only IOException is translated, into TransportException,
 * and the stream is closed in finally either way.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;

public class MetaDictionaryDAO extends BasicDAO implements IMetaDictionaryDAO {

    public MetaDictionaryDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    @Override
    public List<Long> filter(
            String type,
            String genreId,
            String rubricId,
            String countryId,
            String providerId,
            Long accessLevelId,
            String contentType)
            throws SdkException {

        URIBuilder uriBuilder = new URIBuilder("metadictionary/filter");
        InputStream stream = null;

        try {
            uriBuilder.addParameter("type", type);
            uriBuilder.addParameter("lang", getLanguage());

            // TextUtils.isEmpty is true for both null and "", so either one leaves the filter out.
            // These names end in capital ID, unlike the Id names in MetaContentDAO.
            if (!TextUtils.isEmpty(genreId)) {
                uriBuilder.addParameter("genreID", genreId);
            }

            if (!TextUtils.isEmpty(rubricId)) {
                uriBuilder.addParameter("rubricID", rubricId);
            }

            if (!TextUtils.isEmpty(countryId)) {
                uriBuilder.addParameter("countryID", countryId);
            }

            if (!TextUtils.isEmpty(providerId)) {
                uriBuilder.addParameter("providerID", providerId);
            }

            // accessLevelId is a Long, so only null leaves it out; zero is still sent.
            if (accessLevelId != null) {
                uriBuilder.addParameter("accessLevelID", accessLevelId);
            }

            if (!TextUtils.isEmpty(contentType)) {
                uriBuilder.addParameter("contentType", contentType);
            }

            stream = sendQueryToSdp(uriBuilder.toString());
            List<Long> result = getListLongParser().parse(stream);

            return result;

        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }
}
