/*
 * Represents one link between a meta content item (parentId) and a country id, stored as a row of
 * the metaCountries table. It can be built from a cursor row with "metaCountries_"-prefixed
 * columns, from a Parcel, or from the two ids directly. toContentValues derives the row _id from
 * the pair with DbHelper.pairKey. Each save method updates the row at that _id first and inserts
 * only when no row changed. The load methods return null for non-positive ids and otherwise a list
 * that may be empty.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaCountriesContract;
import tv.caldalin.android.lime.mobile.db.provider.DbHelper;

public class MetaCountriesDomain implements Parcelable {
	
	/**
	 * Id of the owning meta content row; getId and setId read and write this field.
	 */
	private long parentId;
	
	private long countryId;
	
	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////

	public MetaCountriesDomain(Cursor c) {
		
		final String SC = "metaCountries_";
		
		final int parent_id = c.getColumnIndexOrThrow(SC + "parent_id");
		final int country_id = c.getColumnIndexOrThrow(SC + "country_id");
		
		// Reads the cursor's current row, which the caller must have positioned.
		parentId = c.getLong(parent_id);
		countryId = c.getLong(country_id);
	}
	
	/**
	 * Reads parentId then countryId, the same order writeToParcel writes them.
	 */
	public MetaCountriesDomain(final Parcel source) {

		parentId = source.readLong();
		countryId = source.readLong();
	}
	
	public MetaCountriesDomain(long parentId, long countryId) {
		this.parentId = parentId;
		this.countryId = countryId;
	}
	
	public static final Parcelable.Creator<MetaCountriesDomain> CREATOR = new Parcelable.Creator<MetaCountriesDomain>() {
		@Override
		public MetaCountriesDomain createFromParcel(final Parcel source) {
			return new MetaCountriesDomain(source);
		}
		
		@Override
		public MetaCountriesDomain[] newArray(final int size) {
			return new MetaCountriesDomain[size];
		}
	};
	
	public static Uri buildUri() {
		return MetaCountriesContract.buildByUri();
	}
	
	public static Uri buildUri(long id) {
		return MetaCountriesContract.buildUri(id);
	}
	
	/**
	 * Returns null for a non-positive countryId, and otherwise a list. The list stays empty when
	 * the cursor is null or has no rows, and holds whatever was read before any swallowed
	 * exception.
	 */
	public static List<MetaCountriesDomain> loadByCountry(ContentResolver cr, long countryId) {
		if (countryId > 0) {
			List<MetaCountriesDomain> result = new ArrayList<MetaCountriesDomain>();
			Cursor c = null;
			try {
				c = cr.query(MetaCountriesContract.buildUriByCountry(countryId), MetaCountriesContract.PROJECTION, null, null, null);
				
				if (c != null) {
					if (c.getCount() > 0) {
						// A fresh cursor starts before the first row, so moveToNext lands on row
						// 0, the same as moveToFirst.
						c.moveToNext();
					}
					while (!c.isAfterLast()) {
						result.add(new MetaCountriesDomain(c));
						c.moveToNext();
					}
				}
			} catch (Throwable e) {
				
			} finally {
				if (c != null) {
					c.close();
				}
			}
			
			return result;
		}
		return null;
	}

	/**
	 * Follows the same flow as loadByCountry, but queries through the URI built from parentId.
	 */
	public static List<MetaCountriesDomain> loadByMeta(ContentResolver cr, long parentId) {
		if (parentId > 0) {
			List<MetaCountriesDomain> result = new ArrayList<MetaCountriesDomain>();
			Cursor c = null;
			try {
				c = cr.query(MetaCountriesContract.buildUriByMeta(parentId), MetaCountriesContract.PROJECTION, null, null, null);
				
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToNext();
					}
					while (!c.isAfterLast()) {
						result.add(new MetaCountriesDomain(c));
						c.moveToNext();
					}
				}
			} catch (Throwable e) {
				
			} finally {
				if (c != null) {
					c.close();
				}
			}
			
			return result;
		}
		return null;
	}
	
	
	/**
	 * For example, parentId 3 and countryId 7 give parent_id 3, country_id 7, and an _id equal to
	 * whatever pairKey returns for (3, 7).
	 */
	public static ContentValues toContentValues(long parentId, long countryId) {
		ContentValues values = new ContentValues();
		
		values.put("parent_id", parentId);
		// _id is the Cantor pairing of parentId and countryId, so each pair maps to its own row.
		values.put("_id", DbHelper.pairKey(parentId, countryId));
		values.put("country_id", countryId);
		
		return values;
	}
	
	/**
	 * Updates the row at the pair's _id, and inserts through the content URI only if that update
	 * changed nothing.
	 */
	public static void save(ContentResolver cr, long parentId, long countryId) {
		ContentValues values = MetaCountriesDomain.toContentValues(parentId, countryId);
		
		if (cr.update(MetaCountriesContract.buildUri(values.getAsLong("_id")), values, null, null) == 0) {
			cr.insert(MetaCountriesContract.CONTENT_URI, values);
		}
	}
	
	/**
	 * A null or empty list returns at once. Otherwise only the country ids whose update changed no
	 * row are bulk-inserted into "metaCountries".
	 */
	public static void save(ContentResolver cr, long parentId, List<Long> countries) {
		if (countries == null || countries.size() <= 0) return;
		List<ContentValues> values = new ArrayList<ContentValues>();
		for (Long countryId : countries) {
			ContentValues cv = MetaCountriesDomain.toContentValues(parentId, countryId);
			if (cr.update(MetaCountriesContract.buildUri(cv.getAsLong("_id")), cv, null, null) == 0) {
				values.add(cv);
			}
		}
		BaseDbProvider.bulkInsert("metaCountries", values);
	}
	
	/**
	 * Batches the countries of all given items into one bulkInsert. Items without countries are
	 * skipped, and bulkInsert is called even with an empty batch.
	 */
	public static void saveList(ContentResolver cr, List<MetaContentDomain> metaContentDomains) {
		List<ContentValues> values = new ArrayList<ContentValues>();
		for (MetaContentDomain metaContent : metaContentDomains) {
			List<Long> countries = metaContent.metaContent.getCountries();
			long parentId = metaContent.metaContent.getId();
			if (countries == null || countries.size() <= 0) continue;
			for (Long countryId : countries) {
				ContentValues cv = MetaCountriesDomain.toContentValues(parentId, countryId);
				if (cr.update(MetaCountriesContract.buildUri(cv.getAsLong("_id")), cv, null, null) == 0) {
					values.add(cv);
				}
			}
		}
		BaseDbProvider.bulkInsert("metaCountries", values);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor's read order.
		dest.writeLong(this.parentId);
		dest.writeLong(this.countryId);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString() {
		return "MetaPersonSubject [parentId=" + parentId + "," +
				", countryId=" + countryId + "]";
	}

	public long getId() {
		return parentId;
	}

	public void setId(long parentId) {
		this.parentId = parentId;
	}

	public long getCountryId() {
		return countryId;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}

}
