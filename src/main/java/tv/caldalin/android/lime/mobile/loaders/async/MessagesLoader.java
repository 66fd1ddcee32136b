/*
 * Loader for the message list. When the device is online it first refreshes messages from the
 * server into local storage. It then always returns the locally stored list, so offline it shows
 * whatever was saved before.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.MessageDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.smartplayer.utils.ConnectUtils;

public class MessagesLoader extends BaseAsyncTaskLoader<List<MessageDomain>> {

    public MessagesLoader(Context context) {
        super(context);
    }

    @Override
    public List<MessageDomain> loadInBackgroundCustom() throws Exception {
        return loadMessages();
    }

    public List<MessageDomain> loadMessages() {
        Context ctx = getContext();
        if (new ConnectUtils().isOnline()) {
            ContentWorker.loadMessages(ctx);
        }
        return ContentWorker.getMessages(ctx);
    }
}
