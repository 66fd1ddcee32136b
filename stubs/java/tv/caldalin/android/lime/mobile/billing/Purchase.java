package tv.caldalin.android.lime.mobile.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (the app store's in-app billing service is not part of this build; see IabHelper): a purchase
 * as the store reports it, its signed JSON record and the signature over it.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;

    Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "Purchase(" + mSku + "): " + mOriginalJson;
    }
}
