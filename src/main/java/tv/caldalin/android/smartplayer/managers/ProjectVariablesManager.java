/*
 * Plain mutable holder with no checks: any width, including 0 or a negative one, is stored as
 * given. Before the first set, the sizes read 0 and activityStarted reads false.
 */
package tv.caldalin.android.smartplayer.managers;

/**
 * App-wide player state kept by the Application: the last size the video view was measured to,
 * and whether the main activity is started.
 */
public class ProjectVariablesManager {

    private int lastWidth;
    private int lastHeight;
    private boolean activityStarted;

    public int getLastWidth() {
        return lastWidth;
    }

    public void setLastWidth(int lastWidth) {
        this.lastWidth = lastWidth;
    }

    public void setLastHeight(int lastHeight) {
        this.lastHeight = lastHeight;
    }

    public boolean isActivityStarted() {
        return activityStarted;
    }

    public void setActivityStarted(boolean activityStarted) {
        this.activityStarted = activityStarted;
    }
}
