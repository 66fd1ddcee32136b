/*
 * List parser that reads an input stream into TopChannel objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.TopChannel;

public interface ITopChannelsParser extends IListParser<TopChannel> {
}
