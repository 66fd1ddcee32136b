package tv.caldalin.android.lime.mobile.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Stand-in for the app store's in-app billing helper: the store's billing service it talks to is not part
 * of this build. It answers "unpaid": setup completes, the inventory holds no purchase, and a purchase flow
 * ends without a purchase (as if the user cancelled). Results arrive on the main thread, as the store's do.
 * Only a test may hand the store a purchase (setStorePurchaseForTest); like every purchase the store
 * returns, it counts only if its signature verifies against the app's public key (Constants.PUBLIC_KEY).
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** The purchase the store holds for the user: none, unless a test set one. */
    private static String sStorePurchaseData;
    private static String sStoreSignature;

    private final String mSignatureBase64;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private boolean mSetupDone;
    private boolean mAsyncInProgress;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an operation starts while another one has not finished. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The context is not kept and no billing service is bound, unlike the store's helper, which
     * binds one during setup.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mSignatureBase64 = base64PublicKey;
    }

    /** For tests only: the store will report this signed purchase (null clears it). */
    public static void setStorePurchaseForTest(String purchaseData, String dataSignature) {
        sStorePurchaseData = purchaseData;
        sStoreSignature = dataSignature;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(() -> {
            // Setup always succeeds here, one main-thread turn later; the store's helper reports a
            // failure when its billing service cannot be reached.
            mSetupDone = true;
            logDebug("Billing set up.");
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // querySkuDetails and both SKU lists are ignored, so the inventory never carries product
        // details, unlike the store's helper, which fetches them when asked.
        mHandler.post(() -> {
            mAsyncInProgress = false;
            Inventory inventory = new Inventory();
            Purchase owned = verifiedPurchase(sStorePurchaseData, sStoreSignature);
            if (owned != null) {
                inventory.addPurchase(owned);
            }
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), inventory);
        });
    }

    /**
     * The store shows no purchase screen here: the flow comes back at once through handleActivityResult,
     * cancelled, or with the purchase a test set.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        logDebug("Purchase flow for " + sku + ", payload " + extraData);
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        final Intent data = new Intent();
        final int resultCode;
        if (sStorePurchaseData != null) {
            data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, sStorePurchaseData);
            data.putExtra(RESPONSE_INAPP_SIGNATURE, sStoreSignature);
            resultCode = Activity.RESULT_OK;
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        mHandler.post(() -> handleActivityResult(requestCode, resultCode, data));
    }

    /** Returns whether the result belonged to the purchase flow in progress (and was handled). */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mAsyncInProgress = false;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No data in the result."), null);
        } else if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase cancelled."), null);
        } else {
            Purchase purchase = verifiedPurchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                    data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            if (purchase == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "The purchase's signature did not verify."), null);
            } else {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase);
            }
        }
        return true;
    }

    /** Consumes a purchase the store holds; anything else is not owned. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        mHandler.post(() -> {
            mAsyncInProgress = false;
            IabResult result;
            // No store call is made: consuming only clears the test purchase, and only when its
            // JSON matches exactly.
            if (purchase.getOriginalJson().equals(sStorePurchaseData)) {
                sStorePurchaseData = null;
                sStoreSignature = null;
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed.");
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.");
            }
            listener.onConsumeFinished(purchase, result);
        });
    }

    /** The purchase, when its signature verifies against the app's public key; else null. */
    private Purchase verifiedPurchase(String purchaseData, String signature) {
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            return null;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(purchaseData.getBytes());
            if (!check.verify(Base64.decode(signature, Base64.DEFAULT))) {
                logDebug("Signature does not verify: " + purchaseData);
                return null;
            }
            return new Purchase(purchaseData, signature);
        } catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
            Log.w(TAG, "Purchase refused: " + e);
            return null;
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("Billing not set up, can't " + operation);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't " + operation + " while another operation runs.");
        }
        mAsyncInProgress = true;
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
