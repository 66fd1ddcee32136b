/*
 * Polls for a secondary display every 15 seconds while a checker is registered, and reports the
 * result to it. Everything is gated on the config flag externalDisplayDisablePlayback: while that
 * flag is false, register and unregister do nothing and isExternalDisplayConnected returns false.
 * Registering posts the first check at once, and each check then reposts itself until unregister
 * removes it.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Display;

public class ExternalDisplayManager {

    private static final String TAG = ExternalDisplayManager.class.getName();

    public interface ExternalDisplayPeriodicallyChecker {
        void onExternalDisplayCheckState(boolean connected);
    }

    private int CHECK_CONNECT_DISPLAY_TIME = 15 * 1000; // 15 seconds

    private DisplayManager mDisplayManager;
    private Handler handler;
    private ExternalDisplayPeriodicallyChecker mExternalDisplayPeriodicallyChecker;

    private Runnable checker = new Runnable() {
        @Override
        public void run() {
            if (mExternalDisplayPeriodicallyChecker != null) {
                mExternalDisplayPeriodicallyChecker.onExternalDisplayCheckState(isExternalDisplayConnected());
            }

            // Reposts even when no checker is set, so only removeCallbacks in unregister stops the
            // loop.
            handler.postDelayed(checker, CHECK_CONNECT_DISPLAY_TIME);
        }
    };

    public ExternalDisplayManager(Context context) {
        // Bound to the looper of the constructing thread, which is where checks and callbacks run.
        this.handler = new Handler();
        this.mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public void registerPeriodicallyChecker(ExternalDisplayPeriodicallyChecker externalDisplayPeriodicallyChecker) {
        // The flag is read again on every call, not cached at registration.
        if (!externalDisplayDisablePlayback())
            return;
        mExternalDisplayPeriodicallyChecker = externalDisplayPeriodicallyChecker;
        handler.post(checker);
        logDisplays();
    }

    public void unregisterPeriodicallyChecker() {
        if (!externalDisplayDisablePlayback())
            return;
        mExternalDisplayPeriodicallyChecker = null;
        handler.removeCallbacks(checker);
    }

    public boolean isExternalDisplayConnected() {
        if (!externalDisplayDisablePlayback())
            return false;
        Display[] activeDisplays = mDisplayManager.getDisplays();
        // Any display whose id differs from DEFAULT_DISPLAY counts as external. For example, the
        // built-in screen plus one other display gives true.
        for (Display display: activeDisplays) {
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY)
                return true;
        }
        return false;
    }

    private boolean externalDisplayDisablePlayback() {
        return ConfigManager.Companion.getInst().externalDisplayDisablePlayback();
    }

    private void logDisplays() {
    }

}
