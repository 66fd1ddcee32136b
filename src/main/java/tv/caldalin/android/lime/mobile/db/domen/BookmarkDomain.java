/*
 * Wraps an SDK Bookmark, a stored time value for a content id, with a local row id, and moves it
 * between the provider's bookmark table, cursors and Parcels. save upserts each bookmark matched
 * by content id and value, then bulk-inserts those no update touched. loadAllByContentId reads
 * them back ordered by value, optionally for one profile only. Removal works by row id, by content
 * id and value with an optional profile, or on the whole table. The cursor constructor needs the
 * prefixed column names.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.BookmarkContract;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;

public class BookmarkDomain implements Parcelable {
    private static final String TAG = "BookmarkDomain";
    /**
     * VIDEOMOVIE is the only constant; rows with any other stored type get a null contentType and
     * bookmark.type.
     */
    public enum ContentType {
        VIDEOMOVIE
    }

    public Long id;
    public Bookmark bookmark;
    public ContentType contentType;

    public static final Parcelable.Creator<BookmarkDomain> CREATOR = new Parcelable.Creator<BookmarkDomain>() {
        public BookmarkDomain createFromParcel(Parcel in) {
            return new BookmarkDomain(in);
        }

        public BookmarkDomain[] newArray(int size) {
            return new BookmarkDomain[size];
        }
    };

    /**
     * type must be non-null because its name is copied into bookmark.type; id may be null for a
     * bookmark not yet stored.
     */
    public BookmarkDomain(Long id, Long contentId, ContentType type, Long timeBookmark,
                          String uuid, Long profileId, Long updateTime, String comment) {
        bookmark = new Bookmark();
        this.id = id;
        bookmark.contentId = contentId;
        contentType = type;
        bookmark.type = type.name();
        bookmark.value = timeBookmark;
        bookmark.uuid = uuid;
        bookmark.profileId = profileId;
        bookmark.updateTime = updateTime;
        bookmark.comment = comment;
    }

    public BookmarkDomain(Cursor cursor) {
        bookmark = new Bookmark();
        int idIndex = cursor.getColumnIndexOrThrow("bookmark__id");
        int contentIdIndex = cursor.getColumnIndexOrThrow("bookmark_content_id");
        int typeIndex = cursor.getColumnIndexOrThrow("bookmark_type");
        int timeBookmarkIndex = cursor.getColumnIndexOrThrow("bookmark_value");
        int uuidIndex = cursor.getColumnIndexOrThrow("bookmark_uuid");
        int profileColumn = cursor.getColumnIndexOrThrow("bookmark_profile_id");
        int updateTimeIndex = cursor.getColumnIndexOrThrow("bookmark_update_time");
        int commentIndex = cursor.getColumnIndexOrThrow("bookmark_comment");

        id = cursor.getLong(idIndex);
        bookmark.contentId = cursor.getLong(contentIdIndex);
        // Any stored type other than VIDEOMOVIE becomes null; a NULL type column throws on equals.
        contentType = cursor.getString(typeIndex).equals(ContentType.VIDEOMOVIE.name()) ?
                ContentType.VIDEOMOVIE : null;
        bookmark.type = contentType == null ? null : contentType.name();
        bookmark.value = cursor.getLong(timeBookmarkIndex);
        bookmark.uuid = cursor.getString(uuidIndex);
        // A NULL profile column stays null; writeToParcel keeps a null profileId as null.
        bookmark.profileId = !cursor.isNull(profileColumn) ? cursor.getLong(profileColumn) : null;
        bookmark.updateTime = cursor.getLong(updateTimeIndex);
        // A NULL comment becomes an empty string, so a loaded bookmark never carries a null
        // comment into a Parcel.
        bookmark.comment = cursor.isNull(commentIndex) ? "" : cursor.getString(commentIndex);
    }

    /**
     * Leaves bookmark and every other field null, so they must be assigned before buildUri,
     * toString or writeToParcel are used.
     */
    public BookmarkDomain() { }

    /**
     * Field order must match writeToParcel exactly; profileId is read back as written, possibly
     * null.
     */
    public BookmarkDomain(Parcel in) {
        bookmark = new Bookmark();
        id = in.readLong();
        bookmark.contentId = in.readLong();
        // valueOf throws if the string read is not a ContentType constant name.
        contentType = ContentType.valueOf(in.readString());
        bookmark.type = contentType.name();
        bookmark.value = in.readLong();
        bookmark.uuid = in.readString();
        bookmark.profileId = (Long) in.readValue(Long.class.getClassLoader());
        bookmark.updateTime = in.readLong();
        bookmark.comment = in.readString();
    }

    public Uri buildUri() {
        return BookmarkContract.buildUri(id);
    }

    /**
     * Builds values from the SDK object alone, so the local row id is never written. If a put
     * throws, the error is printed and the values gathered so far are returned.
     */
    private static ContentValues toContentValues(Bookmark bookmark) {
        ContentValues cv = new ContentValues();
        try {
            cv.put("content_id", bookmark.contentId);
            cv.put("type", bookmark.type);
            cv.put("value", bookmark.value);
            cv.put("uuid", bookmark.uuid);
            cv.put("profile_id", bookmark.profileId);
            cv.put("update_time", bookmark.updateTime);
            cv.put("comment", bookmark.comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id and the other boxed values except profileId are unboxed here and throw on null.
        dest.writeLong(id);
        dest.writeLong(bookmark.contentId);
        dest.writeString(contentType.name());
        dest.writeLong(bookmark.value);
        dest.writeString(bookmark.uuid);
        dest.writeValue(bookmark.profileId);
        dest.writeLong(bookmark.updateTime);
        dest.writeString(bookmark.comment);
    }

    @Override
    public String toString() {
        return "BookmarkDomain [id = " + id + ", " + bookmark.toString() + "]";
    }

    /**
     * Rewinds so reading starts at row zero, then closes the cursor, which callers must not use
     * afterwards.
     */
    public static List<BookmarkDomain> getList(Cursor cursor) {
        List<BookmarkDomain> list = new ArrayList<>();
        cursor.moveToPosition(-1);
        while(cursor.moveToNext()) {
            list.add(new BookmarkDomain(cursor));
        }
        cursor.close();
        return list;
    }

    public static void save(Bookmark bookmark, ContentResolver cr) {
        save(Arrays.asList(bookmark), cr);
    }

    /**
     * The upsert key is content id plus value, not profile. A bookmark with the same time for the
     * same content under another profile therefore updates the existing row, including its
     * profile_id. Example: with (10, 5000) stored, saving (10, 5000) and (10, 9000) updates the
     * first and inserts the second. Any error is only logged, and updates done before it stay
     * applied.
     */
    public static void save(List<Bookmark> bookmarks, ContentResolver cr) {
        try {
            List<ContentValues> valuesList = new ArrayList<>();
            for(Bookmark bookmark : bookmarks) {
                ContentValues cv = toContentValues(bookmark);
                String selection = "content_id= ? AND value= ?";
                String[] selectionArgs = new String[] {String.valueOf(bookmark.contentId), String.valueOf(bookmark.value)};
                int res = cr.update(BookmarkContract.CONTENT_URI, cv, selection, selectionArgs);
                if(res == 0 )
                    valuesList.add(cv);
            }
            if(!valuesList.isEmpty())
                BaseDbProvider.bulkInsert("bookmark", valuesList);
        }catch (Throwable e) {
            Log.d(TAG, "save: " + e.toString());
        }
    }

    /**
     * A content id of zero or less returns an empty list without a query, and a null profileId
     * means all profiles. Results come ascending by value; on an error, the rows read so far are
     * returned.
     */
    public static List<BookmarkDomain> loadAllByContentId(ContentResolver cr, long contentId, Long profileId) {
        if(contentId <= 0)
            return new ArrayList<>();
        List<BookmarkDomain> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection = "content_id = ? ";
            ArrayList<String> selectionList = new ArrayList<>(Arrays.asList(String.valueOf(contentId)));
            if(profileId != null){
                selection += " AND profile_id = ?";
                selectionList.add( String.valueOf(profileId));
            }
            cursor = cr.query(BookmarkContract.CONTENT_URI, BookmarkContract.PROJECTION, selection, selectionList.toArray( new String[0]), "bookmark.value  ASC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    result.add(new BookmarkDomain(cursor));
                }
            }
        }catch (Throwable e) {
            Log.d(TAG, "load: " + e.toString());
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void remove(ContentResolver cr) {
        cr.delete(this.buildUri(), null, null);
    }

    public static void remove (ContentResolver cr, Long contentId, Long value, Long profileId) {
        // String.valueOf turns a null contentId or value into the text "null" as a selection
        // argument rather than throwing.
        ArrayList<String> selectionList = new ArrayList<>(Arrays.asList(String.valueOf(contentId), String.valueOf(value)));
        String selection = "content_id= ? AND value= ?";
        if(profileId != null){
            selection += " AND profile_id= ?";
            selectionList.add(String.valueOf(profileId));
        }
        cr.delete(BookmarkContract.CONTENT_URI, selection, selectionList.toArray( new String[0]));
    }

    /**
     * Deletes every bookmark of every profile.
     */
    public static void removeAll (ContentResolver cr) {
        cr.delete(BookmarkContract.CONTENT_URI, null, null);
    }
}
