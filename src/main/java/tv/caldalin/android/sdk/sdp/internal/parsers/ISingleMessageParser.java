/*
 * Single-value parser that reads an input stream into one Message.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.Message;

public interface ISingleMessageParser extends ISingleParser<Message> {
}
