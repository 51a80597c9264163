package nu.bi.coreapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;
import java.util.function.Supplier;

import nu.bi.binuapp.MainActivity;
import nu.bi.binuproxy.BinuProxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.Servers;

/** The host's part of a run: the server stand-ins, a wifi device, and MainActivity started as a user does. */
public abstract class AppRun {
    static File folder;
    static Servers servers;
    static String vm = System.getProperty("java.vm.name");
    public MainActivity activity;

    @BeforeClass
    public static void startServers() throws Exception {
        startServers(Files.createTempDirectory("app").toFile());
    }

    /** more: further stand-in settings as name, value pairs (e.g. "ccl.domains", rules). */
    public static void startServers(File content, String... more) throws Exception {
        folder = content;
        Properties settings = new Properties();
        settings.setProperty("apps", "42");
        for (int i = 0; i < more.length; i += 2) settings.setProperty(more[i], more[i + 1]);
        servers = Servers.start(folder, settings);
        // as on a device, Retrofit then answers on the main thread
        System.setProperty("java.vm.name", "Dalvik");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
        System.setProperty("java.vm.name", vm);
    }

    static void write(String path, String text) throws Exception {
        File file = new File(folder, path);
        if (file.exists()) Thread.sleep(1100); // its last version is stale in the HTTP cache by then
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /** Runs the main thread until get() gives a value. */
    public static <T> T await(Supplier<T> get) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = get.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The first view under root that shows text. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    View shown(String text) throws Exception {
        return await(() -> find(activity.getWindow().getDecorView(), text));
    }

    /**
     * A finger's tap at the view's centre, delivered to its window (for the activity's views,
     * the decor view hands it to activity.dispatchTouchEvent), so what lies over the view gets it.
     */
    public static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A tap at x, y inside the view, scrolled into sight first. */
    public static void tap(View view, float x, float y) {
        view.requestRectangleOnScreen(new Rect((int) x, (int) y, (int) x + 1, (int) y + 1), true);
        shadowOf(Looper.getMainLooper()).idle();
        drag(view, x, y, 0, 0);
    }

    /** A finger's drag of dx, dy pixels from x, y inside the view, through its window. */
    public static void drag(View view, float x, float y, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        x += at[0];
        y += at[1];
        int moves = dx == 0 && dy == 0 ? 0 : 10;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / moves, y + dy * i / moves, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * moves + 10, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger's pull down on the page, through its window. Robolectric runs a view's animation
     * without drawing it, so the draw that ends the spinner's animation is the host's part here.
     */
    public static void pull(View view) {
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, 0, 600);
        SwipeRefreshLayout swipe = view.getRootView().findViewById(R.id.swiperefresh_widget);
        View spinner = ReflectionHelpers.getField(swipe, "mCircleView");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd"); // in place: the page reloads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (!swipe.isRefreshing()) ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd"); // and away
    }

    /** Starts the app on a wifi device; a first run shows the welcome pages first. */
    public void launch(boolean firstRun) {
        activity = launch(firstRun, MainActivity.class);
    }

    /** Starts the app's activity of the given type (a host app's own) on that device. */
    public <T extends BinuActivity> T launch(boolean firstRun, Class<T> type) {
        BinuProxy.networkReceiver = null; // each test is a fresh start of the app's process
        BinuProxy.instance = null;
        BinuWebView.externalProxyActive = false;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putBoolean(Constants.PREF_KEY_FIRST_RUN, firstRun).commit();
        return Robolectric.buildActivity(type).setup().get();
    }
}
