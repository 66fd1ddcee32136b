/*
 * Shows the login layout and leaves wiring its views to subclasses. A subclass reports the entered
 * credentials through onNextBtnClick, which hides the keyboard and broadcasts them as a LoginEvent
 * on the shared bus.
 */
package tv.caldalin.android.lime.mobile.ui.overall.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.LoginEvent;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

/**
 * Login fragment
 */

public abstract class LoginOverallFragment extends BaseFragment {

    public LoginOverallFragment() {
        super(IFrame.EMPTY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() already holds the inflated login layout passed to
        // initViews.
        initViews(getView());
    }

    protected abstract void initViews(View rootView);

    protected void onNextBtnClick(String login, String password) {
        mContext.hideKeyboard();

        // Values go out exactly as given, empty strings included.
        BusProvider.getInstanceBus().post(new LoginEvent(login, password));
    }

}
