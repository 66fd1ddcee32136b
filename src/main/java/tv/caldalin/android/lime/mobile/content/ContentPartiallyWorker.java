package tv.caldalin.android.lime.mobile.content;

import android.content.Context;
import android.database.Cursor;

import tv.caldalin.android.lime.mobile.db.provider.ChannelJoinChannelSubjectContract;

/**
 * Queries the channels that belong to one channel subject.
 */
public class ContentPartiallyWorker {

	public static Cursor getPatiallyChannelSubject (Context context, long subjectId) {
		Cursor cursor = context.getContentResolver().query(ChannelJoinChannelSubjectContract.buildByUri(), ChannelJoinChannelSubjectContract.PROJECTION, "channel_and_channel_subject_ref_subject_id = ?", new String[]{String.valueOf(subjectId)}, "channel.num ASC");
		// When no rows exist yet the channels are loaded and the query repeated to pick up
		// the loaded data; a cursor with rows is returned as is.
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}

			ChannelWorker.loadChannels(context);

			cursor = context.getContentResolver().query(ChannelJoinChannelSubjectContract.buildByUri(), ChannelJoinChannelSubjectContract.PROJECTION, "channel_and_channel_subject_ref_subject_id = ?", new String[]{String.valueOf(subjectId)}, "channel.num ASC");
		}

		return cursor;
	}
}
