/*
 * Describes the metaCountries table, which links a parent_id to a country_id, for a content
 * provider under BaseDbProvider.AUTHORITY. Columns holds the bare names that the create script and
 * the URI path segments use. Qualified and Names prefix those names with TABLE_NAME and feed
 * PROJECTION and PROJECTION_MAP. The static builders add segments or parameters to CONTENT_URI.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaCountriesContract {

	private static final String SLASH = "/";
	private static final String HASH = "#";

	/**
	 * In these patterns # takes the place of the number that buildUriByMeta or buildUriByCountry
	 * appends; GENRE_URI_STRING spells "/country_id/#".
	 */
	public static final String META_URI_STRING = SLASH + Columns.PARENT_ID + SLASH + HASH;
	public static final String GENRE_URI_STRING = SLASH + Columns.COUNTRY_ID + SLASH + HASH;

	public static final String URI_PATH = "metaCountries";
	public static final String TABLE_NAME = "metaCountries";

	public static final String SORT_NAME = Columns.PARENT_ID + " ASC";

	public static final String[] PROJECTION = {
			Columns._ID,
			Names.PARENT_ID,
			Names.COUNTRY_ID
	};

	/**
	 * Keys are the names listed in PROJECTION; values are the SQL each one becomes, e.g.
	 * metaCountries_parent_id becomes "metaCountries.parent_id AS metaCountries_parent_id". Only
	 * _id has no alias. The map has to be declared above the static block, because reading it by
	 * its simple name before its declaration would not compile.
	 */
	public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
	static {
		PROJECTION_MAP.put(Columns._ID, Qualified._ID);
		PROJECTION_MAP.put(Names.PARENT_ID, Qualified.PARENT_ID + " AS " + Names.PARENT_ID);
		PROJECTION_MAP.put(Names.COUNTRY_ID, Qualified.COUNTRY_ID + " AS " + Names.COUNTRY_ID);
	}

	public interface Qualified {
		String _ID = TABLE_NAME + "." + BaseColumns._ID;
		String PARENT_ID = TABLE_NAME + "." + Columns.PARENT_ID;
		String COUNTRY_ID = TABLE_NAME + "." + Columns.COUNTRY_ID;
	}

	public interface Names {
		String _ID = TABLE_NAME + "_" + BaseColumns._ID;
		String PARENT_ID = TABLE_NAME + "_" + Columns.PARENT_ID;
		String COUNTRY_ID = TABLE_NAME + "_" + Columns.COUNTRY_ID;
	}

	public interface Columns extends BaseColumns {
		String PARENT_ID = "parent_id";
		String COUNTRY_ID = "country_id";
	}

	public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
	private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
	public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

	public static Uri buildUriByCountry(long countryId) {
		return CONTENT_URI.buildUpon().appendPath(Columns.COUNTRY_ID).appendPath(String.valueOf(countryId)).build();
	}

	public static Uri buildUriByMeta(long parentId) {
		return CONTENT_URI.buildUpon().appendPath(Columns.PARENT_ID).appendPath(String.valueOf(parentId)).build();
	}

	public static Uri buildByUri() {
		return CONTENT_URI.buildUpon().build();
	}

	/**
	 * For from 20 and max 10, getQueryParameter("limit") on the result gives "20,10", with from
	 * first. The path stays the bare CONTENT_URI.
	 */
	public static Uri buildLimitUri(int from, int max) {
		String limit = from + "," + max;
		return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build();
	}

	public static Uri buildUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	public static String getCreateSql() {
		// The drop and the create are joined by the marker "//" rather than a semicolon, so
		// whatever runs this has to split on that marker. Running the drop first discards any
		// existing rows. ON CONFLICT IGNORE skips an insert whose _id is already stored and keeps
		// the old row.
		StringBuilder b = new StringBuilder()
				.append("DROP TABLE IF EXISTS ")
				.append(TABLE_NAME)
				.append("//")
				.append("CREATE TABLE ")
				.append(TABLE_NAME)
				.append(" (")
				.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,")
				.append(Columns.PARENT_ID).append(" LONG,")
				.append(Columns.COUNTRY_ID).append(" LONG")
				.append(")");
		return b.toString();
	}

}
