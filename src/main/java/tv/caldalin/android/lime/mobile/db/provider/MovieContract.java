/*
 * Describes the movie table for the app's content provider: raw column names, "movie_"-prefixed
 * aliases, "movie."-qualified references, a default projection with a map from each requested name
 * to its SQL select expression, sort clauses, the content URI and MIME types, and the SQL that
 * rebuilds the table with a delete trigger. Columns, Names and Qualified are three spellings of
 * one set of columns. Each column appears in all three, in PROJECTION, in PROJECTION_MAP and in
 * getCreateSql. Everything is static and built during class initialization.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class MovieContract {
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private MovieContract() {
    }

    /**
     * Raw column names as written in CREATE TABLE. Extending BaseColumns supplies _ID ("_id"),
     * which getCreateSql makes the primary key. Renaming a value here changes the schema, the
     * Qualified forms and every expression in PROJECTION_MAP built from them.
     */
    public interface Columns extends BaseColumns {
        String NAME = "name";
        String YEAR = "year";
        String ACTORS = "actors";
        String DIRECTOR = "director";
        String PRODUCER = "producer";
        String AGE_LEVEL = "age_level";
        String NEW_DAYS = "new_days";
        String DESCRIPTION = "description";
        String COUNTRY = "country";
        String LOGO = "logo";
        String LOGO2 = "logo2";
        String LOGO3 = "logo3";
        String LOGO4 = "logo4";
        String LOGO5 = "logo5";
        String RATING = "rating";
        String IMDB_R = "imdb_r";
        String KINOP_R = "kinop_r";
        String ANDROID_ID = "android_id";
        String AL = "al";
        String TRAILER_URL = "trailer_url";
        String IR = "ir"; //is recommended
        String CONTENT_USAGE_RULE_ID = "content_usage_rule_id";
        String CONTENT_PACKAGE_ID = "content_package_id";
        String START_DATE = "start_date";
        String END_DATE = "end_date";
        String DURATION = "duration";
        String FILM_URL = "film_url";
        String SERIAL = "serial";
        String ACCESS_LEVEL_SORT_ORDER = "al_sortOrder";
        String ASSET_TYPE = "asset_type";
        String PURCHASED_WITH_ABONEMENT = "purchased_with_abonement";
        String ABONEMENT_ID = "abonement_id";
        String PERIOD_START = "period_start";
        String PERIOD_END = "period_end";
        String GENRES_IDS = "genres_ids";
        String GENRES_NAMES = "genres_names";
        String PURCHASED = "purchased"; //Asset is paid (or free)
        String PURCHASED_TIME = "purchased_time";
        String START_TIME_RESTRICT_UTC_SEC = "start_time_restrict_utc_sec";
        String END_TIME_RESTRICT_UTC_SEC = "end_time_restrict_utc_sec";
    }

    /**
     * Result-set aliases, each "movie_" plus the raw column name. For example, _ID gives
     * "movie__id", with a double underscore because the raw name already starts with one. A few
     * constant names differ from their Columns counterparts (ACCESS_LEVEL_ID for AL, RECOMMENDED
     * for IR, IMDB_RATING and KINOPOISK_RATING for IMDB_R and KINOP_R), but the strings keep the
     * raw suffix. The prefix keeps these names apart from same-named columns of the tables joined
     * in MovieJoinGenreDictionaryContract.
     */
    public interface Names {
        String _ID = "movie__id";
        String AGE_LEVEL = "movie_age_level";
        String ASSET_TYPE = "movie_asset_type";
        String PURCHASED_WITH_ABONEMENT = "movie_purchased_with_abonement";
        String ABONEMENT_ID = "movie_abonement_id";
        String PERIOD_START = "movie_period_start";
        String PERIOD_END = "movie_period_end";
        String START_TIME_RESTRICT_UTC_SEC = "movie_start_time_restrict_utc_sec";
        String END_TIME_RESTRICT_UTC_SEC = "movie_end_time_restrict_utc_sec";
        String SERIAL = "movie_serial";
        String YEAR = "movie_year";
        String NAME = "movie_name";
        String DESCRIPTION = "movie_description";
        String ACTORS = "movie_actors";
        String DIRECTOR = "movie_director";
        String PRODUCER = "movie_producer";
        String NEW_DAYS = "movie_new_days";
        String COUNTRY = "movie_country";
        String LOGO = "movie_logo";
        String LOGO2 = "movie_logo2";
        String LOGO3 = "movie_logo3";
        String LOGO4 = "movie_logo4";
        String LOGO5 = "movie_logo5";
        String ACCESS_LEVEL_ID = "movie_al";
        String ACCESS_LEVEL_SORT_ORDER = "movie_al_sortOrder";
        String RECOMMENDED = "movie_ir";
        String CONTENT_USAGE_RULE_ID = "movie_content_usage_rule_id";
        String CONTENT_PACKAGE_ID = "movie_content_package_id";
        String START_DATE = "movie_start_date";
        String END_DATE = "movie_end_date";
        String RATING = "movie_rating";
        String IMDB_RATING = "movie_imdb_r";
        String KINOPOISK_RATING = "movie_kinop_r";
        String ANDROID_ID = "movie_android_id";
        String DURATION = "movie_duration";
        String FILM_URL = "movie_film_url";
        String TRAILER_URL = "movie_trailer_url";
        String GENRES_IDS = "movie_genres_ids";
        String GENRES_NAMES = "movie_genres_names";
        String PURCHASED = "movie_purchased";
        String PURCHASED_TIME = "movie_purchased_time";
    }

    /**
     * Table-qualified references such as "movie.rating". TABLE_NAME is declared further down, but
     * it is a string-literal constant and is inlined at compile time, so these values are complete
     * wherever it sits. The qualifier keeps names such as name or _id unambiguous when another
     * joined table has them too.
     */
    public interface Qualified {
        String _ID = MovieContract.TABLE_NAME + "." +  Columns._ID;
        String AGE_LEVEL = MovieContract.TABLE_NAME + "." +  Columns.AGE_LEVEL;
        String ASSET_TYPE = MovieContract.TABLE_NAME + "." +  Columns.ASSET_TYPE;
        String PURCHASED_WITH_ABONEMENT = MovieContract.TABLE_NAME + "." +  Columns.PURCHASED_WITH_ABONEMENT;
        String ABONEMENT_ID = MovieContract.TABLE_NAME + "." +  Columns.ABONEMENT_ID;
        String PERIOD_START = MovieContract.TABLE_NAME + "." +  Columns.PERIOD_START;
        String PERIOD_END = MovieContract.TABLE_NAME + "." +  Columns.PERIOD_END;
        String START_TIME_RESTRICT_UTC_SEC = MovieContract.TABLE_NAME + "." +  Columns.START_TIME_RESTRICT_UTC_SEC;
        String END_TIME_RESTRICT_UTC_SEC = MovieContract.TABLE_NAME + "." +  Columns.END_TIME_RESTRICT_UTC_SEC;
        String SERIAL = MovieContract.TABLE_NAME + "." +  Columns.SERIAL;
        String YEAR = MovieContract.TABLE_NAME + "." +  Columns.YEAR;
        String NAME = MovieContract.TABLE_NAME + "." +  Columns.NAME;
        String DESCRIPTION = MovieContract.TABLE_NAME + "." +  Columns.DESCRIPTION;
        String ACTORS = MovieContract.TABLE_NAME + "." +  Columns.ACTORS;
        String DIRECTOR = MovieContract.TABLE_NAME + "." +  Columns.DIRECTOR;
        String PRODUCER = MovieContract.TABLE_NAME + "." +  Columns.PRODUCER;
        String NEW_DAYS = MovieContract.TABLE_NAME + "." +  Columns.NEW_DAYS;
        String COUNTRY = MovieContract.TABLE_NAME + "." +  Columns.COUNTRY;
        String LOGO = MovieContract.TABLE_NAME + "." +  Columns.LOGO;
        String LOGO2 = MovieContract.TABLE_NAME + "." +  Columns.LOGO2;
        String LOGO3 = MovieContract.TABLE_NAME + "." +  Columns.LOGO3;
        String LOGO4 = MovieContract.TABLE_NAME + "." +  Columns.LOGO4;
        String LOGO5 = MovieContract.TABLE_NAME + "." +  Columns.LOGO5;
        String AL = MovieContract.TABLE_NAME + "." +  Columns.AL;
        String ACCESS_LEVEL_SORT_ORDER = MovieContract.TABLE_NAME + "." +  Columns.ACCESS_LEVEL_SORT_ORDER;
        String IR = MovieContract.TABLE_NAME + "." +  Columns.IR;
        String CONTENT_USAGE_RULE_ID = MovieContract.TABLE_NAME + "." +  Columns.CONTENT_USAGE_RULE_ID;
        String CONTENT_PACKAGE_ID = MovieContract.TABLE_NAME + "." +  Columns.CONTENT_PACKAGE_ID;
        String START_DATE = MovieContract.TABLE_NAME + "." +  Columns.START_DATE;
        String END_DATE = MovieContract.TABLE_NAME + "." +  Columns.END_DATE;
        String RATING = MovieContract.TABLE_NAME + "." +  Columns.RATING;
        String IMDB_R = MovieContract.TABLE_NAME + "." +  Columns.IMDB_R;
        String KINOP_R = MovieContract.TABLE_NAME + "." +  Columns.KINOP_R;
        String ANDROID_ID = MovieContract.TABLE_NAME + "." +  Columns.ANDROID_ID;
        String DURATION = MovieContract.TABLE_NAME + "." +  Columns.DURATION;
        String FILM_URL = MovieContract.TABLE_NAME + "." +  Columns.FILM_URL;
        String TRAILER_URL = MovieContract.TABLE_NAME + "." +  Columns.TRAILER_URL;
        String GENRES_IDS = MovieContract.TABLE_NAME + "." +  Columns.GENRES_IDS;
        String GENRES_NAMES = MovieContract.TABLE_NAME + "." +  Columns.GENRES_NAMES;
        String PURCHASED = MovieContract.TABLE_NAME + "." +  Columns.PURCHASED;
        String PURCHASED_TIME = MovieContract.TABLE_NAME + "." +  Columns.PURCHASED_TIME;
    }

    /**
     * Default column list: the bare "_id" first, then every alias from Names. Each entry is a key
     * of PROJECTION_MAP, which turns it into its select expression. Keeping the bare "_id" gives a
     * cursor the column name that Android's CursorAdapter requires, alongside "movie__id".
     */
    public static final String[] PROJECTION = {
            MovieContract.Columns._ID,
            MovieContract.Names._ID,
            MovieContract.Names.NAME,
            MovieContract.Names.YEAR,
            MovieContract.Names.ACTORS,
            MovieContract.Names.DIRECTOR,
            MovieContract.Names.PRODUCER,
            MovieContract.Names.AGE_LEVEL,
            MovieContract.Names.NEW_DAYS,
            MovieContract.Names.DESCRIPTION,
            MovieContract.Names.COUNTRY,
            MovieContract.Names.LOGO,
            MovieContract.Names.LOGO2,
            MovieContract.Names.LOGO3,
            MovieContract.Names.LOGO4,
            MovieContract.Names.LOGO5,
            MovieContract.Names.ACCESS_LEVEL_ID,
            MovieContract.Names.ACCESS_LEVEL_SORT_ORDER,
            MovieContract.Names.RECOMMENDED,
            MovieContract.Names.CONTENT_USAGE_RULE_ID,
            MovieContract.Names.CONTENT_PACKAGE_ID,
            MovieContract.Names.START_DATE,
            MovieContract.Names.END_DATE,
            MovieContract.Names.RATING,
            MovieContract.Names.IMDB_RATING,
            MovieContract.Names.KINOPOISK_RATING,
            MovieContract.Names.ANDROID_ID,
            MovieContract.Names.DURATION,
            MovieContract.Names.FILM_URL,
            MovieContract.Names.TRAILER_URL,
            MovieContract.Names.SERIAL,
            MovieContract.Names.ASSET_TYPE,
            MovieContract.Names.PURCHASED_WITH_ABONEMENT,
            MovieContract.Names.ABONEMENT_ID,
            MovieContract.Names.PERIOD_START,
            MovieContract.Names.PERIOD_END,
            MovieContract.Names.GENRES_IDS,
            MovieContract.Names.GENRES_NAMES,
            MovieContract.Names.PURCHASED,
            MovieContract.Names.PURCHASED_TIME,
            MovieContract.Names.START_TIME_RESTRICT_UTC_SEC,
            MovieContract.Names.END_TIME_RESTRICT_UTC_SEC
    };
    /**
     * Maps a requested name to the expression that produces it. Only the bare "_id" key maps to
     * "movie._id" with no alias. Every other value has the form "movie.<column> AS
     * movie_<column>", so Names.RATING gives "movie.rating AS movie_rating".
     * MovieJoinGenreDictionaryContract copies this map, so changes here reach that join too.
     */
    public static final Map<String,String> PROJECTION_MAP = new HashMap<String,String>();

    static {
        PROJECTION_MAP.put(MovieContract.Columns._ID, MovieContract.Qualified._ID);
        PROJECTION_MAP.put(MovieContract.Names._ID, MovieContract.Qualified._ID + " AS " + MovieContract.Names._ID);
        PROJECTION_MAP.put(MovieContract.Names.NAME, MovieContract.Qualified.NAME + " AS " + MovieContract.Names.NAME);
        PROJECTION_MAP.put(MovieContract.Names.YEAR, MovieContract.Qualified.YEAR + " AS " + MovieContract.Names.YEAR);
        PROJECTION_MAP.put(MovieContract.Names.ACTORS, MovieContract.Qualified.ACTORS + " AS " + MovieContract.Names.ACTORS);
        PROJECTION_MAP.put(MovieContract.Names.DIRECTOR, MovieContract.Qualified.DIRECTOR + " AS " + MovieContract.Names.DIRECTOR);
        PROJECTION_MAP.put(MovieContract.Names.PRODUCER, MovieContract.Qualified.PRODUCER + " AS " + MovieContract.Names.PRODUCER);
        PROJECTION_MAP.put(MovieContract.Names.AGE_LEVEL, MovieContract.Qualified.AGE_LEVEL + " AS " + MovieContract.Names.AGE_LEVEL);
        PROJECTION_MAP.put(MovieContract.Names.NEW_DAYS, MovieContract.Qualified.NEW_DAYS + " AS " + MovieContract.Names.NEW_DAYS);
        PROJECTION_MAP.put(MovieContract.Names.DESCRIPTION, MovieContract.Qualified.DESCRIPTION + " AS " + MovieContract.Names.DESCRIPTION);
        PROJECTION_MAP.put(MovieContract.Names.COUNTRY, MovieContract.Qualified.COUNTRY + " AS " + MovieContract.Names.COUNTRY);
        PROJECTION_MAP.put(MovieContract.Names.LOGO, MovieContract.Qualified.LOGO + " AS " + MovieContract.Names.LOGO);
        PROJECTION_MAP.put(MovieContract.Names.LOGO2, MovieContract.Qualified.LOGO2 + " AS " + MovieContract.Names.LOGO2);
        PROJECTION_MAP.put(MovieContract.Names.LOGO3, MovieContract.Qualified.LOGO3 + " AS " + MovieContract.Names.LOGO3);
        PROJECTION_MAP.put(MovieContract.Names.LOGO4, MovieContract.Qualified.LOGO4 + " AS " + MovieContract.Names.LOGO4);
        PROJECTION_MAP.put(MovieContract.Names.LOGO5, MovieContract.Qualified.LOGO5 + " AS " + MovieContract.Names.LOGO5);
        // The key is the Names constant, but the expression uses Qualified.AL, giving "movie.al AS
        // movie_al". The RECOMMENDED, IMDB_RATING and KINOPOISK_RATING entries below pair
        // differently named constants the same way.
        PROJECTION_MAP.put(MovieContract.Names.ACCESS_LEVEL_ID, MovieContract.Qualified.AL + " AS " + MovieContract.Names.ACCESS_LEVEL_ID);
        PROJECTION_MAP.put(MovieContract.Names.ACCESS_LEVEL_SORT_ORDER, MovieContract.Qualified.ACCESS_LEVEL_SORT_ORDER + " AS " + MovieContract.Names.ACCESS_LEVEL_SORT_ORDER);
        PROJECTION_MAP.put(MovieContract.Names.RECOMMENDED, MovieContract.Qualified.IR + " AS " + MovieContract.Names.RECOMMENDED);
        PROJECTION_MAP.put(MovieContract.Names.CONTENT_USAGE_RULE_ID, MovieContract.Qualified.CONTENT_USAGE_RULE_ID + " AS " + MovieContract.Names.CONTENT_USAGE_RULE_ID);
        PROJECTION_MAP.put(MovieContract.Names.CONTENT_PACKAGE_ID, MovieContract.Qualified.CONTENT_PACKAGE_ID + " AS " + MovieContract.Names.CONTENT_PACKAGE_ID);
        PROJECTION_MAP.put(MovieContract.Names.START_DATE, MovieContract.Qualified.START_DATE + " AS " + MovieContract.Names.START_DATE);
        PROJECTION_MAP.put(MovieContract.Names.END_DATE, MovieContract.Qualified.END_DATE + " AS " + MovieContract.Names.END_DATE);
        PROJECTION_MAP.put(MovieContract.Names.RATING, MovieContract.Qualified.RATING + " AS " + MovieContract.Names.RATING);
        PROJECTION_MAP.put(MovieContract.Names.IMDB_RATING, MovieContract.Qualified.IMDB_R + " AS " + MovieContract.Names.IMDB_RATING);
        PROJECTION_MAP.put(MovieContract.Names.KINOPOISK_RATING, MovieContract.Qualified.KINOP_R + " AS " + MovieContract.Names.KINOPOISK_RATING);
        PROJECTION_MAP.put(MovieContract.Names.ANDROID_ID, MovieContract.Qualified.ANDROID_ID + " AS " + MovieContract.Names.ANDROID_ID);
        PROJECTION_MAP.put(MovieContract.Names.DURATION, MovieContract.Qualified.DURATION + " AS " + MovieContract.Names.DURATION);
        PROJECTION_MAP.put(MovieContract.Names.FILM_URL, MovieContract.Qualified.FILM_URL + " AS " + MovieContract.Names.FILM_URL);
        PROJECTION_MAP.put(MovieContract.Names.TRAILER_URL, MovieContract.Qualified.TRAILER_URL + " AS " + MovieContract.Names.TRAILER_URL);
        PROJECTION_MAP.put(MovieContract.Names.SERIAL, MovieContract.Qualified.SERIAL + " AS " + MovieContract.Names.SERIAL);
        PROJECTION_MAP.put(MovieContract.Names.ASSET_TYPE, MovieContract.Qualified.ASSET_TYPE + " AS " + MovieContract.Names.ASSET_TYPE);
        PROJECTION_MAP.put(MovieContract.Names.PURCHASED_WITH_ABONEMENT, MovieContract.Qualified.PURCHASED_WITH_ABONEMENT + " AS " + MovieContract.Names.PURCHASED_WITH_ABONEMENT);
        PROJECTION_MAP.put(MovieContract.Names.ABONEMENT_ID, MovieContract.Qualified.ABONEMENT_ID + " AS " + MovieContract.Names.ABONEMENT_ID);
        PROJECTION_MAP.put(MovieContract.Names.PERIOD_START, MovieContract.Qualified.PERIOD_START + " AS " + MovieContract.Names.PERIOD_START);
        PROJECTION_MAP.put(MovieContract.Names.PERIOD_END, MovieContract.Qualified.PERIOD_END + " AS " + MovieContract.Names.PERIOD_END);
        PROJECTION_MAP.put(MovieContract.Names.GENRES_IDS, MovieContract.Qualified.GENRES_IDS + " AS " + MovieContract.Names.GENRES_IDS);
        PROJECTION_MAP.put(MovieContract.Names.GENRES_NAMES, MovieContract.Qualified.GENRES_NAMES + " AS " + MovieContract.Names.GENRES_NAMES);
        PROJECTION_MAP.put(MovieContract.Names.PURCHASED, MovieContract.Qualified.PURCHASED + " AS " + MovieContract.Names.PURCHASED);
        PROJECTION_MAP.put(MovieContract.Names.PURCHASED_TIME, MovieContract.Qualified.PURCHASED_TIME + " AS " + MovieContract.Names.PURCHASED_TIME);
        PROJECTION_MAP.put(MovieContract.Names.START_TIME_RESTRICT_UTC_SEC, MovieContract.Qualified.START_TIME_RESTRICT_UTC_SEC + " AS " + MovieContract.Names.START_TIME_RESTRICT_UTC_SEC);
        PROJECTION_MAP.put(MovieContract.Names.END_TIME_RESTRICT_UTC_SEC, MovieContract.Qualified.END_TIME_RESTRICT_UTC_SEC + " AS " + MovieContract.Names.END_TIME_RESTRICT_UTC_SEC);
    }

    /**
     * Expands to "movie.rating  DESC"; the doubled space is harmless in SQL. The highest rating
     * comes first, and SQLite places NULL ratings last in descending order.
     */
    public static final String SORT_ORDER = Qualified.RATING + " " + " DESC";
    /**
     * Expands to "movie.name  ASC". The column has no COLLATE clause, so SQLite's default BINARY
     * comparison applies and uppercase letters sort before lowercase.
     */
    public static final String SORT_NAME = Qualified.NAME + " " + " ASC";
    /**
     * Expands to "movie.android_id ASC  , movie.name ASC ": rows are ordered by android_id, and
     * ties are broken by name. android_id is TEXT, so values compare as strings; for example, "10"
     * sorts before "9".
     */
    public static final String SORT_SORT_KEY_ASK_ANDROID_ID_ASK_NAME_ASK = Qualified.ANDROID_ID + " ASC" + " " + " , " + Qualified.NAME + " ASC" + " ";

    /**
     * The URI segment and the SQL table name are equal here but kept as separate constants.
     * CONTENT_URI uses URI_PATH, and all SQL and Qualified names use TABLE_NAME.
     */
    public static final String URI_PATH = "movie";
    public static final String TABLE_NAME = "movie";
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    /**
     * List and single-row MIME types: "vnd.android.cursor.dir/" or "vnd.android.cursor.item/"
     * followed by "vnd.<authority>.movie".
     */
    public static final String CONTENT_TYPE_LIST  = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM  = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    /**
     * Returns the whole rebuild script as one string: the DROP TABLE, the CREATE TABLE, then the
     * trigger pieces, separated by "//" markers. The trigger body holds a semicolon of its own, so
     * splitting on ";" would cut it in two. Executing the script drops the table first, so all
     * stored movie rows are lost.
     */
    public static String getCreateSql() {
        // _id is declared LONG rather than INTEGER, so in SQLite it is an ordinary unique key and
        // not the rowid alias. ON CONFLICT IGNORE makes a second insert of an existing id, say 7,
        // skip silently and keep the first row, so changing a movie needs an update rather than a
        // re-insert. Under SQLite's affinity rules, LONG gets NUMERIC and FLOAT gets REAL.
        return droptableIfExists() + "//CREATE TABLE " + TABLE_NAME + " ("
                + Columns._ID + " LONG PRIMARY KEY ON CONFLICT IGNORE,"
                + Columns.NAME + " TEXT,"
                + Columns.YEAR + " TEXT,"
                + Columns.ACTORS + " TEXT,"
                + Columns.DIRECTOR + " TEXT,"
                + Columns.PRODUCER + " TEXT,"
                + Columns.AGE_LEVEL + " LONG,"
                + Columns.NEW_DAYS + " INTEGER,"
                + Columns.DESCRIPTION + " TEXT,"
                + Columns.COUNTRY + " TEXT,"
                + Columns.LOGO + " TEXT,"
                + Columns.LOGO2 + " TEXT,"
                + Columns.LOGO3 + " TEXT,"
                + Columns.LOGO4 + " TEXT,"
                + Columns.LOGO5 + " TEXT,"
                + Columns.AL + " LONG,"
                + Columns.ACCESS_LEVEL_SORT_ORDER + " INTEGER,"
                + Columns.IR + " INTEGER,"
                + Columns.CONTENT_USAGE_RULE_ID + " LONG,"
                + Columns.CONTENT_PACKAGE_ID + " LONG,"
                + Columns.START_DATE + " LONG,"
                + Columns.END_DATE + " LONG,"
                + Columns.RATING + " FLOAT,"
                + Columns.IMDB_R + " FLOAT,"
                + Columns.KINOP_R + " FLOAT,"
                + Columns.ANDROID_ID + " TEXT,"
                + Columns.DURATION + " INTEGER,"
                + Columns.FILM_URL + " TEXT,"
                + Columns.TRAILER_URL + " TEXT,"
                + Columns.SERIAL + " INTEGER,"
                + Columns.ASSET_TYPE + " INTEGER,"
                + Columns.PURCHASED_WITH_ABONEMENT + " INTEGER,"
                + Columns.PURCHASED + " INTEGER,"
                + Columns.PURCHASED_TIME + " LONG,"
                + Columns.ABONEMENT_ID + " LONG,"
                + Columns.PERIOD_START + " LONG,"
                + Columns.PERIOD_END + " LONG,"
                + Columns.START_TIME_RESTRICT_UTC_SEC + " LONG,"
                + Columns.END_TIME_RESTRICT_UTC_SEC + " LONG,"
                + Columns.GENRES_IDS + " TEXT,"
                + Columns.GENRES_NAMES + " TEXT"
                + ")//"
                + getCreateTriggerSql();
    }

    // Removes the matching search rows when a movie row is deleted
    private static String getCreateTriggerSql(){
        // The leading "//" separates this piece from the CREATE TABLE text. DROP TRIGGER IF EXISTS
        // lets the CREATE TRIGGER succeed even when movie_delete_search already exists. For
        // example, deleting movie 42 runs DELETE FROM search WHERE movie_id = 42 once for that
        // row.
        String result = "//" + "DROP TRIGGER IF EXISTS " + TABLE_NAME + "_delete_" + "search"
                + "//"
                + "CREATE TRIGGER " + TABLE_NAME + "_delete_" + "search" + " AFTER DELETE "
                + " ON " + TABLE_NAME + " FOR EACH ROW BEGIN"
                + " DELETE FROM " + "search" + " WHERE " + "movie_id" + " = OLD." + Columns._ID + ";"
                + " END";
        return result;
    }

    public static Uri buildUri(long contentId) {
        return ContentUris.withAppendedId(CONTENT_URI, contentId);
    }

    /**
     * Passes CONTENT_URI through a builder with no changes, yielding an equal Uri with no extra
     * segment or query.
     */
    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Adds a "limit" query parameter whose decoded value is "page,countInPage"; page 2 with 20 per
     * page gives "2,20". No arithmetic happens here, so any conversion of page into a row offset
     * is left to the code that reads the parameter. String.valueOf receives an already built
     * String and returns it unchanged.
     */
    public static Uri buildLimitUri(int page, int countInPage) {
        return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(page + "," + countInPage)).build();
    }

    /**
     * Forms the first piece of getCreateSql and carries no "//" of its own; the CREATE text that
     * follows supplies the separator.
     */
    public static String droptableIfExists(){
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

}
