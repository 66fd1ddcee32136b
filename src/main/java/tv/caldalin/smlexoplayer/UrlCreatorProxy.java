/*
 * Adapts Player.UrlCreator to the interface WindowPauseLiveMediaSource needs, converting between
 * Uri, String and Date.
 */
package tv.caldalin.smlexoplayer;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Date;

import tv.caldalin.smlexoplayer.source.WindowPauseLiveMediaSource;

class UrlCreatorProxy implements WindowPauseLiveMediaSource.UrlCreator {
	private final Player.UrlCreator urlCreator;

	UrlCreatorProxy(Player.UrlCreator urlCreator) {
		this.urlCreator = urlCreator;
	}

	@Override
	public boolean setUrl(Uri url) {
		this.urlCreator.setUrl(url.toString());
		return this.urlCreator.isUrlAccepted();
	}

	@Override
	public Uri modifyUrl(long start, long end) {
		this.urlCreator.modifyUrl(new Date(start), new Date(end));
		// Blocks for up to the creator's default timeout; a null or empty answer becomes a null
		// Uri.
		final String modifiedUrl = this.urlCreator.waitForUrl(this.urlCreator.defaultTimeout());

		return TextUtils.isEmpty(modifiedUrl) ? null : Uri.parse(modifiedUrl);
	}
}
