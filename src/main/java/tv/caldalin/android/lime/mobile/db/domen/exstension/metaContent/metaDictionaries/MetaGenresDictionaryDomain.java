/*
 * Moves genre dictionary entries between the content provider, the SDK Dictionary object and
 * Parcels. Reads query MetaGenresDictionaryContract URIs and build one instance per cursor row
 * through the cursor constructor, which keeps only id and name. Writes go the other way: fields
 * become ContentValues that are inserted under GenreDictionaryContract.CONTENT_URI, or
 * bulk-inserted into the genre_dictionary table for lists.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.GenreDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaGenresDictionaryContract;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class MetaGenresDictionaryDomain {
	private Dictionary metaGenre;

	public static Uri buildUri(long packageId, long metaGenreId) {
        return MetaGenresDictionaryContract.buildUri(metaGenreId);
    }

    public static Uri buildUri(long metaGenreId) {
        return MetaGenresDictionaryContract.buildUri(metaGenreId);
    }
	
	/**
	 * Returns null without querying when metaGenreId is zero or negative, and also for a null
	 * cursor or an empty result. Only the first row is used. Query exceptions propagate, but the
	 * finally block still closes the cursor.
	 */
	public static MetaGenresDictionaryDomain load(ContentResolver cr, long metaGenreId) {
        if (metaGenreId > 0) {
            Cursor cursor = null;

            try {
                cursor = cr.query(MetaGenresDictionaryContract.buildUri(metaGenreId), MetaGenresDictionaryContract.PROJECTION, null, null, null);

                if (cursor != null && cursor.moveToFirst())
                    return new MetaGenresDictionaryDomain(cursor);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return null;
    }

    /**
     * Reads every row of the by-URI in cursor order. Any Throwable is swallowed, so a failure
     * partway returns the rows read so far, and a null cursor gives an empty list, never null.
     */
    public static List<MetaGenresDictionaryDomain> loadByGenresDictionary(ContentResolver cr) {
        List<MetaGenresDictionaryDomain> objects = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = cr.query(MetaGenresDictionaryContract.buildByUri(), MetaGenresDictionaryContract.PROJECTION, null, null, null);
            if (cur != null) {
                // Skipping moveToFirst on an empty cursor is harmless: a zero-count cursor reports
                // isAfterLast, so the loop adds nothing.
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                }
                while (!cur.isAfterLast()) {
                    objects.add(new MetaGenresDictionaryDomain(cur));
                    cur.moveToNext();
                }
            }
        } catch (Throwable ignored) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return objects;
    }

    public static ContentValues toContentValues(Dictionary metaGenres) {
        ContentValues cv = new ContentValues();
        cv.put("_id", metaGenres.getId());
        cv.put("genre_name", metaGenres.getName());
        
        return cv;
    }

    public static ContentValues toContentValues(long genreId, String genreName, int accessLevelId) {
        ContentValues cv = new ContentValues();
        // An id of 0 is written as SQL null rather than 0, so the row is inserted without an
        // explicit id; genreId 0 gives _id=null, while genreId 12 gives _id=12.
        cv.put("_id", genreId == 0 ? null : genreId);
        cv.put("name", genreName);
        cv.put("external_id", "");
        cv.put("access_level_id", accessLevelId);
        
        return cv;
    }
    
    public static void save(ContentResolver cr, long genreId, String genreName, int accessLevelId) {
        ContentValues cv = toContentValues(genreId, genreName, accessLevelId);
        
        // Inserts without trying an update first, so what happens to an existing _id is left to
        // the provider's insert.
        cr.insert(GenreDictionaryContract.CONTENT_URI, cv);
    }
    
    public static void save(ContentResolver cr, Dictionary metaGenres) {
        ContentValues cv = toContentValues(metaGenres.getId(), metaGenres.getName(), metaGenres.getAccessLevelId());

        cr.insert(GenreDictionaryContract.CONTENT_URI, cv);
    }

    /**
     * Null or empty lists are ignored. Otherwise each entry goes through the four-field
     * toContentValues, and all of them are passed in one call to BaseDbProvider.bulkInsert rather
     * than through the ContentResolver.
     */
    public static void save(ContentResolver cr, List<Dictionary> metaGenres) {
        if (metaGenres != null && metaGenres.size() > 0) {
            List<ContentValues> cvs = new ArrayList<>();

            for (int i = 0; i < metaGenres.size(); i++)
                cvs.add(toContentValues(metaGenres.get(i).getId(), metaGenres.get(i).getName(), metaGenres.get(i).getAccessLevelId()));

            BaseDbProvider.bulkInsert("genre_dictionary", cvs);
        }
    }

    @Override
    public String toString() {
        return "genreId=" + metaGenre.getId() + " ,genreName=" + metaGenre.getName();
    }

    /**
     * Expects a cursor already on a row that has _id and metaGenresDictionary_genre_name;
     * getColumnIndexOrThrow throws IllegalArgumentException if either is missing. Other Dictionary
     * fields keep their defaults.
     */
    public MetaGenresDictionaryDomain(Cursor cursor) {
        metaGenre = new Dictionary();
        metaGenre.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        metaGenre.setName(cursor.getString(cursor.getColumnIndexOrThrow("metaGenresDictionary_genre_name")));
    }

    /**
     * Reads id, then name.
     */
    public MetaGenresDictionaryDomain(Parcel source){
        metaGenre = new Dictionary();
        metaGenre.setId(source.readLong());
        metaGenre.setName(source.readString());
    }

    public static final Parcelable.Creator<MetaGenresDictionaryDomain> CREATOR = new Parcelable.Creator<MetaGenresDictionaryDomain>() {
        public MetaGenresDictionaryDomain createFromParcel(Parcel source) {
            return new MetaGenresDictionaryDomain(source);
        }

        public MetaGenresDictionaryDomain[] newArray(int size) {
            return new MetaGenresDictionaryDomain[size];
        }
    };

    public void writeToParcel(Parcel dest) {
        dest.writeLong(metaGenre.getId());
        ParcelUtils.writeString(dest, metaGenre.getName());
    }

    public Dictionary getMetaGenre() {
        return metaGenre;
    }

    public void setMetaGenre(Dictionary metaGenre) {
        this.metaGenre = metaGenre;
    }

    public int describeContents() {
        return 0;
    }
}
