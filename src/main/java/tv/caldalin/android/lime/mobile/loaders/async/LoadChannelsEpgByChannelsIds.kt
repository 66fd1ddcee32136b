/*
 * IntentService that refreshes programme-guide data for channels in the background. Each handled
 * intent fetches the channel DAO from MetaDataManager and asks ChannelWorker which channels need
 * updating. It then loads EPG for those channel ids, but only when that list is non-null.
 * newIntent builds the explicit intent that starts this service.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.app.IntentService
import android.content.Context
import android.content.Intent
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.sdk.sdp.dao.ChannelDAO

class LoadChannelsEpgByChannelsIds : IntentService(LoadChannelsEpgByChannelsIds::class.java.name) {

    override fun onHandleIntent(intent: Intent?) {
        val channelDAO = MetaDataManager.getFactoryDAO()?.channelDAO as ChannelDAO
        val wantedTopChannels = ChannelWorker.getChannelsToUpdate(applicationContext, channelDAO)
        if (wantedTopChannels != null) {
            ChannelWorker.loadChannelsEpgByChannelsIds(applicationContext, wantedTopChannels)
        }
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, LoadChannelsEpgByChannelsIds::class.java)
        }
    }
}
