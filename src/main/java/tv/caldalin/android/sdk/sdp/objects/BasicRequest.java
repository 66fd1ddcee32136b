/*
 * Mutable holder of an account number, session id and MAC address, read and written through plain
 * getters and setters, with a string form for logging.
 */
package tv.caldalin.android.sdk.sdp.objects;

public class BasicRequest {
    String serviceAccountNumber;
    String sessionId;
    String macAddress;

    public String getServiceAccountNumber() {
        return serviceAccountNumber;
    }

    public void setServiceAccountNumber(String serviceAccountNumber) {
        this.serviceAccountNumber = serviceAccountNumber;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }


    @Override
    public String toString() {
        // Each field is wrapped in single quotes, so a null field prints as the text null inside
        // the quotes.
        return "ListServicesRequest{" +
                "serviceAccountNumber='" + serviceAccountNumber + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", macAddress='" + macAddress + '\'' +
                '}';
    }
}
