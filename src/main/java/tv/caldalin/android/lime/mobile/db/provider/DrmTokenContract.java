/*
 * Describes the drm_token table, which stores a token with its expiry, servers, actions and
 * content id under a unique DRM id. Column names come in three forms: bare names for the schema,
 * table-prefixed aliases in Names, and table-qualified names in Qualified. PROJECTION_MAP joins
 * the last two into "qualified AS alias" expressions. CONTENT_URI and the MIME types address the
 * table through the provider, and getCreateSql gives the drop-and-create script, joined with "//",
 * that DbHelper.createDB runs.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public class DrmTokenContract {

	/**
	 * Evaluates to "drm_token.channel  DESC", because the content id is stored in a column named
	 * channel.
	 */
	public static final String SORT_NAME = Qualified.CONTENT_ID + "  DESC";
	public static final String TABLE_NAME = "drm_token";

	public static final String URI_PATH = "drm_token"; 
	/**
	 * Every name listed here has an entry in PROJECTION_MAP.
	 */
	public static final String[] PROJECTION = {
			BaseColumns._ID,
			Names._ID,
			Names.DRM_ID,
			Names.TOKEN,
			Names.EXP_DATE,
			Names.CONTENT_ID,
			Names.LICENCE_SERVERS,
			Names.ACTIONS,
	};

	public static final Map<String, String> PROJECTION_MAP = new HashMap<>();

	static {
		PROJECTION_MAP.put(BaseColumns._ID, Qualified._ID);
		PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
		PROJECTION_MAP.put(Names.DRM_ID, Qualified.DRM_ID + " AS " + Names.DRM_ID);
		PROJECTION_MAP.put(Names.TOKEN, Qualified.TOKEN + " AS " + Names.TOKEN);
		PROJECTION_MAP.put(Names.LICENCE_SERVERS, Qualified.LICENCE_SERVERS + " AS " + Names.LICENCE_SERVERS );
		PROJECTION_MAP.put(Names.EXP_DATE, Qualified.EXP_DATE + " AS " + Names.EXP_DATE);
		PROJECTION_MAP.put(Names.CONTENT_ID, Qualified.CONTENT_ID + " AS " + Names.CONTENT_ID);
		PROJECTION_MAP.put(Names.ACTIONS, Qualified.ACTIONS + " AS " + Names.ACTIONS);
	}

	/**
	 * Built from BaseDbProvider.AUTHORITY as it stands when this class loads, so the URI carries
	 * the right authority only if that field was set beforehand.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ BaseDbProvider.AUTHORITY + "/" + URI_PATH);
	private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY
			+ "." + URI_PATH;
	/**
	 * Evaluates to vnd.android.cursor.dir/vnd.<authority>.drm_token for a set of rows; the item
	 * type below uses vnd.android.cursor.item for a single row.
	 */
	public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/" + MIME_TYPE;

	public interface Columns extends BaseColumns {
		String TOKEN = "token";
		/**
		 * Queries and sorting refer to the content id under this column name, channel.
		 */
		String CONTENT_ID = "channel";
		String LICENCE_SERVERS = "servers";
		String EXP_DATE = "exp_date";
		String DRM_ID = "drm_id";
		String ACTIONS = "actions";
	}

	public interface Names {
		/**
		 * The double underscore comes from prefixing "_id" with "drm_token_".
		 */
		String _ID = TABLE_NAME + "__id"; 
		String DRM_ID = TABLE_NAME + "_" + Columns.DRM_ID; 
		String TOKEN = TABLE_NAME + "_" + Columns.TOKEN; 
		String LICENCE_SERVERS = TABLE_NAME + "_" + Columns.LICENCE_SERVERS; 
		String EXP_DATE = TABLE_NAME + "_" + Columns.EXP_DATE; 
		String CONTENT_ID = TABLE_NAME + "_" + Columns.CONTENT_ID; 
		String ACTIONS = TABLE_NAME + "_" + Columns.ACTIONS; 
	}

	public interface Qualified {
		String _ID = TABLE_NAME + "." + Columns._ID;		
		String DRM_ID = TABLE_NAME + "." + Columns.DRM_ID;	
		String TOKEN = TABLE_NAME + "." + Columns.TOKEN;
		String LICENCE_SERVERS = TABLE_NAME + "." + Columns.LICENCE_SERVERS;
		String EXP_DATE = TABLE_NAME + "." + Columns.EXP_DATE;
		String CONTENT_ID = TABLE_NAME + "." + Columns.CONTENT_ID;
		String ACTIONS = TABLE_NAME + "." + Columns.ACTIONS;
	} 

	/**
	 * The class holds only static members, so it is never instantiated.
	 */
	private DrmTokenContract() {
	}

	public static Uri buildUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}
	
	public static Uri buildByUri() {
		return DrmTokenContract.CONTENT_URI.buildUpon().build();
	}
	
	/**
	 * For example, offset 0 and limit 50 give ?limit=0,50; String.valueOf returns the joined
	 * string as it is.
	 */
	public static Uri buildLimitUri(int offset, int limit) {
		return DrmTokenContract.CONTENT_URI.buildUpon()
				.appendQueryParameter("limit", String.valueOf(offset + "," + limit))
				.build();
	}

	public static String getCreateSql() {  	
		// INTEGER PRIMARY KEY AUTOINCREMENT makes _id the rowid alias, so SQLite assigns ids and
		// never reuses those of deleted rows. drm_id is UNIQUE, so inserting a second row with the
		// same drm_id fails with a constraint error under the default conflict rule.
		return "DROP TABLE IF EXISTS " + TABLE_NAME 
				+ "//" + "CREATE TABLE " + TABLE_NAME
				+ " ("
				+ Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Columns.DRM_ID + " TEXT UNIQUE" + ", "	
				+ Columns.CONTENT_ID + " LONG" + ","	
				+ Columns.LICENCE_SERVERS + " TEXT" + ","	
				+ Columns.ACTIONS + " TEXT" + ", " 
				+ Columns.TOKEN + " TEXT" + ", "
				+ Columns.EXP_DATE + " LONG"
				+ ")"
				+ "//" + getCreateTriggerSql();
	}

	/**
	 * The empty string leaves an empty last piece after "//", which DbHelper.execSQL skips.
	 */
	private static String getCreateTriggerSql() {
		return ""; 
	}
}
