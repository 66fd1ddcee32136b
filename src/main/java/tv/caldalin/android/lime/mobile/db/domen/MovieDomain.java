/*
 * Keeps one catalogue movie as a domain object and moves it between four forms: an SDK Movie plus
 * package, subscription and period data, a provider Cursor row, a Parcel, and ContentValues for
 * the movie content provider. The cursor and parcel constructors rebuild the wrapped Movie field
 * by field. Writing to a parcel or to ContentValues recomputes duration, URLs and the serial flag
 * from the Movie's asset and bundle lists. The static save methods batch movie rows, search-index
 * rows, bundle links and genre links through ContentResolverInserter objects, and flush every
 * batch once the loop is done. updateDescription and updatePeriods write partial rows.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.MovieAndSerialSeasonDomain;
import tv.caldalin.android.lime.mobile.db.provider.ContentResolverInserter;
import tv.caldalin.android.lime.mobile.db.provider.MovieAndGenreDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.MovieContract;
import tv.caldalin.android.lime.mobile.db.provider.SearchEntryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.MovieAndSerialSeasonContract;
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.sdk.sdp.objects.Asset;
import tv.caldalin.android.sdk.sdp.objects.Movie;
import tv.caldalin.android.sdk.sdp.objects.Period;

public class MovieDomain implements Parcelable, ISearchItem, IFilterable {

    /**
     * Wrapped SDK object that holds most of the data; the cursor and parcel constructors create a
     * fresh one, the other constructors store the caller's instance.
     */
    public Movie movie;
    /**
     * Taken from the first non-null content asset when built from a Movie; 0 when there is none.
     */
    protected int filmDuration = 0;
    /**
     * Holds "" until a constructor sets it. fillVideoURL returns this current value when no asset
     * supplies a name, so the Movie constructors fall back to "".
     */
    protected String filmUrl = "";
    protected String trailerUrl = "";
    protected boolean serial = false;  // true when the movie belongs to bundles
    protected long contentPackageId;
    protected long assetType;
    protected boolean purchased = false;
    protected boolean purchasedWithAbonement = false;
    /**
     * Stored, parcelled and read back as a raw long; this class only copies the value.
     */
    protected long purchaseTime;
    protected long periodStart;
    protected long periodEnd;
    protected long abonementId;

    /**
     * Genre ids and names as single strings, filled only by the seven-argument constructor, the
     * cursor or the parcel; the per-genre link rows in save come from the Movie's genre list
     * instead.
     */
    protected String genresIds = "";
    protected String genresNames = "";

    public MovieDomain() {
    }

    /**
     * Builds the object from a provider row whose columns carry a "movie_" prefix.
     * getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks any of them,
     * so the query must use a projection that includes every column read here.
     */
    public MovieDomain(Cursor cursor) {
        movie = new Movie();

        // Indexes of nullable text columns are looked up once so each can be checked with isNull
        // before reading, which keeps SQL NULL as a Java null.
        final int COL_MOVIE_NAME = cursor.getColumnIndexOrThrow("movie_name");
        final int COL_MOVIE_YEAR = cursor.getColumnIndexOrThrow("movie_year");
        final int COL_MOVIE_ACTORS = cursor.getColumnIndexOrThrow("movie_actors");
        final int COL_MOVIE_DIRECTOR = cursor.getColumnIndexOrThrow("movie_director");
        final int COL_MOVIE_PRODUCER = cursor.getColumnIndexOrThrow("movie_producer");
        final int COL_MOVIE_DESC = cursor.getColumnIndexOrThrow("movie_description");
        final int COL_MOVIE_COUNTRY = cursor.getColumnIndexOrThrow("movie_country");
        final int COL_MOVIE_LOGO = cursor.getColumnIndexOrThrow("movie_logo");
        final int COL_MOVIE_LOGO2 = cursor.getColumnIndexOrThrow("movie_logo2");
        final int COL_MOVIE_LOGO3 = cursor.getColumnIndexOrThrow("movie_logo3");
        final int COL_MOVIE_LOGO4 = cursor.getColumnIndexOrThrow("movie_logo4");
        final int COL_MOVIE_LOGO5 = cursor.getColumnIndexOrThrow("movie_logo5");
        final int COL_MOVIE_ANDROID_ID = cursor.getColumnIndexOrThrow("movie_android_id");

        final int COL_MOVIE_FILM_URL = cursor.getColumnIndexOrThrow("movie_film_url");
        final int COL_MOVIE_TRAILER_URL = cursor.getColumnIndexOrThrow("movie_trailer_url");

        movie.setId(cursor.getLong(cursor.getColumnIndexOrThrow("movie__id")));
        movie.setName(cursor.isNull(COL_MOVIE_NAME) ? null : cursor.getString(COL_MOVIE_NAME));
        movie.setYear(cursor.isNull(COL_MOVIE_YEAR) ? null : cursor.getString(COL_MOVIE_YEAR));
        movie.setActors(cursor.isNull(COL_MOVIE_ACTORS) ? null : cursor.getString(COL_MOVIE_ACTORS));
        movie.setDirector(cursor.isNull(COL_MOVIE_DIRECTOR) ? null : cursor.getString(COL_MOVIE_DIRECTOR));
        movie.setProducer(cursor.isNull(COL_MOVIE_PRODUCER) ? null : cursor.getString(COL_MOVIE_PRODUCER));
        movie.setAgeLevel(cursor.getLong(cursor.getColumnIndexOrThrow("movie_age_level")));
        movie.setNewDays(cursor.getInt(cursor.getColumnIndexOrThrow("movie_new_days")));
        movie.setDescription(cursor.isNull(COL_MOVIE_DESC) ? null : cursor.getString(COL_MOVIE_DESC));
        movie.setCountry(cursor.isNull(COL_MOVIE_COUNTRY) ? null : cursor.getString(COL_MOVIE_COUNTRY));
        movie.setLogo(cursor.isNull(COL_MOVIE_LOGO) ? null : cursor.getString(COL_MOVIE_LOGO));
        movie.setLogo2(cursor.isNull(COL_MOVIE_LOGO2) ? null : cursor.getString(COL_MOVIE_LOGO2));
        movie.setLogo3(cursor.isNull(COL_MOVIE_LOGO3) ? null : cursor.getString(COL_MOVIE_LOGO3));
        movie.setLogo4(cursor.isNull(COL_MOVIE_LOGO4) ? null : cursor.getString(COL_MOVIE_LOGO4));
        movie.setLogo5(cursor.isNull(COL_MOVIE_LOGO5) ? null : cursor.getString(COL_MOVIE_LOGO5));
        movie.setAccessLevelId(cursor.getLong(cursor.getColumnIndexOrThrow("movie_al")));
        movie.setAccessLevelSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("movie_al_sortOrder")));
        // Booleans are stored as integers; only the value 1 counts as true, and any other value
        // reads as false.
        movie.setRecommended(cursor.getInt(cursor.getColumnIndexOrThrow("movie_ir")) == 1);
        movie.setContentUsageRuleId(cursor.getLong(cursor.getColumnIndexOrThrow("movie_content_usage_rule_id")));
        contentPackageId = cursor.getLong(cursor.getColumnIndexOrThrow("movie_content_package_id"));
        // Dates are stored as epoch milliseconds and wrapped back into Date objects here.
        movie.setStartDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("movie_start_date"))));
        movie.setEndDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("movie_end_date"))));
        movie.setRating(cursor.getFloat(cursor.getColumnIndexOrThrow("movie_rating")));
        movie.setImdbRating(cursor.getFloat(cursor.getColumnIndexOrThrow("movie_imdb_r")));
        movie.setKinopoiskRating(cursor.getFloat(cursor.getColumnIndexOrThrow("movie_kinop_r")));
        movie.setAndroidId(cursor.isNull(COL_MOVIE_ANDROID_ID) ? null : cursor.getString(COL_MOVIE_ANDROID_ID));
        movie.setStartTimeRestrictUTCsec(cursor.getLong(cursor.getColumnIndexOrThrow("movie_start_time_restrict_utc_sec")));
        movie.setEndTimeRestrictUTCsec(cursor.getLong(cursor.getColumnIndexOrThrow("movie_end_time_restrict_utc_sec")));

        filmDuration = cursor.getInt(cursor.getColumnIndexOrThrow("movie_duration"));
        filmUrl = cursor.isNull(COL_MOVIE_FILM_URL) ? null : cursor.getString(COL_MOVIE_FILM_URL);
        trailerUrl = cursor.isNull(COL_MOVIE_TRAILER_URL) ? null : cursor.getString(COL_MOVIE_TRAILER_URL);
        serial = cursor.getInt(cursor.getColumnIndexOrThrow("movie_serial")) == 1;
        assetType = cursor.getLong(cursor.getColumnIndexOrThrow("movie_asset_type"));
        purchasedWithAbonement = cursor.getInt(cursor.getColumnIndexOrThrow("movie_purchased_with_abonement")) == 1;
        purchased = cursor.getInt(cursor.getColumnIndexOrThrow("movie_purchased")) == 1;
        purchaseTime = cursor.getLong(cursor.getColumnIndexOrThrow("movie_purchased_time"));
        abonementId = cursor.getLong(cursor.getColumnIndexOrThrow("movie_abonement_id"));
        periodStart = cursor.getLong(cursor.getColumnIndexOrThrow("movie_period_start"));
        periodEnd = cursor.getLong(cursor.getColumnIndexOrThrow("movie_period_end"));

        // The genre columns are read without an isNull check, unlike the other text columns.
        genresIds = cursor.getString(cursor.getColumnIndexOrThrow("movie_genres_ids"));
        genresNames = cursor.getString(cursor.getColumnIndexOrThrow("movie_genres_names"));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read.
     */
    public MovieDomain(Parcel in) {
        movie = new Movie();

        movie.setId(in.readLong());
        // ParcelUtils is used for text that may be null; it must be paired with
        // ParcelUtils.writeString on the writing side.
        movie.setName(ParcelUtils.readString(in));
        movie.setYear(ParcelUtils.readString(in));
        movie.setActors(ParcelUtils.readString(in));
        movie.setDirector(ParcelUtils.readString(in));
        movie.setProducer(ParcelUtils.readString(in));
        movie.setAgeLevel(in.readLong());
        movie.setNewDays(in.readInt());
        movie.setDescription(ParcelUtils.readString(in));
        movie.setCountry(ParcelUtils.readString(in));
        movie.setLogo(ParcelUtils.readString(in));
        movie.setLogo2(ParcelUtils.readString(in));
        movie.setLogo3(ParcelUtils.readString(in));
        movie.setLogo4(ParcelUtils.readString(in));
        movie.setLogo5(ParcelUtils.readString(in));
        movie.setAccessLevelId(in.readLong());
        movie.setAccessLevelSortOrder(in.readInt());
        movie.setRecommended(in.readInt() == 1);
        movie.setContentUsageRuleId(in.readLong());
        contentPackageId = in.readLong();
        movie.setStartDate(new Date(in.readLong()));
        movie.setEndDate(new Date(in.readLong()));
        movie.setRating(in.readFloat());
        movie.setImdbRating(in.readFloat());
        movie.setKinopoiskRating(in.readFloat());
        movie.setAndroidId(ParcelUtils.readString(in));
        movie.setStartTimeRestrictUTCsec(in.readLong());
        movie.setEndTimeRestrictUTCsec(in.readLong());

        filmDuration = in.readInt();
        filmUrl = ParcelUtils.readString(in);
        trailerUrl = ParcelUtils.readString(in);
        serial = in.readInt() == 1;
        assetType = in.readLong();
        purchasedWithAbonement = in.readInt() == 1;
        purchased = in.readInt() == 1;
        purchaseTime = in.readLong();
        abonementId = in.readLong();
        periodStart = in.readLong();
        periodEnd = in.readLong();

        // Plain readString matches the plain writeString used for the two genre strings at the end
        // of writeToParcel.
        genresIds = in.readString();
        genresNames = in.readString();
    }

    /**
     * Builds the object from a freshly fetched Movie. Duration, URLs, the serial flag and the
     * asset type are derived from the Movie's asset and bundle lists, and purchase fields keep
     * their defaults (false, 0).
     */
    public MovieDomain(Movie movie, long contentPackageId, long abonementId, long periodStart, long periodEnd) {
        this.movie = movie;
        // movie.getContentAssets() is dereferenced through movie here, so a null Movie fails at
        // once.
        filmDuration = getVideoDuration(movie.getContentAssets());
        filmUrl = fillVideoURL(this.movie.getContentAssets(), filmUrl);
        trailerUrl = fillVideoURL(this.movie.getPreviewAssets(), trailerUrl);
        serial = fillSerial(this.movie.getBundles());
        this.contentPackageId = contentPackageId;
        assetType = fillAssetType(this.movie.getContentAssets());
        this.abonementId = abonementId;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;
    }

    /**
     * Same derivation as the five-argument constructor, plus the two genre strings stored as
     * given.
     */
    public MovieDomain(Movie movie, long contentPackageId, long abonementId, long periodStart, long periodEnd, String genresIds, String genresNames) {
        this.movie = movie;
        filmDuration = getVideoDuration(movie.getContentAssets());
        filmUrl = fillVideoURL(this.movie.getContentAssets(), filmUrl);
        trailerUrl = fillVideoURL(this.movie.getPreviewAssets(), trailerUrl);
        serial = fillSerial(this.movie.getBundles());
        this.contentPackageId = contentPackageId;
        assetType = fillAssetType(this.movie.getContentAssets());
        this.abonementId = abonementId;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;

        this.genresIds = genresIds;
        this.genresNames = genresNames;
    }

    /**
     * Always false for a plain movie.
     */
    public boolean isEpisode() {
        return false;
    }

    /**
     * Returns null when id is 0 or negative, or when no row matches. The finally block closes the
     * cursor even after the early return, so the returned object holds no reference to it.
     */
    public static MovieDomain load(ContentResolver contentResolver, long id) {
        Cursor cursor = null;
        if (id > 0) {
            try {
                cursor = contentResolver.query(MovieContract.buildUri(id), MovieContract.PROJECTION, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return new MovieDomain(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public Uri buildUri() {
        return MovieContract.buildUri(movie.getId());
    }

    /**
     * Maps the object onto the movie table's unprefixed column names. Duration, URLs, serial,
     * asset type and the access-level sort order are recomputed here instead of copied from the
     * fields.
     */
    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // An id of 0 is written as SQL NULL rather than 0.
        values.put("_id", movie.getId() == 0 ? null : movie.getId());
        values.put("name", movie.getName());
        values.put("year", movie.getYear());
        values.put("actors", movie.getActors());
        values.put("director", movie.getDirector());
        values.put("producer", movie.getProducer());
        values.put("age_level", movie.getAgeLevel());
        values.put("new_days", movie.getNewDays());
        values.put("description", movie.getDescription());
        values.put("country", movie.getCountry());
        values.put("logo", movie.getLogo());
        values.put("logo2", movie.getLogo2());
        values.put("logo3", movie.getLogo3());
        values.put("logo4", movie.getLogo4());
        values.put("logo5", movie.getLogo5());
        values.put("al", movie.getAccessLevelId());
        // The sort order is recomputed from the access-level id through AccessLevelUtils; the
        // value held in the Movie is not written.
        values.put("al_sortOrder", AccessLevelUtils.getSortOrder(movie.getAccessLevelId()));
        values.put("ir", movie.isRecommended());
        values.put("content_usage_rule_id", movie.getContentUsageRuleId());
        values.put("content_package_id", contentPackageId);
        // Missing dates become NULL here, while writeToParcel writes 0 for them.
        values.put("start_date", movie.getStartDate() == null ? null : movie.getStartDate().getTime());
        values.put("end_date", movie.getEndDate() == null ? null : movie.getEndDate().getTime());
        values.put("rating", movie.getRating());
        values.put("imdb_r", movie.getImdbRating());
        values.put("kinop_r", movie.getKinopoiskRating());
        values.put("android_id", movie.getAndroidId());
        values.put("duration", getVideoDuration(movie.getContentAssets()));
        // When the asset list gives no name, the stored filmUrl is written unchanged.
        values.put("film_url", fillVideoURL(movie.getContentAssets(), filmUrl));
        values.put("trailer_url", fillVideoURL(movie.getPreviewAssets(), trailerUrl));
        values.put("serial", fillSerial(movie.getBundles()));
        values.put("start_time_restrict_utc_sec", movie.getStartTimeRestrictUTCsec());
        values.put("end_time_restrict_utc_sec", movie.getEndTimeRestrictUTCsec());
        values.put("asset_type", fillAssetType(movie.getContentAssets()));
        values.put("purchased_with_abonement", purchasedWithAbonement ? 1 : 0);
        values.put("purchased", purchased ? 1 : 0);
        values.put("purchased_time", purchaseTime);
        values.put("abonement_id", abonementId);
        values.put("period_start", periodStart);
        values.put("period_end", periodEnd);

        values.put("genres_ids", genresIds);
        values.put("genres_names", genresNames);

        return values;
    }

    /**
     * Takes the duration of the first non-null asset only; later assets are ignored, not summed. A
     * null list, a list of nulls or a null duration gives 0.
     */
    private static int getVideoDuration(List<Asset> contentAssets) {
        int videoDuration = 0;
        if (contentAssets != null) {
            for (int i = 0; i < contentAssets.size(); i++) {
                Asset asset = contentAssets.get(i);
                if (asset != null) {
                    Integer duration = contentAssets.get(i).getDuration();
                    videoDuration = duration == null ? 0 : duration;
                    break;
                }
            }
        }
        return videoDuration;
    }

    /**
     * Uses the name of the first non-null asset as the URL. A name ending in ".wvm" has that
     * suffix replaced, so "path/film.wvm" becomes "path/film/variant.m3u8". With no usable asset,
     * the url argument is returned as is.
     */
    private static String fillVideoURL(List<Asset> contentAssets, String url) {
        if (contentAssets != null) {
            for (int i = 0; i < contentAssets.size(); i++) {
                Asset asset = contentAssets.get(i);
                if (asset != null) {
                    String videoUrl = contentAssets.get(i).getName();
                    // String.replace swaps every occurrence of ".wvm" in the name, not only the
                    // trailing one.
                    return videoUrl.endsWith(SUFFIX_WVM) ? videoUrl.replace(SUFFIX_WVM,
                            SUFFIX_M3U8) : videoUrl;
                }
            }
        }
        return url;
    }

    /**
     * True for any bundle list with at least one entry; false for null or empty.
     */
    private static boolean fillSerial(List<Long> bundles) {
        boolean bundleContent = true;
        if (bundles == null || bundles.size() == 0) {
            bundleContent = false;
        }
        return bundleContent;
    }

    /**
     * Reads the asset type of element 0 only; a null or empty list, or a null type, gives 0.
     * Public and static, so callers can use it without building a MovieDomain.
     */
    public static long fillAssetType(List<Asset> contentAssets) {
        if (contentAssets == null || contentAssets.size() <= 0) {
            return 0;
        }
        Integer assetType = contentAssets.get(0).getAssetType();
        return assetType == null ? 0 : assetType;
    }

    /**
     * Field order here defines the parcel layout read by the Parcel constructor. Nullable boxed
     * numbers are written as 0, so after a round trip null and 0 cannot be told apart.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(movie.getId());
        ParcelUtils.writeString(dest, movie.getName());
        ParcelUtils.writeString(dest, movie.getYear());
        ParcelUtils.writeString(dest, movie.getActors());
        ParcelUtils.writeString(dest, movie.getDirector());
        ParcelUtils.writeString(dest, movie.getProducer());
        dest.writeLong(movie.getAgeLevel());
        // A null newDays is written as 0, since writeInt cannot carry null.
        dest.writeInt(movie.getNewDays() == null ? 0 : movie.getNewDays());
        ParcelUtils.writeString(dest, movie.getDescription());
        ParcelUtils.writeString(dest, movie.getCountry());
        ParcelUtils.writeString(dest, movie.getLogo());
        ParcelUtils.writeString(dest, movie.getLogo2());
        ParcelUtils.writeString(dest, movie.getLogo3());
        ParcelUtils.writeString(dest, movie.getLogo4());
        ParcelUtils.writeString(dest, movie.getLogo5());
        dest.writeLong(movie.getAccessLevelId());
        dest.writeInt(movie.getAccessLevelSortOrder());
        dest.writeInt(movie.isRecommended() ? 1 : 0);
        dest.writeLong(movie.getContentUsageRuleId() == null ? 0 : movie.getContentUsageRuleId());
        dest.writeLong(contentPackageId);
        // A missing date is written as 0 and comes back as the epoch, not null.
        dest.writeLong(movie.getStartDate() == null ? 0 : movie.getStartDate().getTime());
        dest.writeLong(movie.getEndDate() == null ? 0 : movie.getEndDate().getTime());
        dest.writeFloat(movie.getRating());
        dest.writeFloat(movie.getImdbRating() == null ? 0 : movie.getImdbRating());
        dest.writeFloat(movie.getKinopoiskRating() == null ? 0 : movie.getKinopoiskRating());
        ParcelUtils.writeString(dest, movie.getAndroidId());
        dest.writeLong(movie.getStartTimeRestrictUTCsec() == null ? 0 :
                movie.getStartTimeRestrictUTCsec());
        dest.writeLong(movie.getEndTimeRestrictUTCsec() == null ? 0 :
                movie.getEndTimeRestrictUTCsec());
        // Duration and serial are recomputed from the Movie's lists rather than taken from the
        // fields. An object loaded from a cursor, whose Movie was built fresh, therefore parcels
        // whatever those lists give.
        dest.writeInt(getVideoDuration(movie.getContentAssets()));
        ParcelUtils.writeString(dest, fillVideoURL(movie.getContentAssets(), filmUrl));
        ParcelUtils.writeString(dest, fillVideoURL(movie.getPreviewAssets(), trailerUrl));
        dest.writeInt(fillSerial(movie.getBundles()) ? 1 : 0);
        // The asset type goes out from the field as is, unlike the values recomputed just above.
        dest.writeLong(assetType);
        dest.writeInt(purchasedWithAbonement ? 1 : 0);
        dest.writeInt(purchased ? 1 : 0);
        dest.writeLong(purchaseTime);
        dest.writeLong(abonementId);
        dest.writeLong(periodStart);
        dest.writeLong(periodEnd);

        dest.writeString(genresIds);
        dest.writeString(genresNames);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<MovieDomain> CREATOR = new Parcelable.Creator<MovieDomain>() {
        @Override
        public MovieDomain createFromParcel(Parcel in) {
            return new MovieDomain(in);
        }

        @Override
        public MovieDomain[] newArray(int size) {
            return new MovieDomain[size];
        }
    };

    /**
     * Rewinds to before the first row so every row is read whatever the cursor's current position.
     * The method closes the cursor, so callers must not use it afterwards.
     */
    public static List<MovieDomain> getList(Cursor cursor) {
        List<MovieDomain> list = new ArrayList<MovieDomain>();

        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            list.add(new MovieDomain(cursor));
        }

        cursor.close();
        return list;
    }

    /**
     * Writes each movie together with its search entry, bundle links and genre links through four
     * separate inserters created with the argument 3000. flushAll is called on each of them after
     * the loop. The elapsed time in milliseconds is logged at the end.
     */
    public static void save(List<MovieDomain> movies, Context context) {

        long moviesInsert = System.currentTimeMillis();

        ContentResolver contentResolver = context.getContentResolver();
        ContentResolverInserter movieInserter = new ContentResolverInserter(contentResolver, 3000);
        ContentResolverInserter genreInserter = new ContentResolverInserter(contentResolver, 3000);
        ContentResolverInserter seasonInserter = new ContentResolverInserter(contentResolver, 3000);
        ContentResolverInserter searchInserter = new ContentResolverInserter(contentResolver, 3000);
        for (MovieDomain movieDomain : movies) {
            movieInserter.insert(MovieContract.CONTENT_URI, movieDomain.toContentValues());
            // The search text joins name, actors, description and director with " ; ". Java string
            // concatenation turns any null part into the text "null".
            searchInserter.insert(
                    SearchEntryContract.CONTENT_URI,
                    SearchEntryDomain.toContentValues(
                            movieDomain.serial ? SearchEntryContract.TYPE_SERIAL : SearchEntryContract.TYPE_MOVIE,
                            movieDomain.movie.getId(),
                            movieDomain.movie.getName() + " ; " + movieDomain.movie.getActors() + " ; " + movieDomain.movie.getDescription() + " ; " + movieDomain.movie.getDirector())
            );

            //insert links between the movie and its bundles
            if (movieDomain.movie.getBundles() != null) {
                for (Long bundle : movieDomain.movie.getBundles()) {
                    // The link id comes from the movie and bundle ids, so the same movie and bundle
                    // pair always gives the same id.
                    if (Math.abs((movieDomain.movie.getId() + String.valueOf(bundle)).hashCode()) > 0) {
                        // The link id passed on is the absolute sum of the two Long hash codes.
                        // For movie 5 and bundle 7 that gives 5 + 7 = 12, so a reversed pair (7,
                        // 5) gets the same id.
                        seasonInserter.insert(
                                MovieAndSerialSeasonContract.CONTENT_URI,
                                MovieAndSerialSeasonDomain.toContentValues(
                                        movieDomain.movie.getId(),
                                        Math.abs((movieDomain.movie.getId().hashCode() + bundle.hashCode())),
                        bundle
                                )
                        );
                    }
                }
            }

            //insert genres
            if (movieDomain.movie.getGenres() != null && movieDomain.movie.getGenres().size() > 0) {
                // One link row per genre id; a null or empty genre list adds none.
                for (Long genre : movieDomain.movie.getGenres()) {
                    genreInserter.insert(
                            MovieAndGenreDictionaryContract.CONTENT_URI,
                            MovieAndGenreDomain.toContentValues(movieDomain.movie.getId(), genre)
                    );
                }
            }
        }

        // All four inserters are flushed, so whatever they still hold goes to the provider.
        movieInserter.flushAll();
        genreInserter.flushAll();
        seasonInserter.flushAll();
        searchInserter.flushAll();

        Logger.i("TIMING movie", "save to db(ms): " + (System.currentTimeMillis() - moviesInsert));
    }

    /**
     * Upsert: tries an update on the movie's own URI and inserts only when no row was changed.
     * toContentValues is built again for the insert, so the derived values are recomputed.
     */
    public void save(ContentResolver contentResolver) {
        int updated = contentResolver.update(buildUri(), toContentValues(), null, null);
        if (updated == 0) {
            contentResolver.insert(MovieContract.CONTENT_URI, toContentValues());
        }
    }

    /**
     * The loop stops at the shorter of movieIds and newDescriptions. names is indexed with the
     * same i, so it must have at least that many entries or get throws.
     */
    public static void updateDescription(List<Long> movieIds, List<String> newDescriptions,
                                         List <String> names, ContentResolver cr, int type) {

        ContentResolverInserter movieInserter = new ContentResolverInserter(cr, 3000);
        ContentResolverInserter searchInserter = new ContentResolverInserter(cr, 3000);


        for (int i = 0; i < movieIds.size() && i < newDescriptions.size(); i++) {
            ContentValues cv = new ContentValues();
            // Each movie row carries only the id and the new description.
            cv.put("_id", movieIds.get(i));
            cv.put("description", newDescriptions.get(i));
            movieInserter.insert(MovieContract.CONTENT_URI, cv);

            // The search text here is name and description only, unlike the four-part text built
            // by the list save.
            ContentValues cvs = SearchEntryDomain.toContentValues(
                    type,
                    movieIds.get(i),
                    names.get(i) + " ; " + newDescriptions.get(i)
            );
            searchInserter.insert(SearchEntryContract.CONTENT_URI, cvs);

            // The search-entry delete runs immediately for each id, while the movie and search
            // inserts go through the inserters flushed after the loop.
            cr.delete(Uri.parse(SearchEntryContract.CONTENT_URI.toString()+"/"+ String.valueOf(
                    movieIds.get(i))), null, null);
        }

        movieInserter.flushAll();
        searchInserter.flushAll();

    }

    /**
     * Writes partial rows holding only the id and the two period bounds, pairing ids and periods
     * by index up to the shorter list.
     */
    public static void updatePeriods(List<Long> movieIds, List<Period> newPeriods, ContentResolver cr) {

        ContentResolverInserter inserter = new ContentResolverInserter(cr, 3000);


        for (int i = 0; i < movieIds.size() && i < newPeriods.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("_id", movieIds.get(i));
            // The start date is dereferenced directly, so every period must have one; only the end
            // date may be missing.
            cv.put("period_start", newPeriods.get(i).getStartDate().getTime());
            // A missing end date is stored as NULL.
            cv.put("period_end", newPeriods.get(i).getEndDate() == null ? null : newPeriods.get(i).getEndDate().getTime());
            inserter.insert(MovieContract.CONTENT_URI, cv);
        }

        inserter.flushAll();
    }

    @Override
    public ISearchItem.SearchItem getSearchItem() {
        // Marks this object as a movies result for the search feature.
        return ISearchItem.SearchItem.MOVIES;
    }

    /**
     * Returns the stored value, which comes from whichever constructor built the object.
     */
    public int getFilmDuration() {
        return filmDuration;
    }

    public String getFilmUrl() {
        return filmUrl;
    }

    /**
     * Changing the URL affects what the getter returns. toContentValues and writeToParcel use it
     * only when no asset supplies a name.
     */
    public void setFilmUrl(String filmUrl) {
        this.filmUrl = filmUrl;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public void setTrailerUrl(String trailerUrl) {
        this.trailerUrl = trailerUrl;
    }

    public boolean isSerial() {
        return serial;
    }

    /**
     * The stored flag drives the search-entry type in save. toContentValues and writeToParcel
     * recompute the serial value from the bundle list instead.
     */
    public void setSerial(boolean serial) {
        this.serial = serial;
    }

    public long getContentPackageId() {
        return contentPackageId;
    }

    public void setContentPackageId(long contentPackageId) {
        this.contentPackageId = contentPackageId;
    }

    public long getAssetType() {
        return assetType;
    }

    /**
     * The setter affects the getter and the parcel; toContentValues recomputes the asset type from
     * the content assets.
     */
    public void setAssetType(long assetType) {
        this.assetType = assetType;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isPurchasedWithAbonement() {
        return purchasedWithAbonement;
    }

    public void setPurchasedWithAbonement(boolean purchasedWithAbonement) {
        this.purchasedWithAbonement = purchasedWithAbonement;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public long getPeriodStart() {
        return periodStart;
    }

    public void setPeriodStart(long periodStart) {
        this.periodStart = periodStart;
    }

    public long getPeriodEnd() {
        return periodEnd;
    }

    public void setPeriodEnd(long periodEnd) {
        this.periodEnd = periodEnd;
    }

    public long getAbonementId() {
        return abonementId;
    }

    public void setAbonementId(long abonementId) {
        this.abonementId = abonementId;
    }

    public String getGenresIds() {
        return genresIds;
    }

    public void setGenresIds(String genresIds) {
        this.genresIds = genresIds;
    }

    public String getGenresNames() {
        return genresNames;
    }

    public void setGenresNames(String genresNames) {
        this.genresNames = genresNames;
    }

    /**
     * The rating getters read straight through to the wrapped Movie, so they return null when the
     * Movie has no value.
     */
    @Override
    public Float getKinopoiskRating() {
        return movie.getKinopoiskRating();
    }

    @Override
    public Float getImdbRating() {
        return movie.getImdbRating();
    }

    @Override
    public Float getRating() {
        return movie.getRating();
    }

    @Override
    public String getCountry() {
        return movie.getCountry();
    }

    @Override
    public String getYear() {
        return movie.getYear();
    }

    /**
     * A null newDays is reported as 0, matching what writeToParcel writes.
     */
    @Override
    public Integer getNewDays() {
        return movie.getNewDays()!=null?movie.getNewDays():0;
    }

    /**
     * The suffix pair used by fillVideoURL to turn a ".wvm" asset name into a "/variant.m3u8"
     * path.
     */
    private static final String SUFFIX_WVM = ".wvm";
    private static final String SUFFIX_M3U8 = "/variant.m3u8";
}
