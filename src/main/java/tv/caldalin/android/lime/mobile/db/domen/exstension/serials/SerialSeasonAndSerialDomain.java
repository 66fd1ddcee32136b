/*
 * Links one season to one serial by their two ids, with an optional SerialSeasonDomain built from
 * the same cursor row. Instances come from load or getList on provider cursors.
 * save(ContentResolver) updates the row addressed by both ids and inserts only if nothing matched.
 * Only the two ids go into a Parcel, so season is null after unparcelling.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.serials;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialSeasonAndSerialContract;
import tv.caldalin.android.lime.mobile.db.provider.DbHelper;

public class SerialSeasonAndSerialDomain implements Parcelable{
	
	public long seasonId;
	public long serialId;
	/**
	 * Set only by the cursor constructor and the three-argument constructor; it is not parcelled.
	 */
	public SerialSeasonDomain season; 
	
	/**
	 * Non-positive id gives null with no query, and no row gives null. The cursor is closed in the
	 * finally block.
	 */
	public static SerialSeasonAndSerialDomain load(ContentResolver cr, long id) {
		SerialSeasonAndSerialDomain seasonAndSerialDomain = null;

		if (id > 0) {
			Cursor cursor = null;

			try {
				cursor = cr.query(SerialSeasonAndSerialContract.buildUri(id),
						SerialSeasonAndSerialContract.PROJECTION, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					seasonAndSerialDomain = new SerialSeasonAndSerialDomain(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return seasonAndSerialDomain;
	}
	
	/**
	 * Reads both ids from prefixed columns, then hands the same cursor, still at its current row,
	 * to SerialSeasonDomain.
	 */
	public SerialSeasonAndSerialDomain(Cursor cursor) {
		this.seasonId = cursor.getLong(cursor
				.getColumnIndexOrThrow("content_bundle_package_and_serie_ref_season_id"));
		this.serialId = cursor.getLong(cursor
				.getColumnIndexOrThrow("content_bundle_package_and_serie_ref_serial_id"));
		this.season = new SerialSeasonDomain(cursor);
	}
	
	/**
	 * Reads the two ids in the order writeToParcel writes them.
	 */
	public SerialSeasonAndSerialDomain(Parcel in) {
		seasonId = in.readLong();
		serialId = in.readLong();
	}

	/**
	 * Addresses a link row by both ids, so save needs no separate row id.
	 */
	public static Uri buildUri(long serialSeasonId, long serialId) {
		return SerialSeasonAndSerialContract.buildByUri(serialSeasonId, serialId);
	}
	
	/**
	 * Writes no _id, unlike the static overload, so rows inserted through save get no _id from
	 * this map.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("season_id", seasonId);
		cv.put("serial_id", serialId);

		return cv;
	}
	
	/**
	 * The row id is the Cantor pairing of seasonId and serialId, e.g. 5 and 7 give 85, so each
	 * pair gets its own id.
	 */
	public static ContentValues toContentValues(long seasonId, int offset,
			long serialId) {
		ContentValues cv = new ContentValues();

		cv.put("_id", DbHelper.pairKey(seasonId, serialId));
		cv.put("season_id", seasonId);
		cv.put("serial_id", serialId);

		return cv;
	}
	
	/**
	 * Updates through the two-id URI and inserts at CONTENT_URI only when no row matched.
	 */
	public void save(ContentResolver cr) {
		int updated = cr.update(buildUri(seasonId, serialId), toContentValues(),
				null, null);

		if (updated == 0) {
			cr.insert(SerialSeasonAndSerialContract.CONTENT_URI, toContentValues());
		}
	}
	
	
	/**
	 * season stays null with this constructor.
	 */
	public SerialSeasonAndSerialDomain(long seasonId, long serialId) {
		this.seasonId = seasonId;
		this.serialId = serialId;
	}
	
	public SerialSeasonAndSerialDomain(long seasonId, long serialId, SerialSeasonDomain season) {
		this.seasonId = seasonId;
		this.serialId = serialId;
		this.season = season;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(seasonId);
		dest.writeLong(serialId);
	}
	
	public static final Parcelable.Creator<SerialSeasonAndSerialDomain> CREATOR = new Parcelable.Creator<SerialSeasonAndSerialDomain>() {
		@Override
		public SerialSeasonAndSerialDomain createFromParcel(Parcel in) {
			return new SerialSeasonAndSerialDomain(in);
		}

		@Override
		public SerialSeasonAndSerialDomain[] newArray(int size) {
			return new SerialSeasonAndSerialDomain[size];
		}
	};
	
	@Override
	public String toString() {
		// The movieId label holds seasonId and programGenreId holds serialId.
		return "MoviesAndGenreDictionaryDomain [movieId=" + seasonId
				+ ", programGenreId=" + serialId + "]";
	}
	
	/**
	 * Rewinds and reads every row, building each season from the same cursor. The cursor is closed
	 * before returning.
	 */
	public static List<SerialSeasonAndSerialDomain> getList(Cursor cursor) {
		List<SerialSeasonAndSerialDomain> seasons = new ArrayList<SerialSeasonAndSerialDomain>();

		for (cursor.moveToPosition(-1); cursor.moveToNext();) {
			seasons.add(new SerialSeasonAndSerialDomain(cursor));
		}

		cursor.close();

		return seasons;
	}
}
