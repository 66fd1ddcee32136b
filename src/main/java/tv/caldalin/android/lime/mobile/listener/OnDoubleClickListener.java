/*
 * Tells single clicks on a view from double clicks by timing: a click less than 500 ms after the
 * previous one counts as a double click.
 */
package tv.caldalin.android.lime.mobile.listener;

import android.view.View;

public abstract class OnDoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_CLICK_TIME_DELTA = 500;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleItemClick(v);
        } else {
            onSingleItemClick(v);
        }
        // Stored after every click, so clicks at 0, 300 and 600 ms give single, double, double.
        lastClickTime = clickTime;
    }

    public abstract void onDoubleItemClick(View v);
    public abstract void onSingleItemClick(View v);
}
