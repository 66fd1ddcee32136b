/*
 * Holds one extra licence-request parameter as a name, a value and an HTTP method, all set
 * together by the constructor.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Extra parameter of a licence request for a DRM system: sent as a header name and value.
 */
public class DrmAdditionalParam {
    public String paramName;
    public String paramValue;
    public String httpMethod;

    public DrmAdditionalParam(String paramName, String paramValue, String httpMethod) {
        this.paramName = paramName;
        this.paramValue = paramValue;
        this.httpMethod = httpMethod;
    }
}
