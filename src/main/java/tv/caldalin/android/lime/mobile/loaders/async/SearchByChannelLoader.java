/*
 * Supplies a channel cursor for the search screen, choosing the query from the search text and the
 * category ids. A single category id of 0 means all categories. With empty text and all
 * categories, the plain channel list is returned.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;

public class SearchByChannelLoader extends CursorLoader {

    private String searchText;
    /**
     * Must hold at least one element; index 0 is read in every path.
     */
    private long[] categoryIds;

    public SearchByChannelLoader(Context context, String searchText, long[] categoryIds) {
        super(context);
        this.searchText = searchText;
        this.categoryIds = categoryIds;
    }

    @Override
    public Cursor loadInBackground() {
        return loadChannels(searchText);
    }

    public Cursor loadChannels(String searchText) {
        Cursor cursor;
        // For example, {0} counts as all categories, while {0, 5} or {5} go to the
        // category-filtered search.
        boolean allCategories = categoryIds.length == 1 && categoryIds[0] == 0;
        if (searchText.equals("") && allCategories) {
            cursor = ChannelWorker.getChannelsCursor(getContext());
        } else {
            if (allCategories) {
                // Non-empty text across all categories uses the unfiltered search query.
                cursor = ChannelWorker.getChannelsCursorForSearchForAllCategories(getContext(), searchText);
            } else {
                // Long.MAX_VALUE marks the favorites category
                if (categoryIds[0] == Long.MAX_VALUE) {
                    cursor = ContentWorker.getFavoritesCursorForSearch(getContext(), "Channels", searchText);
                } else {
                    cursor = ChannelWorker.getChannelsCursorForSearch(getContext(), searchText, categoryIds);
                }
            }
        }
        return cursor;
    }
}
