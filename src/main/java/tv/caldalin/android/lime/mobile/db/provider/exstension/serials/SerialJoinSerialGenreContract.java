/*
 * Describes a query that joins the serial-to-genre link table with the genre table and the serial
 * table for the content provider. TABLE_NAME is the whole FROM clause, and the static block merges
 * the three contracts' projections and projection maps into one while dropping their bare _id
 * entries. Extra URIs with the suffixes UNIQUE and UNIQUE_IN_GENRES, a limit URI and two sort
 * orders let callers pick variants of the same query.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.serials;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class SerialJoinSerialGenreContract {

    /**
     * Not a plain table name but a FROM clause: each link row is matched to its genre by
     * SERIAL_GENRE_ID and to its serial by SERIAL_ID. Because these are inner joins, a link row
     * whose genre or serial is missing yields no row.
     */
    public static final String TABLE_NAME = SerialAndSerialGenreContract.TABLE_NAME + " " +
            // join on genres
            "JOIN " + SerialGenreContract.TABLE_NAME + " ON " +
            "(" +
            SerialAndSerialGenreContract.Qualified.SERIAL_GENRE_ID +
            " = " +
            SerialGenreContract.Qualified._ID +
            " " +
            ") " +
            // join on serials
            "JOIN " + SerialContract.TABLE_NAME + " ON " +
            "(" +
            SerialAndSerialGenreContract.Qualified.SERIAL_ID +
            " = " +
            SerialContract.Qualified._ID +
            " " +
            ")";

    public static final String URI_PATH = "serial_and_serial_genre_ref-join-serial";

    public static final String[] PROJECTION;

    public static final String[] PROJECTION_FOR_GENRE_LIST;

    public static final Map<String, String> PROJECTION_MAP;

    public static final Map<String, String> PROJECTIONS_MAP_UNIQUE_SERIAL_IN_DIFFERENT_GENRES = new HashMap<String, String>();

    private static final ArrayList<String> PROJECTIONS;

    private static final ArrayList<String> PROJECTIONS_FOR_GENRE_LIST;

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    /**
     * Orders rows by the link table's genre id; SORT_ORDER_GENRE_LIST orders by genre name
     * instead.
     */
    public static final String SORT_ORDER = SerialAndSerialGenreContract.Qualified.SERIAL_GENRE_ID + " ASC";

    public static final String SORT_ORDER_GENRE_LIST = SerialGenreContract.Qualified.NAME + " ASC";

    public static Uri buildUniqueUri() {
        // appendEncodedPath adds the segment unchanged, giving
        // .../serial_and_serial_genre_ref-join-serial/UNIQUE; the next method does the same with
        // UNIQUE_IN_GENRES.
        return CONTENT_URI.buildUpon().appendEncodedPath("UNIQUE").build();
    }

    public static Uri buildUniqueUriInDifferentGenres() {
        return CONTENT_URI.buildUpon().appendEncodedPath("UNIQUE_IN_GENRES").build();
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    public static Uri buildLimitUri(final int offset, final int limit) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(offset));
        builder.append(",");
        builder.append(String.valueOf(limit));
        // E.g. offset 20 and limit 10 give the query parameter limit=20,10, with the offset first.
        return CONTENT_URI.buildUpon().appendQueryParameter("limit", builder.toString()).build();
    }

    static {
        // Copies only the serial table's map, so this map resolves no genre or link-table columns.
        PROJECTIONS_MAP_UNIQUE_SERIAL_IN_DIFFERENT_GENRES.putAll(SerialContract.PROJECTION_MAP);

        PROJECTIONS_FOR_GENRE_LIST = new ArrayList<String>();

        // Unlike PROJECTION, this list holds qualified column names such as
        // content_bundle_genre.name, not the prefixed aliases.
        PROJECTIONS_FOR_GENRE_LIST.add(SerialGenreContract.Qualified._ID);
        PROJECTIONS_FOR_GENRE_LIST.add(SerialGenreContract.Qualified.NAME);
        PROJECTIONS_FOR_GENRE_LIST.add(SerialGenreContract.Qualified.DESCRIPTION);
        PROJECTIONS_FOR_GENRE_LIST.add(SerialGenreContract.Qualified.SORT_ORDER);

        PROJECTIONS = new ArrayList<String>();
        PROJECTIONS.addAll(Arrays.asList(SerialContract.PROJECTION));
        // ArrayList.remove(Object) drops only the first "_id" still in the list. One call after
        // each addAll therefore keeps every bare _id out, as long as each added array holds it at
        // most once.
        PROJECTIONS.remove(BaseColumns._ID);
        PROJECTIONS.addAll(Arrays.asList(SerialGenreContract.PROJECTION));
        PROJECTIONS.remove(BaseColumns._ID);
        PROJECTIONS.addAll(Arrays.asList(SerialAndSerialGenreContract.PROJECTION));
        PROJECTIONS.remove(BaseColumns._ID);

        PROJECTION = PROJECTIONS.toArray(new String[PROJECTIONS.size()]);
        PROJECTION_FOR_GENRE_LIST = PROJECTIONS_FOR_GENRE_LIST.toArray(new String[PROJECTIONS_FOR_GENRE_LIST.size()]);

        PROJECTION_MAP = new HashMap<String, String>();

        // Later putAll calls overwrite equal keys, so a key present in several maps ends up with
        // the expression from the last map that has it.
        PROJECTION_MAP.putAll(SerialContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(BaseColumns._ID);
        PROJECTION_MAP.putAll(SerialGenreContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(BaseColumns._ID);
        // No remove follows this putAll, so if the link map has an "_id" key, bare _id resolves to
        // its expression.
        PROJECTION_MAP.putAll(SerialAndSerialGenreContract.PROJECTION_MAP);
    }

    private SerialJoinSerialGenreContract() {
        // empty
    }
}
