/*
 * Mutable bean of values describing one video and how it is shown: status fields (result, code,
 * message), identity and source (video id, title, source URL, start time), a set of boolean flags,
 * several URL strings, and display options such as watermark and share link. It holds no logic.
 * Every field keeps its Java default (null, 0 or false) until its setter is called, so readers
 * must cope with unset values. The result, code and message fields are independent of each other;
 * nothing here keeps them consistent.
 */
package tv.caldalin.android.lime.mobile.model;

public class MegogoContentModel {
	private String result;
	private int code;
	private String message;
	private long videoId;
	private String title;
	private String srcUrl;
	private long playStartTime;
	
	/**
	 * The boolean setters drop the "is" prefix (setAutoplay, setLive, setWvdrm, setTV,
	 * setFavorite, setHierarchy). Under JavaBeans naming these properties are therefore autoplay,
	 * live, wvdrm, TV, favorite and hierarchy, not the field names.
	 */
	private boolean isAutoplay;
	private boolean isLive;
	private boolean isWvdrm;
	private boolean isHierarchy;
	
	private String drmType;
	private boolean isTV;
	
	private String advertUrl;
	private String wvls;
	private String startSessionUrl;
	
	private boolean isFavorite;
	private String streamType;
	private String contentType;
	/**
	 * Unlike the is-prefixed flags, parentalControlRequired, watermarkClickableEnabled and
	 * showBestQualityLink keep their field names as bean properties, through the getters
	 * isParentalControlRequired, isWatermarkClickableEnabled and isShowBestQualityLink.
	 */
	private boolean parentalControlRequired;
	private String watermark;
	private boolean watermarkClickableEnabled;
	
	private boolean showBestQualityLink;
	private String shareLink;
	/**
	 * The getter is isIs3d and the setter setIs3d, so the bean property name here is is3d, unlike
	 * the other is-prefixed flags.
	 */
	private boolean is3d;
	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getVideoId() {
		return videoId;
	}

	public void setVideoId(long videoId) {
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSrcUrl() {
		return srcUrl;
	}

	public void setSrcUrl(String srcUrl) {
		this.srcUrl = srcUrl;
	}

	public long getPlayStartTime() {
		return playStartTime;
	}

	public void setPlayStartTime(long playStartTime) {
		this.playStartTime = playStartTime;
	}

	public boolean isAutoplay() {
		return isAutoplay;
	}

	public void setAutoplay(boolean isAutoplay) {
		this.isAutoplay = isAutoplay;
	}

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	public boolean isWvdrm() {
		return isWvdrm;
	}

	public void setWvdrm(boolean isWvdrm) {
		this.isWvdrm = isWvdrm;
	}

	public String getDrmType() {
		return drmType;
	}

	public void setDrmType(String drmType) {
		this.drmType = drmType;
	}

	public boolean isTV() {
		return isTV;
	}

	public void setTV(boolean isTV) {
		this.isTV = isTV;
	}

	public String getAdvertUrl() {
		return advertUrl;
	}

	public void setAdvertUrl(String advertUrl) {
		this.advertUrl = advertUrl;
	}

	public String getWvls() {
		return wvls;
	}

	public void setWvls(String wvls) {
		this.wvls = wvls;
	}

	public String getStartSessionUrl() {
		return startSessionUrl;
	}

	public void setStartSessionUrl(String startSessionUrl) {
		this.startSessionUrl = startSessionUrl;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getStreamType() {
		return streamType;
	}

	public void setStreamType(String streamType) {
		this.streamType = streamType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public boolean isParentalControlRequired() {
		return parentalControlRequired;
	}

	public void setParentalControlRequired(boolean parentalControlRequired) {
		this.parentalControlRequired = parentalControlRequired;
	}

	public String getWatermark() {
		return watermark;
	}

	public void setWatermark(String watermark) {
		this.watermark = watermark;
	}

	public boolean isWatermarkClickableEnabled() {
		return watermarkClickableEnabled;
	}

	public void setWatermarkClickableEnabled(boolean watermarkClickableEnabled) {
		this.watermarkClickableEnabled = watermarkClickableEnabled;
	}

	public boolean isShowBestQualityLink() {
		return showBestQualityLink;
	}

	public void setShowBestQualityLink(boolean showBestQualityLink) {
		this.showBestQualityLink = showBestQualityLink;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public boolean isHierarchy() {
		return isHierarchy;
	}

	public void setHierarchy(boolean isHierarchy) {
		this.isHierarchy = isHierarchy;
	}

	public boolean isIs3d() {
		return is3d;
	}

	public void setIs3d(boolean is3d) {
		this.is3d = is3d;
	}

}
