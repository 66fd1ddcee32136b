/*
 * Reserves a fixed gap below every RecyclerView item, the last one included, and sets no other
 * side.
 */
package tv.caldalin.android.lime.mobile.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceVerticalItemDecoration extends RecyclerView.ItemDecoration {

    private final int mVerticalSpaceHeight;

    public SpaceVerticalItemDecoration(int mVerticalSpaceHeight) {
        this.mVerticalSpaceHeight = mVerticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The same height goes under each item, whatever its position.
        outRect.bottom = mVerticalSpaceHeight;
    }
}
