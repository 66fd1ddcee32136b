/*
 * Obtains a ServiceAccount from the server, either by device authorization with a terminal UUID or
 * by binding with a token. Both send the device type, app version and device name, parse the
 * response into a ServiceAccount, and store it through the inherited setServiceAccount before
 * returning it. SdpHttpUnauthorizedException is rethrown as it is, ahead of the IOException
 * wrapping.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.DeviceUtils;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpHttpUnauthorizedException;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;

public class AuthorizationDAO extends BasicDAO implements IAuthorizationDAO {

	public AuthorizationDAO(Context context, IMetadataProvider metadataProvider) {
		super(context, metadataProvider);
	}

	@Override
	public ServiceAccount authorize(String terminalUuid)
			throws SdkException {
		// Non-demo authorization; sends demo=0.
		return authorize(terminalUuid, false);
	}

	@Override
	public ServiceAccount authorize(String terminalUuid, boolean demo)
			throws SdkException {
		URIBuilder uri = new URIBuilder("device/authorize");
		InputStream response = null;
		
		try {
			// getLanguage() must return non-null here. The value "system" or an empty external id
			// is replaced by getLocale().
			String lang = getLanguage().getExternalId();
			if (lang.equals("system") || lang.isEmpty()) {
				lang = getLocale();
			}
			
			// URLEncoder.encode throws NullPointerException on null, so the device type,
			// terminalUuid, app version and device name must all be non-null.
			uri.addParameter("deviceType", URLEncoder.encode(metadataProvider.getDeviceType(), "UTF-8"));
			uri.addParameter("uuid", URLEncoder.encode(terminalUuid, "UTF-8"));			
			uri.addParameter("appVersion", URLEncoder.encode(metadataProvider.getAppVersion(), "UTF-8"));
			uri.addParameter("terminalName", URLEncoder.encode(DeviceUtils.getDeviceName(), "UTF-8"));
			// Sent without URL encoding, unlike the other text parameters.
			uri.addParameter("lang", lang);
			uri.addParameter("demo", demo ? "1" : "0");
			response = sendQueryToSdp(uri.toString());

			ServiceAccount serviceAccount = getServiceAccountParser().parse(response);
			
			// The account is stored only after parsing succeeds; a failed parse leaves the stored
			// account unchanged.
			setServiceAccount(serviceAccount);
			
			return serviceAccount;
		} catch (SdpHttpUnauthorizedException e) {
			throw e;
		} catch (IOException e) {
			throw new TransportException(e);
		} finally {
			IOUtils.closeQuietly(response);
		}
	}

	@Override
	public ServiceAccount authorizeWithToken(String token) throws SdkException {
		URIBuilder uri = new URIBuilder("magticom/bind");
		InputStream response = null;
		
		try {
			uri.addParameter("deviceType", URLEncoder.encode(metadataProvider.getDeviceType(), "UTF-8"));
			// The UUID comes from the metadata provider here, not from a caller argument.
			uri.addParameter("uuid", URLEncoder.encode(metadataProvider.getUID(), "UTF-8"));			
			uri.addParameter("appVersion", URLEncoder.encode(metadataProvider.getAppVersion(), "UTF-8"));
			uri.addParameter("terminalName", URLEncoder.encode(DeviceUtils.getDeviceName(), "UTF-8"));
			uri.addParameter("token", URLEncoder.encode(token, "UTF-8"));
			// The Language overload sends the external id as it is, so a "system" or empty value
			// is not replaced by the locale, unlike in authorize.
			uri.addParameter("lang", getLanguage());
			response = sendQueryToSdp(uri.toString());

			ServiceAccount serviceAccount = getServiceAccountParser().parse(response);
			
			setServiceAccount(serviceAccount);
			
			return serviceAccount;
		} catch (SdpHttpUnauthorizedException e) {
			throw e;
		} catch (IOException e) {
			throw new TransportException(e);
		} finally {
			IOUtils.closeQuietly(response);
		}
	}
}
