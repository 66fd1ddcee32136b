/*
 * Describes the channel_subject table and names its columns in three forms: bare names for the
 * schema, table-prefixed aliases in Names, and table-qualified names in Qualified. PROJECTION_MAP
 * turns each alias into a qualified "AS" expression, so a query that joins other tables can pick
 * this table's columns without clashes. CONTENT_URI and the MIME types address the table through
 * the provider, and getCreateSql gives the drop-and-create script that DbHelper.createDB runs.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class ChannelSubjectContract {
	public static final String TABLE_NAME = "channel_subject";
	public static final String SORT_NAME = Qualified.NAME + " ASC";
	public static final String SORT_ORDER = Qualified.SORT_ORDER + " ASC";

	public static final String URI_PATH = "channel_subject";
	public static final String[] PROJECTION = {
			BaseColumns._ID,
			Names._ID,
			Names.SORT_ORDER,
			Names.NAME,
	};

	/**
	 * Keys are the names a caller asks for, and values are the SQL that produces them. For
	 * example, "channel_subject_name" maps to "channel_subject.name AS channel_subject_name". The
	 * plain _id maps to the qualified id with no alias.
	 */
	public static final Map<String, String> PROJECTION_MAP = new HashMap<>();

	static {
		PROJECTION_MAP.put(BaseColumns._ID, Qualified._ID);
		PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
		PROJECTION_MAP.put(Names.SORT_ORDER, Qualified.SORT_ORDER + " AS " + Names.SORT_ORDER);
		PROJECTION_MAP.put(Names.NAME, Qualified.NAME + " AS " + Names.NAME);
	}

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ BaseDbProvider.AUTHORITY + "/" + URI_PATH);
	private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY
			+ "." + URI_PATH;
	public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/" + MIME_TYPE;

	public interface Columns extends BaseColumns {
		String SORT_ORDER = "sort_order";
		String NAME = "name";
	}

	public interface Names {
		/**
		 * Columns._ID is "_id", so prefixing it with "channel_subject_" yields a double
		 * underscore: channel_subject__id.
		 */
		String _ID = TABLE_NAME + "__id"; 
		String SORT_ORDER = TABLE_NAME + "_" + Columns.SORT_ORDER; 
		String NAME = TABLE_NAME + "_" + Columns.NAME; 
	}

	public interface Qualified {
		String _ID = TABLE_NAME + "." + Columns._ID;
		String SORT_ORDER = TABLE_NAME + "." + Columns.SORT_ORDER;
		String NAME = TABLE_NAME + "." + Columns.NAME;
	}

	private ChannelSubjectContract() {
	}

	public static String getCreateSql() {
		// ON CONFLICT IGNORE makes SQLite skip an insert whose _id already exists, so the first
		// row for each id is the one kept. This script has no trailing trigger part.
		return "DROP TABLE IF EXISTS " + TABLE_NAME + "//"
				+ "CREATE TABLE " + TABLE_NAME + " ("
				+ Columns._ID + " LONG PRIMARY KEY ON CONFLICT IGNORE,"
				+ Columns.SORT_ORDER + " INTEGER," 
				+ Columns.NAME + " TEXT" 
				+ ")";

	}

	public static Uri buildUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	/**
	 * Rebuilds CONTENT_URI unchanged, so the result equals it.
	 */
	public static Uri buildByUri() {
		return ChannelSubjectContract.CONTENT_URI.buildUpon().build();
	}
}
