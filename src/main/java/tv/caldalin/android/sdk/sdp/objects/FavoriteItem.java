/*
 * Groups one profile's favourites of a single kind as a profile id, a type string and a list of
 * ids.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.List;

/**
 * Favourites of one profile: the kind (movies or channels) and the ids.
 */
public class FavoriteItem {
    String profileId;
    String type;
    List<Long> values;

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Long> getValues() {
        return values;
    }

    /**
     * Stores the list reference as given; a null list stays null.
     */
    public void setValues(List<Long> values) {
        this.values = values;
    }
}
