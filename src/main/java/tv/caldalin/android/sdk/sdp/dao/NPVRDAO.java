/*
 * Wraps the npvr endpoints for network recordings: scheduling and cancelling single events or
 * series, listing recordings, and reading quota status. Each call builds a URI, sends it through
 * sendQueryToSdp, parses the reply and closes the stream in finally. SdpHttpUnauthorizedException
 * is rethrown as is, while other IOExceptions are wrapped in TransportException.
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
import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;
import tv.caldalin.android.sdk.sdp.objects.QuotaStatus;

public class NPVRDAO extends BasicDAO implements INPVRDAO {

    public NPVRDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    @Override
    public Object cancelSeries(String seriesNumber)
            throws SdkException {

        URIBuilder uriBuilder = new URIBuilder("npvr/cancelSeries");
        InputStream stream = null;

        try {
            uriBuilder.addParameter("seriesNumber", seriesNumber);

            stream = sendQueryToSdp(uriBuilder.toString());

            // Returns the quota parser's result typed as Object, while create and cancel cast the
            // same parser's result to QuotaStatus.
            return getQuotaStatusParser().parse(stream);
        } catch (SdpHttpUnauthorizedException e) {
            throw e;
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    @Override
    public Object createSeries(long id, String seriesNumber)
            throws SdkException {

        URIBuilder uriBuilder = new URIBuilder("npvr/createSeries");
        InputStream stream = null;

        try {
            uriBuilder.addParameter("seriesNumber", seriesNumber);
            // The primitive id is boxed to Long before it is added.
            uriBuilder.addParameter("id", Long.valueOf(id));

            stream = sendQueryToSdp(uriBuilder.toString());

            return getQuotaStatusParser().parse(stream);
        } catch (SdpHttpUnauthorizedException e) {
            throw e;
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    @Override
    public QuotaStatus create(Long eventId)
            throws SdkException {

        URIBuilder uriBuilder = new URIBuilder("npvr/create");
        InputStream stream = null;

        try {
            uriBuilder.addParameter("id", eventId);
            stream = sendQueryToSdp(uriBuilder.toString());
            // The cast expects the quota parser to return a QuotaStatus for this endpoint. Any
            // other type would raise ClassCastException, which none of the catch clauses handle.
            return (QuotaStatus) getQuotaStatusParser().parse(stream);
        } catch (SdpHttpUnauthorizedException e) {
            throw e;
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    @Override
    public QuotaStatus cancel(Long eventId)
            throws SdkException {

        URIBuilder uriBuilder = new URIBuilder("npvr/cancel");
        InputStream stream = null;

        try {
            uriBuilder.addParameter("id", eventId);
            stream = sendQueryToSdp(uriBuilder.toString());
            QuotaStatus result = (QuotaStatus) getQuotaStatusParser().parse(stream);

            return result;
        } catch (SdpHttpUnauthorizedException e) {
            throw e;
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    @Override
    public List<NPVRRecord> list()
            throws SdkException {

        URIBuilder uriBuilder = new URIBuilder("npvr/list");
        InputStream stream = null;

        try {
            // Only the recording list sends the language; the quota and scheduling calls do not.
            uriBuilder.addParameter("lang", getLanguage());
            stream = sendQueryToSdp(uriBuilder.toString());

            List<NPVRRecord> result = getNPVRListParser().parse(stream);

            return result;
        } catch (SdpHttpUnauthorizedException e) {
            throw e;
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    @Override
    public List<QuotaStatus> quotaStatus()
            throws SdkException {

        URIBuilder uriBuilder = new URIBuilder("npvr/quotaStatus");
        InputStream stream = null;

        try {
            stream = sendQueryToSdp(uriBuilder.toString());
            // Quota status comes back as a list from a separate parser, unlike the single
            // QuotaStatus that create and cancel return.
            List<QuotaStatus> result = getListQuotaStatusParser().parse(stream);

            return result;
        } catch (SdpHttpUnauthorizedException e) {
            throw e;
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }
}
