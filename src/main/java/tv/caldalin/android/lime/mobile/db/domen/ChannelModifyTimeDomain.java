/*
 * Stores a time per id together with a flag that records whether the EPG update for that id has
 * been done, and mirrors both to the channels_modify_time table through the content provider.
 * Loaders fetch all rows, one row by id, or only rows whose flag is 0. The list loaders turn any
 * failure into an empty list, while the single-row loader lets exceptions propagate and returns
 * null when nothing matches. Writes try an update first and fall back to an insert, either one at
 * a time or batched through bulkInsert.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.ChannelModifyTimeContract;
import tv.caldalin.android.sdk.sdp.objects.ChannelModifyTime;

public class ChannelModifyTimeDomain {

	private long id;
	private long time;
	private boolean isEpgUpdate;

	/**
	 * A Throwable from the resolver or the cursor, or a null or empty cursor, ends in a new empty
	 * ArrayList, so this method never returns null.
	 */
	public static List<ChannelModifyTimeDomain> load(Context context){
		List<ChannelModifyTimeDomain> channelModifyTimeDomains;
		ContentResolver contentResolver;
		Cursor cursor;
		try{
			contentResolver = context.getContentResolver();
			// The cursor is closed inside getList, or below when the result is empty.
			cursor = contentResolver.query(ChannelModifyTimeContract.CONTENT_URI, ChannelModifyTimeContract.PROJECTION, null, null, null);
			if (cursor != null && cursor.getCount() > 0){
				channelModifyTimeDomains = getList(cursor);
				cursor.close();
				return channelModifyTimeDomains;
			}
			if (cursor != null)
				cursor.close();
		} catch (Throwable th) {
			return new ArrayList<ChannelModifyTimeDomain>();
		}
		return new ArrayList<ChannelModifyTimeDomain>();
	}

	/**
	 * Both return paths pass through the finally block, so the cursor is closed even after the
	 * constructor has read the first row.
	 */
	public static ChannelModifyTimeDomain load(Context context, long idTime){
		ContentResolver contentResolver;
		Cursor cursor = null;

		contentResolver = context.getContentResolver();
		try{

			cursor = contentResolver.query(ChannelModifyTimeContract.buildUri(idTime), ChannelModifyTimeContract.PROJECTION, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				return new ChannelModifyTimeDomain(cursor);
			}
			else return null;
		}
		finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * The selection keeps only rows stored with epg_update 0, which is how toContentValues writes
	 * a false isEpgUpdate. Error handling matches load(Context).
	 */
	public static List<ChannelModifyTimeDomain> loadForUpdateEpg(Context context){
		List<ChannelModifyTimeDomain> channelModifyTimeDomains;
		ContentResolver contentResolver;
		Cursor cursor;
		try{
			contentResolver = context.getContentResolver();
			cursor = contentResolver.query(ChannelModifyTimeContract.CONTENT_URI, ChannelModifyTimeContract.PROJECTION, "epg_update = 0 ", null, null);
			if (cursor != null && cursor.getCount() > 0){
				channelModifyTimeDomains = getList(cursor);
				cursor.close();
				return channelModifyTimeDomains;
			}
			if (cursor != null)
				cursor.close();
		} catch (Throwable th) {
			return new ArrayList<ChannelModifyTimeDomain>();
		}
		return new ArrayList<ChannelModifyTimeDomain>();
	}
	
	/**
	 * isEpgUpdate keeps its default of false here, so an instance built from a ChannelModifyTime
	 * is saved with epg_update 0.
	 */
	public ChannelModifyTimeDomain(ChannelModifyTime channelModifyTime){

		this.id = channelModifyTime.getId();
		this.time = channelModifyTime.getTime();
	}

	public ChannelModifyTimeDomain(Cursor cursor){
		this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		this.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
		// Any stored value other than 1 reads as false.
		this.isEpgUpdate = cursor.getInt(cursor.getColumnIndexOrThrow("epg_update")) == 1;
	}

	public ContentValues toContentValues(){
		ContentValues values = new ContentValues();

		// An id of 0 is stored as null, so an insert does not set _id explicitly. For example, id
		// 0 gives a null _id and id 42 gives 42.
		values.put("_id", id == 0 ? null : id);
		values.put("time", time);
		values.put("epg_update",isEpgUpdate ? 1 : 0);

		return values;
	}

	public Uri buildUri() {
		return ChannelModifyTimeContract.buildUri(id);
	}

	public Uri buildUriById(long id){
		return ChannelModifyTimeContract.buildUri(id);
	}

	/**
	 * The update targets the row URI built from this instance's id. If it changes zero rows, the
	 * values are inserted at the table URI, and the notification always goes to the table URI.
	 */
	public void save(ContentResolver contentResolver){
		Uri uri = ChannelModifyTimeContract.CONTENT_URI;
		int count = contentResolver.update(buildUri(), toContentValues(), null, null);
		if(count == 0){
			contentResolver.insert(uri, toContentValues());
		}
		contentResolver.notifyChange(uri, null);
	}


	/**
	 * The list must not be null. Row URIs come from each element's id, not from this instance's
	 * id, and elements whose update changed nothing are sent together in one bulkInsert.
	 */
	public void saveList(List<ChannelModifyTimeDomain> list, ContentResolver contentResolver) {
		List<ContentValues> newValues = new ArrayList<ContentValues>();
		ContentValues values;

		for(ChannelModifyTimeDomain channelModifyTimeDomain: list){
			values = channelModifyTimeDomain.toContentValues();
			Uri uri = buildUriById(channelModifyTimeDomain.id);
			int count = contentResolver.update(uri, values, null, null);
			if(count == 0){
				newValues.add(values);
			}
		}
		BaseDbProvider.bulkInsert("channels_modify_time", newValues);
	}

	public void removeAll(ContentResolver contentResolver) {
		Uri uri = buildUri();
		contentResolver.delete(uri, null, null);
	}

	/**
	 * Rewinds with moveToPosition(-1) so every row is read, then closes the cursor before
	 * returning.
	 */
	private static List<ChannelModifyTimeDomain> getList(Cursor cursor)
	{
		List<ChannelModifyTimeDomain> domain = new ArrayList<ChannelModifyTimeDomain>();
		cursor.moveToPosition(-1);

		while(cursor.moveToNext())
			domain.add(new ChannelModifyTimeDomain(cursor));
		cursor.close();
		return domain;
	}


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long newTime) {
		this.time = newTime;
	}

	public boolean isEpgUpdate() {
		return isEpgUpdate;
	}

	public void setEpgUpdate(boolean epgUpdate) {
		isEpgUpdate = epgUpdate;
	}
}
