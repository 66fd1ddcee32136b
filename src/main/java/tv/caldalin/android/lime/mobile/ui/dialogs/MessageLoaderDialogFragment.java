/*
 * Shows one message in a dialog. The dialog starts in a loading state and fetches the message by
 * the id stored in its arguments. When the result arrives while the fragment is still attached,
 * the message is saved locally, its status is raised if it is below 2, and its title, text and
 * optional logo are shown. A null result shows the message block instead. The Glide request
 * manager must be created before the loader restarts, because the view-filling step skips the logo
 * while it is null.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.MessageDomain;
import tv.caldalin.android.lime.mobile.loaders.async.MessageFullTextLoader;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.MessageStatusTask;
import tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs.BaseLoaderDialogFragment;
import tv.caldalin.android.lime.mobile.utils.ImageUtils;
import tv.caldalin.android.sdk.sdp.objects.Message;

/**
 * Dialog that loads a message and shows its full text.
 */

public class MessageLoaderDialogFragment extends BaseLoaderDialogFragment<Message> {

    private static final String ARGS_MESSAGE_ID = "args_message_id";

    /**
     * Stays null until onActivityCreated; the logo is only loaded once this is set.
     */
    private RequestManager mRequestManager = null;

    public static ADialog newInstance(int messageId) {

        MessageLoaderDialogFragment fragment = new MessageLoaderDialogFragment();

        Bundle args = bundleAlertOk("", "");
        // The id is read back in onCreateLoader; if it were missing, getInt would return 0.
        args.putInt(ARGS_MESSAGE_ID, messageId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.message_fragment_alert, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading block is shown before the load starts, so the user sees progress until
        // onLoadFinished swaps content in.
        initViews(getView());

        mRequestManager = Glide.with(mContext);

        // restartLoader drops any earlier loader with id 0, so every call here starts a fresh
        // fetch instead of reusing a cached result.
        mContext.getSupportLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Initialize view components.
     *
     * @param v View.
     */
    @Override
    protected void initViews(View v) {
        super.initViews(v);

        showLoadingBlock();
    }

    @Override
    public Loader<Message> onCreateLoader(int arg0, Bundle arg1) {
        return new MessageFullTextLoader(mContext, getArguments().getInt(ARGS_MESSAGE_ID));
    }

    @Override
    public void onLoadFinished(Loader<Message> loader, Message message) {
        super.onLoadFinished(loader, message);

        // Once detached, the views and context can no longer be used, so a late result is ignored.
        if (!isAdded()) {
            return;
        }

        if (message != null) {

            // The saved domain object, not the raw message, supplies the status that is checked
            // below.
            MessageDomain messageDomain = MessageDomain.saveNewMessage(mContext.getContentResolver(), message);

            // Mark the message as read if it is not yet.
            if(messageDomain.getStatus() < 2){
                updateMessageWebStatus(messageDomain, 2);
            }

            initViews(getView(), message);


        } else {
            showMessageBlock();

        }
    }

    public void updateMessageWebStatus(MessageDomain messageDomain, Integer status){
        messageDomain.setStatus(status);

        messageDomain.save(getContext().getContentResolver());

        // The remote task receives the message id and the constant 2, not the status argument.
        new MessageStatusTask(mContext,messageDomain.getMessageId(),2).execute();

    }

    /**
     * Overload of initViews that fills the views from a loaded message; it is called only after a
     * non-null result.
     */
    private void initViews(View v, Message message) {
        TextView tvDialogTitle = v.findViewById(R.id.tvDialogTitle);
        setText(tvDialogTitle, message.getName());

        TextView tvDialogText = v.findViewById(R.id.tvDialogText);
        setText(tvDialogText, message.getText());

        // Set message logo if it exists.
        if (message.getLogo() != null) {
            String logoUrl = message.getLogo();
            // An empty logo string is treated like a null one, so no image request is made.
            if (!logoUrl.isEmpty()) {
                ImageView ivLogo = v.findViewById(R.id.tvDialogLogo);

                if (mRequestManager != null && ivLogo != null) {
                    // Process logo URL.
                    String imageUrl = ImageUtils.INSTANCE.generateOriginalUrl(mContext);

                    // The generated URL acts as a format pattern, and the logo path is inserted
                    // with each slash doubled, so "a/b.png" becomes "a//b.png".
                    imageUrl = String.format(imageUrl, logoUrl.replace("/", "//"));
                    // Load and show image with Glide lib.
                    mRequestManager
                            .load(imageUrl)
                            .error(R.drawable.ic_placeholder_chanel)
                            .centerInside()
                            .into(ivLogo);
                }
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Message> arg0) {

    }
}
