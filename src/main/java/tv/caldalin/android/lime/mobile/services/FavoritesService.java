/*
 * Adds, removes or clears favorites for one stored item on a background thread. newIntent packs an
 * item id and an action code. onHandleIntent runs on the IntentService worker, loads the matching
 * FavoritesDomain and dispatches on the code. Each action reads the type and profile from that
 * domain and calls the favorites DAO from MetaDataManager. The remove actions also delete local
 * rows through the content resolver before the remote call.
 */
package tv.caldalin.android.lime.mobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.FavoritesDAO;

public class FavoritesService extends IntentService {
    private static final String EXTRA_FAVORITE_ITEM_ID = "extra_favorite_item_id";
    private static final String EXTRA_FAVORITE_ACTION = "extra_favorite_action";

    public static final int FAVORITE_SERVICE_ACTION_ADD_FAVORITE = 0;
    public static final int FAVORITE_SERVICE_ACTION_REMOVE_FAVORITE = 1;
    public static final int FAVORITE_SERVICE_ACTION_REMOVE_ALL_FAVORITES = 2;

    /**
     * Each call builds a fresh explicit intent; IntentService queues these and handles them one at
     * a time.
     */
    public static Intent newIntent(Context context, long item_id, int action) {
        Intent intent = new Intent(context, FavoritesService.class);
        intent.putExtra(EXTRA_FAVORITE_ACTION, action);
        intent.putExtra(EXTRA_FAVORITE_ITEM_ID, item_id);
        return intent;
    }

    public FavoritesService() {
        super(FavoritesService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long itemId = intent.getLongExtra(EXTRA_FAVORITE_ITEM_ID, -1);
        // A missing action extra defaults to add.
        int actionDelete = intent.getIntExtra(EXTRA_FAVORITE_ACTION, FAVORITE_SERVICE_ACTION_ADD_FAVORITE);
        // An id of -1, which is also what a missing extra yields, skips the load and ends the
        // request below.
        FavoritesDomain favoritesDomain = itemId == -1 ? null : FavoritesDomain.load(getBaseContext(), itemId);
        Log.i("LLLL", "add "+itemId + " doma "+favoritesDomain);
        if (favoritesDomain == null) {
            return;
        }
        Log.i("LLLL", "action add "+itemId + " action "+actionDelete);

        // An action code outside the three constants matches no case and has no effect.
        switch (actionDelete) {
            case FAVORITE_SERVICE_ACTION_ADD_FAVORITE:
                addFavorite(favoritesDomain);
                break;
            case FAVORITE_SERVICE_ACTION_REMOVE_FAVORITE:
                removeFavorite(favoritesDomain);
                break;
            case FAVORITE_SERVICE_ACTION_REMOVE_ALL_FAVORITES:
                removeAllFavorites(favoritesDomain);
                break;
        }

    }

    private void addFavorite(FavoritesDomain favoritesDomain) {
        String type = favoritesDomain.type;

        try {
            // The add happens only when DataCache has a current profile, but it uses the profile
            // id stored in the domain, not the current profile's.
            if (DataCache.getInst().getCurProfile() != null) {
                ((FavoritesDAO) MetaDataManager.Companion.getFactoryDAO().getFavoritesDAO()).addFavorite(type,
                        Long.parseLong(favoritesDomain.profileId), favoritesDomain.contentId);
            }
        } catch (SdkException e) {
            // SdkException is only logged, so the caller gets no sign that it failed.
            e.printStackTrace();
        }
    }

    private void removeFavorite(FavoritesDomain favoritesDomain) {
        String type = favoritesDomain.type;
        String profile = favoritesDomain.profileId;
        Long contentId = favoritesDomain.contentId;
        // The local row is deleted before the remote call, so it stays deleted even if the DAO
        // call fails.
        favoritesDomain.remove(getContentResolver());

        try {
            ((FavoritesDAO) MetaDataManager.Companion.getFactoryDAO().getFavoritesDAO()).removeFavorite(type, Long
                    .parseLong(profile), contentId);
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }

    private void removeAllFavorites(FavoritesDomain favoritesDomain) {
        String type = favoritesDomain.type;
        String profile = favoritesDomain.profileId;
        // The type and profile for clearing come from this one item's domain; the remote list is
        // then overwritten with an empty list by setFavorites.
        favoritesDomain.removeAll(getContentResolver());

        try {
            ((FavoritesDAO) MetaDataManager.Companion.getFactoryDAO().getFavoritesDAO()).setFavorites(type, Long
                    .parseLong(profile), new ArrayList<>());
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }
}
