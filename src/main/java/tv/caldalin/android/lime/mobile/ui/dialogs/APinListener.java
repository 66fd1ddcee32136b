/*
 * Empty IPinListener base, so callers override only the pin callbacks they need.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

public abstract class APinListener implements IPinListener {

    @Override
    public void onOkPin() {
    }

    @Override
    public void onFalsePin() {
    }

    @Override
    public void onCancelPin() {
    }

}
