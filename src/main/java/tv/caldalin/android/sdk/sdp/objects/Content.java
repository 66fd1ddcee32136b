/*
 * Mutable bean for the fields shared by the legacy content records, with plain getters and setters
 * that add no checks or defaults. Every field is a boxed or reference type, so anything left unset
 * stays null. The fields are protected, so subclasses such as ContentBundle can read them
 * directly. Getters return the stored references themselves, so lists and dates are shared with
 * callers.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Date;
import java.util.List;

/**
 * Common part of the legacy content records (movies, series, content bundles).
 */
public class Content {
    protected Long id;
    protected String name;
    /**
     * Kept as text, not as a number.
     */
    protected String year;
    protected String actors;
    protected String director;
    protected String producer;
    /**
     * Boxed like the other numbers: null when absent, so check it before unboxing or comparing.
     */
    protected Long ageLevel;
    protected Integer newDays;
    protected String description;
    protected String country;
    /**
     * Five separate image slots, each with its own field and accessor pair.
     */
    protected String logo;
    protected String logo2;
    protected String logo3;
    protected String logo4;
    protected String logo5;
    /**
     * Long here, while Dictionary holds accessLevelId as Integer, so matching the two needs a
     * numeric comparison.
     */
    protected Long accessLevelId;
    protected Integer accessLevelSortOrder;
    protected Boolean recommended;
    protected Long contentUsageRuleId;
    /**
     * Mutable Date objects, stored and returned without copying.
     */
    protected Date startDate;
    protected Date endDate;
    protected Float rating;
    protected Float imdbRating;
    protected Float kinopoiskRating;
    /**
     * These lists hold ids of other records, not the records themselves.
     */
    protected List<Long> packages;
    protected List<Long> genres;
    protected List<Long> bundles;
    protected List<Long> locations;
    /**
     * Asset objects themselves, unlike the id lists above.
     */
    protected List<Asset> previewAssets;
    protected List<Asset> contentAssets;
    protected String androidId;
    protected List<Long> audioPIDs;
    protected Long startTimeRestrictUTCsec;
    protected Long endTimeRestrictUTCsec;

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

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public Long getAgeLevel() {
        return ageLevel;
    }

    public void setAgeLevel(Long ageLevel) {
        this.ageLevel = ageLevel;
    }

    public Integer getNewDays() {
        return newDays;
    }

    public void setNewDays(Integer newDays) {
        this.newDays = newDays;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo2() {
        return logo2;
    }

    public void setLogo2(String logo2) {
        this.logo2 = logo2;
    }

    public String getLogo3() {
        return logo3;
    }

    public void setLogo3(String logo3) {
        this.logo3 = logo3;
    }

    public String getLogo4() {
        return logo4;
    }

    public void setLogo4(String logo4) {
        this.logo4 = logo4;
    }

    public String getLogo5() {
        return logo5;
    }

    public void setLogo5(String logo5) {
        this.logo5 = logo5;
    }

    public Long getAccessLevelId() {
        return accessLevelId;
    }

    public void setAccessLevelId(Long accessLevelId) {
        this.accessLevelId = accessLevelId;
    }

    public Integer getAccessLevelSortOrder() {
        return accessLevelSortOrder;
    }

    public void setAccessLevelSortOrder(Integer accessLevelSortOrder) {
        this.accessLevelSortOrder = accessLevelSortOrder;
    }

    /**
     * Returns the Boolean itself, null when unset, so unboxing it into a boolean throws
     * NullPointerException.
     */
    public Boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(Boolean recommended) {
        this.recommended = recommended;
    }

    public Long getContentUsageRuleId() {
        return contentUsageRuleId;
    }

    public void setContentUsageRuleId(Long contentUsageRuleId) {
        this.contentUsageRuleId = contentUsageRuleId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        // Stores the caller's Date, so later changes the caller makes to it show here.
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public Float getImdbRating() {
        return imdbRating;
    }

    public void setImdbRating(Float imdbRating) {
        this.imdbRating = imdbRating;
    }

    public Float getKinopoiskRating() {
        return kinopoiskRating;
    }

    public void setKinopoiskRating(Float kinopoiskRating) {
        this.kinopoiskRating = kinopoiskRating;
    }

    /**
     * No setter exists for genres, previewAssets or contentAssets, so only code with field access,
     * such as subclasses or classes in this package, can fill them.
     */
    public List<Long> getGenres() {
        return genres;
    }

    public List<Long> getBundles() {
        return bundles;
    }

    public void setBundles(List<Long> bundles) {
        // Keeps the caller's list reference.
        this.bundles = bundles;
    }

    public List<Asset> getPreviewAssets() {
        return previewAssets;
    }

    public List<Asset> getContentAssets() {
        return contentAssets;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public Long getStartTimeRestrictUTCsec() {
        return startTimeRestrictUTCsec;
    }

    public void setStartTimeRestrictUTCsec(Long startTimeRestrictUTCsec) {
        this.startTimeRestrictUTCsec = startTimeRestrictUTCsec;
    }

    public Long getEndTimeRestrictUTCsec() {
        return endTimeRestrictUTCsec;
    }

    public void setEndTimeRestrictUTCsec(Long endTimeRestrictUTCsec) {
        this.endTimeRestrictUTCsec = endTimeRestrictUTCsec;
    }
}
