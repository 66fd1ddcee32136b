/*
 * Tells single item clicks in an AdapterView from double ones. A click counts as double only when
 * it comes less than 500 ms after the previous click and hits the same position.
 */
package tv.caldalin.android.lime.mobile.listener;

import android.view.View;
import android.widget.AdapterView;

public abstract class OnDoubleItemClickListener implements AdapterView.OnItemClickListener {

    private static final long DOUBLE_CLICK_TIME_DELTA = 500;

    private long lastClickTime = 0;
    private long lastClickPosition = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            // A quick click on another position is treated as a single click on the new item.
            if(lastClickPosition == position){
                onDoubleItemClick(parent, v, position, id);
            }else{
                onSingleItemClick(parent, v, position, id);
            }
        } else {
            onSingleItemClick(parent, v, position, id);
        }
        lastClickTime = clickTime;
        // Time and position are stored after every click. On row 3, clicks at 0, 300 and 600 ms
        // therefore give single, double, double.
        lastClickPosition = position;
    }

    public abstract void onDoubleItemClick(AdapterView<?> parent, View v, int position, long id);
    public abstract void onSingleItemClick(AdapterView<?> parent, View v, int position, long id);
}
