/*
 * Parses one DRM token object found under the "result" field into a DRMToken holding its token
 * text, license server URLs, expiration and action names. JacksonChannelsParser also reuses
 * parseTree for each inline token of a channel.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import tv.caldalin.android.sdk.sdp.internal.parsers.IDRMTokenParser;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;

/**
 * Parses a DRM token object.
 * Example:
 * <pre>{@code
 * {
 * "result": {
 * "licenseServers": [
 * {
 * "url": "..."
 * }
 * ],
 * "expiration": 10479
 * }
 * }</pre>
 */
public class JacksonDRMTokenParser extends JacksonOneElementParser<DRMToken> implements IDRMTokenParser {

    public JacksonDRMTokenParser() {
    }


    @Override
    protected DRMToken parseTree(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        DRMToken token = new DRMToken();

        token.setToken(readText(node, "token"));
        token.setLicenseServers(readLicenseServers(node, "licenseServers"));
        // The expiration is in seconds and readUnixTime multiplies it by 1000, so 10479 becomes a
        // Date 10,479,000 ms after the epoch.
        token.setExpiration(readUnixTime(node, "expiration"));
        token.setActions(readTextArray(node, "actions"));

        return token;
    }

    private static class JacksonLicenseServersParser extends JacksonArrayNodeParser<String> {

        public JacksonLicenseServersParser() {
        }

        @Override
        protected String parseElement(JsonNode node) {
            return readText(node, "url");
        }
    }

    /**
     * Returns null when the field is absent or JSON null, and a one-element list when it holds a
     * single object rather than an array.
     */
    public static List<String> readLicenseServers(JsonNode parent, String child) {
        JacksonLicenseServersParser p = new JacksonLicenseServersParser();
        return p.parse(parent, child);
    }

    @Override
    public String getMainField() {
        return SUCCESS_TAG;
    }

}
