/*
 * Decides whether locally stored channel data can be used without reloading.
 */
package tv.caldalin.android.lime.mobile.content;

import android.content.Context;
import android.database.Cursor;

import tv.caldalin.android.lime.mobile.app.Constants;
import tv.caldalin.android.lime.mobile.db.provider.ChannelSubjectContract;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class ContentWorkerMain {

	public static final int TO = 9999;
	public static final int FROM = 0;
	public static final int TO_MOVIE = 9999;

	public static boolean isDataLoaded(Context context) {
		Cursor cursor = context.getContentResolver().query(ChannelSubjectContract.CONTENT_URI, ChannelSubjectContract.PROJECTION, null, null, "channel_subject.name ASC");

		try {
			long lastUpdateTime = PreferenceUtils.getLong("key_last_update_time", DateInApp.getInst().getNewDateLong());
			long currentTime = DateInApp.getInst().getNewDateLong();

			// Data is stale when more than the configured minutes have passed since the last
			// update, so 60 minutes gives a 3,600,000 ms limit; a missing last-update time
			// defaults to now and therefore counts as fresh.
			boolean needUpdate = (currentTime - lastUpdateTime) > (PreferenceUtils.getInt("key_minutes_to_update", Constants.Companion.getMINUTES_TO_UPDATE()) * 60 * 1000);

			// Data counts as loaded only when subject rows exist, a first update was recorded and
			// the data is not stale.
			return cursor != null && cursor.getCount() > 0 && PreferenceUtils.getBoolean("key_first_update", false) && !needUpdate;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
