/*
 * Carries the details of a purchase request: the content, package, offer and SKU involved, and
 * whether the Google route is used. Each richer constructor delegates to the six-argument one and
 * then sets one or two extra fields on top.
 */
package tv.caldalin.android.lime.mobile.event;

public class BuyContentEvent {

    public int type;
    public long contentId;
    public long packageId;
    public long purchaseOfferId;
    public String sku;
    public boolean withGoogle;
    public int subscribeOptionId;
    public String assetName;
    /**
     * This -1 stays unless the ruleId overload supplies a value, so -1 means no rule was given;
     * coast follows the same rule with the cost overloads.
     */
    public long ruleId = -1;
    public long coast = -1;

    /**
     * Sets only the option and content ids. type, sku, packageId and purchaseOfferId stay zero or
     * null, while ruleId and coast keep -1.
     */
    public BuyContentEvent(int subscribeOptionId, int contentId) {
        this.subscribeOptionId = subscribeOptionId;
        this.contentId = contentId;
    }

    public BuyContentEvent(int type, long contentId, String sku, long packageId, String assetName, boolean withGoogle) {
        this.type = type;
        this.contentId = contentId;
        this.sku = sku;
        this.ruleId = -1;
        this.packageId = packageId;
        this.assetName = assetName;
        this.withGoogle = withGoogle;
    }

    public BuyContentEvent(int type, long contentId, String sku, long packageId, long ruleId, String assetName, boolean withGoogle) {
        this(type, contentId, sku, packageId, assetName, withGoogle);
        this.ruleId = ruleId;
    }

    public BuyContentEvent(int type, long contentId, String sku, long packageId, String assetName, boolean withGoogle, long coast) {
        this(type, contentId, sku, packageId, assetName, withGoogle);
        this.coast = coast;
    }

    /**
     * In this overload coast comes before assetName, the reverse of the seven-argument cost
     * constructor.
     */
    public BuyContentEvent(int type, long contentId, String sku, long packageId, long coast, String assetName, boolean withGoogle, long PurchaseOfferId) {
        this(type, contentId, sku, packageId, assetName, withGoogle);
        this.coast = coast;
        this.purchaseOfferId = PurchaseOfferId;
    }
}
