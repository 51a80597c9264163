/*
 * Runs BinuProxy initialisation against the in-process server of ProxyTestBase and checks what
 * follows from it. The tests cover the config fetch and proxy choice, the gzipped context upload
 * and its throttling, the failure paths, and reuse of the instance. They also cover network and
 * free-status callbacks, datafree site matching, ImageOptimizer URL rewriting and the install
 * referrer count. Each test starts with init, which blocks until the init listener reports.
 */
package nu.bi.binuproxy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import nu.bi.binuproxy.http.BinuHeaders;
import nu.bi.binuproxy.http.Http;
import nu.bi.binuproxy.http.HttpUtil;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import referrer.ReferrerStateListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BinuProxyTest extends ProxyTestBase {

  @Test
  public void initFetchesConfigPicksProxyAndPushesContext() throws Exception {
    // new char[1500] holds only '\0', so the replace yields 1500 'c' chars, which pushes the
    // context past 1024 bytes.
    String channel = new String(new char[1500]).replace('\0', 'c');
    assertTrue(init(ProxySettings.BINU_KEY_CHANNEL, channel));
    assertTrue(BinuProxy.isInitialised);
    // The config is fetched as GET /config/<appId>, and its X-Binu header carries the app id.
    assertTrue(take("GET", "/config/7", 5000).getHeader("X-Binu").contains("appId=7"));
    // The proxy URL is built from the config's server field (host:port) with the http proxy
    // protocol passed to init.
    assertEquals("http://" + server.getHostName() + ":" + server.getPort(), Http.getProxyUrl());

    RecordedRequest put = take("PUT", "/client", 5000);
    String xBinu = put.getHeader("X-Binu");
    assertTrue(xBinu, xBinu.startsWith("proto=3, did=dev1, appId=7, flags=0x"));
    // Cuts the text between "flags=" and the next comma, e.g. "0x7" from "..., flags=0x7, ...",
    // and parses it as hex.
    int flags = BinuHeaders.parseFlags(xBinu.replaceAll(".*flags=", "").replaceAll(",.*", ""));
    assertEquals(7, flags & 7); // a context over 1024 bytes goes gzipped
    // The header holds Base64 of a gzip stream of the context JSON.
    byte[] gz = Base64.decode(put.getHeader("X-Binu-Context"), Base64.DEFAULT);
    JSONObject ctx = new JSONObject(new String(readAll(new GZIPInputStream(new ByteArrayInputStream(gz))), "UTF-8"));
    assertEquals("dev1", ctx.getString("did"));
    JSONArray app = ctx.getJSONArray("a");
    assertEquals("7", app.getString(0));
    // The channel sits at index 6 of the app array, and index 0 holds the app id.
    assertEquals(channel, app.getString(6));
    assertEquals(7, ctx.getJSONArray("c").length()); // network, device and location snapshots
    assertEquals(8, ctx.getJSONArray("d").length());
    assertEquals(7, ctx.getJSONArray("l").length());

    // sent at most every 480 s unless forced
    HttpUtil.sendBinuContext();
    // A 300 ms wait is enough, since a second PUT right after init must not come at all.
    assertNull(take("PUT", "/client", 300));
  }

  @Test
  public void initFailsWhenConfigServerRefuses() {
    // A 403 from the config server fails init and leaves no instance behind.
    route("/config/7", new MockResponse().setResponseCode(403).setBody("denied"));
    assertFalse(init());
    assertNull(BinuProxy.instance);
    // A 200 answer whose JSON has only an error field and no server fails init too.
    route("/config/7", new MockResponse().setBody("{\"error\":\"no server\"}"));
    assertFalse(init());
    // Port 1 is unreachable, so the config fetch itself fails.
    assertFalse(init(ProxySettings.BINU_KEY_CONFIG_URL, "http://" + server.getHostName() + ":1"));
    Http.proxyAddressPicker = null; // Http.init has not run, as in a fresh process
    Http.proxySettings = null;
    // With no picker and no settings, getProxyUrl falls back to the production deployment's proxy.
    assertEquals(Deployment.PRODUCTION.mProxy, Http.getProxyUrl());
  }

  @Test
  public void instanceIsReusedOnlyForTheSameAppId() throws Exception {
    assertTrue(init());
    BinuProxy first = BinuProxy.instance;
    assertTrue(init());
    // Same app id 7, so the same instance is kept instead of a new one being built.
    assertSame(first, BinuProxy.instance);
    // No route exists for /config/99, so the dispatcher answers with an empty 200 body that holds
    // no server.
    assertFalse(init(ProxySettings.BINU_KEY_APP_ID, "99")); // unknown to the config server
    // Shows that a new app id fetches the config again rather than reusing the old instance.
    assertNotNull(take("GET", "/config/99", 5000));
  }

  @Test
  public void networkAndFreeStatusReachListener() {
    // The operator code is set on both the activity's and the application's telephony manager;
    // 65501 matches datafreeHni in the config, which makes mobile FREE.
    for (Context c : new Context[]{activity, activity.getApplicationContext()}) {
      shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("65501");
    }
    setNetwork(ConnectivityManager.TYPE_MOBILE);
    List<Object> heard = new ArrayList<>();
    BinuProxy.setOnNetworkChangeListener(new BinuProxy.OnNetworkChangeListener() {
      @Override public void onConnectivityChange(BinuProxy.NetStatus s) { heard.add(s); }
      @Override public void onFreeStatusChanged(BinuProxy.FreeStatus s) { heard.add(s); }
    });
    assertTrue(init());
    assertEquals(BinuProxy.FreeStatus.FREE, BinuProxy.FREE_STATUS);
    assertEquals(BinuProxy.NetStatus.ONLINE, BinuProxy.NET_STATUS);

    // Drops the events heard during init, so only the two changes below are compared.
    heard.clear();
    setNetwork(ConnectivityManager.TYPE_WIFI);
    activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // Idling the main looper delivers the broadcast to the receiver before the next network
    // change.
    shadowOf(activity.getMainLooper()).idle();
    setNetwork(-1);
    activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(activity.getMainLooper()).idle();
    // Each change reports NetStatus first and then FreeStatus: wifi gives WIFI for both, and
    // offline gives OFFLINE and UNKNOWN.
    assertEquals(List.of(BinuProxy.NetStatus.WIFI, BinuProxy.FreeStatus.WIFI,
        BinuProxy.NetStatus.OFFLINE, BinuProxy.FreeStatus.UNKNOWN), heard);
  }

  @Test
  public void datafreeSitesAndOptimizedImageUrls() {
    assertTrue(init());
    // A page on apps.example counts as datafree, while the subdomain and the https host on
    // other.example do not.
    assertTrue(BinuProxy.isDatafreeSite("http://apps.example/pages/home.xml"));
    assertFalse(BinuProxy.isDatafreeSite("http://sub.apps.example/"));
    assertFalse(BinuProxy.isDatafreeSite("https://other.example/"));

    String img = "http://apps.example/a.png";
    HashMap<String, Integer> dv = new HashMap<>();
    // A 100x50 request puts w_100,h_50 before the source URL and records the display width in dv.
    assertEquals("http://media.example/image/w_100,h_50/" + img, ImageOptimizer.optimize(100, 50, img, dv));
    assertEquals(100, (int) dv.get("dw"));
    // A given transform string takes the place of the size part.
    assertEquals("http://media.example/image/c_crop,g_north/" + img,
        ImageOptimizer.optimize(0, 0, img, "c_crop,g_north", null, null));
    // An svg gets w_1 whatever size is asked for.
    assertEquals("http://media.example/image/w_1/http://apps.example/a.svg",
        ImageOptimizer.optimize(10, 10, "http://apps.example/a.svg", null));
    // binuImgOpt=false in the URL turns optimisation off, so the URL comes back unchanged.
    assertEquals(img + "?binuImgOpt=false", ImageOptimizer.optimize(10, 10, img + "?binuImgOpt=false", null));
    String done = "http://media.example/image/w_1/" + img;
    // An already optimised URL is returned as is and is never wrapped a second time.
    assertEquals(done, ImageOptimizer.optimize(10, 10, done, null));
  }

  @Test
  public void optimizedHttpsImageUrlIsKept() {
    assertTrue(init(ProxySettings.BINU_KEY_IMAGE_SERVER_PROTOCOL, "https"));
    String done = ImageOptimizer.optimize(10, 10, "http://apps.example/a.png", null);
    assertTrue(done, done.startsWith("https://media.example/image/"));
    // An https optimised URL is recognised as done as well, so the image protocol is taken into
    // account.
    assertEquals(done, ImageOptimizer.optimize(10, 10, done, null));
  }

  @Test
  public void fractionalDisplaySizesAreReadAgainstWidthAndHeight() {
    assertTrue(init());
    HashMap<String, Integer> dv = new HashMap<>();
    // The fractions are read against width 400 and height 100: dw 0.5*400=200 and dh 0.25*100=25,
    // while the URL still asks for w_400.
    String url = ImageOptimizer.optimize(400, 100, "http://apps.example/a.png", null, "dw_0.5,dh_0.25", dv);
    assertEquals("{dw=200, dh=25}", dv.toString());
    assertTrue(url, url.contains("w_400"));
  }

  @Test
  public void installReferrerIsReadOnceAndTriesAreCounted() {
    assertTrue(init());
    SharedPreferences pref = activity.getSharedPreferences(BinuProxy.BINU_PREF_NAME, Context.MODE_PRIVATE);
    // 3 is only the fallback for a missing key, so the value 2 must have been written during init.
    assertEquals(2, pref.getInt("install_referrer", 3)); // no store service here: one try used

    Bundle b = new Bundle();
    b.putString("install_referrer", "utm_source=test");
    // The fake client calls the listener at once with response code 0, the OK code, so everything
    // runs on this thread.
    InstallReferrerClient client = new InstallReferrerClient() {
      @Override public boolean isReady() { return true; }
      @Override public void startConnection(InstallReferrerStateListener l) { l.onInstallReferrerSetupFinished(0); }
      @Override public void endConnection() { }
      @Override public ReferrerDetails getInstallReferrer() { return new ReferrerDetails(b); }
    };
    // Starts with 2 tries; a successful read stores 0 whatever the count was.
    client.startConnection(new ReferrerStateListener(client, pref, 2));
    assertEquals(0, pref.getInt("install_referrer", 3));
    assertEquals("utm_source=test", BinuProxy.getSettings().mExtras.get(ProxySettings.BINU_KEY_REFERRAL));
    // TrackAttributes puts the referral first among its dimensions.
    assertEquals("utm_source=test", new TrackAttributes().dimensions.get(0));
  }

  /**
   * Reads until the gzip stream ends, which yields the whole decompressed context.
   */
  static byte[] readAll(java.io.InputStream in) throws IOException {
    return in.readAllBytes();
  }
}
