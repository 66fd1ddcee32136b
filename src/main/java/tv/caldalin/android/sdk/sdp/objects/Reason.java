/*
 * Holds an id, name, external id and description for one reason entry, each with a getter and
 * setter and null until set.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Reason dictionary entry kept in the local database.
 */
public class Reason {
    Long id;
    String name;
    /**
     * externalId is a String kept separate from the numeric id.
     */
    String externalId;
    String description;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
