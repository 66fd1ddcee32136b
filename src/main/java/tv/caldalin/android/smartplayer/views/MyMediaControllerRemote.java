/*
 * Concrete controller with no behaviour of its own. Its three constructors only pass through, so
 * it can be created in code or inflated from XML with attributes and a style.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.util.AttributeSet;

public class MyMediaControllerRemote extends MyMediaControllerCallback {

    public MyMediaControllerRemote(Context context) {
        super(context);
    }

    public MyMediaControllerRemote(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaControllerRemote(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
