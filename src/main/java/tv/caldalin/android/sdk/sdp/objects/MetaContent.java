/*
 * Describes one catalogue entry with its classification ids, providers and assets, people, awards,
 * trailers, images and ratings. The class holds no logic: each method reads or writes one field,
 * list setters keep the caller's list, and every value is null until set. Nothing here enforces
 * which of the series, season and episode fields accompany which type, so consumers must tolerate
 * nulls in any of them.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Date;
import java.util.List;

/**
 * Item of the VOD catalogue: a movie, a series, a season or an episode (see type).
 */
public class MetaContent {
    Long id;
    String name;
    String description;
    /**
     * The only field that tells what kind of entry this is; nothing else in the class checks it
     * against the series and episode fields.
     */
    MetaContentType type;
    /**
     * Genres, groups, countries and rubrics are plain id lists, stored by reference with no copy
     * or de-duplication.
     */
    List<Long> genres;
    List<Long> groups;
    List<Long> countries;
    List<Long> rubrics;
    /**
     * Each provider carries its own asset list, so assets are reached through this list rather
     * than held on the entry.
     */
    List<MetaProvider> providers;
    /**
     * programs has a setter but no getter here; code in this package can read the field directly.
     */
    List<ProgramInfo> programs;
    List<MetaPerson> persons;
    List<MetaAward> awards;
    String originalName;
    String year;
    /**
     * Duration as an Integer with no unit applied here; null until set.
     */
    Integer duration;
    /**
     * Version is stored as given; no comparison or increment happens in this class.
     */
    Long version;
    /**
     * parent, seriesId, seriesUniqueId and seasonId are separate links set one by one; none is
     * derived from another, so they can disagree.
     */
    Long parent;
    Long seriesId;
    String seriesUniqueId;
    /**
     * Season and episode numbers are Integers, null until set; no range check keeps them positive.
     */
    Integer seasonNumber;
    Integer episodeNumber;
    String episodeName;
    /**
     * accessLevel is a Long stored as given; this class applies no restriction by it.
     */
    Long accessLevel;
    Boolean recommended;
    /**
     * Start and end Dates are stored by reference and not checked against each other.
     */
    Date startDate;
    Date endDate;
    /**
     * Trailers form a list, while images and ratings are single objects holding their own fields.
     */
    List<MetaTrailer> trailers;
    MetaImage images;
    MetaRating ratings;
    /**
     * googlePlayId has a setter only; there is no getter here.
     */
    String googlePlayId;
    /**
     * Service ids as Longs, stored by reference like the other id lists.
     */
    List<Long> services;
    Long seasonId;
    /**
     * DRM type as a free String; no value is validated here.
     */
    String drmType;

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

    public MetaContentType getType() {
        return type;
    }

    public void setType(MetaContentType type) {
        this.type = type;
    }

    public List<Long> getGenres() {
        return genres;
    }

    public void setGenres(List<Long> genres) {
        this.genres = genres;
    }

    public List<Long> getGroups() {
        return groups;
    }

    public void setGroups(List<Long> groups) {
        this.groups = groups;
    }

    public List<Long> getCountries() {
        return countries;
    }

    public void setCountries(List<Long> countries) {
        this.countries = countries;
    }

    public List<Long> getRubrics() {
        return rubrics;
    }

    public void setRubrics(List<Long> rubrics) {
        this.rubrics = rubrics;
    }

    public List<MetaProvider> getProviders() {
        return providers;
    }

    public void setProviders(List<MetaProvider> providers) {
        this.providers = providers;
    }

    public void setPrograms(List<ProgramInfo> programs) {
        this.programs = programs;
    }

    public List<MetaPerson> getPersons() {
        return persons;
    }

    public void setPersons(List<MetaPerson> persons) {
        this.persons = persons;
    }

    public List<MetaAward> getAwards() {
        return awards;
    }

    public void setAwards(List<MetaAward> awards) {
        this.awards = awards;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Long getParent() {
        return parent;
    }

    public void setParent(Long parent) {
        this.parent = parent;
    }

    public Long getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(Long seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesUniqueId() {
        return seriesUniqueId;
    }

    public void setSeriesUniqueId(String seriesUniqueId) {
        this.seriesUniqueId = seriesUniqueId;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(Integer episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public Long getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(Long accessLevel) {
        this.accessLevel = accessLevel;
    }

    public Boolean getRecommended() {
        return recommended;
    }

    public void setRecommended(Boolean recommended) {
        this.recommended = recommended;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<MetaTrailer> getTrailers() {
        return trailers;
    }

    public void setTrailers(List<MetaTrailer> trailers) {
        this.trailers = trailers;
    }

    public MetaImage getImages() {
        return images;
    }

    public void setImages(MetaImage images) {
        this.images = images;
    }

    public MetaRating getRatings() {
        return ratings;
    }

    public void setRatings(MetaRating ratings) {
        this.ratings = ratings;
    }

    public void setGooglePlayId(String googlePlayId) {
        this.googlePlayId = googlePlayId;
    }

    public List<Long> getServices() {
        return services;
    }

    public void setServices(List<Long> services) {
        this.services = services;
    }

    public Long getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(Long seasonId) {
        this.seasonId = seasonId;
    }

    public String getDrmType() {
        return drmType;
    }

    public void setDrmType(String drmType) {
        this.drmType = drmType;
    }
}
