/*
 * A Toolbar that stretches its action menu to the toolbar's full height: when an ActionMenuView is
 * added, its layout params are set to MATCH_PARENT height before the normal add.
 */
package tv.caldalin.android.lime.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class SplitToolbar extends Toolbar {

    public SplitToolbar(Context context) {
        super(context);
    }

    public SplitToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplitToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child instanceof ActionMenuView) {
            // Changes the passed params object itself, and other children are added unchanged.
            // Only this two-argument addView is overridden.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        super.addView(child, params);
    }
}
