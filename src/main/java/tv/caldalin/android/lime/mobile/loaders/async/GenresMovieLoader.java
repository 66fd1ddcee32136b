/*
 * Background loader that returns the movie genre list from ContentWorker.getGenresMovieUnique for
 * this loader's context, with nothing added or filtered here.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.model.GenreItem;

public class GenresMovieLoader extends BaseAsyncTaskLoader<List<GenreItem>> {

    public GenresMovieLoader(Context context) {
        super(context);
    }

    @Override
    public List<GenreItem> loadInBackgroundCustom() throws Exception {
        return ContentWorker.getGenresMovieUnique(getContext());
    }
}
