/*
 * Maps one id to one description like the list variant, but getMainField names the "single" field.
 * A missing id becomes a null map key and a missing description a null value.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.sdk.sdp.internal.parsers.IDescriptionParser;

public class JacksonDescriptionParser extends JacksonMapParser<Long, String> implements
    IDescriptionParser {

  @Override
  protected Map<Long, String> parseTree(JsonNode node) {
    if (node == null || node.isNull()) return null;

    Map<Long, String> map = new HashMap<Long, String>();
    map.put(readLong(node, "id"), readText(node, "description"));
    return map;
  }

  @Override
  public String getMainField() {
    return "single";
  }
}
