/*
 * Defines a link table that pairs a serial id with a serial genre id. It holds the table name and
 * spells each column bare, as a table-prefixed alias and as a table-qualified name. It also holds
 * a projection map between them, the content URI and MIME types, SQL that rebuilds the table, URI
 * builders and a sort order by genre id.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.serials;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public final class SerialAndSerialGenreContract
{
	private SerialAndSerialGenreContract() {}

	public static final String TABLE_NAME = "serial_and_serial_genre_ref";

	public static final String URI_PATH   = "serial_and_serial_genre_ref";

	/**
	 * The trailing comma is legal Java; the array holds three names.
	 */
	public static final String[] PROJECTION     = new String[] {
			Columns._ID,
			Names.SERIAL_ID,
			Names.SERIAL_GENRE_ID,
	};

	public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

	static
	{
		// Maps each alias to its qualified column. For example,
		// serial_and_serial_genre_ref_serial_id maps to "serial_and_serial_genre_ref.serial_id AS
		// serial_and_serial_genre_ref_serial_id". _id stays unaliased.
		PROJECTION_MAP.put(Columns._ID,               Qualified._ID);
		PROJECTION_MAP.put(Names.SERIAL_ID,           Qualified.SERIAL_ID           + " AS " + Names.SERIAL_ID);
		PROJECTION_MAP.put(Names.SERIAL_GENRE_ID,     Qualified.SERIAL_GENRE_ID     + " AS " + Names.SERIAL_GENRE_ID);
	}

	public static final Uri CONTENT_URI	 = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

	private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
	public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

	public static String getCreateSql()
	{
		// Returns a drop and a create statement joined by a "//" marker, so the result is not one
		// SQL statement. Running it replaces the table and loses its rows.
		StringBuilder create = new StringBuilder ("DROP TABLE IF EXISTS ").append(TABLE_NAME);

		// _id is declared LONG rather than INTEGER, so it is not an alias for SQLite's rowid and
		// gets no automatic value. ON CONFLICT IGNORE skips inserts that repeat an existing _id.
		create.append ( "//" )
				.append ( "CREATE TABLE " ).append ( TABLE_NAME ).append ( " (" )
				.append ( Columns._ID ).append ( " LONG PRIMARY KEY ON CONFLICT IGNORE," )
				.append ( Columns.SERIAL_ID ).append ( " LONG," )
				.append ( Columns.SERIAL_GENRE_ID).append ( " LONG" )
				.append ( ")" );

		return create.toString();

	}

	public static Uri  buildUri(long id) { return ContentUris.withAppendedId(CONTENT_URI, id); }

	public interface Columns extends BaseColumns
	{
		String SERIAL_ID			          = "serial_id";
		String SERIAL_GENRE_ID				  = "serial_genre_id";
	}

	public interface Names
	{
		/**
		 * The double underscore in "__id" arises because the column name itself begins with an
		 * underscore.
		 */
		String _ID		   	     						  = TABLE_NAME + "__id";  //$NON-NLS-1$
		String SERIAL_ID		   				          = TABLE_NAME + "_serial_id"; //$NON-NLS-1$
		String SERIAL_GENRE_ID 	             = TABLE_NAME + "_serial_genre_id"; //$NON-NLS-1$
	}

	public interface Qualified
	{
		String _ID         							                    = TABLE_NAME + "._id"; //$NON-NLS-1$
		String SERIAL_ID				   		                      = TABLE_NAME + ".serial_id"; //$NON-NLS-1$
		String SERIAL_GENRE_ID   	     = TABLE_NAME + ".serial_genre_id"; //$NON-NLS-1$
	}


	public static Uri buildByUri()
	{
		return CONTENT_URI.buildUpon ().build ();
	}

	/**
	 * buildLimitUri(10, 5) appends the query parameter limit=10,5 to CONTENT_URI.
	 */
	public static Uri  buildLimitUri(int begin, int count)
	{ return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(begin + "," +count)).build (); }

	/**
	 * buildByUri(3, 12) yields CONTENT_URI followed by the path segments
	 * serial_id/3/serial_genre_id/12.
	 */
	public static Uri  buildByUri(long serialId, long serialGenreId)
	{
		return CONTENT_URI.buildUpon ().appendPath(Columns.SERIAL_ID).appendPath(String.valueOf(serialId))
				                           .appendPath(Columns.SERIAL_GENRE_ID).appendPath(String.valueOf(serialGenreId)).build ();
	}

	/**
	 * Sorts ascending by genre id, written table-qualified as
	 * serial_and_serial_genre_ref.serial_genre_id.
	 */
	public static final String SORT_ORDER =  Qualified.SERIAL_GENRE_ID + " ASC";
}
