/*
 * Background loader whose whole result is the recommended-content list that ContentWorker builds
 * for banners; it adds no filtering, and any exception from the call passes up to the base loader.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.sdp.objects.RecomContent;

public class BannersLoader extends BaseAsyncTaskLoader<List<RecomContent>> {

    public BannersLoader(Context context) {
        super(context);
    }

    @Override
    public List<RecomContent> loadInBackgroundCustom() throws Exception {
        return ContentWorker.loadBannersContent(getContext());
    }
}
