/*
 * Holds the selected channel category ids, defaulting to {0}, and marks matching category entries
 * as selected. Long.MAX_VALUE stands for the favorites category. Every read through
 * getChannelsCategoryIds first drops that value when the channels favorites cursor is null or
 * empty.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;

public class ContentFiltersManager {

    private long[] channelsCategoryIds = new long[]{0};

    public ContentFiltersManager() {

    }

    /**
     * Only sets selection on matches and never clears it, so entries already selected stay
     * selected. The same list is returned, changed in place.
     */
    public List<ChannelSubjectDomain> setSelectedCategories(List<ChannelSubjectDomain>  cats) {
        long[] ids = getChannelsCategoryIds();
        for (ChannelSubjectDomain cat : cats) {
            for (long id : ids) {
                if (cat.subject.getId() == id) {
                    cat.setSelected(true);
                }
            }
        }
        return cats;
    }

    public void setChannelsCategoryIds(long[] channelsCategoryIds) {
        // The array is stored as given, not copied.
        this.channelsCategoryIds = channelsCategoryIds;
    }

    // Drops the favorites category when there are no favorite channels
    private void checkFavoritesCategoryExist() {
        List<Long> ids = new ArrayList<>();
        for (long id : channelsCategoryIds)  ids.add(id);

        // Example: {5, MAX_VALUE} with no favorites becomes {5}, and {MAX_VALUE} alone becomes
        // {0}, so the array is never left empty.
        if (ids.contains(Long.MAX_VALUE)) {
            Cursor cursor = ContentWorker.getFavoritesCursor(BaseApp.getInstance(), "Channels");
            if (cursor == null || cursor.getCount() == 0) {
                ids.remove(Long.valueOf(Long.MAX_VALUE));
                if (ids.isEmpty()) ids.add(0L);
                channelsCategoryIds = new long[ids.size()];
                for (int i = 0; i < ids.size(); i++) channelsCategoryIds[i] = ids.get(i);
            }
            // Closed whether or not favorites were found.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Each call runs a favorites database query before returning.
     */
    public long[] getChannelsCategoryIds() {
        checkFavoritesCategoryExist();
        return channelsCategoryIds;
    }
}
