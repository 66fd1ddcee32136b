/*
 * Sends HTTP requests for the SDK's data-access classes and hands out response parsers. Each
 * request URL is the metadata provider's server address, then either its service path, a fixed
 * device-manager path or nothing, then the caller's query. GET and POST requests go through a
 * SmartHttpClient. When the first bytes of a reply parse as error code 101, the provider is asked
 * to re-authorize and the request is repeated, once by default. Parser getters delegate to a
 * factory looked up from the provider's format, so subclasses fetch a stream and then pass it to
 * the matching parser. The service account lives in a static field, so all instances share it, and
 * getServiceAccount and getLanguage throw IllegalStateException when their value is absent.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.NameValuePair;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.SmartHttpClient;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.sdp.SdpHttpUnauthorizedException;
import tv.caldalin.android.sdk.sdp.internal.parsers.IChannelInfoParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IChannelsParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.ICommonResponseParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IDRMTokenParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IDescriptionParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IDeviceParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IDictionaryParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IEPGParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IErrorCommonResponseParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IInsertResponseParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IListChannelsModifyTimeParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IListLongParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IListMetaContentParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IListParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IListPurchaseAvailableParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IListPurchaseOfferParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IListQuotaStatusParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IListServicesParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IListSubscribeOptionParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IMediaPositionsParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IMessagesParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IMetaContentYearsParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.INPVRListParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IParserFactory;
import tv.caldalin.android.sdk.sdp.internal.parsers.IProfileParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IQuotaStatusParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IRecomContentParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IServiceAccountParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleCommonResponseParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleIntegerParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleLongParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleMessageParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleMetaContentParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.ISubscriptionResponseParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.ITopChannelsParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.ITopProgramParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.IYearRangeParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserFactory;
import tv.caldalin.android.sdk.sdp.objects.AudioTrackInfo;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.MetaContentSimilar;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;
import tv.caldalin.android.sdk.sdp.objects.Subtitles;

public class BasicDAO implements IBasicDAO, IParserFactory {
    /**
     * Log tag used only when logging HEAD request URLs; checkSessionExpired logs under its own
     * tag.
     */
    private String TAG = "wire";

    private SmartHttpClient httpClient;

    /**
     * Static, so an account set through any instance, including subclasses such as BookmarkDAO, is
     * the one every instance reads; null means not authorized.
     */
    private static ServiceAccount serviceAccount;
    IMetadataProvider metadataProvider;

    /**
     * Each DAO gets its own SmartHttpClient built from the same context and provider;
     * metadataProvider must be non-null because every query method reads the server address or
     * format from it.
     */
    public BasicDAO(Context context, IMetadataProvider metadataProvider) {
        this.metadataProvider = metadataProvider;
        httpClient = new SmartHttpClient(context, metadataProvider);
    }

    /**
     * Throws IllegalStateException instead of returning null, so callers that need account data
     * should check isAuthorized first or handle the exception.
     */
    public ServiceAccount getServiceAccount() {
        if (serviceAccount == null) {
            throw new IllegalStateException("You are not authorized in sdp");
        }
        return serviceAccount;
    }

    /**
     * Writes the shared static field through this; passing null puts every instance back into the
     * unauthorized state.
     */
    public void setServiceAccount(final ServiceAccount serviceAccount) {
        this.serviceAccount = serviceAccount;
    }

    /**
     * @return true if a service account has been set.
     */
    public boolean isAuthorized() {
        return serviceAccount != null;
    }

    /**
     * @return the service account's isOss flag, or false if no service account has been set.
     */
    public boolean isDemoUser() {
        return serviceAccount != null && serviceAccount.getIsOss();
    }

    /**
     * The three strings are joined with no separator added, so, for example, a service path
     * "/svc/" and query "a/b" give the address followed by "/svc/a/b"; any slashes must come from
     * the parts themselves.
     */
    public InputStream sendQueryToSdp(String query) throws SdkException {
        return sendQuery(metadataProvider.getServerAddress() + metadataProvider.getServicePath() + query);
    }

    /**
     * Targets the device manager at a fixed path under the server address instead of the
     * configured service path, with the same retry behaviour as other GET requests.
     */
    public InputStream sendQueryToDeviceManager(String query) throws SdkException {
        return sendQuery(metadataProvider.getServerAddress() + "/managerapi/manager/" + query);
    }

    public InputStream sendPostQueryToSdp(String query, HashMap<String, String> params) throws SdkException {
        return sendPostQuery(metadataProvider.getServerAddress() + metadataProvider.getServicePath() + query, params);
    }

    /**
     * Skips the service path entirely, so the query must begin with the full path its target
     * expects.
     */
    public InputStream sendQueryToSpy(String query) throws SdkException {
        return sendQuery(metadataProvider.getServerAddress() + query);
    }

    /**
     * Goes through the public sendQuery overload with parameters, which wraps every failure, an
     * unauthorized one included, in TransportException.
     */
    public InputStream sendQueryToSpy(String query, HashMap<String, String> params) throws SdkException {
        return sendQuery(metadataProvider.getServerAddress() + query, params);
    }

    /**
     * Peeks at the start of a response to see whether it carries error code 101, which the retry
     * logic treats as an expired session, then rewinds the stream so the caller can still parse it
     * in full. At most 512 bytes are read, so expiry is detected only when the code can be parsed
     * from that prefix. This relies on the stream supporting mark and reset. Any read or parse
     * exception yields false.
     */
    private boolean checkSessionExpired(InputStream result) {
        try {
            // The mark limit equals the buffer size, so the reset below stays valid after the
            // single read.
            result.mark(512);

            byte[] buffer = new byte[512];
            // read may return fewer than 512 bytes, and only the bytes actually read are handed to
            // the parser.
            int readed = result.read(buffer, 0, 512);
            ByteArrayInputStream resultBuffer = new ByteArrayInputStream(buffer, 0, readed);
            BasicResponse serviceAccount = getErrorCommonResponseParser().parse(resultBuffer);
            Log.d("BasicDAO", "error code: " + serviceAccount.getCode());
            return serviceAccount.getCode() == 101;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                // Runs on every path, including after a successful detection, so the caller always
                // gets the stream back at its start; a failed reset is only printed.
                result.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * tryCount is the number of re-authorization retries still allowed. With tryCount 1, the first
     * response is checked. If it reports code 101 and authorizeLogic(false) returns true, the
     * request is sent again with tryCount 0, and that response is returned unchecked. If
     * authorizeLogic returns false, the original, rewound response is returned.
     */
    private InputStream sendQuery(String query, HashMap<String, String> params, int tryCount) throws SdkException {
        try {
            InputStream result = httpClient.getAsInputStream(query, params);
            // At zero the expiry check is skipped altogether, so no bytes are peeked.
            if (tryCount == 0) {
                return result;
            }
            if (checkSessionExpired(result)) {
                if (metadataProvider.authorizeLogic(false)) {
                    return sendQuery(query, params, tryCount - 1);
                }
            }
            return result;
        } catch (SdpHttpUnauthorizedException e) {
            throw e;
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    /**
     * Default GET: no extra parameters and at most one re-authorization retry.
     */
    public InputStream sendQuery(String query) throws SdkException {
        return sendQuery(query, null, 1);
    }

    /**
     * Lets the caller choose the retry budget, for example 0 to disable the session check or 2 to
     * allow two re-authorizations in a row.
     */
    public InputStream sendQuery(String query, int tryCount) throws SdkException {
        return sendQuery(query, null, tryCount);
    }

    /**
     * Unlike the other GET overloads, this catch also wraps SdpHttpUnauthorizedException, so
     * callers of this overload see only TransportException.
     */
    public InputStream sendQuery(String query, HashMap<String, String> params) throws TransportException {
        try {
            return sendQuery(query, params, 1);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    /**
     * Same retry scheme as the GET variant, but with no separate path for
     * SdpHttpUnauthorizedException; every failure here becomes a TransportException.
     */
    private InputStream sendPostQuery(String query, HashMap<String, String> params, int tryCount) throws TransportException {
        try {
            InputStream result = httpClient.getPostAsInputStream(query, params);
            if (tryCount == 0) {
                return result;
            }
            if (checkSessionExpired(result)) {
                if (metadataProvider.authorizeLogic(false)) {
                    return sendPostQuery(query, params, tryCount - 1);
                }
            }
            return result;
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public InputStream sendPostQuery(String query, HashMap<String, String> params) throws TransportException {
        return sendPostQuery(query, params, 1);
    }


    /**
     * Converts the list to a map first, so a name given twice keeps only its last value;
     * postParams must not be null, because its size is read before any try block.
     */
    public InputStream sendPostQuery(String query, List<NameValuePair> postParams) throws TransportException {
        return sendPostQuery(query, convertNameValuePair(postParams));
    }

    /**
     * Sends a HEAD request and returns the length the client reports; it bypasses the
     * session-expiry check and the retry.
     */
    public long getContentLengthFromHeadQuery(String url) throws TransportException {
        Log.d(TAG, ">>" + url);
        try {
            return httpClient.getContentLengthHeadRequest(url);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }


    /**
     * The map is presized to the list length, and its iteration order need not follow the list
     * order.
     */
    private HashMap<String, String> convertNameValuePair(List<NameValuePair> postParams) {
        HashMap<String, String> res = new HashMap<String, String>(postParams.size());
        for (NameValuePair param : postParams) {
            res.put(param.getName(), param.getValue());
        }
        return res;
    }

    /**
     * Looks the factory up from the provider's current format on every call, so a format change
     * applies to the next parser requested without rebuilding the DAO.
     */
    public IParserFactory getParserFactory() {
        return ParserFactory.getParserFactory(metadataProvider.getFormat());
    }

    /**
     * This getter and those below each delegate to the factory for the current format, which lets
     * BasicDAO satisfy IParserFactory itself; subclasses call them after fetching a response
     * stream.
     */
    public IDictionaryParser getDictionaryParser() {
        return getParserFactory().getDictionaryParser();
    }

    public IMetaContentYearsParser getMetaContentYearsParser() {
        return getParserFactory().getMetaContentYearsParser();
    }

    public IYearRangeParser getYearRangeParser() {
        return getParserFactory().getYearRangeParser();
    }

    public IDictionaryParser getChannelSubjectsParser() {
        return getParserFactory().getChannelSubjectsParser();
    }

    public IChannelsParser getChannelsParser() {
        return getParserFactory().getChannelsParser();
    }

    public ICommonResponseParser getCommonResponseParser() {
        return getParserFactory().getCommonResponseParser();
    }

    public ISingleCommonResponseParser getSingleCommonResponseParser() {
        // BookmarkDAO parses its set and delete replies with this parser.
        return getParserFactory().getSingleCommonResponseParser();
    }

    @Override
    public IErrorCommonResponseParser getErrorCommonResponseParser() {
        // checkSessionExpired uses this parser to read the error code from the first bytes of a
        // response.
        return getParserFactory().getErrorCommonResponseParser();
    }

    public ISingleIntegerParser getSingleIntegerParser() {
        return getParserFactory().getSingleIntegerParser();
    }

    public ISingleLongParser getSingleLongParser() {
        return getParserFactory().getSingleLongParser();
    }

    public IListLongParser getListLongParser() {
        return getParserFactory().getListLongParser();
    }

    public IDescriptionParser getDescriptionParser() {
        return getParserFactory().getDescriptionParser();
    }

    public IDescriptionParser getDescriptionListParser() {
        return getParserFactory().getDescriptionListParser();
    }

    public IEPGParser getEPGParser() {
        // CatchUpDAO parses catch-up listings with this parser.
        return getParserFactory().getEPGParser();
    }

    @Override
    public IListServicesParser getServiceAccountListServicesParser() {
        return getParserFactory().getServiceAccountListServicesParser();
    }

    @Override
    public IListPurchaseOfferParser getPurchaseOfferParser() {
        return getParserFactory().getPurchaseOfferParser();
    }

    @Override
    public IProfileParser getProfileParser() {
        return getParserFactory().getProfileParser();
    }

    @Override
    public IServiceAccountParser getServiceAccountParser() {
        return getParserFactory().getServiceAccountParser();
    }

    @Override
    public IInsertResponseParser getInsertResponseParser() {
        return getParserFactory().getInsertResponseParser();
    }

    @Override
    public IListMetaContentParser getMetaContentParser() {
        return getParserFactory().getMetaContentParser();
    }

    @Override
    public IListParser<MetaContentSimilar> getMetaContentSimilarParser() {
        return getParserFactory().getMetaContentSimilarParser();
    }

    @Override
    public ISingleMetaContentParser getSingleMetaContentParser() {
        return getParserFactory().getSingleMetaContentParser();
    }

    public IListSubscribeOptionParser getListSubscribeOptionParser() {
        return getParserFactory().getListSubscribeOptionParser();
    }

    public ISubscriptionResponseParser getSubscriptionResponseParser() {
        return getParserFactory().getSubscriptionResponseParser();
    }

    @Override
    public IMediaPositionsParser getMediaPositionsParser() {
        return getParserFactory().getMediaPositionsParser();
    }

    @Override
    public ISingleParser<FavoriteItem> getFavoritesParser() {
        return getParserFactory().getFavoritesParser();
    }

    @Override
    public IListParser<AudioTrackInfo> getAudioTracksParser() {
        return getParserFactory().getAudioTracksParser();
    }

    @Override
    public IListParser<Subtitles> getSubtitlesParser() {
        return getParserFactory().getSubtitlesParser();
    }

    @Override
    public IDeviceParser getDeviceParser() {
        return getParserFactory().getDeviceParser();
    }

    @Override
    public IRecomContentParser getRecomContentParser() {
        return getParserFactory().getRecomContentParser();
    }

    @Override
    public IChannelInfoParser getChannelInfoParser() {
        return getParserFactory().getChannelInfoParser();
    }

    @Override
    public IDRMTokenParser getDRMTokenParser() {
        return getParserFactory().getDRMTokenParser();
    }

    @Override
    public IQuotaStatusParser getQuotaStatusParser() {
        return getParserFactory().getQuotaStatusParser();
    }

    @Override
    public IListQuotaStatusParser getListQuotaStatusParser() {
        return getParserFactory().getListQuotaStatusParser();
    }

    @Override
    public INPVRListParser getNPVRListParser() {
        return getParserFactory().getNPVRListParser();
    }

    @Override
    public IListParser<Bookmark> getBookmarkListParser() {
        // BookmarkDAO.getBookmarks parses its reply with this parser.
        return getParserFactory().getBookmarkListParser();
    }

    @Override
    public ITopProgramParser getTopProgramParser() {
        return getParserFactory().getTopProgramParser();
    }

    @Override
    public ITopChannelsParser getTopChannelsParser() {
        return getParserFactory().getTopChannelsParser();
    }

    public IListPurchaseAvailableParser getPurchaseAvailableParser() {
        return getParserFactory().getPurchaseAvailableParser();
    }

    public IListChannelsModifyTimeParser getChannelsModifyTimeParser() {
        return getParserFactory().getChannelsModifyTimeParser();
    }

    @Override
    public IMessagesParser getMessagesParser() {
        return getParserFactory().getMessagesParser();
    }

    @Override
    public ISingleMessageParser getSingleMessageParser() {
        return getParserFactory().getSingleMessageParser();
    }

    /**
     * Queries need a language, so this throws IllegalStateException instead of letting a request
     * go out without one; DAO methods call it before sending anything.
     */
    public Language getLanguage() {
        Language language = metadataProvider.getLanguage();
        if (language == null) {
            throw new IllegalStateException("Cannot construct query to server, no language has been set");
        }
        return language;
    }

    /**
     * Returns whatever the provider's initLocale produces; unlike getLanguage, it adds no null
     * check.
     */
    public String getLocale() {
        return metadataProvider.initLocale();
    }


}
