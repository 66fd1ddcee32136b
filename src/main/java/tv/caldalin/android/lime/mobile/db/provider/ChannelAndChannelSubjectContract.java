/*
 * Contract for a link table that pairs channel ids with subject ids, giving its column names,
 * projection, URIs and MIME types in the same layout as the catch-up program contract.
 * PROJECTION_MAP turns each requested alias into its table-qualified expression, and getCreateSql
 * returns the drop and create statements, separated by "//".
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class ChannelAndChannelSubjectContract
{
	public interface Columns extends BaseColumns
	{
		String CHANNEL_ID = "channel_id";

		String SUBJECT_ID = "subject_id";
	}

	public interface Qualified
	{
		String _ID           = TABLE_NAME    + "." + Columns._ID;
		String CHANNEL_ID    = TABLE_NAME    + "." + Columns.CHANNEL_ID;
		String SUBJECT_ID    = TABLE_NAME    + "." + Columns.SUBJECT_ID;
	}

	public interface Names
	{
		String _ID           = TABLE_NAME    + "_" + Columns._ID;
		String CHANNEL_ID    = TABLE_NAME    + "_" + Columns.CHANNEL_ID;
		String SUBJECT_ID    = TABLE_NAME    + "_" + Columns.SUBJECT_ID;
	}

	/**
	 * Private so that the class is never instantiated; it holds only constants and static helpers.
	 */
	private ChannelAndChannelSubjectContract()
	{
        /* nop */
	}

	public static final String TABLE_NAME      = "channel_and_channel_subject_ref";

	public static final String URI_PATH        = TABLE_NAME;

	/**
	 * Orders rows by subject id, ascending, qualified so the clause still resolves in a join.
	 */
	public static final String SORT_ORDER      = Qualified.SUBJECT_ID + " ASC ";

	/**
	 * Unlike the catch-up contract, _id appears only bare, so results carry _id,
	 * channel_and_channel_subject_ref_channel_id and channel_and_channel_subject_ref_subject_id.
	 */
	public static final String[] PROJECTION = new String[]
	{
		Columns._ID,
		Names.CHANNEL_ID,
		Names.SUBJECT_ID
	};

	public static final Map<String,String> PROJECTION_MAP = new HashMap<>();

	static
	{
		PROJECTION_MAP.put(Columns._ID,          Qualified._ID );
		PROJECTION_MAP.put(Names.CHANNEL_ID,     Qualified.CHANNEL_ID  + " AS " + Names.CHANNEL_ID);
		PROJECTION_MAP.put(Names.SUBJECT_ID,     Qualified.SUBJECT_ID + " AS " + Names.SUBJECT_ID);
	}

	public static final Uri CONTENT_URI               = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + TABLE_NAME);

	private static final String MIME_TYPE                    = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;

	public static final String CONTENT_TYPE_LIST      = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;

	public static final String CONTENT_TYPE_ITEM      = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

	/**
	 * Drops any existing link table and recreates it empty; inserting a row whose _id already
	 * exists is ignored, and the old row is kept.
	 */
	public static String getCreateSql()
	{
		return new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME)
			.append("//")
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,")
			.append(Columns.CHANNEL_ID).append(" LONG,")
			.append(Columns.SUBJECT_ID).append(" LONG")
			.append(")")
			.toString();
	}

	public static Uri buildUri(long id)
	{
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	public static Uri buildByUri()
	{
		return CONTENT_URI.buildUpon().build();
	}

	public static Uri buildLimitUri(int offset, int limit)
	{
		return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(offset + "," + limit)).build();
	}

	public static Uri buildByUri(long channel,long subject)
	{
        return CONTENT_URI.buildUpon().appendPath(Columns.CHANNEL_ID).appendPath(String.valueOf(channel)).appendPath(Columns.SUBJECT_ID).appendPath(String.valueOf(subject)).build();
	}

}
