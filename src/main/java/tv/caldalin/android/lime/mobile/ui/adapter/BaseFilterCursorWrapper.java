/*
 * Presents a filtered view of a cursor. Subclasses set count and fill index in initWrapper,
 * mapping each visible position to a row of the wrapped cursor, and every move call is translated
 * through that map. The Wrapped helpers reach the raw cursor so a subclass can scan all rows while
 * building the map, using isHidden to test each row against the FilterValue by ratings, country
 * and year band. initWrapper runs inside this constructor after filter, mCursor and mResources are
 * set, so field initializers declared in a subclass have not run yet at that point.
 */
package tv.caldalin.android.lime.mobile.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import java.util.Arrays;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.IFilterable;

public abstract class BaseFilterCursorWrapper<T extends IFilterable> extends CursorWrapper {

    /**
     * Number of visible rows; getCount reports this instead of the wrapped cursor's count.
     */
    protected int count = 0;

    /**
     * Current visible position, changed only by a successful move.
     */
    protected int pos = 0;
    //маппинг индекса в списке на индекс в кусроре
    protected int[] index;

    protected Cursor mCursor;

    protected FilterValue filter;

    private Resources mResources;

    /**
     * A row counts as new when its new-days value lies between 0 and this, inclusive.
     */
    private int daysForNew = 14;

    public BaseFilterCursorWrapper(Cursor cursor,
                                   FilterValue filter,
                                   Context context) {
        super(cursor);
        this.filter = filter;
        this.mCursor = cursor;
        mResources = context.getResources();

        initWrapper();
    }

    protected abstract void initWrapper();

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getPosition() {
        return pos;
    }

    @Override
    public boolean move(int offset) {
        // Relative moves go through moveToPosition, so they are bounded by count and mapped
        // through index.
        return this.moveToPosition(pos + offset);
    }

    @Override
    public boolean moveToNext() {
        return this.moveToPosition(pos + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return this.moveToPosition(pos - 1);
    }

    @Override
    public boolean moveToFirst() {
        return this.moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        // With count 0 this asks for position -1 and returns false.
        return moveToPosition(count - 1);
    }

    @Override
    public boolean moveToPosition(int position) {
        // Bounds are checked before index is read, so index needs at least count entries; on
        // failure pos keeps its old value. Example: with index {2, 5, 9}, moveToPosition(1) moves
        // the wrapped cursor to row 5 and sets pos to 1.
        if (position < count && position >= 0 && super.moveToPosition(index[position])) {
            pos = position;
            return true;
        }
        return false;
    }

    /**
     * Bypasses the index map so subclasses can walk every raw row.
     */
    protected boolean moveToFirstWrapped() {
        return super.moveToFirst();
    }

    protected int getCountWrapped() {
        return super.getCount();
    }

    protected boolean moveToPositionWrapped(int position) {
        return super.moveToPosition(position);
    }

    protected boolean isHidden(T current) {
        return !isCorrectForFilter(
                current.getKinopoiskRating(),
                current.getImdbRating(),
                current.getRating(),
                current.getCountry(),
                current.getYear(),
                current.getNewDays());
    }

    /**
     * A null filter passes every row. Otherwise each rating passes when it is present, positive
     * and inside the inclusive range, and a range covering the whole scale (1 to 10, or 1 to 5 for
     * the third) passes every row, even unrated ones. Example: a range of 6..8 passes 7.5 and
     * fails null or 0. The three rating arrays are read without checks.
     */
    protected boolean isCorrectForFilter(Float kinopoiskRatingF, Float imdbRatingF, Float itunesRatingF, String countryStr, String year, int isNew) {

        if (filter == null) {
            return true;
        }

        boolean kinopoiskView = kinopoiskRatingF != null && kinopoiskRatingF > 0 && kinopoiskRatingF >= filter.getmKinopoiskRate()[0] && kinopoiskRatingF <= filter.getmKinopoiskRate()[1];
        if (filter.getmKinopoiskRate()[0] == 1 && filter.getmKinopoiskRate()[1] == 10)
            kinopoiskView = true;
        boolean imdbView = imdbRatingF != null && imdbRatingF > 0 && imdbRatingF >= filter.getmIdbmRate()[0] && imdbRatingF <= filter.getmIdbmRate()[1];
        if (filter.getmIdbmRate()[0] == 1 && filter.getmIdbmRate()[1] == 10)
            imdbView = true;
        boolean itunesView = itunesRatingF != null && itunesRatingF > 0 && itunesRatingF >= filter.getmItunesRate()[0] && itunesRatingF <= filter.getmItunesRate()[1];
        if (filter.getmItunesRate()[0] == 1 && filter.getmItunesRate()[1] == 5)
            itunesView = true;

        boolean isCountry = isCountry(countryStr);

        boolean isYear = isYear(year, isNew);
        return kinopoiskView && imdbView && itunesView && isCountry && isYear;
    }

    /**
     * No year selection passes every row, and a null year fails. A plain integer year goes to the
     * movie check, and anything else, such as a range, goes to the serial check.
     */
    private boolean isYear(String year, long isNew) {
        if (filter.getmYears() == null) {
            return true;
        }
        if (year == null) {
            return false;
        }
        try {
            int yearMovie = Integer.parseInt(year);
            return isYearForMovie(yearMovie, isNew);

        } catch (NumberFormatException ex) {
            return isYearForSerial(year, isNew);
        }
    }

    private boolean isYearForMovie(int yearMovie, long isNew) {

        // Selections are matched as substrings of the joined selected-years text. yearList entries
        // 0 to 5 stand for before 1980, the 1980s, the 1990s, the 2000s, 2010 and later, and new,
        // where new is judged by isNew rather than the year.
        String years = Arrays.toString(filter.getmYears());

        String[] yearList = mResources.getStringArray(R.array.filterYearsPseudonims);

        boolean old = years.contains(yearList[0])
                && yearMovie < 1980;

        boolean middle = years.contains(yearList[1])
                && yearMovie >= 1980
                && yearMovie <= 1989;

        boolean beginning = years.contains(yearList[2])
                && yearMovie >= 1990
                && yearMovie <= 1999;

        boolean end = years.contains(yearList[3])
                && yearMovie >= 2000
                && yearMovie <= 2009;
        boolean zero = years.contains(yearList[4])
                && yearMovie >= 2010;
        boolean new_ = years.contains(yearList[5])
                && isNew >= 0
                && isNew <= daysForNew;
        return
                old || middle || beginning || end || zero || new_;
    }

    private boolean isYearForSerial(String yearMovie, long isNew) {

        String years = Arrays.toString(filter.getmYears());

        String[] yearList = mResources.getStringArray(R.array.filterYearsPseudonims);

        // Expects "start - end"; a missing or non-numeric end counts as the start year. A range
        // matches a band when either end falls inside it, e.g. "1995 - 2003" matches both the
        // 1990s and 2000s.
        String[] startEnd = yearMovie.split(" - ");
        // This runs inside isYear's catch block, so a non-numeric start year throws
        // NumberFormatException out to the caller.
        final int start = Integer.parseInt(startEnd[0]);
        final int end = startEnd.length > 1 && startEnd[1].trim().matches("\\d+") ? Integer.parseInt(startEnd[1].trim()) : start;

        // A band matches when either end of the range falls in it.
        boolean old = years.contains(yearList[0])
                && (start < 1980 || end < 1980);

        boolean middle = years.contains(yearList[1])
                && ((start >= 1980 && start <= 1989) || ((end >= 1980 && end <= 1989)));

        boolean beginning = years.contains(yearList[2])
                && ((start >= 1990 && start <= 1999) || ((end >= 1990 && end <= 1999)));

        boolean end_ = years.contains(yearList[3])
                && ((start >= 2000 && start <= 2009) || ((end >= 2000 && end <= 2009)));
        boolean zero = years.contains(yearList[4])
                && (start >= 2010 || end >= 2010);
        boolean new_ = years.contains(yearList[5])
                && isNew >= 0
                && isNew <= daysForNew;
        return
                old || middle || beginning || end_ || zero || new_;
    }

    /**
     * No country selection passes every row, and an empty country fails. Otherwise the country
     * passes when its text appears anywhere in the joined selection string, including as part of a
     * longer entry.
     */
    private boolean isCountry(String country) {

        if (filter.getmCountries() == null) {
            return true;
        }

        if (TextUtils.isEmpty(country)) {
            return false;
        }

        String countriesStr = Arrays.toString(filter.getmCountries());

        // When the "other" entry is selected, the result depends only on the country not matching
        // the USA or Russia synonym lists, and the other selected countries are ignored.
        if (countriesStr.contains(mResources.getString(R.string.btn_movies_filters_ratings_country_other))) {

            String usa = Arrays.toString(mResources.getStringArray(R.array.moviesFilterUsaSynonims));
            String Russian = Arrays.toString(mResources.getStringArray(R.array.moviesFilterRassiaSynonims));

            return !(usa.contains(country))
                    && !(Russian.contains(country));
        }

        return countriesStr.contains(country);
    }
}
