package tv.caldalin.android.lime.mobile.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (the app store's in-app billing service is not part of this build; see IabHelper): what the
 * store says the user owns, the purchases whose signatures verified.
 */
public class Inventory {
    private final List<Purchase> mPurchases = new ArrayList<>();

    void addPurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchases);
    }
}
