/*
 * Sends a service subscription request through ContentWorker on a background thread. An
 * SdpException is only printed, and the task always yields a null result, so onPostExecute
 * receives nothing to act on.
 */
package tv.caldalin.android.lime.mobile.billing.zala;

import android.os.AsyncTask;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.sdk.sdp.SdpException;

public class SubscribeServiceAsynkTask extends AsyncTask<Void, Void, PurchaseResult> {

	SubscribeServiceWebAction action;

	public SubscribeServiceAsynkTask(SubscribeServiceWebAction action){
		super();
		this.action = action;
	}
	
	@Override 
	protected PurchaseResult doInBackground(Void... params) {
		try {
			ContentWorker.subscribeServise(action);
		} catch (SdpException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(PurchaseResult result) {
		super.onPostExecute(result);
		
	}

}
