package tv.caldalin.android.sdk.sdp.objects;

/**
 * Purchased content item.
 */
public class PurchasedContent {
}
