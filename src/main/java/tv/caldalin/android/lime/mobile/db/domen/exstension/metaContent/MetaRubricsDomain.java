/*
 * Manages link rows that tie a meta content item to rubrics through MetaRubricsContract URIs. The
 * loaders query by content id, by rubric or through the meta URI and build instances from cursor
 * rows, returning null for non-positive ids. The save methods build ContentValues keyed by
 * DbHelper.pairKey of the two ids, try an update at that key, and insert only the rows that
 * matched nothing. The list variants gather those misses and hand them to
 * BaseDbProvider.bulkInsert for the "metaRubrics" table in one call. Parcel support writes and
 * reads parentId, rubricId and rubricName in one shared order.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaRubricsContract;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.lime.mobile.db.provider.DbHelper;

/**
 * Link row between a meta content item (parentId) and a rubric; rubricName is not read from cursor.
 */
public class MetaRubricsDomain implements Parcelable {

    private long parentId;
    private long rubricId;
    /**
     * Set only by the Parcel constructor and setRubricName.
     */
    private String rubricName;

    public static final Parcelable.Creator<MetaRubricsDomain> CREATOR = new Creator<MetaRubricsDomain>() {

        @Override
        public MetaRubricsDomain createFromParcel(Parcel source) {
            return new MetaRubricsDomain(source);
        }

        @Override
        public MetaRubricsDomain[] newArray(int size) {
            return new MetaRubricsDomain[size];
        }
    };

    /**
     * Wraps only the first row found at buildUri for the content id. Ids of zero or below, and a
     * null or empty cursor, yield null. The cursor is closed in finally even after the early
     * return.
     */
    public static MetaRubricsDomain load(ContentResolver resolver, long metaContentId) {
        Cursor cursor = null;
        if(metaContentId > 0){
            try {
                cursor = resolver.query(MetaRubricsContract.buildUri(metaContentId), MetaRubricsContract.PROJECTION, null, null,null);
                if (cursor != null && cursor.moveToFirst()) {
                    return new MetaRubricsDomain(cursor);
                }
            }
            finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Returns null for ids of zero or below; otherwise it returns a list, which stays empty when
     * the query gives no cursor. One instance is built per row, in cursor order.
     */
    public static List<MetaRubricsDomain> loadByRubric(ContentResolver resolver, long rubricId) {
        Cursor cursor = null;
        List<MetaRubricsDomain> res = null;
        if(rubricId > 0){
            res = new ArrayList<>();
            try {
                cursor = resolver.query(MetaRubricsContract.buildUriByRubric(rubricId), MetaRubricsContract.PROJECTION, null, null, null);
                if (cursor != null) {
                    // Moves from the pre-first position onto row 0 before the loop reads it; each
                    // pass then builds from the current row and advances until the cursor is past
                    // the last row.
                    if(cursor.getCount() > 0)cursor.moveToNext();
                    while (!cursor.isAfterLast()){
                        res.add(new MetaRubricsDomain(cursor));
                        cursor.moveToNext();
                    }
                }
            }
            finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return res;
    }

    /**
     * Same traversal as loadByRubric, but the rubricId argument is passed to buildUriByMeta, so
     * the rows come from the meta URI for that id.
     */
    public static List<MetaRubricsDomain> loadByMeta(ContentResolver resolver, long rubricId) {
        Cursor cursor = null;
        List<MetaRubricsDomain> res = null;
        if(rubricId > 0){
            res = new ArrayList<>();
            try {
                cursor = resolver.query(MetaRubricsContract.buildUriByMeta(rubricId), MetaRubricsContract.PROJECTION, null, null, null);
                if (cursor != null) {
                    if(cursor.getCount() > 0)cursor.moveToNext();
                    while (!cursor.isAfterLast()){
                        res.add(new MetaRubricsDomain(cursor));
                        cursor.moveToNext();
                    }
                }
            }
            finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return res;
    }

    public MetaRubricsDomain() {
        super();
    }

    public MetaRubricsDomain(long metaContentId, long rubricId, String rubricName) {
        this.parentId = metaContentId;
        this.rubricId = rubricId;
    }

    /**
     * Needs a cursor positioned on a row; only the parent and rubric ids are read, and a missing
     * column makes getColumnIndexOrThrow throw.
     */
    public MetaRubricsDomain(Cursor cursor) {
        this.parentId = cursor.getLong(cursor.getColumnIndexOrThrow("metaRubrics_parent_id"));
        this.rubricId = cursor.getLong(cursor.getColumnIndexOrThrow("metaRubrics_rubric_id"));
    }

    /**
     * Reads the two longs and rubricName in the order writeToParcel writes them.
     */
    public MetaRubricsDomain(Parcel source) {
        this.parentId = source.readLong();
        this.rubricId = source.readLong();
        this.rubricName = ParcelUtils.readString(source);
    }

    /**
     * Points at the rubric's URI, not at this link row's pair key.
     */
    public Uri buildUri() {
        return MetaRubricsContract.buildUriByRubric(rubricId);
    }

    /**
     * Holds parent_id and rubric_name only, with no _id or rubric_id, unlike the static overload
     * that the save methods use.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("parent_id", parentId);
        values.put("rubric_name", rubricName);
        return values;
    }

    public static ContentValues toContentValues(long parentId, long rubricId) {
        ContentValues values = new ContentValues();
        // The row key is the Cantor pairing of the two ids, e.g. parent 10 with rubric 3 gives 94,
        // so each pair gets its own key.
        values.put("_id", DbHelper.pairKey(parentId, rubricId));
        // A parent id of 0 becomes SQL NULL in parent_id; the pair key is still computed from 0.
        values.put("parent_id", parentId == 0 ? null : parentId);
        values.put("rubric_id", rubricId);
        return values;
    }

    public static void save(ContentResolver resolver, long parentId, long rubricId) {
        // The update URI is built from the _id just put into the values, so it always names the
        // pair key of these two ids.
        ContentValues values = toContentValues(parentId, rubricId);
        // Updates the row at the pair's key, and inserts only when no row matched.
        if(resolver.update(MetaRubricsContract.buildUri(values.getAsLong("_id")), values, null, null) == 0){
            resolver.insert(MetaRubricsContract.CONTENT_URI, values);
        }
    }

    public static void save(ContentResolver resolver, long parentId, List<Long> rubricsIds) {
        // A null or empty id list does nothing. Otherwise each id is tried as an update first, and
        // only unmatched pairs are queued for insert.
        if(rubricsIds != null && rubricsIds.size() > 0) {
            List<ContentValues> r = new ArrayList<>();
            for (Long id : rubricsIds) {
                ContentValues values = toContentValues(parentId, id);
                if (resolver.update(MetaRubricsContract.buildUri(values.getAsLong("_id")), values, null, null) == 0) {
                    r.add(values);
                }
            }
            // Queued rows go to the "metaRubrics" table through the static
            // BaseDbProvider.bulkInsert rather than the resolver, in one call after all the
            // updates.
            BaseDbProvider.bulkInsert("metaRubrics", r);
        }
    }

    /**
     * Flattens the rubric id lists of many content items, and each item's metaContent id becomes
     * the parent id of its pairs. The domains list and each metaContent must be non-null; items
     * with a null or empty rubric list are skipped.
     */
    public static void saveList(ContentResolver resolver, List<MetaContentDomain> domains) {
        List<ContentValues> r = new ArrayList<>();
        for(MetaContentDomain domain : domains) {
            List<Long> list = domain.metaContent.getRubrics();
            long metaId = domain.metaContent.getId();
            if (list != null && list.size() > 0) {
                for (Long id : list) {
                    ContentValues values = toContentValues(metaId, id);
                    if (resolver.update(MetaRubricsContract.buildUri(values.getAsLong("_id")), values, null, null) == 0) {
                        r.add(values);
                    }
                }
            }
        }
        // Runs once for the whole batch, even when every pair was updated and the list is empty.
        BaseDbProvider.bulkInsert("metaRubrics", r);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order parentId, rubricId, rubricName must match the Parcel constructor.
        dest.writeLong(parentId);
        dest.writeLong(rubricId);
        ParcelUtils.writeString(dest, rubricName);
    }

    @Override
    public String toString() {
        return "MetaPersonSubject [parentId=" + parentId + ",, rubricId=" + rubricId + ", rubricName=" + rubricName + "]";
    }

    /**
     * Returns the parent content id; this class keeps no separate row id, so setId also changes
     * parentId.
     */
    public long getId() {
        return parentId;
    }

    public void setId(long parentId) {
        this.parentId = parentId;
    }

    public long getRubricId() {
        return rubricId;
    }

    public void setRubricId(long rubricId) {
        this.rubricId = rubricId;
    }

    public String getRubricName() {
        return rubricName;
    }

    public void setRubricName(String rubricName) {
        this.rubricName = rubricName;
    }
}
