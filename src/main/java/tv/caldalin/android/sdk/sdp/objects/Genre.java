/*
 * Exposes getters only, with no setters or constructor, so its fields are filled only by code in
 * this package or by reflection, and stay null otherwise.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Genre entry kept in the local database.
 */
public class Genre {
    Long id;
    String name;
    String externalId;
    Integer accessLevelId;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExternalId() {
        return externalId;
    }

    public Integer getAccessLevelId() {
        return accessLevelId;
    }
}
