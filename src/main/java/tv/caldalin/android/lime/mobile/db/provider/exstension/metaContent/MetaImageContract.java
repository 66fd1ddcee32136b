/*
 * Lays out the metaImage table, where each row links an image text value and an isLogo integer to
 * a parent_id, together with its content URI, MIME types, projection and create script. Columns
 * feeds the bare names to the create script, and Qualified and Names build on them for
 * PROJECTION_MAP. The private constructor means the class is only used through its static members.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaImageContract {
	private static final String SLASH = "/";
	private static final String HASH = "#";

	public static final String META_URI_STRING = SLASH + Columns.PARENT_ID + SLASH + HASH;

	public static final String URI_PATH = "metaImage";
	public static final String TABLE_NAME = "metaImage";

	/**
	 * Qualified with the table name so it stays unambiguous if other tables share the query. In
	 * ascending order, a row with isLogo 0 comes before one with isLogo 1. The string has two
	 * spaces before ASC.
	 */
	public static final String SORT_ORDER = Qualified.IS_LOGO + "  ASC";

	public static final String[] PROJECTION = {
			Columns._ID,
			Names.IS_LOGO,
			Names.IMAGE,
			Names.PARENT_ID
	};

	/**
	 * The map covers the four names in PROJECTION. For example, metaImage_image maps to
	 * "metaImage.image AS metaImage_image". Only _id keeps its plain key and has no alias.
	 */
	public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
	static {
		PROJECTION_MAP.put(Columns._ID, Qualified._ID);
		PROJECTION_MAP.put(Names.IS_LOGO, Qualified.IS_LOGO + " AS " + Names.IS_LOGO);
		PROJECTION_MAP.put(Names.IMAGE, Qualified.IMAGE + " AS " + Names.IMAGE);
		PROJECTION_MAP.put(Names.PARENT_ID, Qualified.PARENT_ID + " AS " + Names.PARENT_ID);
	}

	public interface Qualified {
		String _ID = TABLE_NAME + "." + BaseColumns._ID;
		String IS_LOGO = TABLE_NAME + "." + Columns.IS_LOGO;
		String IMAGE = TABLE_NAME + "." + Columns.IMAGE;
		String PARENT_ID = TABLE_NAME + "." + Columns.PARENT_ID;
	}

	public interface Names {
		String _ID = TABLE_NAME + "_" + BaseColumns._ID;
		String IS_LOGO = TABLE_NAME + "_" + Columns.IS_LOGO;
		String IMAGE = TABLE_NAME + "_" + Columns.IMAGE;
		String PARENT_ID = TABLE_NAME + "_" + Columns.PARENT_ID;
	}

	public interface Columns extends BaseColumns {
		String IS_LOGO = "isLogo";
		String IMAGE = "image";
		String PARENT_ID = "parent_id";
	}

	public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
	private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
	public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

	public static Uri buildUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	/**
	 * For parentId 4 this gives CONTENT_URI followed by /parent_id/4, the path META_URI_STRING
	 * describes.
	 */
	public static Uri buildUriByMeta(long parentId) {
		return CONTENT_URI.buildUpon().appendPath(Columns.PARENT_ID).appendPath(String.valueOf(parentId)).build();
	}

	public static Uri buildByUri() {
		return CONTENT_URI.buildUpon().build();
	}

	/**
	 * The column order here differs from PROJECTION; lookups go by name, so the order does not
	 * matter. The text "//" separates the drop statement from the create statement. Running the
	 * drop clears old rows. ON CONFLICT IGNORE keeps the first row stored for any _id.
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
				.append(Columns.IS_LOGO).append(" INTEGER,")
				.append(Columns.PARENT_ID).append(" LONG,")
				.append(Columns.IMAGE).append(" TEXT")
				.append(")");
		return b.toString();

	}

	/**
	 * Prevents instances from being made.
	 */
	private MetaImageContract() {
	}
}
