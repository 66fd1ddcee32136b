/*
 * Describes a query target that joins the movie-season link table to content_bundle_package and
 * movie. It uses the join clause in place of a table name. Its projection and projection map are
 * merged from three other contracts, and it adds a sort order, content URI, MIME types and URI
 * builders.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.serials;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.MovieContract;

public class MovieJoinSerialSeasonContract
{
	private MovieJoinSerialSeasonContract() {}

	/**
	 * Used where a table name is expected. Each link row is matched to the bundle whose _id equals
	 * its season_id and to the movie whose _id equals its movie_id. Because both are inner joins,
	 * link rows lacking either match drop out.
	 */
	public static final String TABLE_NAME = MovieAndSerialSeasonContract.TABLE_NAME + " JOIN "
			                                + "content_bundle_package" + " ON ("
			                                + MovieAndSerialSeasonContract.Qualified.SEASON_ID + " = "
			                                + "content_bundle_package._id" + " ) JOIN "
			                                + "movie" + " ON ("
			                                + MovieAndSerialSeasonContract.Qualified.MOVIE_ID + " = "
			                                + "movie._id" + " )";

	public static final String URI_PATH        = "movie_and_content_bundle_package_ref-join-movie";

	private static final ArrayList<String> PROJECTIONS = new ArrayList<String>();

	static
	{
		// ArrayList.remove(Object) deletes only the first match. It therefore runs after each
		// addAll to drop the bare _id that part brings in, leaving table-prefixed names.
		PROJECTIONS.addAll(Arrays.asList(MovieContract.PROJECTION));
		PROJECTIONS.remove(BaseColumns._ID);
		PROJECTIONS.addAll(Arrays.asList(SerialSeasonContract.PROJECTION));
		PROJECTIONS.remove(BaseColumns._ID);
		PROJECTIONS.addAll(Arrays.asList(MovieAndSerialSeasonContract.PROJECTION));
		PROJECTIONS.remove(BaseColumns._ID);
	}

	/**
	 * This must stay below the static block above. Static initializers run in textual order, so
	 * moving it up would copy an empty list.
	 */
	public static final String[] PROJECTION = PROJECTIONS.toArray(new String [PROJECTIONS.size()]);

	public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
	static
	{
		// Later putAll calls overwrite equal keys. Removing _id after each merge leaves no bare
		// _id key in the joined map.
		PROJECTION_MAP.putAll(MovieContract.PROJECTION_MAP);
		PROJECTION_MAP.remove(BaseColumns._ID);

		PROJECTION_MAP.putAll(SerialSeasonContract.PROJECTION_MAP);
		PROJECTION_MAP.remove(BaseColumns._ID);

		PROJECTION_MAP.putAll(MovieAndSerialSeasonContract.PROJECTION_MAP);
		PROJECTION_MAP.remove(BaseColumns._ID);
	}

	/**
	 * Orders by bundle name, then movie android_id, then movie name, all ascending. Names are
	 * qualified because content_bundle_package and movie both have a name column.
	 */
	public static final String SORT_BUNDLE_NAME_ASC_MOVIE_SORT_KEY_ASK_MOVIE_ANDROID_ID_ASK_MOVIE_NAME_ASK =  "content_bundle_package.name" + "  ASC " + ", "+
			                                                                                                   "movie.android_id" + " ASC  " + ", " +
			                                                                                                   "movie.name" + " ASC ";

	public static final Uri CONTENT_URI	 = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

	private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
	public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

	public static Uri  buildByUri()
	{
		return CONTENT_URI.buildUpon ().build ();
	}

	/**
	 * buildLimitUri(0, 50) appends the query parameter limit=0,50, the same shape the link
	 * contract uses.
	 */
	public static Uri  buildLimitUri(int begin, int count)
	{ return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(begin + "," +count)).build (); }

}
