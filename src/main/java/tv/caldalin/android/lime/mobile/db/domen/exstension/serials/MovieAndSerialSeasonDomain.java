/*
 * Links a movie to a serial season through movieId and bundleId, and bundleId is stored in the
 * season_id column. Static loaders query the link table by row id, by movie or by season through
 * the ContentResolver. The season listing uses a join, so each row also yields a MovieDomain and a
 * SerialSeasonDomain. Saving updates the row addressed by the id pair and inserts when nothing
 * matched. Parcels carry only the two ids, so the linked movie and season objects do not survive
 * parceling.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.serials;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.MovieAndSerialSeasonContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.MovieJoinSerialSeasonContract;
import tv.caldalin.android.lime.mobile.db.provider.DbHelper;

public class MovieAndSerialSeasonDomain implements Parcelable {

    public long movieId;
    /**
     * Season id, written to and read from the season_id column.
     */
    public long bundleId;

    /**
     * Filled only when an instance is built with child info or through the four-argument
     * constructor, and null otherwise.
     */
    public MovieDomain movie;
    public SerialSeasonDomain season;

    public MovieAndSerialSeasonDomain() { }

    /**
     * movieId must be non-null because it is unboxed for the check. Returns the first link for
     * that movie without child objects, or null when the id is not positive or nothing matches.
     */
    public static MovieAndSerialSeasonDomain loadMovieAndSerialSeason(ContentResolver contentResolver, Long movieId) {
        MovieAndSerialSeasonDomain adult = null;
        Cursor cursor = null;
        try {
            if (movieId > 0) {
                String[] selectionArgs = {String.valueOf(movieId)};

                String selection = "movie_id = ? ";

                cursor = contentResolver.query(MovieAndSerialSeasonContract.CONTENT_URI, MovieAndSerialSeasonContract.PROJECTION, selection, selectionArgs, null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    adult = new MovieAndSerialSeasonDomain(cursor, false);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return adult;
    }

    /**
     * Loads the link row by its own row id, and ids of zero or below return null without a query.
     */
    public static MovieAndSerialSeasonDomain load(ContentResolver contentResolver, long id) {
        MovieAndSerialSeasonDomain adult = null;
        Cursor cursor = null;
        try {
            if (id > 0) {
                cursor = contentResolver.query(MovieAndSerialSeasonContract.buildUri(id), MovieAndSerialSeasonContract.PROJECTION, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    adult = new MovieAndSerialSeasonDomain(cursor, false);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return adult;
    }

    /**
     * No sort order is passed, so the row returned is whichever one the provider yields first for
     * that season.
     */
    public static MovieAndSerialSeasonDomain loadFirstMovieInSeason(ContentResolver contentResolver, Long seasonId) {
        MovieAndSerialSeasonDomain adult = null;
        Cursor cursor = null;
        try {
            if (seasonId > 0) {
                String[] selectionArgs = {String.valueOf(seasonId)};

                String selection = "season_id = ? ";

                cursor = contentResolver.query(MovieAndSerialSeasonContract.CONTENT_URI, MovieAndSerialSeasonContract.PROJECTION, selection, selectionArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    adult = new MovieAndSerialSeasonDomain(cursor, false);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return adult;
    }

    /**
     * Returns the bundleId of the movie's first link row, or -1 when movieId is not positive or no
     * row matches.
     */
    public static long loadSeasonIdByMovieId(ContentResolver contentResolver, Long movieId) {
        long seasonId = -1;

        Cursor cursor = null;
        try {
            if (movieId > 0) {
                String[] selectionArgs = {String.valueOf(movieId)};

                String selection = "movie_id = ? ";

                cursor = contentResolver.query(MovieAndSerialSeasonContract.CONTENT_URI, MovieAndSerialSeasonContract.PROJECTION, selection, selectionArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    seasonId = new MovieAndSerialSeasonDomain(cursor, false).bundleId;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return seasonId;
    }

    /**
     * Uses the join contract so getList can build the movie and season objects from each row.
     * Returns null for a non-positive seasonId. getList closes the cursor, and the finally block
     * closes it once more.
     */
    public static List<MovieAndSerialSeasonDomain> loadMoviesBySeasonId(ContentResolver contentResolver, Long seasonId) {
        List<MovieAndSerialSeasonDomain> movies = null;

        Cursor cursor = null;
        try {
            if (seasonId > 0) {
                String[] selectionArgs = {String.valueOf(seasonId)};

                String selection = "season_id = ? ";

                cursor = contentResolver.query(MovieJoinSerialSeasonContract.CONTENT_URI, MovieJoinSerialSeasonContract.PROJECTION, selection, selectionArgs, null);

                movies = getList(cursor, true);

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return movies;
    }

    /**
     * Returns null when seasonId is not positive or the query yields null. Otherwise it returns a
     * list of id-only links, which may be empty, and the finally block still closes the cursor
     * after the return inside try.
     */
    public static List<MovieAndSerialSeasonDomain> loadMovieIdsBySeasonId(Context context, Long seasonId) {
        Cursor cursor = null;
        List<MovieAndSerialSeasonDomain> list;
        try {
            if (seasonId > 0) {
                String[] selectionArgs = {String.valueOf(seasonId)};

                String selection = "season_id = ? ";

                cursor = context.getContentResolver().query(MovieAndSerialSeasonContract.CONTENT_URI, MovieAndSerialSeasonContract.PROJECTION, selection, selectionArgs, null);

                if (cursor != null) {
                    list = new ArrayList<>();

                    // A fresh cursor starts before the first row, so moveToNext visits every row.
                    while (cursor.moveToNext()) {
                        list.add(new MovieAndSerialSeasonDomain(cursor, false));
                    }

                    return list;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Reads both ids from the link table's prefixed columns of the current row. With
     * isWithChildInfo the same row must also carry the movie and season columns, as the join
     * projection does.
     */
    public MovieAndSerialSeasonDomain(Cursor cursor, boolean isWithChildInfo) {

        movieId = cursor.getLong(cursor.getColumnIndexOrThrow("movie_and_content_bundle_package_ref_movie_id"));
        bundleId = cursor.getLong(cursor.getColumnIndexOrThrow("movie_and_content_bundle_package_ref_season_id"));

        if (isWithChildInfo) {
            movie = new MovieDomain(cursor);
            season = new SerialSeasonDomain(cursor);
        }
    }

    /**
     * Reads the ids in writeToParcel order, and movie and season stay null.
     */
    public MovieAndSerialSeasonDomain(Parcel in) {
        movieId = in.readLong();
        bundleId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Addresses a link row by its movie and season ids rather than by row id, and save uses it for
     * the update.
     */
    public static Uri buildUri(long movieId, long bundleId) {
        return MovieAndSerialSeasonContract.buildByUri(movieId, bundleId);
    }

    /**
     * Carries no _id, unlike the static three-argument variant.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("movie_id", movieId);
        values.put("season_id", bundleId);

        return values;
    }

    public static ContentValues toContentValues(long movieId, long id, long seasonId) {
        ContentValues values = new ContentValues();

        // The row id is the Cantor pairing of the movie and season ids, e.g. movie 10, season 20
        // gives 485, so each pair gets its own id.
        values.put("_id", DbHelper.pairKey(movieId, seasonId));
        values.put("movie_id", movieId);
        values.put("season_id", seasonId);

        return values;
    }

    /**
     * Updates at the pair URI first, and inserts into the collection only if that update changed
     * no row.
     */
    public void save(ContentResolver contentResolver){
        if (contentResolver.update(buildUri(movieId, bundleId), toContentValues(), null, null) == 0){
            contentResolver.insert(MovieAndSerialSeasonContract.CONTENT_URI, toContentValues());
        }
    }

    public MovieAndSerialSeasonDomain(long movieId, long bundleId) {
        this.movieId = movieId;
        this.bundleId = bundleId;
    }

    public MovieAndSerialSeasonDomain(long movieId, long bundleId, MovieDomain rMovie, SerialSeasonDomain rSeason) {
        this.movieId = movieId;
        this.bundleId = bundleId;

        this.movie = rMovie;
        this.season = rSeason;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(movieId);
        out.writeLong(bundleId);
    }

    public static final Creator<MovieAndSerialSeasonDomain> CREATOR = new Creator<MovieAndSerialSeasonDomain>() {
        @Override
        public MovieAndSerialSeasonDomain createFromParcel(Parcel in) {
            return new MovieAndSerialSeasonDomain(in);
        }

        @Override
        public MovieAndSerialSeasonDomain[] newArray(int size) {
            return new MovieAndSerialSeasonDomain[size];
        }
    };

    @Override
    public String toString() {
        return "MoviesAndGenreDictionaryDomain [movieId=" + movieId + ", programGenreId=" + bundleId + "]";
    }

    /**
     * Rewinds to before the first row so every row is read whatever the current position. It then
     * closes the cursor, so the caller must not use it afterwards.
     */
    public static List<MovieAndSerialSeasonDomain> getList(Cursor c, boolean isWithChildInfo) {
        List<MovieAndSerialSeasonDomain> list = new ArrayList<MovieAndSerialSeasonDomain>();

        c.moveToPosition(-1);

        while (c.moveToNext()) {
            list.add(new MovieAndSerialSeasonDomain(c, isWithChildInfo));
        }

        c.close();

        return list;
    }
}
