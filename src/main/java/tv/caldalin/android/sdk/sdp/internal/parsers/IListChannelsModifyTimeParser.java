/*
 * List parser that reads a stream into ChannelModifyTime objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.ChannelModifyTime;

public interface IListChannelsModifyTimeParser extends IListParser<ChannelModifyTime> {
}
