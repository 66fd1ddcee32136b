/*
 * Loads the account's profiles into the shared DataCache and then returns the access-level
 * dictionary for this loader's context. loadInBackgroundCustom runs the two steps in that order. A
 * failure to fetch profiles is only printed, so the access-level list is still loaded and
 * returned.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public class AccessLevelsLoader extends BaseAsyncTaskLoader<List<AccessLevelDictionaryDomain>> {

    public AccessLevelsLoader(Context context) {
        super(context);
    }

    @Override
    public List<AccessLevelDictionaryDomain> loadInBackgroundCustom() throws Exception {
        // Profile loading catches SdkException itself, so this step cannot stop the access-level
        // result below.
        loadProfiles();
        return loadData();
    }

    public void loadProfiles() {
        try {
            List<Profile> list = MetaDataManager.Companion.getFactoryDAO().getUserServicesDAO().getProfiles();
            // A null list leaves the cache untouched, including its current profile.
            if (list != null) {
                ArrayList<Profile> profiles = new ArrayList<>(list);

                DataCache dataCache = DataCache.getInst();
                dataCache.setAccountProfiles(profiles);
                // The current profile is chosen by the id stored under the preference key "cur_p",
                // with 0 passed as the fallback.
                dataCache.initCurProfile(PreferenceUtils.getLong("cur_p", 0));

            }
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }

    public List<AccessLevelDictionaryDomain> loadData() {
        return ContentWorker.getAccessLevels(getContext());
    }

}
