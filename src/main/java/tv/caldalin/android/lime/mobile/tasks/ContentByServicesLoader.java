/*
 * Builds a subscribe web action from the service id and subscribe options id in the given cost
 * data, then passes it to a PayServiceAsyncTask that performs the purchase and reports through the
 * optional callback. doInBackground only constructs the action, and the payment task is created
 * and started from onPostExecute on the UI thread.
 */
package tv.caldalin.android.lime.mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;

import tv.caldalin.android.lime.mobile.billing.zala.SubscribeServiceWebAction;
import tv.caldalin.android.lime.mobile.model.CostAndDescription;
import tv.caldalin.android.lime.mobile.services.ServicesUpdatedEvent;

public class ContentByServicesLoader extends AsyncTask<Void, Void, SubscribeServiceWebAction> {

	private Context context;
	private CostAndDescription data;
	private ServicesUpdatedEvent.Callback callback;

	public ContentByServicesLoader(Context ctx, CostAndDescription data, ServicesUpdatedEvent.Callback callback) {
		context = ctx;
		this.data = data;
		this.callback = callback;
	}

	/**
	 * Leaves the callback null, so the payment task reports success only through the event it
	 * posts on the bus.
	 */
	public ContentByServicesLoader(Context ctx, CostAndDescription data) {
		this(ctx, data, null);
	}

	@Override
	protected SubscribeServiceWebAction doInBackground(Void... params) {
		SubscribeServiceWebAction subscribeServiceWebAction = new SubscribeServiceWebAction(data.getServiceId(), data.getSubscribeOptionsId());
		return subscribeServiceWebAction;
	}

	@Override
	protected void onPostExecute(SubscribeServiceWebAction subscribeServiceWebAction) {
		super.onPostExecute(subscribeServiceWebAction);
		if (subscribeServiceWebAction!=null) {
			PayServiceAsyncTask task = new PayServiceAsyncTask(context, subscribeServiceWebAction);
			// The callback is stored on the payment task's event object, so it must be set before
			// execute for the result to reach it.
			task.setCallback(callback);
			task.execute();
		}
	}
}
