/*
 * Adjusts a player layout and the window's system UI flags for full-screen playback, and only on
 * API 17 or newer; below that both public methods do nothing. setPadding either pads a
 * RelativeLayout around the status and navigation bars or clears that padding. When newInsetsApi
 * is set, it installs a window-insets listener that pads from the reported system window insets
 * instead of from measured bar sizes. toggleFullScreenSystemUI ORs layout flags from
 * toggleFullScreenSystemUIOver with hide flags from toggleFullScreenSystemUIVisibility and writes
 * the result to the activity's decor view in one call.
 */
package tv.caldalin.android.smartplayer.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

public class SystemUIVisibilityUtils {

    /**
     * Static, non-final and shared by every caller; picks between padding from measured bar
     * heights and padding from the insets listener in setPadding.
     */
    static boolean newInsetsApi = true;

    /**
     * Applies system bar padding to the layout in full screen mode and clears it otherwise.
     *
     * @param hasNavigationBarBottom when true the navigation bar padding goes to the bottom, otherwise to the right
     */
    public static void setPadding(final Context activity, RelativeLayout contentView, PlayerScreenUtils systemVis, boolean isFullScreen, final boolean hasNavigationBarBottom) {
        if (isSupportStatusBarHiding()) {
            int paddingRight = 0;
            int paddingBottom = 0;
            if (isFullScreen) {
                if (contentView != null) {
                    // Measured path: the navigation bar height goes either to the bottom or to the
                    // right. For example, a height of 48 with hasNavigationBarBottom true gives
                    // padding (0, statusBarHeight, 0, 48).
                    if(!newInsetsApi) {
                        int navigationBarHeight = PlayerScreenUtils.getNavigationBarHeight(activity);
                        paddingRight = hasNavigationBarBottom ? 0 : navigationBarHeight;
                        paddingBottom = hasNavigationBarBottom ? navigationBarHeight : 0;
                        contentView.setPadding(0, systemVis.getStatusBarHeight(), paddingRight, paddingBottom);
                    }
                    if(newInsetsApi) {
                        // Replaces any listener already on the view. The left padding stays 0, and
                        // returning CONSUMED stops the insets from being dispatched on to child
                        // views, so they do not pad for the bars a second time.
                        ViewCompat.setOnApplyWindowInsetsListener(contentView, new OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                                Insets systemWindowInsets = insets.getSystemWindowInsets();
                                view.setPadding(0, systemWindowInsets.top, systemWindowInsets.right, systemWindowInsets.bottom);
                                return WindowInsetsCompat.CONSUMED;
                            }
                        });
                    }
                }
            } else {
                if (contentView != null) {
                    if(newInsetsApi) {
                        // The listener is removed before the padding is zeroed; left in place, the
                        // next insets pass would put the bar padding back after leaving full
                        // screen.
                        ViewCompat.setOnApplyWindowInsetsListener(contentView, null);
                    }

                    contentView.setPadding(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Returns the navigation bar height when the bar sits on the right, else 0.
     */
    private static int getControllerPaddingRight(Context activity, PlayerScreenUtils systemVis) {
        int controllerPaddingRight = 0;
        if (systemVis.hasNavigationBarRight(activity)) {
            controllerPaddingRight = PlayerScreenUtils.getNavigationBarHeight(activity);
        }
        return controllerPaddingRight;
    }

    /**
     * Returns the navigation bar height when the bar sits at the bottom, else 0.
     */
    private static int getControllerPaddingBottom(Context activity, PlayerScreenUtils systemVis) {
        int controllerPaddingBottom = 0;
        if (systemVis.hasNavigationBarBottom(activity)) {
            controllerPaddingBottom = PlayerScreenUtils.getNavigationBarHeight(activity);
        }
        return controllerPaddingBottom;
    }

    public static void toggleFullScreenSystemUI(Context mContext,
                                                boolean systemUiVisible, boolean fullscreen) {
        // Starts from 0, and setSystemUiVisibility replaces the whole flag set, so a windowed call
        // with visible bars clears every flag set earlier.
        int systemUiVis = 0;
        if (isSupportStatusBarHiding()) {
            View decorView = ((FragmentActivity) mContext).getWindow().getDecorView();

            // Full screen with hidden bars yields LAYOUT_FULLSCREEN, LAYOUT_HIDE_NAVIGATION,
            // HIDE_NAVIGATION, FULLSCREEN and LAYOUT_STABLE. Full screen with visible bars yields
            // only the two layout flags, so content draws behind visible bars. The context must be
            // a FragmentActivity or the cast throws.
            systemUiVis |= toggleFullScreenSystemUIOver(mContext, fullscreen);
            systemUiVis |= toggleFullScreenSystemUIVisibility(mContext, systemUiVisible, fullscreen);
            // Update the screen's visibility
            decorView.setSystemUiVisibility(systemUiVis);
        }
    }

    private static boolean isSupportStatusBarHiding() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Gives the flags that let content lay out under the status and navigation bars, and only in
     * full screen; otherwise it gives 0.
     */
    private static int toggleFullScreenSystemUIOver(Context mContext, boolean fullscreen) {
        int systemUiVis = 0;
        if (fullscreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                systemUiVis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }
        return systemUiVis;
    }

    /**
     * A visible system UI wins over fullscreen and adds no hide flags. Hidden bars outside full
     * screen also give 0, so the bars are hidden only in full screen.
     */
    private static int toggleFullScreenSystemUIVisibility(Context mContext, boolean systemUiVisible, boolean fullscreen) {
        int systemUiVis = 0;
        View decorView = ((FragmentActivity) mContext).getWindow().getDecorView();
        if (systemUiVisible) {
            systemUiVis = 0;
        } else if (fullscreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Hide the navigation bar
                systemUiVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Hide the status bar and keep the layout stable
                systemUiVis |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
        }
        return systemUiVis;
    }

}
