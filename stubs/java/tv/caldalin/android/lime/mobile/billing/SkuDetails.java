package tv.caldalin.android.lime.mobile.billing;

/**
 * Stand-in (the app store's in-app billing service is not part of this build; see IabHelper): a product's
 * details as the store lists them. ServicesPriceLoader only declares a map of them and calls no member.
 */
public class SkuDetails {
}
