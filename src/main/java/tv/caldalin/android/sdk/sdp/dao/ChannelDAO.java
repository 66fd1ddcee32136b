/*
 * Fetches channel lists, EPG entries, EPG descriptions and channel update times from the SDP
 * backend. Each public overload fills in defaults, such as the language from the base class's
 * getLanguage(), and then calls one of a few worker methods. Each worker builds a command path
 * plus query parameters with URIBuilder, sends it through sendQueryToSdp, hands the returned
 * stream to a parser from BasicDAO, and closes the stream in a finally block. IOExceptions are
 * rethrown as TransportException.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.DateUtils;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.ListUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.objects.Channel;
import tv.caldalin.android.sdk.sdp.objects.ChannelModifyTime;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.sdk.sdp.objects.Language;

public class ChannelDAO extends BasicDAO implements IChannelDAO {

	public ChannelDAO(final Context context, final IMetadataProvider metadataProvider) {
		super(context, metadataProvider);
	}

	/**
	 * Passes null ids and null from/to down the chain, so the request carries only the language,
	 * an id parameter built from null, and no paging bounds.
	 */
	@Override
	public List<Channel> getChannels() throws SdkException {
		return getChannels(getLanguage());
	}

	public List<Channel> getChannels(final Language language) throws SdkException {
		return getChannels(language, null, null, null);
	}

	@Override
	public List<Channel> getChannels(final Integer from, final Integer to) throws SdkException {
		return getChannels(getLanguage(), from, to);
	}

	public List<Channel> getChannels(Language language, Integer from, Integer to)
			throws SdkException {
		return getChannels(language, null, from, to);
	}

	@Override
	public List<Channel> getChannels(final List<Long> ids) throws SdkException {
		return getChannels(getLanguage(), ids);
	}

	public List<Channel> getChannels(Language language, List<Long> ids) throws SdkException {
		return getChannels(language, ids, null, null);
	}

	/**
	 * Worker for every channel-list overload; its result is whatever the channels parser builds
	 * from the "channels/list" response.
	 */
	public List<Channel> getChannels(Language language, List<Long> ids, Integer from, Integer to)
			throws SdkException {
		URIBuilder builder = new URIBuilder("channels/list");
		InputStream is = null;

		try {

			// The language and the id list are added without a null check, while from and to are
			// added only when set.
			builder.addParameter("lang", language);

			builder.addParameter("id", ids);

			if (from != null) {
				builder.addParameter("from", from);
			}

			if (to != null) {
				builder.addParameter("to", to);
			}

			is = sendQueryToSdp(builder.toString());
			// The stream is parsed before the finally block closes it, so the parser must consume
			// everything it needs before returning.
			return getChannelsParser().parse(is);
		}

		catch (IOException e) {
			// Only I/O failures are wrapped here; SdkExceptions from sending or parsing pass
			// through unchanged.
			throw new TransportException(e);
		}

		finally {
			// Runs on success and failure alike; is is still null if sendQueryToSdp threw.
			IOUtils.closeQuietly(is);
		}
	}

	@Override
	public List<EPG> getEpg(String text) throws SdkException {
		// Free-text search is the only EPG call shown that uses the uncached "epg/list" command;
		// the others use "cached/epg/list".
		return getEpg("epg/list", getLanguage(), null, text, null, null, null, null, null, null);
	}

	@Override
	public List<EPG> getEpg(Long epgId, final Date startDate, final Date stopDate)
			throws SdkException {
		// The single id goes into the list passed as channelIds, so it is sent as the channelId
		// parameter, with a fixed window of from 0 to 8000.
		List<Long> ids = new ArrayList<Long>();
		ids.add(epgId);
		return getEpg(ids, startDate, stopDate, 0, 8000);
	}

	@Override
	public List<EPG> getEpg(final List<Long> channelIds, final Date startDate,
			final Date stopDate, final Integer from, final Integer to) throws SdkException {
		return getEpg("cached/epg/list", getLanguage(), channelIds, null, startDate, stopDate, null,
				null, from, to);
	}

	@Override
	public List<EPG> getEpgByIds(List<Long> ids) throws SdkException {
		// These ids are sent as the "id" parameter, not as channelId.
		return getEpg("cached/epg/list", getLanguage(), null, null, null, null, ids, null, null,
				null);
	}

	/**
	 * Worker for all EPG queries: each of the nine filters is added unconditionally, id lists are
	 * joined by ListUtils.toString and dates are formatted by DateUtils.toSdpDateTime. returnDsc
	 * is always null in the callers shown.
	 */
	public List<EPG> getEpg(final String cmdName, final Language language,
			final List<Long> channelId, String string, final Date startDate, final Date stopDate,
			List<Long> epgIds, final Boolean isReturnDsc, final Integer from, final Integer to)
			throws SdkException {

		final URIBuilder builder = new URIBuilder(cmdName);
		InputStream is = null;

		try {
			builder.addParameter("lang", language);
			builder.addParameter("id", ListUtils.toString(epgIds));
			builder.addParameter("from", from);
			builder.addParameter("to", to);
			builder.addParameter("channelId", ListUtils.toString(channelId));
			builder.addParameter("startDate", DateUtils.toSdpDateTime(startDate));
			builder.addParameter("stopDate", DateUtils.toSdpDateTime(stopDate));
			builder.addParameter("text", string);
			builder.addParameter("returnDsc", isReturnDsc);

			// The first timing covers only the call that returns the stream; reading and parsing
			// it is timed separately below.
			long t1 = System.currentTimeMillis();

			is = sendQueryToSdp(builder.toString());

			Log.i("SplashLoaderInfo",
					"channelDAO load Epg from server " + (System.currentTimeMillis() - t1) + " ms");
			long t2 = System.currentTimeMillis();
			List<EPG> result = getEPGParser().parse(is);

			Log.i("SplashLoaderInfo",
					"channelDAO parse Epg " + (System.currentTimeMillis() - t2) + " ms");
			return result;
		}

		catch (final IOException e) {
			throw new TransportException(e);
		}

		finally {
			IOUtils.closeQuietly(is);
		}
	}

	@Override
	public Map<Long, String> getDescription(final Long epgId) throws SdkException {
		// Wraps the single id in a list, so the "id" parameter is built the same way as for the
		// batch call.
		return getDescriptions(ListUtils.toList(epgId));
	}

	@Override
	public Map<Long, String> getDescriptions(final List<Long> ids) throws SdkException {
		return getDescriptions(ids, getLanguage());
	}

	public Map<Long, String> getDescriptions(final List<Long> ids, final Language language) throws SdkException {
		// The builder is set up outside the try, so only the request and parsing are covered by
		// the IOException handling and the finally block.
		URIBuilder builder = new URIBuilder("epg/get_dsc");
		builder.addParameter("id", ListUtils.toString(ids));
		builder.addParameter("lang", language);
		InputStream is = null;

		try {
			is = sendQueryToSdp(builder.toString());
			return getDescriptionListParser().parse(is);
		}

		catch (final IOException e) {
			throw new TransportException(e);
		}

		finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * Sends "channels/getLastUpdate" with no parameters, not even a language.
	 */
	public List<ChannelModifyTime> getChannelsModifyTime() throws SdkException {
		final URIBuilder builder = new URIBuilder("channels/getLastUpdate");
		InputStream is = null;

		try {
			is = sendQueryToSdp(builder.toString());
			return getChannelsModifyTimeParser().parse(is);
		}

		catch (final IOException e) {
			throw new TransportException(e);
		}

		finally {
			IOUtils.closeQuietly(is);
		}
	}
}
