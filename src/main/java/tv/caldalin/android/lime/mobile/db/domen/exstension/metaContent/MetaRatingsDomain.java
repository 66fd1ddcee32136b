/*
 * Maps one rating row of a content provider to and from a MetaRating that carries imdb and
 * kinopoisk scores, keyed by the parent content id. The static load methods query a
 * MetaRatingContract URI and build an instance from the first cursor row. save writes the
 * ContentValues built by toContentValues, updating first and inserting when nothing matched.
 * Instances also travel between Android components as a Parcelable, with writeToParcel and the
 * Parcel constructor sharing one field order.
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

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaRatingContract;
import tv.caldalin.android.sdk.sdp.objects.MetaRating;

public class MetaRatingsDomain implements Parcelable {

    /**
     * Row id read from the "_id" column; toContentValues fills that same column with the parent
     * id.
     */
    private long id;
    private long parentId;
    /**
     * Public and also reachable through the getter and setter; writeToParcel and toString
     * dereference it, so it must be non-null when they run.
     */
    public MetaRating metaRating;

    public static final Parcelable.Creator<MetaRatingsDomain> CREATOR = new Creator<MetaRatingsDomain>() {

        @Override
        public MetaRatingsDomain createFromParcel(Parcel source) {
            return new MetaRatingsDomain(source);
        }

        @Override
        public MetaRatingsDomain[] newArray(int size) {
            return new MetaRatingsDomain[size];
        }
    };

    /**
     * Queries the row addressed by MetaRatingContract.buildUri for the id and wraps only the first
     * row. Ids of zero or below skip the query and return null, as does a null or empty cursor.
     * The finally block closes the cursor even after the early return.
     */
    public static MetaRatingsDomain load(ContentResolver resolver, long metaContentId) {
        Cursor cursor = null;
        if(metaContentId > 0){
            try {
                cursor = resolver.query(MetaRatingContract.buildUri(metaContentId), MetaRatingContract.PROJECTION, null, null,null);
                if (cursor != null && cursor.moveToFirst()) {
                    return new MetaRatingsDomain(cursor);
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
     * Same flow as load, but the row is addressed through buildUriByMeta, the URI that save also
     * updates through; only the first matching row is used.
     */
    public static MetaRatingsDomain loadByMeta(ContentResolver resolver, long id) {
        Cursor cursor = null;
        List<MetaRatingsDomain> res = new ArrayList<>();
        if(id > 0){
            try {
                cursor = resolver.query(MetaRatingContract.buildUriByMeta(id), MetaRatingContract.PROJECTION, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return new MetaRatingsDomain(cursor);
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

    public MetaRatingsDomain() {
        super();
    }

    public MetaRatingsDomain(long metaContentId, MetaRating metaRating) {
        this.parentId = metaContentId;
        this.metaRating = metaRating;
    }

    /**
     * Expects a cursor already positioned on a row with the metaRating_-prefixed columns;
     * getColumnIndexOrThrow throws IllegalArgumentException if any column is absent.
     */
    public MetaRatingsDomain(Cursor cursor) {
        metaRating = new MetaRating();
        this.parentId = cursor.getLong(cursor.getColumnIndexOrThrow("metaRating_parent_id"));
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        metaRating.setImdb(cursor.getDouble(cursor.getColumnIndexOrThrow("metaRating_imdb")));
        metaRating.setKinopoisk(cursor.getDouble(cursor.getColumnIndexOrThrow("metaRating_kinopoisk")));
    }

    /**
     * Reads id, parentId, imdb and kinopoisk in exactly the order writeToParcel writes them;
     * changing one order without the other scrambles the unparcelled values.
     */
    public MetaRatingsDomain(Parcel source) {
        metaRating = new MetaRating();
        this.id = source.readLong();
        this.parentId = source.readLong();
        metaRating.setImdb(source.readDouble());
        metaRating.setKinopoisk(source.readDouble());
    }

    /**
     * Addresses the row by parentId, not by the id field.
     */
    public Uri buildUri() {
        return MetaRatingContract.buildUri(parentId);
    }

    public static ContentValues toContentValues(long parentId, MetaRating rating) {
        ContentValues values = new ContentValues();
        // The row key is the parent id: one rating row per content.
        values.put("_id", parentId);
        // A parent id of 0 is stored as SQL NULL in parent_id, while _id still receives 0.
        values.put("parent_id", parentId == 0 ? null : parentId);
        values.put("imdb", rating.getImdb());
        values.put("kinopoisk", rating.getKinopoisk());
        return values;
    }

    public static void save(ContentResolver resolver, long parentId, MetaRating rating) {
        // A null rating writes nothing.
        if(rating != null) {
            ContentValues values = toContentValues(parentId, rating);
            // The update addresses the rating row of this content by its parent id.
            if (resolver.update(MetaRatingContract.buildUriByMeta(parentId), values, null, null) == 0) {
                // Runs only when the update reported zero changed rows.
                resolver.insert(MetaRatingContract.CONTENT_URI, values);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor.
        dest.writeLong(id);
        dest.writeLong(parentId);
        dest.writeDouble(metaRating.getImdb());
        dest.writeDouble(metaRating.getKinopoisk());
    }

    @Override
    public String toString() {
        return "MetaRatingSubject [parentId=" + parentId + ",, getImdb=" + metaRating.getImdb() + ", getKinopoisk=" + metaRating.getKinopoisk() + "]";
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public MetaRating getMetaRating() {
        return metaRating;
    }

    public void setMetaRating(MetaRating metaRating) {
        this.metaRating = metaRating;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
