/*
 * Background loader that resolves genre ids, given as one string, into a string of genre names
 * through ContentWorker.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class GenresSerialLoader extends BaseAsyncTaskLoader<String> {

    /**
     * Kept unparsed; its format is whatever getGenresNameByIds accepts.
     */
    private final String ids;

    public GenresSerialLoader(Context context, String searchGenreIds) {
        super(context);
        ids = searchGenreIds;
    }

    @Override
    public String loadInBackgroundCustom() throws Exception {
        return ContentWorker.getGenresNameByIds(getContext(), ids);
    }
}
