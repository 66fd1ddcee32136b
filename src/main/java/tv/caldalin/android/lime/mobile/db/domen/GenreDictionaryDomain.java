/*
 * Wraps one genre dictionary entry, including its access level, and converts it between provider
 * rows, ContentValues and parcels. load queries GenreDictionaryContract by id, and save sends each
 * Genre's ContentValues through a ContentResolverInserter. getList and getNames turn cursors and
 * lists into instances and display names. createPopularGenre builds an entry that exists only in
 * memory, with id 0.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.provider.ContentResolverInserter;
import tv.caldalin.android.lime.mobile.db.provider.GenreDictionaryContract;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.Genre;

public class GenreDictionaryDomain implements Parcelable {

	public Dictionary genre;
	
	// Type Creator
	@SuppressWarnings({ "unused" })
	public static final Parcelable.Creator<GenreDictionaryDomain> CREATOR = new Parcelable.Creator<GenreDictionaryDomain>() {
		public GenreDictionaryDomain createFromParcel(Parcel in) {
			return new GenreDictionaryDomain(in);
		}
	
		public GenreDictionaryDomain[] newArray(int size) {
			return new GenreDictionaryDomain[size];
		}
	};
	
	/**
	 * Returns null without querying for an id of 0 or below, and also returns null when no row
	 * comes back; the cursor is closed in finally.
	 */
	public static GenreDictionaryDomain load (ContentResolver resolver, long id) {
		GenreDictionaryDomain programGenre = null;
		Cursor cursor = null;
        if (id > 0) {
	        try {
	            Uri uri = GenreDictionaryContract.buildUri(id);
	            cursor = resolver.query(uri, GenreDictionaryContract.PROJECTION, null, null, null);
	            if (cursor != null && cursor.moveToFirst()) {
	            	programGenre = new GenreDictionaryDomain(cursor);
	            }
		   } finally {
	            if (cursor != null)
	                cursor.close();
	        }
        }
        return programGenre;
	}
	
	/**
	 * Needs the genre_dictionary_ prefixed columns, and any missing one throws
	 * IllegalArgumentException; a NULL name or external id stays null.
	 */
	public GenreDictionaryDomain(Cursor cursor) {
		int idxGenreName = cursor.getColumnIndexOrThrow("genre_dictionary_name");
		int idxGenreExternalId = cursor.getColumnIndexOrThrow("genre_dictionary_external_id");

		genre = new Dictionary();
		genre.setId(cursor.getLong(cursor.getColumnIndexOrThrow("genre_dictionary__id")));
		genre.setName(cursor.isNull(idxGenreName) ? null : cursor.getString(idxGenreName));
		genre.setExternalId(cursor.isNull(idxGenreExternalId) ? null : cursor.getString(idxGenreExternalId));
		
		// Access level is read from its own aliased column.
		final int accessLevelIndex = cursor.getColumnIndexOrThrow("genre_dictionary_access_level_id"); 
		genre.setAccessLevelId(cursor.isNull(accessLevelIndex) ? null : cursor.getInt(accessLevelIndex));
	}
	
	/**
	 * Reads in writeToParcel's order: the id, a flag and then the name, a flag and then the
	 * external id, and finally the access level. The access level is always read as an int, so a
	 * null that was written as 0 comes back as 0, not null.
	 */
	public GenreDictionaryDomain(Parcel in) {
		genre = new Dictionary();
		genre.setId(in.readLong());

		boolean notNull = in.readInt() == 1;
		genre.setName(notNull ? in.readString() : null);
		
		notNull = in.readInt() == 1;
		genre.setExternalId(notNull ? in.readString() : null);
		
		genre.setAccessLevelId(in.readInt());
	}
	
	public GenreDictionaryDomain(Dictionary programGenreDictionary) {
		this.genre  = programGenreDictionary;
	}

	public Uri buildUri() {
		return GenreDictionaryContract.buildUri(genre.getId());
	}
	
	/**
	 * An id of 0 becomes a null _id, and this includes the entry made by createPopularGenre.
	 */
	public ContentValues toContentValues() {
	    ContentValues values = new ContentValues();
	    values.put("_id", genre.getId().equals(0L) ? null : genre.getId());
	    values.put("name", genre.getName());
	    values.put("external_id", genre.getExternalId());
	    values.put("access_level_id", genre.getAccessLevelId());
	    return values;
	}
	
	public static ContentValues toContentValues(Genre genre) {
	    ContentValues values = new ContentValues();
	    values.put("_id", genre.getId().equals(0L) ? null : genre.getId());
	    values.put("name", genre.getName());
	    values.put("external_id", genre.getExternalId());
	    values.put("access_level_id", genre.getAccessLevelId());
	    return values;
	}
	
	/**
	 * Inserts each Genre through one inserter and calls flushAll once at the end; the elapsed time
	 * is logged under the same tag that the EPG genre save uses.
	 */
	public static void save(List<Genre> genres, ContentResolver contentResolver) {
		long start = System.currentTimeMillis();
		ContentResolverInserter inserter = new ContentResolverInserter(contentResolver, 1000);
		for (Genre genre : genres) {
			inserter.insert(GenreDictionaryContract.CONTENT_URI, toContentValues(genre));
		}
		inserter.flushAll();
		Logger.i("TIMING genre dictionary", "save to db(ms): " + (System.currentTimeMillis() - start));
	}
	
	/**
	 * Starts from before the first row, builds one entry per row, and closes the cursor when done;
	 * an empty cursor gives an empty list.
	 */
	public static List<GenreDictionaryDomain> getList(Cursor cursor) {
		List<GenreDictionaryDomain> list = new ArrayList<GenreDictionaryDomain>();
		cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
        	GenreDictionaryDomain genre = new GenreDictionaryDomain(cursor);
        	list.add(genre);
        }
		cursor.close();
		return list;
	}

	/**
	 * Return list from names of "genres"
	 */
	public static List<String> getNames(List<GenreDictionaryDomain> genres) {
		// Keeps the input order, and a null name is added as a null entry.
		List<String> list = new ArrayList<String>();
		for (GenreDictionaryDomain genre : genres) {
			list.add(genre.genre.getName());
		}
		return list;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(genre.getId());
		
		if (genre.getName() == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(genre.getName());
		}

		if (genre.getExternalId() == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(genre.getExternalId());
		}

		// A null access level is written as 0 so that the reader always finds an int here.
		dest.writeInt(genre.getAccessLevelId() == null ? 0 : genre.getAccessLevelId());
	}
	
	@Override
	public String toString() {
		return "ChannelSubject [id=" + genre.getId() + ", name=" + genre.getName() + "]";
	}

    /**
     * Uses id 0 and a localized name, with no external id or access level; load can never return
     * this entry because it rejects id 0.
     */
    public static GenreDictionaryDomain createPopularGenre(Context context) {
        Dictionary item = new Dictionary();
		item.setId(0L);
		item.setName(context.getString(R.string.popup_genre_popular));
        return new GenreDictionaryDomain(item);
    }
}
