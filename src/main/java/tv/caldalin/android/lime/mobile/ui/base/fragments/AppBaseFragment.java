/*
 * Fills a container with a fixed run of list_item rows in alternating background colours. The
 * number of rows depends only on whether the requested quantity is odd or even, not on its size.
 * One entry point skips the fill when the quantity is above 20; the other always fills.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import tv.caldalin.android.lime.mobile.R;

/**
 * Base app fragment class whre are all shares methods.
 */
public class AppBaseFragment extends Fragment {

    protected void inflateContainerUi(ViewGroup container, int quantity) {
        if (quantity > 20) {
            return;
        }
        inflate(container, quantity);
    }

    private void inflate(ViewGroup container, int quantity) {
        Context context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);

        // An odd quantity gives 13 rows and an even one gives 14; for example, quantity 4 runs i
        // from 14 down to 1.
        for (int i = quantity % 2 != 0 ? 13 : 14; i > 0; i--) {
            // attachToRoot is false, so each row is sized by the container's layout params but
            // added by the explicit addView below.
            View view = inflater.inflate(R.layout.list_item, container, false);
            // Even i takes colour 0 and odd i takes colour 1, so neighbouring rows always differ;
            // with 14 rows the first row added uses colour 0.
            if (i % 2 == 0) {

                view.setBackgroundResource(R.color.bg_list_item_normal_0);
            } else {

                view.setBackgroundResource(R.color.bg_list_item_normal_1);
            }

            container.addView(view);
        }
    }

    protected void inflateContainerUiWithoutCount(ViewGroup container, int quantity) {
        inflate(container, quantity);
    }
}
