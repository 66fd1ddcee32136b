/*
 * List parser that reads an input stream into NPVRRecord objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;

public interface INPVRListParser extends IListParser<NPVRRecord> {
}
