/*
 * Builds a map from each service to its content: channel-type packages map to their channels,
 * ordered by access, and external VoD services map to their movies. Services are fetched one type
 * at a time, and each fetch is timed and logged. Plain, timeshift and nPVR packages are pooled as
 * channel packages. Movies are copied in first, then each channel package looks up its channels in
 * a single map keyed by service id.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ServicesWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.sdp.objects.ServiceType;

public class ContentByServicesLoader extends BaseAsyncTaskLoader<Map<ServiceDomain, List<Object>>> {

    private String TAG = "ContentByServicesLoader";

    public ContentByServicesLoader(Context context) {
        super(context);
    }

    @Override
    public Map<ServiceDomain, List<Object>> loadInBackgroundCustom()
            throws Exception {
        long resultStart = System.currentTimeMillis();
        Map<ServiceDomain, List<Object>> result = new HashMap<ServiceDomain, List<Object>>();

        List<ServiceDomain> allPackages = new ArrayList<ServiceDomain>();
        List<ServiceDomain> channelPackages = new ArrayList<ServiceDomain>();
        List<ServiceDomain> tstvPackages;
        List<ServiceDomain> npvrPackages;
        List<ServiceDomain> externalVoDService;

        long start = System.currentTimeMillis();
        // The type filter is the enum ordinal as decimal text; for example, ordinal 3 is sent as
        // "3". Reordering the ServiceType constants would therefore change which services match.
        String type1 = String.valueOf(ServiceType.CHANNELPACKAGE.ordinal());
        channelPackages.addAll(ServicesWorker.getServicesByType(getContext(), type1));
        long end = System.currentTimeMillis() - start;
        Logger.i(TAG, "load CHANNELPACKAGE = " + end + " ms");

        start = System.currentTimeMillis();
        String type2 = String.valueOf(ServiceType.TSTVCHANNELPACKAGE.ordinal());
        tstvPackages = ServicesWorker.getServicesByType(getContext(), type2);
        // Timeshift packages join channelPackages, so the loop below gives them channel lists just
        // like plain packages.
        channelPackages.addAll(tstvPackages);
        end = System.currentTimeMillis() - start;
        Logger.i(TAG, "load TSTVCHANNELPACKAGE = " + end + " ms");

        start = System.currentTimeMillis();
        String type = String.valueOf(ServiceType.NPVRCHANNELPACKAGE.ordinal());
        npvrPackages = ServicesWorker.getServicesByType(getContext(), type);
        channelPackages.addAll(npvrPackages);
        end = System.currentTimeMillis() - start;
        Logger.i(TAG, "load NPVRCHANNELPACKAGE = " + end + " ms");

        start = System.currentTimeMillis();
        // VoD services stay out of channelPackages; they feed only the movie lookup, not the
        // channel loop.
        externalVoDService = new ArrayList<ServiceDomain>();
        String type3 = String.valueOf(ServiceType.EXTERNALVODSERVICE.ordinal());
        externalVoDService.addAll(ServicesWorker.getServicesByType(getContext(), type3));
        end = System.currentTimeMillis() - start;
        Logger.i(TAG, "load EXTERNALVODSERVICE = " + end + " ms");

        allPackages.addAll(channelPackages);
        allPackages.addAll(externalVoDService);

        // Both groups are checked together. With no channel package and no VoD service, an empty
        // map is returned before any movie or channel query runs.
        if (allPackages.size() == 0) {
            Logger.e("NO PACKAGES WITH CHANNELS FOUNDED");
            return result;
        }

        start = System.currentTimeMillis();
        end = System.currentTimeMillis() - start;
        Logger.i(TAG, "getSubscribeOptions = " + end + " ms");

        start = System.currentTimeMillis();
        result.putAll(ServicesWorker.getAllMoviesForServices(getContext(), externalVoDService));
        end = System.currentTimeMillis() - start;
        Logger.i(TAG, "getAllMoviesForServices = " + end + " ms");

        start = System.currentTimeMillis();
        // One query returns the channels of all services keyed by service id, so the loop does map
        // lookups instead of one query per package.
        Map<Long, List<ChannelDomain>> allChannelsForServices = ServicesWorker.getAllChannelsForServices(getContext());
        end = System.currentTimeMillis() - start;
        Logger.i(TAG, "getAllChannelsForServices = " + end + " ms");

        start = System.currentTimeMillis();
        for (ServiceDomain packet : channelPackages) {

            // A package whose id has no entry gets no key in the result at all, rather than an
            // empty list.
            List<ChannelDomain> channels = allChannelsForServices.get(packet.service.getId());

            if (channels != null) {

                List<ChannelDomain> channelsSortedByAccess = ChannelWorker.sortChannelsByAccess(channels);

                // The list is copied into an ArrayList<Object> so that channel lists fit the map's
                // value type alongside movie lists.
                result.put(packet, new ArrayList<Object>(channelsSortedByAccess));
            }
        }

        end = System.currentTimeMillis() - start;
        Logger.i(TAG, "sortChannelsByAccess = " + end + " ms");

        end = System.currentTimeMillis() - resultStart;
        Logger.i(TAG, "result = " + end + " ms");


        return result;
    }

}
