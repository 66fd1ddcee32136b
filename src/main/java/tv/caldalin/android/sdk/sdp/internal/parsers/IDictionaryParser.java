/*
 * List parser that reads an input stream into Dictionary objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public interface IDictionaryParser extends IListParser<Dictionary> {
}
