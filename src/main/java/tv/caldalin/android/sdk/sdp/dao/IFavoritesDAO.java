/*
 * Declares set, get, add and remove for favorites lists; type selects the list, and FavoritesDAO
 * inserts it into the request path.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;

public interface IFavoritesDAO {

    /**
     * Replaces the whole list with ids, while add and remove each change one value.
     */
    public BasicResponse setFavorites(String type, Long profileId, List<Long> ids) throws SdkException;

    public FavoriteItem getFavorites(String type, Long profileId) throws SdkException;

    public BasicResponse addFavorite(String type, Long profileId, Long value) throws SdkException;

    public BasicResponse removeFavorite(String type, Long profileId, Long value) throws SdkException;
}
