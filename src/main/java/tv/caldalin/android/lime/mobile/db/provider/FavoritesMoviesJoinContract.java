/*
 * Describes a joined view of the meta-content table and the favorites table, matched on content
 * _id = favorites content_id and exposed under its own content URI. TABLE_NAME is not a table but
 * a full JOIN expression, usable as a query builder's table expression, so only content that has a
 * favorites row comes back. PROJECTION lists the prefixed aliases a caller may request, drawn from
 * both contracts, and PROJECTION_MAP gives each alias the qualified column it reads. SORT_ORDER
 * orders the results by the favorites' own sort order.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.exstension.FavoritesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;

public class FavoritesMoviesJoinContract {
	public static String URI_PATH = "Meta\u0421ontent-join-favorites";
    /**
     * A plain JOIN is an inner join. A content row with no favorites row is left out, and so is a
     * favorites row whose content_id matches no content _id. A content item listed twice in
     * favorites appears twice in the result.
     */
    public static String TABLE_NAME = MetaContentContract.TABLE_NAME + " JOIN " + FavoritesContract.TABLE_NAME + " ON ( "+MetaContentContract.TABLE_NAME+"." +MetaContentContract.Columns._ID+ " = " + FavoritesContract.TABLE_NAME+"." + FavoritesContract.Columns.CONTENT_ID + " )";

    public static Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    public static String MIME_TYPE = "vnd" + "." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    public static String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
    public static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;


    /**
     * Columns a caller may request from the join. Most are MetaContentContract aliases; the last
     * two come from the favorites table, and because of the join condition CONTENT_ID equals the
     * content _id on every row. Each entry has a matching key in PROJECTION_MAP; an entry without
     * one would be rejected once the map is set on SQLiteQueryBuilder.
     */
    public static final String[] PROJECTION = new String[] {
            MetaContentContract.Names._ID,

            MetaContentContract.Names.TYPE,
            MetaContentContract.Names.FILM_URL,
            MetaContentContract.Names.PROVIDER_ID,

            MetaContentContract.Names.SEASON_ID,
            MetaContentContract.Names.SERIES_ID,
            MetaContentContract.Names.SEASON_NUMBER,
            MetaContentContract.Names.EPISODE_NUMBER,
            MetaContentContract.Names.EPISODE_NAME,

            MetaContentContract.Names.NAME,
            MetaContentContract.Names.DRM_TYPE,
            MetaContentContract.Names.DVR_DRM_TYPE,

            MetaContentContract.Names.DESCRIPTION,
            MetaContentContract.Names.ORIGINAL_NAME,
            MetaContentContract.Names.YEAR,
            MetaContentContract.Names.SERIES_UNIQUE_ID,


            MetaContentContract.Names.ACCESS_LEVEL,
            MetaContentContract.Names.ACCESS_LEVEL_SORT_ORDER,
            MetaContentContract.Names.RECOMMENDED,
            MetaContentContract.Names.START_DATE,
            MetaContentContract.Names.END_DATE,
            MetaContentContract.Names.VERSION,
            MetaContentContract.Names.PARENT,
            MetaContentContract.Names.DURATION,

            MetaContentContract.Names.GENRES_IDS,
            MetaContentContract.Names.GENRES_NAMES,
            MetaContentContract.Names.COUNTRY,

            MetaContentContract.Names.ACTORS,
            MetaContentContract.Names.LOGO,

            MetaContentContract.Names.IMDB_R,
            MetaContentContract.Names.KINOPOISK_R,
            MetaContentContract.Names.DIRECTORS,

            MetaContentContract.Names.PURCHASED,
            MetaContentContract.Names.SERVICES_IDS,

            FavoritesContract.Names.CONTENT_ID,
            FavoritesContract.Names.SORT_ORDER,
    };

    /**
     * Each value qualifies its column with its own table's name, so a column name shared by both
     * tables cannot be ambiguous in the joined result. The result columns carry the same alias
     * strings as the source contracts' Names constants.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<>();
    static {
        // Unlike every other entry, this one has no AS, so its result column is named after the
        // column that MetaContentContract.Qualified._ID selects rather than after Names._ID.
        PROJECTION_MAP.put(MetaContentContract.Names._ID,                       MetaContentContract.Qualified._ID);

        PROJECTION_MAP.put(MetaContentContract.Names.TYPE,                      MetaContentContract.Qualified.TYPE + " AS " + MetaContentContract.Names.TYPE);
        PROJECTION_MAP.put(MetaContentContract.Names.FILM_URL,                  MetaContentContract.Qualified.FILM_URL + " AS " + MetaContentContract.Names.FILM_URL);
        PROJECTION_MAP.put(MetaContentContract.Names.PROVIDER_ID,               MetaContentContract.Qualified.PROVIDER_ID + " AS " + MetaContentContract.Names.PROVIDER_ID);
        PROJECTION_MAP.put(MetaContentContract.Names.DESCRIPTION,               MetaContentContract.Qualified.DESCRIPTION + " AS " + MetaContentContract.Names.DESCRIPTION);
        PROJECTION_MAP.put(MetaContentContract.Names.SEASON_ID,                 MetaContentContract.Qualified.SEASON_ID + " AS " + MetaContentContract.Names.SEASON_ID);
        PROJECTION_MAP.put(MetaContentContract.Names.SERIES_ID,                 MetaContentContract.Qualified.SERIES_ID + " AS " + MetaContentContract.Names.SERIES_ID);
        PROJECTION_MAP.put(MetaContentContract.Names.SEASON_NUMBER,             MetaContentContract.Qualified.SEASON_NUMBER + " AS " + MetaContentContract.Names.SEASON_NUMBER);
        PROJECTION_MAP.put(MetaContentContract.Names.EPISODE_NUMBER,            MetaContentContract.Qualified.EPISODE_NUMBER + " AS " + MetaContentContract.Names.EPISODE_NUMBER);
        PROJECTION_MAP.put(MetaContentContract.Names.EPISODE_NAME,              MetaContentContract.Qualified.EPISODE_NAME + " AS " + MetaContentContract.Names.EPISODE_NAME);
        PROJECTION_MAP.put(MetaContentContract.Names.NAME,                      MetaContentContract.Qualified.NAME + " AS " + MetaContentContract.Names.NAME);
        PROJECTION_MAP.put(MetaContentContract.Names.DRM_TYPE,                  MetaContentContract.Qualified.DRM_TYPE + " AS " + MetaContentContract.Names.DRM_TYPE);
        PROJECTION_MAP.put(MetaContentContract.Names.DVR_DRM_TYPE,              MetaContentContract.Qualified.DVR_DRM_TYPE + " AS " + MetaContentContract.Names.DVR_DRM_TYPE);
        PROJECTION_MAP.put(MetaContentContract.Names.COUNTRY,                   MetaContentContract.Qualified.COUNTRY + " AS " + MetaContentContract.Names.COUNTRY);
        PROJECTION_MAP.put(MetaContentContract.Names.LOGO,                      MetaContentContract.Qualified.LOGO + " AS " + MetaContentContract.Names.LOGO);
        PROJECTION_MAP.put(MetaContentContract.Names.ORIGINAL_NAME,             MetaContentContract.Qualified.ORIGINAL_NAME + " AS " + MetaContentContract.Names.ORIGINAL_NAME);
        PROJECTION_MAP.put(MetaContentContract.Names.YEAR,                      MetaContentContract.Qualified.YEAR + " AS " + MetaContentContract.Names.YEAR);
        PROJECTION_MAP.put(MetaContentContract.Names.SERIES_UNIQUE_ID,          MetaContentContract.Qualified.SERIES_UNIQUE_ID + " AS " + MetaContentContract.Names.SERIES_UNIQUE_ID);
        PROJECTION_MAP.put(MetaContentContract.Names.ACCESS_LEVEL,           MetaContentContract.Qualified.ACCESS_LEVEL + " AS " + MetaContentContract.Names.ACCESS_LEVEL);
        PROJECTION_MAP.put(MetaContentContract.Names.ACCESS_LEVEL_SORT_ORDER,   MetaContentContract.Qualified.ACCESS_LEVEL_SORT_ORDER + " AS " + MetaContentContract.Names.ACCESS_LEVEL_SORT_ORDER);
        PROJECTION_MAP.put(MetaContentContract.Names.RECOMMENDED,               MetaContentContract.Qualified.RECOMMENDED + " AS " + MetaContentContract.Names.RECOMMENDED);
        PROJECTION_MAP.put(MetaContentContract.Names.START_DATE,                MetaContentContract.Qualified.START_DATE + " AS " + MetaContentContract.Names.START_DATE);
        PROJECTION_MAP.put(MetaContentContract.Names.END_DATE,                  MetaContentContract.Qualified.END_DATE + " AS " + MetaContentContract.Names.END_DATE);
        PROJECTION_MAP.put(MetaContentContract.Names.VERSION,                   MetaContentContract.Qualified.VERSION + " AS " + MetaContentContract.Names.VERSION);
        PROJECTION_MAP.put(MetaContentContract.Names.PARENT,                    MetaContentContract.Qualified.PARENT + " AS " + MetaContentContract.Names.PARENT);
        PROJECTION_MAP.put(MetaContentContract.Names.DURATION,                  MetaContentContract.Qualified.DURATION + " AS " + MetaContentContract.Names.DURATION);
        PROJECTION_MAP.put(MetaContentContract.Names.GENRES_IDS,                MetaContentContract.Qualified.GENRES_IDS + " AS " + MetaContentContract.Names.GENRES_IDS);
        PROJECTION_MAP.put(MetaContentContract.Names.GENRES_NAMES,              MetaContentContract.Qualified.GENRES_NAMES + " AS " + MetaContentContract.Names.GENRES_NAMES);
        PROJECTION_MAP.put(MetaContentContract.Names.ACTORS,                    MetaContentContract.Qualified.ACTORS + " AS " + MetaContentContract.Names.ACTORS);
        PROJECTION_MAP.put(MetaContentContract.Names.DIRECTORS,                 MetaContentContract.Qualified.DIRECTORS + " AS " + MetaContentContract.Names.DIRECTORS);
        PROJECTION_MAP.put(MetaContentContract.Names.PURCHASED,                 MetaContentContract.Qualified.PURCHASED + " AS " + MetaContentContract.Names.PURCHASED);
        PROJECTION_MAP.put(MetaContentContract.Names.IMDB_R,                    MetaContentContract.Qualified.IMDB_R + " AS " + MetaContentContract.Names.IMDB_R);
        // The key KINOPOISK_R is fed from Qualified.KINOP_R; the two constants have different
        // names, so a rename has to touch both.
        PROJECTION_MAP.put(MetaContentContract.Names.KINOPOISK_R,                   MetaContentContract.Qualified.KINOP_R + " AS " + MetaContentContract.Names.KINOPOISK_R);

        PROJECTION_MAP.put(MetaContentContract.Names.SERVICES_IDS,                  MetaContentContract.Qualified.SERVICES_IDS + " AS " + MetaContentContract.Names.SERVICES_IDS);

        // The favorites columns are read through FavoritesContract.Qualified, that is, from the
        // favorites row joined to this content item.
        PROJECTION_MAP.put(FavoritesContract.Names.CONTENT_ID,                  FavoritesContract.Qualified.CONTENT_ID + " AS " + FavoritesContract.Names.CONTENT_ID);
        PROJECTION_MAP.put(FavoritesContract.Names.SORT_ORDER,                  FavoritesContract.Qualified.SORT_ORDER + " AS " + FavoritesContract.Names.SORT_ORDER);
    }

    /**
     * Returns a Uri equal to CONTENT_URI.
     */
    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Sorts ascending by the favorites contract's qualified SORT_ORDER column, so the results
     * follow the order stored with the favorites rows rather than any order of the content table.
     */
    public static final String SORT_ORDER = FavoritesContract.Qualified.SORT_ORDER + " ASC";
}
