/*
 * Describes the metaPersons table, where each row ties a person_id to a parent_id along with a
 * profession_id and a rolename text. Columns holds the bare names used by the create script and
 * the path segments. Qualified and Names derive from TABLE_NAME and feed PROJECTION and
 * PROJECTION_MAP. CONTENT_URI is the base that every builder extends, either with an id or with a
 * person_id or parent_id pair.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaPersonsContract {
	private static final String SLASH = "/";
	private static final String HASH = "#";

	public static final String META_URI_STRING = SLASH + Columns.PARENT_ID + SLASH + HASH;
	public static final String PERSON_URI_STRING = SLASH + Columns.PERSON_ID + SLASH + HASH;

	public static final String URI_PATH = "metaPersons";
	public static final String TABLE_NAME = "metaPersons";

	public static final String SORT_NAME = Columns.PARENT_ID + " ASC";

	/**
	 * This is the widest projection in this package, with five entries. Every entry except _id
	 * uses the "metaPersons_" alias, so it can be read next to columns from other tables without a
	 * clash.
	 */
	public static final String[] PROJECTION = {
			Columns._ID,
			Names.PARENT_ID,
			Names.PERSON_ID,
			Names.PROFESSION_ID,
			Names.ROLE_NAME
	};

	/**
	 * Filled in the static block when the class loads. For example, metaPersons_rolename maps to
	 * "metaPersons.rolename AS metaPersons_rolename". A caller asking for a name that is not a key
	 * here gets no entry back from the map.
	 */
	public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
	static {
		PROJECTION_MAP.put(Columns._ID, Qualified._ID);
		PROJECTION_MAP.put(Names.PARENT_ID, Qualified.PARENT_ID + " AS " + Names.PARENT_ID);
		PROJECTION_MAP.put(Names.PERSON_ID, Qualified.PERSON_ID + " AS " + Names.PERSON_ID);
		PROJECTION_MAP.put(Names.PROFESSION_ID, Qualified.PROFESSION_ID + " AS " + Names.PROFESSION_ID);
		PROJECTION_MAP.put(Names.ROLE_NAME, Qualified.ROLE_NAME + " AS " + Names.ROLE_NAME);
	}

	public interface Qualified {
		/**
		 * Columns._ID is used here instead of BaseColumns._ID; because Columns extends
		 * BaseColumns, both resolve to the same inherited constant.
		 */
		String _ID = TABLE_NAME + "." + Columns._ID;
		String PARENT_ID = TABLE_NAME + "." + Columns.PARENT_ID;
		String PERSON_ID = TABLE_NAME + "." + Columns.PERSON_ID;
		String PROFESSION_ID = TABLE_NAME + "." + Columns.PROFESSION_ID;
		String ROLE_NAME = TABLE_NAME + "." + Columns.ROLE_NAME;
	}

	public interface Names {
		String _ID = TABLE_NAME + "_" + Columns._ID;
		String PARENT_ID = TABLE_NAME + "_" + Columns.PARENT_ID;
		String PERSON_ID = TABLE_NAME + "_" + Columns.PERSON_ID;
		String PROFESSION_ID = TABLE_NAME + "_" + Columns.PROFESSION_ID;
		String ROLE_NAME = TABLE_NAME + "_" + Columns.ROLE_NAME;
	}

	public interface Columns extends BaseColumns {
		String PARENT_ID = "parent_id";
		String PERSON_ID = "person_id";
		String PROFESSION_ID = "profession_id";
		String ROLE_NAME = "rolename";
	}

	public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
	private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
	public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

	public static Uri buildUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	/**
	 * For personId 21 this gives CONTENT_URI followed by /person_id/21, which has the shape of
	 * PERSON_URI_STRING.
	 */
	public static Uri buildUriByPerson(long personId) {
		return CONTENT_URI.buildUpon().appendPath(Columns.PERSON_ID).appendPath(String.valueOf(personId)).build();
	}

	public static Uri buildUriByMeta(long parentId) {
		return CONTENT_URI.buildUpon().appendPath(Columns.PARENT_ID).appendPath(String.valueOf(parentId)).build();
	}

	public static Uri buildByUri() {
		return CONTENT_URI.buildUpon().build();
	}

	/**
	 * The script builds five columns: the ids as LONG and rolename as TEXT. The drop and create
	 * are separated by "//" rather than ";", so whatever runs them has to split on that marker.
	 * The drop removes existing rows. ON CONFLICT IGNORE means a duplicate _id insert is skipped
	 * and the stored row stays.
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
				.append(Columns.PERSON_ID).append(" LONG,")
				.append(Columns.PROFESSION_ID).append(" LONG,")
				.append(Columns.ROLE_NAME).append(" TEXT")
				.append(")");
		return b.toString();
	}

}
