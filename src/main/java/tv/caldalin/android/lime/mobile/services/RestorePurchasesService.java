/*
 * Started service that re-applies in-app subscription purchases. onStartCommand sets up IabHelper;
 * once setup succeeds, it queries the inventory. The inventory listener stores all purchases and
 * starts a ServicesLoader. When the loader delivers the service list, each purchase of type 3
 * whose service is active is replayed through BasePayServiceAsyncTask, and then the service stops
 * itself. Every step runs from a callback, and purchaseList is assigned before the loader starts,
 * so the loader callback always sees it set.
 */
package tv.caldalin.android.lime.mobile.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import androidx.loader.content.Loader;

import java.util.List;

import org.joda.time.DateTime;

import tv.caldalin.android.lime.mobile.app.Constants;
import tv.caldalin.android.lime.mobile.billing.IabHelper;
import tv.caldalin.android.lime.mobile.billing.IabResult;
import tv.caldalin.android.lime.mobile.billing.Inventory;
import tv.caldalin.android.lime.mobile.billing.Purchase;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.PurchaseDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.loaders.async.ServicesLoader;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.BasePayServiceAsyncTask;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class RestorePurchasesService extends Service {
    public static final String mTag = "RestorePurchasesService";
    /**
     * Written by the inventory listener and read by the loader callback.
     */
    private List<Purchase> purchaseList;
    private IabHelper mHelper;
    /**
     * Id passed when registering the loader listener.
     */
    public static final int listenerCode = 1001;
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.d(mTag, "Query inventory finished.");
            if (mHelper == null) return;

            // A failed query returns without calling stopSelf; only the loader callback below
            // stops the service.
            if (result.isFailure()) {
                return;
            }

            Logger.d(mTag, "Query inventory was successful.");
            purchaseList = inventory.getAllPurchases();

            ServicesLoader loader = new ServicesLoader(getApplicationContext());
            loader.registerListener(listenerCode, new Loader.OnLoadCompleteListener<List<ServiceDomain>>() {
                @Override
                public void onLoadComplete(
                        Loader<List<ServiceDomain>> loader,
                        List<ServiceDomain> data) {
                    if (data != null && data.size() > 0) {
                        // Services are indexed by id so each purchase's content id is a direct
                        // lookup; if ids repeat, the later entry wins.
                        LongSparseArray<ServiceDomain> serviceDomains = new LongSparseArray<>();
                        for (int i = 0; i < data.size(); i++) {
                            ServiceDomain temp = data.get(i);
                            serviceDomains.put(temp.service.getId(), temp);
                        }

                        for (int i = 0; i < purchaseList.size(); i++) {
                            Purchase purchase = purchaseList.get(i);

                            // Only purchases in state 0 that have a non-empty developer payload
                            // are parsed; all others are skipped.
                            if (purchase.getPurchaseState() == 0 &&
                                    !TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                                PurchaseDomain purchaseDomain = PurchaseDomain.parse(purchase.getDeveloperPayload());

                                if (purchaseDomain.getType() == 3) {
                                    ServiceDomain domain = serviceDomains.get(purchaseDomain.getContentId());
                                    if (domain != null) {
                                        if (domain.service.getActive()) {
                                            DateTime daytime = new DateTime();
                                            DateTime purchaseTime = new DateTime(purchase.getPurchaseTime());
                                            // The day difference ignores the year. Example: bought
                                            // on day 100 and today is day 110 gives 30 - 10 = 20
                                            // days; today is day 140 gives 30 - 40 = -10, which
                                            // becomes 365 - 10 = 355.
                                            int days = daytime.getDayOfYear() - purchaseTime.getDayOfYear();
                                            days = 30 - days;
                                            if (days < 0) days = 365 + days;
                                            Log.d(mTag, "restoring pay for: " + domain.toString());
                                            // The payload is split on semicolons, and its second
                                            // field must parse as a decimal int, or parseInt
                                            // throws here.
                                            String[] info = purchase.getDeveloperPayload().split(";");
                                            new BasePayServiceAsyncTask(getApplication(), true,
                                                    false, Integer.parseInt(info[1]), days).execute();
                                            // Cleared once per restored purchase, as the
                                            // server-change and time-zone receivers also do.
                                            PreferenceUtils.putBoolean("key_first_update", false);
                                        } else {
                                            Log.d(mTag, "already buyed: " + domain.toString());
                                        }
                                    } else {
                                        Log.d(mTag, "not found at services: " + purchase.toString());
                                    }
                                }
                            }
                        }
                    }
                    // Runs whether or not the list was empty, so the service stops after every
                    // completed load.
                    stopSelf();
                }
            });
            // The loader is started directly rather than through a LoaderManager, so the listener
            // above is its only consumer.
            loader.startLoading();
        }
    };

    protected boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        if (payload.contains(MetaDataManager.Companion.getDeviceId(this)))
            return true;
        else
            return false;
    }

    /**
     * Each call reaches onStartCommand, which runs initBilling again with a new helper.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RestorePurchasesService.class);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Billing setup is asynchronous, so this returns at once and the work goes on in the
        // listeners.
        initBilling();
        return super.onStartCommand(intent, flags, startId);
    }

    private void initBilling() {
        mHelper = new IabHelper(this, Constants.Companion.getPUBLIC_KEY());
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Logger.d(mTag, "Setup finished.");

                if (!result.isSuccess()) {
                    return;
                }

                if (mHelper == null) return;

                Logger.d(mTag, "Setup successful. Querying inventory.");
                try {
                    // An IllegalStateException is swallowed silently and an in-progress async
                    // operation is only logged; in both cases stopSelf is never reached.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IllegalStateException illegalStateException) {
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
