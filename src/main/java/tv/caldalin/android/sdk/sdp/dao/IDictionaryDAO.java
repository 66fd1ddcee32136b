/*
 * Declares one loader per SDP dictionary, mostly returning Dictionary lists; meta content years
 * come back as strings and year ranges as YearRange. No method takes a language, because
 * DictionaryDAO reads it from getLanguage() on each call. Every method declares SdpException.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.YearRange;

/**
 * SDP dictionaries loader interface.
 *
 */
public interface IDictionaryDAO {

    public List<Dictionary> getContentCategories() throws SdpException;

    public List<Dictionary> getContentGenres() throws SdpException;

    public List<Dictionary> getMovieAwards() throws SdpException;

    public List<Dictionary> getVideoServerProtocols() throws SdpException;

    public List<Dictionary> getMovieProfessions() throws SdpException;

    public List<Dictionary> getMoviePersons() throws SdpException;

    /**
     * The only loader with an argument. DictionaryDAO sends the ids as one id parameter, and a
     * null list drops that filter.
     */
    public List<Dictionary> getMoviePersons(List<Long> idList) throws SdpException;

    public List<Dictionary> getContentProviders() throws SdpException;

    public List<Dictionary> getContentRubrics() throws SdpException;

    /**
     * Returns plain strings rather than Dictionary entries.
     */
    public List<String> getMetaContentYears() throws SdpException;

    /**
     * Returns YearRange objects, each with an id, a name and from and to years.
     */
    public List<YearRange> getYearRangeList() throws SdpException;

    public List<Dictionary> getDrms() throws SdpException;

    public List<Dictionary> getCountries() throws SdpException;

    public List<Dictionary> getAwardNominationTypes() throws SdpException;

    public List<Dictionary> getAccessLevels() throws SdpException;

    public List<Dictionary> getChannelSubjects() throws SdpException;

    public List<Dictionary> getCustomLanguages() throws SdpException;
}
