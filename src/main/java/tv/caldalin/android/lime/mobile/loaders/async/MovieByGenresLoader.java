/*
 * Loader that turns the meta content matching a set of genre ids into a list of domain objects.
 * The content worker builds the cursor and the meta-content domain converts its rows.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class MovieByGenresLoader extends BaseAsyncTaskLoader<List<MovieDomain>> {

    /**
     * The array is kept as passed in, not copied, so changes the caller makes to it before the
     * load runs affect the query.
     */
    private long mGenresIds[];

    public MovieByGenresLoader(Context context, long genresIds[]) {
        super(context);
        mGenresIds = genresIds;
    }

    @Override
    public List<MovieDomain> loadInBackgroundCustom() {
        return loadRecommended();
    }

    protected List<MovieDomain> loadRecommended() {
        List<MovieDomain> metaContent = new ArrayList<>();
        Cursor cursor = ContentWorker.getMetaContentByGenresCursor(getContext(), mGenresIds);

        metaContent.addAll(MetaContentDomain.getListContentDomains(getContext(), cursor));
        return metaContent;
    }

}
