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

import com.google.android.exoplayer2.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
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

    private static final int SAVED_POSITION_MS = 42_000;

    private Application app;
    private ExoSmartPlayer player;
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
        player.releasePlayer();
    }

    @Test
    public void playsAnHlsMovieToItsEnd() throws Exception {
        // Two one-second TS segments holding a program table and timed metadata, no picture.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-PLAYLIST-TYPE:VOD\n"
                + "#EXTINF:1.0,\nseg0.ts\n#EXTINF:1.0,\nseg1.ts\n#EXT-X-ENDLIST\n";
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".m3u8")
                    ? playlist.getBytes(StandardCharsets.UTF_8)
                    : segment(exchange.getRequestURI().getPath().endsWith("seg0.ts") ? 0 : 1);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            open("http://127.0.0.1:" + server.getAddress().getPort() + "/movie.m3u8");

            waitFor("completion");
            assertEquals(Arrays.asList("buffering false", "buffering true", "completion"), events);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aMovieTheBackendDoesNotHaveIsReportedAsAnError() {
        Backend backend = Backend.start();
        try {
            open(backend.url() + "/stream/vod/999.m3u8");

            waitFor("error 1");
            assertEquals("buffering false", events.get(0));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aLostConnectionRestartsPlaybackAtTheSavedPosition() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        open("http://127.0.0.1:" + closedPort + "/movie.m3u8");

        waitFor("error " + ExoSmartPlayerCallback.HTTP_DATA_DISCONNECT_EXCEPTION_CODE);
        JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        PersistableBundle extras = jobs.get(0).getExtras();
        assertEquals(SAVED_POSITION_MS, extras.getInt(ReconnectPlayPlayerService.PLAY_POSITION));

        // When the network is back the job starts the service that restarts playback there.
        Robolectric.setupService(ReconnectScheduler.class).onStartJob(jobParameters(extras));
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
        long end = System.currentTimeMillis() + 20_000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(event + " not in " + events, events.contains(event));
    }

    /** JobParameters has no public constructor; the system's one is filled with the extras. */
    private static JobParameters jobParameters(PersistableBundle extras) throws Exception {
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (!Arrays.asList(types).contains(PersistableBundle.class)) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == PersistableBundle.class ? extras
                        : types[i] == int.class ? 0 : types[i] == boolean.class ? Boolean.FALSE : null;
            }
            constructor.setAccessible(true);
            return (JobParameters) constructor.newInstance(args);
        }
        throw new AssertionError("no JobParameters constructor");
    }

    /**
     * PAT (program 1 at PID 0x100), a PMT with one metadata stream (PID 0x101), an empty ID3 tag
     * at the segment's start time and two null packets.
     */
    private static byte[] segment(int index) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(section(0, new byte[] {0, (byte) 0xB0, 13, 0, 1, (byte) 0xC1, 0, 0, 0, 1, (byte) 0xE1, 0}));
        out.writeBytes(section(0x100, new byte[] {2, (byte) 0xB0, 18, 0, 1, (byte) 0xC1, 0, 0,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xF0, 0, 0x15, (byte) 0xE1, 0x01, (byte) 0xF0, 0}));
        long pts = index * 90_000L;
        byte[] pes = {0, 0, 1, (byte) 0xBD, 0, 18, (byte) 0x84, (byte) 0x80, 5,
                (byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (((pts >> 14) & 0xFE) | 1),
                (byte) (pts >> 7), (byte) (((pts << 1) & 0xFE) | 1),
                'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0};
        byte[] packet = nullPacket();
        packet[1] = 0x41;
        packet[2] = 0x01;
        packet[3] = 0x30;
        packet[4] = (byte) (183 - pes.length);
        packet[5] = 0;
        System.arraycopy(pes, 0, packet, 188 - pes.length, pes.length);
        out.writeBytes(packet);
        out.writeBytes(nullPacket());
        out.writeBytes(nullPacket());
        return out.toByteArray();
    }

    private static byte[] nullPacket() {
        byte[] packet = new byte[188];
        Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = 0x1F;
        packet[3] = 0x10;
        return packet;
    }

    private static byte[] section(int pid, byte[] section) {
        int crc = Util.crc32(section, 0, section.length, 0xFFFFFFFF);
        byte[] packet = new byte[188];
        Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = (byte) (0x40 | (pid >> 8));
        packet[2] = (byte) pid;
        packet[3] = 0x10;
        packet[4] = 0;
        System.arraycopy(section, 0, packet, 5, section.length);
        for (int i = 0; i < 4; i++) {
            packet[5 + section.length + i] = (byte) (crc >> (24 - 8 * i));
        }
        return packet;
    }
}
