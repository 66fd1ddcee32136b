/*
 * Picks one service for a channel: the first active service among those linked to the channel,
 * otherwise the first one listed. It returns null when the channel has no services.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;
import android.util.Log;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ServicesWorker;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.utils.Logger;

public class PromoServiceByIdLoader extends BaseAsyncTaskLoader<ServiceDomain> {
    long mChannelId = 0;

    public PromoServiceByIdLoader(long channelId, Context context) {
        super(context);
        mChannelId = channelId;
    }

    @Override
    public ServiceDomain loadInBackgroundCustom() throws Exception {
        List<ServiceDomain> items = ServicesWorker.getServicesForChannelId(mChannelId, getContext());
        // An empty result is logged and delivered as null.
        if (items.size() == 0) {
            Logger.e("NO PACKAGES WITH CHANNEL  FOUNDED");
            return null;
        }
        // Items are checked in list order, so the earliest active service wins.
        for (int i = 0; i < items.size(); i++) {
            ServiceDomain sd = items.get(i);
            if (sd.service.getActive()) {
                Log.d("PromoServiceLoad", "loadService by billing buyed");
                return sd;
            }
        }
        // No active service was found, so the first item is returned.
        return items.get(0);
    }
}
