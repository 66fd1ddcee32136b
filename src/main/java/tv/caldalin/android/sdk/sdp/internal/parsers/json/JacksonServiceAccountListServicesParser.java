/*
 * Reuses the JacksonListServicesParser mapping unchanged and only returns "list" as the main
 * field.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

public class JacksonServiceAccountListServicesParser extends JacksonListServicesParser {

    @Override
    public String getMainField() {
        return "list";
    }
}
