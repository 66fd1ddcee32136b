/*
 * Stores an aspect ratio for each pair of content type and content id in the provider table. save
 * and saveAndRotateOldMovies both update the row matching that pair and insert one when nothing
 * matched. The rotating variant first deletes the movie row with the oldest update_time when the
 * movie count exceeds the limit and a new movie row is about to be inserted. get reads one row
 * back. remove deletes by the local row id, which is filled only for objects built from a cursor.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.AspectRatioContract;

public class AspectRatioDomain {

    /**
     * Limit on stored movie rows; it is checked against the count before the new row is inserted.
     */
    private final int MAX_COUNT_MOVIES = 300;

    public long id;
    public ContentType contentType;
    public long contentId;
    public long updateTime;
    public int aspectRatio;

    public enum ContentType {
        MOVIE,
        CHANNEL
    }

    public AspectRatioDomain(String contentType, long contentId, long updateTime, int aspectRatio) {
        // Any string other than CHANNEL, including unknown values, maps to MOVIE; a null string
        // throws.
        this.contentType = contentType.equals(ContentType.CHANNEL.name())? ContentType.CHANNEL : ContentType.MOVIE;
        this.contentId = contentId;
        this.updateTime = updateTime;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Only this constructor sets id. Objects from the other constructors keep id 0, so their
     * buildUri and remove target row 0.
     */
    public AspectRatioDomain(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("aspect_ratio__id"));
        contentType = cursor.getString(cursor.getColumnIndexOrThrow("aspect_ratio_content_type")).equals(ContentType.CHANNEL.name())?
                ContentType.CHANNEL : ContentType.MOVIE;
        contentId = cursor.getLong(cursor.getColumnIndexOrThrow("aspect_ratio_content_id"));
        updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("aspect_ratio_update_time"));
        aspectRatio = cursor.getInt(cursor.getColumnIndexOrThrow("aspect_ratio_aspect_ratio"));
    }

    public AspectRatioDomain(ContentType contentType, long contentId, long updateTime, int aspectRatio) {
        this.contentType = contentType;
        this.contentId = contentId;
        this.updateTime = updateTime;
        this.aspectRatio = aspectRatio;
    }

    /**
     * id is left out, so insert lets the provider assign it and update leaves it unchanged.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("content_type", contentType.name());
        cv.put("content_id", contentId);
        cv.put("update_time", updateTime);
        cv.put("aspect_ratio", aspectRatio);
        return cv;
    }

    public Uri buildUri() {
        return AspectRatioContract.buildUri(id);
    }

    public void save(ContentResolver cr) {
        String selection = "content_type = ? AND content_id = ? ";
        String[] selectionArgs = new String[]{contentType.name(), Long.toString(contentId)};

        ContentValues cv = toContentValues();
        int res = cr.update(AspectRatioContract.CONTENT_URI, cv, selection, selectionArgs);
        if (res == 0) {
            cr.insert(AspectRatioContract.CONTENT_URI, cv);
        }
    }

    // On insert of a new movie entry, drops the oldest movie entry once the limit is exceeded
    public void saveAndRotateOldMovies(ContentResolver cr) {
        String selection = "content_type = ? AND " +
                "content_id = ? ";
        String[] selectionArgs = new String[]{contentType.name(), Long.toString(contentId)};

        ContentValues cv = toContentValues();
        int res = cr.update(AspectRatioContract.CONTENT_URI, cv, selection, selectionArgs);
        if (res == 0) {
            if (contentType == ContentType.MOVIE) {
                selection = "content_type = ?";
                selectionArgs = new String[]{ContentType.MOVIE.name()};
                String sortOrder = "aspect_ratio.update_time ASC";
                Cursor cursor = cr.query(AspectRatioContract.CONTENT_URI, AspectRatioContract.PROJECTION, selection, selectionArgs, sortOrder);
                // Deletes at most one row per call. With 300 movie rows, a new movie is simply
                // inserted, making 301. The next new movie finds 301 > 300, removes the first row
                // by ascending update_time, then inserts, so the count stays at 301.
                if (cursor != null && cursor.getCount() > 0 && cursor.getCount() > MAX_COUNT_MOVIES) {
                    cursor.moveToPosition(-1);
                    if(cursor.moveToFirst()) {
                        AspectRatioDomain oldestAspectRatioDomain = new AspectRatioDomain(cursor);
                        oldestAspectRatioDomain.remove(cr);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Channels reach this insert too, with no limit applied.
            cr.insert(AspectRatioContract.CONTENT_URI, cv);
        }
    }

    /**
     * Returns the first row for the type and id, or null; the cursor is closed on both the found
     * and not-found paths.
     */
    public static AspectRatioDomain get(ContentResolver cr, ContentType typeContent, long idContent) {
        String selection = "content_type = ? AND content_id = ? ";
        String [] selectionArgs = new String[] {typeContent.name(), String.valueOf(idContent)};
        Cursor cursor = cr.query(AspectRatioContract.CONTENT_URI, AspectRatioContract.PROJECTION, selection, selectionArgs, null);
        if (cursor != null) {
            if(cursor.getCount() > 0 && cursor.moveToFirst()) {
                AspectRatioDomain domain = new AspectRatioDomain(cursor);
                cursor.close();
                return domain;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * The cursor is closed only after rows were read. Rewinding first makes the iteration
     * independent of the cursor's current position.
     */
    public static List<AspectRatioDomain> getList(Cursor cursor) {
        List<AspectRatioDomain> list = new ArrayList<>();
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                list.add(new AspectRatioDomain(cursor));
            }
            cursor.close();
        }
        return list;
    }

    public void remove(ContentResolver cr) {
        cr.delete(this.buildUri(), null, null);
    }
}
