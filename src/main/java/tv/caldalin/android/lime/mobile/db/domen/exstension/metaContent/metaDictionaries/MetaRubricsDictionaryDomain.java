/*
 * Wraps one rubric Dictionary (id, name, external id) and moves it between the content provider,
 * Android parcels and ContentValues. Reads go through the ContentResolver with the contract's
 * projection and build instances from cursor rows whose columns carry the table-name prefix.
 * Writes use the bare column names. Each save first updates the row with that id and inserts only
 * when no row changed. The list save gathers the unmatched rows and inserts them in one bulk call.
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
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaRubricsDictionaryContract;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class MetaRubricsDictionaryDomain implements Parcelable {

    /**
     * Stays null after the no-argument constructor until setMetaDictionary is called, and
     * writeToParcel dereferences it, so it must be set before parceling.
     */
    private Dictionary metaDictionary;

    public MetaRubricsDictionaryDomain() {

    }

    public MetaRubricsDictionaryDomain(Dictionary dictionary) {
        this.metaDictionary = dictionary;
    }

    /**
     * Reads only the row the caller has already positioned the cursor on. getColumnIndexOrThrow
     * throws IllegalArgumentException if the projection lacks one of these prefixed columns.
     */
    public MetaRubricsDictionaryDomain(Cursor cursor) {
        metaDictionary = new Dictionary();

        metaDictionary.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        metaDictionary.setName(cursor.getString(cursor.getColumnIndexOrThrow("metaRubricsDictionary_rubric_name")));
        // The external id is read from the prefixed external name column.
        metaDictionary.setExternalId(cursor.getString(cursor.getColumnIndexOrThrow("metaRubricsDictionary_rubric_ext_name")));
    }

    /**
     * Reads id, name and external id in exactly the order writeToParcel writes them, so the two
     * must change together.
     */
    public MetaRubricsDictionaryDomain(Parcel in) {
        metaDictionary = new Dictionary();

        metaDictionary.setId(in.readLong());
        metaDictionary.setName(ParcelUtils.readString(in));
        metaDictionary.setExternalId(ParcelUtils.readString(in));
    }

    /**
     * Returns the collection URI, not a URI addressed by this instance's id.
     */
    public Uri buildUri() {
        return MetaRubricsDictionaryContract.buildByUri();
    }

    public static Uri buildUri(long id) {
        return MetaRubricsDictionaryContract.buildUri(id);
    }

    /**
     * Ids of zero or below return null without any query. Otherwise it returns the first row at
     * the id URI, or null when none comes back, and the cursor is closed in every case.
     */
    public static MetaRubricsDictionaryDomain load(ContentResolver contentResolver, long id) {
        MetaRubricsDictionaryDomain adult = null;
        Cursor cursor = null;
        try {
            if (id > 0) {
                cursor = contentResolver.query(buildUri(id), MetaRubricsDictionaryContract.PROJECTION, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    adult = new MetaRubricsDictionaryDomain(cursor);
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
     * Returns every row in cursor order, or an empty list when the query yields null.
     */
    public static List<MetaRubricsDictionaryDomain> loadByRubricsDictionary(ContentResolver contentResolver) {
        List<MetaRubricsDictionaryDomain> list = new ArrayList<MetaRubricsDictionaryDomain>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MetaRubricsDictionaryContract.buildByUri(), MetaRubricsDictionaryContract.PROJECTION, null, null, null);

            if (cursor != null) {
                // An empty cursor already reports isAfterLast as true, so the loop below is
                // skipped and the list stays empty.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                }

                while (!cursor.isAfterLast()) {
                    list.add(new MetaRubricsDictionaryDomain(cursor));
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
     * Unboxes getId(), so metaDictionary and its id must be non-null. The field order must match
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeLong(metaDictionary.getId());
        ParcelUtils.writeString(out, metaDictionary.getName());
        ParcelUtils.writeString(out, metaDictionary.getExternalId());
    }

    public static final Parcelable.Creator<MetaRubricsDictionaryDomain> CREATOR = new Parcelable.Creator<MetaRubricsDictionaryDomain>() {
        @Override
        public MetaRubricsDictionaryDomain createFromParcel(Parcel in) {
            return new MetaRubricsDictionaryDomain(in);
        }

        @Override
        public MetaRubricsDictionaryDomain[] newArray(int size) {
            return new MetaRubricsDictionaryDomain[size];
        }
    };

    /**
     * Holds only id, name and external id, and leaves the latin column out of these values.
     */
    public static ContentValues toContentValues(Dictionary dictionary) {
        ContentValues values = new ContentValues();
        values.put("_id", dictionary.getId());
        values.put("rubric_name", dictionary.getName());
        values.put("rubric_ext_name", dictionary.getExternalId());
        return values;
    }

    /**
     * Same columns as the Dictionary variant, plus rubric_latin_ext.
     */
    public static ContentValues toContentValues(long id, String name, String externalId, String latin) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("rubric_name", name);
        values.put("rubric_ext_name", externalId);
        values.put("rubric_latin_ext", latin);
        return values;
    }

    /**
     * Tries an update at the id URI first, and inserts the same values into the collection URI
     * only when the update changed no row.
     */
    public static void save(ContentResolver contentResolver, long id, String name, String externalId, String latin ){
        ContentValues values = toContentValues(id, name, externalId, latin);

        if (contentResolver.update(buildUri(id), values, null, null) == 0){
            contentResolver.insert(MetaRubricsDictionaryContract.CONTENT_URI, values);
        }
    }

    public static void save(ContentResolver contentResolver, Dictionary dictionary ){
        ContentValues values = toContentValues(dictionary);

        if (contentResolver.update(buildUri(dictionary.getId().longValue()), values, null, null) == 0){
            contentResolver.insert(MetaRubricsDictionaryContract.CONTENT_URI, values);
        }
    }

    /**
     * Null or empty lists do nothing. Each entry costs one update call, and only the entries that
     * matched no row are inserted together by a single bulkInsert on the metaRubricsDictionary
     * table, called on BaseDbProvider rather than through the resolver.
     */
    public static void save(ContentResolver contentResolver, List<Dictionary> dictionaryList) {

        if (dictionaryList != null && dictionaryList.size() > 0) {
            List<ContentValues> contentValues = new ArrayList<>();
            ContentValues values;

            for (Dictionary dictionary : dictionaryList) {
                values = toContentValues(dictionary);

                if (contentResolver.update(buildUri(dictionary.getId().longValue()), values, null, null) == 0) {
                    contentValues.add(values);
                }
            }

            BaseDbProvider.bulkInsert("metaRubricsDictionary", contentValues);
        }
    }

    public Dictionary getMetaDictionary() {
        return metaDictionary;
    }

    public void setMetaDictionary(Dictionary metaDictionary) {
        this.metaDictionary = metaDictionary;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
