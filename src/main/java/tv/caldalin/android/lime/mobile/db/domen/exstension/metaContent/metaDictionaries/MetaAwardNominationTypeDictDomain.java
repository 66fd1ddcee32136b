/*
 * Maps rows of an award nomination type dictionary table, each an id and a name, between a content
 * provider and Dictionary objects wrapped by a Parcelable instance. load fetches one row by id and
 * loadByNominationTypeDictionary fetches every row, each cursor row becoming an instance through
 * the cursor constructor. The single-record save overloads update the row addressed by its id URI
 * and insert only when nothing was updated. The list save instead builds values for every entry
 * and bulk-inserts them all without an update pass. Parcelling carries only the id, so a rebuilt
 * instance has an id and no name.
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
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaAwardNominationTypeDictContract;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class MetaAwardNominationTypeDictDomain implements Parcelable{

	/**
	 * The wrapped record; toString and writeToParcel dereference it, so it must be non-null when
	 * they run.
	 */
	private Dictionary metaAwardNominationType;

	//_________________________________________________________________________________________________
	//
	//	Methods
	//
	//_________________________________________________________________________________________________

	public static MetaAwardNominationTypeDictDomain load(ContentResolver cr, long id) {
		Cursor cursor = null;

		try {
			// Non-positive ids return null without querying the provider.
			if(id > 0) {
				cursor = cr.query(MetaAwardNominationTypeDictContract.buildUri(id), MetaAwardNominationTypeDictContract.PROJECTION, null, null, null);

				if(cursor != null) {
					// Only the first row is wrapped; an empty result gives null.
					if(cursor.moveToFirst()) {
						return new MetaAwardNominationTypeDictDomain(cursor);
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

	public static List<MetaAwardNominationTypeDictDomain> loadByNominationTypeDictionary(ContentResolver cr) {
		Cursor cursor = null;
		List<MetaAwardNominationTypeDictDomain> metaAwardNominationTypeDictDomainsList = new ArrayList<MetaAwardNominationTypeDictDomain>();
		try {
			cursor = cr.query(MetaAwardNominationTypeDictContract.buildByUri(), MetaAwardNominationTypeDictContract.PROJECTION, null, null, null);

			if(cursor != null){
				// Moves onto row 0 only when rows exist; on an empty cursor isAfterLast is already
				// true, so the loop is skipped and the list stays empty.
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
				}
				while(!cursor.isAfterLast()){
					MetaAwardNominationTypeDictDomain metaAwardNominationTypeDictDomain = new MetaAwardNominationTypeDictDomain(cursor);
					metaAwardNominationTypeDictDomainsList.add(metaAwardNominationTypeDictDomain);
					cursor.moveToNext();
				}
			}
		} catch (Throwable e) {
			// A failure mid-read returns the instances built so far rather than throwing; a null
			// cursor gives an empty list.
			return metaAwardNominationTypeDictDomainsList;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return metaAwardNominationTypeDictDomainsList;
	}
	
	//_________________________________________________________________________________________________

	public static Uri buildUri() {
		// Whole-table URI for listing; the long overload addresses one row and is the update
		// target in the single-record saves.
		return MetaAwardNominationTypeDictContract.buildByUri();
	}

	//_________________________________________________________________________________________________

	public static Uri buildUri(long id) {
		return MetaAwardNominationTypeDictContract.buildUri(id);
	}
	
	//_________________________________________________________________________________________________

	public static ContentValues toContentValues(Dictionary dictionary) {
		ContentValues values = new ContentValues();

		// Only _id and the name column are written; no external id is stored for this table.
		values.put("_id", dictionary.getId() );
		values.put("award_nomination_name", dictionary.getName());
		
		return values;
	}
	
	//_________________________________________________________________________________________________

	public static ContentValues toContentValues(long id, String name) {
		ContentValues values = new ContentValues();

		values.put("_id", id );
		values.put("award_nomination_name", name);
		
		return values;
	}

	//_________________________________________________________________________________________________

	public static void save(ContentResolver cr, long id, String name) {
		ContentValues values = MetaAwardNominationTypeDictDomain.toContentValues(id, name);

		// For id 3 with no existing row, update returns 0 and the same values, carrying _id 3, are
		// then inserted at CONTENT_URI.
		int rowsUpdated = cr.update(MetaAwardNominationTypeDictDomain.buildUri(id), values, null, null);

		if(rowsUpdated == 0) {
			cr.insert(MetaAwardNominationTypeDictContract.CONTENT_URI, values);
		}
	}

	//_________________________________________________________________________________________________

	public static void save(ContentResolver cr, Dictionary dictionary) {
		ContentValues values = MetaAwardNominationTypeDictDomain.toContentValues(dictionary);

		int rowsUpdated = cr.update(MetaAwardNominationTypeDictDomain.buildUri(dictionary.getId()), values, null, null);

		if(rowsUpdated == 0) {
			cr.insert(MetaAwardNominationTypeDictContract.CONTENT_URI, values);
		}
	}
	
	//_________________________________________________________________________________________________


	public static void save(ContentResolver cr, List<Dictionary> metaAwardNominationType) {
	
		// Null or empty input does nothing at all.
		if(metaAwardNominationType != null && metaAwardNominationType.size() > 0){
			List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		
			// Unlike the single-record saves, no update is attempted here; every entry goes
			// straight into the bulk insert.
			for(int i = 0; i < metaAwardNominationType.size(); i++) {
				ContentValues values = MetaAwardNominationTypeDictDomain.toContentValues(metaAwardNominationType.get(i));
				contentValuesList.add(values);
			}
		
			BaseDbProvider.bulkInsert("metaAwardNominationTypeContract", contentValuesList);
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
		out.writeLong(metaAwardNominationType.getId());
	}

	//_________________________________________________________________________________________________


	public static final Parcelable.Creator<MetaAwardNominationTypeDictDomain> CREATOR = new Parcelable.Creator<MetaAwardNominationTypeDictDomain>() {
		@Override
		public MetaAwardNominationTypeDictDomain createFromParcel(Parcel parcel) {
			return new MetaAwardNominationTypeDictDomain(parcel);
		}

		@Override
		public MetaAwardNominationTypeDictDomain[] newArray(int size) {
			return new MetaAwardNominationTypeDictDomain[size];
		}
	};

	//_________________________________________________________________________________________________


	public MetaAwardNominationTypeDictDomain(Dictionary metaAwardNominationType) {
		this.metaAwardNominationType = metaAwardNominationType;
	}

	//_________________________________________________________________________________________________


	public MetaAwardNominationTypeDictDomain(Cursor cursor) {
		metaAwardNominationType = new Dictionary();
		// Reads table-prefixed aliases; getColumnIndexOrThrow throws IllegalArgumentException if
		// the projection lacks either column.
		metaAwardNominationType.setId(cursor.getLong(cursor.getColumnIndexOrThrow("metaAwardNominationTypeContract__id")));
		metaAwardNominationType.setName(cursor.getString(cursor.getColumnIndexOrThrow("metaAwardNominationTypeContract_award_nomination_name")));
	}

	//_________________________________________________________________________________________________

	public MetaAwardNominationTypeDictDomain(Parcel in) {
		metaAwardNominationType = new Dictionary();
		// Mirrors writeToParcel with a single long, leaving the name unset on the rebuilt record.
		metaAwardNominationType.setId(in.readLong());
	}

	//_________________________________________________________________________________________________

	public Dictionary getMetaAwardNominationType() {
		return metaAwardNominationType;
	}
	
	//_________________________________________________________________________________________________

	public void setMetaAwardNominationType(Dictionary metaAwardNominationType) {
		this.metaAwardNominationType = metaAwardNominationType;
	}

	//_________________________________________________________________________________________________

	@Override
	public String toString() {
		// Dereferences the wrapped record, so it must have been set first.
		return "MetaPersonSubject [awardNominationTypeId=" + metaAwardNominationType.getId() + ", getName=" + metaAwardNominationType.getName() + "]";
	}
	//_________________________________________________________________________________________________

}
