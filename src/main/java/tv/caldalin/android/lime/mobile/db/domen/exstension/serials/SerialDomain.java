/*
 * Maps one serial, held as a Series plus a content package id and a genre-ids string, between
 * content-provider cursor rows, a Parcel and ContentValues for writes. Reads go through load or
 * getList, which build instances with the cursor constructor. Writes go through toContentValues in
 * one of two ways: save(ContentResolver) does a single update-then-insert upsert, and the static
 * save does batched inserts that also add one serial-genre link row per genre id. writeToParcel
 * and the Parcel constructor handle the same fields in one fixed order, so they must change
 * together. The IFilterable getters read straight through to the wrapped Series.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.serials;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.IFilterable;
import tv.caldalin.android.lime.mobile.db.provider.ContentResolverInserter;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialAndSerialGenreContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialContract;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.sdk.sdp.objects.Series;

public class SerialDomain implements Parcelable, IFilterable{
	
	/**
	 * Wrapped SDK object holding every field except the package id and genre ids. The no-arg
	 * constructor leaves it null, while writeToParcel, toContentValues, buildUri and the
	 * IFilterable getters all dereference it, so it must be set before any of them run.
	 */
	public Series serial;
	/**
	 * Kept outside Series, so it travels as its own value in the cursor row, the parcel and the
	 * ContentValues.
	 */
	private long contentPackageId;
	/**
	 * Written as the genres_ids column; it stays empty when the two-argument Series constructor is
	 * used.
	 */
	private String genresIds = "";

	
	public String getGenresIds() {
		return genresIds;
	}

	public SerialDomain() {}
	
	/**
	 * Builds from the cursor's current row without moving the cursor. Column names carry a serial_
	 * prefix, unlike the keys toContentValues writes, and getColumnIndexOrThrow throws
	 * IllegalArgumentException if the projection lacks any of them.
	 */
	public SerialDomain(Cursor cursor) {
		int serialNameIdx = cursor.getColumnIndexOrThrow("serial_name");
		int serialYearIdx = cursor.getColumnIndexOrThrow("serial_year");
		int serialActorsIdx = cursor.getColumnIndexOrThrow("serial_actors");
		int serialDirectorIdx = cursor.getColumnIndexOrThrow("serial_director");
		int serialProducerIdx = cursor.getColumnIndexOrThrow("serial_producer");
		int serialDescriptionIdx = cursor.getColumnIndexOrThrow("serial_description");
		int serialCountryIdx = cursor.getColumnIndexOrThrow("serial_country");
		int serialLogoIdx = cursor.getColumnIndexOrThrow("serial_logo");
		int serialLogo2Idx = cursor.getColumnIndexOrThrow("serial_logo2");
		int serialLogo3Idx = cursor.getColumnIndexOrThrow("serial_logo3");
		int serialLogo4Idx = cursor.getColumnIndexOrThrow("serial_logo4");
		int serialLogo5Idx = cursor.getColumnIndexOrThrow("serial_logo5");
		int serialAndroidIdIdx = cursor.getColumnIndexOrThrow("serial_android_id");

		serial = new Series();
		serial.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		// Text columns are checked with isNull so SQL NULL stays null; the numeric columns below
		// are read directly with no such check.
		serial.setName(cursor.isNull(serialNameIdx) ? null : cursor.getString(serialNameIdx));		
		serial.setYear(cursor.isNull(serialYearIdx) ? null : cursor.getString(serialYearIdx));
		serial.setActors(cursor.isNull(serialActorsIdx) ? null : cursor.getString(serialActorsIdx));
		serial.setDirector(cursor.isNull(serialDirectorIdx) ? null : cursor.getString(serialDirectorIdx));
		serial.setProducer(cursor.isNull(serialProducerIdx) ? null : cursor.getString(serialProducerIdx));
		serial.setAgeLevel(cursor.getLong(cursor.getColumnIndexOrThrow("serial_age_level")));
		serial.setNewDays(cursor.getInt(cursor.getColumnIndexOrThrow("serial_new_days")));
		serial.setDescription(cursor.isNull(serialDescriptionIdx) ? null : cursor.getString(serialDescriptionIdx));
		serial.setCountry(cursor.isNull(serialCountryIdx) ? null : cursor.getString(serialCountryIdx));
		serial.setLogo(cursor.isNull(serialLogoIdx) ? null : cursor.getString(serialLogoIdx));
		serial.setLogo2(cursor.isNull(serialLogo2Idx) ? null : cursor.getString(serialLogo2Idx));
		serial.setLogo3(cursor.isNull(serialLogo3Idx) ? null: cursor.getString(serialLogo3Idx));
		serial.setLogo4(cursor.isNull(serialLogo4Idx) ? null : cursor.getString(serialLogo4Idx));
		serial.setLogo5(cursor.isNull(serialLogo5Idx) ? null : cursor.getString(serialLogo5Idx));
		serial.setAccessLevelId(cursor.getLong(cursor.getColumnIndexOrThrow("serial_al")));
		// Recommended is true only for a stored 1; any other integer reads as false.
		serial.setRecommended(cursor.getInt(cursor.getColumnIndexOrThrow("serial_ir")) == 1);
		serial.setContentUsageRuleId(cursor.getLong(cursor.getColumnIndexOrThrow("serial_content_usage_rule_id")));
		// Dates are stored as epoch milliseconds, so a stored 0 becomes a Date at the epoch rather
		// than null.
		serial.setStartDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("serial_start_date"))));
		serial.setEndDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("serial_end_date"))));
		serial.setRating(cursor.getFloat(cursor.getColumnIndexOrThrow("serial_rating")));
		serial.setImdbRating(cursor.getFloat(cursor.getColumnIndexOrThrow("serial_imdb_r")));
		serial.setKinopoiskRating(cursor.getFloat(cursor.getColumnIndexOrThrow("serial_kinop_r")));
		serial.setAndroidId(cursor.isNull(serialAndroidIdIdx) ? null : cursor.getString(serialAndroidIdIdx));
		serial.setStartTimeRestrictUTCsec(cursor.getLong(cursor.getColumnIndexOrThrow("serial_start_time_restrict_utc_sec")));
		serial.setEndTimeRestrictUTCsec(cursor.getLong(cursor.getColumnIndexOrThrow("serial_end_time_restrict_utc_sec")));
		// Package id and genre ids go to this object's own fields, not to the Series.
		contentPackageId = cursor.getLong(cursor.getColumnIndexOrThrow("serial_content_package_id"));
		genresIds = cursor.getString(cursor.getColumnIndexOrThrow("serial_genres_ids"));
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, strings through ParcelUtils
	 * except genresIds, which uses the plain Parcel string call. Reordering either side shifts and
	 * corrupts every later field.
	 */
	public SerialDomain(Parcel in) {
		serial = new Series();
		serial.setId(in.readLong());
		serial.setName(ParcelUtils.readString(in));
		serial.setYear(ParcelUtils.readString(in));
		serial.setActors(ParcelUtils.readString(in));
		serial.setDirector(ParcelUtils.readString(in));
		serial.setProducer(ParcelUtils.readString(in));
		serial.setAgeLevel(in.readLong());
		serial.setNewDays(in.readInt());
		serial.setDescription(ParcelUtils.readString(in));
		serial.setCountry(ParcelUtils.readString(in));
		serial.setLogo(ParcelUtils.readString(in));
		serial.setLogo2(ParcelUtils.readString(in));
		serial.setLogo3(ParcelUtils.readString(in));
		serial.setLogo4(ParcelUtils.readString(in));
		serial.setLogo5(ParcelUtils.readString(in));
		serial.setAccessLevelId(in.readLong());
		// Recommended was written as 1 for true and 0 for false.
		serial.setRecommended(in.readInt() == 1);
		serial.setContentUsageRuleId(in.readLong());
		serial.setStartDate(new Date(in.readLong()));
		serial.setEndDate(new Date(in.readLong()));
		serial.setRating(in.readFloat());
		serial.setImdbRating(in.readFloat());
		serial.setKinopoiskRating(in.readFloat());
		serial.setAndroidId(ParcelUtils.readString(in));
		serial.setStartTimeRestrictUTCsec(in.readLong());
		serial.setEndTimeRestrictUTCsec(in.readLong());
		contentPackageId = in.readLong();
		genresIds = in.readString();
	}
	
	public SerialDomain(Series serial, long contentPackageId) {
		this.serial = serial;
		this.contentPackageId = contentPackageId;
	}

	public SerialDomain(Series serial, long contentPackageId, String genresIds) {
		this.serial = serial;
		this.contentPackageId = contentPackageId;
		this.genresIds = genresIds;
	}
	
	/**
	 * Returns null without querying when id is zero or negative, and null when the query gives no
	 * cursor or no row. Only the first row is used. The cursor is closed in the finally block,
	 * including when the constructor throws.
	 */
	public static SerialDomain load(ContentResolver cr, long id) {
		SerialDomain serialDomain = null;

		if (id > 0) {
			Cursor cursor = null;

			try {
				cursor = cr.query(
						SerialContract.buildUri(id),
						SerialContract.PROJECTION,
						null, null, null
						);
				if (cursor != null && cursor.moveToFirst()) {
					serialDomain = new SerialDomain(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return serialDomain;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Precondition: serial and both its dates must be non-null, since getStartDate().getTime() and
	 * getEndDate().getTime() are called here with no null check.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(serial.getId());
		ParcelUtils.writeString(dest, serial.getName());
		ParcelUtils.writeString(dest, serial.getYear());
		ParcelUtils.writeString(dest, serial.getActors());
		ParcelUtils.writeString(dest, serial.getDirector());
		ParcelUtils.writeString(dest, serial.getProducer());
		dest.writeLong(serial.getAgeLevel());
		dest.writeInt(serial.getNewDays());
		ParcelUtils.writeString(dest, serial.getDescription());
		ParcelUtils.writeString(dest, serial.getCountry());
		ParcelUtils.writeString(dest, serial.getLogo());
		ParcelUtils.writeString(dest, serial.getLogo2());
		ParcelUtils.writeString(dest, serial.getLogo3());
		ParcelUtils.writeString(dest, serial.getLogo4());
		ParcelUtils.writeString(dest, serial.getLogo5());
		dest.writeLong(serial.getAccessLevelId());
		dest.writeInt(serial.isRecommended() ? 1 : 0);
		dest.writeLong(serial.getContentUsageRuleId());
		dest.writeLong(serial.getStartDate().getTime());
		dest.writeLong(serial.getEndDate().getTime());
		dest.writeFloat(serial.getRating());
		dest.writeFloat(serial.getImdbRating());
		dest.writeFloat(serial.getKinopoiskRating());
		ParcelUtils.writeString(dest, serial.getAndroidId());
		dest.writeLong(serial.getStartTimeRestrictUTCsec());
		dest.writeLong(serial.getEndTimeRestrictUTCsec());
		dest.writeLong(contentPackageId);
		dest.writeString(genresIds);
	}
	
	public static final Parcelable.Creator<SerialDomain> CREATOR = new Parcelable.Creator<SerialDomain>() {
		@Override
		public SerialDomain createFromParcel(Parcel in) {
			return new SerialDomain(in);
		}

		@Override
		public SerialDomain[] newArray(int size) {
			return new SerialDomain[size];
		}
	};
	
	/**
	 * URI of this serial's row, keyed by serial.getId(); the instance save updates through it.
	 */
	public Uri buildUri() {
		return SerialContract.buildUri(serial.getId());
	}
	
	/**
	 * Keys are the unprefixed column names, so a row read back through the provider has to expose
	 * them under the serial_ prefixed names the cursor constructor expects.
	 */
	private ContentValues toContentValues() {
		ContentValues cv = new ContentValues();

		// Id 0 is written as NULL rather than 0; any other id is written as is.
		cv.put("_id", serial.getId() == 0 ? null : serial.getId());
		cv.put("name", serial.getName());
		cv.put("year", serial.getYear());
		cv.put("actors", serial.getActors());
		cv.put("director", serial.getDirector());
		cv.put("producer", serial.getProducer());
		cv.put("age_level", serial.getAgeLevel());
		cv.put("new_days", serial.getNewDays());
		cv.put("description", serial.getDescription());
		cv.put("country", serial.getCountry());
		cv.put("logo", serial.getLogo());
		cv.put("logo2", serial.getLogo2());
		cv.put("logo3", serial.getLogo3());
		cv.put("logo4", serial.getLogo4());
		cv.put("logo5", serial.getLogo5());
		cv.put("al", serial.getAccessLevelId());
		// Stored through the Boolean overload of ContentValues.put and read back by the cursor
		// constructor as an int compared with 1.
		cv.put("ir", serial.isRecommended());
		cv.put("content_usage_rule_id", serial.getContentUsageRuleId());
		// A null date becomes a NULL column; otherwise the value is epoch milliseconds.
		cv.put("start_date", serial.getStartDate()==null ? null : serial.getStartDate().getTime());
		cv.put("end_date", serial.getEndDate()==null ? null : serial.getEndDate().getTime());
		cv.put("rating", serial.getRating());
		cv.put("imdb_r", serial.getImdbRating());
		cv.put("kinop_r", serial.getKinopoiskRating());
		cv.put("android_id", serial.getAndroidId());
		cv.put("start_time_restrict_utc_sec", serial.getStartTimeRestrictUTCsec());
		cv.put("end_time_restrict_utc_sec", serial.getEndTimeRestrictUTCsec());
		cv.put("content_package_id", contentPackageId);		
		cv.put("genres_ids", genresIds);
		return cv;
	}
	
	/**
	 * Rewinds to before the first row so every row is read whatever the cursor's current position,
	 * and an empty cursor gives an empty list. The cursor is closed before returning, so the
	 * caller must not use it afterwards.
	 */
	public static List<SerialDomain> getList(Cursor cursor) {
		List<SerialDomain> serials = new ArrayList<SerialDomain>();

		for (cursor.moveToPosition(-1); cursor.moveToNext();) {
			serials.add(new SerialDomain(cursor));
		}

		cursor.close();

		return serials;
	}
	
	/**
	 * Bulk write that only inserts and never updates, using two ContentResolverInserter instances:
	 * one for serial rows and one for serial-genre link rows. Each link row pairs s.serial.getId()
	 * with one genre id, so a serial with genres [4, 9] yields two link rows. Serials whose genre
	 * list is null or empty get no link rows.
	 */
	public static void save(List<SerialDomain> serials, Context context) {
		long timestamp = System.currentTimeMillis();
		ContentResolver contentResolver = context.getContentResolver();
		ContentResolverInserter inserterSerial = new ContentResolverInserter(contentResolver, 3000);
		ContentResolverInserter inserterSerialAndGenre = new ContentResolverInserter(contentResolver, 3000);
		for (SerialDomain s : serials) {
			inserterSerial.insert(SerialContract.CONTENT_URI, s.toContentValues());

			List<Long> serialGenres = s.serial.getGenres();
			if (serialGenres != null && serialGenres.size() > 0) {
				for (Long genreId : serialGenres) {
					inserterSerialAndGenre.insert(SerialAndSerialGenreContract.CONTENT_URI,
							SerialAndSerialGenreDomain.toContentValues(s.serial.getId(), genreId));
				}
			}
		}
		// Both inserters are flushed after the loop, serial rows before links, and the elapsed
		// time is logged in milliseconds.
		inserterSerial.flushAll();
		inserterSerialAndGenre.flushAll();
		Logger.i("TIMING serials", "save to db(ms): " 
						+ (System.currentTimeMillis() - timestamp));
	}

	/**
	 * Upsert: updates the row at buildUri(), and only if no row matched inserts a new one at
	 * CONTENT_URI. The ContentValues are built again for the insert.
	 */
	public void save(ContentResolver cr) {
		int updated = cr.update(buildUri(), toContentValues(), null, null);

		if (updated == 0) {
			cr.insert(SerialContract.CONTENT_URI, toContentValues());
		}
	}
	
	/**
	 * These IFilterable getters only read through to the wrapped Series, so serial must be
	 * non-null.
	 */
	@Override
	public Float getKinopoiskRating() {
		return serial.getKinopoiskRating();
	}

	@Override
	public Float getImdbRating() {
		return serial.getImdbRating();
	}
	
	@Override
	public Float getRating() {
		return serial.getRating();
	}

	@Override
	public String getCountry() {
		return serial.getCountry();
	}

	@Override
	public String getYear() {
		return serial.getYear();
	}
	
	@Override
	public Integer getNewDays() {
		return serial.getNewDays();
	}
}
