/*
 * Gives each Robolectric test a fresh MockWebServer, whose dispatcher answers from the routes map,
 * and a fresh activity on a mobile network with device id dev1. BinuProxy's static instance and
 * receiver are cleared first, and the default config route for app id 7 is registered. Helpers
 * register routes, pick recorded requests, run init synchronously, switch the network and poll
 * with a timeout.
 */
package nu.bi.binuproxy;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * One in-process server plays config server, proxy (absolute-form requests, 407 until
 * Proxy-Authorization is sent) and the proxy's own /client and /usage endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProxyTestBase {
  /**
   * JUnit builds a new test object for every test, so each test gets its own server and port.
   */
  protected final MockWebServer server = new MockWebServer();
  /** Responses by path; the last one of a list repeats. */
  protected final Map<String, List<MockResponse>> routes = new ConcurrentHashMap<>();
  protected ActivityController<Activity> controller;
  protected Activity activity;
  /**
   * Null means init has not reported yet; the field is volatile because the listener may write it
   * on another thread while await polls it.
   */
  protected volatile Boolean initResult;

  @Before
  public void startServer() throws IOException {
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest r) {
        // An absolute-form target without Proxy-Authorization gets a 407 challenge, so every
        // proxied call is made twice, the second time with credentials.
        if (target(r).startsWith("http") && r.getHeader("Proxy-Authorization") == null) {
          return new MockResponse().setResponseCode(407).addHeader("Proxy-Authenticate", "Basic realm=\"proxy\"");
        }
        List<MockResponse> l = routes.get(path(r));
        // An unknown path gets a default empty 200 answer.
        if (l == null) return new MockResponse();
        // The lock keeps two dispatches from removing the same entry; with [a, b], the first call
        // gets a and every later call gets b.
        synchronized (l) { return l.size() > 1 ? l.remove(0) : l.get(0); }
      }
    });
    server.start();
    // Registered after start, because the config body needs the server's host and port.
    route("/config/7", new MockResponse().setBody(config()));
    BinuProxy.networkReceiver = null;
    // Both statics are cleared so no receiver or instance from an earlier test leaks into this
    // one.
    BinuProxy.instance = null; // each test starts a fresh process
    controller = Robolectric.buildActivity(Activity.class).setup();
    activity = controller.get();
    setNetwork(ConnectivityManager.TYPE_MOBILE);
    // dev1 becomes did in the X-Binu header and the password of the proxy credentials.
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
  }

  @After
  public void stopServer() throws IOException {
    server.shutdown();
  }

  protected String config() {
    // Points the proxy at this same server; the ccl entries feed the datafree site checks.
    return "{\"server\":\"" + server.getHostName() + ":" + server.getPort() + "\",\"datafreeHni\":[\"65501\"],"
        + "\"ccl\":{\"exit\":\"bye\",\"domains\":[[\"*.example\",\"n\",\"n\"],[\"ok.example\",\"y\",\"y\"],"
        + "[\"exit.test\",\"e\",\"y\"],[\"short\"]]}}";
  }

  protected void route(String path, MockResponse... responses) {
    routes.put(path, new ArrayList<>(Arrays.asList(responses)));
  }

  protected static String path(RecordedRequest r) {
    String p = target(r);
    return p.startsWith("http") ? HttpUrl.get(p).encodedPath() : p.replaceAll("\\?.*", "");
  }

  /** The request line's target: absolute for requests sent to the proxy. */
  protected static String target(RecordedRequest r) {
    // The request line reads "METHOD target VERSION", so index 1 is the target.
    return r.getRequestLine().split(" ")[1];
  }

  /** Next recorded request with this method and path, or null within the wait. */
  protected RecordedRequest take(String method, String path, long millis) throws InterruptedException {
    // Requests that don't match are consumed and lost; the wait restarts for each request, and the
    // loop ends when takeRequest returns null.
    for (RecordedRequest r; (r = server.takeRequest(millis, TimeUnit.MILLISECONDS)) != null; ) {
      if (r.getMethod().equals(method) && path(r).equals(path)) return r;
    }
    return null;
  }

  /** Initialises the library through BinuProxy.getInstance; extras override the settings. */
  protected boolean init(String... extras) {
    HashMap<String, String> e = new HashMap<>();
    e.put(ProxySettings.BINU_KEY_APP_ID, "7");
    e.put(ProxySettings.BINU_KEY_TOKEN, "t");
    e.put(ProxySettings.BINU_KEY_CONFIG_URL, "http://" + server.getHostName() + ":" + server.getPort());
    e.put(ProxySettings.BINU_KEY_PROXY_PROTOCOL, "http");
    e.put(ProxySettings.BINU_KEY_IMAGE_SERVER_PROTOCOL, "http");
    // Extras come as key, value pairs that overwrite the defaults, e.g. init(BINU_KEY_APP_ID,
    // "99"); an odd count throws.
    for (int i = 0; i < extras.length; i += 2) e.put(extras[i], extras[i + 1]);
    // Cleared first so await cannot see the result of an earlier init.
    initResult = null;
    BinuProxy.getInstance(activity, new ProxySettings(Deployment.PRODUCTION, e), new BinuProxy.OnInitFinishedListener() {
      @Override public void onSuccess() { initResult = true; }
      @Override public void onFailure() { initResult = false; }
    });
    // Returns once either listener method has run; the return unboxes the stored result.
    await(() -> initResult != null);
    return initResult;
  }

  /** type -1: offline. */
  protected void setNetwork(int type) {
    // A null NetworkInfo makes the connectivity manager report no active network, which is
    // offline.
    NetworkInfo ni = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
        NetworkInfo.State.CONNECTED);
    // mTypeName is set directly so getTypeName reports WIFI or MOBILE.
    if (ni != null) ReflectionHelpers.setField(ni, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
  }

  protected static void await(BooleanSupplier done) {
    // Waits 15 s at most, then fails the test.
    long end = System.currentTimeMillis() + 15000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      // Runs the tasks posted to the main looper, so callbacks delivered there can fire; the
      // thread then sleeps 10 ms before polling again.
      ShadowLooper.idleMainLooper();
      LockSupport.parkNanos(10_000_000);
    }
  }
}
