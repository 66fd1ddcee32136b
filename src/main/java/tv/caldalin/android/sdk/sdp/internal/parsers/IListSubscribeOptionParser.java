/*
 * List parser that reads a stream into SubscribeOption objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.SubscribeOption;

public interface IListSubscribeOptionParser extends IListParser<SubscribeOption> {
}
