/*
 * Shows a dialog with a title, a text and three buttons. Each button reports to an
 * IResponseListener and then closes the dialog. A static flag shared by every instance lets only
 * one of these dialogs set up its views at a time: newInstance returns null while the flag is set.
 * The flag is cleared when a button closes the dialog or the view is destroyed. Texts are set
 * through setTitles before showing, survive recreation through the saved-state bundle, and are
 * applied in initViews after onActivityCreated.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs.BaseDialogFragment;

public class ThreeButtonsDialogFragment extends BaseDialogFragment {

    /**
     * Process-wide, not per instance: set in initViews and cleared in destroyDialog and
     * onDestroyView, so a second dialog is refused while one is showing.
     */
    private static boolean initDialogLogin = false;

    /*** widgets ***/
    protected TextView tvDialogTitle;
    protected TextView tvDialogText;
    protected Button btnDialogOk;
    protected Button btnDialogOtherAction;
    protected Button btnDialogCancel;

    private IResponseListener listener;
    private String title;
    private String text;
    private String btnOkTitle;
    private String btnOtherActionTitle;


    /**
     * Returns null while another instance holds the flag, so callers must check the result before
     * showing it.
     */
    public static ADialog newInstance(String title, String text, String btnOkTitle, String btnOtherActionTitle, IResponseListener listener) {
        if (!initDialogLogin) {
            ThreeButtonsDialogFragment dialog = new ThreeButtonsDialogFragment();
            dialog.setTitles(title, text, btnOkTitle, btnOtherActionTitle);
            dialog.setListener(listener);
            return dialog;
        }
        return null;
    }

    public ThreeButtonsDialogFragment() {
        super();
        // Being cancelable lets the back key close it, and initViews also adds a tap-to-close on
        // the root view.
        setCancelable(true);
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_three_buttons, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Texts are restored before initViews runs, so a recreated dialog shows the same labels;
        // the listener is not part of this bundle.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            text = savedInstanceState.getString("text");
            btnOkTitle = savedInstanceState.getString("btnOkTitle");
            btnOtherActionTitle = savedInstanceState.getString("btnOtherActionTitle");
        }
        initViews(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("text", text);
        outState.putString("btnOkTitle", btnOkTitle);
        outState.putString("btnOtherActionTitle", btnOtherActionTitle);
    }

    @Override
    protected void initViews(View view) {
        // Guards against building a second dialog's views while the flag is still held by another
        // instance.
        if (initDialogLogin) {
            return;
        }

        initDialogLogin = true;

        // A tap on the root view closes the dialog without calling any listener method.
        if (isCancelable()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    destroyDialog();
                }
            });
        }
        tvDialogTitle = view.findViewById(R.id.tvDialogTitle);
        tvDialogText = view.findViewById(R.id.tvDialogText);
        btnDialogOk = view.findViewById(tv.beenius.mobile.balticum.R.id.btnDialogOk);
        btnDialogOtherAction = view.findViewById(R.id.btnDialogOtherAction);
        btnDialogCancel = view.findViewById(R.id.btnDialogCancel);
        View dialogTextContainer = view.findViewById(R.id.dialogTextContainer);

        // A null or empty title hides the title view; an empty text hides the whole text
        // container, not just the TextView.
        if (TextUtils.isEmpty(title)) {
            tvDialogTitle.setVisibility(View.GONE);
        } else {
            tvDialogTitle.setText(title);
        }

        if (TextUtils.isEmpty(text)) {
            dialogTextContainer.setVisibility(View.GONE);
        } else {
            tvDialogText.setText(text);
        }

        // An empty OK label keeps the layout's own text, while the other-action label is applied
        // exactly as given.
        if (!TextUtils.isEmpty(btnOkTitle)) {
            btnDialogOk.setText(btnOkTitle);
        }

        btnDialogOtherAction.setText(btnOtherActionTitle);

        setOnClickListener(btnDialogOk, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not kept when the fragment is recreated; without it a button
                // click only closes the dialog.
                if (listener != null) {
                    listener.onOkClick();
                }
                destroyDialog();
            }
        });

        setOnClickListener(btnDialogOtherAction, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOtherActionClick();
                }
                destroyDialog();
            }
        });

        setOnClickListener(btnDialogCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick();
                }
                destroyDialog();
            }
        });
    }

    private void destroyDialog() {
        // The flag is cleared before dismissing, so a new newInstance call succeeds right away.
        initDialogLogin = false;
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also cleared here, because closing by the back key skips destroyDialog.
        initDialogLogin = false;
    }

    public void setListener(IResponseListener listener) {
        this.listener = listener;
    }

    public void setTitles(String title, String text, String btnOkTitle, String btnOtherActionTitle) {
        this.title = title;
        this.text = text;
        this.btnOkTitle = btnOkTitle;
        this.btnOtherActionTitle = btnOtherActionTitle;
    }

    public interface IResponseListener {
        void onOkClick();

        void onOtherActionClick();

        void onCancelClick();
    }
}
