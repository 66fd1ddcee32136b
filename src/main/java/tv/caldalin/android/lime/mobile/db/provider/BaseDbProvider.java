/*
 * Serves every URI by looking up its first path segment in a lazily built map of Source entries,
 * each holding a table or join clause and its projection maps. query, update and delete resolve
 * the Source, then turn any later path segments into extra conditions through SqlSelectionBuilder
 * before running against the tables clause. After a write, every source whose clause names the
 * changed table is notified, so observers of joins refresh as well as observers of the table. The
 * static helpers share the DbHelper and context set in onCreate, and helper() forces the provider
 * to be created when a static call comes first.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.db.provider.exstension.AudioTracksContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.ContentRentalPeriodContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.CustomLanguagesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.FavoritesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.MediaPositionContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.SubtitlesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaAwardContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaCountriesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaGenresContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaGroupsContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaImageContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaPersonsContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaRatingContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaRubricsContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaTrailerContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaAwardDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaAwardNominationTypeDictContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCategoriesDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCountriesDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaGenresDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaGroupsDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaMoviePersonDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaMovieProfessionDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaRubricsDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaYearsDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.MovieAndSerialSeasonContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.MovieJoinSerialSeasonContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialAndSerialGenreContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialGenreContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialJoinSerialGenreContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialSeasonAndSerialContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialSeasonAndSerialGenreContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialSeasonContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialSeasonJoinSerialContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialSeasonJoinSerialGenreContract;

/**
 * The app's content provider over the SQLite schema of {@link DbHelper}. Every contract's URI
 * path names a table or a join; after the path may come an id ("/channel/5"), column and value
 * pairs ("/metaGenres/genre_id/3/parent_id/7"), "UNIQUE" (distinct rows) or "UNIQUE_IN_GENRES"
 * (each title once, whatever genres it is in); the "limit" parameter ("offset,count") pages.
 * Every change notifies the observers of the changed table and of the joins reading it.
 */
public class BaseDbProvider extends ContentProvider {

    /**
     * Used to build every content URI and MIME type this provider reports.
     */
    public static String AUTHORITY = BaseBuildConfigConstants.AUTHORITY;

    /**
     * As the only segment after the path, asks for DISTINCT rows with no path conditions.
     */
    private static final String UNIQUE = "UNIQUE";
    /**
     * As the only segment after the path, asks for DISTINCT rows through the source's unique
     * projection map, which only some join sources have.
     */
    private static final String UNIQUE_IN_GENRES = "UNIQUE_IN_GENRES";
    /**
     * A column segment with this name turns its value into a full text prefix match on
     * FULL_TEXT_COLUMN.
     */
    private static final String QUERY = "query";
    private static final String FULL_TEXT_COLUMN = "body";
    /**
     * Whole numbers, optionally negative; e.g. "-3" and "42" match, "3.5" and "abc" do not.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+");

    /**
     * Static so the static helpers can reach the database; null until onCreate has run in this
     * process.
     */
    private static DbHelper dbHelper;
    private static Context appContext;
    /**
     * Built once by sources(); LinkedHashMap keeps registration order, which is the order
     * notifications go out.
     */
    private static Map<String, Source> sources;

    /** A URI path and what it reads: a table or a join, with the column aliases it answers. */
    private static final class Source {
        /**
         * The first path segment that selects this source, and the base of its content URI.
         */
        final String path;
        /**
         * Passed as is to setTables and to insert, update and delete, so for a join source it is
         * the whole join clause.
         */
        final String tables;
        /**
         * May be null, in which case queries use the requested columns without mapping.
         */
        final Map<String, String> projectionMap;
        /**
         * Null unless registered with one; it is only read for UNIQUE_IN_GENRES queries.
         */
        final Map<String, String> uniqueProjectionMap;
        /** The column an id after the path names (a recording is named by its program id). */
        String idColumn = BaseColumns._ID;

        Source(String path, String tables, Map<String, String> projectionMap, Map<String, String> uniqueProjectionMap) {
            this.path = path;
            this.tables = tables;
            this.projectionMap = projectionMap;
            this.uniqueProjectionMap = uniqueProjectionMap;
        }

        /** The table the source starts from; columns in URI paths belong to it. */
        String mainTable() {
            // The first word of the tables clause; e.g. "movie JOIN genre ON ..." gives "movie".
            // Path conditions qualify their columns with it.
            return tables.trim().split("\\s+")[0];
        }

        boolean reads(String table) {
            // Matches the table name as a whole word, with underscore counted as a word character,
            // so "movie" matches "movie JOIN genre" but not "movies" or "movie_genre".
            return Pattern.compile("(^|[^\\w])" + Pattern.quote(table) + "($|[^\\w])").matcher(tables).find();
        }
    }

    /**
     * Registers a source with no unique projection map.
     */
    private static void add(Map<String, Source> map, String path, String tables, Map<String, String> projectionMap) {
        add(map, path, tables, projectionMap, null);
    }

    private static void add(Map<String, Source> map, String path, String tables, Map<String, String> projectionMap,
                            Map<String, String> uniqueProjectionMap) {
        // A later registration with the same path replaces the earlier one.
        map.put(path, new Source(path, tables, projectionMap, uniqueProjectionMap));
    }

    /**
     * Synchronized so two first calls cannot build two maps; later calls just return the stored
     * map.
     */
    private static synchronized Map<String, Source> sources() {
        if (sources == null) {
            Map<String, Source> map = new LinkedHashMap<>();
            add(map, AccessLevelDictionaryContract.URI_PATH, AccessLevelDictionaryContract.TABLE_NAME, AccessLevelDictionaryContract.PROJECTION_MAP);
            add(map, AspectRatioContract.URI_PATH, AspectRatioContract.TABLE_NAME, AspectRatioContract.PROJECTION_MAP);
            add(map, BookmarkContract.URI_PATH, BookmarkContract.TABLE_NAME, BookmarkContract.PROJECTION_MAP);
            add(map, CatchUpProgramContract.URI_PATH, CatchUpProgramContract.TABLE_NAME, CatchUpProgramContract.PROJECTION_MAP);
            add(map, ChannelAndChannelSubjectContract.URI_PATH, ChannelAndChannelSubjectContract.TABLE_NAME, ChannelAndChannelSubjectContract.PROJECTION_MAP);
            add(map, ChannelContract.URI_PATH, ChannelContract.TABLE_NAME, ChannelContract.PROJECTION_MAP);
            add(map, ChannelJoinChannelSubjectContract.URI_PATH, ChannelJoinChannelSubjectContract.TABLE_NAME, ChannelJoinChannelSubjectContract.PROJECTION_MAP);
            add(map, ChannelModifyTimeContract.URI_PATH, ChannelModifyTimeContract.TABLE_NAME, null);
            add(map, ChannelSubjectContract.URI_PATH, ChannelSubjectContract.TABLE_NAME, ChannelSubjectContract.PROJECTION_MAP);
            add(map, DrmTokenContract.URI_PATH, DrmTokenContract.TABLE_NAME, DrmTokenContract.PROJECTION_MAP);
            add(map, EPGContract.URI_PATH, EPGContract.TABLE_NAME, EPGContract.PROJECTION_MAP);
            add(map, EpgGenreDictionaryContract.URI_PATH, EpgGenreDictionaryContract.TABLE_NAME, EpgGenreDictionaryContract.PROJECTION_MAP);
            add(map, FavoritesMoviesJoinContract.URI_PATH, FavoritesMoviesJoinContract.TABLE_NAME, FavoritesMoviesJoinContract.PROJECTION_MAP);
            add(map, GenreDictionaryContract.URI_PATH, GenreDictionaryContract.TABLE_NAME, GenreDictionaryContract.PROJECTION_MAP);
            add(map, MessageContract.URI_PATH, MessageContract.TABLE_NAME, null);
            // These genre joins also get a unique projection map, used by UNIQUE_IN_GENRES queries
            // to list each title once.
            add(map, MetaContentJoinMetaGenreDictionaryContract.URI_PATH, MetaContentJoinMetaGenreDictionaryContract.TABLE_NAME,
                    MetaContentJoinMetaGenreDictionaryContract.PROJECTION_MAP, MetaContentJoinMetaGenreDictionaryContract.PROJECTIONS_MAP_UNIQUE_MOVIE_IN_DIFFERENT_GENRES);
            add(map, MetaSeriesContentJoinMetaGenreDictionaryContract.URI_PATH, MetaSeriesContentJoinMetaGenreDictionaryContract.TABLE_NAME,
                    MetaSeriesContentJoinMetaGenreDictionaryContract.PROJECTION_MAP, MetaSeriesContentJoinMetaGenreDictionaryContract.PROJECTIONS_MAP_UNIQUE_MOVIE_IN_DIFFERENT_GENRES);
            add(map, MovieAndGenreDictionaryContract.URI_PATH, MovieAndGenreDictionaryContract.TABLE_NAME, MovieAndGenreDictionaryContract.PROJECTION_MAP);
            add(map, MovieContract.URI_PATH, MovieContract.TABLE_NAME, MovieContract.PROJECTION_MAP);
            add(map, MovieJoinGenreDictionaryContract.URI_PATH, MovieJoinGenreDictionaryContract.TABLE_NAME,
                    MovieJoinGenreDictionaryContract.PROJECTION_MAP, MovieJoinGenreDictionaryContract.PROJECTIONS_MAP_UNIQUE_MOVIE_IN_DIFFERENT_GENRES);
            add(map, NotificationsContract.URI_PATH, NotificationsContract.TABLE_NAME, null);
            add(map, PurchaseContract.URI_PATH, PurchaseContract.TABLE_NAME, PurchaseContract.PROJECTION_MAP);
            add(map, ReasonDictionaryContract.URI_PATH, ReasonDictionaryContract.TABLE_NAME, null);
            add(map, RecordedProgramContract.URI_PATH, RecordedProgramContract.TABLE_NAME, null);
            // An id after this path selects the program id column instead of _id.
            map.get(RecordedProgramContract.URI_PATH).idColumn = RecordedProgramContract.Columns.PROGRAM_ID;
            add(map, SearchEntryContract.URI_PATH, SearchEntryContract.TABLE_NAME, SearchEntryContract.PROJECTION_MAP);
            add(map, SearchEntryJoinContract.URI_PATH, SearchEntryJoinContract.TABLE_NAME, SearchEntryJoinContract.PROJECTION_MAP);
            add(map, ServiceChannelContract.URI_PATH, ServiceChannelContract.TABLE_NAME, ServiceChannelContract.PROJECTION_MAP);
            add(map, ServiceContract.URI_PATH, ServiceContract.TABLE_NAME, ServiceContract.PROJECTION_MAP);
            add(map, AudioTracksContract.URI_PATH, AudioTracksContract.TABLE_NAME, AudioTracksContract.PROJECTION_MAP);
            add(map, ContentRentalPeriodContract.URI_PATH, ContentRentalPeriodContract.TABLE_NAME, ContentRentalPeriodContract.PROJECTION_MAP);
            add(map, CustomLanguagesContract.URI_PATH, CustomLanguagesContract.TABLE_NAME, CustomLanguagesContract.PROJECTION_MAP);
            add(map, FavoritesContract.URI_PATH, FavoritesContract.TABLE_NAME, FavoritesContract.PROJECTION_MAP);
            add(map, MediaPositionContract.URI_PATH, MediaPositionContract.TABLE_NAME, MediaPositionContract.PROJECTION_MAP);
            // An id after this path selects the content id column instead of _id.
            map.get(MediaPositionContract.URI_PATH).idColumn = MediaPositionContract.Columns.CONTENT_ID;
            add(map, SubtitlesContract.URI_PATH, SubtitlesContract.TABLE_NAME, SubtitlesContract.PROJECTION_MAP);
            add(map, MetaAwardContract.URI_PATH, MetaAwardContract.TABLE_NAME, MetaAwardContract.PROJECTION_MAP);
            add(map, MetaContentContract.URI_PATH, MetaContentContract.TABLE_NAME, MetaContentContract.PROJECTION_MAP);
            add(map, MetaCountriesContract.URI_PATH, MetaCountriesContract.TABLE_NAME, MetaCountriesContract.PROJECTION_MAP);
            add(map, MetaGenresContract.URI_PATH, MetaGenresContract.TABLE_NAME, MetaGenresContract.PROJECTION_MAP);
            add(map, MetaGroupsContract.URI_PATH, MetaGroupsContract.TABLE_NAME, MetaGroupsContract.PROJECTION_MAP);
            add(map, MetaImageContract.URI_PATH, MetaImageContract.TABLE_NAME, MetaImageContract.PROJECTION_MAP);
            add(map, MetaPersonsContract.URI_PATH, MetaPersonsContract.TABLE_NAME, MetaPersonsContract.PROJECTION_MAP);
            add(map, MetaRatingContract.URI_PATH, MetaRatingContract.TABLE_NAME, MetaRatingContract.PROJECTION_MAP);
            add(map, MetaRubricsContract.URI_PATH, MetaRubricsContract.TABLE_NAME, MetaRubricsContract.PROJECTION_MAP);
            add(map, MetaTrailerContract.URI_PATH, MetaTrailerContract.TABLE_NAME, MetaTrailerContract.PROJECTION_MAP);
            add(map, MetaAwardDictionaryContract.URI_PATH, MetaAwardDictionaryContract.TABLE_NAME, MetaAwardDictionaryContract.PROJECTION_MAP);
            add(map, MetaAwardNominationTypeDictContract.URI_PATH, MetaAwardNominationTypeDictContract.TABLE_NAME, MetaAwardNominationTypeDictContract.PROJECTION_MAP);
            add(map, MetaCategoriesDictionaryContract.URI_PATH, MetaCategoriesDictionaryContract.TABLE_NAME, MetaCategoriesDictionaryContract.PROJECTION_MAP);
            add(map, MetaCountriesDictionaryContract.URI_PATH, MetaCountriesDictionaryContract.TABLE_NAME, MetaCountriesDictionaryContract.PROJECTION_MAP);
            add(map, MetaGenresDictionaryContract.URI_PATH, MetaGenresDictionaryContract.TABLE_NAME, MetaGenresDictionaryContract.PROJECTION_MAP);
            add(map, MetaGroupsDictionaryContract.URI_PATH, MetaGroupsDictionaryContract.TABLE_NAME, MetaGroupsDictionaryContract.PROJECTION_MAP);
            add(map, MetaMoviePersonDictionaryContract.URI_PATH, MetaMoviePersonDictionaryContract.TABLE_NAME, MetaMoviePersonDictionaryContract.PROJECTION_MAP);
            add(map, MetaMovieProfessionDictionaryContract.URI_PATH, MetaMovieProfessionDictionaryContract.TABLE_NAME, MetaMovieProfessionDictionaryContract.PROJECTION_MAP);
            add(map, MetaRubricsDictionaryContract.URI_PATH, MetaRubricsDictionaryContract.TABLE_NAME, MetaRubricsDictionaryContract.PROJECTION_MAP);
            add(map, MetaYearsDictionaryContract.URI_PATH, MetaYearsDictionaryContract.TABLE_NAME, MetaYearsDictionaryContract.PROJECTION_MAP);
            add(map, MovieAndSerialSeasonContract.URI_PATH, MovieAndSerialSeasonContract.TABLE_NAME, MovieAndSerialSeasonContract.PROJECTION_MAP);
            add(map, MovieJoinSerialSeasonContract.URI_PATH, MovieJoinSerialSeasonContract.TABLE_NAME, MovieJoinSerialSeasonContract.PROJECTION_MAP);
            add(map, SerialAndSerialGenreContract.URI_PATH, SerialAndSerialGenreContract.TABLE_NAME, SerialAndSerialGenreContract.PROJECTION_MAP);
            add(map, SerialContract.URI_PATH, SerialContract.TABLE_NAME, SerialContract.PROJECTION_MAP);
            add(map, SerialGenreContract.URI_PATH, SerialGenreContract.TABLE_NAME, SerialGenreContract.PROJECTION_MAP);
            add(map, SerialJoinSerialGenreContract.URI_PATH, SerialJoinSerialGenreContract.TABLE_NAME,
                    SerialJoinSerialGenreContract.PROJECTION_MAP, SerialJoinSerialGenreContract.PROJECTIONS_MAP_UNIQUE_SERIAL_IN_DIFFERENT_GENRES);
            add(map, SerialSeasonAndSerialContract.URI_PATH, SerialSeasonAndSerialContract.TABLE_NAME, SerialSeasonAndSerialContract.PROJECTION_MAP);
            add(map, SerialSeasonAndSerialGenreContract.URI_PATH, SerialSeasonAndSerialGenreContract.TABLE_NAME, SerialSeasonAndSerialGenreContract.PROJECTION_MAP);
            add(map, SerialSeasonContract.URI_PATH, SerialSeasonContract.TABLE_NAME, SerialSeasonContract.PROJECTION_MAP);
            add(map, SerialSeasonJoinSerialContract.URI_PATH, SerialSeasonJoinSerialContract.TABLE_NAME, SerialSeasonJoinSerialContract.PROJECTION_MAP);
            add(map, SerialSeasonJoinSerialGenreContract.URI_PATH, SerialSeasonJoinSerialGenreContract.TABLE_NAME, SerialSeasonJoinSerialGenreContract.PROJECTION_MAP);
            // Assigned only once the map is complete, so no caller sees a partial map.
            sources = map;
        }
        return sources;
    }

    @Override
    public boolean onCreate() {
        // Kept for the static methods, which have no provider instance to take a context from.
        appContext = getContext();
        // The database name is the cache name with an underscore appended.
        dbHelper = new DbHelper(appContext, BaseBuildConfigConstants.CACHE_NAME + "_");
        return true;
    }

    private static Source source(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only the first segment picks the source; an empty path or an unknown name throws
        // IllegalArgumentException.
        Source source = segments.isEmpty() ? null : sources().get(segments.get(0));
        if (source == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return source;
    }

    /**
     * The conditions the URI path adds after the source path: an id, or column and value pairs.
     * Whole numbers are compared as numbers, so they also match untyped (full text) columns.
     */
    private static SqlSelectionBuilder pathSelection(Source source, Uri uri) {
        SqlSelectionBuilder builder = new SqlSelectionBuilder();
        List<String> segments = uri.getPathSegments();
        String table = source.mainTable();
        // Exactly one numeric segment after the path is an id on the source's idColumn; e.g.
        // "/channel/5" gives "<main table>._id = CAST(? AS INTEGER)" with "5" bound.
        if (segments.size() == 2 && NUMBER.matcher(segments.get(1)).matches()) {
            builder.where(table + "." + source.idColumn + " = CAST(? AS INTEGER)", segments.get(1));
        } else if (segments.size() >= 3) {
            for (int i = 1; i + 1 < segments.size(); i += 2) {
                String column = segments.get(i);
                String value = segments.get(i + 1);
                if (QUERY.equals(column)) {
                    // The trailing asterisk makes the value a prefix search, e.g. "sta" matches
                    // "star" and "station".
                    builder.where(table + "." + FULL_TEXT_COLUMN + " MATCH ?", value + "*");
                } else if (NUMBER.matcher(value).matches()) {
                    builder.where(table + "." + column + " = CAST(? AS INTEGER)", value);
                } else {
                    // Values that are not whole numbers are compared as text.
                    builder.where(table + "." + column + " = ?", value);
                }
            }
        }
        return builder;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Source source = source(uri);
        List<String> segments = uri.getPathSegments();
        // A single extra segment may be a marker or an id; anything longer is never a marker.
        String marker = segments.size() == 2 ? segments.get(1) : null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(source.tables);
        if (UNIQUE.equals(marker)) {
            queryBuilder.setDistinct(true);
        } else if (UNIQUE_IN_GENRES.equals(marker)) {
            queryBuilder.setDistinct(true);
            // For a source registered without a unique map this is null, so the requested columns
            // pass without mapping.
            queryBuilder.setProjectionMap(source.uniqueProjectionMap);
        } else if (source.projectionMap != null) {
            queryBuilder.setProjectionMap(source.projectionMap);
        }
        // Marker queries skip pathSelection so the marker is not read as an id; only the caller's
        // selection filters them.
        SqlSelectionBuilder builder = UNIQUE.equals(marker) || UNIQUE_IN_GENRES.equals(marker)
                ? new SqlSelectionBuilder() : pathSelection(source, uri);

        // The "limit" parameter goes straight to LIMIT, e.g. "20,10" skips 20 rows and returns 10;
        // without it there is no limit.
        Cursor cursor = queryBuilder.query(dbHelper.getReadableDatabase(), projection,
                builder.getSelection(selection), builder.getSelectionArgs(selectionArgs),
                null, null, sortOrder, uri.getQueryParameter("limit"));
        // The cursor watches the requested URI, so it hears notifications sent for that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Source source = source(uri);
        // E.g. the path "channel" gives "vnd.<authority>.channel".
        String base = "vnd." + AUTHORITY + "." + source.path;
        // Any two-segment URI is an item type, even one whose second segment is UNIQUE; everything
        // else is a directory type.
        return (uri.getPathSegments().size() == 2 ? ContentResolver.CURSOR_ITEM_BASE_TYPE : ContentResolver.CURSOR_DIR_BASE_TYPE)
                + "/" + base;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Source source = source(uri);
        // Inserts into the tables string as is; a failed insert returns -1 and gives a null URI,
        // but observers are still notified.
        long rowId = dbHelper.getWritableDatabase().insert(source.tables, null, values);
        notifyChange(source.tables);
        // Tables keyed by a LONG _id keep it apart from the row id, so the given id names the row.
        Long id = values.getAsLong(BaseColumns._ID);
        return rowId < 0 ? null : ContentUris.withAppendedId(contentUri(source), id != null ? id : rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Source source = source(uri);
        // Uses the shared batch path, so a row already stored under its _id takes the new values;
        // observers are notified once for the whole batch.
        int count = insertAll(source.tables, Arrays.asList(values));
        notifyChange(source.tables);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Source source = source(uri);
        // The path conditions and the caller's selection are both passed through the builder, so
        // an id in the URI narrows the update.
        SqlSelectionBuilder builder = pathSelection(source, uri);
        int count = dbHelper.getWritableDatabase().update(source.tables, values,
                builder.getSelection(selection), builder.getSelectionArgs(selectionArgs));
        // Nothing is notified when no row changed.
        if (count > 0) {
            notifyChange(source.tables);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Source source = source(uri);
        SqlSelectionBuilder builder = pathSelection(source, uri);
        String where = builder.getSelection(selection);
        // A null clause deletes every row; "1" makes SQLite report how many.
        int count = dbHelper.getWritableDatabase().delete(source.tables,
                TextUtils.isEmpty(where) ? "1" : where, builder.getSelectionArgs(selectionArgs));
        if (count > 0) {
            notifyChange(source.tables);
        }
        return count;
    }

    private static Uri contentUri(Source source) {
        // The base URI of a source, with no id; all notifications and inserted-row URIs start from
        // it.
        return Uri.parse("content://" + AUTHORITY + "/" + source.path);
    }

    /**
     * The helper of the running provider. Static callers may come before anything asked the
     * resolver for this authority; acquiring a client then makes the provider.
     */
    private static DbHelper helper() {
        // Null until onCreate has run in this process.
        if (dbHelper == null) {
            // Acquiring a client makes the system create the provider if it does not exist yet,
            // which runs onCreate and sets dbHelper; the client is released at once. If the
            // authority cannot be resolved, dbHelper stays null.
            ContentProviderClient client = BaseApp.getInstance().getContentResolver().acquireContentProviderClient(AUTHORITY);
            if (client != null) {
                client.close();
            }
        }
        return dbHelper;
    }

    /**
     * Writes straight to the database in one transaction and sends no notification; both callers
     * notify afterwards.
     */
    private static int insertAll(String table, List<ContentValues> values) {
        SQLiteDatabase db = helper().getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // a row already stored under its _id (the tables ignore the conflicting insert) takes the new values
                Long id = value.getAsLong(BaseColumns._ID);
                // A row counts when the insert succeeds or, failing that, when a row with the same
                // _id takes the new values; a failed insert with no _id is not counted.
                if (db.insert(table, null, value) >= 0
                        || (id != null && db.update(table, value, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)}) > 0)) {
                    count++;
                }
            }
            // Reached only when no exception was thrown; otherwise endTransaction rolls back every
            // row of the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** Notifies the observers of every source that reads the table. */
    private static void notifyChange(String table) {
        // Needs appContext, so it only works after onCreate has run.
        ContentResolver resolver = appContext.getContentResolver();
        for (Source source : sources().values()) {
            // E.g. a change to one table notifies that table's own source and every join whose
            // clause names it.
            if (source.reads(table)) {
                resolver.notifyChange(contentUri(source), null);
            }
        }
    }

    /**
     * Inserts the rows into the table in one transaction and notifies its observers.
     */
    public static int bulkInsert(String table, List<ContentValues> values) {
        // Empty or null input writes nothing and notifies no one.
        if (values == null || values.isEmpty()) {
            return 0;
        }
        int count = insertAll(table, values);
        // Here the table is a plain table name, and reads() finds every source that uses it.
        notifyChange(table);
        return count;
    }

    /** Recreates the tables filled from the server, leaving favourites, reminders and positions. */
    public static void onClear() {
        // helper() is evaluated before its argument, so dbHelper is already set when the argument
        // reads it.
        helper().createDB(dbHelper.getWritableDatabase());
        // Every source is notified, because any of the recreated tables may be behind it.
        notifyAll(appContext);
    }

    /** Recreates the tables kept on the device: favourites, reminders, positions and bookmarks. */
    public static void onClearLocal() {
        helper().createLocalDB(dbHelper.getWritableDatabase());
        notifyAll(appContext);
    }

    /**
     * Sends one notification to the base URI of each registered source.
     */
    private static void notifyAll(Context context) {
        for (Source source : sources().values()) {
            context.getContentResolver().notifyChange(contentUri(source), null);
        }
    }
}
