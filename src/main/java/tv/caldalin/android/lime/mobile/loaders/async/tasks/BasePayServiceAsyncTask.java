/*
 * Sends a service subscription request in the background when the device is online and reports
 * success as a Boolean. In MD5 mode it sends the SubscribeServiceWebAction passed to the action
 * constructor; otherwise it builds one from mIsSubscribe and mDaysCount. An SdkException leaves
 * its message in mErrorMessage and yields false. When offline, the task shows a no-connection
 * message through the context, which must then be an ABaseActivity.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.billing.zala.SubscribeServiceWebAction;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.smartplayer.utils.ConnectUtils;

public class BasePayServiceAsyncTask extends WeakAsyncTask<ServiceDomain, Void, Boolean, Context> {
	protected boolean mIsSubscribe;
	protected boolean mIsDaily;
	/**
	 * These defaults apply when a shorter constructor is used: -1 for mId and 0 for mDaysCount.
	 */
	protected int mId = -1;
	protected int mDaysCount = 0;
	protected String mErrorMessage;

	private SubscribeServiceWebAction action;

	public BasePayServiceAsyncTask(Context context, SubscribeServiceWebAction action) {
		super(context);
		this.action = action;
	}

	public BasePayServiceAsyncTask(Context context, boolean isSubscribe) {
		super(context);
		mIsSubscribe = isSubscribe;
	}

	public BasePayServiceAsyncTask(Context context, boolean isSubscribe, boolean isDaily, int id) {
		super(context);
		mIsDaily = isDaily;
		mId = id;
		mIsSubscribe = isSubscribe;
	}

	public BasePayServiceAsyncTask(Context context, boolean isSubscribe, boolean isDaily, int id, int daysCount) {
		super(context);
		mIsDaily = isDaily;
		mId = id;
		mIsSubscribe = isSubscribe;
		mDaysCount = daysCount;
	}

	@Override
	protected void onPreExecute(Context context) {
		super.onPreExecute(context);
	}

	@Override
	protected Boolean doInBackground(Context context, ServiceDomain... params) {
		boolean isOnline = new ConnectUtils().isOnline();

		if (isOnline) {
			try {
				// Only this branch uses the action field, which only the constructor taking an
				// action sets.
				if (MetaDataManager.Companion.isMD5()) {
					ContentWorker.subscribeServise(action);
				} else {
					ContentWorker.subscribeServise(new SubscribeServiceWebAction("", "finish", mIsSubscribe, false, mDaysCount));
				}
			}
			catch (SdkException e) {
				e.printStackTrace();
				// The message is kept on the task, since onPostExecute here does nothing with the
				// result.
				mErrorMessage = e.getMessage();
				return false;
			}

			return true;
		} else {
			((ABaseActivity) context).showMessage(EMessageType.MESSAGE_NO_CONNECTION);
		}

		return false;
	}

	@Override
	protected void onPostExecute(Context context, Boolean result) {
	}

}
