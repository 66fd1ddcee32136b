/*
 * Maps a format name to its parser factory: only "json" is accepted, matched case-insensitively,
 * and any other value, including the deprecated XML constant, throws
 * UnsupportedOperationException.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

public class ParserFactory {
	@Deprecated
	public static final String XML = "ncdxml";
	public static final String JSON = "json";
	private final String format;
	
	public ParserFactory (String format) {
		this.format = format;
	}
	
	public static IParserFactory getParserFactory(String format) {
		
		if (format.equalsIgnoreCase(JSON)) {
			return new JSONParserFactory();
		} else {
			throw new UnsupportedOperationException("Unsupported format: "+format);
		}
	}
}
