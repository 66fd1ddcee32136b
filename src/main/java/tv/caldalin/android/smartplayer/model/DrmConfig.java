/*
 * Holds four DRM configuration strings (client type, id key, key path and server URL), set once in
 * the constructor and then only read through getters. Nothing here checks them for null.
 */
package tv.caldalin.android.smartplayer.model;

public class DrmConfig {

    private String clientType;
    private String idKey;
    private String keyPath;
    private String serverUrl;

    public DrmConfig(String clientType, String idKey, String keyPath, String serverUrl) {
        this.clientType = clientType;
        this.idKey = idKey;
        this.keyPath = keyPath;
        this.serverUrl = serverUrl;
    }

    public String getClientType() {
        return clientType;
    }

    public String getIdKey() {
        return idKey;
    }

    public String getKeyPath() {
        return keyPath;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
