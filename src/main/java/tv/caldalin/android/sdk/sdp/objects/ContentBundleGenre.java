/*
 * Plain mutable holder for a bundle genre's id, name, description and sort order, with no checks.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Genre of content bundles, kept in the local database.
 */
public class ContentBundleGenre {
    Long id;
    String name;
    String description;
    /**
     * Boxed, so a genre without an order has null; code that sorts by it must handle that.
     */
    Integer sortOrder;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
