/*
 * Loads the services linked to one channel id through ServicesWorker.getServicesForChannelId and
 * hands them back as the loader result.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ServicesWorker;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.utils.Logger;

public class ServicesByIdLoader extends BaseAsyncTaskLoader<List<ServiceDomain>>
{
	long mChannelId = 0;

	public ServicesByIdLoader(long channelId, Context context)
	{
		super(context);
		mChannelId = channelId;
	}

	@Override
	public List<ServiceDomain> loadInBackgroundCustom() throws Exception
	{
		List<ServiceDomain> servicesDomens = ServicesWorker.getServicesForChannelId(mChannelId, getContext());

		// An empty result is logged as an error and turned into null, so users of this loader get
		// null, not an empty list, when the channel has no services.
		if (servicesDomens.size() == 0)
		{

			servicesDomens = null;
			Logger.e("NO PACKAGES WITH CHANNEL  FOUNDED");
		}

		return servicesDomens;
	}
}
