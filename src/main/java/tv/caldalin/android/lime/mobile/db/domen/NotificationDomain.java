/*
 * Maps notification rows from the provider behind NotificationsContract to Parcelable objects, and
 * builds new ones from an EPG entry or a Reminder. Static loaders query the provider, turn each
 * row into an object through the Cursor constructor, and close the cursor. save and remove write
 * back by the row id. An id of 0 marks an object not yet stored: toContentValues then sends a null
 * _id so the provider picks the key, and save records the key it returns. Objects read from a
 * cursor also fill the date, time and header fields that ATransientFields holds.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.provider.ContentResolverInserter;
import tv.caldalin.android.lime.mobile.db.provider.NotificationsContract;
import tv.caldalin.android.sdk.sdp.objects.Reminder;

public class NotificationDomain extends ATransientFields implements Parcelable {
    /**
     * Row id in the provider; 0 until save inserts the row and reads the new key back.
     */
    private long id;
    private long channelId;
    /**
     * Epoch milliseconds, taken from Date.getTime in the EPG and Reminder constructors; a value of
     * 0 makes initTransientFields skip the display fields.
     */
    private long notificationTime;
    private long programId;
    private String channelName;
    private String epgName;
    private String description;
    private String programImageUrl;
    /**
     * Only setChannelLogo assigns this; the loaders, constructors and toContentValues leave it
     * untouched.
     */
    private String channelLogo;


    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any change to one side
     * must be mirrored in the other.
     */
    protected NotificationDomain(Parcel in) {
        id = in.readLong();
        channelId = in.readLong();
        notificationTime = in.readLong();
        programId = in.readLong();
        channelName = in.readString();
        epgName = in.readString();
        description = in.readString();
        programImageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(channelId);
        dest.writeLong(notificationTime);
        dest.writeLong(programId);
        dest.writeString(channelName);
        dest.writeString(epgName);
        dest.writeString(description);
        dest.writeString(programImageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationDomain> CREATOR = new Creator<NotificationDomain>() {
        @Override
        public NotificationDomain createFromParcel(Parcel in) {
            return new NotificationDomain(in);
        }

        @Override
        public NotificationDomain[] newArray(int size) {
            return new NotificationDomain[size];
        }
    };

    /**
     * Returns every stored notification in provider order, or an empty list when the query gives
     * no cursor or no rows. getList closes the cursor itself; the finally block covers the empty
     * path and a throw while building a row.
     */
    public static List<NotificationDomain> load(Context context) {
        List<NotificationDomain> list;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(NotificationsContract.buildByUri(), NotificationsContract.PROJECTION, null, null,  null);

            if (cursor == null || cursor.getCount() <= 0) {
                list = new ArrayList<>();
            } else {
                list = getList(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Returns the first notification whose programm_id equals fullEpgId, or null when none
     * matches; the id is bound as a query argument rather than placed in the SQL text.
     */
    public static NotificationDomain loadByEpgId(Context context, long fullEpgId) {
        Cursor cursor = null;
        NotificationDomain notificationDomain;
        try {
            String[] whereArsAfter = {String.valueOf(fullEpgId)};
            cursor =  context.getContentResolver().query(NotificationsContract.CONTENT_URI,
                    NotificationsContract.PROJECTION
                    ,"programm_id = ? ",
                    whereArsAfter,
                    null);
            // moveToFirst returns false on an empty cursor, so this one check covers both a null
            // and an empty result; the finally block still closes the cursor after the early
            // return.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            notificationDomain = new NotificationDomain(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
        return notificationDomain;
    }

    /**
     * Returns an open cursor ordered by notification_time, earliest first; the caller owns it and
     * must close it.
     */
    public static Cursor loadCursor(ContentResolver cr) {
        return cr.query(NotificationsContract.buildByUri(), NotificationsContract.PROJECTION, null, null,  "notification_time  ASC");
    }

    /**
     * Same as load(Context) but through a ContentResolver, so the list comes back sorted by
     * notification time.
     */
    public static List<NotificationDomain> load(ContentResolver cr) {
        List<NotificationDomain> list = new ArrayList<NotificationDomain>();
        Cursor cr_cursor = null;
        try {
            cr_cursor = loadCursor(cr);

            if (cr_cursor == null || cr_cursor.getCount() <= 0) {
                list = new ArrayList<>();
            } else {
                list = getList(cr_cursor);
            }
        } finally {
            if (cr_cursor != null) cr_cursor.close();
        }
        return list;
    }

    /**
     * Looks up one notification through its id URI; returns null when nothing is stored under that
     * id.
     */
    public static NotificationDomain load(Context context, long notificationId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(NotificationsContract.buildUri(notificationId), NotificationsContract.PROJECTION, null, null,  null);
            if (cursor == null || cursor.getCount()<=0) return null;
            cursor.moveToFirst();
            return new NotificationDomain(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Matches on both program id and channel id, so the same program on another channel is not
     * returned; with several matches only the first row is used.
     */
    public static NotificationDomain load(Context context, long fullEpgId, long channelId) {
        NotificationDomain notificationDomain;
        Cursor cursor = null;
        try {
            String[] whereArgsAfter = {String.valueOf(fullEpgId), String.valueOf(channelId)};
            String whereArgs = "programm_id = ?  AND channel_id = ? ";
            cursor =  context.getContentResolver().query(NotificationsContract.CONTENT_URI, NotificationsContract.PROJECTION, whereArgs, whereArgsAfter, null);
            if (cursor == null || cursor.getCount()<=0) return null;
            cursor.moveToFirst();
            notificationDomain = new NotificationDomain(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
        return notificationDomain;
    }

    /**
     * Builds an unsaved notification (id 0) set to the program's start time. The channel name
     * comes from a lookup and becomes an empty string when the channel is not stored.
     */
    public NotificationDomain(EPGDomain epgDomain, ContentResolver cr) {
        this.channelId = epgDomain.epg.getChannelId();
        this.programId = epgDomain.epg.getId();
        this.notificationTime = epgDomain.epg.getStartDate().getTime();

        this.epgName = epgDomain.epg.getName();
        this.description = epgDomain.epg.getDescription();

        this.programImageUrl = epgDomain.epg.getLogo();

        ChannelDomain channelDomain = ChannelDomain.load(cr, channelId);
        channelName = channelDomain == null ? "" : channelDomain.channel.getName();
    }

    /**
     * Reads the row at the cursor's current position, so the caller must position it first.
     * getColumnIndexOrThrow throws IllegalArgumentException when the projection lacks any of these
     * columns; SQL NULL strings stay null.
     */
    public NotificationDomain(Cursor cursor) {
        final int channel_nameInd = cursor.getColumnIndexOrThrow("channel_name");
        final int epg_nameInd = cursor.getColumnIndexOrThrow("epg_name");
        final int descriptionInd = cursor.getColumnIndexOrThrow("description");
        final int image_urlInd = cursor.getColumnIndexOrThrow("image_url");

        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.channelId = cursor.getLong(cursor.getColumnIndexOrThrow("channel_id"));
        this.notificationTime = cursor.getLong(cursor.getColumnIndexOrThrow("notification_time"));
        this.programId = cursor.getLong(cursor.getColumnIndexOrThrow("programm_id"));

        this.channelName =  cursor.isNull(channel_nameInd) ? null : cursor.getString(channel_nameInd);
        this.epgName = cursor.isNull(epg_nameInd) ? null : cursor.getString(epg_nameInd);
        this.description =  cursor.isNull(descriptionInd) ? null : cursor.getString(descriptionInd);
        this.programImageUrl =  cursor.isNull(image_urlInd) ? null : cursor.getString(image_urlInd);

        // Must run after notificationTime is set, because the display fields are derived from it.
        initTransientFields();
    }

    /**
     * Builds an unsaved notification from a Reminder. Channel and EPG details come from local
     * lookups, and any detail whose lookup finds nothing becomes an empty string instead of null.
     */
    public NotificationDomain(Reminder reminder, ContentResolver cr) {
        this.id = 0;
        this.channelId = reminder.getChannelId();
        this.programId = reminder.getProgramId();
        this.notificationTime = reminder.getDate().getTime();

        ChannelDomain channelDomain = ChannelDomain.load(cr, channelId);
        EPGDomain epgDomain = ChannelWorker.getEpgById(cr, programId);

        this.channelName = channelDomain == null ? "" :  channelDomain.channel.getName();
        this.epgName = epgDomain == null ? "" :  epgDomain.epg.getName();
        this.description = epgDomain == null ? "" :  epgDomain.epg.getDescription();
        this.programImageUrl = epgDomain == null ? "" :  epgDomain.epg.getLogo();
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // A null _id lets the provider assign the key on insert; a stored id keeps the row key on
        // update.
        values.put("_id", id == 0 ? null : id);
        values.put("channel_id", channelId);
        values.put("notification_time", notificationTime);
        values.put("programm_id", programId);

        values.put("channel_name", channelName);
        values.put("epg_name", epgName);
        values.put("description", description);
        values.put("image_url", programImageUrl);

        return values;
    }

    public Uri buildUri() {
        return  NotificationsContract.buildUri(id);
    }

    /**
     * Tries an update at this object's id URI first and inserts only when no row changed. For a
     * new object with id 0 the update matches nothing, the insert returns a URI ending in, say,
     * 17, and id becomes 17. Returns false only when the insert returns null.
     */
    public boolean save(ContentResolver cr) {
        int updRow = cr.update(buildUri(), toContentValues(), null, null);
        if(updRow == 0) { // insert
            Uri uri = cr.insert(NotificationsContract.CONTENT_URI, toContentValues());
            if (uri == null) return false;
            id = ContentUris.parseId(uri);
        }
        return true;
    }

    /**
     * Deletes only this object's row; removeAll clears the whole table.
     */
    public void remove(ContentResolver cr) {
        cr.delete(buildUri(), null, null);
    }

    public static void removeAll(ContentResolver cr) {
        cr.delete(NotificationsContract.CONTENT_URI, null, null);
    }

    /**
     * Rewinds to before the first row so every row is read whatever the cursor position, then
     * closes the cursor, so callers must not use it afterwards.
     */
    public static List<NotificationDomain> getList(Cursor c){
        List<NotificationDomain> list = new ArrayList<NotificationDomain>();
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            list.add(new NotificationDomain(c));
        }
        c.close();
        return list;
    }

    /**
     * Pairs ids and descriptions by index and stops at the shorter list: ids [5, 8, 9] with
     * descriptions [a, b] send only 5 and 8. Each pair goes to the inserter against CONTENT_URI
     * with just _id and description, and flushAll is called once after the loop.
     */
    public static void updateDescription(List<Long> notificationIdList, List<String> descriptionList, ContentResolver cr) {
        ContentResolverInserter updater = new ContentResolverInserter(cr, 3000);
        for (int i = 0; i < notificationIdList.size() && i < descriptionList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("_id", notificationIdList.get(i));
            values.put("description", descriptionList.get(i));
            updater.insert(NotificationsContract.CONTENT_URI, values);
        }
        updater.flushAll();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(long notificationTime) {
        this.notificationTime = notificationTime;
    }

    public long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getEpgName() {
        return epgName;
    }

    public void setEpgName(String epgName) {
        this.epgName = epgName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProgramImageUrl() {
        return programImageUrl;
    }

    public void setProgramImageUrl(String programImageUrl) {
        this.programImageUrl = programImageUrl;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

    public void setChannelLogo(String channelLogo) {
        this.channelLogo = channelLogo;
    }

    @Override
    protected void initTransientFields() {
        // A notification time of 0 leaves dateStr, timeStr and the header id untouched.
        if(notificationTime !=0){
            dateStr = initDateStr(notificationTime);
            timeStr = initTimeStr(notificationTime);
            headerIdForRecyclerView = initHeaderIdForRecyclerView();
        }
    }

    /**
     * Returns 0 for every notification, whatever its time.
     */
    @Override
    protected long initHeaderIdForRecyclerView() {
        return 0;
    }
}
