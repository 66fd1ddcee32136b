/*
 * Maps rows of a countries dictionary table, each an id and a name, between a content provider and
 * Dictionary objects wrapped by a Parcelable instance. load reads one row by id, and
 * loadByCountriesDictionary walks every row with moveToNext, wrapping each one through the cursor
 * constructor. Writes update the row addressed by the id URI and insert only when nothing was
 * updated. The list form batches those misses into one bulk insert. Parcelling carries only the
 * id, so a rebuilt instance has no name.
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
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCountriesDictionaryContract;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class MetaCountriesDictionaryDomain implements Parcelable{

	/**
	 * Wrapped record; toString and writeToParcel dereference it, so it must be non-null when they
	 * run.
	 */
	private Dictionary metaCountries;

	//_________________________________________________________________________________________________
	//
	//	Methods
	//
	//_________________________________________________________________________________________________

	public static MetaCountriesDictionaryDomain load(ContentResolver cr, long id) {
		Cursor cursor = null;

		try {
			// Non-positive ids return null without a query.
			if(id > 0) {
				cursor = cr.query(MetaCountriesDictionaryContract.buildUri(id), MetaCountriesDictionaryContract.PROJECTION, null, null, null);

				if(cursor != null) {
					// Only the first row is wrapped; an empty result gives null.
					if(cursor.moveToFirst()) {
						return new MetaCountriesDictionaryDomain(cursor);
					}
				}
			}
		} finally {
			// Closes the cursor on every path, including the early return from inside the try.
			if(cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	//_________________________________________________________________________________________________

	public static List<MetaCountriesDictionaryDomain> loadByCountriesDictionary(ContentResolver cr) {
		Cursor cursor = null;
		List<MetaCountriesDictionaryDomain> metaCountriesDictionaryDomainsList = new ArrayList<MetaCountriesDictionaryDomain>();
		try {
			cursor = cr.query(MetaCountriesDictionaryContract.buildByUri(), MetaCountriesDictionaryContract.PROJECTION, null, null, null);

			if(cursor != null){
				// A fresh cursor sits before the first row, so the first moveToNext lands on row
				// 0; it returns false past the last row, or at once on an empty cursor, which
				// leaves the list empty.
				while(cursor.moveToNext()){
					MetaCountriesDictionaryDomain metaCountriesDictionaryDomain = new MetaCountriesDictionaryDomain(cursor);
					metaCountriesDictionaryDomainsList.add(metaCountriesDictionaryDomain);
				}
			}
		} catch (Throwable e) {
			// A failure while reading returns the countries built so far instead of throwing; a
			// null cursor gives an empty list.
			return metaCountriesDictionaryDomainsList;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return metaCountriesDictionaryDomainsList;
	}

	//_________________________________________________________________________________________________

	public static Uri buildUri() {
		// Whole-table URI for listing; the long overload addresses one row and is the update
		// target in save.
		return MetaCountriesDictionaryContract.buildByUri();
	}
	
	//_________________________________________________________________________________________________

	public static Uri buildUri(long id) {
		return MetaCountriesDictionaryContract.buildUri(id);
	}

	//_________________________________________________________________________________________________

	public static ContentValues toContentValues(Dictionary dictionary) {
		ContentValues values = new ContentValues();

		values.put("_id", dictionary.getId() );
		// Only _id and the country name are stored for this table.
		values.put("country_name", dictionary.getName());
		
		return values;
	}

	//_________________________________________________________________________________________________

	public static ContentValues toContentValues(long id, String name) {
		ContentValues values = new ContentValues();

		values.put("_id", id );
		values.put("country_name", name);
		
		return values;
	}

	//_________________________________________________________________________________________________

	public static void save(ContentResolver cr, long id, String name) {
		ContentValues values = MetaCountriesDictionaryDomain.toContentValues(id, name);

		// For id 4 with no existing row, update returns 0 and the same values, carrying _id 4, are
		// then inserted at CONTENT_URI.
		int rowsUpdated = cr.update(MetaCountriesDictionaryDomain.buildUri(id), values, null, null);

		if(rowsUpdated == 0) {
			cr.insert(MetaCountriesDictionaryContract.CONTENT_URI, values);
		}
	}

	//_________________________________________________________________________________________________

	public static void save(ContentResolver cr, Dictionary dictionary) {
		// A null record returns without touching the provider.
		if(dictionary == null) {
			return;
		}
		ContentValues values = MetaCountriesDictionaryDomain.toContentValues(dictionary);

		int rowsUpdated = cr.update(MetaCountriesDictionaryDomain.buildUri(dictionary.getId()), values, null, null);

		if(rowsUpdated == 0) {
			cr.insert(MetaCountriesDictionaryContract.CONTENT_URI, values);
		}
	}

	//_________________________________________________________________________________________________

	public static void save(ContentResolver cr, List<Dictionary> metaCountries) {

		// A null or empty list does nothing; otherwise each entry costs one update call.
		if(metaCountries != null && metaCountries.size() > 0){
			List<ContentValues> contentValuesList = new ArrayList<ContentValues>();

			// rows that could not be updated are inserted in one batch
			for(Dictionary dictionary : metaCountries) {
				ContentValues values = MetaCountriesDictionaryDomain.toContentValues(dictionary);
				int rowsUpdated = cr.update(MetaCountriesDictionaryDomain.buildUri(dictionary.getId()), values, null, null);
				if(rowsUpdated == 0) {
					contentValuesList.add(values);
				}
			}

			// Receives only the entries whose update matched no row, and is called even when that
			// list is empty.
			BaseDbProvider.bulkInsert("metaCountriesDictionary", contentValuesList);
		}
	}


	//_________________________________________________________________________________________________

	@Override
	public int describeContents() {
		return 0;
	}
	
	//_________________________________________________________________________________________________

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Only the id is written, and the Parcel constructor reads back just this one long.
		out.writeLong(metaCountries.getId());
	}
	
	//_________________________________________________________________________________________________

	public static final Parcelable.Creator<MetaCountriesDictionaryDomain> CREATOR = new Parcelable.Creator<MetaCountriesDictionaryDomain>() {
		@Override
		public MetaCountriesDictionaryDomain createFromParcel(Parcel parcel) {
			return new MetaCountriesDictionaryDomain(parcel);
		}

		@Override
		public MetaCountriesDictionaryDomain[] newArray(int size) {
			return new MetaCountriesDictionaryDomain[size];
		}
	};
		
	//_________________________________________________________________________________________________
	

	public MetaCountriesDictionaryDomain(Dictionary metaCountries) {
		this.metaCountries = metaCountries;
	}

	//_________________________________________________________________________________________________

	public MetaCountriesDictionaryDomain(Cursor cursor) {
		metaCountries = new Dictionary();
		// the id column is read by its plain name, the name column by its table alias
		metaCountries.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks either column.
		metaCountries.setName(cursor.getString(cursor.getColumnIndexOrThrow("metaCountriesDictionary_country_name")));
	}
	
	//_________________________________________________________________________________________________

	public MetaCountriesDictionaryDomain(Parcel in) {
		metaCountries = new Dictionary();
		// Mirrors writeToParcel with one long, leaving the country name unset.
		metaCountries.setId(in.readLong());
	}
	
	//_________________________________________________________________________________________________

	public Dictionary getMetaCountries() {
		return metaCountries;
	}
	
	//_________________________________________________________________________________________________

	public void setMetaCountries(Dictionary metaCountries) {
		this.metaCountries = metaCountries;
	}

	//_________________________________________________________________________________________________

	@Override
	public String toString() {
		// Dereferences metaCountries, so the wrapped record must be set first.
		return "MetaPersonSubject [countryId=" + metaCountries.getId() + ", countryName=" + metaCountries.getName() + "]";
	}
	
	//_________________________________________________________________________________________________

}
