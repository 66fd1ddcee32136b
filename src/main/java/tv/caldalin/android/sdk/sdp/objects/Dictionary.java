/*
 * One mutable record shape shared by several dictionaries; fields a given dictionary does not use
 * stay null.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.List;

/**
 * Entry of one of the SDP dictionaries (genres, countries, providers, DRM systems, access levels
 * ...). The DRM fields are filled for DRM system entries only.
 */
public class Dictionary {
    Long id;
    String name;
    /**
     * description and version have setters but no getters in this class.
     */
    String description;
    String externalId;
    Integer sortOrder;
    Long version;
    /**
     * Integer here, while Content holds accessLevelId as Long, so compare them by numeric value:
     * Integer.equals given a Long returns false.
     */
    Integer accessLevelId;
    /**
     * Null when the entry does not say, so check before unboxing.
     */
    Boolean drmTokenNeeded;
    List<DrmAdditionalParam> drmAdditionalParams;
    List<String> drmLicenseServers;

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

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Integer getAccessLevelId() {
        return accessLevelId;
    }

    public void setAccessLevelId(Integer accessLevelId) {
        this.accessLevelId = accessLevelId;
    }

    /**
     * The getter uses the get prefix rather than is and returns the boxed value, which may be
     * null.
     */
    public Boolean getDrmTokenNeeded() {
        return drmTokenNeeded;
    }

    public void setDrmTokenNeeded(Boolean drmTokenNeeded) {
        this.drmTokenNeeded = drmTokenNeeded;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<DrmAdditionalParam> getDrmAdditionalParams() {
        return drmAdditionalParams;
    }

    public void setDrmAdditionalParams(List<DrmAdditionalParam> drmAdditionalParams) {
        this.drmAdditionalParams = drmAdditionalParams;
    }

    public List<String> getDrmLicenseServers() {
        return drmLicenseServers;
    }

    public void setDrmLicenseServers(List<String> drmLicenseServers) {
        this.drmLicenseServers = drmLicenseServers;
    }
}
