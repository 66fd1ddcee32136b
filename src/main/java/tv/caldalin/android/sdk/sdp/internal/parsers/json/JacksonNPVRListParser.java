package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.INPVRListParser;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;

/**
 * Reads NPVR records from the list property. Each record embeds an EPG entry.
 */
public class JacksonNPVRListParser extends JacksonListParser<NPVRRecord> implements INPVRListParser {
    /**
     * One EPG parser per instance, reused for every record.
     */
    private JacksonEPGParser epgParser = new JacksonEPGParser();

    /**
     * Parses single NPVR record
     *
     * @param record Node to parse
     * @return Created NPVR record entity
     */
    @Override
    protected NPVRRecord parseTree(JsonNode record) {
        // A missing node or a JSON null yields null instead of an empty record.
        if (record == null || record.isNull()) {
            return null;
        }

        NPVRRecord rec = new NPVRRecord();

        rec.setUid(readText(record, "uid"));
        rec.setUsageTime(readLong(record, "usageTime"));
        rec.setUsageTime(readLong(record, "usageTime"));
        rec.setServiceId(readLong(record, "serviceId"));
        rec.setStatus(readInteger(record, "status"));
        // quotaTimeoutUnlimited is read with readBoolean, while status is read as an integer.
        rec.setQuotaTimeoutUnlimited(readBoolean(record, "quotaTimeoutUnlimited"));
        rec.setValidToDate(readLong(record, "validToDate"));
        rec.setDvrProgramUrl(readText(record, "dvrProgramUrl"));
        rec.setIncMin(readInteger(record, "incMin"));
        rec.setDecMin(readInteger(record, "decMin"));
        rec.setUnsupportedDeviceTypes(readNames(record, "unsupportedDeviceTypes"));
        rec.setEpg(readEpg(record, "epg"));

        return rec;
    }

    /**
     * Parses Epg field
     *
     * @param parent Node to parse
     * @param property Property to parse
     * @return Parsed epg entity
     */
    private EPG readEpg(JsonNode parent, String property) {
        // JsonNode.get returns null for a missing key, so a record without epg passes null to
        // epgParser.parseTree.
        return epgParser.parseTree(parent.get(property));
    }

    /**
     * Returns list parent element representing list name
     *
     * @return List name
     */
    public String getMainField() {
        return "list";
    }
}
