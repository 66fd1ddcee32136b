/*
 * Holds filter selections for two screens. One group is the rating ranges, countries and year
 * bands read by BaseFilterCursorWrapper; the other is the id lists, sort type, purchase types and
 * years for the media library filter. Each filled constructor sets one group and leaves the other
 * null. Getters return the stored arrays as they are.
 */
package tv.caldalin.android.lime.mobile.ui.adapter;

import java.util.List;

public class FilterValue {
    //MOVIES FILTER
    int[] mKinopoiskRate;
    int[] mIdbmRate;
    int[] mItunesRate;

    /**
     * A null countries or years array means no filtering on that field.
     */
    String[] mCountries;
    String[] mYears;

    //MEDIATEKA FILTER
    public List<Long> genreIds;
    public String sortingType;
    public List<String> purchaseTypes;
    public List<Long> providerIds;
    public List<Long> countryIds;
    public List<String> years;


    /**
     * Leaves every field null; the public library fields can be assigned afterwards.
     */
    public FilterValue() {

    }

    public FilterValue(int[] mKinopoiskRate,
                       int[] mIdbmRate,
                       int[] mItunesRate,
                       String[] mCountries,
                       String[] mYears) {
        this.mKinopoiskRate = mKinopoiskRate;
        this.mIdbmRate = mIdbmRate;
        this.mItunesRate = mItunesRate;
        this.mCountries = mCountries;
        this.mYears = mYears;
    }

    public FilterValue(List<Long> genreIds,
                       String sortingType,
                       List<String> purchaseTypes,
                       List<Long> providerIds,
                       List<Long> countryIds,
                       List<String> years) {
        this.genreIds = genreIds;
        this.sortingType = sortingType;
        this.purchaseTypes = purchaseTypes;
        this.providerIds = providerIds;
        this.countryIds = countryIds;
        this.years = years;
    }

    public int[] getmKinopoiskRate() {
        return mKinopoiskRate;
    }

    public int[] getmIdbmRate() {
        return mIdbmRate;
    }

    public int[] getmItunesRate() {
        return mItunesRate;
    }

    public String[] getmCountries() {
        return mCountries;
    }

    public String[] getmYears() {
        return mYears;
    }
}
