/*
 * Frameless, non-cancelable dialog base that, after the parent binds its views, gives etInput to a
 * CustomKeyboardView and puts the cursor after any prefilled text.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.views.CustomKeyboardView;

public abstract class AKeyboardDialogFragment extends ADialogFragment {

    public AKeyboardDialogFragment() {
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        setCancelable(false);
    }


    @Override
    protected void initViews(View view) {
        super.initViews(view);

        CustomKeyboardView keyboardView = view.findViewById(R.id.customKeyboard);
        if (keyboardView != null) {
            // Assumes etInput exists whenever the keyboard view does; prefilled text of length 4
            // places the cursor at index 4.
            keyboardView.setEditTextUsed(etInput);
            etInput.setSelection(etInput.getText().length());
        }
    }
}
