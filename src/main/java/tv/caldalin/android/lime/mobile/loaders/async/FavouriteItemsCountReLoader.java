/*
 * Refreshes the favourite-channel and notification counters held on the EFavoriteItem enum
 * constants. The loader itself returns null, so the counts live only in those shared constants.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.enums.EFavoriteItem;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class FavouriteItemsCountReLoader extends BaseAsyncTaskLoader<Void> {

    public FavouriteItemsCountReLoader(Context context) {
        super(context);
    }

    @Override
    public Void loadInBackgroundCustom() throws Exception {

        //loadCount CHANNELS
        EFavoriteItem.CHANNELS.setCount(ContentWorker.getCountAndClose(ContentWorker.getFavoritesCursor(getContext(), "Channels")));

        // Each cursor is handed straight to getCountAndClose and is not kept here.
        EFavoriteItem.NOTIFICATIONS.setCount(ContentWorker.getCountAndClose(ContentWorker.getNotificationsCursor(getContext())));

        return null;
    }

    private boolean getChannelAccessory(long channelId) {

        // Returns false when no channel with this id is stored; otherwise returns the channel's
        // active flag.
        ChannelDomain channelDomain = ChannelDomain.load(getContext().getContentResolver(), channelId);
        return channelDomain != null && channelDomain.channel.getActive();
    }
}
