/*
 * Test harness that brings the app up under Robolectric and drives it the way both a user and the
 * system would. The constructor sets screen qualifiers and writes the backend URL and device uid
 * into the app's default preferences. It also installs content providers and rebuilds WorkManager,
 * so nothing from an earlier test's Application survives; launch then builds the launcher
 * activity. controllers is a stack with the top activity first: show pauses the old top and pushes
 * the new one, follow drops finished activities and builds the activities and services the app
 * started, and settle loops over the main looper, background threads and fake time until
 * everything is quiet. Queries over the visible views read the activity window and the showing
 * dialogs, actions settle afterwards, and stop destroys every activity and stops the backend.
 */
package tv.caldalin.android.lime.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.Backend;

/**
 * Starts the program the way Android would, with Robolectric as the host, and drives it: the stand-in backend,
 * the app pointed at it by its own preferences, the launcher activity from the manifest, the main looper and
 * the background work run until the screen settles, started activities followed. Used by {@link AppStart} and
 * by the job tests: {@code AppDriver d = AppDriver.start(false); ... d.stop();}
 */
public final class AppDriver {
    /**
     * LINKED_UID is the device uid that start() writes into the preferences as
     * key_server_device_uid.
     */
    public static final String LOGIN = "demo", PASSWORD = "demo1234", LINKED_UID = "ROBO-0001";
    /** The app picks its mode from the screen size: a normal portrait screen is a phone, an xlarge landscape one a tablet. */
    public static final String PHONE = "w360dp-h640dp-normal-port-xhdpi", TABLET = "w1280dp-h800dp-xlarge-land-mdpi";
    /** Real time one settle may take, and fake time it may move the clock on for delayed messages. */
    public static long settleMs = 60_000, clockMs = 30_000;

    /**
     * A field initializer, so it runs before the constructor body, and backend.url() is ready when
     * the preferences are written.
     */
    public final Backend backend = Backend.start();
    /**
     * The activities shown, top first at index 0. Only the top one is left running, because show
     * pauses and stops the one below.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Activities already paused and stopped, so end never stops one twice; a destroy may still
     * follow later.
     */
    private final List<Activity> stopped = new ArrayList<>();
    /** The services the app started, in order (each run as Android runs it). */
    public final List<Intent> startedServices = new ArrayList<>();
    /**
     * Start id for each service's startCommand, counting 1, 2, 3 over this driver's life.
     */
    private int serviceStarts;

    /** Backend started, the app pointed at it as the linked device, screen set for the mode; nothing launched yet. */
    public AppDriver(boolean tablet, String deviceUid) {
        RuntimeEnvironment.setQualifiers(tablet ? TABLET : PHONE);
        // a device has an Android id (Robolectric leaves it unset)
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f2a9c0e7b1d4a36");
        // commit() writes synchronously, so the values are in place before resetDataManager
        // rebuilds from them.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("key_server_url", backend.url())
                .putString("key_server_device_uid", deviceUid).commit();
        // The system property connect.check.host names the loopback address with the backend's
        // port, replacing any earlier driver's value.
        System.setProperty("connect.check.host", "127.0.0.1:" + android.net.Uri.parse(backend.url()).getPort());
        installProviders();
        resetDataManager();
        // On a device androidx.startup's provider initializes WorkManager before the app starts; Robolectric
        // installs no providers at start, and an earlier test's instance belongs to an earlier Application.
        // Robolectric leaves ApplicationInfo.processName null (a device has the package name there), which
        // WorkManager would take for a secondary process: name the default process. Its constraint trackers are a
        // static of their own, holding the earlier Application's ConnectivityManager: they go too.
        WorkManagerImpl.setDelegate(null);
        // Clearing the process-wide trackers makes the next getInstance build them for this
        // Application.
        androidx.work.impl.constraints.trackers.Trackers.setInstance(null);
        // Cleared by reflection as well, because setDelegate(null) leaves this static alone and
        // WorkManager.initialize refuses to run when an instance already exists.
        org.robolectric.util.ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(app(), new Configuration.Builder().setDefaultProcessName(app().getPackageName()).build());
    }

    /**
     * Android creates the manifest's content providers when the process starts (highest initOrder first); Robolectric
     * creates them only when first asked, so the app's static hold on its database would still be an earlier test's.
     */
    private static void installProviders() {
        try {
            // Every provider the manifest declares for this package, read through the package
            // manager.
            ProviderInfo[] providers = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // Sorts by descending initOrder: providers with orders 10, 0 and 5 are created as 10,
            // 5, 0.
            Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
            for (ProviderInfo p : providers) {
                // Each provider is built and registered under its authority; a class missing from
                // the classpath surfaces as IllegalStateException.
                Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app reads key_server_url when MetaDataManager is built, in Application.onCreate, which Robolectric runs
     * before the test: build it again (MetaDataManager.resetDataManager()). Called by name so that this class also
     * drives a plain Application.
     */
    private static void resetDataManager() {
        try {
            Class<?> mdm = Class.forName("tv.caldalin.android.lime.mobile.content.MetaDataManager");
            // A Kotlin companion object is reached through the static field Companion, and
            // resetDataManager is called on that instance.
            Object companion = mdm.getField("Companion").get(null);
            companion.getClass().getMethod("resetDataManager").invoke(companion);
        } catch (ClassNotFoundException e) {
            // not the app
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher of a linked device in phone or tablet mode and settles. */
    public static AppDriver start(boolean tablet) {
        // The usual entry point: the linked device uid, then launch, which settles before
        // returning.
        return new AppDriver(tablet, LINKED_UID).launch();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The MAIN/LAUNCHER activity the manifest names. */
    public static String launcherClass() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // resolveActivity returns null when the manifest names no launcher, so the next line would
        // then throw NullPointerException.
        ResolveInfo ri = app().getPackageManager().resolveActivity(main, 0);
        return ri.activityInfo.name;
    }

    public AppDriver launch() {
        try {
            return launch(Class.forName(launcherClass()).asSubclass(Activity.class));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public AppDriver launch(Class<? extends Activity> cls) {
        // The intent carries MAIN/LAUNCHER plus the explicit class, so the activity gets the kind
        // of intent a launch from the home screen gives.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app(), cls.getName());
        // show pauses and stops the previous top before setting up the new activity.
        show(Robolectric.buildActivity(cls, intent));
        settle();
        return this;
    }

    /** The process ends (its activities destroyed) and the launcher starts again against the same backend. */
    public AppDriver restart() {
        // Every activity, top or not, is stopped if it still runs and then destroyed.
        for (ActivityController<? extends Activity> c : controllers) end(c, true);
        controllers.clear();
        // The data manager reads the preferences again, as a fresh process would.
        resetDataManager();
        return launch();
    }

    private void show(ActivityController<? extends Activity> next) {
        // Only the top can still be running, so only it is paused and stopped; end records it in
        // stopped so a later end goes straight to destroy.
        if (!controllers.isEmpty()) end(controllers.get(0), false);
        controllers.add(0, next);
        // setup takes the activity through create, start, postCreate, resume and visible.
        next.setup();
    }

    /** Pauses and stops an activity still running, and destroys it if asked. */
    private void end(ActivityController<? extends Activity> c, boolean destroy) {
        // stopped holds activity instances, so an activity already stopped by show() or home() is
        // not paused or stopped again.
        if (!stopped.contains(c.get())) c.pause().stop();
        stopped.add(c.get());
        // An activity the app already destroyed is not destroyed a second time.
        if (destroy && !c.get().isDestroyed()) c.destroy();
    }

    /** The user leaves the program for the home screen: the top activity is paused and stopped, not destroyed. */
    public void home() {
        if (!controllers.isEmpty()) end(controllers.get(0), false);
        settle();
    }

    /** The top activity. */
    public Activity activity() {
        // Null before launch and after stop.
        return controllers.isEmpty() ? null : controllers.get(0).get();
    }

    /**
     * Runs the main looper, waits for the app's background threads, builds the activities the app starts and
     * destroys the ones it finished, and moves the clock on to delayed messages, until nothing is pending or
     * the time bound passes.
     */
    public void settle() {
        // Two budgets: deadline bounds the real time spent, and clock sums the fake time moved on
        // for delayed messages, up to clockMs.
        long deadline = System.currentTimeMillis() + settleMs, clock = 0;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Counts consecutive passes with nothing to do; three are needed before delayed messages
        // are looked at.
        int quiet = 0;
        while (System.currentTimeMillis() < deadline) {
            // Runs every main-looper message that is due now.
            main.idle();
            // An activity or service started or finished is new work, so the quiet count starts
            // over without waiting.
            if (follow()) {
                quiet = 0;
            } else if (!main.isIdle() || busy()) {
                quiet = 0;
                pause(10);
            } else if (++quiet < 3) {
                pause(20);
            } else {
                // The uptime at which the next delayed main-looper message is due, or zero when
                // none is scheduled.
                Duration next = main.getNextScheduledTaskTime();
                // For example, a message due at uptime 5000 ms with the clock at 3000 ms gives a
                // wait of 2000.
                long wait = next.toMillis() - android.os.SystemClock.uptimeMillis();
                // before ending with the clock unmoved or nothing scheduled, a longer look: work just handed to a
                // pool or thread of a library shows up within it
                boolean end = next.isZero() || clock + wait > clockMs;
                // When nothing is scheduled, or no fake time has been spent yet, it keeps looking
                // until quiet reaches 12, nine more pauses of 20 ms.
                if (end && (next.isZero() || clock == 0) && quiet < 12) {
                    pause(20);
                    continue;
                }
                // Either nothing is due at all, or reaching the next message would push the fake
                // time past clockMs, so settling ends here.
                if (end) return;
                // Moves the looper's clock to the next due message and runs it; an overdue message
                // with a negative wait runs without moving time.
                main.idleFor(Duration.ofMillis(Math.max(wait, 0)));
                // Each jump counts at least 1 ms, so even a run of overdue messages uses up the
                // clockMs budget.
                clock += Math.max(wait, 1);
                quiet = 0;
            }
        }
    }

    private boolean follow() {
        boolean moved = false;
        // Iterates a copy because end and remove change controllers.
        for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
            if (c.get().isFinishing()) {
                end(c, true);
                controllers.remove(c);
                moved = true;
            }
        }
        // One started service is taken per pass; settle comes back for the next because a pass
        // that moved returns true.
        Intent service = shadowOf(app()).getNextStartedService();
        if (service != null) {
            // a started service is created and given its command, as Android does (an IntentService works on its own thread)
            String cls = service.getComponent() != null ? service.getComponent().getClassName()
                    : app().getPackageManager().resolveService(service, 0).serviceInfo.name;
            try {
                Robolectric.buildService(Class.forName(cls).asSubclass(android.app.Service.class), service).create().startCommand(0, ++serviceStarts);
                startedServices.add(service);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            moved = true;
        }
        // One started activity per pass as well; show makes it the top and pauses and stops the
        // previous top.
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next != null) {
            String cls = next.getComponent() != null ? next.getComponent().getClassName()
                    : app().getPackageManager().resolveActivity(next, 0).activityInfo.name;
            try {
                show(Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), next));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            moved = true;
        }
        return moved;
    }

    /** Threads seen by {@link #busy()}: one just started counts as busy once, before it has run any code. */
    private static final java.util.Set<Thread> seen = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** True while work handed to the background may still post back: an AsyncTask queued or running, a thread just
     *  started, or a thread other than this one running app code or a task of WorkManager, a coroutine dispatcher or
     *  an OkHttp call (a long poll held open by the server, which the sdk's AsyncHttpClient makes for
     *  LongPollingHttpClient, and the stand-in backend's own threads do not count). */
    private static boolean busy() {
        // AsyncTask's shared executor is a ThreadPoolExecutor, so its running and queued task
        // counts can be read.
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) continue;
            // seen.add is true only the first time a thread is met, so a new live thread counts as
            // busy for a single pass.
            busy |= seen.add(e.getKey()) && e.getKey().isAlive();
            boolean app = false;
            // Frames run from the method executing now down to the thread's entry point.
            for (StackTraceElement f : e.getValue()) {
                String c = f.getClassName(), m = f.getMethodName();
                // A long-poll or backend frame anywhere in the stack means the thread waits on
                // purpose, so it never counts, even if app frames were seen above it.
                if (c.contains("LongPolling") || c.endsWith(".AsyncHttpClient") || c.startsWith("stubs.backend.")) {
                    app = false;
                    break;
                }
                // An idle pool worker waits in getTask and an idle looper thread in
                // MessageQueue.next, so the scan stops there with only what was seen above.
                if (m.equals("getTask") || (c.equals("android.os.MessageQueue") && m.equals("next"))) break;
                // A frame from the app's own package prefixes, WorkManager, a coroutine task or an
                // OkHttp async call marks the thread as doing app work.
                app |= c.startsWith("tv.caldalin.") || c.startsWith("tv.beenius.") || c.startsWith("com.fenronix.")
                        || c.startsWith("androidx.work.") || c.equals("kotlinx.coroutines.DispatchedTask") || c.startsWith("okhttp3.RealCall$AsyncCall");
            }
            busy |= app;
        }
        return busy;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread still sees it.
            Thread.currentThread().interrupt();
        }
    }

    /** The SurfaceViews given a surface: Android tells a view's callbacks of its surface once, not again while it lives. */
    private final java.util.Set<View> surfaced = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /**
     * Android gives a SurfaceView on screen a Surface when its window is laid out; Robolectric's holder has none.
     * Gives each shown SurfaceView that has none yet one (over a SurfaceTexture) through its holder's callbacks, then settles.
     */
    public void surfaces() {
        List<View> views = new ArrayList<>();
        for (View root : roots()) surfaceViews(root, views);
        for (View v : views) {
            // A view that already has a surface is skipped, since surfaceCreated is sent once per
            // surface.
            if (!surfaced.add(v)) continue;
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder fake =
                    ((org.robolectric.shadows.ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(v)).getFakeSurfaceHolder();
            android.view.Surface surface = new android.view.Surface(new android.graphics.SurfaceTexture(0));
            // The proxy answers getSurface with the new Surface and passes every other holder call
            // to Robolectric's fake holder.
            android.view.SurfaceHolder holder = (android.view.SurfaceHolder) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {android.view.SurfaceHolder.class}, (o, m, a) -> m.getName().equals("getSurface") ? surface : m.invoke(fake, a));
            // The callbacks are copied before the loop so one may add or remove callbacks while it
            // runs; surfaceChanged follows surfaceCreated with the view's laid-out size.
            for (android.view.SurfaceHolder.Callback c : new ArrayList<>(fake.getCallbacks())) {
                c.surfaceCreated(holder);
                c.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
            }
        }
        settle();
    }

    private static void surfaceViews(View v, List<View> out) {
        // A hidden view is skipped together with all its children.
        if (!v.isShown()) return;
        if (v instanceof android.view.SurfaceView) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaceViews(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * A device online has a validated network, which WorkManager waits for before it runs work that needs the network;
     * Robolectric's mobile network lacks the mark. Marks it, and tells WorkManager's network tracker (one per process,
     * so it may still listen to an earlier test's Application) the state now.
     */
    public void validatedNetwork() {
        android.net.ConnectivityManager cm = app().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network now reports both internet and validated capabilities.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        androidx.work.impl.constraints.trackers.NetworkStateTracker network = androidx.work.impl.constraints.trackers.Trackers
                .getInstance(app(), WorkManagerImpl.getInstance(app()).getWorkTaskExecutor()).getNetworkStateTracker();
        // getInitialState reads the network state as it is now, and setState hands it to the
        // tracker's listeners.
        network.setState(network.getInitialState());
    }

    /** The fragments of the top activity, depth first, children after their parent. */
    public List<Fragment> fragments() {
        List<Fragment> out = new ArrayList<>();
        // Only a FragmentActivity has support fragments; any other activity gives an empty list.
        if (activity() instanceof FragmentActivity) collect(((FragmentActivity) activity()).getSupportFragmentManager().getFragments(), out);
        return out;
    }

    private static void collect(List<Fragment> fs, List<Fragment> out) {
        for (Fragment f : fs) {
            out.add(f);
            // getChildFragmentManager throws for a fragment not attached to a host, so only added
            // fragments are descended into.
            if (f.isAdded()) collect(f.getChildFragmentManager().getFragments(), out);
        }
    }

    /** The first fragment of that class (or a subclass) on screen, else null. */
    public <T> T fragment(Class<T> cls) {
        // Because the order is depth first, a parent matches before its children.
        for (Fragment f : fragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    /** The activity's window and every dialog that is showing, topmost last. */
    public List<View> roots() {
        List<View> out = new ArrayList<>();
        // The activity's decor view goes first, so index 0 is the base window that png draws on.
        if (activity() != null) out.add(activity().getWindow().getDecorView());
        // ShadowDialog lists every dialog ever shown, so only those still showing are kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) out.add(d.getWindow().getDecorView());
        return out;
    }

    /** Visible texts, in screen order, dialogs last. */
    public List<String> texts() {
        List<TextView> views = new ArrayList<>();
        for (View root : roots()) textViews(root, views);
        List<String> out = new ArrayList<>();
        for (TextView t : views) out.add(t.getText().toString().trim());
        return out;
    }

    private static void textViews(View v, List<TextView> out) {
        if (!v.isShown()) return;
        // Only non-blank text views are collected, in child order; hidden subtrees were already
        // cut off above.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textViews(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The visible view showing that text (topmost window first), else null. */
    public TextView find(String text) {
        List<View> roots = roots();
        // Searches from the last root, the topmost dialog, down to the activity window; the match
        // ignores case and surrounding blanks.
        for (int r = roots.size() - 1; r >= 0; r--) {
            List<TextView> views = new ArrayList<>();
            textViews(roots.get(r), views);
            for (TextView t : views) if (t.getText().toString().trim().equalsIgnoreCase(text)) return t;
        }
        return null;
    }

    /** Clicks the visible view with that text, or its clickable parent, then settles. */
    public void click(String text) {
        View v = find(text);
        // The failure message lists every text on screen, so a mismatch shows what was there
        // instead.
        if (v == null) throw new AssertionError("no \"" + text + "\" on screen: " + texts());
        click(v);
    }

    public void click(View v) {
        // Walks up from a label to its first clickable ancestor; when none is clickable, the root
        // is clicked.
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                // an item of a list or grid: the list reports the tap on its item, as a touch would
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // The item's position and id come from the list, as performItemClick expects them.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** The view with that id in the topmost window that has it. */
    public View view(int id) {
        List<View> roots = roots();
        // Topmost window first, so an id present both in a dialog and under it resolves to the
        // dialog's view.
        for (int r = roots.size() - 1; r >= 0; r--) {
            View v = roots.get(r).findViewById(id);
            if (v != null) return v;
        }
        // The message names the id by its resource entry name.
        throw new AssertionError("no view " + app().getResources().getResourceEntryName(id) + " on screen: " + texts());
    }

    public void click(int id) {
        click(view(id));
    }

    /** Fails unless the view lies clear of the floating player (R.id.media_player), so it shows whole beside or under it. */
    public void clearOfPlayer(View v) {
        android.graphics.Rect at = new android.graphics.Rect(), player = new android.graphics.Rect();
        // Both rectangles are in screen coordinates and cover only the visible part of each view.
        v.getGlobalVisibleRect(at);
        view(R.id.media_player).getGlobalVisibleRect(player);
        // Rects that only touch at an edge do not intersect, so a view flush against the player
        // passes.
        if (android.graphics.Rect.intersects(at, player)) throw new AssertionError(screen() + at + " under the player " + player);
    }

    /** Types into an edit field. */
    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** What is on screen: the activity, its fragments (indented by depth) and the visible texts. */
    public String screen() {
        StringBuilder sb = new StringBuilder("Activity: ").append(activity() == null ? "none" : activity().getClass().getName()).append('\n');
        if (activity() instanceof FragmentActivity) fragmentLines(((FragmentActivity) activity()).getSupportFragmentManager().getFragments(), "  ", sb);
        sb.append("Texts:\n");
        for (String t : texts()) sb.append("  ").append(t.replace('\n', ' ')).append('\n');
        return sb.toString();
    }

    private static void fragmentLines(List<Fragment> fs, String indent, StringBuilder sb) {
        for (Fragment f : fs) {
            sb.append(indent).append("Fragment: ").append(f.getClass().getName()).append(f.isVisible() ? "" : " (hidden)").append('\n');
            if (f.isAdded()) fragmentLines(f.getChildFragmentManager().getFragments(), indent + "  ", sb);
        }
    }

    /** Draws the window and the showing dialogs (centred over it) into a PNG; needs @GraphicsMode(NATIVE). */
    public File png(File file) throws IOException {
        List<View> roots = roots();
        // The first root is the activity window; this throws when neither an activity nor a dialog
        // is showing.
        View base = roots.get(0);
        // At least 1×1, because createBitmap rejects a zero size, as a window has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(base.getWidth(), 1), Math.max(base.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View v : roots) {
            int save = canvas.save();
            // Dialogs are centred: a 400 px wide dialog over a 1080 px window is shifted right by
            // 340 px.
            if (v != base) canvas.translate((base.getWidth() - v.getWidth()) / 2f, (base.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            // restoreToCount undoes the translation, so each root starts from the window's origin.
            canvas.restoreToCount(save);
        }
        // getAbsoluteFile comes first so a bare file name still has a parent folder to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Destroys the activities (so their listeners and static flags let go) and stops the backend. */
    public void stop() {
        // the user leaves the program (the player singletons are let go only by a finishing activity)
        if (activity() != null) activity().finish();
        // Each activity, stopped or not, is destroyed unless it already is.
        for (ActivityController<? extends Activity> c : controllers) end(c, true);
        controllers.clear();
        backend.stop();
    }
}
