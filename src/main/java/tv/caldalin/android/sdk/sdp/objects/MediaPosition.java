/*
 * Records where playback of one content item stopped for a named profile, with type, action,
 * resource and date fields beside the position value.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Date;

/**
 * Saved playback position of a content item (in seconds), per profile.
 */
public class MediaPosition {
    /**
     * Leaves every field null, including value.
     */
    public MediaPosition() {
    }

    /**
     * Fills five of the seven fields, leaving resourceId and date null; the primitive long is
     * boxed into value, so value is never null after this constructor.
     */
    public MediaPosition(String contentId, String type, long value, String action, String profileName) {
        this.contentId = contentId;
        this.type = type;
        this.value = value;
        this.action = action;
        this.profileName = profileName;
    }

    String contentId;
    String resourceId;
    String profileName;
    String type;
    String action;
    /**
     * Null when built with the no-arg constructor; getValue returns the boxed value, so unboxing
     * it then throws NullPointerException.
     */
    Long value;
    Date date;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
