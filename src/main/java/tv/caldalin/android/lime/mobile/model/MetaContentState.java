/*
 * Bundles a MetaContentDomain with one of two sets of access data: a license server string with
 * its header strings, or a list of DRMToken objects with an optional asset id. Fields the chosen
 * constructor does not supply stay null, and assetId stays 0 unless the three-argument constructor
 * is used.
 */
package tv.caldalin.android.lime.mobile.model;

import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;

public class MetaContentState {
	private final MetaContentDomain metaContentDomain;
	public 	String licenseServer;
	public 	List<String> licenseServerHeaders;

	private List<DRMToken> drmToken;
	public int assetId;

	public MetaContentState(MetaContentDomain content, String licenseServer, List<String> licenseServerHeaders) {
		this.metaContentDomain = content;
		this.licenseServer = licenseServer;
		this.licenseServerHeaders = licenseServerHeaders;
	}
	public MetaContentState (MetaContentDomain content, List<DRMToken> drmToken) {
		this.metaContentDomain = content;
		this.drmToken = drmToken;
	}
	public MetaContentState(MetaContentDomain contentDomain, List<DRMToken> drmToken, int assetId) {
		this(contentDomain, drmToken);
		this.assetId = assetId;
	}

	public MetaContentDomain getContent() {
	    return metaContentDomain;
	}
	
	public List<DRMToken>  getDrmToken() {
		return drmToken;
	}
	
}
