/*
 * Polls a PromoManager at a fixed interval while started and tells the callback when the state
 * calls for it. onStart stores the manager and callback and arms the first check; onStop cancels
 * whatever check is pending.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.os.Handler;

/**
 * Class to check the status of a user's subscription during playback
 */
public class CheckSubscriptionManager {

    /**
     * Interface to provide user access after subscription expired
     */
    public interface CheckSubscriptionCallback{
        void subscriptionEnd();
    }

    private static final String SUBSCRIPTION_ACTION = "subscription_action";

    private int CHECK_SUBSCRIPTION_TIME = 5 * 60 * 1000; // 5 minutes

    private PromoManager mPromoManager;
    private CheckSubscriptionCallback mCheckSubscriptionCallback;

    /**
     * Bound to the looper of the thread that creates this manager, so checks and callbacks run
     * there.
     */
    Handler handler = new Handler();
    Runnable checker = new Runnable() {
        @Override
        public void run() {
            if (mPromoManager != null) {
                int state = mPromoManager.getState();
                // Fires on state 1 or 3. The check keeps rescheduling itself afterwards, so the
                // callback can fire again at every interval until onStop.
                if (state == 1 || state == 3) {
                    if (mCheckSubscriptionCallback != null)
                        mCheckSubscriptionCallback.subscriptionEnd();
                }
            }
            handler.postDelayed(checker, CHECK_SUBSCRIPTION_TIME);
        }
    };

    public CheckSubscriptionManager() {

    }

    public void onStart(PromoManager promoManager, CheckSubscriptionCallback callback) {
        mPromoManager = promoManager;
        mCheckSubscriptionCallback = callback;

        // The first check runs one full interval after start, not immediately.
        handler.postDelayed(checker, CHECK_SUBSCRIPTION_TIME);
    }

    public void onStop() {
        handler.removeCallbacks(checker);
    }
}
