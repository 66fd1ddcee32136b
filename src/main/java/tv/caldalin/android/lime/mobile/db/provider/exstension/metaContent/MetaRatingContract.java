/*
 * Sets out the metaRating table, which stores two rating values, KINOPOISK_VALUE and IMDB_VALUE,
 * for a parent_id, with its content URI, MIME types, projection and create script. Column names
 * come from Columns; Qualified and Names add the table name with "." or "_", and PROJECTION_MAP
 * turns each projected alias into a qualified expression. The builders only support lookup by id
 * or by parent_id.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaRatingContract {
	private static final String SLASH = "/";
	private static final String HASH = "#";

	public static final String META_URI_STRING = SLASH + Columns.PARENT_ID + SLASH + HASH;

	public static final String URI_PATH = "metaRating";
	/**
	 * Because the table name is taken from URI_PATH, changing the path also renames the table and
	 * every Qualified and Names string.
	 */
	public static final String TABLE_NAME = URI_PATH;

	public static final String SORT_NAME = Columns.PARENT_ID + " ASC";

	/**
	 * Lists KINOPOISK_VALUE before IMDB_VALUE, the reverse of the create script. Columns are read
	 * by name, so the order does not matter.
	 */
	public static final String[] PROJECTION = {
			Columns._ID,
			Names.PARENT_ID,
			Names.KINOPOISK_VALUE,
			Names.IMDB_VALUE

	};

	/**
	 * For example, metaRating_imdb maps to "metaRating.imdb AS metaRating_imdb". The _id key has
	 * no alias. The block runs once, after the map above it has been created.
	 */
	public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
	static {
		PROJECTION_MAP.put(Columns._ID, Qualified._ID);
		PROJECTION_MAP.put(Names.PARENT_ID, Qualified.PARENT_ID + " AS " + Names.PARENT_ID);
		PROJECTION_MAP.put(Names.KINOPOISK_VALUE, Qualified.KINOPOISK_VALUE + " AS " + Names.KINOPOISK_VALUE);
		PROJECTION_MAP.put(Names.IMDB_VALUE, Qualified.IMDB_VALUE + " AS " + Names.IMDB_VALUE);
	}

	public interface Qualified {
		String _ID = TABLE_NAME + "." + Columns._ID;
		String PARENT_ID = TABLE_NAME + "." + Columns.PARENT_ID;
		String KINOPOISK_VALUE = TABLE_NAME + "." + Columns.KINOPOISK_VALUE;
		String IMDB_VALUE = TABLE_NAME + "." + Columns.IMDB_VALUE;
	}

	public interface Names {
		String _ID = TABLE_NAME + "_" + Columns._ID;
		String PARENT_ID = TABLE_NAME + "_" + Columns.PARENT_ID;
		String KINOPOISK_VALUE = TABLE_NAME + "_" + Columns.KINOPOISK_VALUE;
		String IMDB_VALUE = TABLE_NAME + "_" + Columns.IMDB_VALUE;
	}

	public interface Columns extends BaseColumns {
		String PARENT_ID = "parent_id";
		String KINOPOISK_VALUE = "kinopoisk";
		String IMDB_VALUE = "imdb";

	}

	public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
	private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
	public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

	public static Uri buildUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	/**
	 * For id 8 this gives CONTENT_URI followed by /parent_id/8. Here the argument is a parent id,
	 * not a row _id.
	 */
	public static Uri buildUriByMeta(long id) {
		return CONTENT_URI.buildUpon().appendPath(Columns.PARENT_ID).appendPath(String.valueOf(id)).build();
	}

	public static Uri buildByUri() {
		return CONTENT_URI.buildUpon().build();
	}

	/**
	 * Both ratings are declared FLOAT, so fractional values such as 7.5 are stored. The statements
	 * are joined by "//" and have to be split before they run. The drop clears existing rows
	 * first. ON CONFLICT IGNORE drops an insert that repeats an _id.
	 */
	public static String getCreateSql() {
		StringBuilder b = new StringBuilder()
				.append("DROP TABLE IF EXISTS ")
				.append(TABLE_NAME)
				.append("//")
				.append("CREATE TABLE ")
				.append(TABLE_NAME)
				.append(" (")
				.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,")
				.append(Columns.PARENT_ID).append(" LONG,")
				.append(Columns.IMDB_VALUE).append(" FLOAT,")
				.append(Columns.KINOPOISK_VALUE).append(" FLOAT")
				.append(")");
		return b.toString();

	}

}
