/*
 * Background loader that returns the active profile as ContentWorker.loadActiveProfile resolves it
 * for this loader's context.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public class CurrentProfileLoader extends BaseAsyncTaskLoader<Profile> {

    public CurrentProfileLoader(Context context) {
        super(context);
    }

    @Override
    public Profile loadInBackgroundCustom() throws Exception {
        return ContentWorker.loadActiveProfile(getContext());
    }
}
