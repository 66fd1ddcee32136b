package tv.caldalin.android.lime.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Temporary: the driver against the backend and plain activities, before the app compiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class HarnessCheckTest {
    static String url;

    public static class First extends Activity {
        @Override protected void onCreate(Bundle b) {
            super.onCreate(b);
            TextView t = new TextView(this);
            t.setText("loading");
            setContentView(t);
            new Thread(() -> {
                try (InputStream in = new URL(url + "/license.txt").openStream()) {
                    Thread.sleep(500);
                    String s = new String(in.readAllBytes());
                    runOnUiThread(() -> t.postDelayed(() -> { startActivity(new Intent(this, Second.class).putExtra("s", s.substring(0, Math.min(20, s.length())))); finish(); }, 2000));
                } catch (Exception e) { throw new RuntimeException(e); }
            }).start();
        }
    }

    static volatile boolean worked;
    public static class Job extends androidx.work.Worker {
        public Job(android.content.Context c, androidx.work.WorkerParameters p) { super(c, p); }
        @Override public Result doWork() { worked = true; return Result.success(); }
    }

    public static class Second extends Activity {
        @Override protected void onCreate(Bundle b) {
            super.onCreate(b);
            LinearLayout l = new LinearLayout(this);
            l.setBackgroundColor(0xff336699);
            TextView t = new TextView(this);
            t.setText("got: " + getIntent().getStringExtra("s"));
            t.setTextSize(30);
            l.addView(t);
            setContentView(l);
        }
    }

    @Test
    public void shadowAnswersTheInternetCheck() {
        org.junit.Assert.assertTrue(org.robolectric.shadow.api.Shadow.extract(new tv.caldalin.android.smartplayer.utils.ConnectUtils()) instanceof ShadowConnectUtils);
        assertTrue(new tv.caldalin.android.smartplayer.utils.ConnectUtils().isOnline());
        org.robolectric.Shadows.shadowOf(AppDriver.app().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        org.junit.Assert.assertFalse(new tv.caldalin.android.smartplayer.utils.ConnectUtils().isOnline());
    }

    @Test
    public void drives() throws Exception {
        AppDriver d = new AppDriver(true, AppDriver.LINKED_UID);
        url = d.backend.url();
        assertEquals("tv.caldalin.android.lime.mobile.ui.SplashActivity", AppDriver.launcherClass());
        androidx.work.WorkManager.getInstance().enqueue(androidx.work.OneTimeWorkRequest.from(Job.class));
        long t0 = System.currentTimeMillis();
        d.launch(First.class);
        System.out.println("PROC " + android.app.Application.getProcessName() + " / " + AppDriver.app().getApplicationInfo().processName);
        System.out.println("PROP dbg=" + System.getProperty("dbg") + " launch ms=" + (System.currentTimeMillis() - t0));
        assertTrue(worked);
        System.out.println(d.screen());
        assertTrue(d.activity() instanceof Second);
        File f = d.png(new File("target/check.png"));
        System.out.println(f.length());
        d.stop();
    }
}
