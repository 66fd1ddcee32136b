/*
 * Holds a logo string and a list of screenshot strings for one catalogue entry.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.List;

/**
 * Images of a meta content item: the logo and the screenshots.
 */
public class MetaImage {
    String logo;
    List<String> screenshots;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }

    /**
     * Keeps the caller's list itself; a null list stays null.
     */
    public void setScreenshots(List<String> screenshots) {
        this.screenshots = screenshots;
    }
}
