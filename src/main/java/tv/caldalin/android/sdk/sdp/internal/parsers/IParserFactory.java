/*
 * A factory that hands out one parser for each kind of response, each typed by the shape it
 * returns. Callers pick a getter and call parse on the result with the response stream. List,
 * single-value and map parsers differ only in what that parse returns. Some getters return the
 * bare generic IListParser or ISingleParser in place of a named subinterface.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.AudioTrackInfo;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;
import tv.caldalin.android.sdk.sdp.objects.MetaContentSimilar;
import tv.caldalin.android.sdk.sdp.objects.Subtitles;

public interface IParserFactory {


    IListParser<Bookmark> getBookmarkListParser();

    IListServicesParser getServiceAccountListServicesParser();

    IProfileParser getProfileParser();

    IServiceAccountParser getServiceAccountParser();

    IChannelsParser getChannelsParser();


    /**
     * This getter, getCommonResponseParser and getSingleCommonResponseParser all yield parsers of
     * BasicResponse; choose by the interface the caller needs.
     */
    IErrorCommonResponseParser getErrorCommonResponseParser();

    ICommonResponseParser getCommonResponseParser();

    IMetaContentYearsParser getMetaContentYearsParser();


    IChannelInfoParser getChannelInfoParser();

    ISubscriptionResponseParser getSubscriptionResponseParser();

    /**
     * Favorites come from a single FavoriteItem parser, not a list parser.
     */
    ISingleParser<FavoriteItem> getFavoritesParser();

    IRecomContentParser getRecomContentParser();

    IEPGParser getEPGParser();

    IDeviceParser getDeviceParser();

    IListPurchaseAvailableParser getPurchaseAvailableParser();

    IListPurchaseOfferParser getPurchaseOfferParser();

    INPVRListParser getNPVRListParser();

    IMessagesParser getMessagesParser();

    IMediaPositionsParser getMediaPositionsParser();

    IListSubscribeOptionParser getListSubscribeOptionParser();

    IListQuotaStatusParser getListQuotaStatusParser();

    ISingleCommonResponseParser getSingleCommonResponseParser();

    ISingleMessageParser getSingleMessageParser();

    IListParser<AudioTrackInfo> getAudioTracksParser();

    IListParser<Subtitles> getSubtitlesParser();


    ITopChannelsParser getTopChannelsParser();

    ITopProgramParser getTopProgramParser();

    ISingleIntegerParser getSingleIntegerParser();

    ISingleLongParser getSingleLongParser();

    ISingleMetaContentParser getSingleMetaContentParser();

    IListMetaContentParser getMetaContentParser();

    /**
     * Its parser returns a plain Object, so callers must cast the result.
     */
    IQuotaStatusParser getQuotaStatusParser();

    IInsertResponseParser getInsertResponseParser();

    IListParser<MetaContentSimilar> getMetaContentSimilarParser();

    IDictionaryParser getDictionaryParser();

    IListChannelsModifyTimeParser getChannelsModifyTimeParser();

    /**
     * This and getDescriptionListParser share the IDescriptionParser type, so both yield a Map
     * from Long to String.
     */
    IDescriptionParser getDescriptionParser();

    IDRMTokenParser getDRMTokenParser();

    IDescriptionParser getDescriptionListParser();

    IYearRangeParser getYearRangeParser();

    /**
     * Shares the IDictionaryParser type with getDictionaryParser, so it also yields a List of
     * Dictionary.
     */
    IDictionaryParser getChannelSubjectsParser();

    IListLongParser getListLongParser();
}
