/*
 * Logs out in the background. When online, it scans the account's device list for entries whose
 * UID matches this device's UID, ignoring case. For each match it resets three stored preferences
 * and unlinks from the account. It returns true when the scan completes, even if no device
 * matches, and false when offline or on an SdkException, without showing any message.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.smartplayer.utils.ConnectUtils;

public class LogoutTask extends WeakAsyncTask<Void, Void, Boolean, Context>  {

	public LogoutTask(Context context) {
		super(context);
	}

	@Override
	protected Boolean doInBackground(final Context context, Void... params) {
		boolean isOnline = new ConnectUtils().isOnline();

		if (isOnline) {
			try {
				logout();
				return true;
			}
			catch (SdkException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	private void logout() throws SdkException {
	    List<Device> devices = MetaDataManager.Companion.getFactoryDAO().getMultiRoomDAO().getDeviceList();
		String uid = MetaDataManager.Companion.getInst().getUID();
		for (Device device : devices) {
			if (uid.equalsIgnoreCase(device.getUid())) {
				PreferenceUtils.putBoolean("key_demo_user", false);
				PreferenceUtils.putBoolean("key_remote_user", false);
				PreferenceUtils.putLong("cur_p", 0L);

				MetaDataManager.Companion.getFactoryDAO().getMultiRoomDAO().unlinkFromAccount();
			}
		}
	}
}
