/*
 * Builds a PIN entry dialog with the layout inflated below. Both factories put title and message
 * into arguments through bundleInput and attach the button listener. The one-title factory passes
 * an empty message.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldalin.android.lime.mobile.R;

/**
 * Dialog for entering a PIN.
 */
public class PinDialogFragment extends ADialogFragment {

    public static ADialog newInstance(String title, ADialog.IBtnListener btnListener) {
        return newInstance(title, "", btnListener);
    }

    public static ADialog newInstance(String title, String message, ADialog.IBtnListener btnListener) {
        PinDialogFragment dialog = new PinDialogFragment();
        Bundle args = bundleInput(title, message);
        dialog.setArguments(args);
        dialog.setBtnListener(btnListener);
        return dialog;
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {

        // The window comes from the already created dialog, so this relies on getDialog being
        // non-null when the custom view is built.
        Dialog dialog = getDialog();
        // Show the soft keyboard when the dialog opens.
        dialog.getWindow().setSoftInputMode(4);

        return inflater.inflate(R.layout.dialog_fragment_pin, container, false);
    }

}
