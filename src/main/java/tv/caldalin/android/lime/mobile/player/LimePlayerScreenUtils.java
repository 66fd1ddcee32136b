/*
 * Computes the player preview's size and margins, in pixels, from the activity's content size, app
 * mode and system bar heights. portraitType 0 and 1 give a docked preview: on tablets it takes 5/7
 * of the long side and sits beside a 2/7 left part, and on phones it spans the width with 3/8 of
 * the usable height. Type 2 gives a larger preview, and any other type yields zero sizes.
 * getEmptyWindowHeight returns the height share the preview leaves free, and the context must be a
 * ContentSizeActionBarActivity.
 */
package tv.caldalin.android.lime.mobile.player;

import android.content.Context;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.smartplayer.activity.ContentSizeActionBarActivity;
import tv.caldalin.android.smartplayer.utils.IntSizeUtils;

public class LimePlayerScreenUtils extends ZalaPlayerScreenUtils {

    public LimePlayerScreenUtils(Context context) {
        super(context);
    }

    /**
     * Tablet types 0/1: 5/7 of the long side plus 2, e.g. landscape content 1280x752 gives (1280 +
     * 2) * 5/7 = 915. In portrait the status bar height is added back to the long side. On a
     * phone, landscape rebuilds the full short-screen width from height plus both bars, and
     * portrait uses the width as is.
     */
    @Override
    public int getPreviewWidth(int portraitType) {
        int width, height, preview;
        IntSizeUtils sizes = getScreenSizeWithoutStatusBarAndNavigationBar();
        width = sizes.getWidth();
        height = sizes.getHeight();

        switch (portraitType) {
            case 0:
            case 1:
                if (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) {
                    int temp = (height > width ? height + getStatusBarHeight() : width);
                    temp += 2;
                    preview = (int) (temp * (5f / 7f));
                } else {
                    if (width > height) {
                        preview = height + getStatusBarHeight() + getNavigationBarHeight(context);
                    } else {
                        preview = width;
                    }
                }
                break;
            case 2:
                if (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) {
                    preview = (height > width ? height + getStatusBarHeight() : width);
                } else {
                    if (width > height) {
                        preview = height + getStatusBarHeight() + getNavigationBarHeight(context);
                    } else {
                        preview = width;
                    }
                }
                break;
            default:
                preview = 0;
        }
        return preview;
    }

    /**
     * Tablet types 0/1 take the short side (minus the status bar in portrait), subtract the action
     * bar and keep 5/8. Phones take the usable long side minus the action bar and keep 3/8, e.g.
     * portrait height 1200 with a 56 px bar gives 1144 * 3/8 = 429. Type 2 skips the 5/8 scaling
     * on tablets only.
     */
    @Override
    public int getPreviewHeight(int portraitType) {
        int width, height, preview;
        IntSizeUtils sizes = getScreenSizeWithoutStatusBarAndNavigationBar();
        width = sizes.getWidth();
        height = sizes.getHeight();
        switch (portraitType) {
            case 0:
            case 1:
                if (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) {
                    int temp = (height > width ? width - getStatusBarHeight() : height);
                    temp -= getActionBarHeight();
                    preview = (int) (temp * 5 / 8d);
                } else {
                    if (width > height) {
                        preview = width - getStatusBarHeight() - getNavigationBarHeight(context) - getActionBarHeight();
                    } else {
                        preview = height - getActionBarHeight();
                    }
                    preview = preview * 3 / 8;
                }
                break;
            case 2:
                if (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) {
                    preview = (height > width ? width - getStatusBarHeight() : height);
                    preview -= getActionBarHeight();
                } else {
                    if (width > height) {
                        preview = width - getStatusBarHeight() - getNavigationBarHeight(context) - getActionBarHeight();
                    } else {
                        preview = height - getActionBarHeight();
                    }
                    preview = preview * 3 / 8;
                }
                break;
            default:
                preview = 0;
        }
        return preview;
    }

    /**
     * Docked previews (0/1) sit directly under the action bar; other types start at the top.
     */
    @Override
    public int getPreviewTopMargin(int orientatiot) {
        switch (orientatiot) {
            case 0:
            case 1:
                return getActionBarHeight();
        }
        return 0;
    }

    /**
     * Tablet types 0/1 shift the preview right by 2/7 of the long side, e.g. 1280 * 2/7 = 365,
     * which with the 5/7 preview width fills the row. Phones use no left margin.
     */
    @Override
    public int getPreviewLeftMargin(int portraitType) {
        IntSizeUtils sizes = getScreenSizeWithoutStatusBarAndNavigationBar();
        int width = sizes.getWidth();
        int height = sizes.getHeight();

        switch (portraitType) {
            case 0:
            case 1:
                if (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) {
                    int temp;
                    temp = (height > width ? height + getStatusBarHeight() : width);
                    return (int) (temp * (2 / 7f));
                }
                return 0;
        }
        return 0;
    }

    /**
     * Converts the action bar dimension to whole pixels by rounding.
     */
    @Override
    public int getActionBarHeight() {
        return Math.round(context.getResources().getDimension(R.dimen.abc_action_bar_default_height));
    }

    @Override
    public double getTabBarHeight() {
        return context.getResources().getDimension(R.dimen.tabbar_height);
    }

    /**
     * Complements getPreviewHeight: phones get 5/8 of the same usable height (1144 * 5/8 = 715, so
     * 429 + 715 = 1144). Tablets return 3/8 of the short side minus bars only in portrait; in
     * landscape, and for type 2 or other types, the result is 0.
     */
    @Override
    public int getEmptyWindowHeight(int portraitType) {
        IntSizeUtils sizes = getScreenSizeWithoutStatusBarAndNavigationBar();
        int width = sizes.getWidth();
        int height = sizes.getHeight();

        switch (portraitType) {
            case 0:
            case 1:
                if (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) {
                    if (height > width) {
                        int bigHeight = width;
                        int temp = bigHeight - getStatusBarHeight() - getActionBarHeight();
                        return temp * 3 / 8;
                    }
                } else {
                    int mHeight;
                    if (width > height) {
                        mHeight = width - getActionBarHeight() - getStatusBarHeight() - getNavigationBarHeight(context);
                    } else {
                        mHeight = height - getActionBarHeight();
                    }
                    return mHeight * 5 / 8;
                }
                break;
        }
        return 0;
    }

    /**
     * Throws ClassCastException if the context is not a ContentSizeActionBarActivity. The size
     * comes from that activity's contentWidth and contentHeight fields.
     */
    @Override
    public IntSizeUtils getScreenSizeWithoutStatusBarAndNavigationBar() {
        ContentSizeActionBarActivity basActivity = (ContentSizeActionBarActivity) context;
        return new IntSizeUtils(basActivity.contentWidth , basActivity.contentHeight);
    }

    /**
     * Static counterpart of the left part's width. On tablets it is 2/7 of the long side, where in
     * portrait both status and navigation bar heights are added back, unlike getPreviewLeftMargin,
     * which adds only the status bar. On phones it is height plus both bars in landscape,
     * otherwise the plain width.
     */
    public static int getWidthLeftPart(Context context) {
        ContentSizeActionBarActivity basActivity = (ContentSizeActionBarActivity) context;
        IntSizeUtils sizes = new IntSizeUtils(basActivity.contentWidth , basActivity.contentHeight);
        int width = sizes.getWidth();
        int height = sizes.getHeight();
        int statusBarHeight = getStatusBarHeight(context);
        int navigatinBarHeight = getNavigationBarHeight(context);
        if (BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE) {
            int temp;
            temp = (height > width ? height + statusBarHeight + navigatinBarHeight : width);
            return (int) (temp * (2 / 7f));
        } else {
            if (width > height) {
                width = height + statusBarHeight + navigatinBarHeight;
            }

            return width;
        }
    }

    private float getBiggestSize(IntSizeUtils sizes) {
        return (sizes.getHeight() > sizes.getWidth() ? sizes.getHeight() : sizes.getWidth());
    }

    private float getSmallestSize(IntSizeUtils sizes) {
        return (sizes.getHeight() > sizes.getWidth() ? sizes.getHeight() : sizes.getWidth());
    }

}
