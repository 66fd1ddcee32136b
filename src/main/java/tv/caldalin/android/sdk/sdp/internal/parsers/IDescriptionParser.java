/*
 * Map parser that reads a stream into Long keys mapped to Strings.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

public interface IDescriptionParser extends IMapParser<Long,String> {
}
