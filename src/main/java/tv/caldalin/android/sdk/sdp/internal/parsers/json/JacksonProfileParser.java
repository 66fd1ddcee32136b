/*
 * Maps one element of a list response onto a Profile, returning null when the element is missing
 * or JSON null; getMainField returns "list", the field name handed to the JacksonListParser base.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.internal.utils.ListUtils;
import tv.caldalin.android.sdk.sdp.internal.parsers.IProfileParser;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public class JacksonProfileParser extends JacksonListParser<Profile> implements IProfileParser {

    @Override
    protected Profile parseTree(JsonNode root) {
        if ((root != null) && (!root.isNull())) {
            Profile result = new Profile();
            result.setId(readLong(root, "id"));
            result.setName(readText(root, "name"));
            result.setMaxAccessLevelId(readLong(root, "maxAccessLevelId"));
            result.setCurrentAccessLevelId(readLong(root, "currentAccessLevelId"));
            result.setPin(readText(root, "pin"));
            // The JSON key is "pinEnabled" while the setter is setPinEnable, and the "is" prefix
            // on the flag keys is dropped by the setters, so a rename must change both sides. The
            // "forbiddenChannels" value is read as one text value and handed to ListUtils.toList
            // to build the list.
            result.setPinEnable(readBoolean(root, "pinEnabled"));
            result.setMaster(readBoolean(root, "isMaster"));
            result.setCurrent(readBoolean(root, "isCurrent"));
            result.setSaveCurrentAccessLevel(readBoolean(root, "saveCurrentAccessLevel"));
            result.setVodPurchaseRights(readInteger(root, "vodPurchaseRights"));
            result.setServicesPurchaseRights(readInteger(root, "servicesPurchaseRights"));
            result.setForbiddenChannels(ListUtils.toList(readText(root, "forbiddenChannels")));
            return result;
        } else {
            return null;
        }
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
