package tv.caldalin.android.sdk.sdp.internal.parsers.json;

public class JacksonProductOfferListServicesParser extends JacksonListServicesParser {
    /**
     * Returns list parent element representing list name
     *
     * @return List name
     */
    @Override
    public String getMainField() {
        // Services for product offers are read from the service property.
        return "service";
    }
}
