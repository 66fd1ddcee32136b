/*
 * Requests a DRM token from the SDP "drm/getToken" command and parses the reply into a DRMToken.
 * The two shorter overloads pass null for the optional drmId and action and then call the full
 * version.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;

public class DRMDAO extends BasicDAO implements IDRMDAO {

	public DRMDAO(Context context, IMetadataProvider metadataProvider) {
		super(context, metadataProvider);
	}

	@Override
	public DRMToken getToken(String drmType, String contentType, Long contentId, Long assetId)
			throws SdkException {
		return getToken(drmType, contentType, contentId, assetId, null);
	}

	@Override
	public DRMToken getToken(String drmType, String contentType, Long contentId, Long assetId,
			String action) throws SdkException {
		return getToken(null, drmType, contentType, contentId, assetId, action);
	}

	@Override
	public DRMToken getToken(Long drmId, String drmType, String contentType, Long contentId,
			Long assetId, String action) throws SdkException {
		URIBuilder builder = new URIBuilder("drm/getToken");

		// drmId and assetId are added only when non-null, while drmType, contentType and contentId
		// are always added.
		if (drmId != null) {
			builder.addParameter("drmId", drmId);
		}
		builder.addParameter("drmType", drmType);
		builder.addParameter("contentType", contentType);
		builder.addParameter("contentId", contentId);

		if (assetId != null) {
			builder.addParameter("assetId", assetId);
		}

		// Skips action when it is null or the empty string, per TextUtils.isEmpty.
		if (!TextUtils.isEmpty(action)) {
			builder.addParameter("action", action);
		}

		InputStream is = null;

		try {
			is = sendQueryToSdp(builder.toString());
			return getDRMTokenParser().parse(is);
		}

		catch (Exception e) {
			// Unlike the other DAOs shown, any exception, including runtime and parser failures,
			// is wrapped in a plain SdkException rather than a TransportException.
			throw new SdkException(e);
		}

		finally {
			IOUtils.closeQuietly(is);
		}
	}
}
