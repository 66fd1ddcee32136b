/*
 * Maps one genre, held as a ContentBundleGenre, between provider cursor rows, a Parcel and
 * ContentValues. load and getList build instances from cursor rows. save(ContentResolver) updates
 * by id and inserts only when nothing matched, while the static save bulk-inserts a list after
 * appending a synthetic no-genre entry. In the Parcel format each nullable string is preceded by a
 * 1/0 flag int, and the Parcel constructor must read fields in the order writeToParcel writes
 * them.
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
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.provider.ContentResolverInserter;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialGenreContract;
import tv.caldalin.android.sdk.sdp.objects.ContentBundleGenre;

public class SerialGenreDomain implements Parcelable {
	/**
	 * Id of the no-genre entry that the static save appends before every bulk write; its name
	 * comes from the serial_no_genre string resource.
	 */
	public static final long SERIAL_GENRE_ID_NO_GENRE = 666100500l;
	
	public ContentBundleGenre genre;

	/**
	 * Non-positive id gives null with no query, and no cursor or no row also gives null. The
	 * cursor is closed in the finally block.
	 */
	public static SerialGenreDomain load(ContentResolver cr, long id) {
		SerialGenreDomain serialGenreDomain = null;

		if (id > 0) {
			Cursor cursor = null;

			try {
				cursor = cr.query(
						SerialGenreContract.buildUri(id),
						SerialGenreContract.PROJECTION,
						null, null, null
						);
				if (cursor != null && cursor.moveToFirst()) {
					serialGenreDomain = new SerialGenreDomain(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return serialGenreDomain;
	}
	
	/**
	 * Column names must match exactly, including the double underscore in content_bundle_genre__id
	 * and the dotted content_bundle_genre.sort_order. A missing one makes getColumnIndexOrThrow
	 * throw IllegalArgumentException.
	 */
	public SerialGenreDomain(Cursor cursor) {
		genre = new ContentBundleGenre();
		int nameIdx = cursor
				.getColumnIndexOrThrow("content_bundle_genre_name");
		int descriptionIdx = cursor
				.getColumnIndexOrThrow("content_bundle_genre_description");

		genre.setId(cursor.getLong(cursor
				.getColumnIndexOrThrow("content_bundle_genre__id")));
		genre.setName(cursor.isNull(nameIdx) ? null : cursor
				.getString(nameIdx));
		genre.setDescription(cursor.isNull(descriptionIdx) ? null : cursor.getString(descriptionIdx));
		genre.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("content_bundle_genre.sort_order")));
	}

	/**
	 * Layout is id, flag then name, sort order, flag then description. A flag of 1 means a string
	 * follows; any other value means null and no string is read.
	 */
	public SerialGenreDomain(Parcel in) {
		genre = new ContentBundleGenre();
		genre.setId(in.readLong());
		genre.setName(in.readInt() == 1 ? in.readString() : null);
		genre.setSortOrder(in.readInt());
		genre.setDescription(in.readInt() == 1 ? in.readString() : null);
	}

	public SerialGenreDomain(ContentBundleGenre serialGenre) {
		this.genre = serialGenre;
	}

	public Uri buildUri() {
		return SerialGenreContract.buildUri(genre.getId());
	}
	
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();

		// getId() is compared with a boxed zero via equals, so id 0 becomes NULL and the id itself
		// must not be null; the static overload applies the same rule.
		cv.put("_id", genre.getId()
				.equals(0l) ? null : genre.getId());
		cv.put("name", genre.getName());
		cv.put("sort_order", genre.getSortOrder());
		cv.put("description", genre.getDescription());

		return cv;
	}
	
	/**
	 * Same mapping as the instance method, for a bare ContentBundleGenre without a wrapper.
	 */
	public static ContentValues toContentValues(ContentBundleGenre serialGenre) {
		ContentValues cv = new ContentValues();

		cv.put("_id", serialGenre.getId()
				.equals(0l) ? null : serialGenre.getId());
		cv.put("name", serialGenre.getName());
		cv.put("sort_order", serialGenre.getSortOrder());
		cv.put("description", serialGenre.getDescription());

		return cv;
	}
	
	/**
	 * Updates the row addressed by the genre id and inserts at CONTENT_URI only when no row
	 * matched.
	 */
	public void save(ContentResolver cr) {
		int updated = cr.update(buildUri(), toContentValues(), null, null);

		if (updated == 0) {
			cr.insert(SerialGenreContract.CONTENT_URI, toContentValues());
		}
	}
	
	/**
	 * Appends the no-genre entry to the caller's list before inserting, so the list must be
	 * modifiable and still holds that entry afterwards. Calling twice with the same list adds it
	 * twice. All entries go through one inserter, then one flushAll.
	 */
	public static void save(List<ContentBundleGenre> serialGenres, Context context) {
		ContentResolverInserter inserter = new ContentResolverInserter(
				context.getContentResolver(), 1000);
		
		ContentBundleGenre serialNoGenre = new ContentBundleGenre();
		serialNoGenre.setId(SerialGenreDomain.SERIAL_GENRE_ID_NO_GENRE);
		serialNoGenre.setName(context.getString(R.string.serial_no_genre));
		serialGenres.add(serialNoGenre);
		
		for (ContentBundleGenre serialGenre : serialGenres) {
			inserter.insert(SerialGenreContract.CONTENT_URI, toContentValues(serialGenre));
		}
		inserter.flushAll();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(genre.getId());
		if(genre.getName() == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(genre.getName());
		}
		dest.writeInt(genre.getSortOrder());
		if(genre.getDescription() == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(genre.getDescription());
		}
	}
	
	public static final Parcelable.Creator<SerialGenreDomain> CREATOR = new Parcelable.Creator<SerialGenreDomain>() {
		@Override
		public SerialGenreDomain createFromParcel(Parcel in) {
			return new SerialGenreDomain(in);
		}

		@Override
		public SerialGenreDomain[] newArray(int size) {
			return new SerialGenreDomain[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Prints id, name and sort order only; the description is left out.
		return "ContentBundleGenre [id=" + genre.getId() + ", name=" + genre.getName() + ", sortOrder=" + genre.getSortOrder() + "]";
	}

	/**
	 * Rewinds so every row is read whatever the current position, and closes the cursor before
	 * returning.
	 */
	public static List<SerialGenreDomain> getList(Cursor cursor) {
		List<SerialGenreDomain> genres = new ArrayList<SerialGenreDomain>();

		for (cursor.moveToPosition(-1); cursor.moveToNext();) {
			genres.add(new SerialGenreDomain(cursor));
		}

		cursor.close();

		return genres;
	}

	/**
	 * Names in list order; a genre with a null name adds null.
	 */
	public static List<String> getNames(List<SerialGenreDomain> genreDomains) {
		List<String> arrayList = new ArrayList<String>();
		for (SerialGenreDomain serialGenreDomain: genreDomains) {
			arrayList.add(serialGenreDomain.genre.getName());
		}
		return arrayList;	
	}

}
