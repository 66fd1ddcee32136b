/*
 * Single-value parser whose result from a stream is one Integer.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

public interface ISingleIntegerParser extends ISingleParser<Integer> {
}
