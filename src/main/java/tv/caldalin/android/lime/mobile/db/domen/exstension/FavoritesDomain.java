/*
 * Maps one favorite (type, profile, content id, sort order) between the favorites content
 * provider, ContentValues and a Parcel. Static load methods query the provider by content id or by
 * type and profile, and build instances from the cursor rows. The instance save first raises the
 * sort order of each existing row with the same type and profile by one, then inserts itself. The
 * static save replaces a whole set from a FavoriteItem: it deletes the type and profile set, tries
 * an update per value, and bulk inserts the values no update touched.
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

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.FavoritesContract;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;

public class FavoritesDomain implements Parcelable {

	public static final String MoviesType = "Movies";
	public static final String ChannelsType = "Channels";
	public Long id;

	Integer sortOrder;
	public String type;
	public String profileId;
	public long contentId;
	private static final String TAG = "FavoritesDomain";

	/**
	 * Returns the first row matching the content id across all types and profiles. Returns null
	 * when the query yields no cursor or no row. The cursor is closed on every path.
	 */
	public static FavoritesDomain load(final Context context,  Long contentId) {

		Cursor cursor = null;

		final String[] arguments  = {String.valueOf(contentId)};
		String selection = "content_id = ?";
		String orderBy = null;

		FavoritesDomain domain = null;
		try {
			cursor = context.getContentResolver().query(FavoritesContract.CONTENT_URI, FavoritesContract.PROJECTION, selection, arguments, orderBy);

			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}

			domain = new FavoritesDomain(cursor);

			return domain;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns null rather than an empty list when nothing matches, so callers must check for null.
	 * Rows come back in ascending sort order.
	 */
	public static List<FavoritesDomain> load(final Context context, final String type, final String profileID) {

		Cursor cursor = null;

		final String[] arguments  = {type, profileID};
		String selection = "type = ?  AND profile_id = ? " ;
		String orderBy = "sort_order ASC";

		try {
			cursor = context.getContentResolver().query(FavoritesContract.CONTENT_URI, FavoritesContract.PROJECTION, selection, arguments, orderBy);


			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}

			List<FavoritesDomain> domain = new ArrayList<FavoritesDomain>();
			// Rewinds before the loop so that the first moveToNext lands on row zero.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				domain.add(new FavoritesDomain(cursor));
			}

			return domain;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	public FavoritesDomain() {
		super();
	}

	public FavoritesDomain(final Cursor cursor) {
		super();

		// Columns are read under a favorites_ prefix, which the projection must supply. A missing
		// column throws IllegalArgumentException.
		int columnSortOrder = cursor.getColumnIndexOrThrow("favorites_sort_order");

		int columnType = cursor.getColumnIndexOrThrow("favorites_type");
		int columnTypeProfileID = cursor.getColumnIndexOrThrow("favorites_profile_id");
		int columnTypeContentID = cursor.getColumnIndexOrThrow("favorites_content_id");

		sortOrder = cursor.getInt(columnSortOrder);

		type = cursor.isNull(columnType) ? null : cursor.getString(columnType);

		profileId = cursor.isNull(columnTypeProfileID) ? null : cursor.getString(columnTypeProfileID);

		// A null content id becomes 0.
		contentId = cursor.isNull(columnTypeContentID) ? 0 : cursor.getLong(columnTypeContentID);
	}

	public FavoritesDomain(final Parcel in) {
		super();

		// Reads a presence flag before the id, mirroring writeToParcel. The field order here and
		// in writeToParcel must stay identical or every later field is misread.
		id = in.readInt() == 0 ? null : in.readLong();
		sortOrder = in.readInt();
		type = in.readString();
		profileId = in.readString();
		contentId = in.readLong();

	}

	public FavoritesDomain(String	type, String	profileId, Long		contentId, Integer	sortOrder) {
		super();

		id =id;
		this.sortOrder = sortOrder;
		this.type = type;
		this.profileId = profileId;
		this.contentId = contentId;
	}

	public Uri buildUri() {

		return FavoritesContract.buildUri(id);
	}

	private static Uri buildUri(long id) {
		return FavoritesContract.buildUri(id);
	}

	public ContentValues toContentValues() {

		final ContentValues values = new ContentValues();
		values.put("sort_order", sortOrder);
		values.put("type", type);
		values.put("profile_id", profileId);


		values.put("content_id", contentId);

		return values;
	}

	/**
	 * Same as toContentValues, but with the sort order one higher. Save uses this to push existing
	 * rows down, so a row at 2 is written back as 3.
	 */
	public ContentValues toContentValuesWithIncrementSortOrder() {

		final ContentValues values = new ContentValues();
		values.put("sort_order", sortOrder+1);
		values.put("type", type);
		values.put("profile_id", profileId);


		values.put("content_id", contentId);

		return values;
	}
	/**
	 * Exceptions are caught and printed, so the returned values may be only partly filled.
	 */
	private static ContentValues toContentValues( String	type, String	profileId, Long		contentId, Integer	sortOrder) {

		final ContentValues values = new ContentValues();
		try {
			values.put("sort_order", sortOrder);
			values.put("type", type);
			values.put("profile_id", profileId);

			values.put("content_id", contentId);


		}catch (Exception e){
			e.printStackTrace();
		}
		return values;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {

		// Flag 0 marks a null id and flag 1 comes before the long, so the reader knows whether an
		// id follows.
		if (id == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeLong(id);
		}
		dest.writeInt(sortOrder);
		dest.writeString(type);
		dest.writeString(profileId);
		dest.writeLong(contentId);

	}

	public static final Parcelable.Creator<FavoritesDomain> CREATOR = new Parcelable.Creator<FavoritesDomain>() {

		@Override
		public FavoritesDomain createFromParcel(final Parcel in) {

			return new FavoritesDomain(in);
		}

		@Override
		public FavoritesDomain[] newArray(final int size) {

			return new FavoritesDomain[size];
		}
	};
	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder("FavoritesDomain [");

		sb.append("type=");
		sb.append(type);
		sb.append(",, profile=");
		sb.append(profileId);
		sb.append(" value ");
		sb.append(contentId);
		sb.append(" sortOrder ");
		sb.append(sortOrder);



		sb.append("]");

		return sb.toString();
	}

	/**
	 * Any Throwable is caught and logged, so this method never throws to its caller.
	 */
	public void save(Context context) {
		try {
			// Each existing row of this type and profile gets its sort order raised by one before
			// the insert, so rows at 0 and 1 become 1 and 2, leaving 0 free for a new row saved
			// with sort order 0.
			final List<FavoritesDomain> loadedFavorites = load(context, type, profileId);
			if(loadedFavorites != null){
				for(FavoritesDomain nextLoadedFavorite: loadedFavorites){
					ContentValues values = nextLoadedFavorite.toContentValuesWithIncrementSortOrder();
					final String[] arguments  = {String.valueOf(nextLoadedFavorite.contentId), type, profileId};

					// Rows are matched by content_id within this type and profile.
					context.getContentResolver().update(FavoritesContract.CONTENT_URI, values,
							"content_id= ? AND type= ? AND profile_id= ? ", arguments);

				}
			}
			final ContentValues values = toContentValues();
			context.getContentResolver().insert(FavoritesContract.CONTENT_URI, values);
		}catch (Throwable error){
			Log.d(TAG, "save: "+error.toString());
		}

		Log.d(TAG, "save favorites: type = "+ type+ " profile "+profileId+ "; value = "+contentId );
	}

	/**
	 * A null item is ignored. Otherwise every value is written with its list index as sort order,
	 * so the list order becomes the stored order.
	 */
	public static void save( FavoriteItem saveFavorites , ContentResolver contentResolver) {


		if(saveFavorites == null){
			return;
		}

		//delete previous all
		FavoritesDomain.removeAll(contentResolver, saveFavorites.getType(),saveFavorites.getProfileId());

		//write bulk
		final List<ContentValues> contentValues = new ArrayList<ContentValues>();

		for (int i = 0; i < saveFavorites.getValues().size(); i++) {
			Long favorite = saveFavorites.getValues().get(i);
			try {
				final ContentValues values = FavoritesDomain.toContentValues(saveFavorites.getType(),saveFavorites.getProfileId(),favorite,i );

				// Attempts an update on the row uri built from the content id. Only values whose
				// update changed zero rows are collected for the bulk insert.
				int raws =  contentResolver.update(
						FavoritesContract.buildUri(favorite.longValue()), values, null, null);
				if (raws == 0) {
					contentValues.add(values);
				}
			}catch (Throwable error){
				// A failing value is logged and skipped while the remaining values are still
				// processed.
				Log.d(TAG, "save: "+error.toString());
			}

		}

		// Skips the bulk insert when every value was handled by an update or failed.
		if (!contentValues.isEmpty()) {
			BaseDbProvider.bulkInsert("favorites",contentValues );
		}

	}

	/**
	 * Matches on profile and content id only, so rows of any type with this content id are
	 * deleted.
	 */
	public void remove( ContentResolver contentResolver) {

        String whereByContentId = "profile_id= ? AND content_id= ?";
        final String[] arguments  = {profileId, String.valueOf(contentId)};
        contentResolver.delete(FavoritesContract.CONTENT_URI, whereByContentId, arguments);
	}

	public static void removeAll( final ContentResolver contentResolver, String  type, String profileid) {

		String whereByContentId = "type= ? AND profile_id= ?";
		final String[] arguments  = {type, profileid};
		contentResolver.delete(FavoritesContract.CONTENT_URI, whereByContentId, arguments);
	}

	/**
	 * Passes this instance's type and profile, which removes the whole set, including this entry.
	 */
	public void removeAll( ContentResolver contentResolver) {

		FavoritesDomain.removeAll(contentResolver, type, profileId);
	}
}
