/*
 * Alert dialog with OK and Cancel buttons whose labels are chosen by the caller. The factory
 * writes the title, text, both labels and a false input flag into an OK/Cancel argument bundle.
 * When the activity is created, the labels are read back into fields, and the overridden initViews
 * writes them onto the two buttons after the inherited setup.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tv.beenius.mobile.balticum.R;

public class MediaPositionDialogFragment extends AlertDialogFragment {

    /**
     * Argument keys for the custom button labels; they are written in initArgs and read in
     * onActivityCreated.
     */
    public static final String ARGS_OK_TEXT = "args_ok_text";
    public static final String ARGS_CANCEL_TEXT = "args_cancel_text";

    private String mOkText;
    private String mCancelText;

    public static ADialog newInstanceMediaPosition(String title, String text, String okText, String cancelText, IBtnListener listener) {
        MediaPositionDialogFragment alertDialogFragment = new MediaPositionDialogFragment();
        alertDialogFragment.setArguments(bundleMediaPosition(title, text, okText, cancelText));
        alertDialogFragment.setBtnListener(listener);
        return alertDialogFragment;
    }

    protected static Bundle bundleMediaPosition(String title, String text, String okText, String cancelText) {
        // The base type is ALERT_OK_CANCEL, so the inherited dialog logic treats this as a
        // two-button alert.
        return initArgs(createBundle(EDialogType.ALERT_OK_CANCEL), title, text, okText, cancelText, false);
    }

    private static Bundle initArgs(Bundle args, String title, String text, String okText, String cancelText, boolean input) {
        args.putString("args_title", title);
        args.putString("args_text", text);
        // The input flag is always false here, since this dialog has no text entry.
        args.putBoolean("args_input_type", input);
        args.putString(ARGS_OK_TEXT, okText);
        args.putString(ARGS_CANCEL_TEXT, cancelText);
        return args;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The labels are read before initViews, which needs them to label the buttons; without
        // arguments both stay null.
        if (null != getArguments()) {
            mOkText = getArguments().getString(ARGS_OK_TEXT);
            mCancelText = getArguments().getString(ARGS_CANCEL_TEXT);
        }
        initViews(getView());
    }

    @Override
    protected void initViews(View view) {
        // The parent setup runs first, then the label texts are applied on top of what it set.
        super.initViews(view);
        View btnOk = view.findViewById(R.id.btnDialogOk);
        View btnCancel = view.findViewById(tv.caldalin.android.lime.mobile.R.id.btnDialogCancel);
        setText((TextView) btnOk, mOkText);
        setText((TextView) btnCancel, mCancelText);
    }
}
