/*
 * Screen-measurement layer under the animation code. It converts dp to pixels and reads the status
 * bar height from the platform dimension resource. It infers the navigation bar's size and side by
 * comparing the app-usable display size with the real display size. It also reports
 * picture-in-picture and window sizes, with fallbacks for older API levels. Several instance
 * methods cast the stored context to FragmentActivity, so it must be one. Subclasses still supply
 * the preview and screen geometry that the inherited animation code needs.
 */
package tv.caldalin.android.smartplayer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

abstract public class PlayerScreenUtils extends PlayerAnimationUtils
{
    public static final String TAG = "PlayerScreenUtils";
    public static final int VIDEO_SIZE_FULL = 1;
    public static final int VIDEO_SIZE_PREVIEW = 0;
    public static final int MEDIA_PLAYER_FOR_CHANNEL = 0;
    public static final int MEDIA_PLAYER_FOR_MOVIE = 1;
    public static final int MEDIA_PLAYER_FOR_RECORD = 2;

    public boolean isUIVolumeBrightnessBySwipeEnabled = false;
    public String subtitleBackgroundColor = "000000";
    public int subtitleBackgroundOpacity = 100;
    public int subtitleBottomMarginPx = 0;


    public PlayerScreenUtils(Context context)
    {
        super(context);
    }

    /**
     * Rounds dp × density to the nearest pixel; 24 dp at density 2.75 gives 66.
     */
    public int dpToPx(Context context, int dp)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.density));
        return px;
    }



    /**
     * Returns null below API 26 or when the activity is not in picture-in-picture mode. Size is dp
     * × densityDpi / 160, so 240 dp at 480 dpi gives 720 pixels. Dividing by orientation divides
     * by 1 and leaves the value unchanged.
     */
    public IntSizeUtils getPipSize()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ((FragmentActivity) context).isInPictureInPictureMode())
        {
            Configuration config = context.getResources().getConfiguration();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int orientation = 1;
            int width = (int) (config.screenWidthDp * (dm.densityDpi / 160f)) / orientation;
            int height = (int) (config.screenHeightDp * (dm.densityDpi / 160f)) / orientation;
            return new IntSizeUtils(width, height);
        }

        return null;
    }

    public IntSizeUtils getPreviewSize(int video_size)
    {
        return new IntSizeUtils(getPreviewWidth(video_size), getPreviewHeight(video_size));
    }

    /**
     * Returns 0 when the platform defines no status_bar_height dimension, because getIdentifier
     * reports a missing resource as 0.
     */
    public int getStatusBarHeight()
    {
        int result = 0;
        Resources resources = ((FragmentActivity) context).getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup as the instance method, for callers that have no instance; the context must
     * still be a FragmentActivity.
     */
    public static int getStatusBarHeight(Context context)
    {
        int result = 0;
        Resources resources = ((FragmentActivity) context).getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public boolean hasNavigationBar(Context context)
    {
        Point s = getNavigationBarSize(context);
        if (s.x != 0 || s.y != 0)
            return true;
        else
            return false;
    }

    /**
     * Compares heights after getAppSize has corrected the orientation; a bar on the side alone
     * leaves this false.
     */
    public boolean hasNavigationBarBottom(Context context)
    {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);
        Point appSize = getAppSize(appUsableSize, realScreenSize);

        return appSize.y < realScreenSize.y;
    }

    public boolean hasNavigationBarRight(Context context)
    {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);
        Point appSize = getAppSize(appUsableSize, realScreenSize);

        return appSize.x < realScreenSize.x;
    }

    /**
     * Returns the bar's thickness as the smaller side of its rectangle: a bottom bar of 1080 × 126
     * and a side bar of 126 × 1080 both give 126.
     */
    public static int getNavigationBarHeight(Context context)
    {
        Point s = getNavigationBarSize(context);
        if (s.x != 0 || s.y != 0)
            return (s.x < s.y) ? s.x : s.y;
        else
            return 0;
    }

    /**
     * A narrower app width is checked first, so when both dimensions are smaller the bar is
     * reported on the side. Example: real 1080 × 2340 with usable 1080 × 2214 gives a bottom bar
     * of 1080 × 126; equal sizes give (0, 0).
     */
    public static Point getNavigationBarSize(Context context)
    {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);
        Point appSize = getAppSize(appUsableSize, realScreenSize);

        // navigation bar on the side
        if (appSize.x < realScreenSize.x)
        {
            return new Point(realScreenSize.x - appSize.x, appSize.y);
        }

        // navigation bar at the bottom
        if (appSize.y < realScreenSize.y)
        {
            return new Point(appSize.x, realScreenSize.y - appSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    /**
     * Swaps the usable width and height when either one matches the other axis of the real size,
     * so both points are compared in the same orientation. For example, usable 2214 × 1080 against
     * real 1080 × 2340 becomes 1080 × 2214. Otherwise the same Point instance is returned.
     */
    public static Point getAppSize(Point appUsableScreenSize, Point realScreenSize)
    {
        if (appUsableScreenSize.x == realScreenSize.y || appUsableScreenSize.y == realScreenSize.x)
        {
            return new Point(appUsableScreenSize.y, appUsableScreenSize.x);
        }
        else
        {
            return appUsableScreenSize;
        }
    }

    public static Point getAppUsableScreenSize(Context context)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point appUsableSize = new Point();
        // Display.getSize excludes system decorations such as the navigation bar, which is what
        // makes it smaller than the real size.
        display.getSize(appUsableSize);
        return appUsableSize;
    }

    public static Point getRealScreenSize(Context context)
    {
        Point realSize = new Point();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // From API 17 the public getRealSize is used, and API 14 to 16 go through reflection. A
        // reflection failure, or an API below 14, leaves the point at 0 × 0, which
        // getNavigationBarSize then treats as no bar.
        if (Build.VERSION.SDK_INT >= 17)
        {
            //new pleasant way to get real metrics
            display.getRealSize(realSize);
        }
        else if (Build.VERSION.SDK_INT >= 14)
        {
            //reflection for this weird in-between time
            try
            {
                realSize.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                realSize.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            }
            catch (IllegalAccessException e)
            {
            }
            catch (InvocationTargetException e)
            {
            }
            catch (NoSuchMethodException e)
            {
            }
        }

        return realSize;
    }


    /**
     * On API 30 and later a portrait window is swapped to landscape only when adaptive and
     * forceLandscape are both true. Earlier levels measure the whole display and ignore both
     * flags. They fall back to getWidth/getHeight when the raw-size reflection fails or the API is
     * below 14.
     */
    public IntSizeUtils getWindowSize(boolean forceLandscape, boolean adaptive)
    {
        int width;
        int height;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            WindowMetrics windowMetrics = ((FragmentActivity) context).getWindowManager().getCurrentWindowMetrics();
            width = windowMetrics.getBounds().width();
            height = windowMetrics.getBounds().height();

            if (adaptive && forceLandscape && width < height)
            {
                int swap = width;
                width = height;
                height = swap;
            }
        }
        else
        {
            Display display = ((FragmentActivity) context).getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getRealMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
                height = displayMetrics.heightPixels;
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                try
                {
                    Method getRawHeightMethod = Display.class.getMethod("getRawHeight");
                    Method getRawWidthMethod = Display.class.getMethod("getRawWidth");

                    width = (Integer) getRawWidthMethod.invoke(display);
                    height = (Integer) getRawHeightMethod.invoke(display);
                }
                catch (Exception ignored)
                {
                    width = display.getWidth();
                    height = display.getHeight();
                }
            }
            else
            {
                width = display.getWidth();
                height = display.getHeight();
            }
        }
        return new IntSizeUtils(width, height);
    }

}
