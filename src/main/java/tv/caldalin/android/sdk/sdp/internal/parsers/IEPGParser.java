/*
 * List parser that reads an input stream into EPG objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.EPG;

public interface IEPGParser extends IListParser<EPG> {
}
