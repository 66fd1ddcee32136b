/*
 * A base dialog fragment that keeps the dialog kind, the button and list listeners, and
 * null-tolerant helpers for filling views. createBundle stores the kind in the fragment arguments.
 * onActivityCreated reads it back into mDialogType, so subclasses may only read mDialogType after
 * calling super.onActivityCreated. Listeners are set through setters and read by subclasses
 * through getters. getBtnListener falls back to a do-nothing listener, so callers never check it
 * for null. show does nothing once the manager has saved its state.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import tv.caldalin.android.lime.mobile.utils.SpannableLinkUtils;

public class ADialog extends DialogFragment {
    public static final String TAG_DIALOG = "dialog_tag";
    protected static final String ARGS_TYPE_DIALOG = "args_type_dialog";
    protected OnSingleChoiceListItemClickListener mOnSingleChoiceListItemClickListener;
    protected OnDeleteListItemListener mOnDeleteListItemListener;
    protected EDialogType mDialogType;
    private IBtnListener mBtnListener;
    private IBtnEpgActionListener mBtnEpgActionListener;

    /**
     * The kind is stored as its ordinal, so reordering or inserting EDialogType constants changes
     * how previously built bundles are read back.
     */
    protected static Bundle createBundle(EDialogType dialogType) {
        Bundle args = new Bundle();
        args.putInt(ARGS_TYPE_DIALOG, dialogType.ordinal());
        return args;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments mDialogType stays null.
        if (getArguments() != null) {
            // The ordinal is mapped back to the constant; for example, a stored 1 gives
            // values()[1], which is ALERT_OK_CANCEL.
            mDialogType = EDialogType.values()[getArguments().getInt(ARGS_TYPE_DIALOG)];
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing a fragment transaction after state is saved throws IllegalStateException, so
        // the dialog is silently not shown instead.
        if (manager.isStateSaved()) return;

        super.show(manager, tag);
    }

    protected IBtnEpgActionListener getBtnEpgActionListener() {
        return mBtnEpgActionListener;
    }

    /**
     * Created lazily and then kept, so repeated calls return the same no-op instance until
     * setBtnListener replaces it.
     */
    protected IBtnListener getBtnListener() {
        if (mBtnListener == null) {
            mBtnListener = new ABtnListener() {
            };
        }
        return mBtnListener;
    }

    public void setBtnListener(IBtnListener btnListener) {
        mBtnListener = btnListener;
    }

    /**
     * Does nothing here; ADialogFragment overrides it to record the flag.
     */
    public void setCancelBtnVisible(boolean isVisible) {
    }

    public void setOkBtnVisible(boolean isBtnOkVisible) {

    }

    public void setBtnEpgActionListener(IBtnEpgActionListener btnEpgActionListener) {
        mBtnEpgActionListener = btnEpgActionListener;
    }

    protected void setOnClickListener(View view, View.OnClickListener onClickListener) {
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    protected void setOnSingleChoiceListItemClickListener(OnSingleChoiceListItemClickListener onSingleChoiceListItemClickListener) {
        mOnSingleChoiceListItemClickListener = onSingleChoiceListItemClickListener;
    }

    protected void setOnDeleteListItemListener(OnDeleteListItemListener onDeleteListItemListener) {
        mOnDeleteListItemListener = onDeleteListItemListener;
    }

    /**
     * Text is expected to carry literal backslash escape sequences rather than real control
     * characters; both null view and null text are ignored.
     */
    protected void setFormattedText(WebView view, String text) {
        if (view != null && text != null) {
            view.getSettings().setJavaScriptEnabled(true);
            view.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {

                }
            });
            view.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
            // The two-character sequence backslash-n becomes a line break. A backslash right after
            // "<" is dropped, so "<\/b>" turns into "</b>". A literal backslash-t becomes four
            // spaces.
            String text2 = text.replace("\\n", "<br/>");
            text2 = text2.replace("<\\", "<");
            text2 = text2.replace("\\t", "    ");

            // The text is wrapped in a minimal HTML page with a null base URL and loaded as UTF-8.
            view.loadDataWithBaseURL(null, "<html><head/><body>" + text2 + "</body></html>", "text/html", "UTF-8", null);
        }
    }

    protected void setFormattedText(TextView view, String text) {
        if (view != null && text != null) {
            // Unlike the WebView variant, this one converts real newline characters, because
            // Html.fromHtml would otherwise collapse them into spaces.
            String text2 = text.replace("\n", "<br>");
            view.setText(Html.fromHtml(text2), TextView.BufferType.SPANNABLE);
        }
    }

    protected void setText(TextView view, String text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }

    protected void setTextWithLink(TextView view, String text, String link) {
        if (view != null && text != null) {
            // LinkMovementMethod is what makes the clickable spans react to taps. Highlight color
            // 0 is fully transparent, so a tapped link shows no selection background.
            view.setText(SpannableLinkUtils.getSpannableStringForInfo(getContext(), text, link));
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setHighlightColor(0);
        }
    }

    protected void setVisibility(View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so hidden views also give up their layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void requestFocus(View view) {
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * The runnable is run at once on the calling thread, so getDialog must be non-null when this
     * is called.
     */
    protected void hideKeyboardByDialog() {
        Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null && getDialog().getCurrentFocus() != null) {
                    manager.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
                }
            }
        };
        hideRunnable.run();
    }

    public interface IBtnListener {
        void doOkClick();

        void doOkClick(String text);

        void doCancelClick();

        void doCloseClick();
    }

    /**
     * The constant order is persisted through ordinals in the argument bundle.
     */
    enum EDialogType {
        ALERT_OK,
        ALERT_OK_CANCEL,
        INPUT,
        INPUT_KEYBOARD,
        EPG_ACTION,
        LIST_SINGLE_CHOICE;
    }

    /**
     * A do-nothing implementation, so callers can override only the callbacks they need.
     */
    public static class ABtnListener implements IBtnListener {

        @Override
        public void doOkClick() {
        }

        @Override
        public void doOkClick(String text) {

        }

        @Override
        public void doCancelClick() {
        }

        @Override
        public void doCloseClick() {

        }

    }

    public interface IBtnEpgActionListener {
        void doRecordClick();

        void doNotifyClick();
    }

    public interface OnSingleChoiceListItemClickListener {
        void onSingleChoiceListItemClick(int position);
    }

    public interface OnDeleteListItemListener {
        void onDeleteListItem(int position);
    }
}
