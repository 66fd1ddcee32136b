/*
 * Maps rows of an award dictionary table, each an id with a name and an external id, between a
 * content provider and Dictionary objects held by a wrapper instance. Reads go through load for
 * one row by id or loadByAwardDictionary for every row; both query with the contract's projection
 * and turn each cursor row into an instance through the cursor constructor. Writes go through the
 * save overloads, which first update the row addressed by the id URI and insert only when no row
 * was updated. The list form collects those misses and hands them to a single bulk insert.
 * Instances can also be written to a parcel and rebuilt by CREATOR, which reads the fields back in
 * the order they were written.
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
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaAwardDictionaryContract;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class MetaAwardDictionaryDomain {
	
	/**
	 * Holds the wrapped record; each constructor shown fills it with a new Dictionary, and
	 * setMetaAward may replace it.
	 */
	private Dictionary metaAward;
	
	//_________________________________________________________________________________________________
	//
	//	Methods
	//
	//_________________________________________________________________________________________________
	
	public static Uri buildUri() {
		// URI for the whole table, used by the list query; buildUri(long) addresses a single row
		// and is the update target in save.
		return MetaAwardDictionaryContract.buildByUri();
	}
	
	//_________________________________________________________________________________________________
	
	public static Uri buildUri(long id) {
		return MetaAwardDictionaryContract.buildUri(id);
	}
	
	//_________________________________________________________________________________________________
	
	public static MetaAwardDictionaryDomain load(ContentResolver cr, long id) {
		Cursor cursor = null;
		
		try {
			// Ids of zero or below skip the query entirely and fall through to return null.
			if(id > 0) {
				cursor = cr.query(MetaAwardDictionaryContract.buildUri(id), MetaAwardDictionaryContract.PROJECTION, null, null, null);
				
				if(cursor != null) {
					// Only the first row is wrapped; an empty result also leads to null.
					if(cursor.moveToFirst()) {
						return new MetaAwardDictionaryDomain(cursor);
					}
				}
			}
		} finally {
			// The finally block closes the cursor on every exit path, including the early return
			// from inside the try.
			if(cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	//_________________________________________________________________________________________________
	
	public static List<MetaAwardDictionaryDomain> loadByAwardDictionary(ContentResolver cr) {
		Cursor cursor = null;
		List<MetaAwardDictionaryDomain> awardDictionaryDomainList = new ArrayList<MetaAwardDictionaryDomain>();
		try {
			cursor = cr.query(MetaAwardDictionaryContract.buildByUri(), MetaAwardDictionaryContract.PROJECTION, null, null, null);
			
			if(cursor != null){
				// A cursor starts before the first row, so it is moved onto row 0 when rows exist;
				// with no rows Cursor.isAfterLast is already true, the loop never runs, and an
				// empty list comes back.
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
				}
				while(!cursor.isAfterLast()){
					MetaAwardDictionaryDomain awardDictionaryDomain = new MetaAwardDictionaryDomain(cursor);
					awardDictionaryDomainList.add(awardDictionaryDomain);
					cursor.moveToNext();
				}
			}
		} catch (Throwable e) {
			// Any failure while reading, such as a missing column, returns the rows read so far
			// instead of propagating; a query that returns null likewise gives an empty list.
			return awardDictionaryDomainList;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return awardDictionaryDomainList;
	}
	
	//_________________________________________________________________________________________________
	
	public static ContentValues toContentValues(Dictionary dictionary) {
		ContentValues values = new ContentValues();
		
		// Keys are the plain column names, while the cursor constructor reads table-prefixed
		// aliases of the same columns from the projection.
		values.put("_id", dictionary.getId());
		values.put("award_name", dictionary.getName());
		values.put("award_ext_name", dictionary.getExternalId());
		
		return values;
	}
	
	//_________________________________________________________________________________________________
	
	public static ContentValues toContentValues(long groupId, String groupName, String groupExternalId) {
		ContentValues values = new ContentValues();
			
		values.put("_id", groupId);
		values.put("award_name", groupName);
		values.put("award_ext_name", groupExternalId);
		
		return values;
	}
	
	//_________________________________________________________________________________________________
	
	public static void save(ContentResolver cr, long groupId, String groupName, String groupExternalId) {
		ContentValues values = MetaAwardDictionaryDomain.toContentValues(groupId, groupName, groupExternalId);
		
		// Upsert by id: for id 7 the update on the row-7 URI returns 0 when no such row exists,
		// and only then are the same values, carrying _id 7, inserted at CONTENT_URI.
		int rowsUpdated = cr.update(MetaAwardDictionaryDomain.buildUri(groupId), values, null, null);
		
		if(rowsUpdated == 0) {
			cr.insert(MetaAwardDictionaryContract.CONTENT_URI, values);
		}
	}
	
	//_________________________________________________________________________________________________
	
	public static void save(ContentResolver cr, Dictionary dictionary) {
		ContentValues values = MetaAwardDictionaryDomain.toContentValues(dictionary);
		
		int rowsUpdated = cr.update(MetaAwardDictionaryDomain.buildUri(dictionary.getId()), values, null, null);
		
		if(rowsUpdated == 0) {
			cr.insert(MetaAwardDictionaryContract.CONTENT_URI, values);
		}
	}
	
	//_________________________________________________________________________________________________
	
	public static void save(ContentResolver cr, List<Dictionary> metaAwards) {
		
		// A null or empty list does nothing; otherwise every entry costs one update call before
		// the batched insert.
		if(metaAwards != null && metaAwards.size() > 0){
			List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
			
			// rows that could not be updated are inserted in one batch
			for(Dictionary dictionary : metaAwards) {
				ContentValues values = MetaAwardDictionaryDomain.toContentValues(dictionary);
				int rowsUpdated = cr.update(MetaAwardDictionaryDomain.buildUri(dictionary.getId()), values, null, null);
				if(rowsUpdated == 0) {
					contentValuesList.add(values);
				}
			}
			
			// Receives only the entries whose update matched no row, and is called even when every
			// update succeeded and the list is empty.
			BaseDbProvider.bulkInsert("metaAwardDictionary", contentValuesList);
		}
	}
	
	//_________________________________________________________________________________________________
	
	public void writeToParcel(Parcel out) {
		// Write order is id, name, external id; the Parcel constructor must read in exactly this
		// order or the fields shift.
		out.writeLong(metaAward.getId());
		out.writeString(metaAward.getName());
		out.writeString(metaAward.getExternalId());
	}
	
	//_________________________________________________________________________________________________
	
	public static final Parcelable.Creator<MetaAwardDictionaryDomain> CREATOR = new Parcelable.Creator<MetaAwardDictionaryDomain>() {
		@Override
		public MetaAwardDictionaryDomain createFromParcel(Parcel parcel) {
			return new MetaAwardDictionaryDomain(parcel);
		}
		
		@Override
		public MetaAwardDictionaryDomain[] newArray(int size) {
			return new MetaAwardDictionaryDomain[size];
		}
	};
		
	//_________________________________________________________________________________________________
	
	
	public MetaAwardDictionaryDomain(Parcel in) {
		metaAward = new Dictionary();
		metaAward.setId(in.readLong());
		metaAward.setName(in.readString());
		metaAward.setExternalId(in.readString());
	}
	
	//_________________________________________________________________________________________________
	
	public MetaAwardDictionaryDomain(Cursor cursor) {
		metaAward = new Dictionary();
		// getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks any of
		// these prefixed columns.
		metaAward.setId(cursor.getLong(cursor.getColumnIndexOrThrow("metaAwardDictionary__id")));
		metaAward.setName(cursor.getString(cursor.getColumnIndexOrThrow("metaAwardDictionary_award_name")));
		metaAward.setExternalId(cursor.getString(cursor.getColumnIndexOrThrow("metaAwardDictionary_award_ext_name")));
	}
	
	//_________________________________________________________________________________________________
	
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}
	
	//_________________________________________________________________________________________________
	
	public Dictionary getMetaAward() {
		return metaAward;
	}
	
	//_________________________________________________________________________________________________
	
	public void setMetaAward(Dictionary metaAward) {
		this.metaAward = metaAward;
	}
	
	//_________________________________________________________________________________________________
	
	
}
