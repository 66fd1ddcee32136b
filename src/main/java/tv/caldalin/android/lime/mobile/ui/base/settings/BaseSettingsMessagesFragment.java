/*
 * Loads the user's messages through a MessagesLoader and lists them as rows inside the bound
 * gvRoot container. onActivityCreated restarts the loader, and the loaded list reaches initViews,
 * which inflates one row per message while the fragment is still added. Tapping a row opens a
 * MessageLoaderDialogFragment for that message's id.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.MessageDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.MessagesLoader;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.MessageLoaderDialogFragment;

public abstract class BaseSettingsMessagesFragment extends BaseLoaderFragment<List<MessageDomain>> {

    /**
     * This field is assigned by BaseSettingsMessagesFragment_ViewBinding when ButterKnife.bind
     * runs, and cleared on unbind.
     */
    @BindView(R.id.gvRoot)
    ViewGroup gvRoot;

    private Unbinder unbinder;

    public BaseSettingsMessagesFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.settings_act_messages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mResIdLayout, container, false);

        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader discards any earlier loader under this id, so the messages are reloaded
        // every time the activity is created.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public Loader<List<MessageDomain>> onCreateLoader(int id, Bundle args) {
        return new MessagesLoader(mContext);
    }

    @Override
    protected void initViews(int id, List<MessageDomain> data) {
        // Results can arrive after the fragment has been detached. In that case nothing is
        // inflated.
        if (isAdded()) {
            super.initViews(id, data);

            inflateMessagesList(gvRoot, data);
        }
    }

    /**
     * A null list leaves the container unchanged. Otherwise each message appends one row, and
     * existing children are not removed.
     */
    protected void inflateMessagesList(ViewGroup rootGridView, List<MessageDomain> items) {
        if (items != null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (MessageDomain message : items) {
                View messageView = inflater.inflate(R.layout.list_item_message, rootGridView, false);

                final TextView tvDate = messageView.findViewById(R.id.tvMessageDate);
                tvDate.setText(message.getDateStr());

                final TextView tvMessage = messageView.findViewById(R.id.tvMessageText);
                tvMessage.setText(message.getText());

                // The click handler reads the message back from this tag, not from the loop
                // variable.
                messageView.setTag(message);

                messageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessageDomain messageDomain = (MessageDomain) view.getTag();

                        // Only the message id is passed, and the dialog is left to load the
                        // message content itself.
                        mContext.showDialog(MessageLoaderDialogFragment.newInstance(messageDomain.getMessageId()));
                    }
                });

                rootGridView.addView(messageView);
            }
        }
    }
}
