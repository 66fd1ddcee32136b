/*
 * Links one movie id to one genre dictionary id and moves that link between provider rows,
 * ContentValues and parcels. load queries MovieAndGenreDictionaryContract by id, and the cursor
 * constructor also builds the nested MovieDomain and GenreDictionaryDomain from the same joined
 * row. save upserts the link by updating the row addressed by the id pair and inserting when
 * nothing was updated. Only the two ids cross a parcel.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.MovieAndGenreDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.DbHelper;

public class MovieAndGenreDomain implements Parcelable {
	
	/**
	 * These ids are what toContentValues, save, buildUri and the parcel use; movie and
	 * genreDictionary are filled only by the cursor constructor and the four-argument constructor.
	 */
	private long movieId;
	private long genreDictionaryId;
	
	public MovieDomain movie;
	public GenreDictionaryDomain genreDictionary;
	
	// Type Creator
	@SuppressWarnings({ "unused" })
	public static final Parcelable.Creator<MovieAndGenreDomain> CREATOR = new Parcelable.Creator<MovieAndGenreDomain>() {
		public MovieAndGenreDomain createFromParcel(Parcel in) {
			return new MovieAndGenreDomain(in);
		}
		
		public MovieAndGenreDomain[] newArray(int size) {
			return new MovieAndGenreDomain[size];
		}
	};
	
	/**
	 * Returns null without querying for an id of 0 or below, and also returns null when the id's
	 * URI yields no row; the cursor is closed in finally.
	 */
	public static MovieAndGenreDomain load (ContentResolver resolver, long id) {
		MovieAndGenreDomain movieSubject = null;
		Cursor cursor = null;
        if (id > 0) {
	        try {
	            Uri uri = MovieAndGenreDictionaryContract.buildUri(id);
	            cursor = resolver.query(uri, MovieAndGenreDictionaryContract.PROJECTION, null, null, null);
	            if (cursor != null && cursor.moveToFirst()) {
	            	movieSubject = new MovieAndGenreDomain(cursor);
	            }
		   } finally {
	            if (cursor != null)
	                cursor.close();
	        }
        }
        return movieSubject;
	}
	
	/**
	 * The cursor must carry the movie_and_genre_dictionary_ref_ id columns plus every column that
	 * MovieDomain and GenreDictionaryDomain read, or getColumnIndexOrThrow throws
	 * IllegalArgumentException.
	 */
	public MovieAndGenreDomain(Cursor cursor) {
		movieId = cursor.getLong(cursor.getColumnIndexOrThrow("movie_and_genre_dictionary_ref_movie_id"));
		genreDictionaryId = cursor.getLong(cursor.getColumnIndexOrThrow("movie_and_genre_dictionary_ref_genre_dictionary_id"));
		movie = new MovieDomain(cursor);
		genreDictionary = new GenreDictionaryDomain(cursor);
	}
	
	/**
	 * Restores only the two ids, so movie and genreDictionary are null after unparcelling.
	 */
	public MovieAndGenreDomain(Parcel in) {
		movieId = in.readLong();
		genreDictionaryId = in.readLong();
	}
	
	public static Uri buildUri(long movieId, long genreDictionaryId) {
		return MovieAndGenreDictionaryContract.buildByUri(movieId, genreDictionaryId);
	}
	
	/**
	 * Carries no _id, so the row for an insert from save gets its key from the provider side.
	 */
	public ContentValues toContentValues() {
	    ContentValues values = new ContentValues();
	    values.put("movie_id", movieId);
	    values.put("genre_dictionary_id", genreDictionaryId);
	    return values;
	}
	
	/**
	 * The channelId argument fills the movie_id column.
	 */
	public static ContentValues toContentValues(long channelId, long genreDictionaryId) {
	    ContentValues values = new ContentValues();
	    // The key is the Cantor pairing of the two ids, so each pair of non-negative ids maps to
	    // its own key.
	    values.put("_id", DbHelper.pairKey(channelId, genreDictionaryId));
	    values.put("movie_id", channelId);
	    values.put("genre_dictionary_id", genreDictionaryId);
	    return values;
	}
	
	/**
	 * Updates the row addressed by the id pair first and inserts only when the update changed 0
	 * rows, so calling save twice for one pair updates instead of adding a second insert.
	 */
	public void save(ContentResolver contentResolver) {
		int count = contentResolver.update(buildUri(movieId, genreDictionaryId), toContentValues(), null, null); 
		if (count == 0) {
			contentResolver.insert(MovieAndGenreDictionaryContract.CONTENT_URI, toContentValues());
		}
	}
	
	public MovieAndGenreDomain(long movieId, long genreDictionaryId) {
		this.movieId = movieId;
		this.genreDictionaryId = genreDictionaryId;
	}

	public MovieAndGenreDomain(long movieId, long genreDictionaryId, MovieDomain movie, GenreDictionaryDomain genreDictionary) {
		this.movieId = movieId;
		this.genreDictionaryId = genreDictionaryId;
		this.movie = movie;
		this.genreDictionary = genreDictionary;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(movieId);
		dest.writeLong(genreDictionaryId);
	}
	
	@Override
	public String toString() {
		return "MoviesAndGenreDictionaryDomain [movieId=" + movieId + ", programGenreId=" + genreDictionaryId + "]";
	}

	/**
	 * Rewinds to before the first row, builds one link per row, then closes the cursor, so callers
	 * must not read it afterwards.
	 */
	public static List<MovieAndGenreDomain> getList(Cursor cursor) {
		List<MovieAndGenreDomain> list = new ArrayList<MovieAndGenreDomain>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
        	MovieAndGenreDomain item = new MovieAndGenreDomain(cursor);
        	list.add(item);
        }
		cursor.close();
		return list;
	}

	public long getMovieId() {
		return movieId;
	}

	public void setMovieId(long movieId) {
		this.movieId = movieId;
	}

	public long getGenreDictionaryId() {
		return genreDictionaryId;
	}

	public void setGenreDictionaryId(long genreDictionaryId) {
		this.genreDictionaryId = genreDictionaryId;
	}
}
