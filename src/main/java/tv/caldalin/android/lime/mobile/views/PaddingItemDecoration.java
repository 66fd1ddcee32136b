/*
 * Adds a left inset of a settable size to the first adapter item only, so the list's first item is
 * pushed right.
 */
package tv.caldalin.android.lime.mobile.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    private int size;

    public PaddingItemDecoration(int size) {
        this.size = size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Only adapter position 0 gets the extra inset; views without a position report -1 and get
        // none.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left += size;
        }
    }
}
