/*
 * Loads the SDP reference lists over HTTP queries, one public method per list. Each public
 * no-argument method reads the language with getLanguage() and hands it to a private overload. The
 * overload builds a relative path with URIBuilder, adds the language as the lang parameter, sends
 * it with sendQueryToSdp and parses the returned stream. Most lists go through the shared
 * dictionary parser; meta content years use their own parser, and year ranges are read inline with
 * JsonReader. Every exception raised while querying or parsing is rethrown as SdpException
 * wrapping the cause, and the response stream is closed in a finally block on every path.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.util.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.ListUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.YearRange;

/**
 * Holds no fields of its own, so each call issues a fresh request and nothing from an earlier call
 * is cached here; the query, language and parser helpers all come from BasicDAO or above.
 */
public class DictionaryDAO extends BasicDAO implements IDictionaryDAO {

    /**
     * Passes both arguments straight to BasicDAO; this class adds no further setup.
     */
    public DictionaryDAO(final Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /**
     * Calls getLanguage() anew on each call rather than storing it, then delegates to the language
     * overload.
     */
    public List<Dictionary> getContentCategories() throws SdpException {
        return getContentCategories(getLanguage());
    }

    /**
     * Queries contentcategory/list. ism is declared before the try so the finally block can reach
     * it even when sendQueryToSdp itself throws. The catch takes every Exception, including an
     * SdkException from the send, so callers only ever see SdpException.
     */
    private List<Dictionary> getContentCategories(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("contentcategory/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            // Runs after a successful parse as well as after a failure, so the stream is released
            // before the list is returned.
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Same delegation as getContentCategories, with the language read at call time.
     */
    public List<Dictionary> getContentGenres() throws SdpException {
        return getContentGenres(getLanguage());
    }

    /**
     * Queries contentgenre/list and parses the response with the shared dictionary parser.
     */
    private List<Dictionary> getContentGenres(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("contentgenre/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Delegates with the current language.
     */
    public List<Dictionary> getMovieAwards() throws SdpException {
        return getMovieAwards(getLanguage());
    }

    /**
     * Queries movieaward/list, with the same wrap-and-close handling as the other dictionary
     * loaders.
     */
    private List<Dictionary> getMovieAwards(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("movieaward/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Delegates with the current language.
     */
    public List<Dictionary> getVideoServerProtocols() throws SdpException {
        return getVideoServerProtocols(getLanguage());
    }

    /**
     * Queries videoserverprotocol/list; even this technical list is requested with a lang
     * parameter, like every loader here.
     */
    private List<Dictionary> getVideoServerProtocols(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("videoserverprotocol/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Delegates with the current language.
     */
    public List<Dictionary> getMovieProfessions() throws SdpException {
        return getMovieProfessions(getLanguage());
    }

    /**
     * Queries movieprofession/list and returns Dictionary entries from the shared parser.
     */
    private List<Dictionary> getMovieProfessions(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("movieprofession/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Requests the full person list: it reaches the two-argument overload with a null id list, so
     * no id filter is sent.
     */
    public List<Dictionary> getMoviePersons() throws SdpException {
        return getMoviePersons(getLanguage());
    }

    /**
     * Filtered variant: only the persons whose ids are in idList are requested, in the current
     * language.
     */
    public List<Dictionary> getMoviePersons(List<Long> idList) throws SdpException {
        return getMoviePersons(getLanguage(), idList);
    }

    /**
     * Passes null for the id list, which makes the worker leave out the id parameter.
     */
    private List<Dictionary> getMoviePersons(Language language) throws SdpException {
        return getMoviePersons(language, null);
    }

    /**
     * Shared worker for both public person loaders. The id filter is added before lang, so when
     * present it precedes lang in the built query.
     */
    private List<Dictionary> getMoviePersons(Language language, List<Long> idList) throws SdpException {
        final URIBuilder builder = new URIBuilder("movieperson/list");

        // A null list skips the filter entirely; an empty list is not null, so it still produces
        // an id parameter from ListUtils.toString.
        if (idList != null) {
            // The whole list is flattened into a single id value by ListUtils.toString, not sent
            // as one parameter per id.
            builder.addParameter("id", ListUtils.toString(idList));
        }
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Delegates with the current language.
     */
    public List<Dictionary> getContentProviders() throws SdpException {
        return getContentProviders(getLanguage());
    }

    /**
     * Queries contentprovider/list with the standard dictionary parsing.
     */
    private List<Dictionary> getContentProviders(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("contentprovider/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Delegates with the current language.
     */
    public List<Dictionary> getContentRubrics() throws SdpException {
        return getContentRubrics(getLanguage());
    }

    /**
     * Queries contentrubric/list with the standard dictionary parsing.
     */
    private List<Dictionary> getContentRubrics(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("contentrubric/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Returns plain strings rather than Dictionary entries; the language is still taken from
     * getLanguage().
     */
    public List<String> getMetaContentYears() throws SdpException {
        return getMetaContentYears(getLanguage());
    }

    /**
     * Queries metacontentyear/list; apart from the parser, the flow matches the dictionary
     * loaders.
     */
    private List<String> getMetaContentYears(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("metacontentyear/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            // Uses the years parser, not the dictionary parser, because the result type is
            // List<String>.
            return getMetaContentYearsParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Delegates with the current language; this is the only loader that parses its response
     * itself.
     */
    public List<YearRange> getYearRangeList() throws SdpException {
        return getYearRangeList(getLanguage());
    }

    /**
     * Reads the response with JsonReader instead of a parser helper. Expected shape: an object
     * whose first key is result, holding an array of objects. For
     * {"result":[{"id":3,"name":"A","fromYear":1990,"toYear":1999}]} the list holds one
     * YearRange(3, "A", 1990, 1999).
     */
    private List<YearRange> getYearRangeList(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("yearrange/list");
        builder.addParameter("lang", language);

        InputStream ism = null;

        // Declared outside the try so the finally block can close it alongside ism.
        JsonReader reader = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            // Decodes the stream as UTF-8 explicitly rather than with the platform default
            // charset.
            reader = new JsonReader(new InputStreamReader(ism, "UTF-8"));
            List<YearRange> result = new ArrayList<YearRange>();

            // These four values are declared once, outside the loops, so a range object that omits
            // a field keeps the value read for the previous object. For
            // [{"id":1,"fromYear":2000},{"id":2}] the second YearRange also gets fromYear 2000;
            // the first object's missing fields take these starting values.
            long id = 0;
            String name = "";
            int fromYear = 0;
            int toYear = 0;

            reader.beginObject();
            // Only a first key named result is read as the array. nextName() consumes the key
            // either way, so any other first key leaves its value unread, the later endObject()
            // throws, and the call ends in SdpException. An empty object {} skips this block and
            // yields an empty list.
            if (reader.hasNext() && reader.nextName().equals("result")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginObject();
                    // Reads the keys of one range object in any order; each known key overwrites
                    // its running value.
                    while (reader.hasNext()) {
                        String label = reader.nextName();
                        if (label.equals("id")) {
                            id = reader.nextLong();
                        } else if (label.equals("name")) {
                            name = reader.nextString();
                        } else if (label.equals("fromYear")) {
                            fromYear = reader.nextInt();
                        } else if (label.equals("toYear")) {
                            toYear = reader.nextInt();
                        } else {
                            // Unknown keys have their values skipped, so extra fields in a range
                            // object are tolerated.
                            reader.skipValue();
                        }
                    }
                    // Added only after all keys of the object have been read, so each YearRange
                    // reflects the whole object.
                    result.add(new YearRange(id, name, fromYear, toYear));
                    reader.endObject();
                }
                reader.endArray();
            }
            // Requires the top-level object to end after result; any further top-level key makes
            // this throw, and the whole call fails rather than returning a partial list.
            reader.endObject();
            return result;
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            // Closes the raw stream first, then the reader that wraps it.
            IOUtils.closeQuietly(ism);
            try {
                reader.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Delegates with the current language.
     */
    public List<Dictionary> getDrms() throws SdpException {
        return getDrms(getLanguage());
    }

    /**
     * Queries drm/list with the standard dictionary parsing.
     */
    private List<Dictionary> getDrms(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("drm/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Delegates with the current language.
     */
    public List<Dictionary> getCountries() throws SdpException {
        return getCountries(getLanguage());
    }

    /**
     * Queries country/list with the standard dictionary parsing.
     */
    private List<Dictionary> getCountries(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("country/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Delegates with the current language.
     */
    public List<Dictionary> getAwardNominationTypes() throws SdpException {
        return getAwardNominationTypes(getLanguage());
    }

    /**
     * Queries awardnominationtype/list with the standard dictionary parsing.
     */
    private List<Dictionary> getAwardNominationTypes(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("awardnominationtype/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Delegates with the current language.
     */
    public List<Dictionary> getAccessLevels() throws SdpException {
        return getAccessLevels(getLanguage());
    }

    /**
     * Queries accessleveldictionary/list; this path carries a dictionary suffix that the other
     * list paths lack.
     */
    private List<Dictionary> getAccessLevels(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("accessleveldictionary/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Delegates with the current language.
     */
    public List<Dictionary> getChannelSubjects() throws SdpException {
        return getChannelSubjects(getLanguage());
    }

    /**
     * Queries channelsubject/list with the standard dictionary parsing.
     */
    private List<Dictionary> getChannelSubjects(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("channelsubject/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

    /**
     * Delegates with the current language.
     */
    public List<Dictionary> getCustomLanguages() throws SdpException {
        return getCustomLanguages(getLanguage());
    }

    /**
     * Queries customlanguage/list. The language of the request is still passed as lang, separate
     * from the list being fetched.
     */
    private List<Dictionary> getCustomLanguages(Language language) throws SdpException {
        final URIBuilder builder = new URIBuilder("customlanguage/list");
        builder.addParameter("lang", language);

        InputStream ism = null;
        try {
            ism = sendQueryToSdp(builder.toString());
            return getDictionaryParser().parse(ism);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(ism);
        }

    }

}
