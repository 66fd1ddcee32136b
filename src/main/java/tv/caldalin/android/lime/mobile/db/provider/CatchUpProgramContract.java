/*
 * Defines the SQLite table of catch-up programs, along with the names, projection, URIs and MIME
 * types that a content provider and its callers share to reach it. Each column has three
 * spellings: the bare name used in CREATE TABLE, a table-qualified name for joins and sorting, and
 * a table-prefixed alias under which the column comes back in a cursor. PROJECTION lists the
 * aliases a caller asks for, and PROJECTION_MAP turns each one into the qualified expression that
 * produces it; every PROJECTION entry has a matching map key, so a column added to one belongs in
 * the other too. getCreateSql returns the drop and create statements, and the build methods derive
 * request URIs from CONTENT_URI.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public class CatchUpProgramContract
{
	/**
	 * Bare column names as written in the CREATE TABLE statement; _ID comes from BaseColumns and
	 * is "_id".
	 */
	public interface Columns extends BaseColumns
	{
		String SCHEDULE_ID = "schedule_id";

		String NAME = "name";

		String ORIGINAL_NAME = "original_name";

		String DESCRIPTION = "description";

		String LOGO = "logo";

		String CHANNEL_LOGO = "channel_logo";

		String START_DATE = "start_date";

		String END_DATE = "end_date";

		String ACCESS_LEVEL_ID = "access_level";

		String RECOMMENDED = "recommended";

		String RECORDABLE = "recordable";

		/**
		 * The column that BUNDLE names is stored as "season", which differs from the constant's
		 * own name; SEASON_NUMBER and SEASON_SERIES_NUMBER are separate columns.
		 */
		String BUNDLE = "season";

		String GENRE_ID = "genre_id";

		String CHANNEL_ID = "channel_id";

		String COUNTRY = "country";

		String TSTV_ALLOWED = "tstv_allowed";

        String ACTORS = "actors";

        String DIRECTOR = "director";

        String PRODUCER = "producer";

        String SCREEN_WRITER = "screen_writer";

        String ANCHOR_PERSON = "anchor_person";

        String REC_SERIES = "rec_series";

        String SERIES_NUMBER = "series_number";

        String SEASON_NUMBER = "season_number";

        String SEASON_SERIES_NUMBER = "season_series_number";

        /**
         * Has no counterpart in Qualified, so PROJECTION_MAP writes out its qualified form itself.
         */
        String PL_ALLOWED = "pl_allowed";

        String BLACKOUT_ENABLED = "blackout_enabled";

        String BLACKOUT_IMAGE = "blackout_image";
        
        String CATCHUP_DURATION = "catchup_duration";
	}

	/**
	 * Columns prefixed with the table name and a dot, e.g. "catch_up_programs.start_date", so they
	 * stay unambiguous when this table is joined with others; used in the sort orders and on the
	 * left side of each projection alias.
	 */
	public interface Qualified
	{
		String _ID                 = TABLE_NAME + "." + Columns._ID;
		String SCHEDULE_ID         = TABLE_NAME + "." + Columns.SCHEDULE_ID;
		String NAME                = TABLE_NAME + "." + Columns.NAME;
		String ORIGINAL_NAME       = TABLE_NAME + "." + Columns.ORIGINAL_NAME;
		String DESCRIPTION         = TABLE_NAME + "." + Columns.DESCRIPTION;
		String LOGO                = TABLE_NAME + "." + Columns.LOGO;
		String CHANNEL_LOGO        = TABLE_NAME + "." + Columns.CHANNEL_LOGO;
		String START_DATE          = TABLE_NAME + "." + Columns.START_DATE;
		String END_DATE            = TABLE_NAME + "." + Columns.END_DATE;
		/**
		 * Named ACCESS_LEVEL here but ACCESS_LEVEL_ID in Columns and Names; all three point at the
		 * SQL column "access_level".
		 */
		String ACCESS_LEVEL        = TABLE_NAME + "." + Columns.ACCESS_LEVEL_ID;
		String RECOMMENDED         = TABLE_NAME + "." + Columns.RECOMMENDED;
		String RECORDABLE          = TABLE_NAME + "." + Columns.RECORDABLE;
		String BUNDLE              = TABLE_NAME + "." + Columns.BUNDLE;
		String GENRE_ID            = TABLE_NAME + "." + Columns.GENRE_ID;
		String CHANNEL_ID          = TABLE_NAME + "." + Columns.CHANNEL_ID;
		String COUNTRY             = TABLE_NAME + "." + Columns.COUNTRY;
		String TSTV_ALLOWED        = TABLE_NAME + "." + Columns.TSTV_ALLOWED;
        String ACTORS              = TABLE_NAME + "." + Columns.ACTORS;
        String DIRECTOR            = TABLE_NAME + "." + Columns.DIRECTOR;
        String PRODUCER            = TABLE_NAME + "." + Columns.PRODUCER;
        String SCREEN_WRITER       = TABLE_NAME + "." + Columns.SCREEN_WRITER;
        String ANCHOR_PERSON       = TABLE_NAME + "." + Columns.ANCHOR_PERSON;
        String REC_SERIES          = TABLE_NAME + "." + Columns.REC_SERIES;
        String SERIES_NUMBER       = TABLE_NAME + "." + Columns.SERIES_NUMBER;
        String SEASON_NUMBER       = TABLE_NAME + "." + Columns.SEASON_NUMBER;
        String SEASON_SERIES_NUMBER= TABLE_NAME + "." + Columns.SEASON_SERIES_NUMBER;
        String BLACKOUT_ENABLED    = TABLE_NAME + "." + Columns.BLACKOUT_ENABLED;
        String BLACKOUT_IMAGE      = TABLE_NAME + "." + Columns.BLACKOUT_IMAGE;
        String CATCHUP_DURATION    = TABLE_NAME + "." + Columns.CATCHUP_DURATION;
	}

	/**
	 * Result-column aliases built from the table name, an underscore and the column, e.g.
	 * "catch_up_programs_channel_id", so a cursor over a join can hold this table's channel_id
	 * beside another table's without a clash.
	 */
	public interface Names
	{
		String _ID                 = TABLE_NAME + "_" + Columns._ID;
		String SCHEDULE_ID         = TABLE_NAME + "_" + Columns.SCHEDULE_ID;
		String NAME                = TABLE_NAME + "_" + Columns.NAME;
		String ORIGINAL_NAME       = TABLE_NAME + "_" + Columns.ORIGINAL_NAME;
		String DESCRIPTION         = TABLE_NAME + "_" + Columns.DESCRIPTION;
		String LOGO                = TABLE_NAME + "_" + Columns.LOGO;
		String CHANNEL_LOGO        = TABLE_NAME + "_" + Columns.CHANNEL_LOGO;
		String START_DATE          = TABLE_NAME + "_" + Columns.START_DATE;
		String END_DATE            = TABLE_NAME + "_" + Columns.END_DATE;
		String ACCESS_LEVEL_ID     = TABLE_NAME + "_" + Columns.ACCESS_LEVEL_ID;
		String RECOMMENDED         = TABLE_NAME + "_" + Columns.RECOMMENDED;
		String RECORDABLE          = TABLE_NAME + "_" + Columns.RECORDABLE;
		String BUNDLE              = TABLE_NAME + "_" + Columns.BUNDLE;
		String GENRE_ID            = TABLE_NAME + "_" + Columns.GENRE_ID;
		String CHANNEL_ID          = TABLE_NAME + "_" + Columns.CHANNEL_ID;
		String COUNTRY             = TABLE_NAME + "_" + Columns.COUNTRY;
		String TSTV_ALLOWED        = TABLE_NAME + "_" + Columns.TSTV_ALLOWED;
        String ACTORS              = TABLE_NAME + "_" + Columns.ACTORS;
        String DIRECTOR            = TABLE_NAME + "_" + Columns.DIRECTOR;
        String PRODUCER            = TABLE_NAME + "_" + Columns.PRODUCER;
        String SCREEN_WRITER       = TABLE_NAME + "_" + Columns.SCREEN_WRITER;
        String ANCHOR_PERSON       = TABLE_NAME + "_" + Columns.ANCHOR_PERSON;
        String REC_SERIES          = TABLE_NAME + "_" + Columns.REC_SERIES;
        String SERIES_NUMBER       = TABLE_NAME + "_" + Columns.SERIES_NUMBER;
        String SEASON_NUMBER       = TABLE_NAME + "_" + Columns.SEASON_NUMBER;
        String SEASON_SERIES_NUMBER= TABLE_NAME + "_" + Columns.SEASON_SERIES_NUMBER;
        String PL_ALLOWED          = TABLE_NAME + "_" + Columns.PL_ALLOWED;
        String BLACKOUT_ENABLED    = TABLE_NAME + "_" + Columns.BLACKOUT_ENABLED;
        String BLACKOUT_IMAGE      = TABLE_NAME + "_" + Columns.BLACKOUT_IMAGE;
        String CATCHUP_DURATION    = TABLE_NAME + "_" + Columns.CATCHUP_DURATION;
	}

	/**
	 * A compile-time constant, so the nested interfaces can use it even though it is declared
	 * after them.
	 */
	public static final String TABLE_NAME             = "catch_up_programs";

	public static final String URI_PATH               = TABLE_NAME;

	/**
	 * Ascending by schedule id, qualified so that the ORDER BY still resolves when the query joins
	 * another table with a column of the same name.
	 */
	public static final String SORT_ORDER             = Qualified.SCHEDULE_ID   + " ASC";

    /**
     * Newest first: larger start_date values sort before smaller ones.
     */
    public static final String SORT_START_DATE        = Qualified.START_DATE   + " DESC";

	/**
	 * Default column list for queries; it asks for _id twice, once bare and once as
	 * catch_up_programs__id (the alias has a double underscore), and both are drawn from the same
	 * column through PROJECTION_MAP.
	 */
	public static final String[] PROJECTION = new String[]
	{
		Columns._ID,
		Names._ID,
		Names.SCHEDULE_ID,
		Names.NAME,
		Names.ORIGINAL_NAME,
		Names.DESCRIPTION,
		Names.LOGO,
		Names.CHANNEL_LOGO,
		Names.START_DATE,
		Names.END_DATE,
		Names.ACCESS_LEVEL_ID,
		Names.RECOMMENDED,
		Names.RECORDABLE,
		Names.BUNDLE,
		Names.GENRE_ID,
		Names.COUNTRY,
		Names.TSTV_ALLOWED,
		Names.PL_ALLOWED,
		Names.CHANNEL_ID,
        Names.ACTORS,
        Names.DIRECTOR,
        Names.PRODUCER,
        Names.SCREEN_WRITER,
        Names.ANCHOR_PERSON,
        Names.REC_SERIES,
        Names.SERIES_NUMBER,
        Names.SEASON_NUMBER,
        Names.SEASON_SERIES_NUMBER,
        Names.BLACKOUT_ENABLED,
        Names.BLACKOUT_IMAGE,
        Names.CATCHUP_DURATION
	};

	/**
	 * Maps each requestable result name to the SQL expression that produces it; it is filled in
	 * the static block below, which runs after this initializer because static initializers run in
	 * textual order.
	 */
	public static final Map<String,String> PROJECTION_MAP = new HashMap<>();

	static
	{
		// Bare _id maps to the qualified column with no alias, so the result column stays named
		// _id, as Android cursor adapters expect.
		PROJECTION_MAP.put(Columns._ID,               Qualified._ID);
		// Example: a request for catch_up_programs__id becomes catch_up_programs._id AS
		// catch_up_programs__id.
		PROJECTION_MAP.put(Names._ID,                 Qualified._ID + " AS " + Names._ID);
		PROJECTION_MAP.put(Names.SCHEDULE_ID,         Qualified.SCHEDULE_ID + " AS " + Names.SCHEDULE_ID);
		PROJECTION_MAP.put(Names.NAME,                Qualified.NAME + " AS " + Names.NAME);
		PROJECTION_MAP.put(Names.ORIGINAL_NAME,       Qualified.ORIGINAL_NAME + " AS " + Names.ORIGINAL_NAME);
		PROJECTION_MAP.put(Names.DESCRIPTION,         Qualified.DESCRIPTION + " AS " + Names.DESCRIPTION);
		PROJECTION_MAP.put(Names.LOGO,                Qualified.LOGO + " AS " + Names.LOGO);
		PROJECTION_MAP.put(Names.CHANNEL_LOGO,        Qualified.CHANNEL_LOGO + " AS " + Names.CHANNEL_LOGO);
		PROJECTION_MAP.put(Names.START_DATE,          Qualified.START_DATE + " AS " + Names.START_DATE);
		PROJECTION_MAP.put(Names.END_DATE,            Qualified.END_DATE + " AS " + Names.END_DATE);
		PROJECTION_MAP.put(Names.ACCESS_LEVEL_ID,     Qualified.ACCESS_LEVEL + " AS " + Names.ACCESS_LEVEL_ID);
		PROJECTION_MAP.put(Names.RECOMMENDED,         Qualified.RECOMMENDED + " AS " + Names.RECOMMENDED);
		PROJECTION_MAP.put(Names.RECORDABLE,          Qualified.RECORDABLE + " AS " + Names.RECORDABLE);
		PROJECTION_MAP.put(Names.BUNDLE,              Qualified.BUNDLE + " AS " + Names.BUNDLE);
		PROJECTION_MAP.put(Names.GENRE_ID,            Qualified.GENRE_ID + " AS " + Names.GENRE_ID);
		PROJECTION_MAP.put(Names.COUNTRY,             Qualified.COUNTRY + " AS " + Names.COUNTRY);
		PROJECTION_MAP.put(Names.TSTV_ALLOWED,        Qualified.TSTV_ALLOWED + " AS " + Names.TSTV_ALLOWED);
		// Built inline from TABLE_NAME and Columns.PL_ALLOWED because Qualified has no PL_ALLOWED;
		// the result, catch_up_programs.pl_allowed AS catch_up_programs_pl_allowed, has the same
		// shape as the other entries.
		PROJECTION_MAP.put(Names.PL_ALLOWED,          TABLE_NAME + "." + Columns.PL_ALLOWED + " AS " + Names.PL_ALLOWED);
		PROJECTION_MAP.put(Names.CHANNEL_ID,          Qualified.CHANNEL_ID + " AS " + Names.CHANNEL_ID);
        PROJECTION_MAP.put(Names.ACTORS,              Qualified.ACTORS + " AS " + Names.ACTORS);
        PROJECTION_MAP.put(Names.DIRECTOR,            Qualified.DIRECTOR + " AS " + Names.DIRECTOR);
        PROJECTION_MAP.put(Names.PRODUCER,            Qualified.PRODUCER + " AS " + Names.PRODUCER);
        PROJECTION_MAP.put(Names.SCREEN_WRITER,       Qualified.SCREEN_WRITER + " AS " + Names.SCREEN_WRITER);
        PROJECTION_MAP.put(Names.ANCHOR_PERSON,       Qualified.ANCHOR_PERSON + " AS " + Names.ANCHOR_PERSON);
        PROJECTION_MAP.put(Names.REC_SERIES,          Qualified.REC_SERIES + " AS " + Names.REC_SERIES);
        PROJECTION_MAP.put(Names.SERIES_NUMBER,       Qualified.SERIES_NUMBER + " AS " + Names.SERIES_NUMBER);
        PROJECTION_MAP.put(Names.SEASON_NUMBER,       Qualified.SEASON_NUMBER + " AS " + Names.SEASON_NUMBER);
        PROJECTION_MAP.put(Names.SEASON_SERIES_NUMBER,Qualified.SEASON_SERIES_NUMBER + " AS " + Names.SEASON_SERIES_NUMBER);
        PROJECTION_MAP.put(Names.BLACKOUT_ENABLED,    Qualified.BLACKOUT_ENABLED + " AS " + Names.BLACKOUT_ENABLED);
        PROJECTION_MAP.put(Names.BLACKOUT_IMAGE,      Qualified.BLACKOUT_IMAGE + " AS " + Names.BLACKOUT_IMAGE);
        PROJECTION_MAP.put(Names.CATCHUP_DURATION,    Qualified.CATCHUP_DURATION + " AS " + Names.CATCHUP_DURATION);
	}

	public static final Uri CONTENT_URI               = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + TABLE_NAME);

	/**
	 * Vendor subtype shared by both content types below; only the dir or item prefix tells a list
	 * result from a single row.
	 */
	private static final String MIME_TYPE                    = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;

	/**
	 * Type for a URI that returns many rows: vnd.android.cursor.dir/ followed by the subtype.
	 */
	public static final String CONTENT_TYPE_LIST      = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;

	/**
	 * Type for a URI that returns one row: vnd.android.cursor.item/ followed by the subtype.
	 */
	public static final String CONTENT_TYPE_ITEM      = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

	/**
	 * Returns a DROP TABLE IF EXISTS followed by the CREATE TABLE, each ended by "//", so running
	 * it wipes any existing rows. The "//" separators are not SQL, so the string has to be split
	 * on them before each statement can run. With ON CONFLICT IGNORE, inserting a row whose _id
	 * already exists keeps the old row and silently drops the new one. Because the type name is
	 * LONG rather than INTEGER, SQLite gives these columns numeric affinity, and _id is a separate
	 * unique key, not an alias of the rowid.
	 */
	public static String getCreateSql()
	{
		return new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME)
			.append("//")
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,")
			.append(Columns.SCHEDULE_ID).append(" LONG,")
			.append(Columns.NAME).append(" TEXT,")
			.append(Columns.ORIGINAL_NAME).append(" TEXT,")
			.append(Columns.DESCRIPTION).append(" TEXT,")
			.append(Columns.LOGO).append(" TEXT,")
			.append(Columns.CHANNEL_LOGO).append(" TEXT,")
			.append(Columns.START_DATE).append(" LONG,")
			.append(Columns.END_DATE).append(" LONG,")
			.append(Columns.ACCESS_LEVEL_ID).append(" LONG,")
			.append(Columns.RECOMMENDED).append(" INTEGER,")
			.append(Columns.RECORDABLE).append(" INTEGER,")
			.append(Columns.BUNDLE).append(" TEXT,")
			.append(Columns.GENRE_ID).append(" LONG,")
			.append(Columns.CHANNEL_ID ).append(" LONG,")
			.append(Columns.COUNTRY).append(" INTEGER,")
			.append(Columns.TSTV_ALLOWED).append(" INTEGER,")
            .append(Columns.ACTORS).append(" TEXT,")
            .append(Columns.DIRECTOR).append(" TEXT,")
            .append(Columns.PRODUCER).append(" TEXT,")
            .append(Columns.SCREEN_WRITER).append(" TEXT,")
            .append(Columns.ANCHOR_PERSON).append(" TEXT,")
            .append(Columns.REC_SERIES).append(" INTEGER,")
            .append(Columns.SERIES_NUMBER).append(" TEXT,")
            .append(Columns.SEASON_NUMBER).append(" TEXT,")
            .append(Columns.SEASON_SERIES_NUMBER).append(" TEXT,")
            .append(Columns.PL_ALLOWED).append(" INTEGER,")
            .append(Columns.BLACKOUT_ENABLED).append(" INTEGER,")
            .append(Columns.BLACKOUT_IMAGE).append(" TEXT,")
            .append(Columns.CATCHUP_DURATION).append(" LONG")
			.append(")")
			.append("//")
			.toString();
	}

	public static Uri buildUri(long id)
	{
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	/**
	 * Rebuilds CONTENT_URI with nothing added, returning a URI equal to it.
	 */
	public static Uri buildByUri()
	{
		return CONTENT_URI.buildUpon().build();
	}

	/**
	 * Adds a limit query parameter holding the offset and the count joined by a comma. For
	 * example, offset 20 and limit 10 give 20,10, which SQLite's LIMIT clause reads as "skip 20
	 * rows, return up to 10". The comma is percent-encoded in the URI string and decoded again
	 * when the parameter is read.
	 */
	public static Uri buildLimitUri(int offset, int limit)
	{
		return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(offset + "," + limit)).build();
	}

}
