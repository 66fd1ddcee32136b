/*
 * Event holding one boolean flag; the constructor overwrites its initializer.
 */
package tv.caldalin.android.lime.mobile.event;

public class FakeRecordEvent {
    public boolean showLiveBagde = false;

    public FakeRecordEvent(boolean showLiveBagde){
        this.showLiveBagde = showLiveBagde;
    }
}
