/*
 * Maps array elements of a response's result onto Service objects. The class stays abstract and
 * does not define getMainField, so each concrete subclass chooses which array is read. Scalar
 * fields are copied directly, the type string is matched to the ServiceType enum and parents are
 * read as an id list.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IListServicesParser;
import tv.caldalin.android.sdk.sdp.objects.Service;
import tv.caldalin.android.sdk.sdp.objects.ServiceType;

public abstract class JacksonListServicesParser extends JacksonListParser<Service> implements IListServicesParser {

    @Override
    protected Service parseTree(JsonNode serviceNode) {
        if (serviceNode == null || serviceNode.isNull())
            return null;

        Service service = new Service();

        service.setId(readLong(serviceNode, "id"));
        service.setName(readText(serviceNode, "name"));
        service.setDescription(readText(serviceNode, "description"));
        service.setLogo(readText(serviceNode, "logo"));
        service.setBanner(readText(serviceNode, "banner"));
        service.setLinkId(readInteger(serviceNode, "linkId"));
        service.setCanBeSubscribed(readBoolean(serviceNode, "canBeSubscribed"));
        service.setPrice(readInteger(serviceNode, "price"));
        service.setStartDate(readUnixTime(serviceNode, "startDate"));
        service.setEndDate(readUnixTime(serviceNode, "endDate"));
        service.setSubscribeType(readText(serviceNode, "subscribeType"));
        service.setAccessByLock(readBoolean(serviceNode, "isAccessByLock"));
        service.setActive(readBoolean(serviceNode, "isActive"));
        service.setHasSubscribeOptions(readBoolean(serviceNode, "hasSubscribeOptions"));

        // Starts as UNSUPPORTED, so an unknown or missing type leaves that value instead of
        // failing the whole list. valueOf throws IllegalArgumentException for a name with no
        // matching constant and NullPointerException if readText gives null, and both are caught
        // and logged here.
        ServiceType serviceType = ServiceType.UNSUPPORTED;
        try {
            serviceType = ServiceType.valueOf(readText(serviceNode, "type"));
        } catch (Exception e) {
            Log.e("parser", "unsupported service type: " + readText(serviceNode, "type"));
        }
        service.setType(serviceType);
        service.setExternalId(readText(serviceNode, "externalId"));
        service.setParents(readIds(serviceNode, "parents"));
        service.setContentDeliveryRule(readText(serviceNode, "contentDeliveryRule"));

        return service;
    }
}
