/*
 * Reserves a fixed gap to the right of every RecyclerView item, the last one included.
 */
package tv.caldalin.android.lime.mobile.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceRightItemDecoration  extends RecyclerView.ItemDecoration{

    private final int mRightSpaceHeight;

    public SpaceRightItemDecoration(int rightSpaceHeight) {
        this.mRightSpaceHeight = rightSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same value, with no check of its position.
        outRect.right = mRightSpaceHeight;
    }

}
