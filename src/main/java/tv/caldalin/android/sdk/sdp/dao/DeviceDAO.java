/*
 * Asks the device manager service, not the SDP, whether the app version meets a required minimum.
 * It parses the JSON reply itself instead of using a parser from the base class.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.objects.CheckVersion;

public class DeviceDAO extends BasicDAO{
	
	public DeviceDAO(final Context context, final IMetadataProvider emsMetadataProvider) {
		super(context, emsMetadataProvider);
	}
	
	public CheckVersion checkMinimalVersion(String deviceName, String deviceId, String version) throws SdkException{
		URIBuilder builder = new URIBuilder("check_minimal_version");
		InputStream is = null;
		
		try {
			builder.addParameter("uid", deviceId);
			// The board value comes from the metadata provider, not from an argument, and product
			// is sent only when a device name is given.
			builder.addParameter("board", metadataProvider.getDeviceType());
			if (deviceName != null) {
				builder.addParameter("product", deviceName);
			}
			builder.addParameter("version", version);
			is = sendQueryToDeviceManager(builder.toString());
			return parseJson(is);
		}

		catch (final IOException e) {
			throw new TransportException(e);
		}

		finally {
			IOUtils.closeQuietly(is);
		}			
	}
	
	/**
	 * Reads one top-level JSON object and keeps only minimalVersion and blockAuth. For example,
	 * {"minimalVersion":"2.1","blockAuth":true,"x":1} yields CheckVersion("2.1", true). If either
	 * key is missing, it returns null. The reader is not closed here; the caller's finally block
	 * closes the stream.
	 */
	private CheckVersion parseJson(InputStream stream) throws IOException {

		if (stream == null) {
			// Surfaces to checkMinimalVersion callers as a TransportException.
			throw new IOException("Input stearm should not be null");
		}

		JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
		reader.beginObject();
		String minimalVersion = null;
		Boolean blockAuth = null;

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("minimalVersion")) {
				minimalVersion = reader.nextString();
			}
			else if (name.equals("blockAuth")) {

				blockAuth = reader.nextBoolean();
			} else {
				// Unknown keys are skipped so that extra fields in the reply do not break parsing.
				reader.skipValue();
			}
		}
		reader.endObject();
		return minimalVersion != null && blockAuth != null ? new CheckVersion(minimalVersion,
				blockAuth) : null;
	}
}
