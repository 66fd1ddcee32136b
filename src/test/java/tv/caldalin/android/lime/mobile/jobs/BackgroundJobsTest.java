/*
 * Drives the whole app through AppDriver from its start against a backend in the same process, and
 * checks the parts that run with no screen action: server notifications over the long poll,
 * Firebase and GCM pushes, IntentServices started by the app or by its alarms, WorkManager work,
 * and broadcast receivers. Each test keeps its driver in d, and the @After method stops it.
 * Results are read from the app's database, Robolectric's shadow AlarmManager and
 * NotificationManager, and the preferences. until waits for anything asynchronous, and run
 * executes a started service on its own thread until it stops itself.
 */
package tv.caldalin.android.lime.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.backend.Backend;
import stubs.backend.Inbox;
import tv.caldalin.android.lime.mobile.AppDriver;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.receivers.ChangeServerAddressAndUidReceiver;
import tv.caldalin.android.lime.mobile.receivers.NotificationReceiverService;
import tv.caldalin.android.lime.mobile.gcm.GcmIntentService;
import tv.caldalin.android.lime.mobile.services.FavoritesService;
import tv.caldalin.android.lime.mobile.services.MovieLoaderService;
import tv.caldalin.android.lime.mobile.services.MyFirebaseMessagingService;
import tv.caldalin.android.lime.mobile.services.NotificationService;
import tv.caldalin.android.lime.mobile.services.SaveChannelsSortingService;
import tv.caldalin.android.lime.mobile.services.SerialsLoaderService;
import tv.caldalin.android.lime.mobile.services.UpdateCurrentProgramInfoOfChannelsService;
import tv.caldalin.android.lime.mobile.services.UpdateEpgsInTimeService;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

/** Server events, push, background services and receivers, from the program's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * The account's linked device id; Inbox calls and notifications addressed to it reach this
     * app.
     */
    private static final String ME = AppDriver.LINKED_UID;
    /**
     * Set by each test; it stays null in a test that never starts a driver, such as
     * timeZoneChangeAsksForAFullReload.
     */
    private AppDriver d;

    @After
    public void stop() {
        // The null check covers tests that never assign d, so stop is not called on nothing.
        if (d != null) d.stop();
    }

    @Test
    public void serverEventsReachTheRunningApp() throws Exception {
        d = AppDriver.start(false);
        // Precondition: 104 is not a favourite yet, so the later wait shows that the reload
        // brought it in.
        assertTrue(!favourites().contains(104L));
        // another screen of the account adds a favourite, then the server tells this device
        Inbox.call(d.backend, ME, "preferences/favoriteChannels/add", Map.of("values", "104"));
        // The add is done first, so the reload that this command triggers fetches a list that
        // already holds 104.
        Inbox.notify(d.backend, ME, "command?commandType=Control&commandName=reloadFavoriteChannels");
        until(() -> favourites().contains(104L));
        Inbox.notify(d.backend, ME, "command?commandType=Control&commandName=ChannelViewBan&channel=101&seconds=600");
        // The ban lasts 600 seconds and the end time is compared in seconds with now plus 500,
        // which leaves 100 seconds of slack for the time the test takes.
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
        // The push is handled asynchronously, so the check polls rather than asserting at once.
        until(() -> d.texts().contains("Push hello"));
        // a GCM message becomes a system notification that opens the app
        Intent gcm = new Intent(AppDriver.app(), GcmIntentService.class).putExtra("gcm.notification.title", "Northwave").putExtra("gcm.notification.body", "New films");
        // Flags 0 and start id 1, as for the first start of a service.
        Robolectric.buildService(GcmIntentService.class, gcm).create().startCommand(0, 1);
        // The wait needs exactly one notification, so a second notification from the same message
        // would also fail it.
        until(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("New films", shadowOf(n).getContentText().toString());
        assertEquals("Northwave", shadowOf(n).getContentTitle().toString());
    }

    @Test
    public void currentProgrammeServiceMarksTheChannelsAndSetsItsAlarm() {
        d = AppDriver.start(false);
        // the main screen started the service: it marks the channels' current programme and sets its next run
        run(started(UpdateCurrentProgramInfoOfChannelsService.class));
        // The service has just run on this thread, so the channel row already holds the current
        // programme id it wrote.
        long now = ChannelWorker.getChannelById(AppDriver.app(), 101L).getCurProgramId();
        // The backend's programme under that id belongs to channel 101, so the service marked the
        // programme from the right channel.
        assertEquals(101L, Inbox.programme(d.backend, now).get("chId"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        // The next alarm must point back at the same service, which shows that the run rescheduled
        // itself.
        assertEquals(UpdateCurrentProgramInfoOfChannelsService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void epgServiceReloadsTheProgrammesFromTheBackend() {
        d = AppDriver.start(false);
        long id = onAir(102L);
        // The programme is renamed only on the backend; the app's database keeps the old name
        // until a reload.
        Inbox.programme(d.backend, id).put("name", "Derby Night");
        // the start asked for the EPG service, which set its alarm; the alarm's run reloads the EPG
        run(started(UpdateEpgsInTimeService.class));
        // findFirst().get() throws if no scheduled alarm targets the EPG service, so a missing
        // alarm fails here.
        run(shadowOf(alarms()).getScheduledAlarms().stream().map(a -> shadowOf(a.operation).getSavedIntent())
                .filter(i -> UpdateEpgsInTimeService.class.getName().equals(i.getComponent().getClassName())).findFirst().get());
        assertEquals("Derby Night", ChannelWorker.getEpgById(AppDriver.app().getContentResolver(), id).epg.getName());
    }

    @Test
    public void serialsServiceKeepsTheSeriesCurrent() {
        d = AppDriver.start(false);
        Inbox.content(d.backend, 301L).put("name", "Harbour Lights II");
        // An explicit intent starts the service directly, because this test does not depend on
        // whether the app started it.
        run(new Intent(AppDriver.app(), SerialsLoaderService.class));
        assertEquals("Harbour Lights II", ContentWorker.getMetaContentDomainById(AppDriver.app(), 301L).metaContent.getName());
    }

    @Test
    public void movieWorkerRunsFromTheStartAndLoadsTheMovies() {
        // The driver is built without launching, so the network can be marked as validated before
        // the app's start enqueues its work.
        d = new AppDriver(false, ME);
        validatedNetwork();
        d.launch();
        Inbox.content(d.backend, 202L).put("name", "Laugh Lines Redux");
        MovieLoaderService.Companion.startService(null, null);
        // The worker runs on WorkManager's executor, so the name is polled until the database
        // holds it.
        until(() -> "Laugh Lines Redux".equals(ContentWorker.getMetaContentDomainById(AppDriver.app(), 202L).metaContent.getName()));
    }

    /** A device online has a validated internet network, which WorkManager's network constraint waits for. */
    private static void validatedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Robolectric's ConnectivityManager then reports these capabilities for the active
        // network.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void favouritesServiceRemovesAFavouriteHereAndOnTheBackend() throws Exception {
        d = new AppDriver(false, ME);
        // The favourites are stored on the backend before launch, so the start loads them in this
        // order.
        Inbox.call(d.backend, ME, "preferences/favoriteChannels/add", Map.of("values", "102,103"));
        d.launch();
        assertEquals(List.of(102L, 103L), favourites());
        run(FavoritesService.newIntent(AppDriver.app(), 102L, 1));
        assertEquals(List.of(103L), favourites());
        // Reads the backend's stored list through its own get call: result.object must hold only
        // 103, so the removal also reached the server.
        assertEquals("{profileId=1, values=[103]}", String.valueOf(((Map<?, ?>) ((Map<?, ?>) Inbox.call(d.backend, ME, "preferences/favoriteChannels/get", Map.of())).get("result")).get("object")));
    }

    @Test
    public void channelsSortingServiceSavesTheNewOrder() {
        d = AppDriver.start(false);
        List<ChannelDomain> channels = ChannelWorker.getChannels(AppDriver.app());
        java.util.Collections.reverse(channels);
        // After the reversal, i=0 gets 10000000 and i=1 gets 20000000, so the channel that was
        // last gets the smallest value. The int sum stays in range only while there are fewer than
        // about 214 channels.
        for (int i = 0; i < channels.size(); i++) channels.get(i).setSortFieldValue(10000000 + i * 10000000);
        // the sorting screen asks for the user's order (sort_field) and hands the list to the service
        PreferenceUtils.putBoolean("key_default_channels_sorting_is_missing", true);
        run(SaveChannelsSortingService.newIntent(AppDriver.app(), channels));
        // The channels are read again from the database, so 105 first shows that the service saved
        // the reversed order.
        assertEquals(105L, (long) ChannelWorker.getChannels(AppDriver.app()).get(0).channel.getId());
    }

    @Test
    public void bootRestoresTheReminderAlarms() throws Exception {
        d = AppDriver.start(false);
        // once the start's reminder work is over, a reminder is set here (its row, then its alarms)
        until(() -> done("NotificationService-15") && done("NotificationService-11"));
        // The reminder is for the programme id after the one on air on channel 101, read from the
        // database; getEpgById must find that id.
        NotificationDomain reminder = new NotificationDomain(ChannelWorker.getEpgById(AppDriver.app().getContentResolver(), onAir(101L) + 1), AppDriver.app().getContentResolver());
        reminder.save(AppDriver.app().getContentResolver());
        NotificationService.Companion.start(reminder.getId(), 0);
        until(() -> reminderAlarmSet());
        // the device restarts: the alarms are gone, the reminder stays in the database; the boot broadcast sets them again
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) alarms().cancel(a.operation);
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        until(() -> reminderAlarmSet());
    }

    /** True once the app's work with that tag has run. */
    private static boolean done(String tag) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(AppDriver.app()).getWorkInfosByTag(tag).get();
            return !infos.isEmpty() && infos.stream().allMatch(w -> w.getState().isFinished());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void timeZoneChangeAsksForAFullReload() {
        // The flag is set to true first, and the read below defaults to true, so only a receiver
        // that writes false passes.
        PreferenceUtils.putBoolean("key_first_update", true);
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, PreferenceUtils.getBoolean("key_first_update", true));
    }

    @Test
    public void changeServerBroadcastMovesTheAppToAnotherBackend() {
        d = AppDriver.start(false);
        // A second backend to move to; the finally block stops it even when an assertion fails.
        Backend other = Backend.start();
        try {
            // setPackage limits the broadcast to this app's receivers.
            AppDriver.app().sendBroadcast(new Intent(ChangeServerAddressAndUidReceiver.ACTION_CHANGE_SERVER_AND_UID).setPackage(AppDriver.app().getPackageName())
                    .putExtra(ChangeServerAddressAndUidReceiver.EXTRA_NEW_SERVER_ADDRESS, other.url()).putExtra(ChangeServerAddressAndUidReceiver.EXTRA_NEW_UID_ADDRESS, "STB-0002"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(other.url(), PreferenceUtils.getString("key_server_url", ""));
            assertEquals("STB-0002", MetaDataManager.Companion.getInst().getUID());
            // The receiver must also ask for a database reload after switching.
            assertTrue(PreferenceUtils.getBoolean("key_data_base_reload", false));
        } finally {
            other.stop();
        }
    }

    /** The programme on air now on the channel, from the app's database. */
    private static long onAir(long channel) {
        // Takes the first programme the database returns for that channel at the current time; the
        // call throws if there is none.
        return EPGDomain.getList(ChannelWorker.getEpgForSpecialTimeCursor(AppDriver.app(), channel, System.currentTimeMillis())).get(0).epg.getId();
    }

    private static boolean reminderAlarmSet() {
        // The reminder counts as set when any scheduled alarm's intent targets
        // NotificationReceiverService.
        return shadowOf(alarms()).getScheduledAlarms().stream().anyMatch(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(NotificationReceiverService.class.getName()));
    }

    /** The last start the app asked of that service. */
    private Intent started(Class<?> service) {
        // Keeps the last match, so a service started several times yields its newest intent;
        // intents without a component are skipped.
        Intent last = null;
        for (Intent i : d.startedServices) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) last = i;
        }
        assertTrue("not started: " + service.getSimpleName(), last != null);
        return last;
    }

    /** Runs a started IntentService as Android does (its own worker thread) until it stops itself. */
    private void run(Intent intent) {
        try {
            // The service class is resolved from the intent's component. Create, then
            // startCommand, then wait for stopSelf, and destroy ends the lifecycle so the next run
            // starts fresh. A component naming a class that is not on the classpath becomes an
            // IllegalStateException.
            ServiceController<? extends Service> c = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
            c.startCommand(0, 1);
            until(() -> shadowOf(c.get()).isStoppedBySelf());
            c.destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static AlarmManager alarms() {
        return (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
    }

    private static List<Notification> notifications() {
        // Every notification posted through the app's NotificationManager, as recorded by
        // Robolectric.
        return shadowOf((android.app.NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<Long> favourites() {
        List<Long> ids = new ArrayList<>();
        List<FavoritesDomain> l = ContentWorker.getFavorites(AppDriver.app(), "Channels");
        // A null result from getFavorites is treated as an empty list.
        for (FavoritesDomain f : l == null ? List.<FavoritesDomain>of() : l) ids.add(f.contentId);
        return ids;
    }

    /** Settles until the condition holds (a notification comes over the long poll, on its own thread). */
    private void until(BooleanSupplier done) {
        // The condition is checked before each round, so a condition that already holds returns at
        // once. There are at most 10 rounds of settle plus a 100 ms pause, about a second plus
        // settle time, and the screen dump is the failure message.
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            d.settle();
            if (!done.getAsBoolean()) pause();
        }
        assertTrue(d.screen(), done.getAsBoolean());
    }

    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the loop goes on and the final assert decides the
            // result.
            Thread.currentThread().interrupt();
        }
    }
}
