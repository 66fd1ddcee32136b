/*
 * Gives the SQL names, URIs, MIME types and create script for the metaGenres table, whose rows
 * pair a parent_id with a genre_id. The bare names in Columns are used by the create script and as
 * URI path segments. TABLE_NAME plus "." gives the Qualified forms, and TABLE_NAME plus "_" gives
 * the Names aliases; PROJECTION_MAP joins the two for every column in PROJECTION. The builders can
 * filter by genre, by parent or by both; the *_URI_STRING constants give the matching path shapes.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaGenresContract {

	private static final String SLASH = "/";
	private static final String HASH = "#";

	public static final String META_URI_STRING = SLASH + Columns.PARENT_ID + SLASH + HASH;
	/**
	 * GENRE_URI_STRING matches what buildUriByGenre appends, for example "/genre_id/12".
	 * META_URI_STRING matches buildUriByMeta.
	 */
	public static final String GENRE_URI_STRING = SLASH + Columns.GENRE_ID + SLASH + HASH;
	/**
	 * Pattern "/genre_id/#/parent_id/#" describes the same path that buildUriByGenreAndMeta builds
	 * ("/genre_id/5/parent_id/7").
	 */
	public static final String GENRES_META_URI_STRING = SLASH + Columns.GENRE_ID + SLASH + HASH + SLASH + Columns.PARENT_ID + SLASH + HASH;

	public static final String URI_PATH = "metaGenres";
	public static final String TABLE_NAME = "metaGenres";

	public static final String SORT_NAME = Columns.PARENT_ID + " ASC";

	public static final String[] PROJECTION = {
			Columns._ID,
			Names.PARENT_ID,
			Names.GENRE_ID
	};

	/**
	 * Filled once when the class loads. For example, metaGenres_genre_id maps to
	 * "metaGenres.genre_id AS metaGenres_genre_id". Qualifying with the table name and aliasing
	 * with the prefixed name lets parent_id from this table sit beside a parent_id from another
	 * table in one query without a name clash.
	 */
	public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
	static {
		PROJECTION_MAP.put(Columns._ID, Qualified._ID);
		PROJECTION_MAP.put(Names.PARENT_ID, Qualified.PARENT_ID + " AS " + Names.PARENT_ID);
		PROJECTION_MAP.put(Names.GENRE_ID, Qualified.GENRE_ID + " AS " + Names.GENRE_ID);
	}

	public interface Qualified {
		String _ID = TABLE_NAME + "." + BaseColumns._ID;
		String PARENT_ID = TABLE_NAME + "." + Columns.PARENT_ID;
		String GENRE_ID = TABLE_NAME + "." + Columns.GENRE_ID;
	}

	public interface Names {
		String _ID = TABLE_NAME + "_" + BaseColumns._ID;
		String PARENT_ID = TABLE_NAME + "_" + Columns.PARENT_ID;
		String GENRE_ID = TABLE_NAME + "_" + Columns.GENRE_ID;
	}

	public interface Columns extends BaseColumns {
		String PARENT_ID = "parent_id";
		String GENRE_ID = "genre_id";
	}

	public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
	private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
	public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

	public static Uri buildUriByGenre(long genreId) {
		return CONTENT_URI.buildUpon().appendPath(Columns.GENRE_ID).appendPath(String.valueOf(genreId)).build();
	}

	public static Uri buildUriByMeta(long parentId) {
		return CONTENT_URI.buildUpon().appendPath(Columns.PARENT_ID).appendPath(String.valueOf(parentId)).build();
	}

	/**
	 * The genre segment pair has to come before the parent pair. For genreId 5 and parentId 7 the
	 * result is CONTENT_URI followed by /genre_id/5/parent_id/7.
	 */
	public static Uri buildUriByGenreAndMeta(long genreId, long parentId) {
		return CONTENT_URI.buildUpon()
				.appendPath(Columns.GENRE_ID).appendPath(String.valueOf(genreId))
				.appendPath(Columns.PARENT_ID).appendPath(String.valueOf(parentId))
				.build();
	}

	public static Uri buildByUri() {
		return CONTENT_URI.buildUpon().build();
	}

	/**
	 * The two ints are joined with a comma into one query value. For from 0 and max 50 the limit
	 * parameter reads "0,50", and the path is not changed.
	 */
	public static Uri buildLimitUri(int from, int max) {
		String limit = from + "," + max;
		return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build();
	}

	public static Uri buildUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	public static String getCreateSql() {
		// The output holds two statements separated by "//", so the caller has to split it before
		// running either part. Running it drops the table and every stored row. Because the key is
		// declared ON CONFLICT IGNORE, a later insert that repeats an _id is skipped instead of
		// failing.
		StringBuilder b = new StringBuilder()
				.append("DROP TABLE IF EXISTS ")
				.append(TABLE_NAME)
				.append("//")
				.append("CREATE TABLE ")
				.append(TABLE_NAME)
				.append(" (")
				.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,")
				.append(Columns.PARENT_ID).append(" LONG,")
				.append(Columns.GENRE_ID).append(" LONG")
				.append(")");
		return b.toString();
	}

}
