/*
 * Defines a link table that pairs a movie id with a season id. It holds the table name and spells
 * each column three ways: bare, as a table-prefixed alias and as a table-qualified name. It also
 * holds a projection map from aliases to qualified columns, the content URI and MIME types, SQL
 * that rebuilds the table, and URI builders. MovieJoinSerialSeasonContract reuses its projection
 * and map.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.serials;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public final class MovieAndSerialSeasonContract
{
	private MovieAndSerialSeasonContract() {}

	public static final String TABLE_NAME = "movie_and_content_bundle_package_ref";

	public static final String URI_PATH   = "movie_and_content_bundle_package_ref";

	public static final String[] PROJECTION     = new String[] {
			Columns._ID,
			Names.MOVIE_ID,
			Names.SEASON_ID
	};

	/**
	 * Each key is a PROJECTION name and each value is the SQL it stands for. For example, the
	 * movie alias maps to "movie_and_content_bundle_package_ref.movie_id AS
	 * movie_and_content_bundle_package_ref_movie_id". _id maps to the qualified column with no
	 * alias.
	 */
	public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

	static
	{
		PROJECTION_MAP.put(Columns._ID,        Qualified._ID);
		PROJECTION_MAP.put(Names.MOVIE_ID,     Qualified.MOVIE_ID        + " AS " + Names.MOVIE_ID);
		PROJECTION_MAP.put(Names.SEASON_ID,    Qualified.SEASON_ID       + " AS " + Names.SEASON_ID);
	}


	public static final Uri CONTENT_URI	 = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

	private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
	public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

	public static String getCreateSql()
	{
		// The script starts with the drop, so running it discards the table's existing rows.
		StringBuilder create = new StringBuilder ("DROP TABLE IF EXISTS ").append(TABLE_NAME);

		// The "//" marker separates the drop from the create, so the string is not one SQL
		// statement. _id is declared LONG rather than INTEGER, so it is not an alias for SQLite's
		// rowid and gets no automatic value. ON CONFLICT IGNORE makes SQLite skip any insert that
		// repeats an existing _id.
		create.append ( "//" )
				.append ( "CREATE TABLE " ).append ( TABLE_NAME ).append ( " (" )
				.append ( Columns._ID ).append ( " LONG PRIMARY KEY ON CONFLICT IGNORE," )
				.append ( Columns.MOVIE_ID ).append ( " LONG," )
				.append ( Columns.SEASON_ID).append ( " LONG" )
				.append ( ")" );

		return create.toString();

	}

	public static Uri  buildUri(long id) { return ContentUris.withAppendedId(CONTENT_URI, id); }

	public interface Columns extends BaseColumns
	{
		String MOVIE_ID			        = "movie_id";
		String SEASON_ID	         	= "season_id";
	}

	public interface Names
	{
		/**
		 * Prefixing with the table name keeps these aliases distinct when the join contract merges
		 * this projection with those of other tables.
		 */
		String _ID		   	     		= TABLE_NAME + "__id";
		String MOVIE_ID		   	     	= TABLE_NAME + "_movie_id";
		String SEASON_ID 	       		= TABLE_NAME + "_season_id";
	}

	public interface Qualified
	{
		String _ID         				= TABLE_NAME + "._id";
		String MOVIE_ID				   	= TABLE_NAME + ".movie_id";
		String SEASON_ID   	            = TABLE_NAME + ".season_id";
	}

	public static Uri buildByUri()
	{
		return CONTENT_URI.buildUpon ().build ();
	}

	/**
	 * buildLimitUri(20, 10) appends the query parameter limit=20,10 to CONTENT_URI.
	 */
	public static Uri  buildLimitUri(int begin, int count)
	{ return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(begin + "," +count)).build (); }



	/**
	 * buildByUri(5, 7) yields CONTENT_URI followed by the path segments movie_id/5/season_id/7.
	 */
	public static Uri  buildByUri(long movieId, long seasonId)
	{
		return CONTENT_URI.buildUpon ().appendPath(Columns.MOVIE_ID).appendPath(String.valueOf(movieId))
				                       .appendPath(Columns.SEASON_ID).appendPath(String.valueOf(seasonId)).build ();
	}
}
