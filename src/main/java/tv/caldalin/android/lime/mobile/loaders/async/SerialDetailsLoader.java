/*
 * Loads the details of one serial by its id in the background through ContentWorker and delivers
 * the resulting MetaSerialContentDomain.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class SerialDetailsLoader extends BaseAsyncTaskLoader<MetaSerialContentDomain> {

    private final long id;

    public SerialDetailsLoader(Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    public MetaSerialContentDomain loadInBackgroundCustom() throws Exception {
        return ContentWorker.loadMetaSerialContentDetailsFromUC(id, getContext());
    }

}
