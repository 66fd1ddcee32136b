/*
 * Mutable holder for the result of a subscribe or unsubscribe call: a numeric status, a message
 * and two lists of service ids.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.List;

/**
 * Reply to a subscribe or unsubscribe request, with the services that depend on or exclude the
 * requested one.
 */
public class SubscriptionResponse {
    Integer status;
    String message;
    List<Long> dependent;
    List<Long> exclusive;

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show through here. Null
     * and an empty list stay distinct.
     */
    public void setDependent(List<Long> dependent) {
        this.dependent = dependent;
    }

    public void setExclusive(List<Long> exclusive) {
        this.exclusive = exclusive;
    }
}
