/*
 * Computes where the player preview sits on screen and how much space is left below it, from the
 * activity's content size after removing the action bar and, on phones, the tab bar. On tablets
 * the preview takes the right two thirds of the width and five eighths of the available height. On
 * phones it spans the full width and takes three eighths of the height, leaving five eighths
 * empty. The constructor copies swipe-gesture and subtitle style settings from preferences into
 * the base class fields. The context must be a ContentSizeActionBarActivity, because every size
 * calculation casts it to read the content width and height.
 */
package tv.caldalin.android.lime.mobile.player;

import android.content.Context;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.utils.DpPxUtils;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.smartplayer.activity.ContentSizeActionBarActivity;
import tv.caldalin.android.smartplayer.utils.IntSizeUtils;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

public class ZalaPlayerScreenUtils extends PlayerScreenUtils
{
    public ZalaPlayerScreenUtils(Context context)
    {
        super(context);
        isUIVolumeBrightnessBySwipeEnabled = PreferenceUtils.getPlayerVolumeBrightnessEnabled();
        subtitleBackgroundColor = PreferenceUtils.getSubtitlesBackgroundStyleColor();
        subtitleBackgroundOpacity = PreferenceUtils.getSubtitlesBackgroundStyleOpacity();
        // The stored bottom margin is in dp and is converted to pixels and rounded, for example 16
        // dp on a density of 2 gives 32 px.
        subtitleBottomMarginPx = Math.round(DpPxUtils.convertDpToPixel(PreferenceUtils.getSubtitlesBottomMarginDp(), context));
    }

    @Override
    public int getPreviewWidth(int previewId)
    {
        IntSizeUtils size = getScreenSizeWithoutStatusBarAndNavigationBar();
        int width = 0;
        // Only preview ids 0 and 1 are handled, with the same rule for both; any other id yields
        // width 0.
        switch (previewId)
        {
            case 0:
                width = (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) ? size.getWidth() * 2 / 3 : size.getWidth();
                break;
            case 1:
                width = (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) ? size.getWidth() * 2 / 3 : size.getWidth();
                break;
        }
        return width;
    }

    @Override
    public int getPreviewHeight(int previewId)
    {
        IntSizeUtils size = getScreenSizeWithoutStatusBarAndNavigationBar();
        int height = 0;
        switch (previewId)
        {
            case 0:
                // For a phone with 1600 px height, a 113 px action bar and a 150 px tab bar, this
                // gives (1600 - 113 - 150) * 3/8 = 501.375, truncated to 501.
                height = (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) ? (int)((size.getHeight() - getActionBarHeight()) * 5d / 8d) : (int)((size.getHeight() - getActionBarHeight() - getTabBarHeight()) *3d / 8d);
                break;
            case 1:
                height = (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) ? (int)((size.getHeight() - getActionBarHeight()) * 5d / 8d) : (int)((size.getHeight() - getActionBarHeight() - getTabBarHeight()) * 3d / 8d);
                break;
        }
        return height;
    }

    @Override
    public int getPreviewTopMargin(int previewId)
    {
        int margin = 0;
        switch (previewId)
        {
            case 0:
                // The preview starts directly below the action bar for both known ids; other ids
                // get margin 0.
                margin = getActionBarHeight();
                break;
            case 1:
                margin = getActionBarHeight();
                break;
        }
        return margin;
    }

    @Override
    public int getPreviewLeftMargin(int previewId)
    {
        int margin = 0;
        switch (previewId)
        {
            case 0:
                // On tablets the left margin equals the remaining width, so the preview is flush
                // right: 1200 - 800 = 400.
                margin = (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) ? getScreenSizeWithoutStatusBarAndNavigationBar().getWidth() - getPreviewWidth(0) : 0;
                break;
            case 1:
                margin = (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) ? getScreenSizeWithoutStatusBarAndNavigationBar().getWidth() - getPreviewWidth(1) : 0;
                break;
        }
        return margin;
    }

    @Override
    public int getActionBarHeight()
    {
        // The standard action bar height is rounded and increased by one pixel.
        return Math.round(context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material))+1;
    }

    public double getTabBarHeight()
    {
        return context.getResources().getDimension(R.dimen.tabbar_height);
    }

    @Override
    public int getEmptyWindowHeight(int previewId)
    {
        IntSizeUtils size = getScreenSizeWithoutStatusBarAndNavigationBar();
        int height = 0;
        switch (previewId)
        {
            case 0:
                // Uses the complementary fraction of the preview height, so on the same phone
                // example it gives 1337 * 5/8 = 835.625, truncated to 835. Unlike the other
                // methods, every id, not only 0 and 1, gets this value.
                height = (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) ? (int)((size.getHeight() - getActionBarHeight()) *3d / 8d) : (int)((size.getHeight() - getActionBarHeight() - getTabBarHeight()) * 5d / 8d);
                break;
            default:
                height = (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) ? (int)((size.getHeight() - getActionBarHeight()) *3d / 8d) : (int)((size.getHeight() - getActionBarHeight() - getTabBarHeight()) * 5d / 8d);
                break;
        }
        return height;
    }

    @Override
    public IntSizeUtils getScreenSizeWithoutStatusBarAndNavigationBar()
    {
        // The cast throws ClassCastException if the context passed to the constructor is any other
        // kind of Context.
        ContentSizeActionBarActivity activity = (ContentSizeActionBarActivity) context;
        return new IntSizeUtils(activity.contentWidth, activity.contentHeight);
    }
}
