/*
 * Describes the epg table for the content provider: its column names in three forms, its content
 * URI and MIME types, and the SQL that builds it. Columns holds the bare names as stored. Names
 * prefixes each with "epg_" to give a unique result-column alias, and Qualified prefixes "epg." so
 * a column stays unambiguous once the table is joined. PROJECTION lists the aliases a caller can
 * request, and PROJECTION_MAP turns each one into "epg.x AS epg_x". getCreateSql returns several
 * statements joined by "//", ending with a trigger that removes matching search rows whenever a
 * programme row is deleted.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class EPGContract {
	/**
	 * Holds the same text as TABLE_NAME but is a separate constant, so changing one does not
	 * change the other; it is used in CONTENT_URI and in the MIME type.
	 */
	public static final String URI_PATH = "epg";
	public static final String TABLE_NAME = "epg";

	/**
	 * Request columns for a full programme row. The first entry is the bare _id, kept without an
	 * alias so the cursor still has a column named _id, which Android cursor adapters require;
	 * every other entry is an epg_-prefixed alias. Each entry must also be a key in
	 * PROJECTION_MAP.
	 */
	public static final String[] PROJECTION = new String[] {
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
	 * Keys are the names a caller requests, and values are the SQL expressions that produce them,
	 * in the shape SQLiteQueryBuilder.setProjectionMap takes. Once a map is set, the builder
	 * rejects a requested column that has no key here, so a column added to PROJECTION needs a
	 * matching put below.
	 */
	public static final Map<String, String> PROJECTION_MAP = new HashMap<>();
	static {
		// Bare _id maps to epg._id with no alias, so the result column keeps the name _id; the
		// next entry exposes the same value a second time as epg__id.
		PROJECTION_MAP.put(Columns._ID, Qualified._ID);
		PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
		PROJECTION_MAP.put(Names.SCHEDULE_ID, Qualified.SCHEDULE_ID + " AS " + Names.SCHEDULE_ID);
		PROJECTION_MAP.put(Names.NAME, Qualified.NAME + " AS " + Names.NAME);
		PROJECTION_MAP.put(Names.ORIGINAL_NAME, Qualified.ORIGINAL_NAME + " AS " + Names.ORIGINAL_NAME);
		PROJECTION_MAP.put(Names.DESCRIPTION, Qualified.DESCRIPTION + " AS " + Names.DESCRIPTION);
		PROJECTION_MAP.put(Names.LOGO, Qualified.LOGO + " AS " + Names.LOGO);
		PROJECTION_MAP.put(Names.CHANNEL_LOGO, Qualified.CHANNEL_LOGO + " AS " + Names.CHANNEL_LOGO);
		PROJECTION_MAP.put(Names.START_DATE, Qualified.START_DATE + " AS " + Names.START_DATE);
		PROJECTION_MAP.put(Names.END_DATE, Qualified.END_DATE + " AS " + Names.END_DATE);
		// The alias is epg_access_level and the source column is access_level, even though the
		// constants are named ACCESS_LEVEL_ID on one side and ACCESS_LEVEL on the other.
		PROJECTION_MAP.put(Names.ACCESS_LEVEL_ID, Qualified.ACCESS_LEVEL + " AS " + Names.ACCESS_LEVEL_ID);
		PROJECTION_MAP.put(Names.RECOMMENDED, Qualified.RECOMMENDED + " AS " + Names.RECOMMENDED);
		PROJECTION_MAP.put(Names.RECORDABLE, Qualified.RECORDABLE + " AS " + Names.RECORDABLE);
		// BUNDLE reads the stored column named season and exposes it as epg_season.
		PROJECTION_MAP.put(Names.BUNDLE, Qualified.BUNDLE + " AS " + Names.BUNDLE);
		PROJECTION_MAP.put(Names.GENRE_ID, Qualified.GENRE_ID + " AS " + Names.GENRE_ID);
		PROJECTION_MAP.put(Names.COUNTRY, Qualified.COUNTRY + " AS " + Names.COUNTRY);
		PROJECTION_MAP.put(Names.TSTV_ALLOWED, Qualified.TSTV_ALLOWED + " AS " + Names.TSTV_ALLOWED);
		PROJECTION_MAP.put(Names.PL_ALLOWED, Qualified.PL_ALLOWED + " AS " + Names.PL_ALLOWED);
		PROJECTION_MAP.put(Names.CHANNEL_ID, Qualified.CHANNEL_ID + " AS " + Names.CHANNEL_ID);
		PROJECTION_MAP.put(Names.ACTORS, Qualified.ACTORS + " AS " + Names.ACTORS);
		PROJECTION_MAP.put(Names.DIRECTOR, Qualified.DIRECTOR + " AS " + Names.DIRECTOR);
		PROJECTION_MAP.put(Names.PRODUCER, Qualified.PRODUCER + " AS " + Names.PRODUCER);
		PROJECTION_MAP.put(Names.SCREEN_WRITER, Qualified.SCREEN_WRITER + " AS " + Names.SCREEN_WRITER);
		PROJECTION_MAP.put(Names.ANCHOR_PERSON, Qualified.ANCHOR_PERSON + " AS " + Names.ANCHOR_PERSON);
		PROJECTION_MAP.put(Names.REC_SERIES, Qualified.REC_SERIES + " AS " + Names.REC_SERIES);
		PROJECTION_MAP.put(Names.SERIES_NUMBER, Qualified.SERIES_NUMBER + " AS " + Names.SERIES_NUMBER);
		PROJECTION_MAP.put(Names.SEASON_NUMBER, Qualified.SEASON_NUMBER + " AS " + Names.SEASON_NUMBER);
		PROJECTION_MAP.put(Names.SEASON_SERIES_NUMBER, Qualified.SEASON_SERIES_NUMBER + " AS " + Names.SEASON_SERIES_NUMBER);

		PROJECTION_MAP.put(Names.BLACKOUT_ENABLED, Qualified.BLACKOUT_ENABLED + " AS " + Names.BLACKOUT_ENABLED);
		PROJECTION_MAP.put(Names.BLACKOUT_IMAGE, Qualified.BLACKOUT_IMAGE + " AS " + Names.BLACKOUT_IMAGE);
		PROJECTION_MAP.put(Names.CATCHUP_DURATION, Qualified.CATCHUP_DURATION + " AS " + Names.CATCHUP_DURATION);
	}

	// This class cannot be instantiated
	private EPGContract() {
	}

	public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

	/**
	 * Vendor MIME subtype "vnd.<authority>.epg"; the dir prefix below marks a cursor of many rows,
	 * and the item prefix marks a single row.
	 */
	private static final String MIME_TYPE = "vnd" + "." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
	public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

	/**
	 * Qualified with the table name so the ORDER BY stays valid when epg is joined with a table
	 * that has a column of the same name.
	 */
	public static final String SORT_ORDER = Qualified.SCHEDULE_ID + " ASC";
	/**
	 * Sorts by programme start time, ascending, and is qualified in the same way as SORT_ORDER.
	 */
	public static final String SORT_START_DATE = Qualified.START_DATE + " ASC";

	/**
	 * Bare column names as stored in the epg table and as used by getCreateSql; BaseColumns
	 * supplies _ID as "_id".
	 */
	public interface Columns extends BaseColumns {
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
		String BUNDLE = "season";
		String GENRE_ID = "genre_id";
		String COUNTRY = "country";
		String TSTV_ALLOWED = "tstv_allowed";
		String PL_ALLOWED = "pl_allowed";
		String CHANNEL_ID = "channel_id";
		String ACTORS = "actors";
		String DIRECTOR = "director";
		String PRODUCER = "producer";
		String SCREEN_WRITER = "screen_writer";
		String ANCHOR_PERSON = "anchor_person";
		String REC_SERIES = "rec_series";
		String SERIES_NUMBER = "series_number";
		String SEASON_NUMBER = "season_number";
		String SEASON_SERIES_NUMBER = "season_series_number";
		String BLACKOUT_ENABLED = "blackout_enabled";
		String BLACKOUT_IMAGE = "blackout_image";
		String CATCHUP_DURATION = "catchup_duration";
	}

	/**
	 * Result-column aliases formed as "epg_" plus the bare name, e.g. epg_start_date, so columns
	 * from several tables can share one cursor without clashing.
	 */
	public interface Names {
		/**
		 * Written as a literal rather than built from Columns._ID, yet it yields the same epg__id
		 * that the TABLE_NAME + "_" + column pattern would give.
		 */
		String _ID = TABLE_NAME + "__id"; // epg._id AS epg__id
		String SCHEDULE_ID = TABLE_NAME + "_" + Columns.SCHEDULE_ID;
		String NAME = TABLE_NAME + "_" + Columns.NAME;
		String ORIGINAL_NAME = TABLE_NAME + "_" + Columns.ORIGINAL_NAME;
		String DESCRIPTION = TABLE_NAME + "_" + Columns.DESCRIPTION;
		String LOGO = TABLE_NAME + "_" + Columns.LOGO;
		String CHANNEL_LOGO = TABLE_NAME + "_" + Columns.CHANNEL_LOGO;
		String START_DATE = TABLE_NAME + "_" + Columns.START_DATE;
		String END_DATE = TABLE_NAME + "_" + Columns.END_DATE;
		String ACCESS_LEVEL_ID = TABLE_NAME + "_" + Columns.ACCESS_LEVEL_ID;
		String RECOMMENDED = TABLE_NAME + "_" + Columns.RECOMMENDED;
		String RECORDABLE = TABLE_NAME + "_" + Columns.RECORDABLE;
		String BUNDLE = TABLE_NAME + "_" + Columns.BUNDLE;
		String GENRE_ID = TABLE_NAME + "_" + Columns.GENRE_ID;
		String COUNTRY = TABLE_NAME + "_" + Columns.COUNTRY;
		String TSTV_ALLOWED = TABLE_NAME + "_" + Columns.TSTV_ALLOWED;
		String PL_ALLOWED = TABLE_NAME + "_" + Columns.PL_ALLOWED;
		String CHANNEL_ID = TABLE_NAME + "_" + Columns.CHANNEL_ID;
		String ACTORS = TABLE_NAME + "_" + Columns.ACTORS;
		String DIRECTOR = TABLE_NAME + "_" + Columns.DIRECTOR;
		String PRODUCER = TABLE_NAME + "_" + Columns.PRODUCER;
		String SCREEN_WRITER = TABLE_NAME + "_" + Columns.SCREEN_WRITER;
		String ANCHOR_PERSON = TABLE_NAME + "_" + Columns.ANCHOR_PERSON;
		String REC_SERIES = TABLE_NAME + "_" + Columns.REC_SERIES;
		String SERIES_NUMBER = TABLE_NAME + "_" + Columns.SERIES_NUMBER;
		String SEASON_NUMBER = TABLE_NAME + "_" + Columns.SEASON_NUMBER;
		String SEASON_SERIES_NUMBER = TABLE_NAME + "_" + Columns.SEASON_SERIES_NUMBER;

		String BLACKOUT_ENABLED = TABLE_NAME + "_" + Columns.BLACKOUT_ENABLED;
		String BLACKOUT_IMAGE = TABLE_NAME + "_" + Columns.BLACKOUT_IMAGE;
		String CATCHUP_DURATION = TABLE_NAME + "_" + Columns.CATCHUP_DURATION;
	}

	/**
	 * Hand-written "epg.column" strings rather than strings built from Columns, so renaming a
	 * column means changing Columns, Qualified and getCreateSql together.
	 */
	public interface Qualified {
		String _ID = TABLE_NAME + "._id";
		String SCHEDULE_ID = TABLE_NAME + ".schedule_id";
		String NAME = TABLE_NAME + ".name";
		String ORIGINAL_NAME = TABLE_NAME + ".original_name";
		String DESCRIPTION = TABLE_NAME + ".description";
		String LOGO = TABLE_NAME + ".logo";
		String CHANNEL_LOGO = TABLE_NAME + ".channel_logo";
		String START_DATE = TABLE_NAME + ".start_date";
		String END_DATE = TABLE_NAME + ".end_date";
		String ACCESS_LEVEL = TABLE_NAME + ".access_level";
		String RECOMMENDED = TABLE_NAME + ".recommended";
		String RECORDABLE = TABLE_NAME + ".recordable";
		String BUNDLE = TABLE_NAME + ".season";
		String GENRE_ID = TABLE_NAME + ".genre_id";
		String COUNTRY = TABLE_NAME + ".country";
		String TSTV_ALLOWED = TABLE_NAME + ".tstv_allowed";
		String PL_ALLOWED = TABLE_NAME + ".pl_allowed";
		String CHANNEL_ID = TABLE_NAME + ".channel_id";
		String ACTORS = TABLE_NAME + ".actors";
		String DIRECTOR = TABLE_NAME + ".director";
		String PRODUCER = TABLE_NAME + ".producer";
		String SCREEN_WRITER = TABLE_NAME + ".screen_writer";
		String ANCHOR_PERSON = TABLE_NAME + ".anchor_person";
		String REC_SERIES = TABLE_NAME + ".rec_series";
		String SERIES_NUMBER = TABLE_NAME + ".series_number";
		String SEASON_NUMBER = TABLE_NAME + ".season_number";
		String SEASON_SERIES_NUMBER = TABLE_NAME + ".season_series_number";

		String BLACKOUT_ENABLED = TABLE_NAME + ".blackout_enabled";
		String BLACKOUT_IMAGE = TABLE_NAME + ".blackout_image";
		String CATCHUP_DURATION = TABLE_NAME + ".catchup_duration";
	}

	public static Uri buildUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	/**
	 * Rebuilds CONTENT_URI through its builder with nothing added, so the result equals
	 * CONTENT_URI.
	 */
	public static Uri buildByUri() {
		return CONTENT_URI.buildUpon().build();
	}

	/**
	 * Emits, in order, DROP TABLE IF EXISTS epg, CREATE TABLE epg (...), and then the trigger
	 * statements, with "//" between them. The result is not valid as one SQL statement; the pieces
	 * between separators are the statements. Because the table is dropped first, running this
	 * discards every stored programme.
	 */
	public static String getCreateSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("DROP TABLE IF EXISTS ");
		builder.append(EPGContract.TABLE_NAME);
		builder.append("//");
		builder.append("CREATE TABLE ");
		builder.append(EPGContract.TABLE_NAME);
		builder.append(" (");
		// The key is declared LONG, not INTEGER, so under SQLite's type-affinity rules it gets
		// NUMERIC affinity and is an ordinary primary key rather than an alias of the rowid.
		builder.append(Columns._ID);
		// With ON CONFLICT IGNORE, inserting an existing _id is skipped silently; the provider's
		// bulk insert then updates the stored row with the new values.
		builder.append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
		builder.append(Columns.SCHEDULE_ID);
		builder.append(" LONG,");
		builder.append(Columns.NAME);
		builder.append(" TEXT,");
		builder.append(Columns.ORIGINAL_NAME);
		builder.append(" TEXT,");
		builder.append(Columns.DESCRIPTION);
		builder.append(" TEXT,");
		builder.append(Columns.LOGO);
		builder.append(" TEXT,");
		builder.append(Columns.CHANNEL_LOGO);
		builder.append(" TEXT,");
		builder.append(Columns.START_DATE);
		builder.append(" LONG,");
		builder.append(Columns.END_DATE);
		builder.append(" LONG,");
		builder.append(Columns.ACCESS_LEVEL_ID);
		builder.append(" LONG,");
		builder.append(Columns.RECOMMENDED);
		builder.append(" INTEGER,");
		builder.append(Columns.RECORDABLE);
		builder.append(" INTEGER,");
		builder.append(Columns.BUNDLE);
		builder.append(" TEXT,");
		builder.append(Columns.GENRE_ID);
		builder.append(" LONG,");
		builder.append(Columns.CHANNEL_ID);
		builder.append(" LONG,");
		builder.append(Columns.COUNTRY);
		builder.append(" INTEGER,");
		builder.append(Columns.TSTV_ALLOWED);
		builder.append(" INTEGER,");
		builder.append(Columns.ACTORS);
		builder.append(" TEXT,");
		builder.append(Columns.DIRECTOR);
		builder.append(" TEXT,");
		builder.append(Columns.PRODUCER);
		builder.append(" TEXT,");
		builder.append(Columns.SCREEN_WRITER);
		builder.append(" TEXT,");
		builder.append(Columns.ANCHOR_PERSON);
		builder.append(" TEXT,");
		builder.append(Columns.REC_SERIES);
		builder.append(" INTEGER,");
		builder.append(Columns.SERIES_NUMBER);
		builder.append(" TEXT,");
		builder.append(Columns.SEASON_NUMBER);
		builder.append(" TEXT,");
		builder.append(Columns.SEASON_SERIES_NUMBER);
		builder.append(" TEXT,");
		builder.append(Columns.PL_ALLOWED);
		builder.append(" INTEGER,");
		builder.append(Columns.BLACKOUT_ENABLED);
		builder.append(" INTEGER,");
		builder.append(Columns.BLACKOUT_IMAGE);
		builder.append(" TEXT,");
		builder.append(Columns.CATCHUP_DURATION);
		builder.append(" LONG");
		builder.append(")");
		// Separator between the CREATE TABLE text and the appended trigger text.
		builder.append("/");
		builder.append("/");
		builder.append(getCreateTriggerSql());
		return builder.toString();
	}

	/**
	 * Returns DROP TRIGGER IF EXISTS epg_delete_search followed by a CREATE TRIGGER that, after
	 * each deleted epg row, deletes the rows of the search table whose epg_id equals the deleted
	 * row's _id. Deleting programme 42 therefore also removes search rows with epg_id 42. The
	 * search table and its epg_id column appear here only as literals.
	 */
	private static String getCreateTriggerSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("/");
		builder.append("/");
		builder.append("DROP TRIGGER IF EXISTS ");
		builder.append(EPGContract.TABLE_NAME);
		builder.append("_");
		builder.append("delete_");
		builder.append("search");
		builder.append("/");
		builder.append("/");
		builder.append("CREATE TRIGGER ");
		builder.append(EPGContract.TABLE_NAME);
		builder.append("_");
		builder.append("delete_");
		builder.append("search");
		// FOR EACH ROW makes the trigger fire once per removed row, so a delete of 100 programmes
		// runs the inner DELETE 100 times, each time with that row's OLD._id.
		builder.append(" AFTER DELETE ");
		builder.append(" ON ");
		builder.append(TABLE_NAME);
		builder.append(" FOR EACH ROW BEGIN");
		builder.append(" DELETE FROM ");
		builder.append("search");
		builder.append(" WHERE ");
		builder.append("epg_id");
		builder.append(" = OLD.");
		builder.append(Columns._ID);
		builder.append(";");
		builder.append(" END");
		return builder.toString();
	}

	public static Uri buildLimitUri(int offset, int length) {
		return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(offset + "," + length)).build();
	}
}
