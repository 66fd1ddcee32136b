/*
 * List parser that reads an input stream into ChannelInfo objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.ChannelInfo;

public interface IChannelInfoParser extends IListParser<ChannelInfo> {
}
