/*
 * Describes the epg_genre_dictionary table for the content provider: bare column names,
 * epg_genre_dictionary_-prefixed aliases and table-qualified forms, with PROJECTION_MAP turning
 * each alias request into "table.column AS alias". It also supplies the content URI, MIME types, a
 * sort by name, and the SQL that drops and recreates the table.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class EpgGenreDictionaryContract {
	public static final String URI_PATH = "epg_genre_dictionary";
	public static final String TABLE_NAME = "epg_genre_dictionary";

	public static final String[] PROJECTION = new String[] {
		Columns._ID,
		Names._ID,
		Names.NAME,
		Names.EXTERNAL_ID,
		Names.SORT_ORDER
	};

	/**
	 * Every PROJECTION entry has a key here. The bare _id maps to epg_genre_dictionary._id with no
	 * alias, so the result column keeps the name _id alongside the prefixed copy.
	 */
	public static final Map<String, String> PROJECTION_MAP = new HashMap<>();
	static {
		PROJECTION_MAP.put(Columns._ID, Qualified._ID);
		PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
		PROJECTION_MAP.put(Names.NAME, Qualified.NAME + " AS " + Names.NAME);
		PROJECTION_MAP.put(Names.EXTERNAL_ID, Qualified.EXTERNAL_ID + " AS " + Names.EXTERNAL_ID);
		PROJECTION_MAP.put(Names.SORT_ORDER, Qualified.SORT_ORDER + " AS " + Names.SORT_ORDER);
	}

	// This class cannot be instantiated
	private EpgGenreDictionaryContract() {
	}

	public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

	private static final String MIME_TYPE = "vnd" + "." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
	public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

	/**
	 * Sorts ascending by genre name, qualified so it stays unambiguous in a join.
	 */
	public static final String SORT_NAME = Qualified.NAME + " ASC";

	public interface Columns extends BaseColumns {
		String NAME = "name";
		String EXTERNAL_ID = "external_id";
		String SORT_ORDER = "sort_order";
	}

	public interface Names {
		String _ID = TABLE_NAME + "__id"; // epg_genre_dictionary._id AS epg_genre_dictionary__id
		String NAME = TABLE_NAME + "_" + Columns.NAME;
		String EXTERNAL_ID = TABLE_NAME + "_" + Columns.EXTERNAL_ID;
		String SORT_ORDER = TABLE_NAME + "_" + Columns.SORT_ORDER;
	}

	public interface Qualified {
		String _ID = TABLE_NAME + "._id";
		String NAME = TABLE_NAME + ".name";
		String EXTERNAL_ID = TABLE_NAME + ".external_id";
		String SORT_ORDER = TABLE_NAME + ".sort_order";
	}

	public static Uri buildUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	public static Uri buildByUri() {
		return CONTENT_URI.buildUpon().build();
	}

	/**
	 * Returns DROP TABLE IF EXISTS and CREATE TABLE separated by "//", so running it empties the
	 * table. The _id declared LONG has NUMERIC affinity and is not a rowid alias, and ON CONFLICT
	 * IGNORE skips any insert whose _id is already present. Columns are created in the order name,
	 * sort_order, external_id; nothing here depends on their position.
	 */
	public static String getCreateSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("DROP TABLE IF EXISTS ");
		builder.append(EpgGenreDictionaryContract.TABLE_NAME);
		builder.append("//");
		builder.append("CREATE TABLE ");
		builder.append(EpgGenreDictionaryContract.TABLE_NAME);
		builder.append(" (");
		builder.append(Columns._ID);
		builder.append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
		builder.append(Columns.NAME);
		builder.append(" TEXT,");
		builder.append(Columns.SORT_ORDER);
		builder.append(" INTEGER,");
		builder.append(Columns.EXTERNAL_ID);
		builder.append(" TEXT");
		builder.append(")");
		return builder.toString();
	}
}
