/*
 * Wraps a Subtitles object so it can be passed between Android components as a Parcelable and read
 * from or written to the subtitles table through a ContentResolver. Rows come in through the
 * Cursor constructor, which expects column names prefixed with "subtitles_". Rows go out through
 * toContentValues, which uses the bare column names. A row is identified by the pair of content_id
 * and type, which save, remove and loadByContentIdType all filter on. save updates first and
 * inserts through BaseDbProvider.bulkInsert only when no row matched, while insert adds every
 * non-null item without that check.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.SubtitlesContract;
import tv.caldalin.android.sdk.sdp.objects.Subtitles;

public class SubtitlesDomain implements Parcelable {
	private static final String TAG = SubtitlesDomain.class.getSimpleName();

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm:ss");
	
	/**
	 * Holds the wrapped data and is set by every constructor; every query, write and parcel
	 * operation reads its fields.
	 */
	public Subtitles subtitles;

    public static enum ContentType {
        VIDEOMOVIE,
        PROGRAM,
        CHANNEL;
    }
	
	///////////////////////////////////////////////////////////////////////////
	// Parcelable impl
	///////////////////////////////////////////////////////////////////////////
	
	public static final Parcelable.Creator<SubtitlesDomain> CREATOR = new Parcelable.Creator<SubtitlesDomain>() {
		@Override
		public SubtitlesDomain createFromParcel(final Parcel source) {
			return new SubtitlesDomain(source);
		}
		
		@Override
		public SubtitlesDomain[] newArray(final int size) {
			return new SubtitlesDomain[size];
		}
	};
	
	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////
	
	public SubtitlesDomain() {
		subtitles = new Subtitles();
	}
	
	/**
	 * Reads the row at the cursor's current position, which the caller must have set. Each column
	 * is looked up under the "subtitles_" prefix, so content_id becomes "subtitles_content_id".
	 * getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks any of the
	 * eight columns.
	 */
	public SubtitlesDomain(final Cursor c) {
		subtitles = new Subtitles();
		
		final String SC = "subtitles_";
		
		final int contentId = c.getColumnIndexOrThrow(SC + "content_id");
		final int type = c.getColumnIndexOrThrow(SC + "type");
		final int serviceAccountId = c.getColumnIndexOrThrow(SC + "serviceAccountId");
		final int uuid = c.getColumnIndexOrThrow(SC + "uuid");
		final int profileId = c.getColumnIndexOrThrow(SC + "profile_id");
		final int langCode = c.getColumnIndexOrThrow(SC + "langCode");
		final int name = c.getColumnIndexOrThrow(SC + "name");
		final int extra = c.getColumnIndexOrThrow(SC + "extra");

		subtitles.contentId = c.getLong(contentId);
		subtitles.type = c.getString(type);
		subtitles.serviceAccountId = c.getLong(serviceAccountId);
		subtitles.uuid = c.getString(uuid);
		subtitles.profileId = c.getLong(profileId);
		subtitles.langCode = c.getString(langCode);
		subtitles.name = c.getString(name);
		subtitles.extra = c.getString(extra);
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them: long, string, long, string,
	 * long, then three strings. Changing one side without the other shifts every later field.
	 */
	public SubtitlesDomain(final Parcel source) {
		subtitles = new Subtitles();

		subtitles.contentId = source.readLong();
		subtitles.type = source.readString();
		subtitles.serviceAccountId = source.readLong();
		subtitles.uuid = source.readString();
		subtitles.profileId = source.readLong();
		subtitles.langCode = source.readString();
		subtitles.name = source.readString();
		subtitles.extra = source.readString();
	}
	
	/**
	 * Keeps the caller's Subtitles reference itself, so later changes made through either
	 * reference are seen by both.
	 */
	public SubtitlesDomain(Subtitles subtitles) {
		this.subtitles =  new Subtitles();
		this.subtitles = subtitles;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Public methods 
	///////////////////////////////////////////////////////////////////////////
	
	public Uri buildUri() {
		// Builds the URI from contentId alone, so items that differ only by type map to the same
		// URI.
		return SubtitlesContract.buildUri(subtitles.contentId);
	}
	
	private static Uri buildUri(long contentId) {
		return SubtitlesContract.buildUri(contentId);
	}

	private static ContentValues toContentValues(final Subtitles subtitles) {
		return toContentValues(
				subtitles.contentId,
				subtitles.type,
				subtitles.serviceAccountId,
				subtitles.uuid,
				subtitles.profileId,
				subtitles.langCode,
				subtitles.name,
				subtitles.extra);
	}
	
	/**
	 * Maps each value onto its unprefixed table column, and a null value is stored as NULL. If any
	 * put throws, the exception is printed and the values built so far are returned, which can be
	 * a partial row.
	 */
	private static ContentValues toContentValues(
			final Long contentId,
			final String type,
			final Long serviceAccountId,
			final String uuid,
			final Long profileId,
			final String langCode,
			final String name,
			final String extra)

	{
		final ContentValues values = new ContentValues();

		try {
			values.put("content_id", contentId);
			values.put("type", type);
			values.put("serviceAccountId", serviceAccountId);
			values.put("uuid", uuid);
			values.put("profile_id", profileId);
			values.put("langCode", langCode);
			values.put("name", name);
			values.put("extra", extra);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return values;
	}
	
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeLong(subtitles.contentId);
		dest.writeString(subtitles.type);
		dest.writeLong(subtitles.serviceAccountId);
		dest.writeString(subtitles.uuid);
		dest.writeLong(subtitles.profileId);
		dest.writeString(subtitles.langCode);
		dest.writeString(subtitles.name);
		dest.writeString(subtitles.extra);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Static mehods
	///////////////////////////////////////////////////////////////////////////
	
	public static List<SubtitlesDomain> loadAll(ContentResolver cr) {
		Cursor cursor = null;
		
		try {
			// A null selection returns every row, ordered by DEFAULT_SORT.
			cursor = cr.query(SubtitlesContract.CONTENT_URI, SubtitlesContract.PROJECTION, null, null, DEFAULT_SORT);
			
			if ((cursor != null) && cursor.moveToFirst()) {
				return SubtitlesDomain.getList(cursor);
			}
		} catch (Throwable e) {
	        Log.d(TAG, "load: " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Returns null rather than an empty list when there is no cursor, no rows, or an
		// exception, so callers must check for null.
		return null;
	}
	
	/**
	 * Rewinds to before the first row, so every row is read wherever the caller left the cursor.
	 * The cursor is then closed and cannot be used by the caller afterwards.
	 */
	public static List<SubtitlesDomain> getList(Cursor cursor) {
		List<SubtitlesDomain> list = new ArrayList<SubtitlesDomain>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			list.add(new SubtitlesDomain(cursor));
		}
		cursor.close();
		return list;
	}
	
	public static SubtitlesDomain loadByContentIdType(ContentResolver cr, long contentId, String type) {
		
		// Ids of zero or below skip the query and return null.
		if (contentId <= 0) return null;
		
		Cursor cursor = null;
		
		try {
			// String.valueOf turns a null type into the text "null", so the filter then matches
			// only rows whose type is that text. When several rows match, only the first under
			// DEFAULT_SORT is returned, which is the one with the earliest update_time.
			cursor = cr.query(SubtitlesContract.CONTENT_URI, SubtitlesContract.PROJECTION, "content_id = ? AND type = ? ", new String[] { String.valueOf(contentId), String.valueOf(type) }, DEFAULT_SORT);
			
			if ((cursor != null) && cursor.moveToFirst()) {
				return new SubtitlesDomain(cursor);
			}
		} catch (Throwable e) {
	        Log.d(TAG, "load: " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return null;
	}
	
	/**
	 * Upserts one row keyed by content_id and type. For contentId 42 the update filter receives
	 * {"42", type}, and if that update changes zero rows the values are bulk-inserted into
	 * "subtitles" instead. Errors are only logged, and the final log line runs whether or not the
	 * write succeeded.
	 */
	public static void save(final Subtitles subtitles, final ContentResolver cr) {
		if (subtitles == null) return;
		
		try
		{
			final ContentValues contentValues = toContentValues(subtitles);
			
			List<ContentValues> cvs = new  ArrayList<ContentValues>();
			
			String[] selectionArgs = new String[]{Long.toString(subtitles.contentId), subtitles.type};
			
			if (cr.update(SubtitlesContract.CONTENT_URI, contentValues, "content_id = ? AND type = ? ", selectionArgs) == 0) {
				cvs.add(contentValues);
			}
			
			if (cvs.size() > 0) {
				BaseDbProvider.bulkInsert("subtitles", cvs);
			}
		} catch (Throwable e) {
	        Log.d(TAG, "save: " + e.toString());
		}
		Log.d(TAG, "save Subtitles: contentId = " + subtitles.contentId);
	}
	
	/**
	 * Inserts with no check for existing rows, skipping null entries and any item whose conversion
	 * throws. bulkInsert is called even when the list ends up empty.
	 */
	public static void insert(List<Subtitles> local) {
		List<ContentValues> cvs = new ArrayList<ContentValues>();
		for (Subtitles subtitles : local) {
			if (subtitles == null) continue;
			
			try {
				cvs.add(toContentValues(subtitles));
			} catch (Throwable e) {
		        Log.d(TAG, "save: " + e.toString());
			}
		}
		
		BaseDbProvider.bulkInsert("subtitles", cvs);
	}
	
	/**
	 * Deletes every row that shares this item's content_id and type, the same key that save
	 * matches on.
	 */
	public void remove(final ContentResolver cr) {
		String[] selectionArgs = new String[]{Long.toString(subtitles.contentId), subtitles.type};
		cr.delete(SubtitlesContract.CONTENT_URI, "content_id = ? AND type = ? ", selectionArgs);
	}
	
	public static void removeAll(final ContentResolver cr) {
		// A null selection deletes every row behind the content URI.
		cr.delete(SubtitlesContract.CONTENT_URI, null, null);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////////////////////////////////

	private static final String DEFAULT_SORT = "subtitles.update_time  ASC";
}
