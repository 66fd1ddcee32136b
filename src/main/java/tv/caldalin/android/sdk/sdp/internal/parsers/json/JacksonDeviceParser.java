/*
 * Turns each element of the "list" array inside a response's "result" object into a Device
 * carrying its id, uuid, device type and terminal name. JacksonListParser streams the response and
 * calls parseTree once for each array element.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IDeviceParser;
import tv.caldalin.android.sdk.sdp.objects.Device;

public class JacksonDeviceParser extends JacksonListParser<Device> implements IDeviceParser {
    @Override
    protected Device parseTree(JsonNode deviceNode) {
        // A null or JSON-null element yields null, which the list reader drops instead of adding
        // to the result.
        if (deviceNode == null || deviceNode.isNull())
            return null;

        Device device = new Device();
        device.setId(readLong(deviceNode, "id"));
        device.setUid(readText(deviceNode, "uuid"));
        device.setDeviceType(readText(deviceNode, "deviceType"));
        device.setTerminalName(readText(deviceNode, "terminalName"));
        return device;
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
