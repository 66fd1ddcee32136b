/*
 * List parser that reads an input stream into CheckVersion objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.CheckVersion;

public interface ICheckVersionParser extends IListParser<CheckVersion> {
}
