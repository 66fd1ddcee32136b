/*
 * Builds a request path with a query string by appending name=value pairs, using "?" before the
 * first pair and "&" before every later one. A pair is appended only when its value is non-null.
 * Values are appended as given, except in the List overload, which URL-encodes its joined value,
 * so callers must encode other text themselves.
 */
package tv.caldalin.android.sdk.internal.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import tv.caldalin.android.sdk.sdp.objects.Language;

public class URIBuilder {

	private final static String FIRST_PARAMS_DELIMITER = "?";

	private final static String PARAMS_DELIMITER = "&";

	/**
	 * Set to false by the first appended pair; it does not check whether the starting URL already
	 * holds a "?".
	 */
	private boolean first = true;

	private StringBuilder uri;

	public URIBuilder() {
		this.uri = new StringBuilder();
	}

	public URIBuilder(String url) {
		this.uri = new StringBuilder(url);
	}

	public URIBuilder addParameter(String name, Language language) {
		return appendParameterIfNotNull(name, language != null ? language.getExternalId() : null);
	}

	public URIBuilder addParameter(String name, String value) {
		return appendParameterIfNotNull(name, value);
	}

	public URIBuilder addParameter(String name, Enum value) {
		return addParameter(name, value != null ? value.toString() : null);
	}

	public URIBuilder addParameter(String name, List<Long> list) throws UnsupportedEncodingException {
		// Joins ids with commas and then URL-encodes them, so [1, 2] becomes "1%2C2".
		String value = (list != null) ? URLEncoder.encode(ListUtils.toString(list), "UTF-8") : null;
		return appendParameterIfNotNull(name, value);
	}

	/**
	 * The Integer, Long and Boolean overloads return void, so they cannot be chained like the
	 * others.
	 */
	public void addParameter(String name, Integer value) {
		addParameter(name, value != null ? value.toString() : null);
	}

	public void addParameter(String name, Long value) {
		addParameter(name, value != null ? value.toString() : null);
	}

	public void addParameter(String name, Boolean value) {
		addParameter(name, value != null ? value.toString() : null);
	}

	public String buildString() {
		return this.uri.toString();
	}

	@Override
	public String toString() {
		return buildString();
	}

	/**
	 * Has a side effect: only the first call returns "?".
	 */
	private String appendDelimiter() {
		if (first) {
			first = false;
			return FIRST_PARAMS_DELIMITER;
		}
		return PARAMS_DELIMITER;
	}

	/**
	 * For example, new URIBuilder("a/b") given x=1, then y=null, then z=2 builds "a/b?x=1&z=2".
	 */
	public URIBuilder appendParameterIfNotNull(String name, String value) {
		if (value != null) {
			this.uri.append(appendDelimiter()).append(name).append("=").append(value);
		}
		return this;
	}
}
