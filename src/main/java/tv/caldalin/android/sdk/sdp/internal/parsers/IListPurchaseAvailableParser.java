/*
 * List parser that reads a stream into PurchaseAvailable objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;

public interface IListPurchaseAvailableParser extends IListParser<PurchaseAvailable> {
}
