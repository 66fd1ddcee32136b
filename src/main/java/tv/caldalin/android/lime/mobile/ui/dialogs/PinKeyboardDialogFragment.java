/*
 * Builds a PIN dialog with an on-screen keyboard layout. The factories store title, message and a
 * true flag through bundleInputKeyboard, then set the button listener. The title-only variant
 * delegates with an empty message.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldalin.android.lime.mobile.R;

/**
 * Dialog for entering a PIN with an on-screen keyboard.
 */
public class PinKeyboardDialogFragment extends AKeyboardDialogFragment {

    public static ADialog newInstance(String title, ADialog.IBtnListener btnListener) {
        return newInstance(title, "", btnListener);
    }

    public static ADialog newInstance(String title, String message, ADialog.IBtnListener btnListener) {
        PinKeyboardDialogFragment dialog = new PinKeyboardDialogFragment();
        Bundle args = bundleInputKeyboard(title, message, true);
        dialog.setArguments(args);
        dialog.setBtnListener(btnListener);
        return dialog;
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_pin_keyboard, container, false);
    }

}
