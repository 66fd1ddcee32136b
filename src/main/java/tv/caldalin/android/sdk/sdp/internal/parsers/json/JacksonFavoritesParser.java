/*
 * Reads the response's "object" field into one FavoriteItem holding a profile id and a list of
 * long values. A null or JSON-null node gives null.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleParser;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;

public class JacksonFavoritesParser extends JacksonSingleParser<FavoriteItem> implements ISingleParser<FavoriteItem> {
    @Override
    protected FavoriteItem parseTree(JsonNode favoriteNode) {
        if (favoriteNode == null || favoriteNode.isNull())
            return null;

        FavoriteItem item = new FavoriteItem();
        item.setProfileId(readText(favoriteNode, "profileId"));
        item.setValues(readArrayWithLongs(favoriteNode, "values"));
        return item;
    }

    @Override
    public String getMainField() {
        return "object";
    }
}
