/*
 * Runs a content purchase off the main thread and reports the outcome on the event bus. With the
 * offer-id constructor, doInBackground buys the offer for the current profile through
 * ContentWorker, and any SdkException or NullPointerException becomes a failed PurchaseResult.
 * onPostExecute then either posts a success event and deletes the stored domain record, or turns
 * the failure into a purchase-error event or an error dialog.
 */
package tv.caldalin.android.lime.mobile.billing.zala;

import android.content.Context;
import android.os.AsyncTask;

import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.PurchaseDomain;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.ByVodMovieSuccessEvent;
import tv.caldalin.android.lime.mobile.event.ErrorDialogEvent;
import tv.caldalin.android.lime.mobile.event.PurchaseErrorEvent;
import tv.caldalin.android.lime.mobile.event.SuccessPayEvent;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public class PurchaseVodAsynkTask extends AsyncTask<Void, Void, PurchaseResult> {

	private final Context mContext;
	private long purchaseOfferId;
	
	private PurchaseDomain mDomain = null;
	private boolean mNotifyOss;

	public PurchaseVodAsynkTask(Context context, long purchaseOfferId){
		super();
		mContext = context;
		this.purchaseOfferId = purchaseOfferId;
	}

	public PurchaseVodAsynkTask(Context context, PurchaseDomain d, boolean notifyOss){
		super();
		mContext = context;
		mDomain = d;
		mNotifyOss = notifyOss;
	}

	@Override
	protected PurchaseResult doInBackground(Void... params) {

		PurchaseResult result = new PurchaseResult();

		try {
			if (mDomain == null) {
				ContentWorker.purchaseContentFromUC(DataCache.getInst().getCurProfile().getId(), purchaseOfferId);
			} else if (mDomain.getType() != 1) {
				mDomain.getType();
			}

			result.status = true;

		} catch (NullPointerException | SdkException e) {
			e.printStackTrace();

			// Only an SdpException with a non-null code supplies an error code; other failures
			// keep errorCode at 0 and carry just the localized message.
			if (e instanceof SdpException && ((SdpException) e).getCode() != null) {
				result.status = false;
				result.message = ((SdpException) e).getMessage();
				result.errorCode = ((SdpException) e).getCode();

			} else {
				result.message = e.getLocalizedMessage();
				result.status = false;
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(PurchaseResult result) {
		super.onPostExecute(result);
		if(result.status){
			if(result.type == PurchaseResult.RESULT_TYPE_MOVIE){
				BusProvider.getInstanceBus().post(new ByVodMovieSuccessEvent(mDomain.getContentId()));
			}
			if (mDomain != null) {
				// The stored purchase record is removed only after the purchase has succeeded.
				mDomain.delete(mContext.getContentResolver());
			}
			BusProvider.getInstanceBus().post(new SuccessPayEvent());
		} else {

			PurchaseErrorEvent event = new PurchaseErrorEvent(result.errorCode, result.message);

			// Not-enough-money failures go to a dedicated event only in the MEDIANET app variant;
			// every other failure ends in a generic error dialog.
			if (event.isNotEnoughMoneyError() && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
				BusProvider.getInstanceBus().post(event);

			} else {
				String message = result.message;
				// Removes each "Exception:" marker by splitting on it and joining the pieces, so
				// "SdkException: no funds" becomes "Sdk no funds".
				if (message.contains("Exception:")) {
					String[] strs = message.split("Exception:");

					message = "";
					for (String str : strs) {
						message += str;
					}
				}

				BusProvider.getInstanceBus().post(new ErrorDialogEvent(message));
			}
		}
	}

}
