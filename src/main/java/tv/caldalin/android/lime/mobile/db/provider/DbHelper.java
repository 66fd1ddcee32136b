/*
 * Opens and versions the app's SQLite database and builds its schema from the getCreateSql scripts
 * of the contract classes. A new database gets both the createDB tables and the local tables from
 * createLocalDB. An upgrade reruns only createDB, so the local tables are left alone. Every script
 * passes through execSQL, which splits it on "//" into single statements. pairKey derives a
 * link-table row key from two ids.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import tv.caldalin.android.lime.mobile.db.provider.exstension.AudioTracksContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.CustomLanguagesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.FavoritesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.MediaPositionContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.SubtitlesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaAwardContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaCountriesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaGenresContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaGroupsContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaImageContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaPersonsContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaRatingContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaRubricsContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaTrailerContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaAwardDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaAwardNominationTypeDictContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCategoriesDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCountriesDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaGenresDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaGroupsDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaMoviePersonDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaMovieProfessionDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaRubricsDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaYearsDictionaryContract;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class DbHelper extends SQLiteOpenHelper {

	private static final String TAG = DbHelper.class.getSimpleName();

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database at its next open,
	 * which reruns every createDB script.
	 */
	public static final int DATABASE_VERSION = 35; 
	public static final String DATABASE_NAME = "caldalin.db";

	public DbHelper(Context context, String PackagingUUID) {
		// The file name is the given prefix followed by caldalin.db; for example, "abc" opens
		// abccaldalin.db, so each prefix gets its own database.
		super(context, PackagingUUID + DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The row key of a link table: the Cantor pairing of the two ids, so each pair of
	 * non-negative ids gets its own key.
	 */
	public static long pairKey(long first, long second) {
		// For example, first 1 and second 2 give 3*4/2+2 = 8, while first 2 and second 1 give
		// 3*4/2+1 = 7, so the order of the ids matters. The product fits in a long only while
		// first+second stays below about 3.04 billion.
		return (first + second) * (first + second + 1) / 2 + second;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.i(TAG, "Bootstrapping database. Version: " + DATABASE_VERSION);
		try {
			// Passing old version 0 sends a new database down the single path that builds both
			// table sets. The exception is logged and not rethrown, so opening continues with
			// whatever tables were made.
			onUpgrade(db, 0, DATABASE_VERSION);
		} catch (Exception e) {
			Logger.e(TAG, "couldn't create table in database");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("Database", "DATABASE_NAME " + db.getPath() + " oldVersion" + oldVersion + " newVersion " + newVersion);
		if (oldVersion == newVersion)
			return;
		
		// Old version 0 marks a brand-new database (see onCreate), and it is the only case that
		// also creates the local tables.
		if (oldVersion == 0){
			createDB(db);
			createLocalDB(db);
			return;
		}
		
		//upgrade
		Logger.i(TAG, "Upgrading database from " + oldVersion + " to "
				+ newVersion);
		// Rethrowing aborts the upgrade. SQLiteOpenHelper runs onUpgrade inside a transaction, so
		// the work is rolled back and the stored version stays at oldVersion.
		try {
			createDB(db);
		} catch (Exception e) {
			Logger.e(TAG, "couldn't create table in database");
			throw e;
		}

	}
	
	/**
	 * Runs createLocalDB on request, outside the version check; the catch passes any exception on
	 * unchanged.
	 */
	public void onUpgradeLocal(SQLiteDatabase db) {
		try {
			createLocalDB(db);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public void clearPreferenceUtils(SQLiteDatabase db) {
		try {
			// Any exception from clearing the preferences is passed on unchanged.
			PreferenceUtils.clear();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Favorites, notifications, positions and bookmarks are separate from createDB; they are
	 * created with a new database only, so upgrades keep them.
	 */
	public void createLocalDB(SQLiteDatabase db){ 
		// General
		Log.d(TAG, "createLocalDB: start " + new Date().getTime());
		// Timestamps in milliseconds around this work let its duration be read from the log.
		execSQL(db, FavoritesContract.getCreateSql());
		execSQL(db, NotificationsContract.getCreateSql());		

		execSQL(db, MediaPositionContract.getCreateSql());		
		execSQL(db, BookmarkContract.getCreateSql());
		
		Log.d(TAG, "createDB: end " + new Date().getTime());
	}
	
	public void createDB(SQLiteDatabase db){ 
		// General
		Log.d(TAG, "createDB: start " + new Date().getTime());
		// Scripts run in the listed order. Each contract script shown here starts with DROP TABLE
		// IF EXISTS, so rerunning them empties and recreates those tables. A failure throws out of
		// this method and skips every script after it.
		execSQL(db, ServiceChannelContract.getCreateSql());
		execSQL(db, EPGContract.getCreateSql());
		execSQL(db, ChannelAndChannelSubjectContract.getCreateSql());
		execSQL(db, ChannelSubjectContract.getCreateSql());
		execSQL(db, DrmTokenContract.getCreateSql());			
		execSQL(db, ChannelContract.getCreateSql());
		execSQL(db, ChannelModifyTimeContract.getCreateSql());		
		execSQL(db, EpgGenreDictionaryContract.getCreateSql());
		execSQL(db, RecordedProgramContract.getCreateSql());
		execSQL(db, CatchUpProgramContract.getCreateSql());		
		execSQL(db, ServiceContract.getCreateSql());	
		execSQL(db, CustomLanguagesContract.getCreateSql());
		execSQL(db, MovieContract.getCreateSql());
		execSQL(db, MovieAndGenreDictionaryContract.getCreateSql());
		execSQL(db, PurchaseContract.getCreateSql());
		execSQL(db, GenreDictionaryContract.getCreateSql());		
		execSQL(db, SearchEntryContract.getCreateSql());
		execSQL(db, ReasonDictionaryContract.getCreateSql());
		execSQL(db, AccessLevelDictionaryContract.getCreateSql());
		execSQL(db, MessageContract.getCreateSql());
		execSQL(db, MetaContentContract.getCreateSql());	
		execSQL(db, MetaAwardDictionaryContract.getCreateSql());	
		execSQL(db, MetaAwardNominationTypeDictContract.getCreateSql());	
		execSQL(db, MetaCategoriesDictionaryContract.getCreateSql());	
		execSQL(db, MetaCountriesDictionaryContract.getCreateSql());	
		execSQL(db, MetaGenresDictionaryContract.getCreateSql());
		execSQL(db, MetaGroupsDictionaryContract.getCreateSql());
		execSQL(db, MetaMovieProfessionDictionaryContract.getCreateSql());	
		execSQL(db, MetaMoviePersonDictionaryContract.getCreateSql());	
		execSQL(db, MetaRubricsDictionaryContract.getCreateSql());
		execSQL(db, MetaYearsDictionaryContract.getCreateSql());
		execSQL(db, MetaAwardContract.getCreateSql());	
		execSQL(db, MetaCountriesContract.getCreateSql());	
		execSQL(db, MetaGenresContract.getCreateSql());
		execSQL(db, MetaGroupsContract.getCreateSql());		
		execSQL(db, MetaRubricsContract.getCreateSql());		
		execSQL(db, MetaPersonsContract.getCreateSql());
		execSQL(db, MetaTrailerContract.getCreateSql());
		execSQL(db, MetaRatingContract.getCreateSql());
		execSQL(db, MetaImageContract.getCreateSql());
		execSQL(db, AudioTracksContract.getCreateSql());
		execSQL(db, SubtitlesContract.getCreateSql());
		execSQL(db, AspectRatioContract.getCreateSql());
		Log.d(TAG, "createDB: end " + new Date().getTime());
	}

	

	/**
	 * SQLiteDatabase.execSQL runs one statement per call, so multi-statement scripts are joined
	 * with "//" and split here. A null script is skipped.
	 */
	private void execSQL(SQLiteDatabase db, String createSqlTable) {
		if (createSqlTable == null) {
			return; 
		}

		if (createSqlTable.contains("//")) {
			// "DROP TABLE IF EXISTS t//CREATE TABLE t (...)//" yields two statements. split drops
			// trailing empty pieces, and the isEmpty check skips any empty inner ones. A "//"
			// inside a statement, such as in a string literal, would split it too.
			String[] queries = createSqlTable.split("//");
			for (String query : queries) {
				if (!TextUtils.isEmpty(query)) {
					db.execSQL(query);
				}
			}
		} else { 
			db.execSQL(createSqlTable);
		}
	}
}
