/*
 * Moves movie person dictionary entries (id, name, external id) between the content provider, the
 * SDK Dictionary object and Parcels. Loads query MetaMoviePersonDictionaryContract and turn each
 * cursor row into an instance through the cursor constructor. Saves first update the row through
 * its per-id URI and insert only when nothing matched. The single save inserts through the
 * ContentResolver, while the list save gathers the unmatched rows for one BaseDbProvider bulk
 * insert into the metaMoviePersonContract table.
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
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaMoviePersonDictionaryContract;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

/**
 * Объект, предоставляющий удобный доступ к контенту таблицы с актерами
 */
public class MetaMoviePersonDictionaryDomain implements Parcelable {

	/**
	 * Every accessor below dereferences this, so a null passed to setMetaMoviePersons makes
	 * toString and writeToParcel throw.
	 */
	private Dictionary metaMoviePersons;

	/**
	 * Returns all rows under CONTENT_URI. Exceptions are printed and swallowed, so a failure
	 * partway keeps the rows already read, and a null cursor gives an empty list.
	 */
	public static List<MetaMoviePersonDictionaryDomain> loadAll(ContentResolver cr) {
		List<MetaMoviePersonDictionaryDomain> objects = new ArrayList<>();
		Cursor cur = null;
		try {

			cur = cr.query(MetaMoviePersonDictionaryContract.CONTENT_URI,
					MetaMoviePersonDictionaryContract.PROJECTION, null, null, null);

			if (cur != null) {
				// On an empty cursor, moveToFirst is skipped and isAfterLast is already true, so
				// no rows are added.
				if (cur.getCount() > 0) {
					cur.moveToFirst();
				}

				while (!cur.isAfterLast()) {
					objects.add(new MetaMoviePersonDictionaryDomain(cur));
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
	 * Narrows the by-URI query with an IN selection on metaMoviePersonContract._id, built from ids
	 * joined by ArrayUtils. The ids go into the SQL text rather than into selection arguments.
	 * Failures are printed, and the caller gets whatever rows were read, possibly none.
	 */
	public static List<MetaMoviePersonDictionaryDomain> loadByMoviePersonDictionaryByIds(ContentResolver cr, List<Long> ids) {

		Cursor cur = null;
		List<MetaMoviePersonDictionaryDomain> objects = new ArrayList<>();

		try {

			final String SELECT_STATEMENT_TEMPLATE = "metaMoviePersonContract._id in ("
					+ ArrayUtils.listToStringSeparatedByComma(ids) + ")";

			cur = cr.query(MetaMoviePersonDictionaryContract.buildByUri(), MetaMoviePersonDictionaryContract.PROJECTION, SELECT_STATEMENT_TEMPLATE, null, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
				}

				while (!cur.isAfterLast()) {
					objects.add(new MetaMoviePersonDictionaryDomain(cur));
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
	 * Deletes every row under CONTENT_URI, since no selection is given.
	 */
	public static void removeAll(ContentResolver cr) {
		cr.delete(MetaMoviePersonDictionaryContract.CONTENT_URI, null, null);
	}

	public MetaMoviePersonDictionaryDomain(Dictionary metaMoviePerson) {
		this.metaMoviePersons = metaMoviePerson;
	}

	/**
	 * Returns the shared by-URI no matter what this instance holds.
	 */
	public Uri buildUri() {
		return MetaMoviePersonDictionaryContract.buildByUri();
	}

	public static Uri buildUri(long movieId) {
		return MetaMoviePersonDictionaryContract.buildUri(movieId);
	}

	/**
	 * Needs a cursor on a row with _id and the two metaMoviePersonContract_-prefixed columns; if
	 * one is missing, getColumnIndexOrThrow throws IllegalArgumentException.
	 */
	public MetaMoviePersonDictionaryDomain(Cursor cursor) {

		metaMoviePersons = new Dictionary();

		metaMoviePersons.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		metaMoviePersons.setName(cursor.getString(cursor.getColumnIndexOrThrow("metaMoviePersonContract_person_name")));
		metaMoviePersons.setExternalId(cursor.getString(cursor.getColumnIndexOrThrow("metaMoviePersonContract_person_ext_name")));

	}

	public MetaMoviePersonDictionaryDomain(Parcel source) {

		metaMoviePersons = new Dictionary();

		metaMoviePersons.setId(source.readLong());
		metaMoviePersons.setName(ParcelUtils.readString(source));
		metaMoviePersons.setExternalId(ParcelUtils.readString(source));
	}

	public static ContentValues toContentValues(Dictionary metaMoviePerson) {
		ContentValues cv = new ContentValues();
		cv.put("_id", metaMoviePerson.getId());
		cv.put("person_name", metaMoviePerson.getName());
		cv.put("person_ext_name", metaMoviePerson.getExternalId());
		return cv;
	}

	/**
	 * Upsert by id: updates through the per-id URI and inserts the same values only when no row
	 * matched. For example, a new id 42 updates 0 rows and is then inserted with _id 42.
	 */
	public static void save(ContentResolver cr, Dictionary metaMoviePerson) {
		ContentValues cv = toContentValues(metaMoviePerson);
		int rowsUpdated = cr.update(MetaMoviePersonDictionaryDomain.buildUri(metaMoviePerson.getId()), cv, null, null);
		if (rowsUpdated == 0)
			cr.insert(MetaMoviePersonDictionaryContract.CONTENT_URI, cv);
	}

	/**
	 * Null or empty lists do nothing. Each entry is updated one at a time, and only those that
	 * matched no row are gathered. For example, 5 entries of which 2 exist give 2 updates and a
	 * bulk insert of 3. The insert goes straight to BaseDbProvider, outside the ContentResolver.
	 */
	public static void save(ContentResolver cr, List<Dictionary> metaMoviePersons) {
		if (metaMoviePersons != null && metaMoviePersons.size() > 0) {
			List<ContentValues> listCv = new ArrayList<>();
			Iterator<Dictionary> ite = metaMoviePersons.iterator();
			while (ite.hasNext()) {
				Dictionary f = ite.next();
				ContentValues cv = toContentValues(f);
				int rowsUpdated = cr.update(MetaMoviePersonDictionaryDomain.buildUri(f.getId()), cv, null, null);
				if (rowsUpdated == 0) {
					listCv.add(cv);
				}
			}
			BaseDbProvider.bulkInsert("metaMoviePersonContract", listCv);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes id, name and external id in the order the Parcel constructor reads them.
		dest.writeLong(metaMoviePersons.getId());
		ParcelUtils.writeString(dest, metaMoviePersons.getName());
		ParcelUtils.writeString(dest, metaMoviePersons.getExternalId());
	}

	public static final Parcelable.Creator<MetaMoviePersonDictionaryDomain> CREATOR = new Parcelable.Creator<MetaMoviePersonDictionaryDomain>() {
		public MetaMoviePersonDictionaryDomain createFromParcel(Parcel source) {
			return new MetaMoviePersonDictionaryDomain(source);
		}

		public MetaMoviePersonDictionaryDomain[] newArray(int size) {
			return new MetaMoviePersonDictionaryDomain[size];
		}
	};

	@Override
	public String toString() {
		return "MetaPersonSubject [moviePersonId=" + this.metaMoviePersons.getId() + ", getName=" + this.metaMoviePersons.getName() + ", getExternalId=" + metaMoviePersons.getExternalId() + "]";
	}

	public Dictionary getMetaMoviePersons() {
		return metaMoviePersons;
	}

	public void setMetaMoviePersons(Dictionary metaMoviePersons) {
		this.metaMoviePersons = metaMoviePersons;
	}
}
