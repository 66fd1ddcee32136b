/*
 * Getters for a client's identity, format, server location and language. It also has hooks for
 * locale setup, authorization with a force flag, and whether network configuration errors are
 * skipped.
 */
package tv.caldalin.android.sdk;

import tv.caldalin.android.sdk.sdp.objects.Language;

public interface IMetadataProvider {
    String getUID();
    String getDeviceType();
    String getAppVersion();
    String getFormat();
    String getServiceEndpoint();
    String getServerAddress();
    String getServicePath();
    Language getLanguage();

    String initLocale();
    Boolean authorizeLogic(Boolean bForce);
    boolean getSkipNetworkConfigOnError();
}
