/*
 * Links a serial to a serial genre and carries the linked SerialDomain and SerialGenreDomain when
 * read from the database. Each cursor row yields the two ids from prefixed link columns plus both
 * child objects, so queries need a projection that also holds their columns. Saving updates the
 * row addressed by the id pair and inserts on no match. Parcels carry only the two ids.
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

import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialAndSerialGenreContract;
import tv.caldalin.android.lime.mobile.db.provider.DbHelper;

public class SerialAndSerialGenreDomain implements Parcelable {

    private long serialId;
    private long serialGenreId;

    /**
     * Set by the cursor constructor and the four-argument constructor, and null after parceling or
     * after the two-id constructor.
     */
    public SerialDomain serial;
    public SerialGenreDomain genre;

    /**
     * Non-positive ids return null without a query. Otherwise it returns the first row at the id
     * URI with both child objects, or null, and always closes the cursor.
     */
    public static SerialAndSerialGenreDomain load(ContentResolver contentResolver, long id) {
        SerialAndSerialGenreDomain adult = null;
        Cursor cursor = null;
        try {
            if (id > 0) {
                cursor = contentResolver.query(SerialAndSerialGenreContract.buildUri(id), SerialAndSerialGenreContract.PROJECTION, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    adult = new SerialAndSerialGenreDomain(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return adult;
    }

    /**
     * Reads the current row. SerialDomain and SerialGenreDomain are built from this same row, so
     * it must carry their columns too.
     */
    public SerialAndSerialGenreDomain(Cursor cursor) {

        serialId = cursor.getLong(cursor.getColumnIndexOrThrow("serial_and_serial_genre_ref_serial_id"));
        serialGenreId = cursor.getLong(cursor.getColumnIndexOrThrow("serial_and_serial_genre_ref_serial_genre_id"));

        serial = new SerialDomain(cursor);
        genre = new SerialGenreDomain(cursor);
    }

    /**
     * Reads the ids in writeToParcel order, and serial and genre stay null.
     */
    public SerialAndSerialGenreDomain(Parcel in) {
        serialId = in.readLong();
        serialGenreId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Addresses a link row by the serial and genre id pair, and save uses it for the update.
     */
    public static Uri buildUri(long serialId, long serialGenreId) {
        return SerialAndSerialGenreContract.buildByUri(serialId, serialGenreId);
    }

    /**
     * Carries no _id, unlike the static variant below, which derives one from the pair.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("serial_id", serialId);
        values.put("serial_genre_id", serialGenreId);

        return values;
    }

    /**
     * The row id is the Cantor pairing of serialId and serialGenreId, so distinct pairs of
     * non-negative ids get distinct ids.
     */
    public static ContentValues toContentValues(long serialId, long serialGenreId) {
        ContentValues values = new ContentValues();

        values.put("_id", DbHelper.pairKey(serialId, serialGenreId));
        values.put("serial_id", serialId);
        values.put("serial_genre_id", serialGenreId);

        return values;
    }

    /**
     * Tries an update at the pair URI, and inserts the same values only when no row changed.
     */
    public void save(ContentResolver contentResolver) {
        if (contentResolver.update(buildUri(serialId, serialGenreId), toContentValues(), null, null) == 0) {
            contentResolver.insert(SerialAndSerialGenreContract.CONTENT_URI, toContentValues());
        }
    }

    /**
     * The seasonGenreId argument is stored as serialGenreId.
     */
    public SerialAndSerialGenreDomain(long serialId, long seasonGenreId) {
        this.serialId = serialId;
        this.serialGenreId = seasonGenreId;
    }

    public SerialAndSerialGenreDomain(long serialId, long seasonGenreId, SerialDomain rSerial, SerialGenreDomain rGenre) {
        this.serialId = serialId;
        this.serialGenreId = seasonGenreId;

        this.serial = rSerial;
        this.genre = rGenre;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(serialId);
        out.writeLong(serialGenreId);
    }

    public static final Creator<SerialAndSerialGenreDomain> CREATOR = new Creator<SerialAndSerialGenreDomain>() {
        @Override
        public SerialAndSerialGenreDomain createFromParcel(Parcel in) {
            return new SerialAndSerialGenreDomain(in);
        }

        @Override
        public SerialAndSerialGenreDomain[] newArray(int size) {
            return new SerialAndSerialGenreDomain[size];
        }
    };

    @Override
    public String toString() {
        return "MoviesAndGenreDictionaryDomain [movieId=" + serialId + ", programGenreId=" + serialGenreId + "]";
    }

    /**
     * Rewinds to before the first row so every row is read, then closes the cursor before
     * returning.
     */
    public static List<SerialAndSerialGenreDomain> getList(Cursor c) {
        List<SerialAndSerialGenreDomain> list = new ArrayList<SerialAndSerialGenreDomain>();

        c.moveToPosition(-1);

        while (c.moveToNext()) {
            list.add(new SerialAndSerialGenreDomain(c));
        }

        c.close();


        return list;
    }

    public long getSerialId() {
        return serialId;
    }

    public void setSerialId(long serialId) {
        this.serialId = serialId;
    }

    public long getSerialGenreId() {
        return serialGenreId;
    }

    public void setSerialGenreId(long serialGenreId) {
        this.serialGenreId = serialGenreId;
    }
}
