/*
 * Maps rows of the metaTrailer table to MetaTrailer objects tied to a parent content id. Loads run
 * a resolver query and build each object with the cursor constructor. Writes turn each trailer
 * into ContentValues through toContentValues. Those values are inserted one at a time through the
 * resolver or bulk-inserted, and saveList first tries an update per parent id and URL and
 * bulk-inserts only the trailers that matched no row. The Parcel constructor must read the parent
 * id, URL and hosting service in the same order that writeToParcel writes them.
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
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaTrailerContract;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.sdk.sdp.objects.MetaTrailer;

public class MetaTrailerDomain implements Parcelable {

    /**
     * Id of the owning content row, not of the trailer itself; getId, setId and buildUri all use
     * this value.
     */
    private long parentId;
    private MetaTrailer metaTrailer;

    public static final Creator<MetaTrailerDomain> CREATOR = new Creator<MetaTrailerDomain>() {

        @Override
        public MetaTrailerDomain createFromParcel(Parcel source) {
            return new MetaTrailerDomain(source);
        }

        @Override
        public MetaTrailerDomain[] newArray(int size) {
            return new MetaTrailerDomain[size];
        }
    };

    /**
     * Load MetaTrailerDomain  from DB by Trailer ID.
     *
     * @param cr        ContentResolver
     * @param trailerId Trailer ID
     * @return MetaTrailerDomain object
     */
    public static MetaTrailerDomain load(ContentResolver cr, long trailerId) {
        // Non-positive ids return null without a query. The cursor is closed in finally after the
        // object has read its row.
        if (trailerId > 0) {
            Cursor cursor = null;
            try {
                Uri uri = MetaTrailerContract.buildUri(trailerId);
                cursor = cr.query(uri, MetaTrailerContract.PROJECTION, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return new MetaTrailerDomain(cursor);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;

    }


    /**
     * Load List MetaTrailerDomain  from DB by Meta ID.
     *
     * @param cr     ContentResolver
     * @param metaId Meta ID
     * @return List MetaTrailerDomain
     */
    public static List<MetaTrailerDomain> loadByMeta(ContentResolver cr, long metaId) {
        // Returns null for a non-positive id but an empty list when the query finds no rows, so
        // callers have to check for null separately.
        if (metaId > 0) {
            List<MetaTrailerDomain> recordsArray = new ArrayList<MetaTrailerDomain>();
            Cursor cursor = null;
            try {
                Uri uri = MetaTrailerContract.buildUriByMeta(metaId);
                cursor = cr.query(uri, MetaTrailerContract.PROJECTION, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // Moves from before the first row onto the first row; an empty cursor
                        // reports isAfterLast, so the loop below is skipped.
                        cursor.moveToNext();
                    }
                    while (!cursor.isAfterLast()) {
                        MetaTrailerDomain metaTrailerDomain = new MetaTrailerDomain(cursor);
                        recordsArray.add(metaTrailerDomain);
                        cursor.moveToNext();
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return recordsArray;
        }

        return null;
    }

    public MetaTrailerDomain() {

    }

    public MetaTrailerDomain(long parentId, MetaTrailer metaTrailer) {
        this.parentId = parentId;
        this.metaTrailer = metaTrailer;
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned, and its projection
     * must contain the three prefixed columns or getColumnIndexOrThrow throws.
     */
    public MetaTrailerDomain(Cursor cursor) {

        metaTrailer = new MetaTrailer();

        int parentIdColumnIndex = cursor.getColumnIndexOrThrow("metaTrailer_parent_id");
        int urlColumnIndex = cursor.getColumnIndexOrThrow("metaTrailer_url");
        int hostingServiceColumnIndex = cursor.getColumnIndexOrThrow("metaTrailer_hosting_service");

        parentId = cursor.getLong(parentIdColumnIndex);
        metaTrailer.setUrl(cursor.getString(urlColumnIndex));
        metaTrailer.setHostingService(cursor.getString(hostingServiceColumnIndex));


    }

    /**
     * The read order must match writeToParcel: parent id first, then URL, then hosting service.
     */
    public MetaTrailerDomain(Parcel source) {
        metaTrailer = new MetaTrailer();
        parentId = source.readLong();
        metaTrailer.setUrl(ParcelUtils.readString(source));
        metaTrailer.setHostingService(ParcelUtils.readString(source));
    }

    public Uri buildUri() {
        return MetaTrailerContract.buildUri(parentId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static ContentValues toContentValues(long parentID, String url, String hostingService) {
        ContentValues cv = new ContentValues();
        // A parent id of 0 is stored as NULL rather than 0.
        cv.put("parent_id", parentID == 0 ? null : parentID);
        cv.put("url", url);
        cv.put("hosting_service", hostingService);

        return cv;
    }

    public static void save(ContentResolver cr, long parentID, MetaTrailer metaTrailer) {
        // Inserts a single row through the content provider, using the same value mapping as the
        // bulk paths.
        ContentValues cv = toContentValues(parentID, metaTrailer.getUrl(), metaTrailer.getHostingService());
        Uri uri = cr.insert(MetaTrailerContract.CONTENT_URI, cv);
    }

    /**
     * Insert List of Trailers to DB
     *
     * @param cr        ContentResolver
     * @param parantId  Parent MetaContent ID
     * @param metaTrailer Trailer List
     */
    public static void save(ContentResolver cr, long parantId, List<MetaTrailer> metaTrailer) {

        // A null or empty list writes nothing. Otherwise all rows go to the metaTrailer table in
        // one bulkInsert call made through BaseDbProvider, not through cr.
        if (metaTrailer != null && metaTrailer.size() > 0) {
            List<ContentValues> list = new ArrayList<>();
            for (MetaTrailer trailer : metaTrailer) {
                list.add(toContentValues(parantId, trailer.getUrl(), trailer.getHostingService()));
            }
            BaseDbProvider.bulkInsert("metaTrailer", list);
        }
    }

    /**
     * Update in DB, or insert when no row was updated, the trailers of each MetaContentDomain.
     *
     * @param cr            ContentResolver
     * @param metaContentDomainList MetaContentDomain List
     */
    public static void saveList(ContentResolver cr, List<MetaContentDomain> metaContentDomainList) {
        // Collects the values of trailers that matched no existing row, so they can be inserted
        // together at the end.
        List<ContentValues> list = new ArrayList<>();

        for (MetaContentDomain metaContentDomain : metaContentDomainList) {
            List<MetaTrailer> trailerList = metaContentDomain.metaContent.getTrailers();

            long parentId = metaContentDomain.metaContent.getId();
            if(trailerList != null && trailerList.size() > 0){
                for (MetaTrailer trailer : trailerList){
                    ContentValues cv = toContentValues(parentId, trailer.getUrl(), trailer.getHostingService());
                    // The update targets the rows of the parent id, narrowed to the row with the
                    // same trailer URL.
                    Uri uri = MetaTrailerContract.buildUriByMeta(parentId);
                    // An existing row with this parent and URL is rewritten in place, so saving
                    // again does not add rows for URLs already stored under that parent. An update
                    // count of 0 queues the values for insertion instead.
                    int count = cr.update(uri, cv, "url = ?", new String[]{trailer.getUrl()});
                    if(count == 0)
                        list.add(cv);
                }
            }
        }
        // Runs even when nothing was queued, in which case it receives an empty list.
        BaseDbProvider.bulkInsert("metaTrailer", list);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(parentId);
        ParcelUtils.writeString(dest, metaTrailer.getUrl());
        ParcelUtils.writeString(dest, metaTrailer.getHostingService());
    }

    @Override
    public String toString() {
        return (new StringBuilder("MetaTrailerSubject [")).append("parentId=").append(this.parentId).append(",, getUrl=").append(this.metaTrailer.getUrl()).append(", getHostingService=").append(metaTrailer.getHostingService()).append("]").toString();
    }

    public long getId() {
        return parentId;
    }

    public void setId(long parentId) {
        this.parentId = parentId;
    }

    public MetaTrailer getMetaTrailer() {
        return metaTrailer;
    }

    public void setMetaTrailer(MetaTrailer metaTrailer) {
        this.metaTrailer = metaTrailer;
    }

}
