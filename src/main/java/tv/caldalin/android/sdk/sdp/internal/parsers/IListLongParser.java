/*
 * List parser that reads an input stream into Long values.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

public interface IListLongParser extends IListParser<Long> {
}
