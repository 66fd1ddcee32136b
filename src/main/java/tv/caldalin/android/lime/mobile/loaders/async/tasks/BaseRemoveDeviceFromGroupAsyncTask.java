/*
 * Unlinks the current device from its account in the background and returns true only when the
 * unlink call completes. Known server errors are recognised by searching the exception message for
 * localized string resources. Each one shows its own message through the context, which must be an
 * ABaseActivity, and every failure returns false. In the session-not-found case, a callback passed
 * with the message calls onPostExecute with true when the user closes it.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.smartplayer.utils.ConnectUtils;

public class BaseRemoveDeviceFromGroupAsyncTask extends
		WeakAsyncTask<Void, Void, Boolean, Context> {

	public BaseRemoveDeviceFromGroupAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected void onPreExecute(Context context) {
		super.onPreExecute(context);
	}

	@Override
	protected Boolean doInBackground(final Context context, Void... params) {
		ConnectUtils connectUtils = new ConnectUtils();
		boolean isOnline = connectUtils.isOnline();

		if (isOnline) {
			try {
				MetaDataManager.Companion.getFactoryDAO().getMultiRoomDAO().unlinkFromAccount();
			} catch (SdkException sce) {
				sce.printStackTrace();

				// The checks run in order, so a message that matches several resources is handled
				// by the first match; a message matching none returns false without showing
				// anything.
				if (sce.getMessage().contains(context.getString(R.string.error_server_timeout))) {
					((ABaseActivity) context).showMessage(EMessageType.MESSAGE_LINK_TIMEOUT);
					return false;
				} else if (sce.getMessage().contains(
						context.getString(R.string.error_server_session_not_found))) {
					((ABaseActivity) context).showMessage(EMessageType.MESSAGE_USER_SESSION_NOT_FOUND, new ABaseMessageActivity.MessageCallback() {

						@Override
						public void onMessageClose() {
							// Closing the message runs post-execution as though the unlink had
							// succeeded, even though doInBackground has returned false.
							onPostExecute(context, true);
						}
					});
					return false;
				} else if (sce.getMessage().contains(context.getString(R.string.error_server_cannot_unlink))) {
					((ABaseActivity) context).showMessage(EMessageType.MESSAGE_USER_CANNOT_UNLINK);
					return false;
				}
				return false;
			}

			// Only a completed unlink reaches here and counts
			// as success.
			return true;
		} else {
			((ABaseActivity) context).showMessage(EMessageType.MESSAGE_NO_CONNECTION);
		}

		return false;
	}

	@Override
	protected void onPostExecute(Context context, Boolean result) {
		super.onPostExecute(context, result);
	}

}
