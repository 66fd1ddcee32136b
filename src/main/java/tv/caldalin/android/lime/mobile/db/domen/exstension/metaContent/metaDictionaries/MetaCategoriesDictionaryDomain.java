/*
 * Maps rows of a categories dictionary table, each an id, a name and an external id, between a
 * content provider and Dictionary objects wrapped by a Parcelable instance. load reads one row by
 * id and loadByCategoriesDictionary reads every row, turning each cursor row into an instance
 * through the cursor constructor. Writes update the row addressed by the id URI and insert only
 * when nothing was updated. The list form gathers those misses and sends them to one bulk insert.
 * Parcelling carries all three fields, using ParcelUtils for the strings, in the same order on
 * both sides.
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
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCategoriesDictionaryContract;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class MetaCategoriesDictionaryDomain implements Parcelable{

	/**
	 * Wrapped record; the no-argument constructor leaves it null, so setMetaCategory must run
	 * before writeToParcel or toString.
	 */
	private Dictionary metaCategory;

	//_________________________________________________________________________________________________
	//
	//	Methods
	//
	//_________________________________________________________________________________________________

	public static MetaCategoriesDictionaryDomain load(ContentResolver cr, long id) {
		Cursor cursor = null;

		try {
			// Non-positive ids skip the query and give null.
			if(id > 0) {
				cursor = cr.query(MetaCategoriesDictionaryContract.buildUri(id), MetaCategoriesDictionaryContract.PROJECTION, null, null, null);

				if(cursor != null) {
					// First row only; an empty result gives null.
					if(cursor.moveToFirst()) {
						return new MetaCategoriesDictionaryDomain(cursor);
					}
				}
			}
		} finally {
			// The cursor is closed on every exit path, including the return from inside the try.
			if(cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	//_________________________________________________________________________________________________

	public static List<MetaCategoriesDictionaryDomain> loadByCategoriesDictionary(ContentResolver cr) {
		Cursor cursor = null;
		List<MetaCategoriesDictionaryDomain> metaCategoriesDictionaryDomainList = new ArrayList<MetaCategoriesDictionaryDomain>();
		try {
			cursor = cr.query(MetaCategoriesDictionaryContract.buildByUri(), MetaCategoriesDictionaryContract.PROJECTION, null, null, null);

			if(cursor != null){
				// Positions on row 0 only when rows exist; an empty cursor already reports
				// isAfterLast, so the loop is skipped and the list is empty.
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
				}
				while(!cursor.isAfterLast()){
					MetaCategoriesDictionaryDomain metaCategoriesDictionaryDomain = new MetaCategoriesDictionaryDomain(cursor);
					metaCategoriesDictionaryDomainList.add(metaCategoriesDictionaryDomain);
					cursor.moveToNext();
				}
			}
		} catch (Throwable e) {
			// A failure while reading returns the instances built so far instead of throwing; a
			// null cursor gives an empty list.
			return metaCategoriesDictionaryDomainList;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return metaCategoriesDictionaryDomainList;
	}
	
	//_________________________________________________________________________________________________

	public Uri buildUri() {
		// Instance method returning the whole-table URI, whereas buildUri(long) is static and
		// addresses one row for the update in save.
		return MetaCategoriesDictionaryContract.buildByUri();
	}

	//_________________________________________________________________________________________________

	public static Uri buildUri(long id) {
		return MetaCategoriesDictionaryContract.buildUri(id);
	}
	
	//_________________________________________________________________________________________________

	public static ContentValues toContentValues(Dictionary dictionary) {
		ContentValues values = new ContentValues();

		values.put("_id", dictionary.getId() );
		// Keys are plain column names; the cursor constructor reads table-prefixed aliases of the
		// same columns.
		values.put("group_name", dictionary.getName());
		values.put("group_ext_name", dictionary.getExternalId());

		return values;
	}


	//_________________________________________________________________________________________________

	public static ContentValues toContentValues(long id, String name, String externalId) {
		ContentValues values = new ContentValues();

		values.put("_id", id );
		values.put("group_name", name);
		values.put("group_ext_name", externalId);
		
		return values;
	}

	//_________________________________________________________________________________________________


	public static void save(ContentResolver cr, long id, String name, String externalId) {
		ContentValues values = MetaCategoriesDictionaryDomain.toContentValues(id, name, externalId);

		// Upsert by id: for id 12 with no row 12, update returns 0, and then the same values,
		// carrying _id 12, are inserted at CONTENT_URI.
		int rowsUpdated = cr.update(MetaCategoriesDictionaryDomain.buildUri(id), values, null, null);

		if(rowsUpdated == 0) {
			cr.insert(MetaCategoriesDictionaryContract.CONTENT_URI, values);
		}
	}


	//_________________________________________________________________________________________________

	public static void save(ContentResolver cr, Dictionary dictionary) {
		ContentValues values = MetaCategoriesDictionaryDomain.toContentValues(dictionary);

		int rowsUpdated = cr.update(MetaCategoriesDictionaryDomain.buildUri(dictionary.getId()), values, null, null);

		if(rowsUpdated == 0) {
			cr.insert(MetaCategoriesDictionaryContract.CONTENT_URI, values);
		}
	}

	//_________________________________________________________________________________________________

	public static void save(ContentResolver cr, List<Dictionary> metaCategory) {
	
		// A null or empty list does nothing; otherwise each entry costs one update call.
		if(metaCategory != null && metaCategory.size() > 0){
			List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		
			// rows that could not be updated are inserted in one batch
			for(Dictionary dictionary : metaCategory) {
				ContentValues values = MetaCategoriesDictionaryDomain.toContentValues(dictionary);
				int rowsUpdated = cr.update(MetaCategoriesDictionaryDomain.buildUri(dictionary.getId()), values, null, null);
				if(rowsUpdated == 0) {
					contentValuesList.add(values);
				}
			}
		
			// Receives only the entries whose update matched no row, and is called even when that
			// list is empty.
			BaseDbProvider.bulkInsert("metaCategoriesDictionaryContract", contentValuesList);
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
		out.writeLong(metaCategory.getId());
		// Strings go through ParcelUtils, so the Parcel constructor must use the matching
		// ParcelUtils reads in the same order: id, name, external id.
		ParcelUtils.writeString(out, metaCategory.getName());
        ParcelUtils.writeString(out, metaCategory.getExternalId());
	}
	
	//_________________________________________________________________________________________________

	public static final Parcelable.Creator<MetaCategoriesDictionaryDomain> CREATOR = new Parcelable.Creator<MetaCategoriesDictionaryDomain>() {
		@Override
		public MetaCategoriesDictionaryDomain createFromParcel(Parcel parcel) {
			return new MetaCategoriesDictionaryDomain(parcel);
		}

		@Override
		public MetaCategoriesDictionaryDomain[] newArray(int size) {
			return new MetaCategoriesDictionaryDomain[size];
		}
	};
		
	//_________________________________________________________________________________________________
	
	public MetaCategoriesDictionaryDomain() { }
	
	//_________________________________________________________________________________________________

	public MetaCategoriesDictionaryDomain(Dictionary metaCategory) {
		this.metaCategory = metaCategory;
	}

	//_________________________________________________________________________________________________

	public MetaCategoriesDictionaryDomain(Cursor cursor) {
		metaCategory = new Dictionary();
		// getColumnIndexOrThrow throws IllegalArgumentException when the projection lacks any of
		// these aliases.
		metaCategory.setId(cursor.getLong(cursor.getColumnIndexOrThrow("metaCategoriesDictionaryContract__id")));
		metaCategory.setName(cursor.getString(cursor.getColumnIndexOrThrow("metaCategoriesDictionaryContract_group_name")));
		metaCategory.setExternalId(cursor.getString(cursor.getColumnIndexOrThrow("metaCategoriesDictionaryContract_group_ext_name")));
	}
	
	//_________________________________________________________________________________________________

	public MetaCategoriesDictionaryDomain(Parcel in) {
		metaCategory = new Dictionary();
		// Reads back in write order; changing the order on one side without the other would put
		// the name into the external id and the reverse.
		metaCategory.setId(in.readLong());
		metaCategory.setName(ParcelUtils.readString(in));
        metaCategory.setExternalId(ParcelUtils.readString(in));
	}
	
	//_________________________________________________________________________________________________

	public Dictionary getMetaCategory() {
		return metaCategory;
	}
	
	//_________________________________________________________________________________________________

	public void setMetaCategory(Dictionary metaCategory) {
		this.metaCategory = metaCategory;
	}

	//_________________________________________________________________________________________________

	@Override
	public String toString() {
		// Dereferences metaCategory, so an instance built with the no-argument constructor needs
		// setMetaCategory first.
		return "MetaPersonSubject [groupId=" + metaCategory.getId() + ", getName=" + metaCategory.getName() + ", getExternalId=" + metaCategory.getExternalId() +"]";
	}
	
	//_________________________________________________________________________________________________

}
