/*
 * Links a MetaAward to the meta content item it belongs to, stored as one row per meta id and
 * award id in the metaAward table. Rows are read through the Cursor constructor using
 * "metaAward_"-prefixed columns. They are written through toContentValues, which derives the row
 * _id from the two ids with DbHelper.pairKey. Every save path first updates the row at that _id
 * and inserts only when nothing was updated, so saving the same pair twice rewrites one row. The
 * load methods return null for non-positive ids and otherwise a list that may be empty.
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
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaAwardContract;
import tv.caldalin.android.sdk.sdp.objects.MetaAward;
import tv.caldalin.android.lime.mobile.db.provider.DbHelper;

public class MetaAwardDomain {
	
	/**
	 * The wrapped award. getPersonId, getNominationType and getYear read through it, so they throw
	 * NullPointerException if it is null.
	 */
	private MetaAward metaAward;
	
	/**
	 * Id of the meta content row this award belongs to, stored in the parent_id column.
	 */
	private long metaId;

	
	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	
	public MetaAwardDomain(Cursor c) {
		
		final String SC = "metaAward_";

		final int parentId = c.getColumnIndexOrThrow(SC + "parent_id");
		final int personId = c.getColumnIndexOrThrow(SC + "person_id");
		final int year = c.getColumnIndexOrThrow(SC + "year");
		final int nominationId = c.getColumnIndexOrThrow(SC + "nomination");
		final int awardId = c.getColumnIndexOrThrow(SC + "award_id");
		
		// Cursor columns use the "metaAward_" prefix.
		this.metaId = c.getLong(parentId);
		
		metaAward = new MetaAward();
		// The award id comes from award_id, not from the row's _id, which holds the combined key.
		metaAward.setId(c.getLong(awardId));
		metaAward.setPersonId(c.getLong(personId));
		metaAward.setYear(c.getString(year));
		metaAward.setNominationTypeId(c.getLong(nominationId));
		
	}
	
	/**
	 * Reads metaId first, then award id, person id, year and nomination id, the exact order
	 * writeToParcel uses.
	 */
	public MetaAwardDomain(final Parcel source) {
		metaId = source.readLong();
		
		metaAward = new MetaAward();
		metaAward.setId(source.readLong());
		metaAward.setPersonId(source.readLong());
		metaAward.setYear(source.readString());
		metaAward.setNominationTypeId(source.readLong());
	}
	
	public static final Parcelable.Creator<MetaAwardDomain> CREATOR = new Parcelable.Creator<MetaAwardDomain>() {
		@Override
		public MetaAwardDomain createFromParcel(final Parcel source) {
			return new MetaAwardDomain(source);
		}
		
		@Override
		public MetaAwardDomain[] newArray(final int size) {
			return new MetaAwardDomain[size];
		}
	};
	
	public static Uri buildUri() {
		return MetaAwardContract.buildByUri();
	}
	
	public static Uri buildUriByMeta(long metaId) {
		return MetaAwardContract.buildUriByMeta(metaId);
	}
	
	public static Uri buildUri(long id) {
		return MetaAwardContract.buildUri(id);
	}
	
	/**
	 * Returns null when awardId is zero or negative, and otherwise a list. The list is empty when
	 * the cursor is null or has no rows. An exception while reading is swallowed, and the rows
	 * read before it are kept.
	 */
	public static List<MetaAwardDomain> loadByAward(ContentResolver cr, long awardId) {
		if (awardId > 0) {
			List<MetaAwardDomain> result = new ArrayList<MetaAwardDomain>();
			Cursor c = null;
			try {
				c = cr.query(MetaAwardContract.buildUriByAward(awardId), MetaAwardContract.PROJECTION, null, null, null);
				
				if (c != null) {
					if (c.getCount() > 0) {
						// moveToFirst is called only when rows exist. An empty cursor reports
						// isAfterLast, so the loop below adds nothing.
						c.moveToFirst();
					}
					while (!c.isAfterLast()) {
						result.add(new MetaAwardDomain(c));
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
	 * Follows the same flow as loadByAward, but queries through the URI built from metaId.
	 */
	public static List<MetaAwardDomain> loadByMeta(ContentResolver cr, long metaId) {
		if (metaId > 0) {
			List<MetaAwardDomain> result = new ArrayList<MetaAwardDomain>();
			Cursor c = null;
			try {
				c = cr.query(MetaAwardContract.buildUriByMeta(metaId), MetaAwardContract.PROJECTION, null, null, null);
				
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
					}
					while (!c.isAfterLast()) {
						result.add(new MetaAwardDomain(c));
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
	 * metaAward must be non-null. award_id holds the award's own id, while _id holds the combined
	 * key that every save path updates by.
	 */
	public static ContentValues toContentValues(long metaId, MetaAward metaAward) {
		ContentValues values = new ContentValues();
		
		values.put("parent_id", metaId);
		values.put("award_id", metaAward.getId());
		// Row _id is the Cantor pairing of the two ids, so each meta and award pair gets its own row.
		values.put("_id", DbHelper.pairKey(metaId, metaAward.getId()));
		values.put("person_id", metaAward.getPersonId());
		values.put("nomination", metaAward.getNominationTypeId());
		values.put("year", metaAward.getYear());
		
		return values;
	}
	
	public static void save(ContentResolver cr, long metaId, MetaAward metaAward) {
		ContentValues values = MetaAwardDomain.toContentValues(metaId, metaAward);
		
		// Update by the row's _id, then insert if nothing was updated.
		if (cr.update(MetaAwardContract.buildUri(values.getAsLong("_id")), values, null, null) == 0) {
			cr.insert(MetaAwardContract.CONTENT_URI, values);
		}
	}
	
	/**
	 * A null or empty list returns before any query. Otherwise only the pairs whose update touched
	 * no row are collected and inserted in one bulk call into "metaAward".
	 */
	public static void save(ContentResolver cr, long metaId, List<MetaAward> metaAwards) {
		if (metaAwards == null || metaAwards.size() <= 0) return;
		List<ContentValues> values = new ArrayList<ContentValues>();
		for (MetaAward metaAward : metaAwards) {
			ContentValues cv = MetaAwardDomain.toContentValues(metaId, metaAward);
			if (cr.update(MetaAwardContract.buildUri(cv.getAsLong("_id")), cv, null, null) == 0) {
				values.add(cv);
			}
		}
		BaseDbProvider.bulkInsert("metaAward", values);
	}
	
	/**
	 * Flattens the awards of every given meta content item into one batch, pairing each award with
	 * its item's id. Items without awards are skipped, and bulkInsert runs even when nothing is
	 * new.
	 */
	public static void saveList(ContentResolver cr, List<MetaContentDomain> metaContents) {
		List<ContentValues> values = new ArrayList<ContentValues>();
		for (MetaContentDomain metaContent : metaContents) {
			List<MetaAward> awards = metaContent.metaContent.getAwards();
			long metaId = metaContent.metaContent.getId();
			if (awards == null || awards.size() <= 0) continue;
			for (MetaAward metaAward : awards) {
				ContentValues cv = MetaAwardDomain.toContentValues(metaId, metaAward);
				if (cr.update(MetaAwardContract.buildUri(cv.getAsLong("_id")), cv, null, null) == 0) {
					values.add(cv);
				}
			}
		}
		BaseDbProvider.bulkInsert("metaAward", values);
	}

	/**
	 * Write order must match the Parcel constructor's read order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.metaId);
		
		dest.writeLong(metaAward.getId());
		dest.writeLong(metaAward.getPersonId());
		dest.writeString(metaAward.getYear());
		dest.writeLong(metaAward.getNominationTypeId());
		
	}
	
	public int describeContents() {
		return 0;
	}

	public long getMetaId() {
		return metaId;
	}

	public void setMetaId(long metaId) {
		this.metaId = metaId;
	}

	public long getPersonId() {
		return metaAward.getPersonId();
	}

	public long getNominationType() {
		return metaAward.getNominationTypeId();
	}

	public String getYear() {
		return metaAward.getYear();
	}

	public MetaAward getMetaAward() {
		return metaAward;
	}

	public void setMetaAward(MetaAward metaAward) {
		this.metaAward = metaAward;
	}
	
	

}
