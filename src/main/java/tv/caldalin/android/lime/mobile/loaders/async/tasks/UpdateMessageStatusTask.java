/*
 * Sets the status of one message through the message DAO on a background thread. It returns true
 * when the call completes and false when the SDK throws.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.MessageDAO;

public class UpdateMessageStatusTask extends WeakAsyncTask<Void, Void, Boolean, Context> {
    private int mStatus;
    private long mMessageId;

    public UpdateMessageStatusTask(Context context, long messageId, int status) {
        super(context);

        mMessageId = messageId;
        mStatus = status;
    }

    @Override
    protected Boolean doInBackground(Context context, Void... params) {
        // The DAO takes an int id, so the stored long message id is narrowed by the cast.
        try {
            ((MessageDAO) MetaDataManager.Companion.getFactoryDAO().getMessageDAO()).setStatus((int) mMessageId, mStatus);
        } catch (SdkException e) {
            e.printStackTrace();
            // An SdkException is printed and reported as false instead of being thrown onward.
            return false;
        }

        return true;
    }
}
