/*
 * Wraps an SDK Dictionary entry for access levels and moves it between server data, the provider
 * table and Parcels. save wraps server entries and hands them to saveList, which updates each row
 * by id and bulk-inserts the ones that matched no row. The load methods query by id, by sort
 * order, or the whole table ordered by sort_order descending. They turn rows into wrappers through
 * the cursor constructor, which needs the prefixed column aliases. Parcel writing and reading use
 * the same sequence of id, name and sort order.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.AccessLevelDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class AccessLevelDictionaryDomain implements Parcelable {

    public static long INVALID_ACCESS_LEVEL_ID = 1;

    private Dictionary accessLevel;

    public static final Parcelable.Creator<AccessLevelDictionaryDomain> CREATOR = new Parcelable.Creator<AccessLevelDictionaryDomain>() {
        public AccessLevelDictionaryDomain createFromParcel(Parcel in) {
            return new AccessLevelDictionaryDomain(in);
        }

        public AccessLevelDictionaryDomain[] newArray(int size) {
            return new AccessLevelDictionaryDomain[size];
        }
    };

    public AccessLevelDictionaryDomain(Dictionary accessLevel) {
        this.accessLevel = accessLevel;
    }

    /**
     * Reads the current row only, so the cursor must already be positioned; getColumnIndexOrThrow
     * throws if the query did not return all three prefixed columns.
     */
    public AccessLevelDictionaryDomain(Cursor cursor) {
        accessLevel = new Dictionary();
        accessLevel.setId(cursor.getLong(cursor.getColumnIndexOrThrow("access_level_dictionary_id")));
        accessLevel.setName(cursor.getString(cursor.getColumnIndexOrThrow("access_level_dictionary_name")));
        accessLevel.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("access_level_dictionary_sort_order")));
    }

    /**
     * Must read in the order writeToParcel writes: long id, string name, int sort order.
     */
    public AccessLevelDictionaryDomain(Parcel in) {
        accessLevel = new Dictionary();
        accessLevel.setId(in.readLong());
        accessLevel.setName(in.readString());
        accessLevel.setSortOrder(in.readInt());
    }

    public Uri buildUri() {
        return AccessLevelDictionaryContract.buildUri(accessLevel.getId());
    }

    /**
     * Keys are the table's unprefixed column names; description is always written as an empty
     * string.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", accessLevel.getId());
        cv.put("name", accessLevel.getName());
        cv.put("description", "");
        cv.put("sort_order", accessLevel.getSortOrder());
        return cv;
    }

    /**
     * Works as an upsert. Each item is first updated by id, and only items whose update touched
     * zero rows are collected for one bulk insert. Example: for ids 1 and 5 where only row 1
     * exists, row 1 is updated and row 5 is inserted. A null or empty list does nothing.
     */
    public void saveList(ContentResolver cr, List<AccessLevelDictionaryDomain> accessLevelList) {
        if (accessLevelList != null && accessLevelList.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            for (AccessLevelDictionaryDomain accessLevel : accessLevelList) {
                ContentValues cv = accessLevel.toContentValues();
                int updateCount = cr.update(AccessLevelDictionaryContract.CONTENT_URI,
                        cv, "id = ? ",
                        new String[]{String.valueOf(accessLevel.accessLevel.getId())} );
                if(updateCount == 0){
                    values.add(cv);
                }
            }
             // Runs even when every item was updated and values is empty.
             BaseDbProvider.bulkInsert("access_level_dictionary", values);
        }
    }

    /**
     * Looks up by primary id and returns null when no row matches; finally closes the cursor on
     * both paths.
     */
    public static AccessLevelDictionaryDomain load(ContentResolver cr, long dictionary_id) {
        String selection = "id = ? ";
        String[] selectionArgs = new String[]{String.valueOf(dictionary_id)};
        Cursor cursor = null;
        try{
            cursor = cr.query(AccessLevelDictionaryContract.CONTENT_URI, AccessLevelDictionaryContract.PROJECTION,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new AccessLevelDictionaryDomain(cursor);
            }
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Despite sharing the name with the id lookup, this overload matches sort_order; Java picks it
     * by the Context argument. The null projection returns all columns, and the cursor constructor
     * still needs the prefixed column names to be among them. Returns the first match or null.
     */
    public static AccessLevelDictionaryDomain load(Context context, long sortOrder) {
        String selection = "sort_order = ?";
        String[] selectionArgs = new String[]{Long.toString(sortOrder)};
        AccessLevelDictionaryDomain res = null;
        Cursor cursor = null;
        try  {
            cursor = context.getContentResolver().query(
                    AccessLevelDictionaryContract.CONTENT_URI, null, selection, selectionArgs, null
            );
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                res = new AccessLevelDictionaryDomain(cursor);
            }
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * A null or empty input skips everything. Otherwise the entries are wrapped and saved through
     * the first wrapper's saveList, and the elapsed milliseconds are logged.
     */
    public static void save(List<Dictionary> data, ContentResolver cr) {
        if (data != null && data.size() > 0) {
            long start = System.currentTimeMillis();
            List<AccessLevelDictionaryDomain> accessLevelList = new ArrayList<>();
            for (Dictionary dictionary : data) {
                accessLevelList.add(new AccessLevelDictionaryDomain(dictionary));
            }
            accessLevelList.get(0).saveList(cr, accessLevelList);
            long end = System.currentTimeMillis();
            Logger.i("TIMING accessLevel dictionary", "save to db(ms): " + (end - start));
        }
    }

    /**
     * Returns every row by descending sort_order, or an empty list when the table has none;
     * getList closes the cursor before finally closes it again.
     */
    public static List<AccessLevelDictionaryDomain> loadAll(ContentResolver cr) {
        Cursor cursor = null;
        try {
            cursor = cr.query(AccessLevelDictionaryContract.CONTENT_URI, AccessLevelDictionaryContract.PROJECTION,
                    null, null, "sort_order DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return getList(cursor);
            } else return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The map is keyed by dictionary id. Unlike loadAll, an empty table yields null rather than an
     * empty map. Rows arrive in sort_order order, so ids may not ascend, and
     * LongSparseArray.append then falls back to a regular put.
     */
    public static LongSparseArray<AccessLevelDictionaryDomain> loadAllAsIdMap(ContentResolver contentResolver) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(AccessLevelDictionaryContract.CONTENT_URI, AccessLevelDictionaryContract.PROJECTION, null, null, "sort_order DESC");
            if (cursor != null && cursor.moveToFirst()) {
                List<AccessLevelDictionaryDomain> list = getList(cursor);
                LongSparseArray<AccessLevelDictionaryDomain> map = new LongSparseArray<>();
                for (AccessLevelDictionaryDomain item : list) {
                    map.append(item.getAccessLevel().getId(), item);
                }
                return map;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rewinding to position -1 makes moveToNext start at row zero wherever the cursor was left.
     * The cursor is closed afterwards, so callers must not use it again.
     */
    public static List<AccessLevelDictionaryDomain> getList(Cursor cursor) {
        List<AccessLevelDictionaryDomain> list = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            list.add(new AccessLevelDictionaryDomain(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Keeps the list order; a null list throws.
     */
    public static List<String> getNames(List<AccessLevelDictionaryDomain> list) {
        List<String> result = new ArrayList<>();
        for (AccessLevelDictionaryDomain dictionaryDomain : list) {
            result.add(dictionaryDomain.accessLevel.getName());
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accessLevel.getId());
        dest.writeString(accessLevel.getName());
        dest.writeInt(accessLevel.getSortOrder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Dictionary getAccessLevel() {
        return accessLevel;
    }

    /**
     * String conversion of this object shows only the access level name.
     */
    @Override
    public String toString() {
        return accessLevel.getName();
    }
}
