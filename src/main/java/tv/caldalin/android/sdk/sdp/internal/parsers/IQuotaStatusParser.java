/*
 * Single-value parser whose result is typed only as Object.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

public interface IQuotaStatusParser extends ISingleParser<Object> {
}
