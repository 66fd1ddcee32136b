/*
 * Maps a meta item's people, each a MetaPerson with person, profession and role name, to rows of
 * the metaPersons table and back. Loaders query MetaPersonsContract by meta id, by person id, or
 * through buildUri for a single record, building one domain object per row. The static
 * toContentValues keys each meta/person pair with DbHelper.pairKey so that save can update that
 * row before inserting. List saves collect unmatched rows across persons or metas and hand them to
 * one BaseDbProvider.bulkInsert.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaPersonsContract;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.sdk.sdp.objects.MetaPerson;
import tv.caldalin.android.lime.mobile.db.provider.DbHelper;

public class MetaPersonsDomain implements Parcelable {

    /**
     * Filled from the _ID column when read from a cursor, and written back as _ID by the instance
     * toContentValues; getId and setId expose it.
     */
    private long parentId;

    private MetaPerson metaPerson;

    public static final Creator<MetaPersonsDomain> CREATOR = new Creator<MetaPersonsDomain>() {

        @Override
        public MetaPersonsDomain createFromParcel(Parcel source) {
            return new MetaPersonsDomain(source);
        }

        @Override
        public MetaPersonsDomain[] newArray(int size) {
            return new MetaPersonsDomain[size];
        }
    };

    /**
     * Returns at most one object. It returns null for ids of zero or below, for a missing cursor
     * or for no rows; otherwise the object is built from the first row only.
     */
    public static MetaPersonsDomain load(ContentResolver contentResolver, long metaId) {
        if (metaId <= 0) return null;

        MetaPersonsDomain domain = null;

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MetaPersonsContract.buildUri(metaId), MetaPersonsContract.PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                domain = new MetaPersonsDomain(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return domain;
    }

    /**
     * Returns null for person ids of zero or below, otherwise one entry per row, or an empty list
     * when there are none. Failures propagate after the cursor is closed.
     */
    public static List<MetaPersonsDomain> loadByPerson(ContentResolver contentResolver, long personId) {
        if (personId <= 0) return null;

        List<MetaPersonsDomain> result = new ArrayList<MetaPersonsDomain>();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MetaPersonsContract.buildUriByPerson(personId), MetaPersonsContract.PROJECTION, null, null, null);
            // Positions on the first row. An empty cursor is already after-last, so the loop does
            // not run.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
            }

            while (cursor != null && !cursor.isAfterLast()) {
                MetaPersonsDomain domain = new MetaPersonsDomain(cursor);
                result.add(domain);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same pattern as loadByPerson, queried through buildUriByMeta.
     */
    public static List<MetaPersonsDomain> loadByMeta(ContentResolver contentResolver, long metaId) {
        if (metaId <= 0) return null;

        List<MetaPersonsDomain> result = new ArrayList<MetaPersonsDomain>();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MetaPersonsContract.buildUriByMeta(metaId), MetaPersonsContract.PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
            }

            while (cursor != null && !cursor.isAfterLast()) {
                MetaPersonsDomain domain = new MetaPersonsDomain(cursor);
                result.add(domain);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MetaPersonsDomain() {
    }

    public MetaPersonsDomain(long parentId, MetaPerson metaPerson) {
        this.parentId = parentId;
        this.metaPerson = metaPerson;
    }

    /**
     * Needs a row positioned by the caller whose projection includes _ID and the three
     * metaPersons_ columns. parentId gets that row's _ID value.
     */
    public MetaPersonsDomain(Cursor cursor) {
        metaPerson = new MetaPerson();
        parentId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        metaPerson.setPersonId(cursor.getLong(cursor.getColumnIndexOrThrow("metaPersons_person_id")));
        metaPerson.setProfessionId(cursor.getLong(cursor.getColumnIndexOrThrow("metaPersons_profession_id")));
        metaPerson.setRoleName(cursor.getString(cursor.getColumnIndexOrThrow("metaPersons_rolename")));
    }

    /**
     * Reads in writeToParcel order: parentId, personId, professionId, then role name.
     */
    public MetaPersonsDomain(Parcel in) {
        metaPerson = new MetaPerson();
        parentId = in.readLong();
        metaPerson.setPersonId(in.readLong());
        metaPerson.setProfessionId(in.readLong());
        metaPerson.setRoleName(ParcelUtils.readString(in));
    }

    public static Uri buildUri() {
        return MetaPersonsContract.buildByUri();
    }

    public static Uri buildUri(long personId) {
        return MetaPersonsContract.buildUri(personId);
    }

    /**
     * Instance form. It puts parentId as _ID, or SQL NULL when 0, and writes no parent_id column.
     * The static form instead keys by pairKey and stores the meta id in parent_id.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(BaseColumns._ID, parentId == 0 ? null : parentId);
        values.put("person_id", metaPerson.getPersonId());
        values.put("profession_id", metaPerson.getProfessionId());
        values.put("rolename", metaPerson.getRoleName());
        return values;
    }

    /**
     * metaPerson must be non-null. A zero id is stored as SQL NULL in parent_id but is still
     * passed to pairKey.
     */
    public static ContentValues toContentValues(long id, MetaPerson metaPerson) {
        ContentValues values = new ContentValues();
        // _ID is the Cantor pairing of meta id and person id, e.g. meta 2 and person 40 give 943;
        // the update in save uses the same key.
        values.put(BaseColumns._ID, DbHelper.pairKey(id, metaPerson.getPersonId()));
        values.put("parent_id", id == 0 ? null : id);
        values.put("person_id", metaPerson.getPersonId());
        values.put("profession_id", metaPerson.getProfessionId());
        values.put("rolename", metaPerson.getRoleName());
        return values;
    }

    /**
     * Updates by pairKey first. When no row matched, it inserts a freshly built copy of the same
     * values through MetaPersonsContract.CONTENT_URI.
     */
    public static void save(ContentResolver contentResolver, long metaId, MetaPerson meta) {
        ContentValues values = toContentValues(metaId, meta);

        int count;
        count = contentResolver.update(MetaPersonsContract.buildUri(values.getAsLong(BaseColumns._ID)), values, null, null);
        if (count == 0) {
            contentResolver.insert(MetaPersonsContract.CONTENT_URI, toContentValues(metaId, meta));
        }
    }

    /**
     * A null or empty list is a no-op. Each person is updated through its pairKey row, and the
     * misses are bulk-inserted into metaPersons in one call. For meta 2 with persons 40 and 41
     * where only the 40 row exists, one update succeeds and a single row is inserted.
     */
    public static void save(ContentResolver contentResolver, long metaId, List<MetaPerson> metaPersons) {
        if (metaPersons == null || metaPersons.size() <= 0) {
            return;
        }

        List<ContentValues> updatingValues = new ArrayList<ContentValues>();
        for (MetaPerson meta : metaPersons) {
            ContentValues values = toContentValues(metaId, meta);
            int count;
            count = contentResolver.update(MetaPersonsContract.buildUri(values.getAsLong(BaseColumns._ID)), values, null, null);
            if (count == 0) {
                updatingValues.add(values);
            }
        }
        BaseDbProvider.bulkInsert("metaPersons", updatingValues);
    }

    /**
     * Metas with null or empty person lists are skipped. Unmatched rows from every meta go into
     * one bulkInsert after the loop.
     */
    public static void saveList(ContentResolver contentResolver, List<MetaContentDomain> metaList) {
        List<ContentValues> updatingValues = new ArrayList<ContentValues>();
        for (MetaContentDomain meta : metaList) {
            List<MetaPerson> persons = meta.metaContent.getPersons();
            long metaId = meta.metaContent.getId();
            if (persons == null || persons.size() <= 0)
                continue;
            for (MetaPerson person : persons) {
                ContentValues values = toContentValues(metaId, person);
                int count;
                count = contentResolver.update(MetaPersonsContract.buildUri(values.getAsLong(BaseColumns._ID)), values, null, null);
                if (count == 0) {
                    updatingValues.add(values);
                }
            }
        }
        BaseDbProvider.bulkInsert("metaPersons", updatingValues);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: parentId, personId, professionId, role name.
        dest.writeLong(parentId);
        dest.writeLong(metaPerson.getPersonId());
        dest.writeLong(metaPerson.getProfessionId());
        ParcelUtils.writeString(dest, metaPerson.getRoleName());
    }

    @Override
    public String toString() {
        return "MetaPersonSubject [" + "parentId=" + parentId + "," + ", getPersonId=" + metaPerson.getPersonId()
                + ", getProfessionId=" + metaPerson.getProfessionId() + ", getRoleName=" + metaPerson.getRoleName()
                + "]";
    }

    public long getId() {
        return parentId;
    }

    public void setId(long parentId) {
        this.parentId = parentId;
    }

    public MetaPerson getMetaPerson() {
        return metaPerson;
    }

    public void setMetaPerson(MetaPerson metaPerson) {
        this.metaPerson = metaPerson;
    }
}
