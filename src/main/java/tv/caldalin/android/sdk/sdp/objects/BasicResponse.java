/*
 * Plain holder for the status fields of an SDP reply, filled through its setters and read through
 * its getters with no checks.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Map;

/**
 * Status reply of the SDP: a code, a message and, for error replies, extra key/value details.
 */
public class BasicResponse {
    /**
     * Boxed, so an absent code stays null rather than 0.
     */
    Integer code;
    String message;
    Map<String, String> additional;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getAdditional() {
        // Returns the stored map itself, so changes made through it show in this object.
        return additional;
    }

    public void setAdditional(Map<String, String> additional) {
        this.additional = additional;
    }
}
