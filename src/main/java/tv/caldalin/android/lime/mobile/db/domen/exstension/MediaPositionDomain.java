/*
 * Stores, reads and parcels playback positions kept in a content provider's media_position table,
 * converting cursor rows into MediaPositionDomain objects and SDK MediaPosition objects into
 * ContentValues. The static loaders query either one content id's URI or the whole table, most
 * ordered by date descending. getLastValidPosition picks the freshest PLAY or PAUSE entry for a
 * device. getNowPlayingText turns that entry into a display name through MetaContentDomain or
 * ChannelWorker. The shared static dateFormat is used only for log text, and
 * mediaPositionComparator orders entries newest first before they are filtered.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.MediaPositionContract;
import tv.caldalin.android.sdk.sdp.objects.ActionType;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.sdk.sdp.objects.MediaPosition;

public class MediaPositionDomain implements Parcelable {
	private static final String TAG = "MediaPositionDomain";

	/**
	 * 2 * 60 * 1000 = 120000 ms; getLastValidPosition accepts an entry only if its age is at or
	 * below this value.
	 */
	public static final int MEDIA_POSITION_FILTER_TIME = Double.valueOf(2 * 60 * 1000).intValue(); //2 mins

	/**
	 * Content id that every per-item URI is built from; the Parcel code unboxes it, so it must be
	 * non-null when written.
	 */
	public Long id;
	public String logo;

	public enum ContentType {
		VIDEOMOVIE, PROGRAM, UGC
	}

	public ContentType contentType;
	/**
	 * Read from the itemCallback column and written back to it by toContentValues.
	 */
	public Long value;
	/**
	 * Age checks and the comparator use this value in milliseconds; it must be non-null when
	 * parcelled or compared.
	 */
	public DateTime date;

	public String action;
	public String resourceId;
	public String profileName;
	public String channelName;
	public Date startDate;
	public Date endDate;

	public MediaPositionDomain() {
	}

	public MediaPositionDomain(Long id, ContentType contentType, Long value,
	                           String resourceId, String action, String logo, DateTime date, String profileName) {
		super();
		this.id = id;
		this.contentType = contentType;
		this.value = value;
		this.resourceId = resourceId;
		this.action = action;
		this.logo = logo;
		this.date = date;
		this.profileName = profileName;
	}

	/**
	 * Returns the newest row for the id's URI because of the date DESC order. It returns null when
	 * id <= 0, when there are no rows, or when any Throwable occurs, which is only logged.
	 */
	public static MediaPositionDomain load(ContentResolver cr, long id) {
		if (id <= 0) return null;

		Cursor cursor = null;
		try {
			cursor = cr.query(buildUri(id),
							MediaPositionContract.PROJECTION, null, null, "media_position.date  DESC");
			if (cursor != null && cursor.moveToFirst()) {
				MediaPositionDomain mediaPositionDomain = new MediaPositionDomain(cursor);
				return mediaPositionDomain;
			}
		} catch (Throwable e) {
			Log.d(TAG, "load: " + e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}

		return null;
	}

	public static MediaPositionDomain loadByIdAndUid(ContentResolver cr, long id, String uid) {
		// loadList returns null rather than an empty list, so this one check covers both "no rows"
		// and "bad id".
		List<MediaPositionDomain> mediaPositionList = loadList(cr, id);
		if (mediaPositionList == null) return null;

		for (MediaPositionDomain mediaPosition: mediaPositionList) {
			// A row with a null resourceId never matches here.
			if (mediaPosition.resourceId != null && mediaPosition.resourceId.equals(uid)) return mediaPosition;
		}

		Log.d(TAG, "Not found mediaposition for device: " + uid);

		// If no row matches the device, this falls back to the newest row for the content id from
		// any device, and issues a second query to get it.
		return load(cr, id);
	}
	
	/**
	 * Returns null for id <= 0, for an empty result, or on error, and never returns an empty list;
	 * callers such as loadLastMediaPosition depend on this.
	 */
	public static List<MediaPositionDomain> loadList(ContentResolver cr, long id) {
		if (id <= 0) return null;

		Cursor cursor = null;
		try {
			cursor = cr.query(buildUri(id),
							MediaPositionContract.PROJECTION, null, null, "media_position.date  DESC");
			if (cursor != null && cursor.moveToFirst()) {
				// moveToFirst serves only as an emptiness check, because getList rewinds to -1 and
				// reads every row from the start.
				return getList(cursor);
			}
		} catch (Throwable e) {
			Log.d(TAG, "load: " + e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		
		return null;
	}

	public static MediaPositionDomain loadLastMediaPosition(ContentResolver cr, long id) {
		List<MediaPositionDomain> mediaPositionList = loadList(cr, id);
		if (mediaPositionList == null) return null;

		// Because the list is never empty and is sorted by date DESC, index 0 is the most recent
		// entry.
		return mediaPositionList.get(0);
	}

	/**
	 * Unlike loadList, this returns an empty list, not null, when nothing is found or the query
	 * fails.
	 */
	public static List<MediaPositionDomain> loadMediaPositions(ContentResolver cr) {
		List<MediaPositionDomain> mediaPositionList = new ArrayList<MediaPositionDomain>();
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaPositionContract.CONTENT_URI, MediaPositionContract.PROJECTION,
							null, null, "media_position.date  DESC");
			if (cursor != null && cursor.getCount() > 0) {
				// Rewinds before the moveToNext loop. If a row fails to parse partway through, the
				// catch keeps the rows already added, so a partial list can be returned.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) mediaPositionList.add(new MediaPositionDomain(cursor));
			}
		} catch (Throwable e) {
			Log.d(TAG, "load: " + e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}

		return mediaPositionList;
	}

	public static List<MediaPositionDomain> loadLastMediaPositions(ContentResolver cr) {
		List<MediaPositionDomain> mediaPositionList = new ArrayList<MediaPositionDomain>();
		Cursor cursor = null;
		try {
			// the selection closes the provider's WHERE parentheses to append a GROUP BY
			cursor = cr.query(MediaPositionContract.CONTENT_URI, MediaPositionContract.PROJECTION,
					"media_position.content_id IS NOT NULL)) GROUP BY ((media_position.content_id",
					null, "media_position.date  DESC");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) mediaPositionList.add(new MediaPositionDomain(cursor));
			}
		} catch (Throwable e) {
			Log.d(TAG, "load: " + e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}

		return mediaPositionList;
	}

	/**
	 * Runs the same query as loadLastMediaPositions, so both return the same rows.
	 */
	public static List<MediaPositionDomain> loadHistoryMediaPositions(ContentResolver cr) {
		List<MediaPositionDomain> mediaPositionList = new ArrayList<MediaPositionDomain>();
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaPositionContract.CONTENT_URI, MediaPositionContract.PROJECTION,
								"media_position.content_id IS NOT NULL)) GROUP BY ((media_position.content_id",
								null, "media_position.date  DESC");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) mediaPositionList.add(new MediaPositionDomain(cursor));
			}
		} catch (Throwable e) {
			Log.d(TAG, "load: " + e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}

		return mediaPositionList;
	}

	public static List<MediaPositionDomain> loadMediaPositions(ContentResolver cr, String resourceId) {
		List<MediaPositionDomain> mediaPositionList = new ArrayList<MediaPositionDomain>();
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaPositionContract.CONTENT_URI, MediaPositionContract.PROJECTION,
					"media_position_resource_id = ? ", new String[] {resourceId}, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) mediaPositionList.add(new MediaPositionDomain(cursor));
			}
		} catch (Throwable e) {
			Log.d(TAG, "load: " + e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}

		return mediaPositionList;
	}

	/**
	 * Reads the media_position_-prefixed aliases from the projection. getColumnIndexOrThrow throws
	 * IllegalArgumentException if an alias is missing.
	 */
	public MediaPositionDomain(Cursor c) {
		int typeColumn = c.getColumnIndexOrThrow("media_position_type");
		int actionColumn = c.getColumnIndexOrThrow("media_position_action");
		int logoColumn = c.getColumnIndexOrThrow("media_position_logo");
		int resourceIdColumn = c.getColumnIndexOrThrow("media_position_resource_id");
		int profileNameColumn = c.getColumnIndexOrThrow("media_position_profile_name");

		id = c.getLong(c.getColumnIndexOrThrow("media_position_content_id"));
		// legacy "CHANNEL" entries are treated as programs
		contentType = ContentType.valueOf((c.isNull(typeColumn) ? null : c
					.getString(typeColumn)).equals("CHANNEL") ? ContentType.PROGRAM.name() : (c.isNull(typeColumn) ? null : c.getString(typeColumn)));
		value = c.getLong(c.getColumnIndexOrThrow("media_position_itemCallback"));
		resourceId = (c.isNull(resourceIdColumn) ? null : c.getString(resourceIdColumn));
		action = (c.isNull(actionColumn) ? null : c.getString(actionColumn));
		logo = c.isNull(logoColumn) ? null : c.getString(logoColumn);
		date = new DateTime(c.getLong(c.getColumnIndexOrThrow("media_position_date")));
		profileName = (c.isNull(profileNameColumn) ? null : c.getString(profileNameColumn));
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
	 * other shifts every later field.
	 */
	public MediaPositionDomain(Parcel source) {
		super();
		this.id = source.readLong();
		this.contentType = Enum.valueOf(ContentType.class, source.readString());
		this.value = source.readLong();
		this.resourceId = source.readString();
		this.action = source.readString();
		this.logo = source.readString();
		this.date = new DateTime(source.readLong());
		this.profileName = source.readString();
	}

	public Uri buildUri() {
		return buildUri(id);
	}

	private static Uri buildUri(long id) {
		return MediaPositionContract.buildUri(id);
	}

	/**
	 * Keys are the unprefixed column names, unlike the prefixed aliases the cursor constructor
	 * reads. If date is null, getTime throws; the exception is printed and the returned values
	 * lack date and profile_name.
	 */
	private static ContentValues toContentValues(Long id, String contentType,
	                                             Long value, String resourceId, String action, String logo, Date date, String profileName) {
		ContentValues cv = new ContentValues();

		try {
			cv.put("type", contentType);
			cv.put("itemCallback", value);
			cv.put("content_id", id);
			cv.put("resource_id", resourceId);
			cv.put("action", action);
			cv.put("logo", logo);
			cv.put("date", date.getTime());
			cv.put("profile_name", profileName);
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
		// writeLong unboxes id, value and the date millis, and contentType.name() is dereferenced,
		// so all four fields must be set before parcelling.
		dest.writeLong(this.id);
		dest.writeString(this.contentType.name());
		dest.writeLong(this.value);
		dest.writeString(resourceId);
		dest.writeString(action);
		dest.writeString(logo);
		dest.writeLong(date.getMillis());
		dest.writeString(profileName);
	}

	@Override
	public String toString() {
		return "MediaPositionDomain [id=" + id + "," + ", position=" + contentType.name() + "]";
	}

	public static final Parcelable.Creator<MediaPositionDomain> CREATOR = new Parcelable.Creator<MediaPositionDomain>() {
		public MediaPositionDomain createFromParcel(Parcel source) {
			return new MediaPositionDomain(source);
		}

		public MediaPositionDomain[] newArray(int size) {
			return new MediaPositionDomain[size];
		}
	};

	/**
	 * Closes the cursor it is given, so the caller must not read from it afterwards.
	 */
	public static List<MediaPositionDomain> getList(Cursor c) {
		List<MediaPositionDomain> mediaPositionDomainList = new ArrayList<MediaPositionDomain>();
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			MediaPositionDomain mediaPositionDomain = new MediaPositionDomain(c);
			mediaPositionDomainList.add(mediaPositionDomain);
		}
		c.close();
		return mediaPositionDomainList;
	}

	/**
	 * Behaves as an upsert. It first updates whatever the content id URI addresses and
	 * bulk-inserts a new row only when that update changed nothing. A content id that is not
	 * numeric makes parseLong throw, which is caught and logged.
	 */
	public static void save(MediaPosition mediaPosition, String logo, ContentResolver cr) {
		try {
			ContentValues cv = MediaPositionDomain.toContentValues(Long.parseLong(mediaPosition.getContentId()),
							mediaPosition.getType(),
							mediaPosition.getValue(),
							mediaPosition.getResourceId(),
							mediaPosition.getAction(),
							logo,
							mediaPosition.getDate(),
							mediaPosition.getProfileName());

			List<ContentValues> cvVector = new ArrayList<ContentValues>();

			int cnt = cr.update(buildUri(Long.parseLong(mediaPosition.getContentId())), cv, null, null);
			if (cnt == 0) {
				cvVector.add(cv);
			}

			if (!cvVector.isEmpty()) BaseDbProvider.bulkInsert("media_position", cvVector);
		} catch (Throwable e) {
			Log.d(TAG, "save: " + e.toString());
		}

		// Runs even when the try block failed, so a log line appears whether or not the write
		// succeeded.
		Log.d(TAG, "save mediaPosition: id = " + mediaPosition.getContentId() + "; mediaPosition value = " +
				mediaPosition.getValue() + "; mediaPosition type = " + mediaPosition.getAction()
				+ "; mediaPosition device = " + mediaPosition.getResourceId()
				+ "; mediaPosition time = " + dateFormat.format(mediaPosition.getDate()));
	}

	/**
	 * Unlike the single save, this never updates and always inserts. Null entries and entries that
	 * fail conversion are skipped, and bulkInsert is still called when the list ends up empty.
	 */
	public static void save(List<MediaPosition> mediaPositions, String logo, ContentResolver cr) {
		List<ContentValues> cvVector = new ArrayList<ContentValues>();
		for (MediaPosition mediaPosition : mediaPositions) {
			if (mediaPosition == null) continue;

			try {
				ContentValues cv = MediaPositionDomain.toContentValues(Long.parseLong(mediaPosition.getContentId()),
								mediaPosition.getType(),
								mediaPosition.getValue(),
								mediaPosition.getResourceId(),
								mediaPosition.getAction(), logo, mediaPosition.getDate(),
								mediaPosition.getProfileName());
				cvVector.add(cv);
			} catch (Throwable e) {
				Log.d(TAG, "save: " + e.toString());
			}
		}

		BaseDbProvider.bulkInsert("media_position", cvVector);
	}

	public static MediaPositionDomain getLastValidPosition(Context context, Device device) {
		List<MediaPositionDomain> mediaPositionDomainList = loadMediaPositions(context.getContentResolver(), device.getUid());
		// After sorting newest first, the first PLAY or PAUSE entry that is too old means every
		// later one is older still, so in effect the result is the newest such entry if it passes
		// the age check.
		Collections.sort(mediaPositionDomainList, mediaPositionComparator);

		for (int i = 0; i < mediaPositionDomainList.size(); i++) {
			MediaPositionDomain mediaPosition = mediaPositionDomainList.get(i);
			if (ActionType.PLAY.name().equals(mediaPosition.action) || ActionType.PAUSE.name().equals(mediaPosition.action)) {
				long nowTime = System.currentTimeMillis();
				long mediaPostionTime = mediaPosition.date.getMillis();
				long differenceTime = nowTime - mediaPostionTime;

				Log.d(TAG, "getLastValidPosition: deviceUid = " + device.getUid() + "; mediaPosition id = " + mediaPosition.id +
						"; mediaPosition value: " + mediaPosition.value + "; mediaPosition type = " + mediaPosition.action
						+ "; mediaPosition time = " + dateFormat.format(mediaPostionTime) + "; device time = " + dateFormat.format(nowTime) +
						"; differenceTime = " + (differenceTime / 1000) + " sec");

				// For example, with now = 1,000,000 ms, an entry at 900,000 is 100,000 ms old and
				// is returned, while one at 870,000 is 130,000 ms old and is skipped. An entry
				// dated in the future has a negative age and passes.
				if (differenceTime <= MEDIA_POSITION_FILTER_TIME) return mediaPosition;
			}
		}

		return null;
	}

	/**
	 * Returns the newest entry for the content id whatever its action or age, unlike the device
	 * overload. Null means no rows or a bad id.
	 */
	public static MediaPositionDomain getLastValidPosition(Context context, long contentId) {
		List<MediaPositionDomain> mediaPositionDomainList = loadList(context.getContentResolver(), contentId);
		if (mediaPositionDomainList != null && mediaPositionDomainList.size() > 0) {
			Collections.sort(mediaPositionDomainList, mediaPositionComparator);

			return mediaPositionDomainList.get(0);
		}

		return null;
	}

	public static String getNowPlayingText(Context context, MediaPositionDomain mediaPositionDomain) {
		// The R.string.empty_str resource is the fallback text for a null position, for UGC, and
		// for any lookup that finds nothing.
		String text = context.getString(R.string.empty_str);
		if (mediaPositionDomain == null) {
			return text;
		}

		switch (mediaPositionDomain.contentType) {
			case VIDEOMOVIE:
				MetaContentDomain metaContentDomain = MetaContentDomain.load(context.getContentResolver(), mediaPositionDomain.id.longValue());
				if (metaContentDomain != null) text = metaContentDomain.metaContent.getName();

				break;
			case PROGRAM:
				EPGDomain epg = ChannelWorker.getEpgById(context.getContentResolver(), mediaPositionDomain.id);
				// A program's name is shown only when both its EPG entry and that entry's channel
				// can still be found.
				if (epg != null && ChannelWorker.getChannelById(context, epg.epg.getChannelId()) != null) {
					text = epg.epg.getName();
				}
				break;
			default:
				break;
		}

		return text;
	}

	/**
	 * Used only to format timestamps in log messages.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm:ss");

	// newest first
	private static Comparator<MediaPositionDomain> mediaPositionComparator = new Comparator<MediaPositionDomain>() {
		@Override
		public int compare(MediaPositionDomain lhs, MediaPositionDomain rhs) {
			long time1 = lhs.date.getMillis();
			long time2 = rhs.date.getMillis();

			// For example, lhs at 5000 ms and rhs at 3000 ms gives time2 < time1, so the result is
			// -1 and lhs sorts first. Returning a comparison instead of subtracting avoids
			// overflowing an int on long millis.
			return time2 == time1 ? 0 : time2 < time1 ? -1 : 1;
		}
	};

	public void remove(ContentResolver cr) {
		// Deletes whatever the provider maps to this entry's content id URI, which can include
		// other devices' rows for the same content.
		cr.delete(buildUri(), null, null);
	}

	public static void removeAll(ContentResolver cr) {
		cr.delete(MediaPositionContract.CONTENT_URI, null, null);
	}

	/**
	 * Resolves the device's freshest valid position and names it; the text is empty when no PLAY
	 * or PAUSE entry is within two minutes.
	 */
	public static String getNowPlayingText(Context context, Device device) {
		MediaPositionDomain mediaPositionDomain = getLastValidPosition(context, device);

		return getNowPlayingText(context, mediaPositionDomain);
	}
}
