/*
 * Mutable holder for one playable asset record: its id, file name, play URL, protocol and
 * duration, plus an encryption flag and DRM identifiers. Each field is set and read through a
 * plain getter/setter pair with no validation, so any value stays null until it is set.
 */
package tv.caldalin.android.sdk.sdp.objects;

public class MetaAsset {

    /**
     * Fields other than playURL and protocolId have package access, so classes in this package can
     * read or assign them directly without going through the setters.
     */
    Long id;
    String assetFileName;
    private String playURL;
    private Long protocolId;
    Integer duration;
    /**
     * This is a boxed Boolean, so getCrypted may return null, and unboxing it in a condition
     * throws NullPointerException when it was never set.
     */
    Boolean crypted;
    Long drmId;
    String assetId;
    String drmType;
    Long drmAssetId;

    public String getAssetFileName() {
        return assetFileName;
    }

    public void setAssetFileName(String assetFileName) {
        this.assetFileName = assetFileName;
    }

    public String getPlayURL() {
        return playURL;
    }

    public void setPlayURL(String playURL) {
        this.playURL = playURL;
    }

    public Long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Long protocolId) {
        this.protocolId = protocolId;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Boolean getCrypted() {
        return crypted;
    }

    public void setCrypted(Boolean crypted) {
        this.crypted = crypted;
    }

    public Long getDrmId() {
        return drmId;
    }

    public void setDrmId(Long drmId) {
        this.drmId = drmId;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setDrmType(String drmType) {
        this.drmType = drmType;
    }

    public String getDrmType() {
        return drmType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDrmAssetId(Long drmAssetId) {
        this.drmAssetId = drmAssetId;
    }

    public Long getDrmAssetId() {
        return drmAssetId;
    }

    @Override
    public String toString() {
        // Builds a debug string by concatenation; null fields print as the text null, and string
        // fields are wrapped in single quotes, as in assetFileName='a.mp4'.
        return "MetaAsset{" +
                "id=" + id +
                ", assetFileName='" + assetFileName + '\'' +
                ", playURL='" + playURL + '\'' +
                ", protocolId=" + protocolId +
                ", duration=" + duration +
                ", crypted=" + crypted +
                ", drmId=" + drmId +
                ", assetId='" + assetId + '\'' +
                ", drmType='" + drmType + '\'' +
                '}';
    }
}
