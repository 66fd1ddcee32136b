package tv.caldalin.android.lime.mobile.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

import tv.caldalin.android.lime.mobile.app.Constants;
import tv.caldalin.android.lime.mobile.billing.IabHelper;
import tv.caldalin.android.lime.mobile.billing.IabResult;
import tv.caldalin.android.lime.mobile.billing.Inventory;
import tv.caldalin.android.lime.mobile.billing.Purchase;
import tv.caldalin.android.lime.mobile.billing.zala.PurchaseResult;
import tv.caldalin.android.lime.mobile.billing.zala.PurchaseVodAsynkTask;
import tv.caldalin.android.lime.mobile.billing.zala.SubscribeServiceWebAction;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.PurchaseDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.loaders.async.ServicesPriceLoader;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.BasePayServiceAsyncTask;
import tv.caldalin.android.lime.mobile.utils.Logger;

/**
 * Abstract class that contains billing info.
 *
 * @see ABaseMessageActivity
 */
abstract public class ABaseBillingActivity extends ABaseMessageActivity {

    /**
     * The m helper.
     */
    private IabHelper mHelper;
    /**
     * The Rc request.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * The Last payloaddif canceled.
     */
    private String lastPayloadifCanceled;
    /**
     * The Last skudif canceled.
     */
    private String lastSkudifCanceled;
    /**
     * The M setup done.
     */
    private boolean mSetupDone = false;
    /**
     * Once inventory loads, this listener consumes every owned purchase whose payload parses to
     * type 3. The consumed callback only logs, so no other follow-up is triggered.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(final IabResult result,
                                             final Inventory inventory) {

            Logger.d(getMTag(), "Query inventory finished.");

            // The helper is set to null in onDestroy, so this guard drops a result that arrives
            // after the activity is gone.
            if (mHelper == null) return;

            if (result.isFailure()) {
                return;
            }

            Logger.d(getMTag(), "Query inventory was successful.");
            for (Purchase p : inventory.getAllPurchases()) {
                String payload = p.getDeveloperPayload();
                if (!TextUtils.isEmpty(payload)
                        && PurchaseDomain.parse(payload).getType() == 3) {
                    try {
                        mHelper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                Log.d(TAG,"ConsumeBugBuyedServices called with: purchase = [" + purchase + "]");
                            }
                        });
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * The M purchase finished listener.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
            onPuchaseFinished(result, purchase);
        }
    };
    /**
     * The M consume finished listener.
     */
    protected IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(final Purchase purchase, final IabResult result) {
            onConsumeFinish(purchase,result);
        }
    };

    /**
     * On create.
     *
     * @param savedInstanceState Parameter.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBilling();
    }

    /**
     * On activity result.
     *
     * @param requestCode Parameter.
     * @param resultCode  Parameter.
     * @param data        Parameter.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // After onDestroy, results are not forwarded to super either.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Logger.d(getMTag(), "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * On destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the helper after super.onDestroy is the signal that every asynchronous callback
        // in this class checks before doing any further work.
        mHelper = null;
    }

    /**
     * Init billing.
     */
    private void initBilling() {
        mHelper = new IabHelper(this, Constants.Companion.getPUBLIC_KEY());

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Logger.d(getMTag(), "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // mSetupDone lets launchPurchaseFlow skip a second setup. It stays false if setup
                // failed, and in that case the flow retries setup.
                mSetupDone = true;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Logger.d(getMTag(), "Setup successful. Querying inventory.");
                try {
                    // The loader with id 1324 is created only after setup succeeds, because
                    // ServicesPriceLoader receives the ready helper.
                    mHelper.queryInventoryAsync(true, null, null, mGotInventoryListener);
                    // 1324 is the id of the services price loader
                    getSupportLoaderManager().initLoader(1324,
                            null, new LoaderManager.LoaderCallbacks<List<ServiceDomain>>() {
                                @Override
                                public Loader<List<ServiceDomain>> onCreateLoader(final int id, final Bundle args) {
                                    return new ServicesPriceLoader(getBaseContext(), mHelper);
                                }

                                @Override
                                public void onLoadFinished(final Loader<List<ServiceDomain>> loader,
                                                           final List<ServiceDomain> data) {
                                }

                                @Override
                                public void onLoaderReset(final Loader<List<ServiceDomain>> loader) {
                                }
                            });
                    getSupportLoaderManager().getLoader(1324).startLoading();
                } catch (IllegalStateException e) {
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On pucahse finished.
     *
     * @param result   the result
     * @param purchase the purchase
     */
    protected void onPuchaseFinished(final IabResult result, final Purchase purchase) {
        Logger.d(getMTag(), "Purchase finished: " + result + ", purchase: " + purchase);

        if (result.isFailure()) {
            // Any failure, cancellation included, posts a "cancel" action with the payload saved
            // by launchPurchaseFlow, then clears that payload. This means a later
            // verifyDeveloperPayload must not run before a new flow sets it again.
            BusProvider.getInstanceBus().post(new SubscribeServiceWebAction(lastPayloadifCanceled,
                    "cancel", false, false, 1));
            lastPayloadifCanceled = null;
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;

        // The purchase is accepted only when the second ";"-separated field of its payload equals
        // that of the payload sent at launch. For example, "a;42;x" matches "b;42;y". A payload
        // with fewer than two fields throws.
        if (!verifyDeveloperPayload(purchase)) return;

        Logger.d(getMTag(), "Purchase successful.");
        String payload = purchase.getDeveloperPayload();
        if (!TextUtils.isEmpty(payload)) {
            if (PurchaseDomain.parse(payload).getType() == 3) {
                consumeAsync(purchase, mConsumeFinishedListener);
            } else {
                consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    }

    /**
     * Consume async.
     *
     * @param purchase          the purchase
     * @param onConsumeListener the on consume listener
     */
    protected void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener onConsumeListener) {
        // Consume the purchase async.
        if (mHelper != null) {
            try {
                mHelper.consumeAsync(purchase, onConsumeListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On consume finish.
     *
     * @param purchase the purchase
     * @param result   the result
     */
    protected void onConsumeFinish(final Purchase purchase, final IabResult result) {
        Logger.d(getMTag(), "Consumption finished. Purchase: " + purchase + ", result: " + result);

        // if we were disposed of in the meantime, quit.
        if (mHelper == null) {
            return;
        }

        if (result.isFailure()) {
            showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED);
            return;
        }

        String payload = purchase.getDeveloperPayload();
        if (!TextUtils.isEmpty(payload)) {
            // The payload must have at least two ";"-separated fields, and the second must be an
            // integer. For example, "s;1234" gives 1234. Otherwise an exception is thrown.
            int providerServiceId = Integer.parseInt(payload.split(";")[1]);
            String deviceId = MetaDataManager.Companion.getDeviceId(this);
            // Type 3 payloads go to the subscription path with billing type 1; all other payloads
            // are saved and sent to the VOD purchase task.
            if (new PurchaseDomain(deviceId, payload, System.currentTimeMillis()).getType() == 3) {
                onSubscribeConsumed(providerServiceId, 1);
            } else {
                PurchaseDomain purchaseDomain = new PurchaseDomain("", payload, System.currentTimeMillis());
                if (result.isSuccess() && purchaseDomain.getContentId() != 3) {
                    purchaseDomain.save(getContentResolver());
                    startPurchaseVodAsynkTask(purchaseDomain, false);
                }
            }
        }

        Logger.d(getMTag(), "End consumption flow.");

        Logger.d(getMTag(), "End consumption flow.");
    }

    /**
     * On subscribe consumed.
     *
     * @param providerServiceId    the provider service id
     * @param billingSubscribeType the billing subscribe type
     */
    protected void onSubscribeConsumed(int providerServiceId, final int billingSubscribeType) {
        BasePayServiceAsyncTask baseSubscribeExecuteTask =
                new BasePayServiceAsyncTask(this, true, false, providerServiceId, billingSubscribeType);
        baseSubscribeExecuteTask.execute();
    }

    /**
     * Verify developer payload boolean.
     *
     * @param purchase Parameter.
     * @return Result of function.
     */
    protected boolean verifyDeveloperPayload(final Purchase purchase) {
        // lastPayloadifCanceled must be non-null here. It is set by launchPurchaseFlow and cleared
        // on failure.
        return Long.parseLong(purchase.getDeveloperPayload().split(";")[1])
                == Long.parseLong(lastPayloadifCanceled.split(";")[1]);
    }

    /**
     * Start purchase vod asynk task.
     *
     * @param purchaseDomain the purchase domain
     * @param isRenew        the is renew
     */
    protected void startPurchaseVodAsynkTask(PurchaseDomain purchaseDomain, boolean isRenew) {
        new PurchaseVodAsynkTask(this, purchaseDomain, isRenew) {
            @Override
            protected void onPreExecute() {
                setVisibilityMainProgress(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(final PurchaseResult purchaseResult) {
                super.onPostExecute(purchaseResult);
                TextUtils.isEmpty(purchaseResult.message);
                setVisibilityMainProgress(View.GONE);
            }
        }.execute();
    }

    /**
     * Start purchase vod asynk task.
     *
     * @param providerServiceId the provider service id
     */
    protected void startPurchaseVodAsynkTask(long providerServiceId) {
        new PurchaseVodAsynkTask(this, providerServiceId) {
            @Override
            protected void onPreExecute() {
                setVisibilityMainProgress(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(final PurchaseResult purchaseResult) {
                super.onPostExecute(purchaseResult);
                TextUtils.isEmpty(purchaseResult.message);
                setVisibilityMainProgress(View.GONE);
            }
        }.execute();
    }

    /**
     * Launch purchase flow.
     *
     * @param sku        Parameter.
     * @param payloadStr Parameter.
     */
    protected void launchPurchaseFlow(final String sku, final String payloadStr) {
        launchPurchaseFlow(sku, payloadStr, true);
    }

    /**
     * Launch purchase flow.
     *
     * @param sku         Parameter.
     * @param payloadStr  Parameter.
     * @param isSubscribe Parameter.
     */
    protected void launchPurchaseFlow(final String sku, final String payloadStr, final boolean isSubscribe) {
        try {
            // The payload is stored before setup is checked, so a failure callback can report
            // exactly this payload.
            lastPayloadifCanceled = payloadStr;
            if (isSubscribe)
                BusProvider.getInstanceBus().post(new SubscribeServiceWebAction(payloadStr,
                        "prepare", true, false, 1));
            // If setup has not completed, it is started again and the purchase runs from its
            // callback. A failed setup silently drops the request. When isSubscribe is false, no
            // purchase flow is launched on either branch.
            if (!mSetupDone) {
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(final IabResult result) {
                        if (!result.isSuccess()) {
                            return;
                        }
                        if (isSubscribe)
                            runPurchaseFlov(sku, payloadStr);
                    }
                });
            }
            else {
                if (isSubscribe)
                    runPurchaseFlov(sku, payloadStr);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void runPurchaseFlov(final String sku, final String payloadStr) {
        if (mHelper != null) {
            try {
                // RC_REQUEST is the request code whose result comes back through onActivityResult
                // to handleActivityResult.
                mHelper.launchPurchaseFlow(this, sku, RC_REQUEST,
                        mPurchaseFinishedListener, payloadStr);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

}
