/*
 * List parser that reads an input stream into Channel objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.Channel;

public interface IChannelsParser extends IListParser<Channel> {
}
