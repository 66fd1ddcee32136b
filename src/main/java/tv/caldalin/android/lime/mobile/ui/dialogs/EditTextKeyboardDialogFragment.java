/*
 * Text-input dialog on the keyboard-dialog base, offered as plain and password variants. Both
 * public factories funnel into one private builder that differs only in the password flag passed
 * to bundleInputKeyboard.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldalin.android.lime.mobile.R;

public class EditTextKeyboardDialogFragment extends AKeyboardDialogFragment {
	
	public static ADialog newInstance(String title, String text, IBtnListener listener) {
		return newInstance(title, text, false, listener);
	}
	
	public static ADialog newInstancePassword(String title, String text, IBtnListener listener) {
		return newInstance(title, text, true, listener);
	}
	
	/**
	 * Single place where the bundle and listener are set, so the two public entry points can
	 * differ only by the boolean they pass.
	 */
	private static ADialog newInstance(String title, String text, boolean password, IBtnListener listener) {
		EditTextKeyboardDialogFragment dialog = new EditTextKeyboardDialogFragment();
		dialog.setArguments(bundleInputKeyboard(title, text, password));
		dialog.setBtnListener(listener);
		return dialog;
	}

	@Override
	protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
		// Uses its own keyboard edit-text layout, distinct from the one EditTextDialogFragment
		// inflates.
		return inflater.inflate(R.layout.dialog_fragment_edittext_keyboard, container, false);
	}

}
