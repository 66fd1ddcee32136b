/*
 * Base for the settings About screen shared by the app's layouts. Subclasses supply the layout in
 * mResIdLayout. onCreate sets the title, onCreateView finds the version text and the licence
 * button, and onActivityCreated fills them once the host activity exists. The licence button only
 * sends a message type to the host activity, which handles the display.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * About screen: the app version and, for the variants that show it, a button that opens the
 * licence text loaded from the backend.
 */
public abstract class BaseSettingsAboutFragment extends BaseFragment {

    private TextView tvVersion;
    private View btnLicense;

    public BaseSettingsAboutFragment(IFrame iFrame) {
        super(iFrame);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.settings_act_about;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mResIdLayout is not set in this class, so a subclass has to set it before onCreateView
        // runs.
        View view = inflater.inflate(mResIdLayout, container, false);
        tvVersion = view.findViewById(R.id.tvVersion);
        btnLicense = view.findViewById(R.id.btnLicense);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvVersion.setText(getString(R.string.settings_about_version, BaseBuildConfigConstants.VERSION_NAME));

        // Both branches set the visibility, so whatever the layout declares for the button is
        // always overridden by the app variant.
        if (EAppVariant.Companion.showLicenseInfo(BaseBuildConfigConstants.APP_VARIANT)) {
            btnLicense.setVisibility(View.VISIBLE);
            btnLicense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext is read when the button is clicked, not when the listener is
                    // created.
                    mContext.showMessage(EMessageType.MESSAGE_SHOW_LICENSE);
                }
            });
        } else {
            btnLicense.setVisibility(View.GONE);
        }
    }
}
