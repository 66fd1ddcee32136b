/*
 * Loads the services of the channel-package type through ServicesWorker.getServicesByType and
 * returns null instead of an empty list when there are none.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ServicesWorker;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.sdp.objects.ServiceType;

public class ServicesLoader extends BaseAsyncTaskLoader<List<ServiceDomain>>
{
	public ServicesLoader(Context context)
	{
		super(context);
	}

	@Override
	public List<ServiceDomain> loadInBackgroundCustom() throws Exception
	{
		// The type is passed as the string form of ServiceType.CHANNELPACKAGE's ordinal, so
		// reordering the enum constants changes which type is requested.
		String type = String.valueOf(ServiceType.CHANNELPACKAGE.ordinal());
		List<ServiceDomain> servicesDomens = ServicesWorker.getServicesByType(getContext(), type);

		// An empty list is logged as an error before it is replaced by null.
		if (servicesDomens.size() == 0)
		{
			servicesDomens = null;
			Logger.e("NO PACKAGES WITH CHANNELS FOUNDED");
		}

		return servicesDomens;
	}
}
