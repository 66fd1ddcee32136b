/*
 * Stream helpers: closing that ignores IOException on close, and reading a whole InputStream into
 * one String in a given charset, UTF-8 by default.
 */
package tv.caldalin.android.sdk.internal.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class IOUtils {

	public final static String UTF_8 = "UTF-8";

	public static void closeQuietly(Reader reader) {
		// The cast selects the Closeable overload; without it this call would resolve to itself
		// and recurse forever.
		closeQuietly((Closeable) reader);
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {}
		}
	}

	public static String toString(InputStream is) throws IOException {
		return toString(is, UTF_8);
	}
	
	public static String toString(InputStream is, String charsetName) throws IOException {
		if (is == null) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder(); 
		BufferedReader br = new BufferedReader(new InputStreamReader(is, charsetName)); 
		String cache;
		
		try {
			// readLine drops line terminators, so lines are joined with no separator: "a\nb"
			// becomes "ab".
			while ((cache = br.readLine()) != null) 
			{ 
			    sb.append(cache); 
			}
		} finally {
			// Closing the BufferedReader also closes the wrapped InputStream, even when reading
			// fails.
			br.close();
		}

		return sb.toString();
	}
}
