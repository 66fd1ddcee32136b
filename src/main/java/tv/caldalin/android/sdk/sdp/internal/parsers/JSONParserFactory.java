/*
 * Supplies the JSON implementation of the parser factory interface: every getter builds a new
 * Jackson-based parser for one kind of server response and returns it under the interface type
 * that callers depend on. The factory has no fields and holds no state, so repeated calls give
 * separate parser instances and nothing is cached or shared. Callers pick the getter that matches
 * the response they received and then use the returned parser. Nothing here parses data itself,
 * and the getters need no call order.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonAudioTracksParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonBookmarkParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonChannelInfoParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonChannelsModifyTimeParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonChannelsParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonCommonResponseParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonDRMTokenParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonDescriptionListParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonDescriptionParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonDeviceParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonDictionaryParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonEPGParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonErrorCommonResponseParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonFavoritesParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonInsertResponseParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonListLongParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonListMetaContentParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonListQuotaStatusParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonMediaPositionsParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonMessagesParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonMetaContentSimilarParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonMetaContentYearsParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonNPVRListParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonProfileParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonPurchaseAvailableParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonPurchaseOfferParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonQuotaStatusParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonRecomContentParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonServiceAccountListServicesParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonServiceAccountParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonSingleCommonResponseParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonSingleIntegerParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonSingleLongParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonSingleMessageParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonSingleMetaContentParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonSubscribeOptionsParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonSubscriptionResponseParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonSubtitlesParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonTopChannelsParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonTopProgramParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonYearRangeParser;
import tv.caldalin.android.sdk.sdp.objects.AudioTrackInfo;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;
import tv.caldalin.android.sdk.sdp.objects.MetaContentSimilar;
import tv.caldalin.android.sdk.sdp.objects.Subtitles;

/**
 * Stateless, so it can be created per lookup and thrown away; ParserFactory.getParserFactory
 * returns one of these for the "json" format.
 */
public class JSONParserFactory implements IParserFactory {
    @Override
    public IDictionaryParser getDictionaryParser() {
        // Builds a fresh instance on every call; the factory never caches or reuses a parser.
        return new JacksonDictionaryParser();
    }

    @Override
    public IMetaContentYearsParser getMetaContentYearsParser() {
        return new JacksonMetaContentYearsParser();
    }

    @Override
    public IYearRangeParser getYearRangeParser() {
        return new JacksonYearRangeParser();
    }

    @Override
    public IDictionaryParser getChannelSubjectsParser() {
        // Channel subjects use the same JacksonDictionaryParser class as getDictionaryParser, so a
        // change to that class affects both kinds of response.
        return new JacksonDictionaryParser();
    }

    @Override
    public IChannelsParser getChannelsParser() {
        return new JacksonChannelsParser();
    }

    @Override
    public ICommonResponseParser getCommonResponseParser() {
        // One of three common-response getters; the single and error variants further down return
        // different classes, so choose by the response shape expected.
        return new JacksonCommonResponseParser();
    }

    @Override
    public ISingleIntegerParser getSingleIntegerParser() {
        return new JacksonSingleIntegerParser();
    }

    @Override
    public IListLongParser getListLongParser() {
        // The list and single Long parsers are distinct classes, so pick by whether the response
        // carries many numbers or one.
        return new JacksonListLongParser();
    }

    @Override
    public ISingleLongParser getSingleLongParser() {
        return new JacksonSingleLongParser();
    }

    @Override
    public IDescriptionParser getDescriptionParser() {
        return new JacksonDescriptionParser();
    }

    @Override
    public IDescriptionParser getDescriptionListParser() {
        // Shares the IDescriptionParser return type with getDescriptionParser but is backed by
        // JacksonDescriptionListParser, so the two getters share an interface but not an
        // implementation.
        return new JacksonDescriptionListParser();
    }

    @Override
    public IEPGParser getEPGParser() {
        return new JacksonEPGParser();
    }

    @Override
    public IListServicesParser getServiceAccountListServicesParser() {
        // Returned under the IListServicesParser type, while the implementing class is the
        // service-account list-services parser.
        return new JacksonServiceAccountListServicesParser();
    }

    @Override
    public IListPurchaseOfferParser getPurchaseOfferParser() {
        // Returns the list interface IListPurchaseOfferParser, even though the method name leaves
        // out "List".
        return new JacksonPurchaseOfferParser();
    }

    @Override
    public IProfileParser getProfileParser() {
        return new JacksonProfileParser();
    }

    @Override
    public IServiceAccountParser getServiceAccountParser() {
        return new JacksonServiceAccountParser();
    }

    @Override
    public IInsertResponseParser getInsertResponseParser() {
        return new JacksonInsertResponseParser();
    }

    @Override
    public IListMetaContentParser getMetaContentParser() {
        // Returns the list implementation; a single meta-content item has its own getter,
        // getSingleMetaContentParser.
        return new JacksonListMetaContentParser();
    }

    @Override
    public IListParser<MetaContentSimilar> getMetaContentSimilarParser() {
        // Typed through the generic IListParser with MetaContentSimilar rather than a dedicated
        // interface, as are the audio track, subtitle and bookmark getters.
        return new JacksonMetaContentSimilarParser();
    }

    @Override
    public ISingleMetaContentParser getSingleMetaContentParser() {
        return new JacksonSingleMetaContentParser();
    }

    @Override
    public IListSubscribeOptionParser getListSubscribeOptionParser() {
        return new JacksonSubscribeOptionsParser();
    }

    @Override
    public ISubscriptionResponseParser getSubscriptionResponseParser() {
        return new JacksonSubscriptionResponseParser();
    }

    @Override
    public IMediaPositionsParser getMediaPositionsParser() {
        return new JacksonMediaPositionsParser();
    }

    @Override
    public ISingleParser<FavoriteItem> getFavoritesParser() {
        // Favorites are typed as a generic ISingleParser of FavoriteItem, not as a list parser.
        return new JacksonFavoritesParser();
    }

    @Override
    public IListParser<AudioTrackInfo> getAudioTracksParser() {
        return new JacksonAudioTracksParser();
    }

    @Override
    public IListParser<Subtitles> getSubtitlesParser() {
        return new JacksonSubtitlesParser();
    }

    @Override
    public IDeviceParser getDeviceParser() {
        return new JacksonDeviceParser();
    }

    @Override
    public ISingleCommonResponseParser getSingleCommonResponseParser() {
        // Single variant of the common response; it returns a different class from
        // getCommonResponseParser.
        return new JacksonSingleCommonResponseParser();
    }

    @Override
    public IErrorCommonResponseParser getErrorCommonResponseParser() {
        // Error variant of the common response, with its own implementing class.
        return new JacksonErrorCommonResponseParser();
    }

    @Override
    public IRecomContentParser getRecomContentParser() {
        return new JacksonRecomContentParser();
    }

    @Override
    public IChannelInfoParser getChannelInfoParser() {
        return new JacksonChannelInfoParser();
    }

    @Override
    public IDRMTokenParser getDRMTokenParser() {
        return new JacksonDRMTokenParser();
    }

    @Override
    public IQuotaStatusParser getQuotaStatusParser() {
        return new JacksonQuotaStatusParser();
    }

    @Override
    public IListQuotaStatusParser getListQuotaStatusParser(){
        // Unlike getQuotaStatusParser above, which yields IQuotaStatusParser, this returns the
        // list interface.
        return new JacksonListQuotaStatusParser();
    }

    @Override
    public INPVRListParser getNPVRListParser() {
        return new JacksonNPVRListParser();
    }

    @Override
    public IListParser<Bookmark> getBookmarkListParser() {
        // JacksonBookmarkParser is returned as an IListParser of Bookmark, so the result is a list
        // even though the class name does not say so.
        return new JacksonBookmarkParser();
    }

    @Override
    public ITopProgramParser getTopProgramParser() {
        return new JacksonTopProgramParser();
    }

    @Override
    public ITopChannelsParser getTopChannelsParser() {
        return new JacksonTopChannelsParser();
    }

    @Override
    public IListPurchaseAvailableParser getPurchaseAvailableParser() {
        return new JacksonPurchaseAvailableParser();
    }

    @Override
    public IListChannelsModifyTimeParser getChannelsModifyTimeParser(){
        return new JacksonChannelsModifyTimeParser();
    }

    @Override
    public IMessagesParser getMessagesParser() {
        return new JacksonMessagesParser();
    }

    @Override
    public ISingleMessageParser getSingleMessageParser() {
        // Single-message counterpart of getMessagesParser; both build a new instance on each call.
        return new JacksonSingleMessageParser();
    }

}
