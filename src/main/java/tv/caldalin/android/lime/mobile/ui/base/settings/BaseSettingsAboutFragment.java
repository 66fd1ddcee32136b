package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

/**
 * About screen: the application name and the version of this build. Subclasses set mResIdLayout.
 */
public abstract class BaseSettingsAboutFragment extends BaseFragment {

    public BaseSettingsAboutFragment(IFrame iFrame) {
        super(iFrame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.settings_act_about;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mResIdLayout, container, false);
        ((TextView) view.findViewById(R.id.tvAboutAppName)).setText(R.string.app_name);
        ((TextView) view.findViewById(R.id.tvAboutVersion)).setText(
                BaseBuildConfigConstants.VERSION_NAME + " (" + BaseBuildConfigConstants.VERSION_CODE + ")");
        return view;
    }
}
