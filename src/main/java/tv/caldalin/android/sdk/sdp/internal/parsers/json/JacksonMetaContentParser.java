package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.sdk.sdp.objects.MetaAsset;
import tv.caldalin.android.sdk.sdp.objects.MetaAward;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.MetaImage;
import tv.caldalin.android.sdk.sdp.objects.MetaPerson;
import tv.caldalin.android.sdk.sdp.objects.MetaProvider;
import tv.caldalin.android.sdk.sdp.objects.MetaRating;
import tv.caldalin.android.sdk.sdp.objects.MetaTrailer;
import tv.caldalin.android.sdk.sdp.objects.ProgramInfo;

/**
 * Static helpers for full meta content records. parseTree is static, so callers use it without an
 * instance or a main field.
 */
public class JacksonMetaContentParser extends JacksonBasicParser {
    /**
     * Parses single Meta content asset record
     *
     * @param record Node to parse
     * @return Created Meta content entity
     */
    public static MetaContent parseTree(JsonNode record) {
        // Only a missing node returns null. A JSON null node is not filtered here and goes through
        // the field reads.
        if (record == null) {
            return null;
        }

        MetaContent mc = new MetaContent();

        mc.setId(readLong(record, "id"));
        mc.setName(readText(record, "name"));
        mc.setDescription(readText(record, "description"));
        // The type falls back to UNSUPPORTED. valueOf throws for a null name or a name that does
        // not match a constant exactly, case included, so an unknown type is logged and never
        // aborts the record.
        MetaContentType mcType = MetaContentType.UNSUPPORTED;
        try {
            mcType = MetaContentType.valueOf(readText(record, "type"));
        } catch(Exception ex) {
            Log.e("parser", "unsupported meta content type: " + readText(record, "type"));
        }
        mc.setType(mcType);
        mc.setGenres(readIds(record, "genres"));
        mc.setGroups(readIds(record, "groups"));
        mc.setCountries(readIds(record, "countries"));
        mc.setRubrics(readIds(record, "rubrics"));
        mc.setProviders(readProviders(record, "providers"));
        mc.setPrograms(readPrograms(record, "programs"));
        mc.setPersons(readPersons(record, "persons"));
        mc.setAwards(readAwards(record, "awards"));
        mc.setOriginalName(readText(record, "originalName"));
        mc.setYear(readText(record, "year"));
        mc.setDuration(readInteger(record, "duration"));
        mc.setVersion(readLong(record, "version"));
        mc.setParent(readLong(record, "parent"));
        mc.setSeriesId(readLong(record, "seriesId"));
        mc.setSeriesUniqueId(readText(record, "seriesUniqueId"));
        mc.setSeasonNumber(readInteger(record, "seasonNumber"));
        mc.setEpisodeNumber(readInteger(record, "episodeNumber"));
        mc.setEpisodeName(readText(record, "episodeName"));
        mc.setAccessLevel(readLong(record, "accessLevel"));
        // isRecommended is an integer flag read through readIntBoolean.
        mc.setRecommended(readIntBoolean(record, "isRecommended"));
        mc.setStartDate(readUnixTime(record, "startDate"));
        mc.setEndDate(readUnixTime(record, "endDate"));

        // internalTrailerUrl entries come before trailerUrl entries in the merged list. Either may
        // be null, and the result is never null, only empty.
        List<MetaTrailer> trailers1 = readTrailers(record, "internalTrailerUrl");
        List<MetaTrailer> trailers2 = readTrailers(record, "trailerUrl");
        List<MetaTrailer> trailers = new ArrayList<MetaTrailer>();
        if(trailers1 != null) {
            trailers.addAll(trailers1);
        }

        if(trailers2 != null) {
            trailers.addAll(trailers2);
        }

        mc.setTrailers(trailers);

        mc.setImages(readMetaImages(record, "images"));
        mc.setRatings(readRatings(record, "ratings"));
        // Only the contentId of the store named GooglePlayMarket is kept. All other stores are
        // dropped.
        mc.setGooglePlayId(readGooglePlayId(record, "stores"));
        mc.setServices(readIds(record, "services"));

        return mc;
    }

    /**
     * Parses Meta content providers
     *
     * @param parent Node to parse
     * @param property Property to parse
     * @return List of parsed Meta content providers
     */
    public static List<MetaProvider> readProviders(JsonNode parent, String property) {
        return new JacksonNMCProviderParser().parse(parent, property);
    }

    /**
     * Parses Meta content programs
     *
     * @param parent Node to parse
     * @param property Property to parse
     * @return List of parsed Meta content programs
     */
    public static List<ProgramInfo> readPrograms(JsonNode parent, String property) {
        return new JacksonProgramInfoParser().parse(parent, property);
    }

    /**
     * Parses Meta content persons
     *
     * @param parent Node to parse
     * @param property Property to parse
     * @return List of parsed Meta content persons
     */
    public static List<MetaPerson> readPersons(JsonNode parent, String property) {
        return new JacksonNMCPersonParser().parse(parent, property);
    }

    /**
     * Parses Meta content images
     *
     * @param parent Node to parse
     * @param property Property to parse
     * @return Parsed Meta content images
     */
    private static MetaImage readMetaImages(JsonNode parent, String property) {
        // A missing or JSON-null images property gives null rather than an empty MetaImage.
        JsonNode element = parent.get(property);
        if (element == null || element.isNull()) {
            return null;
        }

        MetaImage mi = new MetaImage();

        mi.setLogo(readText(element, "logo"));
        mi.setScreenshots(readTextArray(element, "screenshots"));

        return mi;
    }

    /**
     * Parses Meta content ratings
     *
     * @param parent Node to parse
     * @param property Property to parse
     * @return Parsed Meta content ratings
     */
    public static MetaRating readRatings(JsonNode parent, String property) {
        return new JacksonMetaRatingParser().parse(parent, property);
    }

    /**
     * Parses Meta content trailers
     *
     * @param parent Node to parse
     * @param property Property to parse
     * @return List of parsed Meta content trailers
     */
    private static List<MetaTrailer> readTrailers(JsonNode parent, String property) {
        return new JacksonMetaTrailerParser().parse(parent, property);
    }

    /**
     * Parses Multiple Channel assets
     *
     * @param parent Node to parse
     * @param property Property to parse
     * @return List of parsed Multiple Channel assets
     */
    private static List<MetaAsset> readMCAssets(JsonNode parent, String property) {
        // Used by the provider parser for each provider's nested assets.
        return new JacksonMCAssetsParser().parse(parent, property);
    }

    /**
     * Parses Meta content awards
     *
     * @param parent Node to parse
     * @param property Property to parse
     * @return List of parsed Meta content awards
     */
    private static List<MetaAward> readAwards(JsonNode parent, String property) {
        return new JacksonMetaAwardParser().parse(parent, property);
    }

    /**
     * Parses Meta content Google Play ID
     *
     * @param parent Node to parse
     * @param property Property to parse
     * @return parsed Google Play ID
     */
    private static String readGooglePlayId(JsonNode parent, String property) {
        // With no stores, or no GooglePlayMarket entry, the id is null.
        Map<String, String> m = new JacksonGooglePlayIdParser().parse(parent, property);
        if(m != null) {
            return m.get("GooglePlayMarket");
        }

        return null;
    }

    /**
     * Turns each store element into a one-entry map from its name to its contentId. HashMap
     * accepts null keys and values, so a store with a missing name or id is still added.
     */
    private static class JacksonGooglePlayIdParser extends JacksonMapNodeParser<String, String> {
        @Override
        protected Map<String, String> parseElement(JsonNode element) {
            if (element == null || element.isNull()) {
                return null;
            }

            Map<String, String> m = new HashMap<String, String>();
            String name = readText(element, "name");
            String id = readText(element, "contentId");

            m.put(name, id);

            return m;
        }
    }

    private static class JacksonMetaAwardParser extends JacksonArrayNodeParser<MetaAward> {
        @Override
        protected MetaAward parseElement(JsonNode element) {
            MetaAward ma = new MetaAward();

            ma.setId(readLong(element, "awardId"));
            ma.setYear(readText(element, "year"));
            ma.setNominationTypeId(readLong(element, "nominationTypeId"));
            ma.setPersonId(readLong(element, "personId"));

            return ma;
        }
    }

    /**
     * The hoster key maps to hostingService.
     */
    private static class JacksonMetaTrailerParser extends JacksonArrayNodeParser<MetaTrailer> {
        /**
         * From JsonToken it creates one parsed element
         *
         * @param element Node to parse
         * @return Parsed trailer
         */
        @Override
        protected MetaTrailer parseElement(JsonNode element) {
            MetaTrailer metaTrailer = new MetaTrailer();

            metaTrailer.setUrl(readText(element, "url"));
            metaTrailer.setHostingService(readText(element, "hoster"));

            return metaTrailer;
        }
    }

    /**
     * Ratings are one object, not an array, so this is an element parser.
     */
    private static class JacksonMetaRatingParser extends JacksonElementNodeParser<MetaRating> {
        /**
         * From JsonToken it creates one parsed element
         *
         * @param element Node to parse
         * @return Parsed rating
         */
        @Override
        protected MetaRating parseElement(JsonNode element) {
            MetaRating metaRating = new MetaRating();

            // Both ratings are read as doubles.
            metaRating.setImdb(readDouble(element, "imdb"));
            metaRating.setKinopoisk(readDouble(element, "kinopoisk"));

            return metaRating;
        }
    }

    private static class JacksonMetaImageScreenshotParser extends JacksonArrayNodeParser<String> {
        @Override
        protected String parseElement(JsonNode element) {
            return readText(element, "path");
        }
    }

    private static class JacksonMCAssetsParser extends JacksonArrayNodeParser<MetaAsset> {
        @Override
        protected MetaAsset parseElement(JsonNode element) {
            MetaAsset asset = new MetaAsset();

            asset.setId(readLong(element, "id"));
            asset.setAssetId(readText(element, "assetId"));
            asset.setAssetFileName(readText(element, "assetFileName"));
            asset.setPlayURL(readText(element, "playUrl"));
            asset.setProtocolId(readLong(element, "protocolId"));
            // isCrypted is an integer flag read through readIntBoolean.
            asset.setCrypted(readIntBoolean(element, "isCrypted"));
            asset.setDrmId(readLong(element, "drmId"));
            asset.setDrmType(readText(element, "drmType"));
            asset.setDrmAssetId(readLong(element, "drmAssetId"));

            return asset;
        }
    }

    private static class JacksonProgramInfoParser extends JacksonArrayNodeParser<ProgramInfo> {
        @Override
        protected ProgramInfo parseElement(JsonNode element) {
            ProgramInfo programInfo = new ProgramInfo();

            programInfo.setChannelId(readLong(element, "channelId"));
            programInfo.setProgramId(readLong(element, "programId"));

            return programInfo;
        }
    }

    /**
     * Each provider carries its own nested list of assets.
     */
    private static class JacksonNMCProviderParser extends JacksonArrayNodeParser<MetaProvider> {
        /**
         * From JsonToken it creates one parsed element
         *
         * @param element Node to parse
         * @return Parsed provider
         */
        @Override
        protected MetaProvider parseElement(JsonNode element) {
            MetaProvider provider = new MetaProvider();

            provider.setProviderId(readLong(element, "providerId"));
            provider.setContentId(readLong(element, "contentId"));
            provider.setChannelId(readLong(element, "channelId"));
            // mobileAllowed is read with readBoolean, while isCrypted and isRecommended use
            // readIntBoolean.
            provider.setMobileAllowed(readBoolean(element, "mobileAllowed"));
            provider.setAssets(readMCAssets(element, "assets"));

            return provider;
        }
    }

    private static class JacksonNMCPersonParser extends JacksonArrayNodeParser<MetaPerson> {
        /**
         * From JsonToken it creates one parsed element
         *
         * @param element Node to parse
         * @return Parsed person
         */
        @Override
        protected MetaPerson parseElement(JsonNode element) {
            MetaPerson mp = new MetaPerson();

            mp.setPersonId(readLong(element, "personId"));
            mp.setProfessionId(readLong(element, "professionId"));
            mp.setRoleName(readText(element, "roleName"));


            return mp;
        }
    }
}
