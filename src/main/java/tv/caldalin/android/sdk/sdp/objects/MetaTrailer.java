/*
 * Holds a trailer's url and hosting service name as two plain strings, with getters, setters and a
 * debug toString that quotes both values; nothing here parses or checks the url.
 */
package tv.caldalin.android.sdk.sdp.objects;

public class MetaTrailer {

    String url;
    String hostingService;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHostingService() {
        return hostingService;
    }

    public void setHostingService(String hostingService) {
        this.hostingService = hostingService;
    }

    @Override
    public String toString() {
        return "MetaTrailer{" +
                "url='" + url + '\'' +
                ", hostingService='" + hostingService + '\'' +
                '}';
    }
}
