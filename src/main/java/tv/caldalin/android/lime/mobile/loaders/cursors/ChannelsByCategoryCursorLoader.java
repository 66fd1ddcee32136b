/*
 * Cursor loader for channels selected by an array of category ids. Single special ids take
 * shortcut queries. Any other input queries channels joined with subjects, using the access-sorted
 * variant when sortByAccess is set.
 */
package tv.caldalin.android.lime.mobile.loaders.cursors;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;

public class ChannelsByCategoryCursorLoader extends CursorLoader {
    private long[] mCategoryId;
    private boolean sortByAccess;

    public ChannelsByCategoryCursorLoader(Context context, long[] categoryId) {
        // Defaults to the unsorted join query.
        this(context, categoryId, false);
    }

    public ChannelsByCategoryCursorLoader(Context context, long[] categoryId, boolean sortByAccess) {
        super(context);
        mCategoryId = categoryId;
        this.sortByAccess = sortByAccess;
    }

    @Override
    public Cursor loadInBackground() {
        return loadChannels(mCategoryId);
    }

    public Cursor loadChannels(long[] categoryId) {
        // The shortcut applies only to one-element arrays. For example, {0, 5} and a lone 7 both
        // fall through to the join query, and so does an empty array.
        if(categoryId.length == 1){
            // 0 selects all channels, Long.MAX_VALUE selects favorites
            if (categoryId[0] == 0L) {
                return ChannelWorker.getChannelsCursor(getContext());
            }
            else if (categoryId[0] == Long.MAX_VALUE){
                return ContentWorker.getFavoritesCursor(getContext(), "Channels");
            }
        }

        // Both join queries receive the whole id array unchanged.
        if(sortByAccess)
            return ChannelWorker.getSortChannelsJoinSubjectsCursor(getContext(), categoryId);
        else
            return ChannelWorker.getChannelsJoinSubjectsCursor(getContext(), categoryId);
    }
}
