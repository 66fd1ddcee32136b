/*
 * Declares the content catalogue operations. Content can be fetched by id list, by type with
 * paging, by genre or provider, or through a many-field search. It also covers seasons, episodes,
 * details, descriptions, purchase offers, purchases and similar items. Most calls return lists of
 * MetaContent, while single-id lookups return one object or a string.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.io.UnsupportedEncodingException;
import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentSimilar;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;

public interface IMetaContentDAO {
    /**
     * Fetching by ids comes in two overloads, the second adding a Language. Like the other
     * catalogue queries, they declare UnsupportedEncodingException besides SdpException, so
     * callers must handle both checked exceptions.
     */
    List<MetaContent> getContent(List<Long> contentIds) throws SdpException, UnsupportedEncodingException;
    List<MetaContent> getContent(List<Long> contentIds, Language language) throws SdpException, UnsupportedEncodingException;

    List<MetaContent> getContent(MetaContentType contentType, Integer limit, Integer offset) throws SdpException, UnsupportedEncodingException;
    List<MetaContent> getContent(MetaContentType metaContentType, Long genreId, Integer limit, Integer offset) throws SdpException, UnsupportedEncodingException;
    List<MetaContent> getContent(MetaContentType metaContentType, Long genreId, Long providerId, Integer limit, Integer offset) throws SdpException, UnsupportedEncodingException;

    /**
     * Every filter is a boxed type or a list, so each one can be passed as null at compile time.
     * sortBy is a plain string rather than a typed key.
     */
    List<MetaContent> getContent(MetaContentType metaContentType, String title, List<Long> genreIds, List<Long> countryIds,
                List<String> languageIds, List<Long> directorIds, List<Long> actorsId, Long kinopoiskId, Integer year,
                List<Long> ids, Integer limit, Integer offset, String sortBy) throws SdpException, UnsupportedEncodingException;

    /**
     * Episode lookups declare only SdkException, while season lookups also declare
     * UnsupportedEncodingException.
     */
    List<MetaContent> getEpisodes(Long seasonId, Integer limit, Integer offset) throws SdkException;
    List<MetaContent> getEpisodes(Long seasonId) throws SdkException;
    List<MetaContent> getSeasons(Long serialId, Integer limit, Integer offset) throws SdkException, UnsupportedEncodingException;
    List<MetaContent> getSeasons(Long serialId) throws SdkException, UnsupportedEncodingException;

    String getDescription(Long contentId) throws SdkException;
    List<MetaContent> getDetails(List<Long> contentIds) throws SdkException;
    MetaContent getDetails(Long contentId) throws SdkException;

    List<PurchaseOffer> getPurchaseOffer(Long contentId, Boolean actualOnly) throws SdkException;
    List<PurchaseOffer> getPurchaseOffer(Long contentId) throws SdkException;

    /**
     * Returns a raw List, so the element type is not checked and callers must cast.
     */
    List getAvailablePurchases() throws SdkException;

    BasicResponse purchase(Long profileId, Long offerId) throws SdkException;
    /**
     * The three-argument purchase overload adds an EPG id between the profile id and the offer id.
     */
    BasicResponse purchase(Long profileId, Long epgId, Long offerId) throws SdkException;

    List<MetaContentSimilar> getSimilar(Long contentId, Long limit) throws SdkException;
    List<MetaContentSimilar> getSimilar(Long contentId) throws SdkException;
}
