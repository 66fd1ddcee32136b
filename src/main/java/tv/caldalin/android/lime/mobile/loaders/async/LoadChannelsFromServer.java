/*
 * Runs as an IntentService, so each delivered intent reloads the channels on the service's worker
 * thread. The completion action is broadcast only when the reload reports success.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.app.IntentService;
import android.content.Intent;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;

public class LoadChannelsFromServer extends IntentService {

    public static String ACTION_RELOAD_CHANNELS_COMPLETE = "action_reload_channels_complete";

    public LoadChannelsFromServer() {
        super(LoadChannelsFromServer.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Loading channels
        if (ChannelWorker.loadChannels(BaseApp.getInstance().getApplicationContext())) {
            // Receivers must listen for this action; a false result from the reload sends nothing.
            sendBroadcast(new Intent(ACTION_RELOAD_CHANNELS_COMPLETE));
        }
    }
}
