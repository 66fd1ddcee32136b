/*
 * Gives dialog fragments a logging tag, the host activity and optional loading and message views
 * that subclasses toggle. The views are looked up once the activity exists, after the fragment
 * view is built. Until then the show, hide and set methods do nothing, because the view fields are
 * still null. Layouts without these ids are accepted, since lookups can return null.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialogFragment;

public abstract class BaseDialogFragment extends ADialogFragment {
    protected String mTag;

    protected FragmentActivity mContext;

    private View blockLoading;
    private View blockProgress;
    private View blockMessage;
    private TextView blockMessageTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime class name, so each subclass gets its own tag.
        mTag = getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // getView() is dereferenced here, so the subclass must have returned a view from
        // onCreateView.
        findOptionalViews(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void findOptionalViews(View view) {
        blockLoading = view.findViewById(R.id.blockLoading);
        blockProgress = view.findViewById(R.id.blockProgress);
        blockMessage = view.findViewById(tv.beenius.mobile.balticum.R.id.blockMessage);
        blockMessageTextView = view.findViewById(R.id.blockMessageTextView);
    }

    protected void hideLoadingBlock() {
        if (blockLoading != null) {
            blockLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner and hides the message, but only when the layout has blockLoading;
     * blockProgress and blockMessage are then expected to exist too.
     */
    protected void showLoadingBlock() {
        if (blockLoading != null) {
            blockLoading.setVisibility(View.VISIBLE);
            blockProgress.setVisibility(View.VISIBLE);
            blockMessage.setVisibility(View.GONE);
        }
    }

    /**
     * All three views must be present, otherwise nothing changes.
     */
    protected void showMessageBlock() {
        if (blockLoading != null && blockProgress != null && blockMessage != null) {
            blockLoading.setVisibility(View.VISIBLE);
            blockProgress.setVisibility(View.GONE);
            blockMessage.setVisibility(View.VISIBLE);
        }
    }

    protected void setMessageText(String text) {
        if (blockMessageTextView != null) {
            blockMessageTextView.setText(text);
        }
    }
}
