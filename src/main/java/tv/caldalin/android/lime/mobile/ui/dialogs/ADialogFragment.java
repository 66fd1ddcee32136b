/*
 * An abstract dialog whose subclasses supply the layout through onCreateCustomView; this class
 * then finds views by fixed ids and fills them from the arguments. The static bundle builders
 * write the dialog kind and its fields into a Bundle. onActivityCreated reads them back after
 * super has set mDialogType, then calls initViews. initViews binds the title, the text, an icon
 * loaded with Glide, an optional list, the EPG record and notify buttons, and the OK, Cancel and
 * Close buttons, then shows or hides parts by dialog kind. The visibility, decorator and link
 * setters only take effect if called before onActivityCreated, because initViews reads those flags
 * once.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.tuyenmonkey.textdecorator.TextDecorator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseArrayAdapter;

public abstract class ADialogFragment extends ADialog {
    public static final String ARGS_TITLE = "args_title";
    public static final String ARGS_TEXT = "args_text";
    public static final String ARGS_ICON = "args_icon";
    public static final String ARGS_LINK = "args_link";
    public static final String ARGS_INPUT_TYPE_IS_PASSWORD = "args_input_type";
    /**
     * Read in initViews whenever the layout contains a listView, so the string array must be
     * present for list layouts.
     */
    public static final String ARGS_STRING_LIST = "args_string_list";
    public static final String ARGS_EPG_NAME = "args_epg_name";
    public static final String ARGS_EPG_BTN_RECORD_STATE = "args_epg_btn_record_state";
    public static final String ARGS_EPG_BTN_NOTIFY_STATE = "args_epg_btn_notify_state";
    public static final String ARGS_EPG_BTN_RECORD_VISIBILITY_STATE = "args_epg_btn_record_visibility_state";
    /**
     * When present, these two labels replace the default OK and Cancel button texts.
     */
    public static final String ARGS_POSITIVE_TEXT = "args_positive_text";
    public static final String ARGS_NEGATIVE_TEXT = "args_negative_text";
    /**
     * Assigned in initViews, and null when the layout lacks the matching id.
     */
    View btnCancel;
    View btnOk;
    /**
     * Read only once in initViews, so changing them after the views are bound has no effect.
     */
    protected boolean isBtnOkVisible = true;
    protected boolean isBtnCancelVisible = true;
    protected EditText etInput;
    RequestManager mRequestManager;
    private String mTitle;
    private String mText;
    private String mIcon;
    private String mLink;
    private boolean mInputTypeIsPassword;
    private boolean mRecordState;
    private boolean mNotifyState;
    private String mEpgName;
    private boolean mRecordBtnVisibility;
    private String mPositiveText, mNegativeText;
    /**
     * When true, alert text is rendered as plain text with its first line centered instead of
     * going through setFormattedText.
     */
    protected boolean textDecorator;
    /**
     * When true, web URLs in the alert text are made tappable.
     */
    protected boolean textLinkClickable;

    /**
     * The link is what enables tvDialogWithLinkText to be filled in initViews.
     */
    protected static Bundle bundleAlertWithLinkOk(String title, String text, String link) {
        Bundle args = createBundle(EDialogType.ALERT_OK);
        initArgs(args, title, text, false);
        args.putString(ARGS_LINK, link);
        return args;
    }

    protected static Bundle bundleAlertOk(String title, String text) {
        Bundle args = createBundle(EDialogType.ALERT_OK);
        initArgs(args, title, text, false);
        return args;
    }

    protected static Bundle bundleAlertOkIcon(String title, String text, String icon) {
        Bundle args = createBundle(EDialogType.ALERT_OK);
        initArgs(args, title, text, icon, false);
        return args;
    }

    protected static Bundle bundleAlertOkCancel(String title, String text) {
        Bundle args = createBundle(EDialogType.ALERT_OK_CANCEL);
        initArgs(args, title, text, false);
        return args;
    }

    protected static Bundle bundleInput(String title, String text) {
        Bundle args = createBundle(EDialogType.INPUT);
        initArgs(args, title, text, false);
        return args;
    }

    /**
     * The only builder that can set the password flag; every other builder stores false.
     */
    protected static Bundle bundleInputKeyboard(String title, String text, boolean isPassword) {
        Bundle args = createBundle(EDialogType.INPUT_KEYBOARD);
        initArgs(args, title, text, isPassword);
        return args;
    }

    /**
     * EPG dialogs carry no title or text, so mTitle stays null and the title view is hidden.
     */
    protected static Bundle bundleEpgAction(String epgName, boolean recordState, boolean notifyState, boolean recordBtnVisibility) {
        Bundle args = createBundle(EDialogType.EPG_ACTION);
        initArgsEpg(args, epgName, recordState, notifyState, recordBtnVisibility);
        return args;
    }

    private static Bundle initArgsEpg(Bundle args, String epgName, boolean recordState, boolean notifyState, boolean recordBtnVisibility) {
        args.putString(ARGS_EPG_NAME, epgName);
        args.putBoolean(ARGS_EPG_BTN_RECORD_STATE, recordState);
        args.putBoolean(ARGS_EPG_BTN_NOTIFY_STATE, notifyState);
        args.putBoolean(ARGS_EPG_BTN_RECORD_VISIBILITY_STATE, recordBtnVisibility);
        return args;
    }

    /**
     * This overload leaves ARGS_ICON unset, so mIcon reads null and ivIcon is hidden.
     */
    private static Bundle initArgs(Bundle args, String title, String text, boolean isPassword) {
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_TEXT, text);
        args.putBoolean(ARGS_INPUT_TYPE_IS_PASSWORD, isPassword);
        return args;
    }

    private static Bundle initArgs(Bundle args, String title, String text, String icon, boolean isPassword) {
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_TEXT, text);
        args.putString(ARGS_ICON, icon);
        args.putBoolean(ARGS_INPUT_TYPE_IS_PASSWORD, isPassword);
        return args;
    }

    public ADialogFragment() {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_TransparentDialog);
        // Blocks back-press dismissal; initViews sets the same flags again on the Dialog itself
        // and also blocks outside touches.
        setCancelable(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Glide request manager is bound to the activity lifecycle and created here so that
        // initViews can load the icon later.
        mRequestManager = Glide.with(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the window content is set, which is why it happens
        // here, before the custom view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return onCreateCustomView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected abstract View onCreateCustomView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing keys read as null or false, so each builder only needs to supply the keys its
        // dialog kind uses.
        Bundle args = getArguments();

        if (args != null) {
            mTitle = args.getString(ARGS_TITLE);
            mText = args.getString(ARGS_TEXT);
            mIcon = args.getString(ARGS_ICON);
            mLink = args.getString(ARGS_LINK);
            mInputTypeIsPassword = args.getBoolean(ARGS_INPUT_TYPE_IS_PASSWORD, false);
            mRecordState = args.getBoolean(ARGS_EPG_BTN_RECORD_STATE, false);
            mNotifyState = args.getBoolean(ARGS_EPG_BTN_NOTIFY_STATE, false);
            mEpgName = args.getString(ARGS_EPG_NAME);
            mRecordBtnVisibility = args.getBoolean(ARGS_EPG_BTN_RECORD_VISIBILITY_STATE);
            mPositiveText = args.getString(ARGS_POSITIVE_TEXT);
            mNegativeText = args.getString(ARGS_NEGATIVE_TEXT);
        }

        // getView is the view returned by onCreateCustomView, so initViews needs that method to
        // return a non-null layout.
        initViews(getView());
    }

    public void setTextDecorator(boolean textDecorator) {
        this.textDecorator = textDecorator;
    }

    public void setTextLinkClickable(boolean textLinkClickable) {
        this.textLinkClickable = textLinkClickable;
    }

    /**
     * Each lookup may return null for layouts without that id, and most helpers tolerate null
     * views.
     */
    protected void initViews(View view) {
        etInput = view.findViewById(R.id.etInput);
        // The catch also absorbs the NullPointerException raised when the layout has no etInput,
        // as well as any failure loading the asset font.
        try {
            etInput.setTypeface(Typeface.createFromAsset(getDialog().getContext().getAssets(), "fonts/Roboto-Regular.ttf"));
        } catch (RuntimeException e) {
            // fall back to the default typeface
        }

        TextView tvTitle = view.findViewById(R.id.tvDialogTitle);
        TextView tvText = view.findViewById(R.id.tvDialogText);
        TextView tvWithLinkText = view.findViewById(R.id.tvDialogWithLinkText);
        btnCancel = view.findViewById(R.id.btnDialogCancel);
        View btnClose = view.findViewById(R.id.btnDialogClose);
        btnOk = view.findViewById(R.id.btnDialogOk);
        TextView tvEpgName = view.findViewById(R.id.tvDialogEpgName);
        Button btnNotify = view.findViewById(R.id.btnDialogNotify);
        Button btnRecord = view.findViewById(R.id.btnDialogRecord);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        if (ivIcon != null) {
            String item = mIcon;
            // A null or empty icon URL hides the image view instead of loading anything.
            if (!TextUtils.isEmpty(item)) {
                // The image is scaled down to fit inside the view, falls back to a placeholder on
                // error, and caches both source and transformed data.
                RequestBuilder<Drawable> requestBuilder = mRequestManager
                        .load(item)
                        .downsample(DownsampleStrategy.CENTER_INSIDE)
                        .error(R.drawable.ic_placeholder_programm)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                requestBuilder.into(ivIcon);
            } else {
                ivIcon.setVisibility(View.GONE);
            }
        }

        ListView listView = view.findViewById(R.id.listView);
        if (listView != null) {
            // The deletable adapter is used only when a delete listener exists. The array is
            // copied into an ArrayList because ArrayAdapter.remove fails on the fixed-size list
            // that Arrays.asList returns.
            if (mOnDeleteListItemListener == null) {
                listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getArguments().getStringArray(ARGS_STRING_LIST)));
            } else {
                ListAdapterForDeletableItems adapter = new ListAdapterForDeletableItems(getActivity(), new ArrayList<>(Arrays.asList(getArguments().getStringArray(ARGS_STRING_LIST))));
                listView.setAdapter(adapter);
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A row click only notifies the listener and closes the dialog when a choice
                    // listener is set; otherwise it does nothing.
                    if (mOnSingleChoiceListItemClickListener != null) {
                        mOnSingleChoiceListItemClickListener.onSingleChoiceListItemClick(position);
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                    }
                }
            });
        }

        // The record and notify buttons dismiss the dialog even when no EPG listener is set.
        setOnClickListener(btnRecord, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IBtnEpgActionListener listener = getBtnEpgActionListener();
                if (listener != null) {
                    listener.doRecordClick();
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        setOnClickListener(btnNotify, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IBtnEpgActionListener listener = getBtnEpgActionListener();
                if (listener != null) {
                    listener.doNotifyClick();
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        setOnClickListener(btnOk, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an input field, OK goes through the text-checked path; an empty field
                // leaves the dialog open.
                if (etInput != null) {
                    doOkClick(etInput);
                } else {
                    doOkClick();
                }
            }
        });

        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        setOnClickListener(btnClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBtnListener().doCloseClick();
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        setOnClickListener(btnCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBtnListener().doCancelClick();
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        // The link text reuses mText, and it is set only when a link was supplied.
        if (tvWithLinkText != null && mLink != null)
            setTextWithLink(tvWithLinkText, mText, mLink);

        if (etInput != null) {
            etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Masking keeps only the action bits of actionId. Only DONE is consumed;
                    // returning false lets the editor handle every other action.
                    switch (actionId & EditorInfo.IME_MASK_ACTION) {
                        case EditorInfo.IME_ACTION_DONE:
                            doOkClick(etInput);
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
            // The field is cleared first, and INPUT kinds refill it with mText later in this
            // method.
            etInput.setText(getString(R.string.empty_str));
            if (mInputTypeIsPassword) {
                etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        setText(tvEpgName, mEpgName);
        // A true state picks the removal label, so each button shows the action that undoes the
        // current state.
        setText(btnNotify, getString(mNotifyState ? R.string.btn_notify_me_delete : R.string.btn_notify_me));
        setText(btnRecord, getString(mRecordState ? R.string.btn_record_delete : R.string.btn_record));

        if (mPositiveText != null) {
            // The casts require btnOk and btnCancel to be Button instances in any layout that gets
            // custom labels.
            setText((Button) btnOk, mPositiveText);
        }
        if (mNegativeText != null) {
            setText((Button) btnCancel, mNegativeText);
        }

        if (mTitle != null) {
            setText(tvTitle, mTitle);
        } else {
            // There is no null check here, so every layout must contain tvDialogTitle when no
            // title is given.
            tvTitle.setVisibility(View.GONE);
        }
        setVisibility(btnRecord, mRecordBtnVisibility);

        // Applied before the switch, so ALERT_OK and INPUT still hide Cancel whatever
        // isBtnCancelVisible says.
        setVisibility(btnOk, isBtnOkVisible);
        setVisibility(btnCancel, isBtnCancelVisible);

        // Switching on a null mDialogType throws, so every instance needs arguments built through
        // createBundle.
        switch (mDialogType) {
            case ALERT_OK:
                setVisibility(btnCancel, false);
                // fall through
            case ALERT_OK_CANCEL:
                if (textDecorator) {
                    // The text before the first "<br>" is the line to center; for "Title<br>Body"
                    // that is "Title". mText must be non-null here.
                    String line = mText.split("<br>")[0];
                    // The decorated text is the HTML-stripped string, so tags are dropped and only
                    // the alignment span is added.
                    TextDecorator.decorate(tvText, Html.fromHtml(mText).toString())
                            .alignText(Layout.Alignment.ALIGN_CENTER, line)
                            .build();
                } else {
                    setFormattedText(tvText, mText);
                }
                break;
            case INPUT:
                setVisibility(btnCancel, false);
                // fall through
            case INPUT_KEYBOARD:
                // Input dialogs prefill the field with the text argument.
                setText(etInput, mText);
                break;
            case EPG_ACTION:
                break;
            default:
                //case LIST_SINGLE_CHOICE
                break;
        }

        // Runs after the text is set, so Linkify scans the final content, whichever path set it.
        if ((mDialogType == EDialogType.ALERT_OK || mDialogType == EDialogType.ALERT_OK_CANCEL) && textLinkClickable) {
            Linkify.addLinks(tvText, Linkify.WEB_URLS);
            tvText.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.mainColor));
        }

        // OK gets the initial focus; requestFocus ignores a missing button.
        requestFocus(btnOk);
    }

    @Override
    public void setOkBtnVisible(boolean isBtnOkVisible) {
        this.isBtnOkVisible = isBtnOkVisible;
    }

    @Override
    public void setCancelBtnVisible(boolean isBtnCancelVisible) {
        this.isBtnCancelVisible = isBtnCancelVisible;
    }

    /**
     * Empty text makes this a no-op: the listener is not called and the dialog stays open.
     */
    private void doOkClick(TextView etInput) {
        String text = etInput != null ? etInput.getText().toString() : "";
        if (!TextUtils.isEmpty(text)) {
            getBtnListener().doOkClick(text);
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        }
    }

    private void doOkClick() {
        getBtnListener().doOkClick();
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * An adapter that shows each string with a close icon for deleting that row.
     */
    private class ListAdapterForDeletableItems extends BaseArrayAdapter<String> {
        public ListAdapterForDeletableItems(Context context, List<String> listItems) {
            super(context, R.layout.list_deleted_string_item, listItems);
        }

        @Override
        @NonNull
        public View getView(final int itemPosition, View view, ViewGroup parent) {
            final ViewHolder viewHolder;

            // The click listener is attached only when a row is first inflated. It reads
            // viewHolder.itemPosition at click time, so a recycled row reports the position it
            // currently shows.
            if (view == null) {
                viewHolder = new ViewHolder();

                view = mInflater.inflate(R.layout.list_deleted_string_item, parent, false);

                viewHolder.tvText = view.findViewById(R.id.tvText);
                viewHolder.imgClose = view.findViewById(R.id.imgClose);
                viewHolder.imgClose.setOnClickListener(closeView -> {
                    if (mOnDeleteListItemListener != null) {
                        // The row is removed from the adapter and the dialog dismissed before the
                        // listener gets the same index, which is the item's position before
                        // removal.
                        remove(viewHolder.itemPosition);
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                        mOnDeleteListItemListener.onDeleteListItem(viewHolder.itemPosition);
                    }
                });
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tvText.setText(getItem(itemPosition));
            // Refreshed on every bind, so the close handler always sees the position of the item
            // now displayed.
            viewHolder.itemPosition = itemPosition;

            return view;
        }

        public class ViewHolder {
            public TextView tvText;
            public ImageView imgClose;
            public int itemPosition;
        }
    }
}
