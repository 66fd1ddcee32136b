/*
 * Loads meta content for a set of genre ids on a background thread and turns the resulting
 * database cursor into a list of domain objects. The base loader calls loadInBackgroundCustom, and
 * the constructor only stores the ids and the serial flag that it passes along.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class SearchMoviesByGenresLoader extends BaseAsyncTaskLoader<List<MetaContentDomain>> {
    private long[] ids;
    private boolean isSerial;

    public SearchMoviesByGenresLoader(Context context, long[] ids) {
        // Keeps the serial flag false for callers that only pass genre ids.
        this(context, ids, false);
    }

    public SearchMoviesByGenresLoader(Context context, long[] ids, boolean isSerial) {
        super(context);

        this.ids = ids;
        this.isSerial = isSerial;
    }

    @Override
    public List<MetaContentDomain> loadInBackgroundCustom() throws Exception {
        List<MetaContentDomain> metaContentList = new ArrayList<>();
        // The ids and the flag go straight to the content query, and the cursor it returns is
        // handed to MetaContentDomain for conversion.
        Cursor cursor = ContentWorker.getMetaContentByGenresCursor(getContext(), ids, this.isSerial);
        metaContentList.addAll(MetaContentDomain.getListOfMetaContent(getContext(), cursor));

        return metaContentList;
    }
}
