/*
 * Audio track calls on the "audiopid" endpoints: set, get and delete. Each call builds a relative
 * path with URIBuilder, sends it through the inherited sendQueryToSdp, and parses the returned
 * stream with an inherited parser. Each call closes the response stream in finally and rethrows
 * any IOException as TransportException.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.objects.AudioTrackInfo;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public class AudioTracksDAO extends BasicDAO implements IAudioTracksDAO {

	public AudioTracksDAO(Context context, IMetadataProvider metadataProvider) {
		super(context, metadataProvider);
	}

	@Override
	public BasicResponse setAudioTrack(Long profileId, Long key, String type, String langCode, String codec,
			String channel, String name, String extra) throws SdkException {
		URIBuilder uri = new URIBuilder("audiopid/set");
		InputStream response = null;
		
		try {
			// Null ids are skipped by the builder, so those parameters are left out of the
			// request.
			uri.addParameter("profileId", profileId);
			uri.addParameter("key", key);
			// String parameters are URL-encoded here before being appended.
			uri.addParameter("type", encode(type));
			uri.addParameter("langCode", encode(langCode));
			uri.addParameter("codec", encode(codec));
			uri.addParameter("channel", encode(channel));
			uri.addParameter("name", encode(name));
			uri.addParameter("extra", encode(extra));

			// If sending throws, response stays null; closeQuietly accepts null.
			response = sendQueryToSdp(uri.toString());
			
			return getCommonResponseParser().parse(response);
		} catch (IOException e) {
			// UnsupportedEncodingException thrown by encode is an IOException, so it also arrives
			// here and is wrapped.
			throw new TransportException(e);
		} finally {
			IOUtils.closeQuietly(response);
		}
	}

	@Override
	public List<AudioTrackInfo> getAudioTracks(Long profileId) throws SdkException {
		URIBuilder uri = new URIBuilder("audiopid/get");
		InputStream response = null;
		
		try {
			if (profileId != null) {
				// With no profileId, the request goes out with no query string.
				uri.addParameter("profileId", profileId);
			}
			
			response = sendQueryToSdp(uri.toString());
			
			return getAudioTracksParser().parse(response);
		} catch (IOException e) {
			throw new TransportException(e);
		} finally {
			IOUtils.closeQuietly(response);
		}
	}

	@Override
	public BasicResponse deleteAudioTrack(String key, Long profileId) throws SdkException {
		URIBuilder uri = new URIBuilder("audiopid/delete");
		InputStream response = null;
		
		try {
			if (key != null) {
				uri.addParameter("key", key);
			}
			
			if (profileId != null) {
				uri.addParameter("profileId", profileId);
			}
			
			response = sendQueryToSdp(uri.toString());
			
			return getCommonResponseParser().parse(response);
		} catch (IOException e) {
			throw new TransportException(e);
		} finally {
			IOUtils.closeQuietly(response);
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		// Passes null through, so absent values stay null and are dropped by the builder;
		// otherwise, for example, "a b" becomes "a+b".
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}

}
