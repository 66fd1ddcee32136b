/*
 * Holds one DRM token with its licence servers, expiry and covered actions as plain mutable
 * fields.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * DRM token for a piece of content: the token, the licence servers it is valid for, its expiry
 * and the playback actions (live, tstv, pauselive, npvr) it covers. Serializable, because channels
 * carry their tokens.
 */
public class DRMToken implements Serializable {
    /**
     * There is no serialVersionUID, so the JVM derives one from the class shape, and changing the
     * fields breaks reading copies serialized earlier.
     */
    String token;
    /**
     * Serializing succeeds only if the list implementation assigned here is itself Serializable.
     */
    List<String> licenseServers;
    /**
     * The getter returns the stored Date, not a copy.
     */
    Date expiration;
    List<String> actions;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<String> getLicenseServers() {
        return licenseServers;
    }

    public void setLicenseServers(List<String> licenseServers) {
        this.licenseServers = licenseServers;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public List<String> getActions() {
        return actions;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }
}
