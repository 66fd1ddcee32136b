/*
 * Describes a single programme slot of the schedule together with its credits, classification ids
 * and flags for recording, catch-up and blackout, as a bean whose methods only read or write one
 * field each. Every field is a boxed type or a reference, so anything not supplied stays null and
 * callers must check before unboxing. The fields are package-private, so code in this package can
 * read those that have only a setter here. No serialVersionUID is declared, so the default one
 * derives from the class structure and changes whenever fields or members change.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One program of the EPG. Serializable, because recordings (NPVRRecord) hold their program.
 */
public class EPG implements Serializable {
    /**
     * Program id, null until set because it is a Long rather than a long.
     */
    Long id;
    String name;
    String description;
    /**
     * Start and end are independent; nothing here checks that the end follows the start or that
     * either is set.
     */
    Date startDate;
    Date endDate;
    Long channelId;
    /**
     * serviceSpecId, contentId and discriminator have setters but no getters in this class.
     */
    Long serviceSpecId;
    Long contentId;
    String discriminator;
    String logo;
    Long accessLevelId;
    /**
     * Sort order of the access level is kept apart from accessLevelId and is not derived from it.
     */
    Integer accessLevelSortOrder;
    Boolean recommended;
    Boolean selectable;
    String bundle;
    /**
     * A single genre id, stored independently of the genresIds list; setting one never updates the
     * other.
     */
    Long genreId;
    /**
     * Both ratings are Strings stored exactly as given, with no parsing or range check.
     */
    String imdbRating;
    String kinopoiskRating;
    Long version;
    String year;
    /**
     * country is an Integer while countries below holds Long ids; each has its own setter and they
     * are not kept in step.
     */
    Integer country;
    Long category;
    Boolean live;
    Boolean repeat;
    Boolean free;
    String actors;
    String director;
    String producer;
    String screenwriter;
    String anchorperson;
    String banner;
    /**
     * These id lists are stored by reference, so later changes to the caller's list show through
     * here; a null list stays null rather than becoming empty.
     */
    List<Long> genresIds;
    List<Long> categoriesIds;
    List<Long> rubrics;
    List<Long> countries;
    List<Long> packages;
    /**
     * Field named HD as it stands, written by setHD; there is no getter for it here.
     */
    Boolean HD;
    Boolean recordable;
    /**
     * recSeries is separate from recordable; each is set on its own.
     */
    Boolean recSeries;
    /**
     * Series, season and combined season-series numbers are Strings; the combined value has its
     * own setter and is not built from the other two.
     */
    String seriesNumber;
    String seasonNumber;
    String seasonSeriesNumber;
    Boolean blackOutEnabled;
    String blackOutImage;
    /**
     * Catch-up duration as a Long; no unit or default is applied here, so it is null until set.
     */
    Long catchUpDuration;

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

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        // Stores the given Date object itself, so mutating that object afterwards also changes
        // this program's start.
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public void setServiceSpecId(Long serviceSpecId) {
        this.serviceSpecId = serviceSpecId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public void setDiscriminator(String discriminator) {
        this.discriminator = discriminator;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Long getAccessLevelId() {
        return accessLevelId;
    }

    public void setAccessLevelId(Long accessLevelId) {
        this.accessLevelId = accessLevelId;
    }

    public void setAccessLevelSortOrder(Integer accessLevelSortOrder) {
        this.accessLevelSortOrder = accessLevelSortOrder;
    }

    public Boolean getRecommended() {
        return recommended;
    }

    public void setRecommended(Boolean recommended) {
        this.recommended = recommended;
    }

    public void setSelectable(Boolean selectable) {
        this.selectable = selectable;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public Long getGenreId() {
        return genreId;
    }

    public void setGenreId(Long genreId) {
        this.genreId = genreId;
    }

    public void setImdbRating(String imdbRating) {
        this.imdbRating = imdbRating;
    }

    public void setKinopoiskRating(String kinopoiskRating) {
        this.kinopoiskRating = kinopoiskRating;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public Integer getCountry() {
        return country;
    }

    public void setCountry(Integer country) {
        this.country = country;
    }

    public void setCategory(Long category) {
        this.category = category;
    }

    public void setLive(Boolean live) {
        this.live = live;
    }

    public void setRepeat(Boolean repeat) {
        this.repeat = repeat;
    }

    public void setFree(Boolean free) {
        this.free = free;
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

    public String getScreenwriter() {
        return screenwriter;
    }

    public void setScreenwriter(String screenwriter) {
        this.screenwriter = screenwriter;
    }

    public String getAnchorperson() {
        return anchorperson;
    }

    public void setAnchorperson(String anchorperson) {
        this.anchorperson = anchorperson;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setGenresIds(List<Long> genresIds) {
        this.genresIds = genresIds;
    }

    public void setCategoriesIds(List<Long> categoriesIds) {
        this.categoriesIds = categoriesIds;
    }

    public void setRubrics(List<Long> rubrics) {
        this.rubrics = rubrics;
    }

    public void setCountries(List<Long> countries) {
        this.countries = countries;
    }

    public void setPackages(List<Long> packages) {
        this.packages = packages;
    }

    public void setHD(Boolean HD) {
        this.HD = HD;
    }

    public Boolean getRecordable() {
        return recordable;
    }

    public void setRecordable(Boolean recordable) {
        this.recordable = recordable;
    }

    public Boolean getRecSeries() {
        return recSeries;
    }

    public void setRecSeries(Boolean recSeries) {
        this.recSeries = recSeries;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    public String getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(String seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public String getSeasonSeriesNumber() {
        return seasonSeriesNumber;
    }

    public void setSeasonSeriesNumber(String seasonSeriesNumber) {
        this.seasonSeriesNumber = seasonSeriesNumber;
    }

    public Boolean getBlackOutEnabled() {
        return blackOutEnabled;
    }

    public void setBlackOutEnabled(Boolean blackOutEnabled) {
        this.blackOutEnabled = blackOutEnabled;
    }

    public String getBlackOutImage() {
        return blackOutImage;
    }

    public void setBlackOutImage(String blackOutImage) {
        this.blackOutImage = blackOutImage;
    }

    public Long getCatchUpDuration() {
        return catchUpDuration;
    }

    public void setCatchUpDuration(Long catchUpDuration) {
        this.catchUpDuration = catchUpDuration;
    }
}
