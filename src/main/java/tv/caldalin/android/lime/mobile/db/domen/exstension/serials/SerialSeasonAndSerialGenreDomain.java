/*
 * Models one link row between a serial season and a serial genre, read through a content provider
 * and written back to it, with the two ids also carried through a Parcel. The cursor constructor
 * builds the nested season and genre from the same joined row, so a cursor passed to it must hold
 * the link columns and also the columns those two constructors read. save updates the row keyed by
 * the id pair first and inserts only when nothing changed. getList and
 * loadSerialSeasonAndSerialGenreList both turn every row of a cursor into one instance.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.serials;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialSeasonAndSerialGenreContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialSeasonJoinSerialGenreContract;
import tv.caldalin.android.lime.mobile.db.provider.DbHelper;

public class SerialSeasonAndSerialGenreDomain implements Parcelable {
	
	public long seasonId;
	public long genreId;
	
	public SerialSeasonDomain season;
	public SerialGenreDomain genre;

	
	
	/**
	 * Returns null for a non-positive id or when the query yields no row. Only the first row is
	 * read, and the finally block closes the cursor on every path, including the early return.
	 */
	public static SerialSeasonAndSerialGenreDomain load(ContentResolver contentResolver, long id) {
		
		Cursor c = null;
		
		if(id > 0) {
			
			try {
				
				c = contentResolver.query(SerialSeasonAndSerialGenreContract.buildUri(id), SerialSeasonAndSerialGenreContract.PROJECTION, null, null, null);
			
				if(c != null && c.moveToFirst()) {
					
					return new SerialSeasonAndSerialGenreDomain(c);           
	            }
			
			} finally {
				
				if(c != null) {
					c.close();
		    	}
			}
		}
	        
	    return null;
	}

	
	
	/**
	 * The value passed in is compared with season_id in the joined season-genre view. A
	 * non-positive value skips the query and returns an empty list, while a null Long throws when
	 * it is unboxed in the check.
	 */
	public static List<SerialSeasonAndSerialGenreDomain> loadSerialSeasonAndSerialGenreList(ContentResolver contentResolver, Long contentBundleGenreId) {
		
		List<SerialSeasonAndSerialGenreDomain> list = new ArrayList<SerialSeasonAndSerialGenreDomain>();
		
		Cursor c = null;
		
		if(contentBundleGenreId > 0) {
			
			try {
				
				String selection = "season_id = ? ";
				String[] selectionArgs = new String[] { String.valueOf(contentBundleGenreId) };
				c = contentResolver.query(SerialSeasonJoinSerialGenreContract.buildByUri(), SerialSeasonJoinSerialGenreContract.PROJECTION, selection, selectionArgs, null);
			
				if(c != null) {
					
					// Moving back one row from a fresh cursor leaves it before the first row, so
					// the loop below reads every row.
					c.move(-1);
					
					while(c.moveToNext()) {
						
						list.add(new SerialSeasonAndSerialGenreDomain(c));
					}
	            }
			
			} finally {
				
				if(c != null) {
					c.close();
		    	}
			}
		}
	        
	    return list;
	}
	
	
	
	
	/**
	 * Reads the two ids from the link columns, then hands the same cursor at the same position to
	 * the season and genre constructors, which read their own columns from that row.
	 */
	public SerialSeasonAndSerialGenreDomain(Cursor c) {
		
		this.seasonId = c.getLong(c.getColumnIndexOrThrow("content_bundle_genre_and_content_bundle_package_ref_season_id"));
		this.genreId = c.getLong(c.getColumnIndexOrThrow("content_bundle_genre_and_content_bundle_package_ref_genre_id"));
		
		this.season = new SerialSeasonDomain(c);
		this.genre = new SerialGenreDomain(c);
	}
	
	
	
	/**
	 * Restores only the two ids, so season and genre are null after a trip through a Parcel. The
	 * read order must match writeToParcel.
	 */
	public SerialSeasonAndSerialGenreDomain(Parcel in) {
		
		this.seasonId = in.readLong();
		this.genreId = in.readLong();
	}
		
	
	
	public static Uri buildUri(long seasonId, long genreId) {
		
		return SerialSeasonAndSerialGenreContract.buildByUri(seasonId, genreId);
		
	}
	
	
	
	/**
	 * Holds only the two link columns and no _id, so save can use the same values for both the
	 * keyed update and the fallback insert.
	 */
	public ContentValues toContentValues() {
		
		ContentValues cv = new ContentValues();

		cv.put("season_id", seasonId);
		cv.put("genre_id", genreId);
		
		return cv;
	}
	
	
	
	/**
	 * The _id is the Cantor pairing of seasonId and genreId, e.g. 1 and 2 give 8, so each pair
	 * gets its own key.
	 */
	public static ContentValues toContentValues(long seasonId, int movieName, long genreId) {
		
		ContentValues cv = new ContentValues();

		cv.put("_id", DbHelper.pairKey(seasonId, genreId));
		cv.put("season_id", seasonId);
		cv.put("genre_id", genreId);
		
		return cv;
	}
	

	
	/**
	 * Works as an upsert. The update matches the row through the URI built from seasonId and
	 * genreId, and only a result of zero rows triggers the insert at the table URI.
	 */
	public void save(ContentResolver contentResolver) {
		
		int res = contentResolver.update(buildUri(this.seasonId, this.genreId), toContentValues(), null, null);
		
		if(res == 0) {
			
			contentResolver.insert(SerialSeasonAndSerialGenreContract.CONTENT_URI, toContentValues());
		}
	}


	
	public static final Parcelable.Creator<SerialSeasonAndSerialGenreDomain> CREATOR = new Parcelable.Creator<SerialSeasonAndSerialGenreDomain>() {
        
		public SerialSeasonAndSerialGenreDomain createFromParcel(Parcel in) {
			
            return new SerialSeasonAndSerialGenreDomain(in);
        }

        
        
		public SerialSeasonAndSerialGenreDomain[] newArray(int size) {
			
            return new SerialSeasonAndSerialGenreDomain[size];
        }
    };

	

    @Override
	public int describeContents() {
    	
		return 0;
	}

    
    
	/**
	 * Writes seasonId and then genreId, the order the Parcel constructor reads them back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeLong(seasonId);
		dest.writeLong(genreId);
	}



	@Override
	public String toString() {
		
		return "MoviesAndGenreDictionaryDomain [movieId=" + seasonId + ", programGenreId=" + genreId + "]";
	}
	
	
	    
	/**
	 * Rewinds to before the first row so every row is read wherever the cursor stood, then closes
	 * the cursor, so the caller must not use it afterwards.
	 */
	public static List<SerialSeasonAndSerialGenreDomain> getList(Cursor c) {
	    
		List<SerialSeasonAndSerialGenreDomain> list = new ArrayList<SerialSeasonAndSerialGenreDomain>();
	    
		c.moveToPosition(-1);
		
		while(c.moveToNext()) {

			list.add(new SerialSeasonAndSerialGenreDomain(c));
		}

		c.close();
		
	    return list;
	}
}
