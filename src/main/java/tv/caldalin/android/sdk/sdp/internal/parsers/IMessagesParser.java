/*
 * List parser that reads an input stream into Message objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.Message;

public interface IMessagesParser extends IListParser<Message> {
}
