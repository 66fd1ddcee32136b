/*
 * Declares a cancelable, transparent-themed dialog that is built through newInstance with a
 * callback. The callback has two outcomes: a single service, or many results. Its view is inflated
 * from a layout and initialized after the activity is created. The loading-block overrides only
 * forward to the base class.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs.BaseDialogFragment;

/**
 * Dialog for services.
 */
public class ServicesDialogFragment extends BaseDialogFragment {


    LinearLayout listofItems;


    /**
     * Set only through the setter; newInstance assigns it directly on the instance rather than
     * through the arguments bundle.
     */
    private ServicesDialogCallback servicesDialogCallback;

    public interface ServicesDialogCallback {
        void isOneResult(ServiceDomain serviceDomain);

        void isManyResults();
    }


    public static ADialog newInstance(ServicesDialogCallback servicesDialogCallback) {
        ServicesDialogFragment dialog = new ServicesDialogFragment();

        dialog.setServicesDialogCallback(servicesDialogCallback);

        return dialog;
    }


    public void setServicesDialogCallback(ServicesDialogCallback servicesDialogCallback) {
        this.servicesDialogCallback = servicesDialogCallback;
    }


    /**
     * Constructor.
     */
    public ServicesDialogFragment() {
        // The style is set in the constructor so that it is already in place when the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.Theme_TransparentDialog);
        setCancelable(true);
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_login, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view passed here is the root returned from onCreateCustomView; the override below
        // does nothing with it.
        initViews(getView());
    }

    @Override
    protected void initViews(View view) {
    }

    @Override
    protected void hideLoadingBlock() {
        // Only forwards to the base implementation.
        super.hideLoadingBlock();
    }

    @Override
    protected void showLoadingBlock() {
        // Only forwards to the base implementation.
        super.showLoadingBlock();
    }
}
