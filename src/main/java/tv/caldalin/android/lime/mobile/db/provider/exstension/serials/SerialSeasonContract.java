/*
 * Defines the season table for the content provider: its bare columns, qualified names, prefixed
 * cursor aliases, create SQL with a delete trigger, and its URIs and MIME types. PROJECTION lists
 * the aliases a caller may request, and PROJECTION_MAP turns each into its qualified expression,
 * so the columns keep distinct names when joined. getCreateSql appends the output of
 * getCreateTriggerSql, so building the table also recreates the trigger that deletes matching rows
 * from the search table.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.serials;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public final class SerialSeasonContract {
    /**
     * Bare column names as stored in the table; Qualified and the create SQL are both built from
     * these.
     */
    public interface Columns extends BaseColumns {
        public static final String NAME = "name";
        public static final String YEAR = "year";
        public static final String ACTORS = "actors";
        public static final String DIRECTOR = "director";
        public static final String AGE_LEVEL = "age_level";
        public static final String DESCRIPTION = "description";
        public static final String COUNTRY = "country";
        public static final String LOGO = "logo";
        public static final String LOGO2 = "logo2";
        public static final String AL = "al";
        public static final String IR = "ir";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String RATING = "rating";
        public static final String ANDROID_ID = "android_id";
        public static final String SERIES = "series";
        public static final String ORDER_NUMBER = "order_number";
    }

    public interface Names {
        /**
         * Aliases prefix the bare column with the table name and an underscore, so a joined cursor
         * keeps this table's columns apart.
         */
        public static final String _ID = "content_bundle_package__id";
        public static final String NAME = "content_bundle_package_name";
        public static final String YEAR = "content_bundle_package_year";
        public static final String ACTORS = "content_bundle_package_actors";
        public static final String DIRECTOR = "content_bundle_package_director";
        public static final String AGE_LEVEL = "content_bundle_package_age_level";
        public static final String DESCRIPTION = "content_bundle_package_description";
        public static final String COUNTRY = "content_bundle_package_country";
        public static final String LOGO = "content_bundle_package_logo";
        public static final String LOGO2 = "content_bundle_package_logo2";
        /**
         * Named differently from its column: through PROJECTION_MAP this alias is read from column
         * al, and RECOMMENDED below is read from column ir.
         */
        public static final String ACCESS_LEVEL_ID = "content_bundle_package_al";
        public static final String RECOMMENDED = "content_bundle_package_ir";
        public static final String START_DATE = "content_bundle_package_start_date";
        public static final String END_DATE = "content_bundle_package_end_date";
        public static final String RATING = "content_bundle_package_rating";
        public static final String ANDROID_ID = "content_bundle_package_android_id";
        public static final String SERIES = "content_bundle_package_series";
        public static final String ORDER_NUMBER = "content_bundle_package_order_number";
    }

    public interface Qualified {
        /**
         * Qualified names read TABLE_NAME, which is declared below; because it is a compile-time
         * constant it is inlined, so declaration order does not matter.
         */
        public static final String _ID = TABLE_NAME + "." + Columns._ID;
        public static final String NAME = TABLE_NAME + "." + Columns.NAME;
        public static final String YEAR = TABLE_NAME + "." + Columns.YEAR;
        public static final String ACTORS = TABLE_NAME + "." + Columns.ACTORS;
        public static final String DIRECTOR = TABLE_NAME + "." + Columns.DIRECTOR;
        public static final String AGE_LEVEL = TABLE_NAME + "." + Columns.AGE_LEVEL;
        public static final String DESCRIPTION = TABLE_NAME + "." + Columns.DESCRIPTION;
        public static final String COUNTRY = TABLE_NAME + "." + Columns.COUNTRY;
        public static final String LOGO = TABLE_NAME + "." + Columns.LOGO;
        public static final String LOGO2 = TABLE_NAME + "." + Columns.LOGO2;
        public static final String AL = TABLE_NAME + "." + Columns.AL;
        public static final String IR = TABLE_NAME + "." + Columns.IR;
        public static final String START_DATE = TABLE_NAME + "." + Columns.START_DATE;
        public static final String END_DATE = TABLE_NAME + "." + Columns.END_DATE;
        public static final String RATING = TABLE_NAME + "." + Columns.RATING;
        public static final String ANDROID_ID = TABLE_NAME + "." + Columns.ANDROID_ID;
        public static final String SERIES = TABLE_NAME + "." + Columns.SERIES;
        public static final String ORDER_NUMBER = TABLE_NAME + "." + Columns.ORDER_NUMBER;
    }

    public static final String TABLE_NAME = "content_bundle_package";

    public static final String URI_PATH = TABLE_NAME;

    /**
     * Keeps a bare _id column, the name Android cursor adapters require, alongside the prefixed
     * aliases; every entry is a key of PROJECTION_MAP.
     */
    public static final String[] PROJECTION = new String[]{
            BaseColumns._ID,
            Names._ID,
            Names.NAME,
            Names.YEAR,
            Names.ACTORS,
            Names.DIRECTOR,
            Names.AGE_LEVEL,
            Names.DESCRIPTION,
            Names.COUNTRY,
            Names.LOGO,
            Names.LOGO2,
            Names.ACCESS_LEVEL_ID,
            Names.RECOMMENDED,
            Names.START_DATE,
            Names.END_DATE,
            Names.RATING,
            Names.ANDROID_ID,
            Names.SERIES,
            Names.ORDER_NUMBER
    };

    public static final Map<String, String> PROJECTION_MAP;

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    /**
     * Directory type for a list of rows; CONTENT_TYPE_ITEM is the single-row type, and both end in
     * vnd.<authority>.content_bundle_package.
     */
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    /**
     * Orders by the qualified name column, so it stays valid when this table is joined.
     */
    public static final String SORT_NAME_ASK = Qualified.NAME + "  ASC";

    static {
        PROJECTION_MAP = new HashMap<String, String>();

        // Bare _id maps to the qualified id with no AS clause, which keeps it unambiguous in
        // joins.
        PROJECTION_MAP.put(BaseColumns._ID, Qualified._ID);
        // Exposes the same id a second time under its prefixed alias, so a joined cursor can still
        // read this table's id after another table claims _id.
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        PROJECTION_MAP.put(Names.NAME, Qualified.NAME + " AS " + Names.NAME);
        PROJECTION_MAP.put(Names.YEAR, Qualified.YEAR + " AS " + Names.YEAR);
        PROJECTION_MAP.put(Names.ACTORS, Qualified.ACTORS + " AS " + Names.ACTORS);
        PROJECTION_MAP.put(Names.DIRECTOR, Qualified.DIRECTOR + " AS " + Names.DIRECTOR);
        PROJECTION_MAP.put(Names.AGE_LEVEL, Qualified.AGE_LEVEL + " AS " + Names.AGE_LEVEL);
        PROJECTION_MAP.put(Names.DESCRIPTION, Qualified.DESCRIPTION + " AS " + Names.DESCRIPTION);
        PROJECTION_MAP.put(Names.COUNTRY, Qualified.COUNTRY + " AS " + Names.COUNTRY);
        PROJECTION_MAP.put(Names.LOGO, Qualified.LOGO + " AS " + Names.LOGO);
        PROJECTION_MAP.put(Names.LOGO2, Qualified.LOGO2 + " AS " + Names.LOGO2);
        // Maps the alias to column al through Qualified.AL, not through a Qualified constant named
        // after the alias.
        PROJECTION_MAP.put(Names.ACCESS_LEVEL_ID, Qualified.AL + " AS " + Names.ACCESS_LEVEL_ID);
        PROJECTION_MAP.put(Names.RECOMMENDED, Qualified.IR + " AS " + Names.RECOMMENDED);
        PROJECTION_MAP.put(Names.START_DATE, Qualified.START_DATE + " AS " + Names.START_DATE);
        PROJECTION_MAP.put(Names.END_DATE, Qualified.END_DATE + " AS " + Names.END_DATE);
        PROJECTION_MAP.put(Names.RATING, Qualified.RATING + " AS " + Names.RATING);
        PROJECTION_MAP.put(Names.ANDROID_ID, Qualified.ANDROID_ID + " AS " + Names.ANDROID_ID);
        PROJECTION_MAP.put(Names.SERIES, Qualified.SERIES + " AS " + Names.SERIES);
        PROJECTION_MAP.put(Names.ORDER_NUMBER, Qualified.ORDER_NUMBER + " AS " + Names.ORDER_NUMBER);
    }

    /**
     * Create table for this.
     *
     * @return create table sql
     */
    public static String getCreateSql() {
        StringBuilder sb = new StringBuilder();

        // Drops any existing table first, so running this loses stored seasons; "//" separates
        // statements within the returned string.
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // ON CONFLICT IGNORE skips an insert whose _id is already stored, keeping the first row.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
        sb.append(Columns.NAME).append(" TEXT,");
        sb.append(Columns.YEAR).append(" TEXT,");
        sb.append(Columns.ACTORS).append(" TEXT,");
        sb.append(Columns.DIRECTOR).append(" TEXT,");
        sb.append(Columns.AGE_LEVEL).append(" LONG,");
        sb.append(Columns.DESCRIPTION).append(" TEXT,");
        sb.append(Columns.COUNTRY).append(" TEXT,");
        sb.append(Columns.LOGO).append(" TEXT,");
        sb.append(Columns.LOGO2).append(" TEXT,");
        sb.append(Columns.AL).append(" LONG,");
        sb.append(Columns.IR).append(" INTEGER,");
        sb.append(Columns.START_DATE).append(" LONG,");
        sb.append(Columns.END_DATE).append(" LONG,");
        sb.append(Columns.RATING).append(" FLOAT,");
        sb.append(Columns.ANDROID_ID).append(" TEXT,");
        sb.append(Columns.SERIES).append(" INTEGER, ");
        sb.append(Columns.ORDER_NUMBER).append(" INTEGER");
        sb.append(")");
        // The trigger text follows another "//", so it stays separate from the table statements.
        sb.append("//");
        sb.append(getCreateTriggerSql());

        return sb.toString();
    }

    /**
     * Builds the statements for an AFTER DELETE trigger named
     * content_bundle_package_delete_search.
     */
    private static String getCreateTriggerSql() {
        StringBuilder sb = new StringBuilder();

        sb.append("//");
        // Dropping the trigger first lets this run again without failing on an existing trigger of
        // the same name.
        sb.append("DROP TRIGGER IF EXISTS ").append(TABLE_NAME).append("_delete_").append("search").append("//");
        sb.append("CREATE TRIGGER ").append(TABLE_NAME).append("_delete_").append("search").append(" AFTER DELETE ");
        sb.append(" ON ").append(TABLE_NAME).append(" FOR EACH ROW").append(" BEGIN");
        // For each deleted season row, removes every row in the search table whose movie_id equals
        // the deleted row's _id, read through OLD.
        sb.append(" DELETE FROM ").append("search").append(" WHERE ").append("movie_id").append(" = OLD.").append("_id").append(";");
        sb.append(" END");

        return sb.toString();
    }

    /**
     * Build an URI for the row with the given id.
     *
     * @param id of the row
     * @return uri of the row
     */
    public static Uri buildUri(final long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        // Returns a new Uri equal to CONTENT_URI.
        return CONTENT_URI.buildUpon().build();
    }

    public static Uri buildLimitUri(final int offset, final int limit) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(offset));
        builder.append(",");
        builder.append(String.valueOf(limit));
        // E.g. offset 40 and limit 20 become ?limit=40,20, with the offset first and the two
        // joined by a comma.
        return CONTENT_URI.buildUpon().appendQueryParameter("limit", builder.toString()).build();
    }
}
