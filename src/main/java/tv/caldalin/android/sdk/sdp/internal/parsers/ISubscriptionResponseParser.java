/*
 * Single-value parser that reads a stream into one SubscriptionResponse.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.SubscriptionResponse;

public interface ISubscriptionResponseParser extends ISingleParser<SubscriptionResponse> {
}
