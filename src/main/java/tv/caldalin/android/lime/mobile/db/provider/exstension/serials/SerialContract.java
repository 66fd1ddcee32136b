/*
 * Defines the serial table for a content provider. It spells every column bare, as a
 * table-prefixed alias and as a table-qualified name, and builds the projection and projection map
 * from these. It also holds three sort orders, the content URI, MIME types and URI builders.
 * getCreateSql chains droptableIfExists, the CREATE TABLE text and getCreateTriggerSql into one
 * "//"-separated script that rebuilds the table and a delete trigger on the search table. Columns
 * feed the DDL, Names the cursor column names, and Qualified the SQL in the map and sort orders.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.serials;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public final class SerialContract
{
	private SerialContract() {}

	/**
	 * Puts the highest rating first, written as serial.rating so the table is named explicitly.
	 */
	public static final String SORT_ORDER = Qualified.RATING + "  DESC";

	public static final String SORT_NAME = Qualified.NAME + "  ASC";

	/**
	 * Sorts by android_id ascending, then by name ascending. android_id is declared TEXT, so ids
	 * compare as strings: "10" sorts before "9".
	 */
	public static final String SORT_SORT_KEY_ASK_ANDROID_ID_ASK_NAME_ASK = ""+
			                                                                   Qualified.ANDROID_ID +" ASC  " +", "+
			                                                                   Qualified.NAME + " ASC ";

	/**
	 * Evaluates to "serial". It prefixes every Names and Qualified value and the trigger name, so
	 * changing it renames all of them and the cursor columns.
	 */
	public static final String TABLE_NAME = "" +
			                                    "serial";

  public static final String URI_PATH   = "" +
			                                    "serial" ;

	/**
	 * Holds 29 entries: the bare _id from BaseColumns, then serial__id and 27 more prefixed
	 * aliases, one for each remaining table column. Both id entries resolve to serial._id through
	 * PROJECTION_MAP.
	 */
	public static final String[] PROJECTION     = new String[] {
			Columns._ID,
			Names._ID,
			Names.NAME,
			Names.YEAR,
			Names.ACTORS,
			Names.DIRECTOR,
			Names.PRODUCER,
			Names.AGE_LEVEL,
			Names.NEW_DAYS,
			Names.DESCRIPTION,
			Names.COUNTRY,
			Names.LOGO,
			Names.LOGO2,
			Names.LOGO3,
			Names.LOGO4,
			Names.LOGO5,
			Names.ACCESS_LEVEL_ID,
			Names.RECOMMENDED,
			Names.CONTENT_USAGE_RULE_ID,
			Names.START_DATE,
			Names.END_DATE,
			Names.RATING,
			Names.IMDB_RATING,
			Names.KINOPOISK_RATING,
			Names.ANDROID_ID,
			Names.START_TIME_RESTRICT_UTC_SEC,
			Names.END_TIME_RESTRICT_UTC_SEC,
			Names.CONTENT_PACKAGE_ID,
			Names.GENRES_IDS
	};

	/**
	 * Keys are PROJECTION names and values are the SQL selected for them. The aliases follow the
	 * column strings, not the constant names. For example, ACCESS_LEVEL_ID maps "serial_al" to
	 * "serial.al AS serial_al".
	 */
	public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
	static
	{
		// Unlike every other entry, the bare _id key has no AS clause.
		PROJECTION_MAP.put(Columns._ID,                           Qualified._ID);
		PROJECTION_MAP.put(Names._ID,                             Qualified._ID            + " AS " + Names._ID);
		PROJECTION_MAP.put(Names.NAME,                            Qualified.NAME           + " AS " + Names.NAME);
		PROJECTION_MAP.put(Names.YEAR,                            Qualified.YEAR           + " AS " + Names.YEAR);
		PROJECTION_MAP.put(Names.ACTORS,                          Qualified.ACTORS         + " AS " + Names.ACTORS);
		PROJECTION_MAP.put(Names.DIRECTOR,                        Qualified.DIRECTOR       + " AS " + Names.DIRECTOR);
		PROJECTION_MAP.put(Names.PRODUCER,                        Qualified.PRODUCER       + " AS " + Names.PRODUCER);
		PROJECTION_MAP.put(Names.AGE_LEVEL,                       Qualified.AGE_LEVEL      + " AS " + Names.AGE_LEVEL);
		PROJECTION_MAP.put(Names.NEW_DAYS,                        Qualified.NEW_DAYS       + " AS " + Names.NEW_DAYS);
		PROJECTION_MAP.put(Names.DESCRIPTION,                     Qualified.DESCRIPTION    + " AS " + Names.DESCRIPTION);
		PROJECTION_MAP.put(Names.COUNTRY,                         Qualified.COUNTRY        + " AS " + Names.COUNTRY);
		PROJECTION_MAP.put(Names.LOGO,                            Qualified.LOGO           + " AS " + Names.LOGO);
		PROJECTION_MAP.put(Names.LOGO2,                           Qualified.LOGO2          + " AS " + Names.LOGO2);
		PROJECTION_MAP.put(Names.LOGO3,                           Qualified.LOGO3          + " AS " + Names.LOGO3);
		PROJECTION_MAP.put(Names.LOGO4,                           Qualified.LOGO4          + " AS " + Names.LOGO4);
		PROJECTION_MAP.put(Names.LOGO5,                           Qualified.LOGO5          + " AS " + Names.LOGO5);
		PROJECTION_MAP.put(Names.ACCESS_LEVEL_ID,                 Qualified.AL             + " AS " + Names.ACCESS_LEVEL_ID);
		PROJECTION_MAP.put(Names.RECOMMENDED,                     Qualified.IR             + " AS " + Names.RECOMMENDED);
		PROJECTION_MAP.put(Names.CONTENT_USAGE_RULE_ID,           Qualified.CONTENT_USAGE_RULE_ID      + " AS " + Names.CONTENT_USAGE_RULE_ID);
		PROJECTION_MAP.put(Names.START_DATE,                      Qualified.START_DATE     + " AS " + Names.START_DATE);
		PROJECTION_MAP.put(Names.END_DATE,                        Qualified.END_DATE       + " AS " + Names.END_DATE);
		PROJECTION_MAP.put(Names.RATING,                          Qualified.RATING         + " AS " + Names.RATING);
		// IMDB_RATING and KINOPOISK_RATING resolve to the short columns imdb_r and kinop_r,
		// aliased as serial_imdb_r and serial_kinop_r.
		PROJECTION_MAP.put(Names.IMDB_RATING,                     Qualified.IMDB_R         + " AS " + Names.IMDB_RATING);
		PROJECTION_MAP.put(Names.KINOPOISK_RATING,                Qualified.KINOP_R        + " AS " + Names.KINOPOISK_RATING);
		PROJECTION_MAP.put(Names.ANDROID_ID,                      Qualified.ANDROID_ID     + " AS " + Names.ANDROID_ID);
		PROJECTION_MAP.put(Names.START_TIME_RESTRICT_UTC_SEC,     Qualified.START_TIME_RESTRICT_UTC_SEC + " AS " + Names.START_TIME_RESTRICT_UTC_SEC);
		PROJECTION_MAP.put(Names.END_TIME_RESTRICT_UTC_SEC,       Qualified.END_TIME_RESTRICT_UTC_SEC   + " AS " + Names.END_TIME_RESTRICT_UTC_SEC);
		PROJECTION_MAP.put(Names.CONTENT_PACKAGE_ID,              Qualified.CONTENT_PACKAGE_ID  + " AS " + Names.CONTENT_PACKAGE_ID);
		PROJECTION_MAP.put(Names.GENRES_IDS,                      Qualified.GENRES_IDS          + " AS " + Names.GENRES_IDS);
	}



  public static final Uri CONTENT_URI	 = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

	private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
	/**
	 * The list type reads vnd.android.cursor.dir/vnd.AUTHORITY.serial, with the provider's
	 * authority in place of AUTHORITY.
	 */
	public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

	/**
	 * Produces four statements in order: a table drop, the CREATE TABLE, a trigger drop and the
	 * trigger's CREATE. They are joined by "//" markers rather than semicolons, so the result is a
	 * script, not one SQL statement.
	 */
	public static String getCreateSql()
	{
		// Starting with droptableIfExists() means that running the script discards all existing
		// serial rows.
		StringBuilder create = new StringBuilder(droptableIfExists());

		// _id is declared LONG rather than INTEGER, so it is not an alias for SQLite's rowid and
		// gets no automatic value. ON CONFLICT IGNORE skips inserts that repeat an existing _id.
		// SQLite maps LONG to NUMERIC affinity, FLOAT to REAL, INTEGER to INTEGER and TEXT to
		// TEXT. The closing "//" ends this statement before the trigger text follows.
		create.append("//").append("CREATE TABLE ").append(TABLE_NAME).append(" (").
					 append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,").
					 append(Columns.NAME).append(" TEXT,").
					 append(Columns.YEAR).append(" TEXT,").
					 append(Columns.ACTORS).append(" TEXT,").
					 append(Columns.DIRECTOR).append(" TEXT,").
					 append(Columns.PRODUCER).append(" TEXT,").
					 append(Columns.AGE_LEVEL).append(" LONG,").
					 append(Columns.NEW_DAYS).append(" INTEGER,").
					 append(Columns.DESCRIPTION).append(" TEXT,").
					 append(Columns.COUNTRY).append(" TEXT,").
					 append(Columns.LOGO).append(" TEXT,").
					 append(Columns.LOGO2).append(" TEXT,").
					 append(Columns.LOGO3).append(" TEXT,").
					 append(Columns.LOGO4).append(" TEXT,").
					 append(Columns.LOGO5).append(" TEXT,").
					 append(Columns.AL).append(" LONG,").
					 append(Columns.IR).append(" INTEGER,").
					 append(Columns.CONTENT_USAGE_RULE_ID).append(" LONG,").
					 append(Columns.START_DATE).append(" LONG,").
					 append(Columns.END_DATE).append(" LONG,").
					 append(Columns.RATING).append(" FLOAT,").
					 append(Columns.IMDB_R).append(" FLOAT,").
					 append(Columns.KINOP_R).append(" FLOAT,").
					 append(Columns.ANDROID_ID).append(" TEXT,").
					 append(Columns.START_TIME_RESTRICT_UTC_SEC).append(" LONG,").
					 append(Columns.END_TIME_RESTRICT_UTC_SEC).append(" LONG,").
					 append(Columns.CONTENT_PACKAGE_ID).append(" LONG,").
					 append(Columns.GENRES_IDS).append(" TEXT").
					 append(")").append("//");

		// The trigger must follow the CREATE TABLE, because SQLite refuses to create a trigger on
		// a table that does not exist yet.
		create.append(getCreateTriggerSql());


		return create.toString();
	}



	/**
	 * Has ratingTypeAssign write the trigger drop, head and DELETE, then closes the body. The
	 * result is "//DROP TRIGGER IF EXISTS serial_delete_search//CREATE TRIGGER
	 * serial_delete_search AFTER DELETE  ON serial FOR EACH ROW BEGIN DELETE FROM search WHERE
	 * movie_id = OLD._id; END".
	 */
	private static String getCreateTriggerSql()
	{
		StringBuilder create = new StringBuilder();
		ratingTypeAssign(create);
		// Closes the BEGIN block that ratingTypeAssign leaves open; without it the CREATE TRIGGER
		// is incomplete.
		create.append(";").append(" END");
		return create.toString();
	}

	// Trigger that removes the search rows of a deleted serial
	private static void ratingTypeAssign(StringBuilder create) {
		// Dropping the trigger first lets the script run again without a trigger-already-exists
		// error. The body matches search rows whose movie_id equals the deleted serial's _id, and
		// it stops before its terminator.
		create.append("//").append("DROP TRIGGER IF EXISTS ").append(TABLE_NAME).append("_delete_").append("search").
								 append("//").append("CREATE TRIGGER ").append(TABLE_NAME).append("_delete_").append("search").
								 append(" AFTER DELETE ").
								 append(" ON ").append(TABLE_NAME).append(" FOR EACH ROW BEGIN").
								 append(" DELETE FROM ").append("search").
								 append(" WHERE ").append("movie_id").
								 append(" = OLD.").append(Columns._ID);
	}

	/**
	 * buildUri(42) gives CONTENT_URI with a final path segment of 42, via
	 * ContentUris.withAppendedId.
	 */
	public static Uri  buildUri(long id) { return ContentUris.withAppendedId(CONTENT_URI, id); }

	/**
	 * Returns a new Uri equal to CONTENT_URI, with no extra segments or parameters.
	 */
	public static Uri buildByUri()
	{
		return CONTENT_URI.buildUpon ().build ();
	}

	/**
	 * buildLimitUri(0, 25) appends the query parameter limit=0,25 to CONTENT_URI.
	 */
	public static Uri  buildLimitUri(int begin, int count)
	{ return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(begin + "," +count)).build (); }

	/**
	 * These are the bare column names used in CREATE TABLE; _ID comes from BaseColumns as "_id".
	 * Names and Qualified spell their strings out separately, so renaming a column here does not
	 * update them.
	 */
	public interface Columns extends BaseColumns
	{
		String NAME					 										= "name";
		String YEAR														= "year";
		String ACTORS			 									= "actors";
		String DIRECTOR            						= "director";
		String PRODUCER 											= "producer";
		String AGE_LEVEL											= "age_level";
		String NEW_DAYS												= "new_days";
		String DESCRIPTION					 			= "description";
		String COUNTRY           	   				= "country";
		String LOGO         	 							= "logo";
		String LOGO2         	 							= "logo2";
		String LOGO3         	 							= "logo3";
		String LOGO4         	 							= "logo4";
		String LOGO5         	 							= "logo5";
    String AL     	 											= "al";
    String IR     	 											= "ir";
    String CONTENT_USAGE_RULE_ID        			= "content_usage_rule_id";
		String START_DATE              						  = "start_date";
		String END_DATE														= "end_date";
		String RATING	           	                 	= "rating";
		String IMDB_R	           	                 	= "imdb_r";
		String KINOP_R	           	                 	= "kinop_r";
		String ANDROID_ID                       = "android_id";
		String START_TIME_RESTRICT_UTC_SEC      = "start_time_restrict_utc_sec";
		String END_TIME_RESTRICT_UTC_SEC        = "end_time_restrict_utc_sec";
		String CONTENT_PACKAGE_ID               = "content_package_id";
		String GENRES_IDS                       = "genres_ids";
	}

	/**
	 * These table-prefixed aliases serve as cursor column names. Four constants are named
	 * differently from their columns: ACCESS_LEVEL_ID, RECOMMENDED, IMDB_RATING and
	 * KINOPOISK_RATING hold serial_al, serial_ir, serial_imdb_r and serial_kinop_r.
	 */
	public interface Names
	{
		String _ID		   	     		             = TABLE_NAME + "__id";  //$NON-NLS-1$
		String NAME		 		 		         			 = TABLE_NAME + "_name"; //$NON-NLS-1$
		String YEAR													 = TABLE_NAME + "_year"; //$NON-NLS-1$
		String ACTORS				 					 = TABLE_NAME + "_actors"; //$NON-NLS-1$
		String DIRECTOR           			 = TABLE_NAME + "_director"; //$NON-NLS-1$
		String PRODUCER   	     			   = TABLE_NAME + "_producer"; //$NON-NLS-1$
		String AGE_LEVEL	           	 	   = TABLE_NAME + "_age_level"; //$NON-NLS-1$
		String NEW_DAYS              		 = TABLE_NAME + "_new_days"; //$NON-NLS-1$
		String DESCRIPTION					 	   = TABLE_NAME + "_description"; //$NON-NLS-1$
		String COUNTRY           	 			 = TABLE_NAME + "_country"; //$NON-NLS-1$
		String LOGO         	 					 = TABLE_NAME + "_logo"; //$NON-NLS-1$
		String LOGO2         	 					 = TABLE_NAME + "_logo2"; //$NON-NLS-1$
		String LOGO3         	 					 = TABLE_NAME + "_logo3"; //$NON-NLS-1$
		String LOGO4         	 					 = TABLE_NAME + "_logo4"; //$NON-NLS-1$
		String LOGO5         	 					 = TABLE_NAME + "_logo5"; //$NON-NLS-1$
    String ACCESS_LEVEL_ID  	     	 = TABLE_NAME + "_al"; //$NON-NLS-1$
    String RECOMMENDED    	         	 = TABLE_NAME + "_ir"; //$NON-NLS-1$
    String CONTENT_USAGE_RULE_ID    		 = TABLE_NAME + "_content_usage_rule_id"; //$NON-NLS-1$
		String START_DATE              	     = TABLE_NAME + "_start_date"; //$NON-NLS-1$
		String END_DATE										   = TABLE_NAME + "_end_date"; //$NON-NLS-1$
		String RATING	           	               = TABLE_NAME + "_rating"; //$NON-NLS-1$
		String IMDB_RATING	           	         = TABLE_NAME + "_imdb_r"; //$NON-NLS-1$
		String KINOPOISK_RATING	               = TABLE_NAME + "_kinop_r"; //$NON-NLS-1$
		String ANDROID_ID                        = TABLE_NAME + "_android_id"; //$NON-NLS-1$
		String START_TIME_RESTRICT_UTC_SEC       = TABLE_NAME + "_start_time_restrict_utc_sec"; //$NON-NLS-1$
		String END_TIME_RESTRICT_UTC_SEC         = TABLE_NAME + "_end_time_restrict_utc_sec"; //$NON-NLS-1$
		String CONTENT_PACKAGE_ID                = TABLE_NAME + "_content_package_id"; //$NON-NLS-1$
		String GENRES_IDS                        = TABLE_NAME + "_genres_ids"; //$NON-NLS-1$
	}

	/**
	 * These table.column forms are the select expressions in PROJECTION_MAP and the keys of the
	 * sort orders.
	 */
	public interface Qualified
	{
		String _ID    				   						= TABLE_NAME + "._id"; //$NON-NLS-1$
		String NAME	   		 	   				  		= TABLE_NAME + ".name"; //$NON-NLS-1$
		String YEAR												  = TABLE_NAME + ".year"; //$NON-NLS-1$
		String ACTORS			 			  		 = TABLE_NAME + ".actors"; //$NON-NLS-1$
		String DIRECTOR        					 = TABLE_NAME + ".director"; //$NON-NLS-1$
		String PRODUCER    	           		 = TABLE_NAME + ".producer"; //$NON-NLS-1$
		String AGE_LEVEL	           	 		 = TABLE_NAME + ".age_level"; //$NON-NLS-1$
		String NEW_DAYS              		 = TABLE_NAME + ".new_days"; //$NON-NLS-1$
		String DESCRIPTION					 		 = TABLE_NAME + ".description"; //$NON-NLS-1$
		String COUNTRY           					 = TABLE_NAME + ".country"; //$NON-NLS-1$
		String LOGO									 = TABLE_NAME + ".logo"; //$NON-NLS-1$
		String LOGO2       	 			  	 = TABLE_NAME + ".logo2"; //$NON-NLS-1$
		String LOGO3        	     			 = TABLE_NAME + ".logo3"; //$NON-NLS-1$
		String LOGO4        	     			 = TABLE_NAME + ".logo4"; //$NON-NLS-1$
		String LOGO5        	     			 = TABLE_NAME + ".logo5"; //$NON-NLS-1$
    String AL    	        	     		 = TABLE_NAME + ".al"; //$NON-NLS-1$
    String IR  	 	 							 	 = TABLE_NAME + ".ir"; //$NON-NLS-1$
    String CONTENT_USAGE_RULE_ID   				 = TABLE_NAME + ".content_usage_rule_id"; //$NON-NLS-1$
		String START_DATE              		 = TABLE_NAME + ".start_date"; //$NON-NLS-1$
		String END_DATE										= TABLE_NAME + ".end_date"; //$NON-NLS-1$
		String RATING	           	          	   		 = TABLE_NAME + ".rating"; //$NON-NLS-1$
		String IMDB_R	           	          	   		 = TABLE_NAME + ".imdb_r"; //$NON-NLS-1$
		String KINOP_R	           	          	   		 = TABLE_NAME + ".kinop_r"; //$NON-NLS-1$
		String ANDROID_ID                        = TABLE_NAME + ".android_id"; //$NON-NLS-1$
		String START_TIME_RESTRICT_UTC_SEC       = TABLE_NAME + ".start_time_restrict_utc_sec"; //$NON-NLS-1$
		String END_TIME_RESTRICT_UTC_SEC         = TABLE_NAME + ".end_time_restrict_utc_sec"; //$NON-NLS-1$
		String CONTENT_PACKAGE_ID                = TABLE_NAME + ".content_package_id"; //$NON-NLS-1$
		String GENRES_IDS                        = TABLE_NAME + ".genres_ids"; //$NON-NLS-1$
	}

	/**
	 * Returns "DROP TABLE IF EXISTS serial". getCreateSql opens its script with it, and it can
	 * also run alone to remove the table.
	 */
	public static String droptableIfExists()
	{
		StringBuilder drop = new StringBuilder("DROP TABLE IF EXISTS ");
		drop.append(TABLE_NAME);
		return drop.toString();
	}
}
