/*
 * Describes the channels_modify_time table for the content provider: its columns, the URIs and
 * MIME types that address it, and the schema script that DbHelper.createDB runs. getCreateSql
 * joins its statements with "//" so DbHelper.execSQL can split them and run them one at a time.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class ChannelModifyTimeContract {

	/**
	 * Evaluates to "time  DESC"; the doubled space does no harm in SQL.
	 */
	public static final String SORT_NAME = Columns.TIME + " " + " DESC"; 
	public static final String TABLE_NAME = "channels_modify_time";

	public static final String URI_PATH = "channels_modify_time"; 
	public static final String[] PROJECTION = {
			BaseColumns._ID,
			Columns.TIME, 
			Columns.EPG_UPDATE,
	};

	/**
	 * Reads BaseDbProvider.AUTHORITY once, when this class is first loaded.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ BaseDbProvider.AUTHORITY + "/" + URI_PATH);

	private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY
			+ "." + URI_PATH;
	public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/" + MIME_TYPE;

	public interface Columns extends BaseColumns {
		String TIME = "time";

		String EPG_UPDATE = "epg_update";
	}

	public static Uri buildUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}
	
	public static Uri buildByUri() {
		return ChannelModifyTimeContract.CONTENT_URI.buildUpon().build();
	}
	
	/**
	 * Adds a limit=offset,limit query parameter; for example, offset 20 and limit 10 give
	 * ?limit=20,10.
	 */
	public static Uri buildLimitUri(int offset, int limit) {
		return ChannelModifyTimeContract.CONTENT_URI.buildUpon()
				.appendQueryParameter("limit", String.valueOf(offset + "," + limit))
				.build();
	}

	public static String getCreateSql() {  	
		// The trigger part is empty, so the script ends in "//" and DbHelper.execSQL drops that
		// empty piece. A LONG PRIMARY KEY is not SQLite's rowid alias, so each row's _id must come
		// from the inserted values.
		return "DROP TABLE IF EXISTS " + TABLE_NAME 
				+ "//" + "CREATE TABLE " + TABLE_NAME
				+ " ("
				+ Columns._ID + " LONG PRIMARY KEY" + ","					
				+ Columns.TIME + " LONG" + ","
				+ Columns.EPG_UPDATE + " INTEGER"
				+ ")"
				+ "//" + getCreateTriggerSql();
	}

	private static String getCreateTriggerSql() {
		return ""; 
	}
}
