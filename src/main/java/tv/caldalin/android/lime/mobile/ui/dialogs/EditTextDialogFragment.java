/*
 * Shows a text-input dialog whose title and starting text travel in the argument bundle built by
 * bundleInput, with the result going to the button listener. Once the dialog starts, onStart
 * widens its window to fill the screen in both directions.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldalin.android.lime.mobile.R;

public class EditTextDialogFragment extends ADialogFragment {
	
	public static ADialog newInstance(String title, IBtnListener listener) {
		// With no starting text given, the input begins empty.
		return newInstance(title, "", listener);
	}
	
	public static ADialog newInstance(String title, String text, IBtnListener listener) {
		EditTextDialogFragment dialog = new EditTextDialogFragment();
		dialog.setArguments(bundleInput(title, text));
		dialog.setBtnListener(listener);
		return dialog;
	}

	@Override
	protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.dialog_fragment_edittext, container, false);
	}

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when no dialog window was created for this fragment, so the
        // resize is skipped in that case.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
