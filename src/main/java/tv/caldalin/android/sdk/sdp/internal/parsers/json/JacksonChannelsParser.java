/*
 * Builds a Channel from each object in the "list" field, reading scalar fields directly and
 * passing array fields to small inline array parsers. Timeshift entries are read as packageId and
 * type-list pairs and split into timeshift and pause-live package lists. DRM tokens go through the
 * same tree logic as standalone tokens.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.sdk.sdp.internal.parsers.IChannelsParser;
import tv.caldalin.android.sdk.sdp.objects.Channel;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.TstvObject;

public class JacksonChannelsParser extends JacksonListParser<Channel>
        implements IChannelsParser {

    @Override
    protected Channel parseTree(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        Channel channel = new Channel();
        channel.setId(readLong(node, "id"));
        channel.setName(readText(node, "name"));
        channel.setDescription(readText(node, "desc"));
        channel.setUrl(readText(node, "url"));

        channel.setDvrUrl(readText(node, "dvrUrl"));
        channel.setLogo(readText(node, "logo"));
        channel.setAccessLevelId(readLong(node, "al"));
        channel.setNum(readInteger(node, "num"));
        channel.setStreamAspectRatio(readInteger(node, "streamAspectRatio"));
        channel.setPoster(readText(node, "poster"));
        channel.setnPVRChannelID(readText(node, "nPVRChannelID"));
        channel.setActive(readBoolean(node, "isActive"));

        channel.setPackages(readIds(node, "packages"));
        channel.setNpvrpackages(readIds(node, "npvrpackages"));
        // readTstv never returns null, so the loop below can iterate without a null check.
        List<TstvObject> mixedTstp = readTstv(node, "tstv");
        List<Long> tstvOnly = new ArrayList<Long>();
        List<Long> pauseliveOnly = new ArrayList<Long>();
        // An entry whose type list contains the element "tstv" goes only to the timeshift list,
        // even if it also lists "pl", and entries with neither type are dropped; for example,
        // packageId 7 with types ["tstv","pl"] adds 7 to tstvOnly only.
        for (TstvObject tstvObject : mixedTstp) {
            if (tstvObject.type.contains("tstv")) {
                tstvOnly.add(tstvObject.packageId);
            } else if (tstvObject.type.contains("pl")) {
                pauseliveOnly.add(tstvObject.packageId);
            }
        }
        channel.setTstvpackages(tstvOnly);
        channel.setPauselivePackages(pauseliveOnly);

        channel.setAllowCurrentNpvr(readBoolean(node, "allowCurrentNpvr", false));
        channel.setAllowPastNpvr(readBoolean(node, "allowPastNpvr", false));
        channel.setSubjects(readIds(node, "subjects"));
        channel.setDrmType(readText(node, "drmType"));
        channel.setDvrDrmType(readText(node, "dvrDrmType"));
        channel.setDrmId(readLong(node, "drmId"));
        channel.setDvrDrmId(readLong(node, "dvrDrmId"));
        channel.setTstvActive(readBoolean(node, "isTstvActive"));
        channel.setPauseliveActive(readBoolean(node, "isPauseliveActive"));
        channel.setNpvrActive(readBoolean(node, "isNpvrActive"));
        channel.setSortOrder(readInteger(node, "sortOrder"));
        channel.setNonSkipAdv(readBoolean(node, "nonSkipAdv"));
        // Absent or null values fall back to the defaults given here, 0 seconds for the skip
        // timeout and -1 for the timeshift duration.
        channel.setSkipAdvSecTimeout(readInteger(node, "skipAdvSecTimeout", 0));
        channel.setTstvDuration(readInteger(node, "tstvDuration", -1));
        // Must run after setTstvDuration, because a missing npvrDuration takes its fallback from
        // getTstvDuration.
        channel.setNpvrDuration(readInteger(node, "npvrDuration", channel.getTstvDuration()));

        // Unlike the timeshift list, drmTokens stays null when the field is absent, since the
        // array parser returns null and nothing replaces it.
        channel.setDrmTokens(readDrmTokens(node, "drmTokens"));
        return channel;
    }

    private List<DRMToken> readDrmTokens(JsonNode node, String mainField) {
        JacksonInlineDRMTokenParser p = new JacksonInlineDRMTokenParser();
        return p.parse(node, mainField);
    }

    private List<TstvObject> readTstv(JsonNode node, String mainField) {
        JacksonTsTvPackegesParser p = new JacksonTsTvPackegesParser();
        List<TstvObject> packages = p.parse(node, mainField);
        if (packages == null) {
            return new ArrayList<TstvObject>();
        }
        return packages;

    }

    private static class JacksonInlineDRMTokenParser extends JacksonArrayNodeParser<DRMToken> {

        @Override
        protected DRMToken parseElement(JsonNode node) {
            // parseTree is protected but reachable here because both classes share a package, and
            // a new parser is built for each token.
            JacksonDRMTokenParser p = new JacksonDRMTokenParser();
            DRMToken basicParserDrmToken = p.parseTree(node);
            return basicParserDrmToken;
        }
    }


    private static class JacksonTsTvPackegesParser extends JacksonArrayNodeParser<TstvObject> {
        @Override
        protected TstvObject parseElement(JsonNode node) {
            // packageId may be null, and type is an empty list when the JSON type is not an array,
            // such as a lone string.
            TstvObject object = new TstvObject();
            object.packageId = readLong(node, "packageId");
            object.type = readTextArray(node, "type");
            return object;
        }
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
