/*
 * Loader that returns the full content of one message. It prefers the copy in the local content
 * provider and asks the SDK's message DAO only when no local record exists for the id.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.MessageDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.MessageDAO;
import tv.caldalin.android.sdk.sdp.objects.Message;

public class MessageFullTextLoader extends BaseAsyncTaskLoader<Message> {

    private final int messageId;

    public MessageFullTextLoader(Context context, int messageId) {
        super(context);

        this.messageId = messageId;
    }

    @Override
    public Message loadInBackgroundCustom() {

        MessageDomain messageDomain = getMessageDomain(messageId);
        if (messageDomain == null) {
            return getMessage(messageId);
        } else {
            return messageDomain.getMessage();
        }
    }

    /**
     * An SdkException is printed and swallowed, so the loader then delivers null instead of
     * failing.
     */
    private Message getMessage(int id) {
        Message message = null;
        try {
            message = ((MessageDAO) MetaDataManager.Companion.getFactoryDAO().getMessageDAO()).loadMessage(id);

        } catch (SdkException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Looks the message up by id through the app's content resolver; null means it is not stored
     * locally.
     */
    private MessageDomain getMessageDomain(int id) {
        return MessageDomain.load(getContext().getContentResolver(), id);
    }
}
