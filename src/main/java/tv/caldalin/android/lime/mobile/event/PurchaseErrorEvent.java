/*
 * Event holding an error code and message, which isNotEnoughMoneyError tests together.
 */
package tv.caldalin.android.lime.mobile.event;

public class PurchaseErrorEvent {
    public int errorCode;
    public String errorMessage;

    public PurchaseErrorEvent(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * True only for code 135 with a message starting "11:". A null message gives false.
     */
    public boolean isNotEnoughMoneyError() {
        return errorCode == 135 && errorMessage != null && errorMessage.startsWith("11:");
    }
}
