/*
 * Ties a catalogue entry to one provider, with channel and content ids, a mobile flag and the
 * provider's asset list.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.List;

/**
 * Provider of a meta content item with the assets it serves.
 */
public class MetaProvider {
    Long providerId;
    Long contentId;
    Long channelId;
    /**
     * Boolean, so it can be null as well as true or false; there is no getter for it here.
     */
    Boolean mobileAllowed;
    List<MetaAsset> assets;

    public Long getProviderId() {
        return providerId;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public void setMobileAllowed(Boolean mobileAllowed) {
        this.mobileAllowed = mobileAllowed;
    }

    public List<MetaAsset> getAssets() {
        return assets;
    }

    public void setAssets(List<MetaAsset> assets) {
        this.assets = assets;
    }
}
