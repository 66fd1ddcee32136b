/*
 * Performs the same account unlink as the group-removal task but maps no errors to messages. When
 * online it returns true if the unlink completes and false on an SdkException; when offline it
 * shows a no-connection message through the ABaseActivity context.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.smartplayer.utils.ConnectUtils;

public class BaseRemoveDeviceFromGroupByUidAsyncTask extends WeakAsyncTask<String, Void, Boolean, Context> {

	public BaseRemoveDeviceFromGroupByUidAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected void onPreExecute(Context context) {
		super.onPreExecute(context);
	}

	@Override
	protected Boolean doInBackground(Context context, String... params) {
		boolean isOnline = new ConnectUtils().isOnline();
		if (isOnline) {
			// Callers must pass at least one string, because params[0] is read before the unlink.
			String uid = params[0];
			try {
				MetaDataManager.Companion.getFactoryDAO().getMultiRoomDAO().unlinkFromAccount();
			} catch (SdkException e) {
				e.printStackTrace();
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
