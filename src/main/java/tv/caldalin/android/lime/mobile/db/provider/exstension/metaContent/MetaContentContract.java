/*
 * Describes the content table as constants and static helpers: its name, columns, URI shapes, MIME
 * types, sort orders and the SQL that drops and recreates it, with no state of its own. Each
 * column appears bare in Columns for the DDL, as a table-prefixed underscore alias in Names for
 * cursor results, and table-dotted in Qualified for joins. PROJECTION lists the names to request,
 * and PROJECTION_MAP maps each one to the qualified column selected under that alias. The URI
 * builders produce paths that fit BY_ID_URI_STRING and BY_TYPE_URI_STRING, or they add a limit
 * query parameter.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public final class MetaContentContract {
	public static final String		TABLE_NAME			= "Meta\u0421ontent";
    public static final String URI_PATH = "Meta\u0421ontent";
	private static final String SLASH = "/";
	private static final String HASH = "#";
	private static final String DOT = "*";

	/**
	 * UriMatcher-style suffixes after URI_PATH. Here # matches a numeric id, as buildUri appends,
	 * and * matches any one segment, as buildUriByType appends after "type".
	 */
	public static final String BY_ID_URI_STRING = SLASH+HASH;
	public static final String BY_TYPE_URI_STRING = SLASH+"type"+SLASH+DOT;



	/**
	 * Blocks instantiation, so the class carries static members only.
	 */
	private MetaContentContract() {
	}

	/**
	 * Inherits _ID ("_id") and _COUNT from BaseColumns. The Java constant names do not always
	 * equal the column text: SERVICES_IDS is the column "services", and KINOP_R is "kinop_r".
	 */
	public interface Columns extends BaseColumns {
        String TYPE = "type";
        String FILM_URL = "film_url";
        String PROVIDER_ID = "provider_id";
        String SEASON_ID = "seasonId";
        String SERIES_ID = "seriesId";
        String SEASON_NUMBER = "seasonNumber";
        String EPISODE_NUMBER = "episodeNumber";
        String EPISODE_NAME = "episodeName";
        String NAME = "name";
        String COUNTRY = "country";
        String DESCRIPTION = "description";
        String DRM_TYPE = "drm_type";
        String DVR_DRM_TYPE = "dvr_drm_type";
        String ORIGINAL_NAME = "originalName";
        String YEAR = "year";
        String SERIES_UNIQUE_ID = "seriesUniqueId";
        String ACCESS_LEVEL = "accessLevel";
        String ACCESS_LEVEL_SORT_ORDER = "accessLevelSortOrder";
        String RECOMMENDED = "recommended";
        String START_DATE = "startDate";
        String LOGO = "logo";
        String END_DATE = "endDate";
        String IMDB_R = "imdb_r";
        String KINOP_R = "kinop_r";
        String VERSION = "version";
        String PARENT = "parent";
        String DURATION = "duration";
        String GENRES_IDS = "genres_ids";
        String ACTORS = "actors";
        String DIRECTORS = "directors";
        String GENRES_NAMES = "genres_names";
        String PURCHASED = "purchased";
        String SERVICES_IDS ="services";
	}

	/**
	 * Aliases such as TABLE_NAME + "_name". The prefix keeps result columns distinct when a query
	 * joins other tables that use the same bare names.
	 */
	public interface Names {
        String TYPE = TABLE_NAME+ "_"+Columns.TYPE ;
        String FILM_URL = TABLE_NAME+ "_"+Columns.FILM_URL ;
        String PROVIDER_ID = TABLE_NAME+ "_"+Columns.PROVIDER_ID ;
        String SEASON_ID = TABLE_NAME+ "_"+Columns.SEASON_ID ;
        String SERIES_ID = TABLE_NAME+ "_"+Columns.SERIES_ID ;
        String SEASON_NUMBER = TABLE_NAME+ "_"+Columns.SEASON_NUMBER ;
        String EPISODE_NUMBER = TABLE_NAME+ "_"+Columns.EPISODE_NUMBER ;
        String EPISODE_NAME = TABLE_NAME+ "_"+Columns.EPISODE_NAME ;
        String NAME = TABLE_NAME+ "_"+Columns.NAME ;
        String COUNTRY = TABLE_NAME+ "_"+Columns.COUNTRY ;
        String DESCRIPTION = TABLE_NAME+ "_"+Columns.DESCRIPTION ;
        String DRM_TYPE = TABLE_NAME+ "_"+Columns.DRM_TYPE ;
        String DVR_DRM_TYPE = TABLE_NAME+ "_"+Columns.DVR_DRM_TYPE ;
        String ORIGINAL_NAME = TABLE_NAME+ "_"+Columns.ORIGINAL_NAME ;
        String YEAR = TABLE_NAME+ "_"+Columns.YEAR ;
        String SERIES_UNIQUE_ID = TABLE_NAME+ "_"+Columns.SERIES_UNIQUE_ID ;
        String ACCESS_LEVEL = TABLE_NAME+ "_"+Columns.ACCESS_LEVEL ;
        String ACCESS_LEVEL_SORT_ORDER = TABLE_NAME+ "_"+Columns.ACCESS_LEVEL_SORT_ORDER ;
        String RECOMMENDED = TABLE_NAME+ "_"+Columns.RECOMMENDED ;
        String START_DATE = TABLE_NAME+ "_"+Columns.START_DATE ;
        String LOGO = TABLE_NAME+ "_"+Columns.LOGO ;
        String END_DATE = TABLE_NAME+ "_"+Columns.END_DATE ;
        String IMDB_R = TABLE_NAME+ "_"+Columns.IMDB_R ;
        /**
         * The constant name differs from Columns.KINOP_R, but the alias text follows the column,
         * giving TABLE_NAME + "_kinop_r".
         */
        String KINOPOISK_R = TABLE_NAME+ "_"+Columns.KINOP_R ;
        String VERSION = TABLE_NAME+ "_"+Columns.VERSION ;
        String PARENT = TABLE_NAME+ "_"+Columns.PARENT ;
        String DURATION = TABLE_NAME+ "_"+Columns.DURATION ;
        String GENRES_IDS = TABLE_NAME+ "_"+Columns.GENRES_IDS ;
        String ACTORS = TABLE_NAME+ "_"+Columns.ACTORS ;
        String DIRECTORS = TABLE_NAME+ "_"+Columns.DIRECTORS ;
        String GENRES_NAMES = TABLE_NAME+ "_"+Columns.GENRES_NAMES ;
        String PURCHASED = TABLE_NAME+ "_"+Columns.PURCHASED ;
        String SERVICES_IDS = TABLE_NAME+ "_"+Columns.SERVICES_IDS ;
        String _ID = TABLE_NAME+ "_"+Columns._ID ;
	}

	/**
	 * Dotted forms used by PROJECTION_MAP and the sort orders, so references stay unambiguous in
	 * joined queries.
	 */
	public interface Qualified {
        String TYPE = TABLE_NAME+ "."+Columns.TYPE ;
        String FILM_URL = TABLE_NAME+ "."+Columns.FILM_URL ;
        String PROVIDER_ID = TABLE_NAME+ "."+Columns.PROVIDER_ID ;
        String SEASON_ID = TABLE_NAME+ "."+Columns.SEASON_ID ;
        String SERIES_ID = TABLE_NAME+ "."+Columns.SERIES_ID ;
        String SEASON_NUMBER = TABLE_NAME+ "."+Columns.SEASON_NUMBER ;
        String EPISODE_NUMBER = TABLE_NAME+ "."+Columns.EPISODE_NUMBER ;
        String EPISODE_NAME = TABLE_NAME+ "."+Columns.EPISODE_NAME ;
        String NAME = TABLE_NAME+ "."+Columns.NAME ;
        String COUNTRY = TABLE_NAME+ "."+Columns.COUNTRY ;
        String DESCRIPTION = TABLE_NAME+ "."+Columns.DESCRIPTION ;
        String DRM_TYPE = TABLE_NAME+ "."+Columns.DRM_TYPE ;
        String DVR_DRM_TYPE = TABLE_NAME+ "."+Columns.DVR_DRM_TYPE ;
        String ORIGINAL_NAME = TABLE_NAME+ "."+Columns.ORIGINAL_NAME ;
        String YEAR = TABLE_NAME+ "."+Columns.YEAR ;
        String SERIES_UNIQUE_ID = TABLE_NAME+ "."+Columns.SERIES_UNIQUE_ID ;
        String ACCESS_LEVEL = TABLE_NAME+ "."+Columns.ACCESS_LEVEL ;
        String ACCESS_LEVEL_SORT_ORDER = TABLE_NAME+ "."+Columns.ACCESS_LEVEL_SORT_ORDER ;
        String RECOMMENDED = TABLE_NAME+ "."+Columns.RECOMMENDED ;
        String START_DATE = TABLE_NAME+ "."+Columns.START_DATE ;
        String END_DATE = TABLE_NAME+ "."+Columns.END_DATE ;
        String IMDB_R = TABLE_NAME+ "."+Columns.IMDB_R ;
        String KINOP_R = TABLE_NAME+ "."+Columns.KINOP_R ;
        String VERSION = TABLE_NAME+ "."+Columns.VERSION ;
        String PARENT = TABLE_NAME+ "."+Columns.PARENT ;
        String DURATION = TABLE_NAME+ "."+Columns.DURATION ;
        String GENRES_IDS = TABLE_NAME+ "."+Columns.GENRES_IDS ;
        String ACTORS = TABLE_NAME+ "."+Columns.ACTORS ;
        String DIRECTORS = TABLE_NAME+ "."+Columns.DIRECTORS;
        String GENRES_NAMES = TABLE_NAME+ "."+Columns.GENRES_NAMES ;
        String PURCHASED = TABLE_NAME+ "."+Columns.PURCHASED ;
        String SERVICES_IDS = TABLE_NAME+ "."+Columns.SERVICES_IDS ;
        String _ID = TABLE_NAME+ "."+Columns._ID ;
        String LOGO = TABLE_NAME+ "."+Columns.LOGO ;
	}




	/**
	 * Columns._ID is requested bare, while every other entry uses a Names alias. Each entry here
	 * has a key in PROJECTION_MAP.
	 */
	public static final String[] PROJECTION = {
        Columns._ID,
        Names.TYPE,
        Names.FILM_URL,
        Names.PROVIDER_ID,
        Names.SEASON_ID,
        Names.SERIES_ID,
        Names.SEASON_NUMBER,
        Names.EPISODE_NUMBER,
        Names.EPISODE_NAME,
        Names.NAME,
        Names.DRM_TYPE,
        Names.DVR_DRM_TYPE,
        Names.DESCRIPTION,
        Names.ORIGINAL_NAME,
        Names.YEAR,
        Names.SERIES_UNIQUE_ID,
        Names.ACCESS_LEVEL,
        Names.ACCESS_LEVEL_SORT_ORDER,
        Names.RECOMMENDED,
        Names.START_DATE,
        Names.END_DATE,
        Names.VERSION,
        Names.PARENT,
        Names.DURATION,
        Names.GENRES_IDS,
        Names.GENRES_NAMES,
        Names.COUNTRY,
        Names.ACTORS,
        Names.LOGO,
        Names.IMDB_R,
        Names.KINOPOISK_R,
        Names.DIRECTORS,
        Names.PURCHASED,
        Names.SERVICES_IDS
	};
	/**
	 * For example, Names.NAME maps to TABLE_NAME + ".name AS " + TABLE_NAME + "_name", so the
	 * cursor column carries the prefixed alias even when a joined table also has a name column.
	 * KINOPOISK_R is keyed by its alias but selects Qualified.KINOP_R.
	 */
	public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

	static {
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names.TYPE, Qualified.TYPE + " AS " + Names.TYPE);
        PROJECTION_MAP.put(Names.FILM_URL, Qualified.FILM_URL + " AS " + Names.FILM_URL);
        PROJECTION_MAP.put(Names.PROVIDER_ID, Qualified.PROVIDER_ID + " AS " + Names.PROVIDER_ID);
        PROJECTION_MAP.put(Names.DESCRIPTION, Qualified.DESCRIPTION + " AS " + Names.DESCRIPTION);
        PROJECTION_MAP.put(Names.SEASON_ID, Qualified.SEASON_ID + " AS " + Names.SEASON_ID);
        PROJECTION_MAP.put(Names.SERIES_ID, Qualified.SERIES_ID + " AS " + Names.SERIES_ID);
        PROJECTION_MAP.put(Names.SEASON_NUMBER, Qualified.SEASON_NUMBER + " AS " + Names.SEASON_NUMBER);
        PROJECTION_MAP.put(Names.EPISODE_NUMBER, Qualified.EPISODE_NUMBER + " AS " + Names.EPISODE_NUMBER);
        PROJECTION_MAP.put(Names.EPISODE_NAME, Qualified.EPISODE_NAME + " AS " + Names.EPISODE_NAME);
        PROJECTION_MAP.put(Names.NAME, Qualified.NAME + " AS " + Names.NAME);
        PROJECTION_MAP.put(Names.DRM_TYPE, Qualified.DRM_TYPE + " AS " + Names.DRM_TYPE);
        PROJECTION_MAP.put(Names.DVR_DRM_TYPE, Qualified.DVR_DRM_TYPE + " AS " + Names.DVR_DRM_TYPE);
        PROJECTION_MAP.put(Names.COUNTRY, Qualified.COUNTRY + " AS " + Names.COUNTRY);
        PROJECTION_MAP.put(Names.LOGO, Qualified.LOGO + " AS " + Names.LOGO);
        PROJECTION_MAP.put(Names.ORIGINAL_NAME, Qualified.ORIGINAL_NAME + " AS " + Names.ORIGINAL_NAME);
        PROJECTION_MAP.put(Names.YEAR, Qualified.YEAR + " AS " + Names.YEAR);
        PROJECTION_MAP.put(Names.SERIES_UNIQUE_ID, Qualified.SERIES_UNIQUE_ID + " AS " + Names.SERIES_UNIQUE_ID);
        PROJECTION_MAP.put(Names.ACCESS_LEVEL, Qualified.ACCESS_LEVEL + " AS " + Names.ACCESS_LEVEL);
        PROJECTION_MAP.put(Names.ACCESS_LEVEL_SORT_ORDER, Qualified.ACCESS_LEVEL_SORT_ORDER + " AS " + Names.ACCESS_LEVEL_SORT_ORDER);
        PROJECTION_MAP.put(Names.RECOMMENDED, Qualified.RECOMMENDED + " AS " + Names.RECOMMENDED);
        PROJECTION_MAP.put(Names.START_DATE, Qualified.START_DATE + " AS " + Names.START_DATE);
        PROJECTION_MAP.put(Names.END_DATE, Qualified.END_DATE + " AS " + Names.END_DATE);
        PROJECTION_MAP.put(Names.VERSION, Qualified.VERSION + " AS " + Names.VERSION);
        PROJECTION_MAP.put(Names.PARENT, Qualified.PARENT + " AS " + Names.PARENT);
        PROJECTION_MAP.put(Names.DURATION, Qualified.DURATION + " AS " + Names.DURATION);
        PROJECTION_MAP.put(Names.GENRES_IDS, Qualified.GENRES_IDS + " AS " + Names.GENRES_IDS);
        PROJECTION_MAP.put(Names.GENRES_NAMES, Qualified.GENRES_NAMES + " AS " + Names.GENRES_NAMES);
        PROJECTION_MAP.put(Names.ACTORS, Qualified.ACTORS + " AS " + Names.ACTORS);
        PROJECTION_MAP.put(Names.DIRECTORS, Qualified.DIRECTORS + " AS " + Names.DIRECTORS);
        PROJECTION_MAP.put(Names.PURCHASED, Qualified.PURCHASED + " AS " + Names.PURCHASED);
        PROJECTION_MAP.put(Names.IMDB_R, Qualified.IMDB_R + " AS " + Names.IMDB_R);
        PROJECTION_MAP.put(Names.KINOPOISK_R, Qualified.KINOP_R + " AS " + Names.KINOPOISK_R);
        PROJECTION_MAP.put(Names.SERVICES_IDS, Qualified.SERVICES_IDS + " AS " + Names.SERVICES_IDS);
	}

    /**
     * rowid is SQLite's implicit row key. Because _id is declared LONG rather than INTEGER, it is
     * not an alias for rowid, so this sorts by the table's own row key and not by _id.
     */
    public static final String      SORT_DEFAULT    = " rowid ASC";

    /**
     * Sorts by name ascending, and the qualified form stays unambiguous when this table is joined.
     */
    public static final String      SORT_NAME       = Qualified.NAME + "  ASC";
	/**
	 * Puts the newest year first, by sorting YEAR descending.
	 */
	public static final String      SORT_ORDER       = Qualified.YEAR + "  DESC";

	public static final Uri    CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

	/**
	 * Vendor subtype shared by both types. The list type becomes "vnd.android.cursor.dir/vnd." +
	 * authority + "." + URI_PATH, and the item type uses the "vnd.android.cursor.item" prefix
	 * instead.
	 */
	private static final String MIME_TYPE       = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
	public  static final String CONTENT_TYPE_LIST      = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
	public  static final String CONTENT_TYPE_ITEM      = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

	public static Uri buildUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	/**
	 * Adds "type" and then the given value as one encoded path segment. A value that contains a
	 * slash is escaped, so it still stays a single segment for the * pattern.
	 */
	public static Uri buildUriByType(String type) {
		return CONTENT_URI.buildUpon().appendPath(Columns.TYPE).appendPath(type).build();
	}


	/**
	 * Returns a Uri equal to CONTENT_URI with nothing added.
	 */
	public static Uri buildByUri() {
		return CONTENT_URI.buildUpon().build();
	}

    /**
     * Puts both numbers into one "limit" query parameter as "offset,count", the order in which
     * SQLite's LIMIT takes them. For example, (20, 10) yields ?limit=20,10, which would skip 20
     * rows and return 10 if used directly as a LIMIT clause.
     */
    public static Uri buildLimitUri(int offset, int count) {
        return CONTENT_URI.buildUpon().appendQueryParameter(
                "limit", String.valueOf(offset + "," + count)).build();
    }

    /**
     * Only the DROP statement, with no "//" marker, so it runs as a single statement.
     */
    public static String droptableIfExists() {
        return "DROP TABLE IF EXISTS "+TABLE_NAME;
    }


	/**
	 * Same layout as the award table's script: a DROP, the "//" marker, the CREATE, then a
	 * trailing "//". The text must be split on the marker before each statement runs. Recreating
	 * the table discards existing rows, and ON CONFLICT IGNORE on _id skips inserts whose id
	 * already exists.
	 */
	public static String getCreateSql() {
		return "DROP TABLE IF EXISTS " + TABLE_NAME
                + "//"
				+ "CREATE TABLE " + TABLE_NAME + " ("
				+ Columns._ID + " LONG PRIMARY KEY ON CONFLICT IGNORE,"
				+ Columns.TYPE + " TEXT,"
				+ Columns.FILM_URL + " TEXT,"
				+ Columns.PROVIDER_ID + " LONG,"
                + Columns.SEASON_ID + " LONG,"
                + Columns.SERIES_ID + " LONG,"
                + Columns.SEASON_NUMBER + " INTEGER,"
                + Columns.EPISODE_NUMBER + " INTEGER,"
                + Columns.EPISODE_NAME + " TEXT,"
                + Columns.COUNTRY + " TEXT,"
				+ Columns.DESCRIPTION + " TEXT,"
                + Columns.NAME + " TEXT,"
				+ Columns.LOGO + " TEXT,"
                + Columns.DRM_TYPE + " TEXT,"
                + Columns.DVR_DRM_TYPE + " TEXT,"
				+ Columns.ORIGINAL_NAME + " LONG,"
                + Columns.YEAR + " INTEGER,"
				+ Columns.SERIES_UNIQUE_ID + " TEXT,"
				+ Columns.ACCESS_LEVEL + " LONG,"
                + Columns.ACCESS_LEVEL_SORT_ORDER + " INTEGER,"
                + Columns.RECOMMENDED + " INTEGER,"
				+ Columns.START_DATE+ " LONG,"
                + Columns.END_DATE + " LONG,"
				+ Columns.IMDB_R+ " FLOAT,"
                + Columns.KINOP_R + " FLOAT,"
                + Columns.VERSION + " LONG,"
				+ Columns.DURATION+ " INTEGER,"
                + Columns.PARENT + " LONG,"
				+ Columns.GENRES_IDS+ " TEXT,"
                + Columns.ACTORS + " TEXT,"
				+ Columns.DIRECTORS+ " TEXT,"
                + Columns.PURCHASED + " INTEGER,"
				+ Columns.GENRES_NAMES+ " TEXT, "
                + Columns.SERVICES_IDS+ " TEXT "
				+ ")"
                +"//"
				;
	}

    /**
     * Builds a DROP and a CREATE for an AFTER DELETE trigger, each preceded by the "//" marker so
     * the text can follow another script. Once the trigger is installed, deleting a row here also
     * deletes the rows of table "search" whose movie_id equals the deleted row's _id.
     */
    private static String getCreateTriggerSql() {
        return  "//"+"DROP TRIGGER IF EXISTS " + TABLE_NAME + "_delete_"+"search"
                + "//"
                + "CREATE TRIGGER " + TABLE_NAME + "_delete_"+"search"+" AFTER DELETE "
                + " ON " + TABLE_NAME
                + " FOR EACH ROW BEGIN"
                + " DELETE FROM " + "search"
                + " WHERE " + "movie_id" + " = OLD." + Columns._ID
                + ";"
                + " END";
    }

}
