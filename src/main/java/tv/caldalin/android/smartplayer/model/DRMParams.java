/*
 * Holds DRM request settings: a server address plus either a token or a list of header strings,
 * depending on which constructor built it. The field that the chosen constructor does not set
 * stays null.
 */
package tv.caldalin.android.smartplayer.model;

import java.util.List;

public class DRMParams {
    String drmToken;
    String drmServer;
    private List<String> drmServerHeaders;

    public DRMParams(String drmServer, List<String> drmServerHeaders) {
        this.drmServer = drmServer;
        this.drmServerHeaders = drmServerHeaders;
    }

    public String getDrmToken() {
        return drmToken;
    }

    public String getDrmServer() {
        return drmServer;
    }

    public List<String> getDrmServerHeaders() {
        return drmServerHeaders;
    }

    public DRMParams(String drmToken, String drmServer) {
        this.drmToken = drmToken;
        this.drmServer = drmServer;
    }
}
