/*
 * Placeholder fragment that inflates a simple layout and prints a label in its text view. The
 * label defaults to "EmptyFragment". A name passed through newInstance travels in the arguments
 * bundle and replaces the default once the activity is created. The label is written only after
 * the view exists.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments.fake;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

public class EmptyFragment extends BaseFragment {

    private static final String ARG_CUSTOM_STRING = "arg_custom_string";

    private String mStrName;

    /**
     * Passes the default label explicitly, so the argument is always present.
     */
    public static EmptyFragment newInstance() {
        return newInstance("EmptyFragment");
    }

    /**
     * Stores the name in arguments rather than a field, so it survives the fragment being
     * recreated by the system.
     */
    public static EmptyFragment newInstance(String name) {
        EmptyFragment fragment = new EmptyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CUSTOM_STRING, name);
        fragment.setArguments(args);
        return fragment;
    }

    public EmptyFragment() {
        super(IFrame.EMPTY);
        // Fallback label used when no argument was supplied.
        mStrName = "EmptyFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            // A stored null string overrides the default, because containsKey is true and
            // getString returns null.
            if (getArguments() != null && getArguments().containsKey(ARG_CUSTOM_STRING)) {
                mStrName = getArguments().getString(ARG_CUSTOM_STRING);
            }
            ((TextView) getView().findViewById(R.id.tvClassName)).setText(mStrName);
        }
    }
}
