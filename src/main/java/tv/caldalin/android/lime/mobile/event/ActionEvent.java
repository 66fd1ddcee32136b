/*
 * Wraps one Action value so subscribers can tell which action was requested.
 */
package tv.caldalin.android.lime.mobile.event;

public class ActionEvent {

    public enum Action {
        DISABLE_WATCH_BUTTON_FOR_SERIALS
    }

    public ActionEvent(Action action) {
        this.action = action;
    }

    public Action action;
}
