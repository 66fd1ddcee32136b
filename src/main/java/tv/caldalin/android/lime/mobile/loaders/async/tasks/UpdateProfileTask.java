/*
 * Saves a profile through the user services DAO, updates the local profile parameters from it, and
 * can also reload movies and serials, all on a background thread. The result is true only when a
 * non-null profile gets through these steps without an SdpException. A null profile or a caught
 * SdpException gives false.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.services.MovieLoaderService;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.utils.ProfileUtils;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public class UpdateProfileTask extends WeakAsyncTask<Void, Void, Boolean, Context> {

    private Profile mProfile;
    private boolean loadNewContent;

    /**
     * The activity becomes the weakly held context target, so the work is skipped if the activity
     * has already been collected.
     */
    public UpdateProfileTask(ABaseActivity activity, Profile profile, boolean loadNewContent) {
        super(activity);
        this.mProfile = profile;
        this.loadNewContent = loadNewContent;
    }

    @Override
    protected Boolean doInBackground(Context context, Void... voids) {
        try{
            if(mProfile != null) {
                MetaDataManager.Companion.getFactoryDAO().getUserServicesDAO().updateProfile(mProfile);
                // Reached only after updateProfile returns without throwing, so local parameters
                // are not changed when the save throws.
                ProfileUtils.updateProfileParams(mProfile);

                //  Загрузка нового контента для отфильтрованного профиля
                if (loadNewContent) {
                    // Movies are requested before serials, each with 0 and the shared
                    // CONTENT_PAGE_SIZE from MovieLoaderService.
                    ContentWorker.loadMoviesFromUC(context, 0, MovieLoaderService.Companion.getCONTENT_PAGE_SIZE(), false);
                    ContentWorker.loadSerialsFromUC(context, 0, MovieLoaderService.Companion.getCONTENT_PAGE_SIZE(), false);
                }
                return true;
            }
        }catch (SdpException e){
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Delegates to the base, which forwards the result to onPostExecute(target, result) only
        // if the activity is still alive. That hook is a no-op unless it is overridden.
        super.onPostExecute(aBoolean);
    }
}
