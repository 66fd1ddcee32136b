/*
 * Declares an empty button listener that subclasses ADialog.ABtnListener, with an internal
 * constructor.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs

class HelpInfoButtonListener internal constructor() : ADialog.ABtnListener() {
}
