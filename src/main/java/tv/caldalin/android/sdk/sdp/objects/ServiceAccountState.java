/*
 * Lists the account states. Each constant carries the exact wire text, which is the same as its
 * name. fromString reads a state from text and getText writes it back out.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * State of the service account, as sent in "serviceAccountState" (and in updateStatus
 * notifications).
 */
public enum ServiceAccountState {
    ACTIVE("ACTIVE"),
    NOT_ACTIVE("NOT_ACTIVE"),
    BLOCKED("BLOCKED"),
    FULLBLOCKED("FULLBLOCKED"),
    CLOSED("CLOSED"),
    TRIALCLOSED("TRIALCLOSED"),
    DELETED("DELETED"),
    NOTFOUND("NOTFOUND");

    private final String text;

    ServiceAccountState(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Matches the text ignoring case. A missing or unknown state gives NOTFOUND, so an account
     * whose state can't be read is never taken as active.
     */
    public static ServiceAccountState fromString(String text) {
        if (text != null) {
            for (ServiceAccountState state : values()) {
                // Only the input is trimmed, so " blocked " matches BLOCKED. A blank string
                // matches no constant and falls through to NOTFOUND.
                if (state.text.equalsIgnoreCase(text.trim())) {
                    return state;
                }
            }
        }
        return NOTFOUND;
    }
}
