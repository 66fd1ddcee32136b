/*
 * Completes a service payment that the base task performs. On success it shows a blocking progress
 * dialog and makes sure a subscriptions loader exists and is loading. When the channel list
 * arrives, it dismisses the dialog, posts the shared ServicesUpdatedEvent on the bus and calls the
 * callback with true. On failure it only calls the callback with false and the base task's error
 * message.
 */
package tv.caldalin.android.lime.mobile.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import androidx.loader.content.Loader;

import java.util.List;

import tv.caldalin.android.lime.mobile.billing.zala.SubscribeServiceWebAction;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.BasePayServiceAsyncTask;
import tv.caldalin.android.lime.mobile.managers.SubscriptionsManager;
import tv.caldalin.android.lime.mobile.services.ServicesUpdatedEvent;

public class PayServiceAsyncTask extends BasePayServiceAsyncTask {

    /**
     * The same event instance carries the callback and is the object posted on the bus, so
     * setCallback affects what bus subscribers receive.
     */
    ServicesUpdatedEvent servicesUpdatedEvent = new ServicesUpdatedEvent();

    public PayServiceAsyncTask(Context ctx, SubscribeServiceWebAction webAction) {
		super(ctx, webAction);
	}

	public PayServiceAsyncTask(Context ctx, boolean showDateEndOfPeriod, boolean showTariffError, int channelCount) {
		super(ctx, showDateEndOfPeriod, showTariffError, channelCount);
	}

	public PayServiceAsyncTask(Context ctx, boolean showDateEndOfPeriod, boolean showTariffError, int channelCount, int paySystem) {
		super(ctx, showDateEndOfPeriod, showTariffError, channelCount, paySystem);
	}

    public void setCallback(ServicesUpdatedEvent.Callback callback) {
        servicesUpdatedEvent.callback = callback;
    }

	@Override
	protected void onPreExecute(Context ctx) {
		super.onPreExecute(ctx);
	}

	@Override
	protected void onPostExecute(Context ctx, Boolean purchaseSuccess) {
		super.onPostExecute(ctx, purchaseSuccess);


		if (purchaseSuccess) {
			// прогресс на все время загрузки списка каналов
			final ProgressDialog dialog = ProgressDialog.show(ctx, "Loading", "Please wait...", true);

			SubscriptionsManager.SubscriptionsLoader subscriptionsLoader = null;
			SubscriptionsManager subscriptionsManager = SubscriptionsManager.getInstance();
			Log.i("PayServiceAsyncTask", "SubscriptionsManager: " + subscriptionsManager);
			if (subscriptionsManager != null) {
				// When the manager has no loader, update() is called first and the field is read
				// afterwards; it may still be null, which the next check covers.
				if (subscriptionsManager.loader == null) {
					subscriptionsManager.update();
				}
				subscriptionsLoader = subscriptionsManager.loader;
			}
			Log.i("PayServiceAsyncTask", "subscriptionsLoader: " + subscriptionsLoader);
			if (subscriptionsLoader == null) {
				// Fallback loader built directly from the context, used when the manager supplied
				// none.
				subscriptionsLoader = new SubscriptionsManager.SubscriptionsLoader(ctx);
			}

			// The dialog is dismissed only in this listener, so it stays on screen until the
			// channel load completes.
			subscriptionsLoader.addListener(new Loader.OnLoadCompleteListener<List<ChannelDomain>>() {
				@Override
				public void onLoadComplete(Loader<List<ChannelDomain>> loader, List<ChannelDomain> data) {
					dialog.dismiss();

					BusProvider.getInstanceBus().post(servicesUpdatedEvent);
					if (servicesUpdatedEvent.callback != null) {
						servicesUpdatedEvent.callback.onResult(true, "");
					}
				}
			});
			// A load that has already started is left running; the listener added above waits on
			// it instead of a second start.
			if (!subscriptionsLoader.isStarted()) {
				subscriptionsLoader.startLoading();
			}
		} else {
			if (servicesUpdatedEvent.callback != null) {
				// mErrorMessage is filled by the base task; the callback is skipped entirely when
				// none was set.
				servicesUpdatedEvent.callback.onResult(false, mErrorMessage);
			}
		}
	}
}
