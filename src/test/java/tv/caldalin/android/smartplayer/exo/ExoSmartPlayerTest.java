/*
 * Runs ExoSmartPlayer under Robolectric against a local Backend and checks the listener callbacks
 * it produces. setUp installs a listener that records each callback as a short string in events,
 * and tearDown releases the player. Each test starts a backend, opens a URL with the same calls
 * that ControlSmartPlayer makes, and then uses waitFor to pump the main looper until an expected
 * event appears or 20 s pass. Assertions then check the order of events, that a failed player's
 * playback threads end, and the reconnect path: a refused connection schedules one job whose
 * extras hold the saved position, and running that job starts the reconnect service with the same
 * position.
 */
package tv.caldalin.android.smartplayer.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.Backend;
import tv.caldalin.android.smartplayer.SmartPlayer;
import tv.caldalin.android.smartplayer.exo.utils.ExoRenderUtils;
import tv.caldalin.android.smartplayer.listener.SmartPlayerListenerStub;
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService;
import tv.caldalin.android.smartplayer.objects.ReconnectScheduler;

/** The player opens HLS streams on 127.0.0.1 and tells its listener what happens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExoSmartPlayerTest {

    /**
     * The listener reports this value as its relative position. The reconnect test expects it to
     * reach both the job extras and the service intent unchanged.
     */
    private static final int SAVED_POSITION_MS = 42_000;

    private Application app;
    private ExoSmartPlayer player;
    /**
     * Filled in callback order, so the tests can assert exact sequences such as buffering false,
     * buffering true, completion.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        player = new ExoSmartPlayer(app);
        player.setCaldalinPlayerListener(new SmartPlayerListenerStub() {
            @Override
            public void onBufferingUpdate(SmartPlayer mp, boolean enoughData) {
                events.add("buffering " + enoughData);
            }

            @Override
            public void onCompletion(SmartPlayer mp) {
                events.add("completion");
            }

            @Override
            public boolean onError(SmartPlayer mp, int what, int extra) {
                events.add("error " + what);
                return true;
            }

            @Override
            public int getCurrentPositionRelative() {
                return SAVED_POSITION_MS;
            }
        });
    }

    @After
    public void tearDown() {
        // Releasing after every test keeps one test's playback threads from adding to the count
        // another test takes.
        player.releasePlayer();
    }

    @Test
    public void playsAFinishedCatchUpWindowToItsEnd() {
        // The last 20 s of a channel: two 10 s segments holding a program table and timed metadata, no picture.
        Backend backend = Backend.start();
        try {
            // The query asks for the window from 20 s before now up to now. That window is
            // finished, so playback is expected to reach completion.
            open(backend.url() + "/stream/dvr/101.m3u8?utcstart=-20&utcend=0");

            waitFor("completion");
            assertEquals(Arrays.asList("buffering false", "buffering true", "completion"), events);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aChannelWithPauseLivePlaysTheWindowAroundNow() {
        // Not a movie: the player asks for the window around its live edge (utcstart=-3599.999&utcend=3600.001).
        Backend backend = Backend.start();
        try {
            String url = backend.url() + "/stream/dvr/101.m3u8";
            // Unlike open, this test makes no setMovieType call, so the stream is treated as a
            // channel. Only buffering is awaited because a live window has no end to complete.
            player.setContentType(ExoRenderUtils.Companion.resolveContentType(Uri.parse(url)));
            player.setDataSourceSP(url);
            player.prepareAsyncSP(0);

            waitFor("buffering true");
            assertEquals(Arrays.asList("buffering false", "buffering true"), events);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aMovieTheBackendDoesNotHaveIsReportedAsAnError() {
        Backend backend = Backend.start();
        try {
            open(backend.url() + "/stream/vod/999.m3u8");

            // Whatever the error code, the first recorded event must still be the initial
            // buffering false.
            waitFor("error 1");
            assertEquals("buffering false", events.get(0));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aPlayerThatFailedIsReleasedWhenItIsDropped() throws Exception {
        Backend backend = Backend.start();
        try {
            // The count is taken first because threads from other tests or libraries may already
            // be alive.
            int before = playbackThreads();
            open(backend.url() + "/stream/vod/999.m3u8");
            waitFor("error 1");
            // as ControlSmartPlayer does on the error, and on the next stream before it makes a new player
            player.setErrorState();
            player.deinitSp();
            // Polls up to 100 × 50 ms, about 5 s, because the playback thread can still be alive
            // for a moment after deinitSp returns.
            for (int i = 0; i < 100 && playbackThreads() > before; i++) Thread.sleep(50);
            assertEquals(before, playbackThreads());
        } finally {
            backend.stop();
        }
    }

    /**
     * Counts live threads named ExoPlayer:Playback, the name ExoPlayer gives its internal playback
     * thread.
     */
    private static int playbackThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().equals("ExoPlayer:Playback")) n++;
        }
        return n;
    }

    @Test
    public void aLostConnectionRestartsPlaybackAtTheSavedPosition() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and the try-with-resources closes it again. Nothing
        // then listens there, so the player's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        open("http://127.0.0.1:" + closedPort + "/movie.m3u8");

        // Waits for the code that ExoSmartPlayerCallback uses for a lost HTTP connection, instead
        // of a literal number.
        waitFor("error " + ExoSmartPlayerCallback.HTTP_DATA_DISCONNECT_EXCEPTION_CODE);
        JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        // Exactly one job must be pending; a second one would mean the reconnect was scheduled
        // twice.
        assertEquals(1, jobs.size());
        PersistableBundle extras = jobs.get(0).getExtras();
        assertEquals(SAVED_POSITION_MS, extras.getInt(ReconnectPlayPlayerService.PLAY_POSITION));

        // When the network is back the job starts the service that restarts playback there.
        Robolectric.setupService(ReconnectScheduler.class).onStartJob(jobParameters(extras));
        // The shadow application records every startService intent, so the intent that onStartJob
        // sent can be read back here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReconnectPlayPlayerService.ACTION_START, started.getAction());
        assertEquals(SAVED_POSITION_MS, started.getIntExtra(ReconnectPlayPlayerService.PLAY_POSITION, 0));
    }

    private void open(String url) {
        // As ControlSmartPlayer does for a movie: the type from the URL, no pause-live window.
        player.setContentType(ExoRenderUtils.Companion.resolveContentType(Uri.parse(url)));
        player.setMovieType(1);
        player.setDataSourceSP(url);
        player.prepareAsyncSP(0);
    }

    private void waitFor(String event) {
        // The deadline is 20 s of wall-clock time, after which the final assertion reports the
        // events seen so far.
        long end = System.currentTimeMillis() + 20_000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            // idleFor runs main-looper tasks that fall due within 50 ms, where the listener
            // callbacks arrive. The short real sleep gives the player's background threads time to
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping until the event arrives or the
                // deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs anything posted just before the loop ended, so the assertion sees it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(event + " not in " + events, events.contains(event));
    }

    /** JobParameters has no public constructor; the system's one is filled with the extras. */
    private static JobParameters jobParameters(PersistableBundle extras) throws Exception {
        // Takes the first declared constructor that has a PersistableBundle parameter, since that
        // is where the job's extras are passed.
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (!Arrays.asList(types).contains(PersistableBundle.class)) {
                continue;
            }
            // Every other argument gets a default value: 0 for int, false for boolean and null for
            // everything else.
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == PersistableBundle.class ? extras
                        : types[i] == int.class ? 0 : types[i] == boolean.class ? Boolean.FALSE : null;
            }
            // The constructor is not public, so it must be made accessible before newInstance.
            constructor.setAccessible(true);
            return (JobParameters) constructor.newInstance(args);
        }
        // Reached only when no declared constructor takes a PersistableBundle, so the reconnect
        // test cannot build its parameters.
        throw new AssertionError("no JobParameters constructor");
    }
}
