/*
 * Stores and reads year entries, keyed by the numeric year itself. Each entry sits in a Dictionary
 * whose name holds the year text, and the cursor and parcel constructors fill only that name.
 * Saves derive both _id and year_name from the year string, update by that id and insert when
 * nothing matched. The list form batches its inserts into one bulk call.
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
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaYearsDictionaryContract;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class MetaYearDictionaryDomain {

    /**
     * Created eagerly so the constructors and setYear can write the name without a null check. Its
     * id is never set in this class.
     */
    private Dictionary year = new Dictionary();

    public static Uri buildUri() {
        return MetaYearsDictionaryContract.buildByUri();
    }

    public static Uri buildUri(long id) {
        return MetaYearsDictionaryContract.buildUri(id);
    }

    /**
     * Non-positive ids return null without a query. Otherwise it returns the first row at the id
     * URI, or null, and always closes the cursor.
     */
    public static MetaYearDictionaryDomain load(ContentResolver contentResolver, long id) {
        MetaYearDictionaryDomain adult = null;
        Cursor cursor = null;
        try {
            if (id > 0) {
                cursor = contentResolver.query(buildUri(id), MetaYearsDictionaryContract.PROJECTION, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    adult = new MetaYearDictionaryDomain(cursor);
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
     * Returns all year rows, or an empty list if the query yields null or no rows.
     */
    public static List<MetaYearDictionaryDomain> loadByYearDictionary(ContentResolver contentResolver) {
        List<MetaYearDictionaryDomain> list = new ArrayList<MetaYearDictionaryDomain>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MetaYearsDictionaryContract.buildByUri(), MetaYearsDictionaryContract.PROJECTION, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                }

                while (!cursor.isAfterLast()) {
                    list.add(new MetaYearDictionaryDomain(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Throwable e) {
            // on any failure, the rows read so far are returned
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The year must be plain digits. For 2015 the row gets year_name "2015" and _id 2015, and any
     * other text makes Long.parseLong throw NumberFormatException.
     */
    public static ContentValues toContentValues(String year) {
        ContentValues values = new ContentValues();

        values.put("year_name", year);
        values.put("_id", Long.parseLong(year));

        return values;
    }

    /**
     * Removes every double-quote character first, so a quoted 2015 is stored as year_name 2015
     * with _id 2015. It then updates that row, or inserts it when no row changed.
     */
    public static void save(ContentResolver contentResolver, String year){
        year = year.replace("\"", "");
        ContentValues values = toContentValues(year);

        if (contentResolver.update(buildUri(Long.parseLong(year)), values, null, null) == 0){
            contentResolver.insert(MetaYearsDictionaryContract.CONTENT_URI, values);
        }
    }

    /**
     * Entries are not stripped of quotes here, so each must already parse as a long. Null or empty
     * lists do nothing. Rows not matched by an update are inserted together by one bulkInsert into
     * metaYearsDictionaryContract.
     */
    public static void save(ContentResolver contentResolver, List<String> years) {

        if (years != null && years.size() > 0) {
            List<ContentValues> contentValues = new ArrayList<>();
            ContentValues values;

            for (String year : years) {
                values = toContentValues(year);

                if (contentResolver.update(buildUri(Long.parseLong(year)), values, null, null) == 0) {
                    contentValues.add(values);
                }
            }

            BaseDbProvider.bulkInsert("metaYearsDictionaryContract", contentValues);
        }
    }

    /**
     * Fills only the name, from the table-prefixed column, and the cursor must already be on a
     * row.
     */
    public MetaYearDictionaryDomain(Cursor cursor) {
        year.setName(cursor.getString(cursor.getColumnIndexOrThrow("metaYearsDictionaryContract_year_name")));
    }

    public MetaYearDictionaryDomain(Parcel in) {
        year.setName(in.readString());
    }

    public static final Parcelable.Creator<MetaYearDictionaryDomain> CREATOR = new Parcelable.Creator<MetaYearDictionaryDomain>() {
        @Override
        public MetaYearDictionaryDomain createFromParcel(Parcel in) {
            return new MetaYearDictionaryDomain(in);
        }

        @Override
        public MetaYearDictionaryDomain[] newArray(int size) {
            return new MetaYearDictionaryDomain[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public String getYear() {
        return year.getName();
    }

    public void setYear(String year) {
        this.year.setName(year);
    }
}
