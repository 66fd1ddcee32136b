/*
 * Moves movie profession dictionary entries (id, name, external id) between the content provider,
 * the SDK Dictionary object and Parcels. load fetches one row by id and
 * loadByMovieProfessionDictionary fetches all rows of the by-URI; both build instances with the
 * cursor constructor and the contract projection. The save overloads upsert: they update through
 * buildUri(id) first and insert only what matched nothing. Inserts go singly through the
 * ContentResolver or, for lists, as one BaseDbProvider bulk insert into the
 * metaMovieProfessionContract table. Both toContentValues forms write the same three columns, so
 * callers holding a Dictionary or loose fields store identical rows.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaMovieProfessionDictionaryContract;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class MetaMovieProfessionDictionaryDomain implements Parcelable {
	private Dictionary metaMovieProfession;

	/**
	 * Returns null without a query for ids of zero or below, and also for a null cursor or an
	 * empty result. Only the first row becomes an instance. Query exceptions propagate, and the
	 * finally block still closes the cursor.
	 */
	public static MetaMovieProfessionDictionaryDomain load(ContentResolver cr, long moviesProfessionId) {
		if (moviesProfessionId > 0) {
			Cursor cursor = null;

			try {
				cursor = cr.query(MetaMovieProfessionDictionaryContract.buildUri(moviesProfessionId), MetaMovieProfessionDictionaryContract.PROJECTION, null, null, null);

				if (cursor != null && cursor.moveToFirst()) {
					return new MetaMovieProfessionDictionaryDomain(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * Collects every row of the by-URI in cursor order. Exceptions are printed and swallowed, so
	 * the caller gets an empty or partial list, never null.
	 */
	public static List<MetaMovieProfessionDictionaryDomain> loadByMovieProfessionDictionary(ContentResolver cr) {
		List<MetaMovieProfessionDictionaryDomain> objects = new ArrayList<>();
		Cursor cur = null;
		try {
			cur = cr.query(MetaMovieProfessionDictionaryContract.buildByUri(), MetaMovieProfessionDictionaryContract.PROJECTION, null, null, null);
			if (cur != null) {
				// Skipping moveToFirst on an empty cursor is fine: a zero-count cursor reports
				// isAfterLast, so the loop adds nothing.
				if (cur.getCount() > 0) {
					cur.moveToFirst();
				}
				while (!cur.isAfterLast()) {
					objects.add(new MetaMovieProfessionDictionaryDomain(cur));
					cur.moveToNext();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return objects;
	}


	/**
	 * Leaves metaMovieProfession null until setMetaMovieProfession is called; writeToParcel and
	 * toString dereference it and would throw.
	 */
	public MetaMovieProfessionDictionaryDomain() {

	}

	public MetaMovieProfessionDictionaryDomain(Dictionary metaMovieProfession) {
		this.metaMovieProfession = metaMovieProfession;
	}

	/**
	 * Ignores instance state and returns the shared by-URI, the same one
	 * loadByMovieProfessionDictionary queries.
	 */
	public Uri buildUri() {
		return MetaMovieProfessionDictionaryContract.buildByUri();
	}

	public static Uri buildUri(long moviesProfessionId) {
		return MetaMovieProfessionDictionaryContract.buildUri(moviesProfessionId);
	}

	/**
	 * Reads _id and the metaMovieProfessionContract_-prefixed name and external-name columns from
	 * the current row; getColumnIndexOrThrow throws IllegalArgumentException when the projection
	 * lacks one.
	 */
	public MetaMovieProfessionDictionaryDomain(Cursor cursor) {
		metaMovieProfession = new Dictionary();
		metaMovieProfession.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		metaMovieProfession.setName(cursor.getString(cursor.getColumnIndexOrThrow("metaMovieProfessionContract_m_p_name")));
		metaMovieProfession.setExternalId(cursor.getString(cursor.getColumnIndexOrThrow("metaMovieProfessionContract_m_p_ext_name")));
	}

	/**
	 * Reads id, name and external id in the order writeToParcel writes them; changing one side
	 * without the other misaligns every later field.
	 */
	public MetaMovieProfessionDictionaryDomain(Parcel source) {
		metaMovieProfession = new Dictionary();
		metaMovieProfession.setId(source.readLong());
		metaMovieProfession.setName(ParcelUtils.readString(source));
		metaMovieProfession.setExternalId(ParcelUtils.readString(source));
	}

	// **************************************************************************
	// *** ContentValue - is set of values that a ContentResolver can process  **
	// **************************************************************************
	public static ContentValues toContentValues(Dictionary movieProfession) {
		ContentValues cv = new ContentValues();
		cv.put("_id", movieProfession.getId());
		cv.put("m_p_name", movieProfession.getName());
		cv.put("m_p_ext_name", movieProfession.getExternalId());
		return cv;
	}

	/**
	 * Form for callers without a Dictionary. Unlike the genre variant, an id of 0 is stored as 0,
	 * not as null.
	 */
	public static ContentValues toContentValues(long movieProfessionId, String movieProfessionName, String movieProfessionExtName) {
		ContentValues cv = new ContentValues();
		cv.put("_id", movieProfessionId);
		cv.put("m_p_name", movieProfessionName);
		cv.put("m_p_ext_name", movieProfessionExtName);
		return cv;
	}

	// **************************************************
	// *** Save data to Content (Insert OR Update)
	// **************************************************
	public static void save(ContentResolver cr, long movieProfessionId, String movieProfessionName, String movieProfessionExtName) {
		ContentValues cv = toContentValues(movieProfessionId, movieProfessionName, movieProfessionExtName);

		// if no rows were updated, insert the row
		int rowsUpdated = cr.update(MetaMovieProfessionDictionaryDomain.buildUri(movieProfessionId), cv, null, null);
		// For example, saving id 9 when no row 9 exists updates 0 rows, so the same values,
		// including _id 9, are then inserted.
		if (rowsUpdated == 0)
			cr.insert(MetaMovieProfessionDictionaryContract.CONTENT_URI, cv);
	}

	public static void save(ContentResolver cr, Dictionary movieProfession) {
		ContentValues cv = toContentValues(movieProfession);

		// if no rows were updated, insert the row
		int rowsUpdated = cr.update(MetaMovieProfessionDictionaryDomain.buildUri(movieProfession.getId()), cv, null, null);
		if (rowsUpdated == 0)
			cr.insert(MetaMovieProfessionDictionaryContract.CONTENT_URI, cv);
	}

	/**
	 * Each entry is updated, then the leftovers go into one bulk insert: with 4 entries where 1
	 * exists, 1 row is updated and 3 are bulk-inserted. Updates go through the ContentResolver,
	 * but the insert goes directly to BaseDbProvider.
	 */
	public static void save(ContentResolver cr, List<Dictionary> metaMovieProfessions) {
		if (metaMovieProfessions != null && metaMovieProfessions.size() > 0) {
			List<ContentValues> listCv = new ArrayList<>();
			Iterator<Dictionary> ite = metaMovieProfessions.iterator();
			while (ite.hasNext()) {
				Dictionary f = ite.next();
				ContentValues cv = toContentValues(f);
				int rowsUpdated = cr.update(MetaMovieProfessionDictionaryDomain.buildUri(f.getId()), cv, null, null);
				if (rowsUpdated == 0) {
					listCv.add(cv);
				}
			}
			// Still called when every entry already existed, in which case listCv is empty.
			BaseDbProvider.bulkInsert("metaMovieProfessionContract", listCv);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes id, name and external id in the order the Parcel constructor reads them.
		dest.writeLong(metaMovieProfession.getId());
		ParcelUtils.writeString(dest, metaMovieProfession.getName());
		ParcelUtils.writeString(dest, metaMovieProfession.getExternalId());
	}

	public static final Parcelable.Creator<MetaMovieProfessionDictionaryDomain> CREATOR = new Parcelable.Creator<MetaMovieProfessionDictionaryDomain>() {
		public MetaMovieProfessionDictionaryDomain createFromParcel(Parcel source) {
			return new MetaMovieProfessionDictionaryDomain(source);
		}

		public MetaMovieProfessionDictionaryDomain[] newArray(int size) {
			return new MetaMovieProfessionDictionaryDomain[size];
		}
	};

	@Override
	public String toString() {
		// Reads through metaMovieProfession, so it throws on an instance built with the
		// no-argument constructor and never given a Dictionary.
		return "MetaProfessionSubject [movieProfessionId=" + this.metaMovieProfession.getId() + ", getName=" + this.metaMovieProfession.getName()
				+ ", getExternalId=" + metaMovieProfession.getExternalId() + "]";
	}

	public Dictionary getMetaMovieProfession() {
		return metaMovieProfession;
	}

	public void setMetaMovieProfession(Dictionary metaMovieProfession) {
		this.metaMovieProfession = metaMovieProfession;
	}
}
