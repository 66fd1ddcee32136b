/*
 * Loads one page of serials on a worker thread and retries until that succeeds, then broadcasts
 * EVENT_SERIAL_LOADER_RECEIVER. The page start comes from the SERIALS_COUNT extra and is kept in
 * count for getSerials. A failed attempt sleeps ten seconds before the next try.
 */
package tv.caldalin.android.lime.mobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class SerialsLoaderService extends IntentService {
    private static final String TAG = SerialsLoaderService.class.getSimpleName();

    public static final String EVENT_SERIAL_LOADER_RECEIVER = "event_serial_loader_receiver";
    public static final String SERIALS_COUNT = "serials_count";

    private int count = 0;

    public SerialsLoaderService() {
        super(TAG);
    }

    public SerialsLoaderService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isFailed = true;
        count = intent.getIntExtra(SERIALS_COUNT, 0);
        // There is no retry limit; the loop ends only when load returns true.
        while (isFailed) {
            isFailed = !load();
        }
        sendBroadcast(new Intent(EVENT_SERIAL_LOADER_RECEIVER));
    }

    private boolean load() {
        return updateMovie(this);
    }

    public boolean getSerials(Context content) {
        boolean result = true;
        // When the load-VOD preference is off, nothing is fetched and the attempt counts as a
        // success.
        if (PreferenceUtils.getBoolean("key_app_is_load_vod", false)) {
            // The requested range runs from count to count plus the movie page size, so count 0
            // asks for the first page.
            result = ContentWorker.loadSerialsFromUC(content, count, count + MovieLoaderService.Companion.getCONTENT_PAGE_SIZE(), false);
        }
        // Only the first page (count 0) sends the movies-loading-complete broadcast, once per
        // successful attempt.
        if (result && count == 0) {
            Intent intent = new Intent(MovieLoaderService.Companion.getACTION_MOVIES_LOADING_COMPLETE());
            sendBroadcast(intent);
        }
        return result;
    }

    public boolean updateMovie(Context context) {
        if (!getSerials(context)) {
            try {
                Thread.sleep(10_000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }
}
