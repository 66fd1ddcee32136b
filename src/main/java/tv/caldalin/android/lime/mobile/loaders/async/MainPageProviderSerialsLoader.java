/*
 * Loader that returns up to ten series entries from the local meta-content provider for the main
 * page, newest year first. The background entry point delegates to one query. That query builds
 * the series-type content URI, queries it with no projection or filter, and converts the rows into
 * series domain objects.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerMoviesUtils;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class MainPageProviderSerialsLoader extends BaseAsyncTaskLoader<List<MetaSerialContentDomain>> {
    public MainPageProviderSerialsLoader(Context context) {
        super(context);
    }

    @Override
    public List<MetaSerialContentDomain> loadInBackgroundCustom() {
        return loadRecommended();
    }

    protected List<MetaSerialContentDomain> loadRecommended() {

        long idSerials[] = {2147483647L};
        List<MetaSerialContentDomain> metaContent = new ArrayList<>();

        ContentWorkerMoviesUtils.isAllSerialsInArray(idSerials);
        String serialsList = ArrayUtils.listToStringSeparatedByComma(idSerials);
        // The URI selects meta content of the series type. The sort argument of the query also
        // carries the row limit, so at most 10 rows come back, ordered by year descending.
        Uri deleteUri = MetaContentContract.buildUriByType(MetaContentType.series.toString());
        Cursor cursor = getContext().getContentResolver().query(deleteUri, null, null, null, "Meta\u0421ontent.year  DESC LIMIT 10");
        metaContent.addAll(MetaSerialContentDomain.getListContentDomains(getContext(), cursor));
        return metaContent;
    }
}
