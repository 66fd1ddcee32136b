/*
 * Holds one feed entry: id, name, description, type, image, link, duration and a display window.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Date;

/**
 * Recommended item or banner of the user feed.
 */
public class RecomContent {
    Long id;
    String name;
    String description;
    /**
     * type is a free String; this class does not tell items from banners by it.
     */
    String type;
    String image;
    /**
     * startDate and endDate, like description, have setters but no getters here.
     */
    Date startDate;
    Date endDate;
    /**
     * External URL stored as given, without validation.
     */
    String extUrl;
    /**
     * Duration is an Integer with no unit applied here; null until set.
     */
    Integer duration;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getExtUrl() {
        return extUrl;
    }

    public void setExtUrl(String extUrl) {
        this.extUrl = extUrl;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }
}
