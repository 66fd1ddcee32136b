/*
 * Holds the names, URIs, MIME types and create script for metaGroups, a table that pairs a
 * parent_id with a group_id. Qualified and Names are both built from TABLE_NAME and the bare
 * Columns names, and PROJECTION_MAP maps each alias in PROJECTION to its table-qualified column.
 * The builders append either an id or a column/number pair to CONTENT_URI.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaGroupsContract {
	private static final String SLASH = "/";
	private static final String HASH = "#";

	public static final String META_URI_STRING = SLASH + Columns.PARENT_ID + SLASH + HASH;
	/**
	 * The # stands where buildUriByGroup puts the number, so "/group_id/#" describes a path such
	 * as "/group_id/3".
	 */
	public static final String GROUP_URI_STRING = SLASH + Columns.GROUP_ID + SLASH + HASH;

	public static final String URI_PATH = "metaGroups";
	public static final String TABLE_NAME = "metaGroups";

	public static final String SORT_NAME = Columns.PARENT_ID + " ASC";

	public static final String[] PROJECTION = {
			Columns._ID,
			Names.PARENT_ID,
			Names.GROUP_ID
	};

	/**
	 * Each value is the qualified column with an AS naming it like its key, so the result keeps
	 * the "metaGroups_" prefix. For example, metaGroups_group_id maps to "metaGroups.group_id AS
	 * metaGroups_group_id". The plain _id key is the only one without an alias.
	 */
	public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
	static {
		PROJECTION_MAP.put(Columns._ID, Qualified._ID);
		PROJECTION_MAP.put(Names.PARENT_ID, Qualified.PARENT_ID + " AS " + Names.PARENT_ID);
		PROJECTION_MAP.put(Names.GROUP_ID, Qualified.GROUP_ID + " AS " + Names.GROUP_ID);
	}

	public interface Qualified {
		String _ID = TABLE_NAME + "." + BaseColumns._ID;
		String GROUP_ID = TABLE_NAME + "." + Columns.GROUP_ID;
		String PARENT_ID = TABLE_NAME + "." + Columns.PARENT_ID;
	}

	public interface Names {
		String _ID = TABLE_NAME + "_" + BaseColumns._ID;
		String GROUP_ID = TABLE_NAME + "_" + Columns.GROUP_ID;
		String PARENT_ID = TABLE_NAME + "_" + Columns.PARENT_ID;
	}

	public interface Columns extends BaseColumns {
		String GROUP_ID = "group_id";
		String PARENT_ID = "parent_id";
		String GROUP_NAME = "group_name";

	}

	public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
	private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
	public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

	/**
	 * ContentUris.withAppendedId adds the id as the last segment; for example, 9 gives CONTENT_URI
	 * followed by /9.
	 */
	public static Uri buildUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	public static Uri buildUriByGroup(long id) {
		return CONTENT_URI.buildUpon().appendPath(Columns.GROUP_ID).appendPath(String.valueOf(id)).build();
	}

	public static Uri buildUriByMeta(long id) {
		return CONTENT_URI.buildUpon().appendPath(Columns.PARENT_ID).appendPath(String.valueOf(id)).build();
	}

	public static Uri buildByUri() {
		return CONTENT_URI.buildUpon().build();
	}

	/**
	 * The create script sets up three columns: _id, parent_id and group_id. Its two statements are
	 * joined by "//" and need splitting before they run. The drop removes any existing data first.
	 * ON CONFLICT IGNORE on _id makes a second insert with the same id a no-op.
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
				.append(Columns.GROUP_ID).append(" LONG")
				.append(")");
		return b.toString();

	}

}
