/*
 * A concrete media controller on top of MyMediaControllerRemote that only adds a progress refresh
 * after layout changes.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.util.AttributeSet;

public class MyMediaController extends MyMediaControllerRemote {

    public MyMediaController(Context context) {
        super(context);
    }

    public MyMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the parent has laid out the children, so updateProgress sees the new bounds;
        // it is skipped when size and position are unchanged.
        if (changed) {
            updateProgress();
        }
    }
}
