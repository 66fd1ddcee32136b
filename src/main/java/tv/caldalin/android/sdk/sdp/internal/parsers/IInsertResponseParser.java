/*
 * Single-value parser whose result from a stream is one Long.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

public interface IInsertResponseParser extends ISingleParser<Long> {
}
