/*
 * Helpers for channel data: turning favourite records into an id array, choosing the channel sort
 * order from a stored flag, deciding record access, looking up a subject name through the content
 * resolver, and splitting channel arrays into fixed-size chunks. The methods keep no state of
 * their own; the only shared state is the preference flag that getSortingForChannels reads.
 */
package tv.caldalin.android.lime.mobile.content.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelSubjectContract;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class ContentWorkerChannelsUtils {

    /**
     * Copies each contentId in list order; an empty list yields a zero-length array.
     */
    public static long[] getFavoritesIds(List<FavoritesDomain> list) {
        long[] result = {};
        if (list.size() != 0) {
            result = new long[list.size()];
            for (int i = 0; i < list.size(); i++) {
                FavoritesDomain dto = list.get(i);
                result[i] = dto.contentId;
            }
        }
        return result;
    }

    public static String getSortingForChannels() {
        // Returns an ORDER BY clause: channel.num by default, or channel.sort_field when the flag
        // written by ContentWorkerProfileUtils is true.
        String isMationg = "channel.num ASC";
        if (PreferenceUtils.getBoolean("key_default_channels_sorting_is_missing", false)) {
            isMationg = "channel.sort_field ASC";
        }
        return isMationg;
    }

    public static boolean isRecordAccessed(ChannelDomain channelDomain) {
        boolean isNpvrIdEmpty = TextUtils.isEmpty(channelDomain.channel.getnPVRChannelID());
        boolean isDvrUrlEmpty = channelDomain.channel.getDvrUrl().equals("");
        boolean isAccessRecord = channelDomain.isAccessRecord();
        // True only when the channel has an nPVR id, has no DVR URL, and the domain grants record
        // access; for example, a channel with a DVR URL set returns false even with access.
        return !isNpvrIdEmpty && isDvrUrlEmpty && isAccessRecord;
    }

    public static String getCategoryNameFromDB(Context context, long groupId) {
        // Loads every subject sorted by name and scans for a matching id, so the cost grows with
        // the number of subjects; the cursor is closed in finally even on the early return.
        Cursor cursor = context.getContentResolver().query(ChannelSubjectContract.CONTENT_URI,
                ChannelSubjectContract.PROJECTION, null, null, "channel_subject.name ASC");
        try {
            List<ChannelSubjectDomain> listChannelsGroup = ChannelSubjectDomain.getList(cursor);
            if (listChannelsGroup != null) {
                for (ChannelSubjectDomain channelsGroup: listChannelsGroup) {
                    if (channelsGroup.subject.getId() == groupId) {
                        return channelsGroup.subject.getName();
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when no subject matches or the list is null.
        return context.getString(R.string.empty_str);
    }

    // The last chunk is padded with nulls when source.length is not a multiple of chunksize.
    public static ChannelDomain[][] divideArray(ChannelDomain[] source, int chunksize) {
        // Example: 10 channels with chunksize 4 give ceil(2.5) = 3 rows, and the last row holds 2
        // channels and 2 nulls. An empty source gives zero rows, and chunksize must be positive.
        int lengthOfResultArray = (int) Math.ceil((double) source.length / chunksize);
        ChannelDomain[][] result = new ChannelDomain[lengthOfResultArray][chunksize];
        int start = 0;
        for (int i = 0; i < result.length; i++) {
            // Replaces the row allocated above with a copy of the next slice.
            result[i] = Arrays.copyOfRange(source, start, start + chunksize);
            start += chunksize;
        }
        return result;
    }
}
