/*
 * Represents and stores links from a meta item to groups through MetaGroupsContract. The loaders
 * query by group id or meta id and map each row to a parentId/groupId pair. toContentValues keys
 * each pair with DbHelper.pairKey, and the save methods try an update on that key first. A single
 * pair is then inserted through the resolver, while list saves collect the misses for one
 * BaseDbProvider.bulkInsert into the metaGroups table. Parceling carries only parentId and
 * groupId.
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
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaGroupsContract;
import tv.caldalin.android.lime.mobile.db.provider.DbHelper;

public class MetaGroupsDomain implements Parcelable {

    /**
     * Read only by buildUri; the cursor and parcel constructors leave it at its default.
     */
    private long id;

    /**
     * Meta item this link belongs to; getId and setId read and write this field.
     */
    private long parentId;

    private long groupId;

    public static final Creator<MetaGroupsDomain> CREATOR = new Creator<MetaGroupsDomain>() {

        @Override
        public MetaGroupsDomain createFromParcel(Parcel source) {
            return new MetaGroupsDomain(source);
        }

        @Override
        public MetaGroupsDomain[] newArray(int size) {
            return new MetaGroupsDomain[size];
        }
    };

    public Uri buildUri() {
        return MetaGroupsContract.buildUri(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null for a group id of zero or below, otherwise one entry per row. There is no catch
     * here, so a query or column failure reaches the caller after the finally block closes the
     * cursor.
     */
    public static List<MetaGroupsDomain> loadByGroup(ContentResolver contentResolver, long groupId) {
        if (groupId <= 0) return null;

        List<MetaGroupsDomain> result = new ArrayList<MetaGroupsDomain>();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MetaGroupsContract.buildUriByGroup(groupId), MetaGroupsContract.PROJECTION, null, null, null);
            // Moves onto the first row. An empty cursor is already after-last, so the loop is
            // skipped and the list stays empty.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
            }
            while (cursor != null && !cursor.isAfterLast()) {
                MetaGroupsDomain domain = new MetaGroupsDomain(cursor);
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
     * Same pattern as loadByGroup, queried by meta id instead.
     */
    public static List<MetaGroupsDomain> loadByMeta(ContentResolver contentResolver, long metaId) {
        if (metaId <= 0) return null;

        List<MetaGroupsDomain> result = new ArrayList<MetaGroupsDomain>();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MetaGroupsContract.buildUriByMeta(metaId), MetaGroupsContract.PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
            }

            while (cursor != null && !cursor.isAfterLast()) {
                MetaGroupsDomain domain = new MetaGroupsDomain(cursor);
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

    public MetaGroupsDomain() {
    }

    public MetaGroupsDomain(long parentId, long groupId, String title) {
        this.parentId = parentId;
        this.groupId = groupId;
    }

    public MetaGroupsDomain(Cursor cursor) {
        // parentId is read from the parent column of the projection.
        parentId = cursor.getLong(cursor.getColumnIndexOrThrow("metaGroups_parent_id"));
        groupId = cursor.getLong(cursor.getColumnIndexOrThrow("metaGroups_group_id"));
    }

    /**
     * Reads parentId, then groupId, the order writeToParcel writes them.
     */
    public MetaGroupsDomain(Parcel in) {
        parentId = in.readLong();
        groupId = in.readLong();
    }

    /**
     * _ID is the Cantor pairing of both ids, e.g. meta 7 and group 5 give 83; a zero meta id is
     * stored as SQL NULL in parent_id.
     */
    public static ContentValues toContentValues(long metaId, long groupId) {
        ContentValues values = new ContentValues();
        values.put(BaseColumns._ID, DbHelper.pairKey(metaId, groupId));
        values.put("parent_id", metaId == 0 ? null : metaId);
        values.put("group_id", groupId);
        return values;
    }

    /**
     * Update by the row's key, then insert only when nothing was updated.
     */
    public static void save(ContentResolver contentResolver, long metaId, long groupId) {
        ContentValues values = toContentValues(metaId, groupId);

        int count;
        count = contentResolver.update(MetaGroupsContract.buildUri(values.getAsLong(BaseColumns._ID)), values, null, null);
        if (count == 0) {
            contentResolver.insert(MetaGroupsContract.CONTENT_URI, values);
        }
    }

    /**
     * A null or empty list is a no-op. Every group id is updated through its pairKey row, and the
     * misses are batched into one insert. For meta 7 with groups [5, 6] where only the 5 row
     * exists, one update succeeds and one row is bulk-inserted.
     */
    public static void save(ContentResolver contentResolver, long metaId, List<Long> groupIds) {
        if (groupIds == null || groupIds.size() <= 0) {
            return;
        }

        List<ContentValues> updatingValues = new ArrayList<ContentValues>();
        for (Long groupId : groupIds) {
            ContentValues values = toContentValues(metaId, groupId.longValue());
            int count;
            count = contentResolver.update(MetaGroupsContract.buildUri(values.getAsLong(BaseColumns._ID)), values, null, null);
            if (count == 0) {
                updatingValues.add(values);
            }
        }
        BaseDbProvider.bulkInsert("metaGroups", updatingValues);
    }

    /**
     * Batches across metas: metas with null or empty group lists are skipped. Unmatched pairs from
     * all metas are inserted in one bulkInsert call after the loop.
     */
    public static void saveList(ContentResolver contentResolver, List<MetaContentDomain> metaList) {
        List<ContentValues> updatingValues = new ArrayList<ContentValues>();
        for (MetaContentDomain meta : metaList) {
            List<Long> groupIds = meta.metaContent.getGroups();
            long metaId = meta.metaContent.getId();
            if (groupIds == null || groupIds.size() <= 0)
                continue;
            for (Long groupId : groupIds) {
                ContentValues values = toContentValues(metaId, groupId.longValue());
                int count;
                count = contentResolver.update(MetaGroupsContract.buildUri(values.getAsLong(BaseColumns._ID)), values, null, null);
                if (count == 0) {
                    updatingValues.add(values);
                }
            }
        }
        BaseDbProvider.bulkInsert("metaGroups", updatingValues);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(parentId);
        dest.writeLong(groupId);
    }

    @Override
    public String toString() {
        return "MetaPersonSubject [" + "parentId=" + parentId + "," + ", groupId=" + groupId
                + "]";
    }

    /**
     * Returns parentId, not the id field that buildUri reads.
     */
    public long getId() {
        return parentId;
    }

    public void setId(long parentId) {
        this.parentId = parentId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
