/*
 * Handles a reconnect request on the IntentService worker thread. If the device is online, it
 * broadcasts the reconnect event with the stored play position. Otherwise it waits five seconds on
 * the main thread and asks ReconnectManager to schedule another attempt with delay 0. Requests
 * come from start, which ReconnectScheduler uses, or from ReconnectManager's alarm, and each
 * carries the position under PLAY_POSITION.
 */
package tv.caldalin.android.smartplayer.objects;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import tv.caldalin.android.smartplayer.utils.ConnectUtils;

public class ReconnectPlayPlayerService extends IntentService {
    private static final String TAG = ReconnectPlayPlayerService.class.getSimpleName();

    public static String ACTION_START = "tv.caldalin.android.smartplayer.objects.START";
    public static String EVENT_RECONNECT_TO_INTERNET_RECEIVER = "event_reconnect_to_internet_receiver";
    public static String PLAY_POSITION = "play_position";

    public static void start(Context context, int playPosition) {
        Intent intentService = new Intent(context, ReconnectPlayPlayerService.class);
        intentService.setAction(ReconnectPlayPlayerService.ACTION_START);
        intentService.putExtra(ReconnectPlayPlayerService.PLAY_POSITION, playPosition);
        context.startService(intentService);
    }

    public ReconnectPlayPlayerService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and intents with any other action are ignored.
        if (intent != null && ReconnectPlayPlayerService.ACTION_START.equals(intent.getAction())) {
            if (new ConnectUtils().isOnline()) {
                Log.i(TAG, "onHandleIntent: start work");
                // A missing extra reads as position 0.
                int playPosition = intent.getIntExtra(PLAY_POSITION, 0);
                Intent broadcast = new Intent(EVENT_RECONNECT_TO_INTERNET_RECEIVER);
                broadcast.putExtra(PLAY_POSITION, playPosition);
                sendBroadcast(broadcast);
            } else {
                final int position = intent.getIntExtra(PLAY_POSITION, 0);
                // Posting to the main looper lets the retry run after this method returns and the
                // worker thread stops. The application context outlives the service.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ReconnectManager().createTaskForReconnectPlayContent(getApplicationContext(), 0, position);
                    }
                }, 5000);
            }
        }
    }

}
