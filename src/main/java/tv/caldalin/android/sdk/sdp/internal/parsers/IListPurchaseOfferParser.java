/*
 * List parser that reads a stream into PurchaseOffer objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;

public interface IListPurchaseOfferParser extends IListParser<PurchaseOffer> {
}
