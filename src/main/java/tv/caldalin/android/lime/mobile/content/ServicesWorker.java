/*
 * Reads services and the links between services and channels from the app's content providers, and
 * assembles lookups between them. The single-service and by-type queries return ServiceDomain
 * lists; the by-type query binds an encrypted type value. The link-table methods first build an
 * in-memory id index, either of channels from ChannelWorker or of channel packages from
 * getServicesByType. They then walk each matching link row and resolve its ids through that index,
 * so links to unknown ids add nothing to any list. getAllMoviesForServices instead queries meta
 * content for each service through ContentWorker.
 */
package tv.caldalin.android.lime.mobile.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.provider.ServiceChannelContract;
import tv.caldalin.android.lime.mobile.db.provider.ServiceContract;
import tv.caldalin.android.lime.mobile.utils.Encryptor;
import tv.caldalin.android.sdk.sdp.objects.ServiceType;

/**
 * The type Services worker.
 */
public class ServicesWorker {

    public static ServiceDomain getServiceById(Context context, long id) {
        ServiceDomain service = null;
        ContentResolver resolver = context.getContentResolver();
        Encryptor encryptor = BaseApp.getInstance().getEncryptor();
        String sortOrder = "service._id ASC";
        String selection = "service__id = ? ";
        String[] selectionArgs = new String[]{String.valueOf(id)};
        // Matches on the service id in ascending _id order. The first row becomes the result, and
        // null is returned when the cursor is null or has no rows.
        Cursor cursor = resolver.query(ServiceContract.CONTENT_URI, ServiceContract.PROJECTION, selection, selectionArgs, sortOrder);
        List<ServiceDomain> services = new ArrayList<>();
        if (cursor != null) {
            services = ServiceDomain.getList(cursor);
            cursor.close();
        }
        if (services.size() > 0) {
            service = services.get(0);
        }
        return service;
    }

    // Only a single type condition is built, whatever the count
    public static String getSelectionForServiceByType(int typesCount) {
        StringBuilder selection = new StringBuilder();
        selection.append("service_service_type = ? ");
        return selection.toString();
    }

    public static List<ServiceDomain> getServicesByType(Context context, String types) {
        List<ServiceDomain> services;
        ContentResolver resolver = context.getContentResolver();
        List<String> typesList = Arrays.asList(types.split(","));
        int typesCount = typesList.size();
        Encryptor encryptor = BaseApp.getInstance().getEncryptor();
        String selection = getSelectionForServiceByType(typesCount);
        String[] selectionArgs;
        if (typesCount == 1) {
            // The type is encrypted before binding, so the column is compared against the
            // Encryptor's output rather than the plain type string.
            String encryptedType = encryptor.encrypt(String.valueOf(typesList.get(0)));
            selectionArgs = new String[]{encryptedType};
        } else {
            String encryptedTypeOne = encryptor.encrypt(String.valueOf(typesList.get(0)));
            selectionArgs = new String[]{encryptedTypeOne};
        }
        String sortOrder = "service._id ASC";
        Cursor cursor = resolver.query(ServiceContract.CONTENT_URI, ServiceContract.PROJECTION, selection, selectionArgs, sortOrder);

        services = new ArrayList<>();
        // A null cursor leaves the empty list in place, so callers never receive null.
        if (cursor != null) {
            services = ServiceDomain.getList(cursor);
            cursor.close();
        }

        return services;
    }

    public static Map<Long, List<ChannelDomain>> getAllChannelsForServices(Context context) {
        Map<Long, List<ChannelDomain>> map;
        ContentResolver resolver = context.getContentResolver();

        map = new HashMap<>();
        // The channel index is keyed by channel id, so each link row resolves its channel in
        // memory instead of by a separate query.
        List<ChannelDomain> channelDomains = ChannelWorker.getChannels(context);
        LongSparseArray<ChannelDomain> channelDomainsMap = new LongSparseArray<>();
        for (int i = 0, size = channelDomains.size(); i < size; i++) {
            ChannelDomain channelDomain = channelDomains.get(i);
            channelDomainsMap.put(channelDomain.channel.getId(), channelDomain);
        }
        String sortOrder = "serviceAndChannel.CHANNELL ASC";

        Cursor cursor = resolver.query(ServiceChannelContract.buildByUri(), ServiceChannelContract.PROJECTION, null, null, sortOrder);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                // Column indexes are looked up again on each row, and getColumnIndexOrThrow throws
                // if the projection lacks either column.
                final int columnChannelId = cursor.getColumnIndexOrThrow("serviceAndChannel_CHANNELL");

                int columnServiceId = cursor.getColumnIndexOrThrow("serviceAndChannel_SERVICE");

                // A null id column reads as 0, so such rows are grouped under key 0.
                long channelId = cursor.isNull(columnChannelId) ? 0 : cursor.getLong(columnChannelId);
                long serviceId = cursor.isNull(columnServiceId) ? 0 :
                        cursor.getLong(columnServiceId);

                ChannelDomain channel = channelDomainsMap.get(channelId);
                // A service's key is created on its first row even when that row's channel is
                // unknown, so a service can map to an empty list. Take rows (service 5, channel
                // 10), (5, 99) and (7, 99) with only channel 10 known: the result is {5: [channel
                // 10], 7: []}.
                if (!map.containsKey(serviceId)) {
                    List<ChannelDomain> listChannels = new ArrayList<>();
                    if (channel != null) {
                        listChannels.add(channel);
                    }

                    map.put(serviceId, listChannels);
                } else if (channel != null) {
                    map.get(serviceId).add(channel);
                }
            }
            cursor.close();
        }

        return map;
    }


    public static Map<ServiceDomain, List<Object>> getAllMoviesForServices(Context appContext, List<ServiceDomain> services) {

        Map<ServiceDomain, List<Object>> lists = new HashMap<>();

        for (ServiceDomain serviceDomain : services) {
            // Each service's id serves as the provider id for the meta content query.
            Cursor cursor = ContentWorker.getMetaContentByProviderIdCursor(appContext, serviceDomain.service.getId());
            List<?> metaContentDomains = MetaContentDomain.getListContentDomains(appContext, cursor);
            // Services with no content get no entry, and each stored list is a new ArrayList copy
            // typed as List<Object>.
            if (metaContentDomains.size() > 0) {
                lists.put(serviceDomain, new ArrayList<>(metaContentDomains));
            }
        }
        return lists;
    }

    public static List<ServiceDomain> getServicesForChannelId(long channelId, Context appContext) {
        ContentResolver resolver = appContext.getContentResolver();
        String sortOrder = "serviceAndChannel.CHANNELL ASC";
        String selection = "CHANNELL = ?";
        String[] args = new String[]{String.valueOf(channelId)};

        List<ServiceDomain> listServices = new ArrayList<>();
        // Channel packages are selected by the string form of the CHANNELPACKAGE ordinal, which
        // getServicesByType encrypts before querying.
        List<ServiceDomain> channelPackages = ServicesWorker.getServicesByType(appContext, String.valueOf(ServiceType.CHANNELPACKAGE.ordinal()));
        LongSparseArray<ServiceDomain> channelDomainsMap = new LongSparseArray<>();
        for (int i = 0, size = channelPackages.size(); i < size; i++) {
            ServiceDomain _channelPackages = channelPackages.get(i);
            channelDomainsMap.put(_channelPackages.service.getId(), _channelPackages);
        }

        // Only link rows whose channel equals channelId are read. Results follow row order, and a
        // package appears once for each matching row.
        Cursor cursor = resolver.query(ServiceChannelContract.buildByUri(), ServiceChannelContract.PROJECTION, selection, args, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final int columnServiceId = cursor.getColumnIndexOrThrow("serviceAndChannel_SERVICE");
                long serviceId = cursor.isNull(columnServiceId) ? 0 :
                        cursor.getLong(columnServiceId);
                ServiceDomain bundle = channelDomainsMap.get(serviceId);
                // Rows pointing to services that are not channel packages, or to unknown ids, are
                // dropped.
                if (bundle != null) {
                    listServices.add(bundle);
                }

            }
            cursor.close();
        }
        return listServices;
    }

    // Get channel bouquet for all channels
    public static Map<Long, List<ServiceDomain>> getAllServicesForAllChannels(Context appContext) {
        ContentResolver resolver = appContext.getContentResolver();
        String sortOrder = "serviceAndChannel.CHANNELL ASC";

        Map<Long, List<ServiceDomain>> map;

        map = new HashMap<>();
        // Only channel packages form the index, so links to services of other types put nothing
        // into any channel's list.
        List<ServiceDomain> channelPackages = ServicesWorker.getServicesByType(appContext, String.valueOf(ServiceType.CHANNELPACKAGE.ordinal()));
        LongSparseArray<ServiceDomain> channelDomainsMap = new LongSparseArray<>();
        for (int i = 0, size = channelPackages.size(); i < size; i++) {
            ServiceDomain _channelPackages = channelPackages.get(i);
            channelDomainsMap.put(_channelPackages.service.getId(), _channelPackages);
        }

        Cursor cursor = resolver.query(ServiceChannelContract.buildByUri(), ServiceChannelContract.PROJECTION, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final int columnChannelId = cursor.getColumnIndexOrThrow("serviceAndChannel_CHANNELL");
                final int columnServiceId = cursor.getColumnIndexOrThrow("serviceAndChannel_SERVICE");
                long channelId = cursor.isNull(columnChannelId) ? 0 : cursor.getLong
                        (columnChannelId);
                long serviceId = cursor.isNull(columnServiceId) ? 0 :
                        cursor.getLong(columnServiceId);

                ServiceDomain bundle = channelDomainsMap.get(serviceId);
                // This mirrors getAllChannelsForServices but is keyed by channel. Each channel id
                // in the link rows gets a key, possibly with an empty list, and a null channel
                // column lands under key 0.
                if (!map.containsKey(channelId)) {
                    List<ServiceDomain> listBundles = new ArrayList<>();
                    if (bundle != null) {
                        listBundles.add(bundle);
                    }

                    map.put(channelId, listBundles);
                } else if (bundle != null) {
                    map.get(channelId).add(bundle);
                }
            }
            cursor.close();
        }
        return map;
    }
}
