/*
 * Wraps a ContentBundle that describes one serial season and maps it to and from the season table,
 * joined cursors, SDK MetaContent and Parcels. The loaders query a content provider by id, genre
 * or serial, and getList turns each row into one instance through the cursor constructor before
 * closing the cursor. The static save walks a list of bundles and queues rows in four inserters:
 * season rows, season-genre links, season-serial links and movie-season links. All four are
 * flushed only after the loop ends. Writing to and reading from a Parcel share one fixed field
 * order.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.serials;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.ContentResolverInserter;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.MovieAndSerialSeasonContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialSeasonAndSerialContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialSeasonAndSerialGenreContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialSeasonContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialSeasonJoinSerialGenreContract;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.sdp.objects.ContentBundle;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaImage;

public class SerialSeasonDomain implements Parcelable {

	private static final String TAG = "SerialSeasonDomain";

	/**
	 * Holds every season attribute. The no-argument constructor leaves it null, and buildUri,
	 * toContentValues, writeToParcel and toString all dereference it.
	 */
	public ContentBundle bundle;
	/**
	 * Set only by the MetaContent constructor. The other constructors leave it null, and it is
	 * never written to the database or to a Parcel.
	 */
	public MetaContent metaContent;
	/**
	 * Set only by the MetaContent constructor and otherwise 0. The season number reaches storage
	 * through the bundle's sort key instead.
	 */
	public int seasonNumber;

	/**
	 * Returns null for a non-positive id or an empty result. The finally block closes the cursor
	 * even after the early return.
	 */
	public static SerialSeasonDomain load(ContentResolver contentResolver, long id) {

		Cursor c = null;

		if (id > 0) {

			try {

				c = contentResolver.query(SerialSeasonContract.buildUri(id), SerialSeasonContract.PROJECTION, null, null, null);

				if (c != null && c.moveToFirst()) {

					return new SerialSeasonDomain(c);
				}

			} finally {

				if (c != null) {
					c.close();
				}
			}
		}

		return null;
	}

	/**
	 * The seasons linked to the genre with the id given. Returns null, not an empty list, when
	 * the id is not positive or nothing matches.
	 */
	public static List<SerialSeasonDomain> loadByGenre(ContentResolver contentResolver, long id) {

		Cursor c = null;

		if (id > 0) {

			try {

				c = contentResolver.query(
						SerialSeasonJoinSerialGenreContract.CONTENT_URI,
						SerialSeasonJoinSerialGenreContract.PROJECTION,
						"genre_id = ?",
						new String[] { String.valueOf(id) },
						null);

				// getList rewinds to before the first row, so this moveToFirst only tests for an
				// empty result. getList also closes the cursor.
				if (c != null && c.moveToFirst()) {
					return getList(c);
				}

			} finally {

				if (c != null) {
					c.close();
				}
			}
		}

		return null;
	}

	/**
	 * Filters the season table on its series column, which the static toContentValues fills with
	 * the bundle's first serial id. Returns null, not an empty list, for a non-positive id or when
	 * nothing matches.
	 */
	public static List<SerialSeasonDomain> loadBySerialId(ContentResolver contentResolver, long id) {

		Cursor c = null;

		if (id > 0) {
			try {

				c = contentResolver.query(
						SerialSeasonContract.CONTENT_URI,
						SerialSeasonContract.PROJECTION,
						"series=" + String.valueOf(id),
						null,
						null);

				if (c != null && c.moveToFirst()) {
					return getList(c);
				}

			} finally {

				if (c != null) {
					c.close();
				}
			}
		}

		return null;
	}

	public SerialSeasonDomain() {

	}

	/**
	 * Builds a fresh bundle from the SDK item. The countries list is stored as its toString()
	 * text, so getCountries must not return null. A missing image, logo or screenshot list becomes
	 * an empty string rather than null, and the first screenshot serves as logo2. The season
	 * number becomes both the sort key and seasonNumber, and through the sort key it is saved as
	 * order_number.
	 */
	public SerialSeasonDomain(MetaContent seasonMetaContent) {

		metaContent = seasonMetaContent;

		bundle = new ContentBundle();
		bundle.setId(seasonMetaContent.getId());
		bundle.setName(seasonMetaContent.getName());
		bundle.setYear(seasonMetaContent.getYear());
		bundle.setCountry(seasonMetaContent.getCountries().toString());

		MetaImage seasonImage = seasonMetaContent.getImages();

		if(seasonImage != null) {

			bundle.setLogo(seasonImage.getLogo() != null ? seasonImage.getLogo() : "");

			List<String> screenshots = seasonImage.getScreenshots();
			if(screenshots != null
					&& screenshots.size() > 0) {

				bundle.setLogo2(screenshots.get(0));

			} else {
				bundle.setLogo2("");
			}
		} else {
			bundle.setLogo("");
			bundle.setLogo2("");
		}

		bundle.setSortKey(seasonMetaContent.getSeasonNumber());
		this.seasonNumber = seasonMetaContent.getSeasonNumber();
	}

	/**
	 * Requires every content_bundle_package_ column shown here, because getColumnIndexOrThrow
	 * throws IllegalArgumentException for a missing one. Nullable text columns stay null. ir
	 * counts as recommended only when it holds exactly 1, and the two date columns are read as
	 * epoch milliseconds.
	 */
	public SerialSeasonDomain(Cursor c) {

		int idColumnIndex = c.getColumnIndexOrThrow("content_bundle_package__id");
		int nameColumnIndex = c.getColumnIndexOrThrow("content_bundle_package_name");
		int yearColumnIndex = c.getColumnIndexOrThrow("content_bundle_package_year");
		int actorsColumnIndex = c.getColumnIndexOrThrow("content_bundle_package_actors");
		int directorColumnIndex = c.getColumnIndexOrThrow("content_bundle_package_director");
		int descriptionColumnIndex = c.getColumnIndexOrThrow("content_bundle_package_description");
		int countryColumnIndex = c.getColumnIndexOrThrow("content_bundle_package_country");
		int logoColumnIndex = c.getColumnIndexOrThrow("content_bundle_package_logo");
		int logo2ColumnIndex = c.getColumnIndexOrThrow("content_bundle_package_logo2");
		int androidIdColumnIndex = c.getColumnIndexOrThrow("content_bundle_package_android_id");

		bundle = new ContentBundle();
		bundle.setId(c.getLong(idColumnIndex));
		bundle.setName(c.isNull(nameColumnIndex) ? null : c.getString(nameColumnIndex));
		bundle.setYear(c.isNull(yearColumnIndex) ? null : c.getString(yearColumnIndex));
		bundle.setActors(c.isNull(actorsColumnIndex) ? null : c.getString(actorsColumnIndex));
		bundle.setDirector(c.isNull(directorColumnIndex) ? null : c.getString(directorColumnIndex));
		bundle.setAgeLevel(c.getLong(c.getColumnIndexOrThrow("content_bundle_package_age_level")));
		bundle.setDescription(c.isNull(descriptionColumnIndex) ? null : c.getString(descriptionColumnIndex));
		bundle.setCountry(c.isNull(countryColumnIndex) ? null : c.getString(countryColumnIndex));
		bundle.setLogo(c.isNull(logoColumnIndex) ? null : c.getString(logoColumnIndex));
		bundle.setLogo2(c.isNull(logo2ColumnIndex) ? null : c.getString(logo2ColumnIndex));
		bundle.setAccessLevelId(c.getLong(c.getColumnIndexOrThrow("content_bundle_package_al")));
		bundle.setRecommended(c.getInt(c.getColumnIndexOrThrow("content_bundle_package_ir")) == 1 ? true : false);
		bundle.setStartDate(new Date(c.getLong(c.getColumnIndexOrThrow("content_bundle_package_start_date"))));
		bundle.setEndDate(new Date(c.getLong(c.getColumnIndexOrThrow("content_bundle_package_end_date"))));
		bundle.setRating(c.getFloat(c.getColumnIndexOrThrow("content_bundle_package_rating")));
		bundle.setAndroidId(c.isNull(androidIdColumnIndex) ? null : c.getString(androidIdColumnIndex));
		bundle.setSortKey(c.getInt(c.getColumnIndexOrThrow("content_bundle_package_order_number")));
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so a change to one method
	 * needs the same change in the other. Producer, newDays, logo3 to logo5, the usage rule id and
	 * the IMDb and Kinopoisk ratings travel through the Parcel, but toContentValues never stores
	 * them.
	 */
	public SerialSeasonDomain(Parcel in) {

		bundle = new ContentBundle();
		bundle.setId(in.readLong());
		bundle.setName(in.readString());
		bundle.setYear(in.readString());
		bundle.setActors(in.readString());
		bundle.setDirector(in.readString());
		bundle.setProducer(in.readString());
		bundle.setAgeLevel(in.readLong());
		bundle.setNewDays(in.readInt());
		bundle.setDescription(in.readString());
		bundle.setCountry(in.readString());
		bundle.setLogo(in.readString());
		bundle.setLogo2(in.readString());
		bundle.setLogo3(in.readString());
		bundle.setLogo4(in.readString());
		bundle.setLogo5(in.readString());
		bundle.setAccessLevelId(in.readLong());
		bundle.setRecommended(in.readInt() == 1);
		bundle.setContentUsageRuleId(in.readLong());
		bundle.setStartDate(new Date(in.readLong()));
		bundle.setEndDate(new Date(in.readLong()));
		bundle.setRating(in.readFloat());
		bundle.setImdbRating(in.readFloat());
		bundle.setKinopoiskRating(in.readFloat());
		bundle.setAndroidId(in.readString());
	}

	/**
	 * Keeps a reference to the given bundle rather than a copy, so later changes to that bundle
	 * show through this instance.
	 */
	public SerialSeasonDomain(ContentBundle season) {
		bundle = season;
	}

	public Uri buildUri() {

		return SerialSeasonContract.buildUri(bundle.getId());

	}

	private static Uri buildUri(long id) {

		return SerialSeasonContract.buildUri(id);

	}

	/**
	 * An id of 0 becomes a NULL _id. Unlike the static variant, this puts ir as a boolean and
	 * leaves out series and order_number.
	 */
	private ContentValues toContentValues() {

		ContentValues cv = new ContentValues();

		cv.put("_id", bundle.getId() == 0l ? null : bundle.getId());
		cv.put("name", bundle.getName());
		cv.put("year", bundle.getYear());
		cv.put("actors", bundle.getActors());
		cv.put("director", bundle.getDirector());
		cv.put("age_level", bundle.getAgeLevel());
		cv.put("description", bundle.getDescription());
		cv.put("country", bundle.getCountry());
		cv.put("logo", bundle.getLogo());
		cv.put("logo2", bundle.getLogo2());
		cv.put("al", bundle.getAccessLevelId());
		cv.put("ir", bundle.isRecommended());
		cv.put("start_date", bundle.getStartDate() == null ? null : bundle.getStartDate().getTime());
		cv.put("end_date", bundle.getEndDate() == null ? null : bundle.getEndDate().getTime());
		cv.put("rating", bundle.getRating());
		cv.put("android_id", bundle.getAndroidId());

		return cv;
	}

	/**
	 * Only one serial id is stored in the season row. For example, [7, 9] gives 7, and null or an
	 * empty list gives the default. save still writes a separate link row for every serial id.
	 */
	private static Long fillSeries(List<Long> series, Long defaultSerial) {

		if(series != null
				&& series.size() > 0) {

			return series.get(0);

		} else {

			return defaultSerial;
		}
	}

	/**
	 * Maps one SDK bundle to a season-table row. An id of 0 becomes a NULL _id, ir is stored as 1
	 * or 0, and a missing date is stored as NULL. An exception while reading the bundle is only
	 * printed, and the values filled so far are still returned, so save queues that partial row.
	 */
	private static ContentValues toContentValues(ContentBundle season) {

		ContentValues cv = new ContentValues();

		try {

			cv.put("_id", season.getId() == 0l ? null : season.getId());
			cv.put("name", season.getName());
			cv.put("year", season.getYear());
			cv.put("actors", season.getActors());
			cv.put("director", season.getDirector());
			cv.put("age_level", season.getAgeLevel());
			cv.put("description", season.getDescription());
			cv.put("country", season.getCountry());
			cv.put("logo", season.getLogo());
			cv.put("logo2", season.getLogo2());
			cv.put("al", season.getAccessLevelId());
			cv.put("ir", season.isRecommended() ? 1 : 0);
			cv.put("start_date", season.getStartDate() == null ? null : season.getStartDate().getTime());
			cv.put("end_date", season.getEndDate() == null ? null : season.getEndDate().getTime());
			cv.put("rating", season.getRating());
			cv.put("android_id", season.getAndroidId());
			cv.put("series", fillSeries(season.getSeries(), 0l));
			cv.put("order_number", season.getSortKey());

		} catch (Exception ex) {

			ex.printStackTrace();
		}

		return cv;
	}

	public static final Parcelable.Creator<SerialSeasonDomain> CREATOR = new Parcelable.Creator<SerialSeasonDomain>() {

		@Override
		public SerialSeasonDomain createFromParcel(Parcel in) {
			return new SerialSeasonDomain(in);
		}

		@Override
		public SerialSeasonDomain[] newArray(int size) {
			return new SerialSeasonDomain[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * getStartDate and getEndDate are dereferenced without a null check, so both must be set
	 * before this is called. The cursor and Parcel constructors always set them, while the
	 * MetaContent constructor does not.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeLong(bundle.getId());
		dest.writeString(bundle.getName());
		dest.writeString(bundle.getYear());
		dest.writeString(bundle.getActors());
		dest.writeString(bundle.getDirector());
		dest.writeString(bundle.getProducer());
		dest.writeLong(bundle.getAgeLevel());
		dest.writeInt(bundle.getNewDays());
		dest.writeString(bundle.getDescription());
		dest.writeString(bundle.getCountry());
		dest.writeString(bundle.getLogo());
		dest.writeString(bundle.getLogo2());
		dest.writeString(bundle.getLogo3());
		dest.writeString(bundle.getLogo4());
		dest.writeString(bundle.getLogo5());
		dest.writeLong(bundle.getAccessLevelId());
		dest.writeInt(bundle.isRecommended() ? 1 : 0);
		dest.writeLong(bundle.getContentUsageRuleId());
		dest.writeLong(bundle.getStartDate().getTime());
		dest.writeLong(bundle.getEndDate().getTime());
		dest.writeFloat(bundle.getRating());
		dest.writeFloat(bundle.getImdbRating());
		dest.writeFloat(bundle.getKinopoiskRating());
		dest.writeString(bundle.getAndroidId());
	}

	@Override
	public String toString() {
		return "ChannelSubject [id=" + bundle.getId() + ",, getName=" + bundle.getName() + ", getYear=" + bundle.getYear()
				+ ", getActors=" + bundle.getActors() + ", getDirector=" + bundle.getDirector() + ", getProducer=" + bundle.getProducer()
				+ ", getAgeLevel=" + bundle.getAgeLevel() + ", getNewDays=" + bundle.getNewDays() + ", getDescription="
				+ bundle.getDescription() + ", getCountry=" + bundle.getCountry() + ", getLogo=" + bundle.getLogo() + ", getLogo2="
				+ bundle.getLogo2() + ", getLogo3=" + bundle.getLogo3() + ", getLogo4=" + bundle.getLogo4() + ", getLogo5=" + bundle.getLogo5()
				+ ", getAl=" + bundle.getAccessLevelId() + ", getIr=" + bundle.isRecommended() + ", getContentUsageRuleId="
				+ bundle.getContentUsageRuleId() + ", getStartDate=" + bundle.getStartDate() + ", getEndDate=" + bundle.getEndDate()
				+ ", getRating=" + bundle.getRating() + ", getImdbR=" + bundle.getImdbRating() + ", getKinopR="
				+ bundle.getKinopoiskRating() + ", getAndroidId=" + bundle.getAndroidId() + "]";
	}

	/**
	 * Rewinds to before the first row, so reading starts at the top even after the caller called
	 * moveToFirst. It builds one season per row and then closes the cursor.
	 */
	public static List<SerialSeasonDomain> getList(Cursor c) {

		List<SerialSeasonDomain> list = new ArrayList<>();

		c.moveToPosition(-1);

		while(c.moveToNext()) {
			list.add(new SerialSeasonDomain(c));
		}

		c.close();

		return list;
	}

	/**
	 * Each table gets its own inserter, so rows for the four tables are queued separately.
	 * getGenres is checked for null, but getSeries, getMovies and getName are used without a check
	 * and must be non-null for every season.
	 */
	public static void save(List<ContentBundle> seasons, ContentResolver contentResolver) {

		long startTime = System.currentTimeMillis();

		ContentResolverInserter seriesInserter = new ContentResolverInserter(contentResolver, 3000);
		ContentResolverInserter seasonGenreInserter = new ContentResolverInserter(contentResolver, 3000);
		ContentResolverInserter seasonSerialInserter = new ContentResolverInserter(contentResolver, 3000);
		ContentResolverInserter seasonMovieInserter = new ContentResolverInserter(contentResolver, 3000);

		for(ContentBundle season : seasons) {

			seriesInserter.insert(SerialSeasonContract.CONTENT_URI, toContentValues(season));

			// A season with no genres is still linked to the "no genre" entry, so it keeps a genre row.
			if(season.getGenres() == null
					|| season.getGenres().size() == 0) {

				// The name hash is taken here, so getName must not be null. Math.abs
				// of Integer.MIN_VALUE stays negative.
				seasonGenreInserter.insert(SerialSeasonAndSerialGenreContract.CONTENT_URI,
						SerialSeasonAndSerialGenreDomain.toContentValues(season.getId(), Math.abs(season.getName().hashCode()), SerialGenreDomain.SERIAL_GENRE_ID_NO_GENRE));

			} else {

				for(long genreId : season.getGenres()) {

					seasonGenreInserter.insert(SerialSeasonAndSerialGenreContract.CONTENT_URI,
							SerialSeasonAndSerialGenreDomain.toContentValues(season.getId(), Math.abs(season.getName().hashCode()), genreId));
				}
			}

			// Every serial id gets its own season-serial link, even though the season row itself
			// stores only the first one.
			for(long serialId : season.getSeries()) {

				seasonSerialInserter.insert(SerialSeasonAndSerialContract.CONTENT_URI,
						SerialSeasonAndSerialDomain.toContentValues(season.getId(), Math.abs(season.getName().hashCode()), serialId));
			}

			for(long movieId : season.getMovies()) {

				// Hashes the movie id text followed by the season id text. For example, movie 12
				// and season 3 hash the string "123". A hash of 0 is skipped, and so is
				// Integer.MIN_VALUE, which stays negative after Math.abs. This value only decides
				// whether a row is queued; the key passed on is computed separately.
				int keyHash = Math.abs((String.valueOf(movieId) + season.getId()).hashCode());

				if(keyHash > 0) {

					// The second argument is the absolute sum of the two Long hash codes. For
					// non-negative ids that fit in an int, the hash is the id itself, so movie 12
					// and season 3 give 15.
					seasonMovieInserter.insert(MovieAndSerialSeasonContract.CONTENT_URI,
							MovieAndSerialSeasonDomain.toContentValues(
									movieId,
									Math.abs(Long.valueOf(movieId).hashCode() + Long.valueOf(season.getId()).hashCode()),
									season.getId()
							));
				}
			}
		}

		// Season rows are flushed before the rows of the three link tables.
		seriesInserter.flushAll();
		seasonGenreInserter.flushAll();
		seasonSerialInserter.flushAll();
		seasonMovieInserter.flushAll();

		Logger.i("TIMING serial seasons", "save to db(ms): " + (System.currentTimeMillis() - startTime));
	}
}
