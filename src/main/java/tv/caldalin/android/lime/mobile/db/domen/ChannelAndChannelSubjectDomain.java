/*
 * Represents one link between a channel and a channel subject, keyed by the pair of ids, and can
 * also carry the joined channel and subject objects read from the same cursor row. The static load
 * and getList methods build instances from provider queries. The save and saveList methods write
 * the pair back: each first tries an update at the pair URI and inserts only when no row was
 * updated. Parceling carries only the two ids, so channel and channelSubject are not restored from
 * a Parcel.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.ChannelAndChannelSubjectContract;
import tv.caldalin.android.lime.mobile.db.provider.DbHelper;

public class ChannelAndChannelSubjectDomain implements Parcelable{

	private long channelId;
	private long subjectId;

	public ChannelDomain channel;
	public ChannelSubjectDomain channelSubject;

	/**
	 * Reads the pair ids from the prefixed join columns, then builds the nested channel and
	 * subject from the same row. The projection must therefore contain every column these three
	 * constructors look up, or getColumnIndexOrThrow throws IllegalArgumentException.
	 */
	public ChannelAndChannelSubjectDomain(Cursor cursor){
		channelId = cursor.getLong(cursor.getColumnIndexOrThrow("channel_and_channel_subject_ref_channel_id"));
		subjectId = cursor.getLong(cursor.getColumnIndexOrThrow("channel_and_channel_subject_ref_subject_id"));

		channel = new ChannelDomain(cursor);
		channelSubject = new ChannelSubjectDomain(cursor);
	}

	/**
	 * Reads the two longs in the same order writeToParcel writes them, so the nested channel and
	 * subject remain null.
	 */
	public ChannelAndChannelSubjectDomain(Parcel parcel) {
		this.channelId = parcel.readLong();
		this.subjectId = parcel.readLong();
	}

	/**
	 * Returns null without querying when channelId is zero or negative, and also when the query
	 * yields no row. Only the first row is used, and the finally block closes the cursor even if
	 * the constructor throws.
	 */
	public static ChannelAndChannelSubjectDomain load(ContentResolver contentResolver, long channelId){
		ChannelAndChannelSubjectDomain channelAndChannelSubjectDomain = null;

		Cursor cursor = null;
		if(channelId > 0)
		{
			try {
				cursor = contentResolver.query(ChannelAndChannelSubjectContract.buildUri(channelId), ChannelAndChannelSubjectContract.PROJECTION, null, null, null);
				if(cursor != null && cursor.moveToFirst())
				{
					channelAndChannelSubjectDomain = new ChannelAndChannelSubjectDomain(cursor);
				}
			} finally {
				if(cursor != null)
					cursor.close();
			}
		}
	
		return channelAndChannelSubjectDomain;
	}
	
	public static Uri buildUri(long channelId, long subjectId){
		return ChannelAndChannelSubjectContract.buildByUri(channelId, subjectId);
	}

	/**
	 * Only the two foreign-key columns are put here, with no _id, unlike the static overload below
	 * which supplies the paired key.
	 */
	public ContentValues toContentValues(){
		ContentValues values = new ContentValues();
		
		values.put("channel_id", channelId);
		values.put("subject_id", subjectId);
		
		return values;
	}

    // The row id is the Cantor pairing of the channel and subject ids, so each pair gets its own id
    public static ContentValues toContentValues(long channelId, long id, long subjectId){
        ContentValues values = new ContentValues();

        values.put("_id", DbHelper.pairKey(channelId, subjectId));
        values.put("channel_id", channelId);
        values.put("subject_id", subjectId);

        return values;
    }
	
	/**
	 * The update runs first; only when it changes zero rows is a new row inserted. The
	 * notification then targets the URI returned by insert in that case, or the pair URI
	 * otherwise.
	 */
	public void save(ContentResolver contentResolver){
		
		Uri uri = buildUri(channelId, subjectId);
		int count = contentResolver.update(uri, toContentValues(), null, null);
		if(count == 0){
			uri = contentResolver.insert(ChannelAndChannelSubjectContract.CONTENT_URI, toContentValues());
		}
		contentResolver.notifyChange(uri, null);
	}
	

	/**
	 * Uses the same update-first check per element, but rows that matched nothing are gathered and
	 * written in one bulkInsert on the table name. A null or empty list does nothing, and this
	 * instance's own ids play no part.
	 */
	public void saveList(ContentResolver contentResolver, List<ChannelAndChannelSubjectDomain> list){
		if(list != null && list.size() > 0)
		{
			List<ContentValues> newValues = new ArrayList<ContentValues>();
			ContentValues values;
			for(ChannelAndChannelSubjectDomain channelAndChannelSubject : list){
				values = channelAndChannelSubject.toContentValues();
				Uri uri = buildUri(channelAndChannelSubject.channelId, channelAndChannelSubject.subjectId);
				int count = contentResolver.update(uri, values, null, null);
				if(count == 0){
					newValues.add(values);
				}
			}

			BaseDbProvider.bulkInsert("channel_and_channel_subject_ref", newValues);
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public ChannelAndChannelSubjectDomain(long channelId, long subjectId) {
		this.channelId = channelId;
		this.subjectId = subjectId;
	}

	public ChannelAndChannelSubjectDomain(long channelId, long subjectId, ChannelDomain channel, ChannelSubjectDomain channelSubject) {
		this.channelId = channelId;
		this.subjectId = subjectId;
		this.channel = channel;
		this.channelSubject = channelSubject;
	}

	public static final Parcelable.Creator<ChannelAndChannelSubjectDomain> CREATOR = new Parcelable.Creator<ChannelAndChannelSubjectDomain>() {
		public ChannelAndChannelSubjectDomain createFromParcel(Parcel in) {
            return new ChannelAndChannelSubjectDomain(in);
        }

		public ChannelAndChannelSubjectDomain[] newArray(int size) {
            return new ChannelAndChannelSubjectDomain[size];
        }
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.channelId);
		dest.writeLong(this.subjectId);
	}

	@Override
	public String toString() {
		return "ChannelSubject [channelId=" + channelId + ", subjectId="
				+ subjectId + "]";
	}

    /**
     * Rewinds to before the first row so every row is read wherever the cursor was positioned. For
     * example, a 5-row cursor sitting at row 2 still yields 5 items. The cursor is closed here, so
     * the caller must not use it afterwards.
     */
    public static List<ChannelAndChannelSubjectDomain> getList(Cursor cursor)
    {
        List<ChannelAndChannelSubjectDomain> channels = new ArrayList<ChannelAndChannelSubjectDomain>();
        cursor.moveToPosition(-1);

        while(cursor.moveToNext())
            channels.add(new ChannelAndChannelSubjectDomain(cursor));
        cursor.close();
        return channels;
    }

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public long getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(long subjectId) {
		this.subjectId = subjectId;
	}
}
