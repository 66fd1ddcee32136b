/*
 * Event carrying one error message string that cannot be reassigned.
 */
package tv.caldalin.android.lime.mobile.event;

public class ErrorDialogEvent {
    public final String errorMessage;

    public ErrorDialogEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
