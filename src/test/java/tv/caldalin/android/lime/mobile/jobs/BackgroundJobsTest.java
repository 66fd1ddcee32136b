package tv.caldalin.android.lime.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Inbox;
import tv.caldalin.android.lime.mobile.AppDriver;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.gcm.GcmIntentService;
import tv.caldalin.android.lime.mobile.services.MyFirebaseMessagingService;

/** Server events, push, background services and receivers, from the program's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private static final String ME = AppDriver.LINKED_UID;
    private AppDriver d;

    @After
    public void stop() {
        if (d != null) d.stop();
    }

    @Test
    public void serverEventsReachTheRunningApp() throws Exception {
        d = AppDriver.start(false);
        assertTrue(!favourites().contains(104L));
        // another screen of the account adds a favourite, then the server tells this device
        Inbox.call(d.backend, ME, "preferences/favoriteChannels/add", Map.of("values", "104"));
        Inbox.notify(d.backend, ME, "command?commandType=Control&commandName=reloadFavoriteChannels");
        until(() -> favourites().contains(104L));
        Inbox.notify(d.backend, ME, "command?commandType=Control&commandName=ChannelViewBan&channel=101&seconds=600");
        until(() -> ChannelWorker.getChannelById(AppDriver.app(), 101L).channel.getEndBanTime() > System.currentTimeMillis() / 1000 + 500);
        Inbox.notify(d.backend, ME, "command?commandType=Message&commandName=msgDisplay&messageText=Hello+there");
        until(() -> d.texts().contains("Hello there"));
    }

    @Test
    public void pushMessagesBecomeTheAppsMessageAndNotification() {
        d = AppDriver.start(false);
        // Firebase hands the service a data message; the running screen shows its text
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("sdp_body", "command?commandType=Message&messageText=Push hello").build());
        until(() -> d.texts().contains("Push hello"));
        // a GCM message becomes a system notification that opens the app
        Intent gcm = new Intent(AppDriver.app(), GcmIntentService.class).putExtra("gcm.notification.title", "Northwave").putExtra("gcm.notification.body", "New films");
        Robolectric.buildService(GcmIntentService.class, gcm).create().startCommand(0, 1);
        until(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("New films", shadowOf(n).getContentText().toString());
        assertEquals("Northwave", shadowOf(n).getContentTitle().toString());
    }

    private static List<Notification> notifications() {
        return shadowOf((android.app.NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<Long> favourites() {
        List<Long> ids = new ArrayList<>();
        List<FavoritesDomain> l = ContentWorker.getFavorites(AppDriver.app(), "Channels");
        for (FavoritesDomain f : l == null ? List.<FavoritesDomain>of() : l) ids.add(f.contentId);
        return ids;
    }

    /** Settles until the condition holds (a notification comes over the long poll, on its own thread). */
    private void until(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            d.settle();
            if (!done.getAsBoolean()) pause();
        }
        assertTrue(d.screen(), done.getAsBoolean());
    }

    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
