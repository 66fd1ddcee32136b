/*
 * Builds query URIs for the metacontent endpoints, sends each one through the inherited
 * sendQueryToSdp, and turns the response stream into catalog objects using the parser for that
 * endpoint. Public overloads fill in defaults, mostly the current language from getLanguage and
 * nulls for omitted filters, and forward to a private method that does the work. Every request
 * method follows the same order: build the URI, open the stream inside try, parse, and close the
 * stream in finally whether parsing succeeded or not. Failures inside the try reach callers as
 * SdpException, and purchase alone passes an SdpException through without wrapping it again.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.ListUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.IListMetaContentParser;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentSimilar;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;

public class MetaContentDAO extends BasicDAO implements IMetaContentDAO {

    /**
     * Log tag for the list query's diagnostics; the request timing in the same method is logged
     * under a separate tag.
     */
    private static final String TAG = "MetaContentDAO";

    public MetaContentDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    @Override
    public List<MetaContent> getContent(
            MetaContentType type,
            Integer from,
            Integer to)
            throws SdpException, UnsupportedEncodingException {

        // Forwards null as accessLevelId, and the next overload also leaves providerId null, so
        // neither filter is applied.
        return getContent(type, null, from, to);
    }

    @Override
    public List<MetaContent> getContent(
            MetaContentType type,
            Long accessLevelId,
            Integer from,
            Integer to)
            throws SdpException, UnsupportedEncodingException {

        // Inserts null for providerId, so this overload never filters by provider.
        return getContent(type, null, accessLevelId, from, to);
    }

    @Override
    public List<MetaContent> getContent(
            MetaContentType type,
            Long providerId,
            Long accessLevelId,
            Integer from,
            Integer to)
            throws SdpException, UnsupportedEncodingException {

        // Wraps the single provider id with ListUtils.toList and leaves text, genre, group, year,
        // country, genre access level, service and sort unset. Only type, provider, access level
        // and the from/to window narrow this query.
        return getContent(type, null, null, null, null, ListUtils.toList(providerId), null, accessLevelId, null, null, from, to, null);
    }

    @Override
    public List<MetaContent> getContent(
            MetaContentType type,
            String text,
            List<Long> genreId,
            List<Long> groupId,
            List<String> year,
            List<Long> providerId,
            List<Long> countryId,
            Long accessLevelId,
            Integer genreALevelId,
            List<Long> baseServiceId,
            Integer from,
            Integer to,
            String sort)
            throws SdpException, UnsupportedEncodingException {

        // Adds the current language from getLanguage and forwards everything else unchanged;
        // countryId arrives in the private method as contentRegionId.
        return getContent(type, text, getLanguage(), genreId, groupId, year, providerId, countryId, accessLevelId, genreALevelId, baseServiceId, from, to, sort);
    }

    @Override
    public List<MetaContent> getContent(List<Long> ids)
            throws SdpException, UnsupportedEncodingException {

        return getContent(ids, getLanguage());
    }

    @Override
    public List<MetaContent> getContent(List<Long> ids, Language lang)
            throws SdpException, UnsupportedEncodingException {

        // Same endpoint as the filtered list query, but this overload sends only lang and the ids
        // joined by ListUtils.toString, with no type, paging or other filters.
        URIBuilder uriBuilder = new URIBuilder("metacontent/list");

        uriBuilder.addParameter("lang", lang);
        uriBuilder.addParameter("id", ListUtils.toString(ids));

        InputStream stream = null;
        List<MetaContent> result;
        try {
            stream = sendQueryToSdp(uriBuilder.toString());
            result = getMetaContentParser().parse(stream);
        } catch (Exception e) {
            // Every exception from the request or the parser, an SdpException included, is wrapped
            // in a new SdpException.
            throw new SdpException(e);
        } finally {
            // Runs on success and on failure; stream is still null here when sendQueryToSdp itself
            // threw.
            IOUtils.closeQuietly(stream);
        }

        return result;
    }

    /**
     * Builds the metacontent/list query from every filter the public overloads can set. Most
     * values go to the URIBuilder as given, nulls included, while genreALevelId and sort are added
     * only when set and year is rewritten first. Transport and parse errors are wrapped in
     * SdpException, but a malformed year range throws NumberFormatException before the try and
     * escapes unwrapped.
     */
    private List<MetaContent> getContent(
            MetaContentType type,
            String text,
            Language lang,
            List<Long> genreId,
            List<Long> groupId,
            List<String> year,
            List<Long> providerId,
            List<Long> contentRegionId,
            Long accessLevelId,
            Integer genreALevelId,
            List<Long> baseServiceId,
            Integer from,
            Integer to,
            String sort)
            throws SdpException, UnsupportedEncodingException {

        URIBuilder uriBuilder = new URIBuilder("metacontent/list");

        uriBuilder.addParameter("lang", lang);
        uriBuilder.addParameter("type", type);
        uriBuilder.addParameter("text", text);
        uriBuilder.addParameter("genreId", genreId);
        uriBuilder.addParameter("groupId", groupId);

        // A null year list sends no year parameter at all.
        if (year != null) {
            List<String> newList = new ArrayList<>();

            // Expand ranges like "2000-2005" into single years
            for (String entry : year) {
                if (entry.contains("-")) {
                    // Example: "2000-2003" splits into two parts and adds 2000, 2001, 2002 and
                    // 2003. "2000-" splits into one part because split drops trailing empty
                    // strings, and "1990-2000-2010" splits into three, so both are skipped without
                    // error.
                    String[] a = entry.split("-");

                    if (a.length == 2) {
                        // Whitespace around each bound is trimmed, so "2000 - 2002" works; a
                        // non-numeric bound throws NumberFormatException.
                        int first = Integer.parseInt(a[0].trim());
                        int last = Integer.parseInt(a[1].trim());

                        // Both ends are included; if first is greater than last, as in
                        // "2005-2000", nothing is added.
                        for (int i = first; i <= last; i++) {
                            newList.add(Integer.toString(i));
                        }
                    }
                } else {
                    // Single years pass through as given, with no check that they are numeric.
                    newList.add(entry);
                }
            }

            // The expanded years are joined with commas and URL-encoded as UTF-8 before
            // addParameter, so 2000 and 2001 become 2000%2C2001. This call is where the
            // UnsupportedEncodingException in the signatures comes from.
            uriBuilder.addParameter("year", URLEncoder.encode(TextUtils.join(",", newList), "UTF-8"));
        }

        uriBuilder.addParameter("serviceId", baseServiceId);
        uriBuilder.addParameter("providerId", providerId);
        // The contentRegionId list is sent under the name countryId.
        uriBuilder.addParameter("countryId", contentRegionId);
        uriBuilder.addParameter("accessLevelId", accessLevelId);

        // Unlike most parameters above, genreALevelId and sort are added only when present, and
        // sort also skips the empty string.
        if (genreALevelId != null) {
            uriBuilder.addParameter("genreALevelId", genreALevelId);
        }

        uriBuilder.addParameter("from", from);
        uriBuilder.addParameter("to", to);

        if (sort != null && !sort.isEmpty()) {
            uriBuilder.addParameter("sort", sort);
        }

        InputStream stream = null;
        List<MetaContent> result;
        try {
            // This timing covers only sendQueryToSdp. Parsing is timed separately below and logged
            // with the parser's reported total count.
            long timeStart1 = System.currentTimeMillis();
            if (type != null && type.name() != null) {
                Log.d(TAG, "getContent: " + type.name());
            }
            if (text != null) {
                Log.d(TAG, "searchByText: " + text);
            }
            stream = sendQueryToSdp(uriBuilder.toString());
            long timeEnd1 = System.currentTimeMillis();
            Log.d("SplashLoaderCU", "getRequest = " + (timeEnd1 - timeStart1) + " ms");
            long timeStart2 = System.currentTimeMillis();
            // The parser is kept in a local so getTotalCount can be read after parse for the log
            // line; the count is not part of the returned value.
            IListMetaContentParser parser = getMetaContentParser();
            result = parser.parse(stream);
            long timeEnd2 = System.currentTimeMillis();
            Log.d(TAG, "Parsing = " + (timeEnd2 - timeStart2) + " ms, totalCount: " + parser.getTotalCount());
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return result;
    }

    @Override
    public List<MetaContent> getDetails(List<Long> ids)
            throws SdkException {

        return getDetails(ids, getLanguage());
    }

    @Override
    public MetaContent getDetails(Long id)
            throws SdkException {

        // Wraps the single id in a list so it shares the details path, which picks the
        // single-object parser when there is one id.
        List<Long> ids = new ArrayList<>();
        ids.add(id);

        List<MetaContent> result = getDetails(ids, getLanguage());

        // Returns the first element, or null when the list is empty.
        if (result.size() > 0) {
            return result.get(0);
        }

        return null;
    }

    /**
     * Returns a new empty list for null or empty ids without making a request. Otherwise it sends
     * all ids in one metacontent/details call and picks the parser by count, so callers get a list
     * either way.
     */
    private List<MetaContent> getDetails(List<Long> ids, Language lang)
            throws SdkException {

        if (ids == null || ids.size() == 0) {
            return new ArrayList<>();
        }

        URIBuilder uriBuilder = new URIBuilder("metacontent/details");

        uriBuilder.addParameter("id", ListUtils.toString(ids));
        uriBuilder.addParameter("lang", lang);

        InputStream stream = null;
        List<MetaContent> result;
        try {
            stream = sendQueryToSdp(uriBuilder.toString());
            // Example: ids [42] go through getSingleMetaContentParser and are wrapped in a
            // one-element list; [42, 43] are parsed as a list by getMetaContentParser.
            if (ids.size() == 1) {
                MetaContent parse = getSingleMetaContentParser().parse(stream);
                result = new ArrayList<>();
                result.add(parse);
            } else {
                result = getMetaContentParser().parse(stream);
            }
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return result;
    }

    @Override
    public String getDescription(Long id)
            throws SdkException {

        return getDescription(id, getLanguage());
    }

    private String getDescription(Long id, Language lang)
            throws SdkException {

        URIBuilder uriBuilder = new URIBuilder("metacontent/get_dsc");

        uriBuilder.addParameter("id", id);
        uriBuilder.addParameter("lang", lang);

        InputStream stream = null;
        try {
            stream = sendQueryToSdp(uriBuilder.toString());

            // The parser yields a map from id to description. Only the entry for the requested id
            // is returned, and null comes back when the map is null or empty or has no such key.
            Map<Long, String> items = getDescriptionParser().parse(stream);

            if (items != null && !items.isEmpty()) {
                return items.get(id);
            }
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return null;
    }

    private List<MetaContent> getSeasons(
            Long seriesId,
            Language lang,
            Integer from,
            Integer to)
            throws SdkException, UnsupportedEncodingException {

        // Wraps the one series id in a list for the list-based overload.
        return getSeasons(ListUtils.toList(seriesId), lang, from, to);
    }

    @Override
    public List<MetaContent> getSeasons(
            Long seriesId,
            Integer from,
            Integer to)
            throws SdkException, UnsupportedEncodingException {

        return getSeasons(seriesId, getLanguage(), from, to);
    }

    @Override
    public List<MetaContent> getSeasons(Long seriesId)
            throws SdkException, UnsupportedEncodingException {

        // No paging window: from and to are passed as null.
        return getSeasons(seriesId, null, null);
    }

    private List<MetaContent> getSeasons(
            List<Long> seriesId,
            Language lang,
            Integer from,
            Integer to)
            throws SdkException, UnsupportedEncodingException {

        // Sends the series ids, language and from/to window, and parses the reply with the same
        // list parser as the content queries.
        URIBuilder uriBuilder = new URIBuilder("metacontent/seasons");

        uriBuilder.addParameter("seriesId", seriesId);
        uriBuilder.addParameter("lang", lang);
        uriBuilder.addParameter("from", from);
        uriBuilder.addParameter("to", to);

        InputStream stream = null;
        List<MetaContent> result;
        try {
            stream = sendQueryToSdp(uriBuilder.toString());
            result = getMetaContentParser().parse(stream);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return result;
    }

    @Override
    public List<MetaContent> getEpisodes(Long seasonId)
            throws SdkException {

        // No paging window: from and to are passed as null.
        return getEpisodes(seasonId, null, null);
    }

    @Override
    public List<MetaContent> getEpisodes(
            Long seasonId,
            Integer from,
            Integer to)
            throws SdkException {

        return getEpisodes(seasonId, getLanguage(), from, to);
    }

    private List<MetaContent> getEpisodes(
            Long seasonId,
            Language lang,
            Integer from,
            Integer to)
            throws SdkException {

        URIBuilder uriBuilder = new URIBuilder("metacontent/episodes");

        uriBuilder.addParameter("seasonId", seasonId);
        uriBuilder.addParameter("lang", lang);
        uriBuilder.addParameter("from", from);
        uriBuilder.addParameter("to", to);

        InputStream stream = null;
        List<MetaContent> result;
        try {
            stream = sendQueryToSdp(uriBuilder.toString());
            result = getMetaContentParser().parse(stream);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return result;
    }

    @Override
    public List<MetaContentSimilar> getSimilar(Long id)
            throws SdkException {

        // No access-level filter; the three-argument form then leaves the parameter out.
        return getSimilar(id, null);
    }

    @Override
    public List<MetaContentSimilar> getSimilar(Long id, Long accessLevelId)
            throws SdkException {

        return getSimilar(id, getLanguage(), accessLevelId);
    }

    private List<MetaContentSimilar> getSimilar(
            Long id,
            Language lang,
            Long accessLevelId)
            throws SdpException {

        URIBuilder uriBuilder = new URIBuilder("metacontent/similar");

        uriBuilder.addParameter("id", id);
        uriBuilder.addParameter("lang", lang);

        // accessLevelId is added only when set, so without it this method adds only id and lang.
        if (accessLevelId != null) {
            uriBuilder.addParameter("accessLevelId", accessLevelId);
        }

        InputStream stream = null;
        List<MetaContentSimilar> result;
        try {
            stream = sendQueryToSdp(uriBuilder.toString());
            // Uses the similar-content parser rather than the MetaContent list parser, so the
            // result type is MetaContentSimilar.
            result = getMetaContentSimilarParser().parse(stream);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return result;
    }

    @Override
    public List<PurchaseOffer> getPurchaseOffer(Long id)
            throws SdkException {

        return getPurchaseOffer(id, getLanguage());
    }

    @Override
    public List<PurchaseOffer> getPurchaseOffer(Long id, Boolean showChildOffers)
            throws SdkException {

        return getPurchaseOffer(id, getLanguage(), showChildOffers);
    }

    public List<PurchaseOffer> getPurchaseOffer(Long id, Language lang)
            throws SdkException {

        // Lets the caller pass the language explicitly; showChildOffers stays unset.
        return getPurchaseOffer(id, lang, null);
    }

    public List<PurchaseOffer> getPurchaseOffer(Long id, Language lang, Boolean showChildOffers)
            throws SdkException {

        URIBuilder uriBuilder = new URIBuilder("metacontent/purchaseOffer");

        uriBuilder.addParameter("id", id);
        uriBuilder.addParameter("lang", lang);

        // showChildOffers is added only when non-null, so an unset flag is left out instead of
        // being sent as false.
        if (showChildOffers != null) {
            uriBuilder.addParameter("showChildOffers", showChildOffers);
        }

        InputStream stream = null;
        List<PurchaseOffer> result;
        try {
            stream = sendQueryToSdp(uriBuilder.toString());
            result = getPurchaseOfferParser().parse(stream);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return result;
    }

    @Override
    public BasicResponse purchase(Long profileId, Long purchaseOfferId)
            throws SdkException {

        // No order id: unitellerOrderId is passed as null to the three-argument form.
        return purchase(profileId, purchaseOfferId, null);
    }

    @Override
    public BasicResponse purchase(Long profileId, Long purchaseOfferId, Long unitellerOrderId)
            throws SdkException {

        URIBuilder uriBuilder = new URIBuilder("metacontent/purchase");

        uriBuilder.addParameter("profileId", profileId);
        uriBuilder.addParameter("purchaseOfferId", purchaseOfferId);
        // Added even when null, unlike the optional flags elsewhere in this class.
        uriBuilder.addParameter("unitellerOrderId", unitellerOrderId);

        InputStream stream = null;
        BasicResponse result;
        try {
            stream = sendQueryToSdp(uriBuilder.toString());
            result = getSingleCommonResponseParser().parse(stream);
        } catch (Exception e) {
            // An SdpException from the request or parser is rethrown as is, so callers keep its
            // own type; only other exceptions are wrapped. The other methods here wrap every
            // exception.
            if (e instanceof SdpException) {
                throw (SdpException) e;
            } else {
                throw new SdpException(e);
            }
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return result;
    }

    @Override
    public List<PurchaseAvailable> getAvailablePurchases()
            throws SdkException {

        // Takes no arguments and adds no parameters, not even lang.
        URIBuilder uriBuilder = new URIBuilder("metacontent/purchaseAvailable");

        InputStream stream = null;
        List<PurchaseAvailable> result;
        try {
            stream = sendQueryToSdp(uriBuilder.toString());
            result = getPurchaseAvailableParser().parse(stream);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return result;
    }
}
