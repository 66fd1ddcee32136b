/*
 * Callbacks for a PIN check: wrong PIN, accepted, or cancelled.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

public interface IPinListener {

    void onFalsePin();
    void onOkPin();
    void onCancelPin();

}
