/*
 * List parser that reads an input stream into String values.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

public interface IMetaContentYearsParser extends IListParser<String> {
}
